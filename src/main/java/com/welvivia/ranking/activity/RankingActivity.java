/*
 * Shows a menu of four rankings and opens the matching ranking screen when a row is tapped.
 * initView finds the four rows and passes them, with this activity, to setViewListener. onClick
 * switches on the tapped view's id to choose the activity class for a new Intent.
 */
package com.welvivia.ranking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welvivia.base.activity.BaseActivity;
import com.welvivia.point.activity.PointRankingActivity;
import com.welvivia.todayTask.R;

public class RankingActivity extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addContentView(R.layout.activity_ranking);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Tappable rows, one per ranking; their ids are the cases handled in onClick.
	 */
	private LinearLayout point_ranking_click,sign_ranking_click,praise_ranking_click,three_stars_task_ranking_click;
	private void initView() {
		this.setTitle(R.string.rankings);
		point_ranking_click = (LinearLayout) this.findViewById(R.id.point_ranking_click);
		sign_ranking_click = (LinearLayout) this.findViewById(R.id.sign_ranking_click);
		three_stars_task_ranking_click = (LinearLayout) this.findViewById(R.id.three_stars_task_ranking_click);
		praise_ranking_click = (LinearLayout) this.findViewById(R.id.praise_ranking_click);
		this.setViewListener(this,point_ranking_click,sign_ranking_click,three_stars_task_ranking_click,praise_ranking_click);
        ScrollView main = (ScrollView)this.findViewById(R.id.main);
		main.setOnTouchListener(this);
	}
	
	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Each known row starts its screen with a fresh Intent, and any other id does nothing; e.g. a
	 * tap on praise_ranking_click opens PraiseRankingActivity.
	 */
	@Override
	public void onClick(View v) {
		Intent mIntent = new Intent();
		switch (v.getId()) {
		case R.id.point_ranking_click:
			mIntent.setClass(mContext, PointRankingActivity.class);
			startActivity(mIntent);
			break;
		case R.id.sign_ranking_click:
			mIntent.setClass(mContext, SignRankingActivity.class);
			startActivity(mIntent);
			break;
		case R.id.praise_ranking_click:
			mIntent.setClass(mContext, PraiseRankingActivity.class);
			startActivity(mIntent);
			break;
		case R.id.three_stars_task_ranking_click:
			mIntent.setClass(mContext, ThreeStarsTaskRankingActivity.class);
			startActivity(mIntent);
			break;
		default:
			break;
		}

	}
}
