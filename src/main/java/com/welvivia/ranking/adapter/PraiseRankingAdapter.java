/*
 * Fills a ranking list where each row shows an employee's avatar, name and praise count, plus a
 * rank marker. The rank marker comes only from the row's position, so the list must already be
 * sorted best-first. The constructor keeps the caller's list, and getItem indexes into it. getView
 * binds one item to a newly inflated or recycled row, using a holder stored in the view's tag.
 */
package com.welvivia.ranking.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.ranking.activity.PraiseRankingActivity;
import com.welvivia.ranking.model.RankingBean;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class PraiseRankingAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public FinalBitmap finalBitmap;
	/**
	 * The constructor replaces this with the caller's own list reference, so later edits to that
	 * list reach getCount and getView; a null list makes getCount throw.
	 */
	private List<RankingBean> mListData = new ArrayList<RankingBean>();

	public PraiseRankingAdapter(PraiseRankingActivity context, List<RankingBean> listData) {
		inflater = LayoutInflater.from(context);
		finalBitmap = FinalBitmap.create(context);
		this.mListData = listData;

	}

	@Override
	public int getCount() {

		return mListData.size();
	}

	@Override
	public RankingBean getItem(int position) {

		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are plain positions, so an id follows the row slot rather than the employee in it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RankingBean s = getItem(position);
		PointRankingHolder pointRankingHolder = new PointRankingHolder();

		// Only a fresh row is inflated and searched with findViewById; a recycled row reuses the
		// holder kept in its tag, so each row view does the lookups once.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_three_stras_task_ranking_list, null);
			pointRankingHolder.empHeadImg = (RoundedCornerImageView) convertView.findViewById(R.id.empHeadImg);
			pointRankingHolder.ranking_ImageView = (ImageView) convertView.findViewById(R.id.ranking_ImageView);
			pointRankingHolder.ranking_textView = (TextView) convertView.findViewById(R.id.ranking_textView);
			pointRankingHolder.empName = (TextView) convertView.findViewById(R.id.empHeadName);
			pointRankingHolder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(pointRankingHolder);
		} else {
			pointRankingHolder = (PointRankingHolder) convertView.getTag();
		}

		// A null item leaves the row unbound, so a recycled view keeps showing whatever it last
		// held.
		if (s != null) {

			finalBitmap.display(pointRankingHolder.empHeadImg, s.getEmp().getHeadImg());
			pointRankingHolder.empName.setText(s.getEmp().getName());
			pointRankingHolder.count.setText(new StringBuilder().append(s.getCount()).toString());
			// Both rank views get their visibility set on every call because a recycled row can
			// move between the top three and the rest; e.g. position 1 shows the num2 badge, while
			// position 3 hides the badge and shows the text "4".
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
				pointRankingHolder.ranking_textView.setText(new StringBuilder().append((position + 1)).toString());
			}
		}
		return convertView;
	}

	class PointRankingHolder {
		RoundedCornerImageView empHeadImg;
		ImageView ranking_ImageView;
		TextView ranking_textView;
		TextView empName;
		TextView count;
	}

}
