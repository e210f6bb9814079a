/*
 * Lists the reports the current user has submitted in two expandable groups, pending as group 0
 * and confirmed as group 1, each with its own page counter, list and show-more flag. A full
 * refresh loads the pending page first, and its success callback then loads the confirmed page, so
 * the two requests run one after the other. loadMore fetches the next page of only the tapped
 * group. Every response path ends in refeshList, which redraws the list and stops the loading
 * indicators. The static isNeedRefresh flag lets any code ask for a reload on the next resume.
 */
package com.welvivia.daily.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.welvivia.base.api.DailyReportAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.daily.model.DailyReportListResult;

public class DailyMySubmitActivity extends DailyExpandActivity{

	/**
	 * Static, so one flag is shared by every instance; onResume clears it before reloading, so
	 * each request causes exactly one reload.
	 */
	public  static boolean isNeedRefresh = false;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isMySubmit = true;
		
	}
	@Override
	public void onRefresh() {
		mListView.showFresh();
		clearData();
		getWaitData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isFirst is cleared in refeshList, so after the first load only isNeedRefresh triggers a
		// reload here.
		if(isNeedRefresh || isFirst){
			isNeedRefresh = false;
			onRefresh();
		}
	}
	
	

	@Override
	public void getWaitData(final boolean isLoadFinish) {
		// Passing true chains into getFinishData after the pending page arrives, while loadMore
		// passes false to load the pending group alone.
		super.getWaitData(isLoadFinish);
		new DailyReportAPI().submitByMePending(getRequestParams(0), new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
			
			@Override
			public void onSuccess(String responseContent) {
				try {
					DailyReportListResult dailyReportListResult = JSON.parseObject(responseContent, DailyReportListResult.class);
					if(dailyReportListResult.getErrorCode() == null){
						// On page 1 the old rows are dropped, so a refresh replaces the group
						// instead of appending to it.
						if(mPage1==1){
							mListData1.clear();
						}
						// A short page means no more data: 3 rows turns show-more off, while a
						// full page of 5 leaves it on.
						if(dailyReportListResult.getList().size()<5){
							isShowMore[0] = false;
						}else{
							isShowMore[0] = true;
						}
						mPage1++;
						mListData1.addAll(dailyReportListResult.getList());
						if(isLoadFinish){
							getFinishData();
						}else{
							refeshList();
						}
					
					}else if(isLoadFinish){
						getFinishData();
					}else{
						refeshList();
					}
				} catch (Exception e) {
					showToast("网络异常");
					refeshList();
				}
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				refeshList();
			}
		}));
	}
	
	private void getFinishData(){
		new DailyReportAPI().submitByMeConfirm(getRequestParams(1), new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
			
			@Override
			public void onSuccess(String responseContent) {
				try {
					DailyReportListResult dailyReportListResult = JSON.parseObject(responseContent, DailyReportListResult.class);
					if(dailyReportListResult.getErrorCode() == null){
						if(mPage2==1){
							mListData2.clear();
						}
						if(dailyReportListResult.getList().size()<5){
							isShowMore[1] = false;
						}else{
							isShowMore[1] = true;
						}
						mPage2++;
						mListData2.addAll(dailyReportListResult.getList());
						refeshList();
					}else{
						refeshList();
					}
				} catch (Exception e) {
					showToast("网络异常");
					refeshList();
				}
				
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				refeshList();
			}
		}));
	}

	/**
	 * Every callback ends here, so the refresh header and the loading dialog are always released.
	 * Groups are expanded again after each data change.
	 */
	protected void refeshList() {
		mAdapter.notifyDataSetChanged();
		isFirst = false;
		//扩展ListView
		for(int i=0; i < groups.size(); i++){
		    mListView.expandGroup(i); 
		}
		mListView.stopRefresh();
		mLoadingDialog.dismiss();
	}
	@Override
	public void loadMore(int groupPosition) {
		super.loadMore(groupPosition);
		// The dialog shown here is dismissed by refeshList once the matching request completes.
		mLoadingDialog.showDefaultDialog();
		switch (groupPosition) {
		case 0:
			getWaitData(false);	
			break;
		case 1:
			getFinishData();
			break;
		default:
			break;
		}
	}
}
