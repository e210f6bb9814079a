/*
 * Binds a list of Comment objects to list rows. Each row shows the comment author's avatar, name,
 * time and text, the first attachment of the post the comment belongs to, and that post's content
 * prefixed by its author. When the comment has a reComment, that comment is also shown, prefixed
 * by its own author. Rows are recycled through a PostHolder kept in the view's tag, and each
 * prefixed author name is colored blue together with the colon after it. Tapping a row opens
 * DinamicDetailActivity for the comment's post, passing its id as "postId".
 */
package com.welvivia.dinamic.adapter;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.dinamic.activity.DinamicDetailActivity;
import com.welvivia.dinamic.activity.ReplyMePostActivity;
import com.welvivia.dinamic.model.Comment;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ReplyMePostAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ReplyMePostActivity mActivity;
	private List<Comment> mListData=new ArrayList<Comment>();
	public FinalBitmap finalBitmap;
	
	/**
	 * Stores the caller's list reference without copying it; the list must be non-null because
	 * getCount reads its size directly.
	 */
	public ReplyMePostAdapter(ReplyMePostActivity mActivity,List<Comment> list) {
		super();
		this.mActivity = mActivity;
		this.inflater = LayoutInflater.from(mActivity);
		finalBitmap = FinalBitmap.create(mActivity);
		this.mListData = list;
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
		// The position is used as the id, so ids follow row slots rather than comments.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Comment c = getItem(position);
		PostHolder postHolder = new PostHolder();
		// A new row has its child views looked up once and kept as the tag; a recycled row takes
		// them from the tag instead.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_reply_me_view, null);
			postHolder.replyEmpHeadImg=(RoundedCornerImageView) convertView.findViewById(R.id.replyEmpHeadImg);
			postHolder.attachmentImg=(ImageView) convertView.findViewById(R.id.attachmentImg);
			postHolder.replyName=(TextView) convertView.findViewById(R.id.replyName);
			postHolder.reply_date=(TextView) convertView.findViewById(R.id.reply_date);
			postHolder.reply_content=(TextView) convertView.findViewById(R.id.reply_content);
			postHolder.postContent=(TextView) convertView.findViewById(R.id.postContent);
			postHolder.my_content=(TextView) convertView.findViewById(R.id.my_content);
			convertView.setTag(postHolder);
		} else {
			postHolder = (PostHolder) convertView.getTag();
		}
		if (c!=null) {
			
			// The comment's create date string must match the "yy-MM-dd HH:mm:ss" pattern used by
			// both TimeUtils calls.
			postHolder.reply_date.setText(TimeUtils.formatDisplayTime(TimeUtils.getTime(c.getCreateDate(),
					new SimpleDateFormat("yy-MM-dd HH:mm:ss")),"yy-MM-dd HH:mm:ss"));
			finalBitmap.display(postHolder.replyEmpHeadImg,c.getCreator().getHeadImg());
			// The image comes from the commented post, not from the comment itself, and visibility
			// is set on both branches so a recycled row drops an earlier image.
			if (c.getDinamic().getAttachments()!=null && c.getDinamic().getAttachments().size()>0) {
				postHolder.attachmentImg.setVisibility(View.VISIBLE);
				finalBitmap.display(postHolder.attachmentImg,c.getDinamic().getAttachments().get(0).getFullPathAbbr());
			}else{
				postHolder.attachmentImg.setVisibility(View.GONE);
			}
			postHolder.replyName.setText(c.getCreator().getName());
			postHolder.reply_content.setText(c.getConntent());
			// setSpan's end is exclusive, so n1+1 colors the post author's name plus the
			// full-width colon: a 3-character name gives end 4, coloring characters 0 to 3.
			int n1 =c.getDinamic().getCreator().getName().length();
			SpannableStringBuilder style1=new SpannableStringBuilder(c.getDinamic().getCreator().getName()+"： "+c.getDinamic().getContent());  
			style1.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.blue)),0,n1+1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			postHolder.postContent.setText(style1);
			
			// With a reComment present, the extra line uses the same name-and-colon coloring;
			// otherwise it is hidden so a recycled row does not keep the earlier text.
			if (c.getReComment()!=null) {
				postHolder.my_content.setVisibility(View.VISIBLE);
				int s1 =c.getReComment().getCreator().getName().length();
				SpannableStringBuilder style=new SpannableStringBuilder(c.getReComment().getCreator().getName()+"： "+c.getReComment().getConntent());  
				style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.blue)),0,s1+1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				postHolder.my_content.setText(style); 
			}else{
				postHolder.my_content.setVisibility(View.GONE);
			}
			
			// The listener is set again on each bind so the row opens the post of the comment it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("postId", c.getDinamic().getPostId().toString());
					i.setClass(mActivity, DinamicDetailActivity.class);
					mActivity.startActivity(i);
				}
			});
		}
		return convertView;
	}
	
	class PostHolder {
		RoundedCornerImageView replyEmpHeadImg;
		ImageView attachmentImg;
		TextView replyName;
		TextView reply_date;
		TextView reply_content;
		TextView postContent;
		TextView my_content;
	}
}
