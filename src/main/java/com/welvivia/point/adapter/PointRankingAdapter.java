/*
 * Binds ranking entries to rows that show an avatar, a name, a point total and a rank marker. The
 * list position is used as the rank, so the caller's list must already be in rank order; the first
 * three positions get medal images and the rest get a number. Avatars load through a FinalBitmap
 * made for the activity, and rows are recycled through a holder stored as the view tag.
 */
package com.welvivia.point.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.point.activity.PointRankingActivity;
import com.welvivia.point.model.PointRanking;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PointRankingAdapter extends BaseAdapter {
	private PointRankingActivity mActivity;
	private LayoutInflater inflater;
	/**
	 * Created once in the constructor and used by getView to load each employee's head image into
	 * its row.
	 */
	public FinalBitmap finalBitmap;
	private  List<PointRanking> mListData = new ArrayList<PointRanking>();
	public PointRankingAdapter(PointRankingActivity activity,List<PointRanking> mListData) {
		inflater = LayoutInflater.from(activity);
		finalBitmap = FinalBitmap.create(activity);
		// Keeps the caller's list reference, so getCount and getItem follow later edits to that
		// list.
		this.mListData = mListData;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public PointRanking getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PointRanking p = getItem(position);
		PointRankingHolder pointRankingHolder = new PointRankingHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_point_ranking_list,null);
			pointRankingHolder.pointEmpHeadImg = (RoundedCornerImageView) convertView.findViewById(R.id.pointEmpHeadImg);
			pointRankingHolder.ranking_ImageView = (ImageView) convertView.findViewById(R.id.ranking_ImageView);
			pointRankingHolder.ranking_textView = (TextView) convertView.findViewById(R.id.ranking_textView);
			pointRankingHolder.pointEmpHeadName = (TextView) convertView.findViewById(R.id.pointEmpHeadName);
			pointRankingHolder.pointNum = (TextView) convertView.findViewById(R.id.pointNum);
			convertView.setTag(pointRankingHolder);
		} else {
			pointRankingHolder = (PointRankingHolder) convertView.getTag();
		}
		if (p != null) {
			finalBitmap.display(pointRankingHolder.pointEmpHeadImg, p.getEmpVO().getHeadImg());
			pointRankingHolder.pointEmpHeadName.setText(p.getEmpVO().getName());
			// The total is already a string, so it goes into the text view unchanged.
			pointRankingHolder.pointNum.setText(p.getSumIntegral());
			// Both markers have their visibility set on every call, because a recycled row may
			// still show the other kind; e.g. position 0 shows num1, position 1 num2, position 2
			// num3, and position 7 hides the image and shows "8".
			if(position<3){
				pointRankingHolder.ranking_ImageView.setVisibility(View.VISIBLE);
				pointRankingHolder.ranking_textView.setVisibility(View.GONE);
				if(position == 0){
					pointRankingHolder.ranking_ImageView.setImageResource(R.drawable.num1);
				}else if(position == 1){
					pointRankingHolder.ranking_ImageView.setImageResource(R.drawable.num2);
				}else{
					pointRankingHolder.ranking_ImageView.setImageResource(R.drawable.num3);
				}
			}else{
				pointRankingHolder.ranking_ImageView.setVisibility(View.GONE);
				pointRankingHolder.ranking_textView.setVisibility(View.VISIBLE);
				pointRankingHolder.ranking_textView.setText((position+1)+"");
			}
		}
		return convertView;
	}

	class PointRankingHolder {
		ImageView ranking_ImageView;
		TextView ranking_textView;
		RoundedCornerImageView pointEmpHeadImg;
		TextView pointEmpHeadName;
		TextView pointNum;
	}
}
