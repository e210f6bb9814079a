/*
 * Leave request form. initData fills start and end from TimeUtils.getTodayData and getTomoData and
 * works out the hours. Pickers and child activities then fill the department, leave type and CC
 * list, and submitLeave checks everything before create posts the form through LeaveAPI. The
 * dates, startM, leaveTime, deptId, leaveTypeId and copiesIds are shared state: the pickers and
 * onActivityResult write them, and getRequestParams reads them. Picking a new start clears the
 * end, so the end must be picked again. An end outside the start's month is refused both when
 * picked and at submit.
 */
package com.welvivia.leave.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.android.ui.time.TimePickDialog;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.LeaveAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.leave.model.LeaveType;
import com.welvivia.leave.model.LeaveTypeResult;
import com.welvivia.login.model.Emp;
import com.welvivia.main.activity.ContactsActivity;
import com.welvivia.me.activity.DeptListActivity;
import com.welvivia.me.model.Dept;
import com.welvivia.todayTask.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Silences the lint warning about SimpleDateFormat built without a Locale; the four formats below
 * use the device default.
 */
@SuppressLint("SimpleDateFormat")
public class LeaveActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout leave_dept_linearLayout, leave_cc_linearLayout,
			leave_type_linearLayout, leave_route_click;
	private LinearLayout leave_start_date, leave_end_date;
	private TextView leave_start_date_md, leave_start_date_hm, leave_end_date_md, leave_end_date_hm,
			dept_name, leave_cc_name, leave_type_name;
	private EditText leave_time, leave_reason;
	private Button leave_submit;
	/**
	 * A null date means not chosen. endDate is set back to null when the start changes or a picked
	 * end is rejected, and submit and route both check for null.
	 */
	private Date startDate, endDate;
	
	/**
	 * formatM keeps the year and month digits; startM and both cross-month checks compare these
	 * strings.
	 */
	private SimpleDateFormat formatM = new SimpleDateFormat("yyyyMM"),
			formatMD = new SimpleDateFormat("MM月dd日"),
			formatHM = new SimpleDateFormat("HH:mm"),
			formatdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * yyyyMM of startDate, refreshed every time the start is set; the end's yyyyMM must match it.
	 */
	private String startM;
	/**
	 * Hours of leave, first computed from the dates. Submit and route re-read it from the editable
	 * field, so a value the user typed wins.
	 */
	private Double leaveTime;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; each picker
	 * answers under its own code.
	 */
	private static final int RESULTCODE_SELECTDEPT = 100;
	private static final int RESULTCODE_LAYOUTCC = 101;
	private static final int RESULTCODE_SELECTLEAVETYPE = 102;
	private Long deptId, leaveTypeId;
	/**
	 * Stays null until the CC picker returns OK. getParticipantNames then sets it, to "" if nobody
	 * was picked.
	 */
	private String copiesIds;
	private ArrayList<Emp> cc = new ArrayList<Emp>();
	
	LoadingDialog mLoadDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		addContentView(R.layout.activity_leave);
		initView();
		initData();
	}

	private void initView() {
		setTitle(R.string.leave_form);
		mLoadDialog = new LoadingDialog(mContext);
		// The title-bar button becomes the record button; onClick's R.id.complete case opens
		// LeaveListActivity from it.
		setCompleteBtnVisiable();
		mCompleteBtn.setText(R.string.leave_record);
		leave_dept_linearLayout = (LinearLayout) findViewById(R.id.leave_dept_linearLayout);
		leave_cc_linearLayout = (LinearLayout) findViewById(R.id.leave_cc_linearLayout);
		leave_type_linearLayout = (LinearLayout) findViewById(R.id.leave_type_linearLayout);
		leave_route_click = (LinearLayout) findViewById(R.id.leave_route_click);

		leave_start_date = (LinearLayout) findViewById(R.id.leave_start_date);
		leave_start_date_md = (TextView) findViewById(R.id.leave_start_date_md);
		leave_start_date_hm = (TextView) findViewById(R.id.leave_start_date_hm);
		
		leave_end_date = (LinearLayout) findViewById(R.id.leave_end_date);
		leave_end_date_md = (TextView) findViewById(R.id.leave_end_date_md);
		leave_end_date_hm = (TextView) findViewById(R.id.leave_end_date_hm);
		
		leave_time = (EditText) findViewById(R.id.leave_time);
		dept_name = (TextView) findViewById(R.id.dept_name);
		leave_cc_name = (TextView) findViewById(R.id.leave_cc_name);
		leave_type_name = (TextView) findViewById(R.id.leave_type_name);
		leave_reason = (EditText) findViewById(R.id.leave_reason);
		leave_submit = (Button) findViewById(R.id.leave_submit);

		// All listed views share this one listener, and onClick tells them apart by view id.
		setViewListener(this, mCompleteBtn, leave_start_date, leave_end_date, leave_dept_linearLayout,
				leave_cc_linearLayout, leave_type_linearLayout, leave_submit,
				leave_route_click);
	}

	private void initData() {
		try {
			// If parsing throws, the dates stay null and the date fields keep their layout text,
			// so submit asks the user to pick dates.
			startDate = TimeUtils.DATE_FORMAT_MINUTE.parse(TimeUtils
					.getTodayData());
			endDate = TimeUtils.DATE_FORMAT_MINUTE
					.parse(TimeUtils.getTomoData());
			startM = formatM.format(startDate);
			
			leave_start_date_md.setText(formatMD.format(startDate));
			leave_start_date_hm.setText(formatHM.format(startDate));
			
			leave_end_date_md.setText(formatMD.format(endDate));
			leave_end_date_hm.setText(formatHM.format(endDate));
			
			// The long millisecond difference is divided down with integer division before
			// Math.ceil. For example, 5,400,000 ms becomes 1 and then 1.0, and the field shows
			// "1.0".
			leaveTime = Math.ceil((endDate.getTime() - startDate.getTime())
					/ 60 / 60 / 1000);
			leave_time.setText(leaveTime + "");

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The department is filled in only when the logged-in employee has exactly one dept id.
		// Otherwise the user must pick one.
		List<String> idList = Arrays.asList(BaseUrls.loginEmp.getDeptIds());
			if(idList != null && idList.size() == 1){
				deptId = Long.valueOf(idList.get(0));
				dept_name.setText(BaseUrls.loginEmp.getDeptName());
			}
	}

	private void submitLeave() {
		// An empty hours field counts as 0, which the check below rejects.
		leaveTime = Double
				.valueOf(("".equals(leave_time.getEditableText().toString()) ? "0"
						: leave_time.getEditableText().toString()));
		// Checks run in a fixed order: dates, non-zero hours, same month, department, leave type,
		// reason. Only the first failure is shown, and create runs only when all pass.
		if (startDate != null && endDate != null) {
			if (leaveTime == 0) {
				showToast("请正确输入请假时间!");
			} else if (!startM.equals(formatM.format(endDate))) {
				showToast("暂时不支持跨月请假,请重新选择请假日期!");
			} else if (deptId == null) {
				showToast("请选择请假部门!");
			} else if (leaveTypeId == null) {
				showToast("请选择请假类型!");
			} else if ("".equals(leave_reason.getEditableText().toString())) {
				showToast("请输入请假事由!");
			} else {
				create();
			}
		} else {
			showToast("请选择请假日期!");
		}
	}

	public void create(){
		// The loading dialog is shown before the request and dismissed at the end of onSuccess.
		mLoadDialog.showDialog("数据加载中...");
		RequestParams requestParams = getRequestParams();
		new LeaveAPI().create(requestParams,new XYHttpResponseHandler(this,new
				XYHttpResponseInterface(){
			@Override
			public void onSuccess(String response) {
				try {
				LeaveTypeResult leaveTypeResult = JSON.parseObject(response, LeaveTypeResult.class);
					// A null errorCode means the server accepted the form. object holds the new
					// leave id, which is passed on to LeaveLookActivity, and this form closes.
					if(leaveTypeResult.getErrorCode()==null){
						Intent i = new Intent();
						i.putExtra("leaveId", leaveTypeResult.object.toString());
						i.setClass(mContext, LeaveLookActivity.class);
						startActivity(i);
						finish();
					} else {
						// Only these four codes are mapped to messages. Any other code just closes
						// the loading dialog.
						if("NotHasFlow".equals(leaveTypeResult.errorCode)){
							showToast("当前请假单没有流程!");
						} else if("HasLeaveDate".equals(leaveTypeResult.errorCode)){
							showToast("该日期已经请过假!");
						} else if("NotHasDay".equals(leaveTypeResult.errorCode)){
							showToast("没有请假天数了!");
						} else if("Error".equals(leaveTypeResult.errorCode)){
							showToast("服务器异常，请稍后再试！");
						} 
					}
				} catch (Exception e){
					showToast("网络异常，请稍后再试！");
					mLoadDialog.dismiss();	
				}
				mLoadDialog.dismiss();	
			}
			@Override
			public void onFailure(Throwable throwable, String msg) {
				
			}
		}));
	} 
	
	private RequestParams getRequestParams() {
		// Keys with dots such as dept.id and leaveType.id name nested fields. Numbers are sent as
		// text, so deptId 5 goes as "5" and hours 2.0 goes as "2.0".
		RequestParams requestParams = new RequestParams();
		// 部门信息
		requestParams.put("dept.id", deptId + "");
		// 默认初始化状态
		requestParams.put("status", "submit");
		// 请假类型
		requestParams.put("leaveType.id", leaveTypeId + "");
		// 请假开始时间
		requestParams.put("startDate", formatdf.format(startDate));
		// 请假结束时间
		requestParams.put("endDate", formatdf.format(endDate));
		// 请假时间
		requestParams.put("hours", leaveTime + "");
		// 请假事由
		requestParams.put("reason", leave_reason.getEditableText().toString());
		// 抄送人信息
		if (copiesIds != null) {
			// Comma-separated employee ids built by getParticipantNames, e.g. "3,7"; sent once
			// the CC picker has answered.
			requestParams.put("copiesIds", copiesIds + "");
		}
		return requestParams;
	}

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replaces the shared static selection map with an empty one, so the contacts screen
		// opened next does not see this form's CC picks.
		ContactsActivity.multiSelectEmps = new HashMap<>();
	}

	@Override
	public void finish() {
		super.finish();
	}

	protected void refeshList() {
		// Its only action is closing the loading dialog.
		mLoadDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click and used by whichever case needs it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.complete:
			intent.setClass(mContext, LeaveListActivity.class);
			startActivity(intent);
			break;
		case R.id.leave_start_date:
			new TimePickDialog.Builder(mContext)
					.setTitle("提示")
					.setNegativeButton("确定", new TimePickDialog.OnTimePickClickListener() {

						@Override
						public void onClick(DialogInterface dialog, String time) {
							// A new start invalidates the old end and its hours, so they are
							// cleared here. The end must then be picked again and checked against
							// the new start.
							endDate = null;
							leave_end_date_md.setText("请假结束");
							leave_end_date_hm.setText("日期");
							leave_time.setText("");
							try {
								startDate = TimeUtils.DATE_FORMAT_MINUTE
										.parse(time);
								startM = formatM.format(startDate);

								leave_start_date_md
										.setText(formatMD.format(startDate));
								leave_start_date_hm
										.setText(formatHM.format(startDate));

							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
					}).setPositiveButton("取消", null).create().show();
			break;
		case R.id.leave_end_date:
			// The end picker needs a start to compare against, so it opens only after a start
			// exists.
			if (startDate == null) {
				showToast("请选择请假开始日期!");
			} else {
				new TimePickDialog.Builder(mContext)
						.setTitle("提示")
						.setNegativeButton("确定", new TimePickDialog.OnTimePickClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									String time) {
								try {
									endDate = TimeUtils.DATE_FORMAT_MINUTE
											.parse(time);
									// The difference is held as a double, so the hour division
									// below is not truncated.
									Double timeLong = (double) (endDate
											.getTime() - startDate.getTime());

									// Only a negative span is refused here. An end equal to the
									// start gives 0 hours, which submit and route reject later.
									if (timeLong < 0) {
										endDate = null;
										showToast("请假结束日期不能小于请假开始日期,请重新选择!");
									} else if (!startM.equals(formatM
											.format(endDate))) {
										endDate = null;
										showToast("暂时不支持跨月请假,请重新选择请假日期!");
									} else {
										// The hours are rounded up. For example, 5,400,000 ms
										// gives 1.5, then 2.0, shown as "2.0".
										leaveTime = Math.ceil((double) timeLong
												/ 60 / 60 / 1000);
										leave_end_date_md
												.setText(formatMD
														.format(endDate));
										leave_end_date_hm
												.setText(formatHM
														.format(endDate));
										leave_time.setText("" + String.valueOf(leaveTime));
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}).setPositiveButton("取消", null).create().show();
			}
			break;
		case R.id.leave_dept_linearLayout:
			intent.setClass(mContext, DeptListActivity.class);
			startActivityForResult(intent, RESULTCODE_SELECTDEPT);
			break;
		case R.id.leave_type_linearLayout:
			intent.setClass(mContext, LeaveTypeListActivity.class);
			startActivityForResult(intent, RESULTCODE_SELECTLEAVETYPE);
			break;
		case R.id.leave_cc_linearLayout:
			intent.setClass(mContext, ContactsActivity.class);
			// The flag is sent as the string "true", not a boolean extra.
			intent.putExtra("multiSelect", "true");
			startActivityForResult(intent, RESULTCODE_LAYOUTCC);
			break;
		case R.id.leave_submit:
			submitLeave();
			break;
		case R.id.leave_route_click:
			// Route checks run in this order: department, dates, non-zero hours.
			// LeaveRouteActivity receives deptId and hours as strings.
			leaveTime = Double
					.valueOf(("".equals(leave_time.getEditableText().toString()) ? "0"
							: leave_time.getEditableText().toString()));
			if (deptId == null) {
				showToast("请选择请假部门!");
			} else if (startDate == null || endDate == null) {
				showToast("请选择请假日期!");
			} else if (leaveTime == 0) {
				showToast("请正确选择请假日期!");
			} else {
				intent.putExtra("deptId", deptId.toString());
				intent.putExtra("leaveTime", String.valueOf(leaveTime));
				intent.setClass(this, LeaveRouteActivity.class);
				startActivity(intent);
			}

			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so backing out of a picker keeps the earlier
		// choice.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULTCODE_SELECTDEPT:
				Dept selectedDept = (Dept) data
						.getSerializableExtra("dept");
				if (selectedDept != null) {
					deptId = selectedDept.id;
					dept_name.setText(selectedDept.name);
				}
				break;
			case RESULTCODE_SELECTLEAVETYPE:
				LeaveType leaveType = (LeaveType) data
						.getSerializableExtra("leaveType");
				if (leaveType != null) {
					leaveTypeId = leaveType.id;
					leave_type_name.setText(leaveType.name);
				}
				break;
			case RESULTCODE_LAYOUTCC:
				// The old list is cleared, then replaced by the returned one. getParticipantNames
				// rebuilds both the shown names and copiesIds; a null extra gives "" for both.
				cc.clear();
				cc = (ArrayList<Emp>) data.getSerializableExtra("selectedEmps");
				leave_cc_name.setText(getParticipantNames(cc));
				break;
			}

		}

	}

	/**
	 * Joins names with "、" and ids with ",", e.g. two people give "A、B" and "3,7", and stores the
	 * ids in copiesIds. A null or empty list returns "" and empties copiesIds.
	 */
	private String getParticipantNames(ArrayList<Emp> emps) {
		StringBuffer ccNames = new StringBuffer();
		StringBuffer ccIds = new StringBuffer();
		if (emps != null && emps.size() > 0) {
			for (int i = 0; i < emps.size(); i++) {
				ccNames.append(emps.get(i).getName());
				ccIds.append(emps.get(i).getEmpId());
				// Separators go only between entries, so one person gives just "A" and "3".
				if (i < emps.size() - 1) {
					ccNames.append("、");
					ccIds.append(",");
				}
			}
		}
		copiesIds = ccIds.toString();
		return ccNames.toString();
	}

	

}
