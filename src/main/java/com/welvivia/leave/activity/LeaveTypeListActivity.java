/*
 * Shows a pull-to-refresh list of leave types loaded from the server. onCreate builds the adapter
 * over the leaveTypes list, then onRefresh clears that list and sends the request. The response
 * handler appends into the same list, and refreshList stops the refresh indicator and redraws. The
 * list is only cleared and appended to, never reassigned, so the adapter built on it stays in
 * step. Loading more is turned off.
 */
package com.welvivia.leave.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.welvivia.base.activity.BaseSearchListActivity;
import com.welvivia.base.api.LeaveAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.leave.adapter.LeaveTypeSelectAdapter;
import com.welvivia.leave.model.LeaveType;
import com.welvivia.leave.model.LeaveTypeResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 请假类型
 * 
 */
public class LeaveTypeListActivity extends BaseSearchListActivity  {
	private LeaveTypeSelectAdapter mAdapter;
	/**
	 * Passed to the adapter in initView and changed only in place afterwards.
	 */
	private List<LeaveType> leaveTypes = new ArrayList<LeaveType>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before onRefresh, because the request's callbacks call refreshList,
		// which needs mAdapter to exist.
		initView();
        onRefresh();
	}

	private void initView() {
		setTitle(R.string.leave_type);
		mAdapter = new LeaveTypeSelectAdapter(this, leaveTypes);
		xListView.setAdapter(mAdapter);
		xListView.setPullLoadEnable(false);
	}
	private void initData() {
		try {
			new LeaveAPI().leaveTypeList(new XYHttpResponseHandler(
					new XYHttpResponseInterface() {
						@Override
						public void onSuccess(String response) {
							try{
								LeaveTypeResult leaveTypeResult = JSON.parseObject(response, LeaveTypeResult.class);
								if (leaveTypeResult.getErrorCode() == null) {
									leaveTypes.addAll(leaveTypeResult.list);
								} else {
									showToast(leaveTypeResult.errorCode);
								}
							}catch(Exception e){
							}
							//加载完毕
							refreshList();
						}

						@Override
						public void onFailure(Throwable error,
								String content){
							// A failed request leaves the list empty, since it was cleared before
							// the call, but the refresh indicator still has to be stopped.
							refreshList();
						}
					}));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void refreshList(){
		xListView.stopRefresh();
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
	
	@Override
	public void onRefresh() {
		 xListView.showFresh();
		 // Clearing first keeps each refresh from adding the new results onto the old ones.
		 leaveTypes.clear();
		 initData();
	}
	@Override
	public void onLoadMore() {
		 
	}
}
