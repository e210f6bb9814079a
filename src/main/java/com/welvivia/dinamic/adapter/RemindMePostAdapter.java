/*
 * Binds a list of Dinamic posts to list rows. Each row shows the creator's avatar, the post time,
 * the first attachment image if there is one, a creator line, and the content prefixed by the
 * creator's name, with the name colored blue in both lines. getView reuses recycled rows through a
 * PostHolder stored as the view's tag. Tapping a row opens DinamicDetailActivity with the post's
 * id as the "postId" extra. The adapter reads the list given to its constructor directly, so that
 * list must be non-null, and changes to it show after the next refresh.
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
import com.welvivia.dinamic.activity.RemindMePostActivity;
import com.welvivia.dinamic.model.Dinamic;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class RemindMePostAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private RemindMePostActivity mActivity;
	private List<Dinamic> mListData=new ArrayList<Dinamic>();
	public FinalBitmap finalBitmap;
	
	/**
	 * Keeps the caller's list reference instead of copying it, replacing the empty list the field
	 * started with.
	 */
	public RemindMePostAdapter(RemindMePostActivity mActivity,List<Dinamic> list) {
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
	public Dinamic getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot, not the post it shows.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Dinamic d = getItem(position);
		PostHolder postHolder = new PostHolder();
		// Only a newly inflated row has its child views looked up; they are stored as the tag so a
		// recycled row can skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_praiser_my_post_view, null);
			postHolder.praiserEmpHeadImg=(RoundedCornerImageView) convertView.findViewById(R.id.praiserEmpHeadImg);
			postHolder.attachmentImg=(ImageView) convertView.findViewById(R.id.attachmentImg);
			postHolder.myPostContent=(TextView) convertView.findViewById(R.id.myPostContent);
			postHolder.praiserName=(TextView) convertView.findViewById(R.id.praiserName);
			postHolder.praiser_date=(TextView) convertView.findViewById(R.id.praiser_date);
			convertView.setTag(postHolder);
		} else {
			postHolder = (PostHolder) convertView.getTag();
		}
		if (d!=null) {
			postHolder.praiser_date.setVisibility(View.VISIBLE);
			// Both TimeUtils calls use the same "yy-MM-dd HH:mm:ss" pattern, so the post's create
			// date string is expected in that shape.
			postHolder.praiser_date.setText(TimeUtils.formatDisplayTime(TimeUtils.getTime(d.getCreateDate(),
					new SimpleDateFormat("yy-MM-dd HH:mm:ss")),"yy-MM-dd HH:mm:ss"));
			finalBitmap.display(postHolder.praiserEmpHeadImg,d.getCreator().getHeadImg());
			
			// Visibility is set on both branches because a recycled row may still show the
			// previous post's attachment; only the first attachment is displayed.
			if (d.getAttachments()!=null && d.getAttachments().size()>0) {
				postHolder.attachmentImg.setVisibility(View.VISIBLE);
				finalBitmap.display(postHolder.attachmentImg,d.getAttachments().get(0).getFullPathAbbr());
			}else{
				postHolder.attachmentImg.setVisibility(View.GONE);
			}
			
			int s1 =d.getCreator().getName().length();
			SpannableStringBuilder style=new SpannableStringBuilder(d.getCreator().getName()+" 提醒我看");  
			// setSpan's end index is exclusive, so ending at s1 colors just the name and leaves
			// the fixed suffix in the default color; a 3-character name gives end 3 and colors
			// characters 0 to 2.
			style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.blue)),0,s1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			postHolder.praiserName.setText(style); 
			
			int n1 =d.getCreator().getName().length();
			SpannableStringBuilder style1=new SpannableStringBuilder(d.getCreator().getName()+"： "+d.getContent());  
			// Ending at n1+1 also colors the full-width colon after the name: a 3-character name
			// gives end 4 and colors characters 0 to 3, while the space and content keep the
			// default color.
			style1.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.blue)),0,n1+1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			postHolder.myPostContent.setText(style1);
			
			// The listener is set again on every bind so that a recycled row opens the post it now
			// shows, not the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("postId", d.getPostId().toString());
					i.setClass(mActivity, DinamicDetailActivity.class);
					mActivity.startActivity(i);
				}
			});
		}
		return convertView;
	}
	
	class PostHolder {
		RoundedCornerImageView praiserEmpHeadImg;
		ImageView attachmentImg;
		TextView myPostContent;
		TextView praiserName;
		TextView praiser_date;
	}
}
