/*
 * Base expandable-list screen for daily reports, split into a Process section and a Finished
 * section and holding the shared query and paging state. initGroups builds the two status groups
 * and hands each one its own list, mListData1 or mListData2. Each group pages on its own through
 * mPage1 and mPage2. getRequestParams turns the current filters plus one group's page number into
 * request parameters, and clearData resets filters, pages and the show-more flags. loadMore and
 * getWaitData have empty bodies here.
 */
package com.welvivia.daily.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseExpandableListActivity;
import com.welvivia.daily.adapter.DailyGroupAdapter;
import com.welvivia.daily.model.DailyReport;
import com.welvivia.daily.model.GroupDailyByStatus;
import com.welvivia.todayTask.R;

import java.util.ArrayList;

public class DailyExpandActivity extends BaseExpandableListActivity {
	public DailyGroupAdapter mAdapter;
	public LoadingDialog mLoadingDialog;

	public String sort = "id";// 排序依据
	public String orderBy = "DESC";// 排序方式
	public String projectId = "";// 工作项目id
	public String reportDate = "";// 日报日期
	public String key = "";// 检索传的参数

	public boolean isFirst = true;

	public ArrayList<DailyReport> mListData1 = new ArrayList<DailyReport>();
	public int mPage1 = 1;
	public ArrayList<DailyReport> mListData2 = new ArrayList<DailyReport>();
	public int mPage2 = 1;

	/**
	 * One flag per group, with index 0 for Process and index 1 for Finished. clearData sets both
	 * flags to true.
	 */
	public boolean[] isShowMore = new boolean[2];
	public boolean isShowListItemRightLL = false;
	public boolean isMySubmit = false;

	public ArrayList<GroupDailyByStatus> groups = new ArrayList<GroupDailyByStatus>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The groups are created before the adapter is built and attached to the list.
		initGroups();
		mAdapter = new DailyGroupAdapter(this);
		mListView.setAdapter(mAdapter);
		mLoadingDialog = new LoadingDialog(this);
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // 拦截点击，分组不随点击收起
                return true;
            }
        });
	}

	/**
	 * 获取查询条件
	 * 
	 * @param position1
	 *            分组位置，0 取第一组的页码，其他取第二组的页码
	 */
	public RequestParams getRequestParams(int position1) {
		RequestParams params = new RequestParams();
		params.put("sort", sort);
		params.put("orderBy", orderBy);
		params.put("projectId", projectId);
		params.put("reportDate", reportDate);
		params.put("key", key);
		// Only position 0 uses mPage1; every other position, negatives included, uses mPage2.
		if (position1 == 0) {
			params.put("pageNumber", String.valueOf(mPage1));
		} else {
			params.put("pageNumber", String.valueOf(mPage2));
		}
		return params;
	}

	public void initGroups() {
		groups.add(0, new GroupDailyByStatus("Process",
				getString(R.string.task_process)));
		groups.add(1, new GroupDailyByStatus("Finished",
				getString(R.string.task_finished)));
		groups.get(0).setDailyReports(mListData1);
		groups.get(1).setDailyReports(mListData2);
	}

	/**
	 * 清空条件数据
	 */
	public void clearData() {
		// reportDate is not reset here, so a chosen date survives clearData, while both page
		// counters go back to 1.
		projectId = "";
		key = "";
		sort = "id";
		orderBy = "DESC";
		mPage1 = 1;
		mPage2 = 1;
		isShowMore[0] = true;
		isShowMore[1] = true;
	}

	public void loadMore(int position) {
	}

	public void getWaitData(boolean isLoadFinish) {
	}
}
