/*
 * Shows one post and its comments in a single list: row 0 holds the post whenever its `Comment`
 * carries a `Dinamic`, and every other row is one comment. `getView` picks the row type, fills a
 * holder of views and wires click handlers. The handlers call back into `DinamicDetailActivity`
 * (`zan`, `deleteComment`, `showToast`) and read or write its `inputMessage`, `inputManager` and
 * `commentId`. The same actions also change the shared comment list or the post object right away
 * and then call `notifyDataSetChanged`, so the list redraws without reloading. Helper methods join
 * names with "、" and build the strip of attachment images.
 */
package com.welvivia.dinamic.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.android.utils.FileUtil;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.utils.pictureSwitching.PictureSwitchingActivity;
import com.welvivia.contacts.activity.UserDetailActivity;
import com.welvivia.dinamic.activity.DinamicDetailActivity;
import com.welvivia.dinamic.model.Comment;
import com.welvivia.dinamic.model.Dinamic;
import com.welvivia.dinamic.model.Praiser;
import com.welvivia.me.model.Dept;
import com.welvivia.task.model.Attachment;
import com.welvivia.task.model.Project;
import com.welvivia.todayTask.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * List adapter for the post detail screen: row 0 is the post, the rows after it are comments.
 */
public class DinamicDetailAdapter extends BaseAdapter {

	/**
	 * Comment rows in display order. The constructor replaces this with the caller's list, so
	 * removals here also change the caller's list.
	 */
	private List<Comment> mListData = new ArrayList<Comment>();
	private LayoutInflater inflater;
	/**
	 * Owning activity: it supplies the reply input box, the keyboard manager, the `commentId`
	 * reply target and the server calls.
	 */
	private DinamicDetailActivity mActivity;
	/**
	 * Loads avatars and attachment thumbnails into image views from their path strings.
	 */
	public FinalBitmap finalBitmap;

