/*
 * Shows a paged list of tasks from which the user picks some for a daily report. The chosen task
 * ids are passed to DailyCreateActivity, and on an OK result its "shareList" extra is forwarded to
 * DailySubmitSuccessActivity and this screen closes. onRefresh resets the filters, the page and
 * the selection, then fetches page 1. onLoadMore fetches the next page with the same parameters.
 * Selection lives in multiSelectTask, keyed by list position, and the select-all button switches
 * between filling it with every loaded task and emptying it.
 */
package com.welvivia.daily.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.DailyReportAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.daily.adapter.DailySelectTaskAdapter;
import com.welvivia.task.model.TaskBase;
import com.welvivia.task.model.TaskListResult;
import com.welvivia.todayTask.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import me.maxwin.view.XListView;

public class DailySelectActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	

	private List<TaskBase> mListDatas = new ArrayList<TaskBase>();	
	public  DailySelectTaskAdapter mAdapter;  
	private String mStrProId;// 项目id
	private String mStrEndTime;// 结束时间
	private String mStrJB;// 级别
	private String mStrLable;// 标签
	private String mStrDutyPeople;// 负责人
	private String mStrGJZ;// 关键字
	/**
	 * Sort field and direction are sent with every request and restored by clearData.
	 */
	private String sort = "createDate";
	private String orderBy = "DESC";// 倒序排列
	/**
	 * The next page to request; it advances only after a non-empty page arrives.
	 */
	private int page = 1;
	public  XListView xListView;
	private TextView mNextBtn, mSelectAllBtn;
	/**
	 * Keys are list positions as strings ("0", "1", …) and values are the tasks at those
	 * positions.
	 */
	public HashMap<String, TaskBase> multiSelectTask = new HashMap<String, TaskBase>();
	public boolean isChooseAll = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		addContentView(R.layout.activity_daily_select_task);
		
		
		initView();
		
		// The first load goes through the same path as pull-to-refresh.
		onRefresh();
	}
	private void initView() {
		setTitle(R.string.select_task);
		xListView = (XListView) findViewById(R.id.list);
		xListView.setPullRefreshEnable(true);
		xListView.setXListViewListener(this);
		mAdapter = new DailySelectTaskAdapter(this,mListDatas);
		xListView.setAdapter(mAdapter);
		mNextBtn = (TextView) findViewById(R.id.next);
		mSelectAllBtn = (TextView) findViewById(R.id.select_all);
		mNextBtn.setOnClickListener(this);
		mSelectAllBtn.setOnClickListener(this);
	}
	
	public void onRefresh(){
		xListView.showFresh();
		clearData();
		getData();
	
	}
	
	private void getData() {
		RequestParams request = new RequestParams();
		request.put("projectId", mStrProId);
		request.put("expireDate", mStrEndTime);
		request.put("priorityLevel", mStrJB);
		request.put("tagIds", mStrLable);
		request.put("chargeId", mStrDutyPeople);
		request.put("key", mStrGJZ);
		request.put("sort", sort);
		request.put("orderBy", orderBy);
		request.put("page", String.valueOf(page));
		new DailyReportAPI().getTaskForDailyReport(request, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
			
			@Override
			public void onSuccess(String responseContent) {
				// 在这里给ListView赋值
				try {
					TaskListResult taskData = JSON.parseObject(responseContent, TaskListResult.class);
					if (taskData.getErrorCode() == null) {
						if(taskData.getList() != null && taskData.getList().size() > 0){
							// Example: page 1 returns 10 tasks, so page becomes 2 and the next
							// load-more asks for page 2. An empty page leaves the counter alone,
							// so a later load-more asks for the same page again.
							page ++;
							mListDatas.addAll(taskData.getList());
						}else{
							showToast("没有更多数据！");
						}
					}
				} catch (Exception e) {
					showToast("网络异常！");
				}
				// Runs after success, a server error code or a parse failure alike, so the list's
				// loading state always ends.
				refreshList();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				refreshList();
			}
		}));
		
	}

	private void refreshList() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// Load-more is enabled only after the first response has come back.
		xListView.setPullLoadEnable(true);
		// The adapter must be handed the list again because clearData replaces mListDatas with a
		// new instance.
		mAdapter.setmListDatas(mListDatas);
	}
	
	private void clearData() {
		mStrProId = "";
		mStrEndTime = "";
		mStrJB = "";
		mStrLable = "";
		mStrDutyPeople = "";
		mStrGJZ = "";
		sort = "createDate";
		orderBy = "DESC";
		page = 1;
		// A new list, not a clear, so the adapter keeps showing the old rows until refreshList
		// passes it this one.
		mListDatas = new ArrayList<TaskBase>();		
		// 勾选按列表位置记录，列表重载后一并清掉
		multiSelectTask.clear();
		isChooseAll = false;
		mSelectAllBtn.setText(R.string.selectAll);
	}

	@Override
	public void onLoadMore() {
		getData();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_all:
			if(isChooseAll){
				isChooseAll = false;
				mSelectAllBtn.setText(R.string.selectAll);
				multiSelectTask.clear();
				mAdapter.notifyDataSetChanged();
			}else {
				isChooseAll = true;
				mSelectAllBtn.setText(com.welvivia.android.R.string.cancel);
				// With nothing loaded the flag and label still switch to cancel, but no entry is
				// added.
				if (mListDatas.size() > 0) {
					multiSelectTask.clear();			
					for (int i = 0; i < mListDatas.size(); i++) {
						// Keys use the same position scheme as individual selections, so single
						// ticks and select-all share one map.
						multiSelectTask.put(String.valueOf(i),mListDatas.get(i));
					}
					mAdapter.notifyDataSetChanged();
				} 
			}
			break;
		case R.id.next:
			if(multiSelectTask.size() == 0){
				showToast("请先选择任务！");
				break;
			}
			// HashMap key order is not list order, so ids may not follow the order shown on
			// screen.
			List<Long> ids = new ArrayList<Long>();
			Set<String> keys = multiSelectTask.keySet();
			Iterator<String> it = keys.iterator();
			while(it.hasNext()){
				ids.add(multiSelectTask.get(it.next()).taskId);
			}
			Intent i = new Intent();
			// ArrayList is Serializable, which lets the whole id list travel as one extra.
			i.putExtra("ids", (Serializable)ids);
			i.setClass(mContext, DailyCreateActivity.class);
			// The view id doubles as the request code and is matched again in onActivityResult.
			startActivityForResult(i, R.id.next);
			break;
		}
	}
	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled create screen leaves this list open with its selection intact.
		if(resultCode == RESULT_OK){
			if(requestCode == R.id.next){
				Intent i = new Intent();
				i.putExtra("shareList", data.getSerializableExtra("shareList"));
				i.setClass(mContext, DailySubmitSuccessActivity.class);
				startActivity(i);
				// Closing here means Back from the success screen does not return to the
				// selection.
				finish();
			}
		}
	}
}
