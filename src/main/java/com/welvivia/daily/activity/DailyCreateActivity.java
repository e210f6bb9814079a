/*
 * Builds one day's report from tasks whose ids arrive in the launching intent, then sends it to
 * the server. Each id is fetched on its own, and the results are added to the shared tasks list,
 * which the adapter displays and the user edits. On submit, the adapter's name, time and remark
 * maps, keyed by task id, are checked and flattened into indexed request parameters. A
 * confirmation dialog must be accepted before the request is sent. Success returns a list of share
 * beans to the caller and finishes.
 */
package com.welvivia.daily.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.DailyReportAPI;
import com.welvivia.base.api.TaskAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.daily.adapter.DailyCreateAdapter;
import com.welvivia.daily.model.DailyShareBean;
import com.welvivia.task.model.Task;
import com.welvivia.task.model.TaskResult;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.maxwin.view.SlideCutListView;

public class DailyCreateActivity extends BaseActivity implements
		SlideCutListView.RemoveListener {

	private TextView dailyTaskTime;

	private SlideCutListView list;

	private DailyCreateAdapter mAdapter;

	private LoadingDialog mDialog;

	/**
	 * Filled by the fetch callbacks and shrunk by swipe removal; submit requires one remark entry
	 * in the adapter's infoMap for every task here.
	 */
	private List<Task> tasks = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_dailycreate);
		initView();
		initData();
	}

	private void initView() {
		setTitle(R.string.crate_daily_task);
		setCompleteBtnVisiable();
		mCompleteBtn.setText(R.string.submit);
		mCompleteBtn.setOnClickListener(submitListener);
		dailyTaskTime = (TextView) findViewById(R.id.dailyTaskTime);
		list = (SlideCutListView) findViewById(R.id.slideCutListView);
		list.setRemoveListener(this);
	}

	private void initData() {
		// The pattern puts literal year, month and day characters after each number, so only the
		// digits change from day to day.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日");
		Date curDate = new Date(System.currentTimeMillis());

		String dtDate = formatter.format(curDate);
		dailyTaskTime.setText(dtDate);
		mAdapter = new DailyCreateAdapter(this);
		list.setAdapter(mAdapter);
		mDialog = new LoadingDialog(mContext);
		// The launching intent must carry a List of Long under "ids", or the loop below fails;
		// each id starts its own request.
		List<Long> ids = (List<Long>) getIntent().getSerializableExtra("ids");
		for (Long id : ids) {
			getTaskById(id);
		}
	}

	View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final RequestParams requestParams = new RequestParams();
			// getChildCount counts the list's visible child views, so an empty list stops
			// submission here.
			if (list.getChildCount() == 0) {
				showToast("当前无日报可提交！");
			} else {
				// Any task without a remark entry in infoMap makes the sizes differ and blocks the
				// whole submission.
				if (mAdapter.infoMap.size() == tasks.size()) {
					for (int i = 0; i < tasks.size(); i++) {
						Long taskId = tasks.get(i).getId();
						String name = mAdapter.nameMap.get(taskId);
						String time = mAdapter.timeMap.get(taskId);
						String info = mAdapter.infoMap.get(taskId);
						if ("".equals(name)) {
							showToast(getString(R.string.daily_task_input_taskName));
							return;
						}
						if ("".equals(time)) {
							showToast(getString(R.string.daily_task_input_realCostTime));
							return;
						}
						// Empty strings are rejected above, so this check only sees non-empty
						// times that fail the number pattern.
						if (!isIntegerOrdecimal(time)) {
							showToast(getString(R.string.daily_task_input_true_realCostTime));
							return;
						}
						// Keys are built by position, so the first task becomes dtask[0].taskId,
						// dtask[0].taskName, and so on.
						requestParams.put("dtask[" + i + "].taskId",
								taskId.toString());
						requestParams.put("dtask[" + i + "].taskName", name);
						requestParams.put("dtask[" + i + "].realCostTime", time);
						requestParams.put("dtask[" + i + "].remark", info);
					}
					new AlertDialog.Builder(mContext)
							.setTitle("温馨提示")
							.setMessage("成功提交后，今日将无法继续提交日报，是否提交？")

							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											createDaliyTask(requestParams);
										}

									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).show();
				} else {
					showToast("还有任务未填写！");
				}
			}

		}
	};

	private void createDaliyTask(RequestParams requestParams) {
		// The loading dialog is dismissed on every path below, including parse errors and network
		// failure.
		mDialog.showDialog("日报提交中...");
		new DailyReportAPI().createTask(requestParams, new XYHttpResponseHandler(
				this, new XYHttpResponseInterface() {

					@Override
					public void onSuccess(String response) {
						try {
							BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
							// A null error code means the report was accepted; any other code
							// keeps the activity open.
							if (baseInfo.getErrorCode() == null) {
								showToast(getString(R.string.daily_task_submitSuccess));
								ArrayList<DailyShareBean> datas = new ArrayList<>();
								for (int i = 0; i < tasks.size(); i++) {
									DailyShareBean bean = new DailyShareBean();
									Long taskId = tasks.get(i).getId();
									bean.setTaskName(mAdapter.nameMap.get(taskId));
									bean.setTime(mAdapter.timeMap.get(taskId));
									bean.setProjectName(tasks.get(i).getProjectName());
									datas.add(bean);
								}
								Intent intent = new Intent();
								intent.putExtra("shareList", datas);
								setResult(Activity.RESULT_OK, intent);
								// These static flags tell both report-list screens to reload on
								// their next refresh check.
								DailyMySubmitActivity.isNeedRefresh = true;
								DailySubmitToMeActivity.isNeedRefresh = true;
								finish();
							} else if ("TodayHasDailyReport".equals(baseInfo.errorCode)) {
								showToast("今日已提交过日报，明天再来提交吧！");
							} else {
								showToast("系统异常，请稍后再试");
							}
						} catch (Exception e) {
							showToast("系统异常，请稍后再试");
						}
						mDialog.dismiss();
					}

					@Override
					public void onFailure(Throwable throwable, String msg) {
						mDialog.dismiss();
					}
				}));
	}

	private void getTaskById(Long id) {
		new TaskAPI().look(String.valueOf(id), new XYHttpResponseHandler(
				this, new XYHttpResponseInterface() {
					@Override
					public void onSuccess(String response) {
						try {
							TaskResult taskResult = JSON.parseObject(response, TaskResult.class);
							if (taskResult.getErrorCode() == null) {
								// Tasks are appended in the order responses arrive, not in the
								// order of the ids. A failed or unparsable fetch leaves that
								// task out and tells the user.
								tasks.add(taskResult.object);
								// The whole growing list is passed in again after each arrival, so
								// the adapter always shows every task loaded so far.
								mAdapter.setTasks(tasks);
							}
						} catch (Exception e) {
							showToast("部分任务加载失败，请稍后再试");
						}
					}

					@Override
					public void onFailure(Throwable throwable, String msg) {
					}
				}));
	}

	private boolean isIntegerOrdecimal(String realCostTime) {
		// Accepts whole numbers or one decimal point with digits on both sides: "3" and "2.5"
		// pass, while ".5", "2." and "-1" fail.
		Pattern p = Pattern.compile("^[0-9]+([.]{1}[0-9]+){0,1}$");
		Matcher m = p.matcher(realCostTime);
		return m.matches();
	}

	@Override
	public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
		// The remark is removed along with the task, so infoMap and tasks stay the same size for
		// the submit check.
		mAdapter.infoMap.remove(mAdapter.getItem(position).getTaskId());
		tasks.remove(mAdapter.getItem(position));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		// After the base back handling, the activity closes without setting a result.
		finish();
	}
}