	public DinamicDetailAdapter(DinamicDetailActivity activity,
			List<Comment> list) {
		inflater = LayoutInflater.from(activity);
		finalBitmap = FinalBitmap.create(activity);
		mListData = list;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Comment getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Picks one of two layouts per row. The post layout is used only when the position is 0 and
	 * its comment has a non-null `Dinamic`; every other row uses the comment layout. Handlers are
	 * bound again on each call so that they capture this row's objects.
	 */
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final Comment c = getItem(position);
		final Dinamic d = c.getDinamic();
		if (d != null && position == 0) {
			DinamicHolder mHolder = new DinamicHolder();
			LinearLayout post_linearLayout;
			RelativeLayout zan_relativeLayout;
			RoundedCornerImageView iconPath;// 头像
			TextView empName;// 博主名字
			TextView dinamicname;// 动态内容
			TextView immediatelyTime;// 时间
			TextView isTop;// 是否置顶
			TextView comment;// 评论数量
			TextView zan;// 赞数量
			ImageView zan_ImageView;// 赞、取消赞
			TextView source;// 来源
			TextView visible_range_value;// 可见范围值
			LinearLayout visible_range_LinearLayout;
			TextView praiserName;// 赞名字
			LinearLayout zanValueLinearLayout;// 点赞名称布局
			HorizontalScrollView attchmentHorizontalScrollView;
			LinearLayout mGallery;

			// A recycled view is reused only when its tag is a `DinamicHolder`; otherwise the post
			// layout is inflated and its views are looked up again.
			if (convertView != null && convertView.getTag() != null
					&& convertView.getTag().getClass().equals(DinamicHolder.class)) {
				mHolder = (DinamicHolder) convertView.getTag();
			}else {
				convertView = inflater.inflate(R.layout.adapter_dinamic_detail, null);
				mHolder = new DinamicHolder();

				post_linearLayout = (LinearLayout) convertView.findViewById(R.id.post_linearLayout);
				zan_relativeLayout = (RelativeLayout) convertView.findViewById(R.id.zan_relativeLayout);//zan
				iconPath = (RoundedCornerImageView) convertView.findViewById(R.id.chargeEmpHeadImg);//head img
				empName = (TextView) convertView.findViewById(R.id.empName);//sender
				dinamicname = (TextView) convertView.findViewById(R.id.dinamicname);//postContent
				immediatelyTime = (TextView) convertView.findViewById(R.id.immediatelyTime);//time
				isTop = (TextView) convertView.findViewById(R.id.isTop);//是否置顶
				comment = (TextView) convertView.findViewById(R.id.comment);//commentCount
				zan = (TextView) convertView.findViewById(R.id.zan);//zanCount
				zan_ImageView = (ImageView) convertView.findViewById(R.id.zan_ImageView);
				source = (TextView) convertView.findViewById(R.id.source);//来自
				visible_range_value = (TextView) convertView.findViewById(R.id.visible_range_value);//range
				visible_range_LinearLayout = (LinearLayout) convertView.findViewById(R.id.visible_range_LinearLayout);
				praiserName = (TextView) convertView.findViewById(R.id.praiserName);
				zanValueLinearLayout = (LinearLayout) convertView.findViewById(R.id.zanValueLinearLayout);
				attchmentHorizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.attchmentHorizontalScrollView);
				mGallery = (LinearLayout) convertView.findViewById(R.id.id_gallery);

				mHolder.post_linearLayout = post_linearLayout;
				mHolder.zan_relativeLayout = zan_relativeLayout;
				mHolder.iconPath = iconPath;
				mHolder.empName = empName;
				mHolder.dinamicname = dinamicname;
				mHolder.immediatelyTime = immediatelyTime;
				mHolder.isTop = isTop;
				mHolder.comment = comment;
				mHolder.zan = zan;
				mHolder.zan_ImageView = zan_ImageView;
				mHolder.source = source;
				mHolder.visible_range_value = visible_range_value;
				mHolder.visible_range_LinearLayout = visible_range_LinearLayout;
				mHolder.praiserName = praiserName;
				mHolder.zanValueLinearLayout = zanValueLinearLayout;
				mHolder.attchmentHorizontalScrollView = attchmentHorizontalScrollView;
				mHolder.mGallery = mGallery;

				// Stores the row position as the like area's tag, not as the row's own holder.
				mHolder.zan_relativeLayout.setTag(position);
			}

			//使用FinalBitmap加载头像
			finalBitmap.display(mHolder.iconPath, d.getCreator().getHeadImg());
			mHolder.empName.setText(d.getCreator().getName());
			mHolder.dinamicname.setText(d.getContent());
			// Parses the creation date with the pattern "yy-MM-dd HH:mm:ss" and passes the parsed
			// time to `TimeUtils.formatDisplayTime` for display.
			mHolder.immediatelyTime.setText(TimeUtils.formatDisplayTime(
					TimeUtils.getTime(d.getCreateDate(),
							new SimpleDateFormat("yy-MM-dd HH:mm:ss")),
							"yy-MM-dd HH:mm:ss"));
			mHolder.source.setText("来自" + d.getSource());
			// Shows only the label when the count is zero, and prefixes the number otherwise. For
			// example, 0 shows "评论" and 5 shows "5评论"; the like count below works the same way.
			mHolder.comment
			.setText(d.getCommentsCount() == 0 ? "评论" : d
					.getCommentsCount() + "评论");
			mHolder.zan.setText(d.getPraisedCount() == 0 ? "赞" : d
					.getPraisedCount() + "赞");
			// Checks for null before comparing, so a missing top flag hides the badge.
			if(d.getIsTop() != null && d.getIsTop() == true){
				mHolder.isTop.setVisibility(View.VISIBLE);;
			}else{
				mHolder.isTop.setVisibility(View.GONE);;
			}
			if (d.getIsPraise() == true) {// 判断是否赞过该帖子
				mHolder.zan_ImageView
				.setImageResource(R.drawable.heart_solid);
			} else {
				mHolder.zan_ImageView
				.setImageResource(R.drawable.heart);
			}
			String deptNames = getDeptStringIds(d.getDepts());//部门名称
			String projectNames = getProjectStringIds(d.getProjects());//项目名称
			// The visibility line is hidden only when both joined strings are empty. For example,
			// depts "A、B" and projects "P" show "A、B、P", and depts alone show just "A、B".
			if ("".equals(deptNames) && "".equals(projectNames)) {
				mHolder.visible_range_LinearLayout.setVisibility(View.GONE);
			} else {
				mHolder.visible_range_LinearLayout.setVisibility(View.VISIBLE);
				if (!"".equals(deptNames) && "".equals(projectNames)) {
					mHolder.visible_range_value.setText(deptNames);
				} else if ("".equals(deptNames) && !"".equals(projectNames)) {
					mHolder.visible_range_value.setText(projectNames);
				} else {
					mHolder.visible_range_value.setText(deptNames + "、"
							+ projectNames);
				}
			}
			// The praiser line is shown only when at least one praise exists; the names come from
			// `packageData`.
			if(d.getPraises() != null && d.getPraises().size() > 0){
				mHolder.zanValueLinearLayout.setVisibility(View.VISIBLE);
				mHolder.praiserName.setText(packageData(d.getPraises()));
			}else{
				mHolder.zanValueLinearLayout.setVisibility(View.GONE);
			}
			// Attachments are rebuilt into the gallery on every bind; with none, the whole scroll
			// strip is hidden.
			if(d.getAttachments() != null && d.getAttachments().size() > 0){
				mHolder.attchmentHorizontalScrollView.setVisibility(View.VISIBLE);
				showAttachmentImg(mHolder, d.getAttachments());
			}else{
				mHolder.attchmentHorizontalScrollView.setVisibility(View.GONE);
			}
			// Tapping the post body clears any reply target (`commentId` = null) and opens the
			// keyboard, so the next comment goes to the post itself.
			mHolder.post_linearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mActivity.inputMessage.setText("");
					mActivity.inputMessage.requestFocus();
					mActivity.inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					mActivity.inputMessage.setHint("我也说一句");
					mActivity.commentId = null;
				}
			});
			// 赞、取消赞
			mHolder.zan_relativeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends the like toggle to the activity first, then mirrors the result locally
					// without waiting for a reply.
					mActivity.zan(d.getPostId().toString());
					List<Praiser> list = d.getPraises();
					// Un-like: removes the logged-in user's entries from the praiser list, lowers
					// the count but never below 0, and clears the flag.
					if (d.getIsPraise() == true) {// 取消赞
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).getPraiser().getId() == BaseUrls.loginEmp
									.getId()) {
								list.remove(list.get(i));
							}
						}
						d.setPraisedCount(d.getPraisedCount() == 0 ? 0 : d
								.getPraisedCount() - 1);
						d.setIsPraise(false);
						mActivity.showToast("取消点赞成功，扣除1积分！");
					} else {// 赞
						// Like: a new `Praiser` with a null id and the logged-in user goes to the
						// front of the list, so that user's name shows first.
						Praiser p = new Praiser();
						p.setPraiseId(null);
						p.setPraiser(BaseUrls.loginEmp);
						list.add(0, p);
						d.setIsPraise(true);
						d.setPraisedCount(d.getPraisedCount() + 1);
						mActivity.showToast("点赞成功，获得1积分！");
					}
					// Redraws the list so the heart icon, the count and the praiser names pick up
					// the changed post object.
					DinamicDetailAdapter.this.notifyDataSetChanged();
				}
			});

			// Tapping the author's avatar opens that user's profile, passing the creator id as
			// "empId".
			mHolder.iconPath.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("empId",d.getCreator().getId());
					i.setClass(mActivity, UserDetailActivity.class);
					mActivity.startActivity(i);
				}
			});
		}else{
			// Comment row, used for every position other than a post at row 0.
			CommentHolder holder = new CommentHolder();
			RelativeLayout comment_relativeLayout;
			RoundedCornerImageView commentEmpHeadImg;
			TextView comment_empName;
			TextView commentTime;
			TextView comment_desc;
			TextView comment_delete;

			// Any recycled view with a non-null tag is cast to `CommentHolder`; otherwise the
			// comment layout is inflated and its views are looked up.
			if (convertView != null && convertView.getTag() != null){
				holder = (CommentHolder) convertView.getTag();
			}else {
				convertView = inflater.inflate(R.layout.adapter_comments, null);

				comment_relativeLayout = (RelativeLayout) convertView.findViewById(R.id.comment_relativeLayout);
				commentEmpHeadImg = (RoundedCornerImageView) convertView.findViewById(R.id.commentEmpHeadImg);
				comment_empName = (TextView) convertView.findViewById(R.id.comment_empName);
				commentTime = (TextView) convertView.findViewById(R.id.commentTime);
				comment_desc = (TextView) convertView.findViewById(R.id.comment_desc);
				comment_delete = (TextView) convertView.findViewById(R.id.comment_delete);
				holder.comment_relativeLayout = comment_relativeLayout;
				holder.commentEmpHeadImg = commentEmpHeadImg;
				holder.comment_empName = comment_empName;
				holder.commentTime = commentTime;
				holder.comment_desc = comment_desc;
				holder.comment_delete = comment_delete;

			}
			//使用FinalBitmap加载头像
			finalBitmap.display(holder.commentEmpHeadImg, c.getCreator().getHeadImg());
			if (c.getReComment() != null) {
				// Worked example: creator "Li" (length 2) replying to "Wang" gives "Li回复Wang", and
				// the black span covers indices 2 to 4, which is exactly "回复".
				int s1 = c.getCreator().getName().length();
				//s1 + 2 是因为“回复”占2个字符
				SpannableStringBuilder style=new SpannableStringBuilder(c.getCreator().getName() + "回复" + c.getReComment().getCreator().getName());
				//需要部分换颜色的
				style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.black)),s1,s1 + 2,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.comment_empName.setText(style);
			} else {
				holder.comment_empName.setText(c.getCreator().getName());
			}
			holder.comment_desc.setText(c.getConntent());
			holder.commentTime.setText(TimeUtils.formatDisplayTime(
					TimeUtils.getTime(c.getCreateDate(),
							new SimpleDateFormat("yy-MM-dd HH:mm:ss")),
							"yy-MM-dd HH:mm:ss"));
			// The delete action is shown only on comments whose creator id matches the logged-in
			// user's.
			if (c.getCreator().getId() == BaseUrls.loginEmp.getId()) {
				holder.comment_delete.setVisibility(View.VISIBLE);
			} else {
				holder.comment_delete.setVisibility(View.GONE);
			}
			// Tapping a comment toggles the reply target. With no target set it targets this
			// comment and shows "回复name：" as the hint; with a target already set it clears it and
			// restores the default hint.
			holder.comment_relativeLayout
			.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mActivity.inputMessage.setText("");
					mActivity.inputMessage.requestFocus();
					mActivity.inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					if (mActivity.commentId == null) {
						mActivity.inputMessage.setHint("回复"
								+ c.getCreator().getName()
								+ "：");
						mActivity.commentId = c.getCommentid();
					} else {
						mActivity.inputMessage.setHint("我也说一句");
						mActivity.commentId = null;
					}
				}
			});
			holder.commentEmpHeadImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("empId",c.getCreator().getId());
					i.setClass(mActivity, UserDetailActivity.class);
					mActivity.startActivity(i);
				}
			});
			// Asks for confirmation, then deletes on the server through the activity and removes
			// the row locally.
			holder.comment_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(mActivity)
					.setTitle("温馨提示")
					.setMessage("是否删除该评论？")
					.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							mActivity.deleteComment(c
									.getCommentid()
									.toString());
							// Removes by the position captured when this row was bound, so the
							// index must still match the list when the dialog is confirmed.
							mListData.remove(position);
							// The comment count lives on the Dinamic held by item 0, so it is
							// updated only when row 0 is the post.
							Dinamic post = mListData.isEmpty() ? null : mListData.get(0).getDinamic();
							if (post != null) {
								post.setCommentsCount(post.getCommentsCount() - 1);
							}
							notifyDataSetChanged();
							mActivity.showToast("删除成功，扣除1积分！");
						}
					})
					.setNegativeButton(
							"取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

								}
							}).show();
				}
			});
		}
		return convertView;
	}

	/**
	 * View references for the post row, filled once when the layout is inflated.
	 */
	class DinamicHolder{
		LinearLayout post_linearLayout;
		RelativeLayout zan_relativeLayout;
		RoundedCornerImageView iconPath;// 头像
		TextView empName;// 博主名字
		TextView dinamicname;// 动态内容
		TextView immediatelyTime;// 时间
		TextView isTop;// 是否置顶
		TextView comment;// 评论数量
		TextView zan;// 赞数量
		ImageView zan_ImageView;// 赞、取消赞
		TextView source;// 来源
		TextView visible_range_value;// 可见范围值
		LinearLayout visible_range_LinearLayout;
		TextView praiserName;// 赞名字
		LinearLayout zanValueLinearLayout;// 点赞名称布局
		HorizontalScrollView attchmentHorizontalScrollView;
		LinearLayout mGallery;
	}

	/**
	 * View references for a comment row.
	 */
	class CommentHolder {
		RelativeLayout comment_relativeLayout;
		RoundedCornerImageView commentEmpHeadImg;
		TextView comment_empName;
		TextView commentTime;
		TextView comment_desc;
		TextView comment_delete;
	}

	/**
	 * 附件图片
	 *
	 * @param list
	 */
	private void showAttachmentImg(DinamicHolder holder , final List<Attachment> list) {
		// Clears the gallery first, so a rebind does not add a second set of thumbnails.
		holder.mGallery.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View view = LayoutInflater.from(mActivity).inflate(R.layout.view_dinamic_attchment, holder.mGallery, false);
			Attachment attachment = list.get(i);
			// The file name is the text after the last "/". For example, "a/b/c.jpg" gives
			// "c.jpg", and a path with no "/" is used whole because the index becomes 0.
			final String spath = attachment.getFullPathAbbr();
			final String sName = spath.substring(spath.lastIndexOf("/") + 1);
			final int picturePosition = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies the attachments into an `ArrayList` for the intent extra, and passes
					// the tapped index so the viewer opens on that picture.
					ArrayList<Attachment> attachments = new ArrayList<Attachment>();
					attachments.addAll(list);
					Intent intent = new Intent();
					intent.putExtra("attachments", attachments);
					intent.putExtra("picturePosition", picturePosition);
					intent.setClass(mActivity, PictureSwitchingActivity.class);
					mActivity.startActivity(intent);
				}
			});
			ImageView img = (ImageView) view.findViewById(R.id.attchmentImg);
			boolean isNeedDownload = false;
			finalBitmap.display(img, spath);
			// Checks for a local copy under the app's sdcard folder by file name; when none
			// exists, a background thread downloads the attachment with `FileUtil.downFile`.
			File file = new File("//sdcard//welvivia//",
					spath.substring(spath.lastIndexOf("/") + 1));
			if (!file.exists()) {
				isNeedDownload = true;
			}
			if (isNeedDownload) {
				new Thread(new Runnable() {
							@Override
							public void run() {
								FileUtil.downFile(spath, sName);
							}
						}).start();
			}
			holder.mGallery.addView(view);
		}
	}

	/**
	 * Joins praiser names with "、" and no trailing separator. For example, [Li, Wang] gives
	 * "Li、Wang", and a null or empty list gives "".
	 */
	private String packageData(List<Praiser> list) {
		StringBuffer praiserNames = new StringBuffer();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				praiserNames
				.append(list.get(i).getPraiser().getName());
				if (i < list.size() - 1) {
					praiserNames.append("、");
				}
			}
		}
		return praiserNames.toString();
	}

	/**
	 * Joins department names with "、"; a null or empty list gives "", which `getView` treats as
	 * having no departments.
	 */
	private String getDeptStringIds(List<Dept> list) {
		StringBuffer stringNamesBuffer = new StringBuffer();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				stringNamesBuffer.append(list.get(i).getName());
				if (i < list.size() - 1) {
					stringNamesBuffer.append("、");
				}
			}
		}
		return stringNamesBuffer.toString();
	}

	/**
	 * Same join as `getDeptStringIds`, over project names.
	 */
	private String getProjectStringIds(List<Project> list) {
		StringBuffer stringNamesBuffer = new StringBuffer();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				stringNamesBuffer.append(list.get(i).getName());
				if (i < list.size() - 1) {
					stringNamesBuffer.append("、");
				}
			}
		}
		return stringNamesBuffer.toString();
	}
}
