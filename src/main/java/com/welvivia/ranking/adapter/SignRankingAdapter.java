/*
 * Fills a sign-in ranking list where each row shows an employee's avatar, name, formatted sign-in
 * time and place label, plus a rank marker. The rank marker is taken from the row's position
 * alone, so the list order decides the ranking. The caller's list is kept by reference and indexed
 * by getItem. getView binds each item to a freshly inflated or recycled row through a holder
 * cached in the view's tag.
 */
package com.welvivia.ranking.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.me.model.SignInBean;
import com.welvivia.ranking.activity.SignRankingActivity;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SignRankingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public FinalBitmap finalBitmap;
	/**
	 * Overwritten in the constructor by the caller's list itself, so changes to that list show up
	 * in getCount and getView; passing null makes getCount throw.
	 */
	private List<SignInBean> mListData = new ArrayList<SignInBean>();
	/**
	 * One formatter is shared by every row of this adapter; it renders year-month-day followed by
	 * 24-hour time with seconds.
	 */
	private SimpleDateFormat format;

	public SignRankingAdapter(SignRankingActivity context, List<SignInBean> listData) {
		inflater = LayoutInflater.from(context);
		finalBitmap = FinalBitmap.create(context);
		this.mListData = listData;
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	@Override
	public int getCount() {

		return mListData.size();
	}

	@Override
	public SignInBean getItem(int position) {

		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, not anything taken from the sign-in record.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SignInBean s = getItem(position);
		PointRankingHolder pointRankingHolder = new PointRankingHolder();

		// A new row is inflated and its six child views looked up once; afterwards the holder
		// travels with the view in its tag and is fetched back on reuse.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_sign_ranking_list, null);
			pointRankingHolder.empHeadImg = (RoundedCornerImageView) convertView.findViewById(R.id.empHeadImg);
			pointRankingHolder.ranking_ImageView = (ImageView) convertView.findViewById(R.id.ranking_ImageView);
			pointRankingHolder.ranking_textView = (TextView) convertView.findViewById(R.id.ranking_textView);
			pointRankingHolder.empName = (TextView) convertView.findViewById(R.id.empName);
			pointRankingHolder.signDate = (TextView) convertView.findViewById(R.id.signDate);
			pointRankingHolder.signPlace = (TextView) convertView.findViewById(R.id.signPlace);
			convertView.setTag(pointRankingHolder);
		} else {
			pointRankingHolder = (PointRankingHolder) convertView.getTag();
		}

		// A null entry skips all binding, so a reused row keeps its previous employee, time and
		// place.
		if (s != null) {

			finalBitmap.display(pointRankingHolder.empHeadImg, s.getEmp().getHeadImg());
			pointRankingHolder.empName.setText(s.getEmp().getName());
			// DateFormat.format(Object) accepts a Date or a Number of milliseconds, so
			// getSignInDate must return one of those.
			pointRankingHolder.signDate.setText(format.format(s.getSignInDate()));
			pointRankingHolder.signPlace.setText(s.getLabel());
			// Positions 0 to 2 show the num1, num2 or num3 badge and hide the text; from position
			// 3 on the badge is hidden and the text shows position + 1, e.g. position 9 gives
			// "10". Both branches set visibility because rows are recycled across ranks.
			if (position < 3) {
				pointRankingHolder.ranking_ImageView.setVisibility(View.VISIBLE);
				pointRankingHolder.ranking_textView.setVisibility(View.GONE);
				if (position == 0) {
					pointRankingHolder.ranking_ImageView.setImageResource(R.drawable.num1);
				} else if (position == 1) {
					pointRankingHolder.ranking_ImageView.setImageResource(R.drawable.num2);
				} else {

					pointRankingHolder.ranking_ImageView.setImageResource(R.drawable.num3);
				}

			} else {
				pointRankingHolder.ranking_ImageView.setVisibility(View.GONE);
				pointRankingHolder.ranking_textView.setVisibility(View.VISIBLE);
				pointRankingHolder.ranking_textView.setText(new StringBuilder().append(position + 1).toString());
			}
		}
		return convertView;
	}

	class PointRankingHolder {
		RoundedCornerImageView empHeadImg;
		ImageView ranking_ImageView;
		TextView ranking_textView;
		TextView empName;
		TextView signDate;
		TextView signPlace;
	}

}
