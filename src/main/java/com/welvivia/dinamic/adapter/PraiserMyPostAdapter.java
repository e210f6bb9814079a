/*
 * Lists the praise notices for the user's posts, with one row per `PraiserMyDinamic`. Each row
 * shows the praiser's avatar and name, the first attachment of the praised post and the post's
 * author and content. Tapping a row opens `DinamicDetailActivity` with that post's id.
 */
package com.welvivia.dinamic.adapter;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.dinamic.activity.DinamicDetailActivity;
import com.welvivia.dinamic.activity.PraiserMyPostActivity;
import com.welvivia.dinamic.model.PraiserMyDinamic;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Adapter for praise notices; each row links to the praised post.
 */
public class PraiserMyPostAdapter extends BaseAdapter {

	private List<PraiserMyDinamic> mListData = new ArrayList<PraiserMyDinamic>();
	private LayoutInflater inflater;
	public FinalBitmap finalBitmap;
	private PraiserMyPostActivity mActivity;

	public PraiserMyPostAdapter(PraiserMyPostActivity activity, List<PraiserMyDinamic> list) {
		mActivity = activity;
		inflater = LayoutInflater.from(activity);
		finalBitmap = FinalBitmap.create(activity);
		mListData = list;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public PraiserMyDinamic getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps its holder in the row view's tag, so a recycled view skips inflation and view lookup.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PraiserMyDinamic d = getItem(position);
		PostHolder praiserHolder = new PostHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_praiser_my_post_view, null);
			praiserHolder.praiserEmpHeadImg = (RoundedCornerImageView) convertView.findViewById(R.id.praiserEmpHeadImg);// 头像
			praiserHolder.attachmentImg = (ImageView) convertView.findViewById(R.id.attachmentImg);// 帖子图片
			praiserHolder.myPostContent = (TextView) convertView.findViewById(R.id.myPostContent);// 我的帖子内容
			praiserHolder.praiserName = (TextView) convertView.findViewById(R.id.praiserName);// 赞我的名称
			convertView.setTag(praiserHolder);
		}else{
			praiserHolder = (PostHolder) convertView.getTag();
		}
		// A null item keeps the recycled contents and gets no click handler.
		if(d != null){
			finalBitmap.display(praiserHolder.praiserEmpHeadImg, d.getPraiser().getHeadImg());
			// Only the first attachment is shown as the post thumbnail; with none, the image is
			// hidden.
			if(d.getPost().getAttachments() != null && d.getPost().getAttachments().size() > 0){
				praiserHolder.attachmentImg.setVisibility(View.VISIBLE);
				finalBitmap.display(praiserHolder.attachmentImg, d.getPost().getAttachments().get(0).getFullPathAbbr());
			}else{
				praiserHolder.attachmentImg.setVisibility(View.GONE);
			}
			// Colors just the praiser's name blue. For example, "Li 赞了我" colors indices 0 to 2.
			int s1 = d.getPraiser().getName().length();
			SpannableStringBuilder style=new SpannableStringBuilder(d.getPraiser().getName() + " 赞了我");
			//需要部分换颜色的
			style.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.blue)),0,s1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			praiserHolder.praiserName.setText(style);
			//设置我的内容样式
			int n1 = d.getPost().getCreator().getName().length();
			SpannableStringBuilder style1=new SpannableStringBuilder(d.getPost().getCreator().getName() + "： " + d.getPost().getContent());
			// The span ends at `n1+1`, so it covers the author's name plus the "：" after it. For
			// example, "Wang： hi" colors indices 0 to 5, which is "Wang：".
			style1.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(com.welvivia.android.R.color.blue)),0,n1+1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			praiserHolder.myPostContent.setText(style1);
			// Passes the post id as a string under "postId" to the detail screen.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent i = new Intent();
					i.putExtra("postId",d.getPost().getPostId().toString());
					i.setClass(mActivity, DinamicDetailActivity.class);
					mActivity.startActivity(i);
				}
			});
		}
		return convertView;
	}

	/**
	 * View references for one praise row, kept as the row view's tag.
	 */
	class PostHolder {
		RoundedCornerImageView praiserEmpHeadImg;
		ImageView attachmentImg;
		TextView myPostContent;
		TextView praiserName;
	}

}
