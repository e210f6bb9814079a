/*
 * Builds a standalone view for one Dinamic post. The view shows the creator's avatar and name, the
 * content, the time, the source, the comment and like counts, the isTop marker, and a filled or
 * outline heart for the praise state, then fills a gallery with attachment thumbnails. A short tap
 * on the content text opens DinamicDetailActivity. Tapping a thumbnail opens
 * PictureSwitchingActivity with the whole attachment list and that image's index. While the
 * gallery is built, each attachment whose file name is missing from the local sdcard folder is
 * downloaded on a background thread through FileUtil. Each call inflates a fresh view and creates
 * its own FinalBitmap.
 */
package com.welvivia.dinamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.android.utils.FileUtil;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.base.utils.pictureSwitching.PictureSwitchingActivity;
import com.welvivia.dinamic.activity.DinamicDetailActivity;
import com.welvivia.dinamic.model.Dinamic;
import com.welvivia.task.model.Attachment;
import com.welvivia.todayTask.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ViewFactory {

	/**
	 * Holds the ACTION_DOWN time in milliseconds until ACTION_UP reads it; being static, it is
	 * shared by every view this factory has built.
	 */
	private static double time1;

	public static View getView(final Context context,final Dinamic d) {
		FinalBitmap finalBitmap = FinalBitmap.create(context);
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.view_pager_dinamic, null);
		RoundedCornerImageView iconPath = (RoundedCornerImageView) convertView.findViewById(R.id.chargeEmpHeadImg);
		TextView empName = (TextView) convertView.findViewById(R.id.empName);
		TextView dinamicname = (TextView) convertView.findViewById(R.id.dinamicname);
		TextView immediatelyTime = (TextView) convertView.findViewById(R.id.immediatelyTime);
		TextView isTop = (TextView) convertView.findViewById(R.id.isTop); 
		TextView comment = (TextView) convertView.findViewById(R.id.comment);
		TextView zan = (TextView) convertView.findViewById(R.id.zan);
		ImageView zan_ImageView = (ImageView) convertView.findViewById(R.id.zan_ImageView);
		TextView source = (TextView) convertView.findViewById(R.id.source);
		LinearLayout mGallery =(LinearLayout) convertView.findViewById(R.id.id_gallery);

		// The creator must be non-null, since its head image and name are read without a check.
		finalBitmap.display(iconPath, d.getCreator().getHeadImg());
		empName.setText(d.getCreator().getName());
		dinamicname.setText(d.getContent());
		immediatelyTime.setText(TimeUtils.formatDisplayTime(TimeUtils.getTime(d.getCreateDate(),
				new SimpleDateFormat("yy-MM-dd HH:mm:ss")), "yy-MM-dd HH:mm:ss"));
		
		source.setText("来自"+d.getSource());
		// A zero count shows only the label; otherwise the count is put in front, so 12 comments
		// shows "12" followed by the label.
		comment.setText(d.getCommentsCount()==0?"评论":d.getCommentsCount()+"评论");
		zan.setText(d.getPraisedCount()==0?"赞":d.getPraisedCount()+"赞");
		
		// isTop and isPraise are Boolean objects, so each is checked for null before unboxing, and
		// null counts as false.
		if (d.getIsTop()!=null && d.getIsTop()) {
			isTop.setVisibility(View.VISIBLE);
		}else{
			isTop.setVisibility(View.GONE);
		}
		if (d.getIsPraise()!=null && d.getIsPraise()) {
			zan_ImageView.setImageResource(R.drawable.heart_solid);
		}else{
			zan_ImageView.setImageResource(R.drawable.heart);
		}

		// With no attachments the gallery keeps its inflated, empty state.
		if (d.getAttachments() != null && d.getAttachments().size() > 0) {
			showAttachmentImg(context,finalBitmap,mGallery,d.getAttachments());			
		}
		
		dinamicname.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					time1 = (new Date()).getTime();// 记录下按下的时间
					break;

				case MotionEvent.ACTION_UP:
					double time2 = (new Date()).getTime();// 记录下抬起的时间
					/**
					 * 判断按下和抬起的时间差
					 */
					double time = (time2 - time1) / 1000;
					// Elapsed time is in seconds: a press at 1000 ms and a release at 1250 ms give
					// 0.25, which opens the detail screen, while a 400 ms hold gives 0.4 and does
					// nothing. Returning false leaves the event unconsumed, so the TextView still
					// gets it.
					if (time < 0.3) { // 按下时间间隔小于0.3秒视为点击,打开详情
						Intent i = new Intent();
						i.putExtra("postId", d.getPostId().toString());
						i.setClass(context, DinamicDetailActivity.class);
						context.startActivity(i);
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
		
		return convertView;
	}

	/**
	 * 显示动态的主页附件
	 */
	private static void showAttachmentImg(final Context context,FinalBitmap finalBitmap, LinearLayout mGallery,final List<Attachment> list) {
		// Clearing first stops a repeated call on the same gallery from stacking duplicate
		// thumbnails.
		mGallery.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			final Attachment attachment = list.get(i);
			final int picturePosition = i;
			final String sPath = attachment.getFullPathAbbr();
			// sName is the part after the last slash, so "a/b/c.jpg" gives "c.jpg"; a path with no
			// slash gives -1 + 1 = 0 and keeps the whole path.
			final String sName = sPath.substring(sPath.lastIndexOf("/") + 1);
			// Inflating against mGallery with attachToRoot false gives the item the gallery's
			// layout params, and addView at the end of the loop attaches it.
			View view = LayoutInflater.from(context).inflate(
					R.layout.view_dinamic_top_attchment, mGallery, false);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is copied into an ArrayList, a Serializable type, so it can travel
					// as an Intent extra together with the tapped index.
					ArrayList<Attachment> attachments = new ArrayList<Attachment>();
					attachments.addAll(list);
					Intent intent = new Intent();
					intent.putExtra("attachments", attachments);
					intent.putExtra("picturePosition", picturePosition);
					intent.setClass(context, PictureSwitchingActivity.class);
					context.startActivity(intent);
				}
			});

			ImageView img = (ImageView) view.findViewById(R.id.attchmentImg);
			finalBitmap.display(img, attachment.getFullPathAbbr());

			// The local copy is matched by file name alone, so attachments whose paths end in the
			// same segment map to one local file.
			File file = new File("//sdcard//welvivia//",sPath.substring(sPath.lastIndexOf("/") + 1));
			boolean isNeedDownload = false;

			if (!file.exists()){
				isNeedDownload = true;
			}
			if (isNeedDownload) {  
				// The download runs on a new thread so building the view does not wait for the
				// network; FileUtil.downFile receives the remote path and the local file name.
				new Thread(new Runnable() { 
					@Override
					public void run() { 
						FileUtil.downFile(sPath,sName);
					}
				}).start();
			}
			
			mGallery.addView(view);
		}

	}
	
	
}
