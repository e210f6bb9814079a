/*
 * Shows one daily report and, depending on its status and how the screen was opened, lets a
 * reviewer confirm or return it, lets its creator edit and resubmit a returned report, or lets the
 * submitter share it. The report comes either from a serialized intent extra or, when the push
 * flag in BaseUrls is set, from a server lookup by id. Both paths end in initData, which fills the
 * views and switches panels on and off. Button clicks go through onClick, which checks the input,
 * builds RequestParams and passes them to the return, confirm or resubmit request. A successful
 * reply sets a refresh flag on the matching list screen and finishes this activity.
 */
package com.welvivia.daily.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.android.utils.TimeWatcher;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.DailyReportAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.daily.model.DailyReport;
import com.welvivia.daily.model.DailyReportListResult;
import com.welvivia.daily.model.DailyShareBean;
import com.welvivia.login.model.Emp;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DailyDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Report being shown. It stays null until it is set from the intent or from the server reply.
     * initData and the cancel, pass and complete actions all dereference it.
     */
    DailyReport mDaily;
    TextView mCreaterName;
    TextView mCreaterTime;
    TextView mTaskName;
    TextView mTaskTime;
    TextView mTaskInfo;
    TextView mProjectName;
    TextView mProjectManager;
    TextView mProjectStage;
    TextView mParticipants;
    LinearLayout mDailyReportComments;
    EditText mConfirmTime;
    TextView mSumHoursTv;
    Button mReduce;
    Button mAdd;
    LinearLayout mTimeConfirmLL;
    TextView mConfirmTimeShow;
    RatingBar mRatingConfirm;
    EditText mComments;
    LinearLayout mOperatorBtnLL;
    TextView mCommentsShow;
    LinearLayout mDailyContentShowLL;
    LinearLayout mDailyContentEditLL;
    EditText mTaskNameET;
    EditText mTaskTimeET;
    EditText mTaskInfoET;

    LinearLayout mReturnCommentLL;
    TextView mCommentsReturn;
    Button mConfirm;
    Button mCancle;

    /**
     * Set from intent extras or from BaseUrls. isSubmitTome enables the confirm panel for Submited
     * reports, and isMySubmit enables the share button.
     */
    boolean isSubmitTome;
    boolean isMySubmit;
    boolean isReturn;

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_daily_detail);
        initView();
        // The flag is cleared at once so that a later ordinary launch of this screen reads its
        // intent instead of reusing the push data. On this path, initData runs only after the
        // network reply arrives.
        if (BaseUrls.isFromJpushDaily) {// 从推送通知跳转过来
            BaseUrls.isFromJpushDaily = false;
            isSubmitTome = BaseUrls.isSubmitToMe;
            isMySubmit = BaseUrls.isMySubmit;
            getDailyReport();
        } else {
            // The extra must hold a DailyReport. initData runs synchronously here, right after the
            // views are bound.
            mDaily = (DailyReport) getIntent().getSerializableExtra("daily");
            isSubmitTome = getIntent().getBooleanExtra("isSubmitTome", false);// 是从提交给我的日报界面跳转过来的
            isMySubmit = getIntent().getBooleanExtra("isMySubmit", false);// 是从我的提交界面跳转过来的
            initData();
        }
    }

    private void initView() {
        setTitle(R.string.lookDailyReport);
        mLoadingDialog = new LoadingDialog(this);
        mCreaterName = (TextView) findViewById(R.id.dailyTaskCreator);
        mCreaterTime = (TextView) findViewById(R.id.dailyTaskTime);
        mTaskName = (TextView) findViewById(R.id.taskName);
        mTaskTime = (TextView) findViewById(R.id.taskTime);
        mTaskInfo = (TextView) findViewById(R.id.taskInfo);
        mProjectName = (TextView) findViewById(R.id.projectName);
        mProjectManager = (TextView) findViewById(R.id.projectManager);
        mProjectStage = (TextView) findViewById(R.id.projectStage);
        mParticipants = (TextView) findViewById(R.id.participants);
        mDailyReportComments = (LinearLayout) findViewById(R.id.dailyReport_comments);
        mConfirmTime = (EditText) findViewById(R.id.confirmTime);
        mSumHoursTv = (TextView) findViewById(R.id.rating_confirmTime_title);
        mReduce = (Button) findViewById(R.id.reduce);
        mAdd = (Button) findViewById(R.id.addBtn);
        mTimeConfirmLL = (LinearLayout) findViewById(R.id.time_confirm);
        mConfirmTimeShow = (TextView) findViewById(R.id.confirmCostTime_confirm);
        mRatingConfirm = (RatingBar) findViewById(R.id.rating_confirm);
        mComments = (EditText) findViewById(R.id.comments);
        mOperatorBtnLL = (LinearLayout) findViewById(R.id.operatorBtnLL);
        mCommentsShow = (TextView) findViewById(R.id.comments_confirm);
        mDailyContentShowLL = (LinearLayout) findViewById(R.id.dailyContentShowLL);
        mDailyContentEditLL = (LinearLayout) findViewById(R.id.dailyContentEditLL);
        mTaskNameET = (EditText) findViewById(R.id.taskName_et);
        mTaskTimeET = (EditText) findViewById(R.id.taskTime_et);
        mTaskInfoET = (EditText) findViewById(R.id.taskInfo_et);
        mReturnCommentLL = (LinearLayout) findViewById(R.id.dialog_return_commentsLL);
        mCommentsReturn = (TextView) findViewById(R.id.comments_return);
        mConfirm = (Button) findViewById(R.id.btn_pass);
        mCancle = (Button) findViewById(R.id.btn_cancel);
        // Registers this activity as the listener for these four buttons, and onClick dispatches
        // on the view id. The complete button is registered later, and only in the returned-report
        // branch of initData.
        setViewListener(this, mAdd, mReduce, mConfirm, mCancle);
    }

    @SuppressWarnings("deprecation")
    private void initData() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dtDate = formatter.format(mDaily.reportDate);
        mCreaterName.setText(mDaily.creator.getName());
        String time = getString(R.string.submitWhen) + "  " + dtDate;
        mCreaterTime.setText(time);
        mProjectName.setText((mDaily.getWorkProject() == null) ? "" : mDaily.getWorkProject().getName());
        mProjectManager.setText((mDaily.getProjectManager() == null) ? "" : mDaily.getProjectManager().getName());
        mProjectStage.setText((mDaily.getProjectStage() == null) ? "" : mDaily.getProjectStage().name);
        // Puts a space before each copy recipient's name, so recipients A and B give " A B". An
        // empty list leaves the field blank.
        String ccs = "";
        for (Emp cc : mDaily.getCc()) {
            ccs += " " + cc.getName();
        }
        mParticipants.setText(ccs);
        // A returned report can be edited only by its creator, found by comparing the creator id
        // with the logged-in employee; anyone else sees it read-only. The edit branch fills the
        // inputs, shows the return reason, and turns the shared complete button into a submit
        // button handled in onClick.
        if ("Return".equals(mDaily.status) && mDaily.creator.getId() == BaseUrls.loginEmp.getId()) {// 被退回的日报
            mDailyContentShowLL.setVisibility(View.GONE);
            mDailyContentEditLL.setVisibility(View.VISIBLE);
            mTaskNameET.setText(mDaily.getTaskName());
            // getStringValue keeps a null time from showing as text in the edit field.
            mTaskTimeET.setText(getStringValue(mDaily.getRealCostTime()));
            mTaskInfoET.setText(mDaily.getRemark());
            mReturnCommentLL.setVisibility(View.VISIBLE);
            mCommentsReturn.setText(mDaily.comments);
            setCompleteBtnVisiable();
            mCompleteBtn.setText(R.string.submit);
            setViewListener(this, mCompleteBtn);
        } else {
            mTaskName.setText(mDaily.getTaskName());
            mTaskTime.setText(getStringValue(mDaily.getRealCostTime()) + " " + getString(R.string.hour));
            // The remark view is shown only for a non-empty remark; otherwise it keeps the
            // visibility set by the layout.
            if (mDaily.getRemark() != null && !"".equals(mDaily.getRemark())) {
                mTaskInfo.setVisibility(View.VISIBLE);
                mTaskInfo.setText(mDaily.getRemark());
            }
        }
        // Reviewer view: only a report that was submitted to the viewer and is still Submited gets
        // the editable confirm panel. The panel is filled with the reported hours, and a
        // TimeWatcher is attached to the input.
        if (isSubmitTome && "Submited".equals(mDaily.status)) {// 提交给我待确认
            mDailyReportComments.setVisibility(View.VISIBLE);
            mConfirmTime.setText(getStringValue(mDaily.getRealCostTime()));
            mConfirmTime.addTextChangedListener(new TimeWatcher(mConfirmTime));
            String sumHours = mDaily.getSumHours();
            if (sumHours == null || "".equals(sumHours)) {
                mSumHoursTv.setText("");
            } else {
                // Drops a fraction of exactly "0", so "8.0" shows as "/8H" while "7.5" stays
                // "/7.5H". "8.00" keeps its fraction because its fraction is "00", not "0".
                if (mDaily.getSumHours().indexOf(".") != -1) {
                    if ("0".equals(sumHours.substring(sumHours.indexOf(".") + 1))) {
                        sumHours = sumHours.substring(0, sumHours.indexOf("."));
                    }
                }
                mSumHoursTv.setText("/" + sumHours + "H");
            }

        }
        // A Confirmed report turns the same comment panel read-only. The time input, the comment
        // input and the buttons are hidden, the confirmed hours are shown as text, and the rating
        // bar becomes an indicator holding the stored star value.
        if ("Confirmed".equals(mDaily.status)) {// 已确认
            mDailyReportComments.setVisibility(View.VISIBLE);
            mTimeConfirmLL.setVisibility(View.GONE);
            mConfirmTimeShow.setVisibility(View.VISIBLE);
            mConfirmTimeShow.setText(mDaily.confirmCostTime + " 小时");
            mRatingConfirm.setRating(Float.valueOf(mDaily.taskStar));
            mRatingConfirm.setIsIndicator(true);
            mComments.setVisibility(View.GONE);
            mOperatorBtnLL.setVisibility(View.GONE);
            // The stored reviewer comment is shown only when it is non-empty.
            if (mDaily.comments != null && !"".equals(mDaily.comments)) {
                mCommentsShow.setVisibility(View.VISIBLE);
                mCommentsShow.setText(mDaily.comments);
            }
        }
        // Returned reports are excluded, so in that case the complete button keeps its submit
        // role. Here the share handler replaces the listener set on the same button.
        if (isMySubmit && (!"Return".equals(mDaily.status))) {// 从我的提交页面过来的(被退回的日报不显示分享按钮)
            setCompleteBtnVisiable();
            mCompleteBtn.setText("分享");
            mCompleteBtn.setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    // Packs this single report into a one-item list with project name, task name
                    // and hours. The list, the report date and a title are then passed to
                    // DailyShareActivity.
                    ArrayList<DailyShareBean> datas = new ArrayList<DailyShareBean>();

                    DailyShareBean bean = new DailyShareBean();
                    bean.setProjectName((mDaily.getWorkProject() == null) ? "" : mDaily.getWorkProject()
                            .getName());
                    bean.setTaskName(mDaily.getTaskName());
                    bean.setTime(mDaily.getRealCostTime());
                    datas.add(bean);

                    Intent intent = new Intent();

                    intent.putExtra("shareList", datas);
                    intent.putExtra("shareDate", new Date(mDaily.getReportDate()));
                    intent.putExtra("title", mContext.getResources().getString(R.string.shareDaily));
                    intent.setClass(mContext, DailyShareActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 从通知栏跳转时，获取该日报
     */
    private void getDailyReport() {
        // Looks the report up by the id held in BaseUrls.dailyId. This request's handler takes no
        // activity argument, unlike the handlers for the return, confirm and submit requests.
        RequestParams params = new RequestParams();
        params.put("dailyTaskId", BaseUrls.dailyId);
        DailyReportAPI api = new DailyReportAPI();
        api.look(params, new XYHttpResponseHandler(new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    DailyReportListResult result = JSON.parseObject(response, DailyReportListResult.class);
                    // A parsed result with a null errorCode means success. Only then is mDaily
                    // assigned and the views filled.
                    if (result != null && result.getErrorCode() == null) {
                        mDaily = result.object;
                        initData();
                    }else if ("NotFoundDt".equals(result.errorCode)) {
                        showToast("该日报已经被删除！");
                        // For a deleted report, the timer finishes the activity two seconds later,
                        // so the toast is shown before the screen closes.
                        timer.schedule(task, 2000);
                    } else if ("SystemError".equals(result.errorCode)) {
                        showToast("服务器异常，请稍后再试！");
                    }
                } catch (Exception e) {
                    showToast("系统异常，请稍后再试！");
                }
            }

            // Transport failures show a message.
            @Override
            public void onFailure(Throwable throwable, String msg) {
                showToast("网络异常，请稍后再试！");
            }
        }));
    }

    /**
     * One-shot timer used only for the delayed finish of a deleted report. onDestroy cancels it,
     * which discards the task if it has not run yet.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        public void run() {
            finish();
        }
    };
    
    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
    
    private String getStringValue(String value) {
        return value == null ? "" : value;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Subtracts one hour and clamps at zero. For example, "2" becomes "1.0", "0.5" becomes
            // "0.0", and "0" is left unchanged because the zero check skips it. An empty field is
            // ignored.
            case R.id.reduce:
                String confirmCostTime = mConfirmTime.getText().toString();
                if (!"".equals(confirmCostTime)) {
                    if (!isIntegerOrdecimal(confirmCostTime)) {
                        Toast.makeText(mContext, R.string.daily_task_input_true_realCostTime,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    double time = Double.parseDouble(confirmCostTime);
                    if (time != 0)
                        mConfirmTime.setText(Math.max(time - 1, 0) + "");
                }
                break;
            // An empty field starts at "1". Otherwise one is added to the parsed double, so "3"
            // becomes "4.0" and "2.5" becomes "3.5".
            case R.id.addBtn:
                String time = mConfirmTime.getText().toString();
                if ("".equals(time)) {
                    mConfirmTime.setText("1");
                    break;
                }
                if (!isIntegerOrdecimal(time)) {
                    Toast.makeText(mContext, R.string.daily_task_input_true_realCostTime, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                double temp = Double.parseDouble(time);
                mConfirmTime.setText(temp + 1 + "");
                break;
            // Returning a report needs a non-empty reason. Without one an alert is shown and no
            // request is sent.
            case R.id.btn_cancel:
                RequestParams params1 = new RequestParams();
                if("".equals(mComments.getText().toString())){
                    new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("请输入退回原由！")
                    .setPositiveButton("确定", null).show();
                    break;
                }
                params1.put("dailyTaskId", mDaily.dailyTaskId.toString());
                params1.put("comments", mComments.getText().toString());
                returnDailyReport(params1);
                break;
            // Confirming needs hours that match the number pattern; the comment may be empty. The
            // star rating is cast to an int, so a rating of 3.5 is sent as "3".
            case R.id.btn_pass:
                RequestParams params2 = new RequestParams();
                String confirmTime = mConfirmTime.getText().toString();
                if ("".equals(confirmTime)) {
                    showToast(getString(R.string.daily_task_input_true_realCostTime));
                    break;
                }
                if (!isIntegerOrdecimal(confirmTime)) {
                    showToast(getString(R.string.daily_task_input_true_realCostTime));
                    break;
                }
                params2.put("dailyTaskId", mDaily.dailyTaskId.toString());
                params2.put("comments", mComments.getText().toString());
                params2.put("confirmCostTime", confirmTime);
                params2.put("reportStar", String.valueOf((int) mRatingConfirm.getRating()));
                confirmDailyReport(params2);
                break;
            // This button is reachable only from the returned-report edit view. Task name and
            // hours are required and the hours must match the number pattern; the remark may be
            // empty.
            case R.id.complete: //重新编辑被退回的日报
                RequestParams params3 = new RequestParams();
                String taskName = mTaskNameET.getText().toString();
                String taskTime = mTaskTimeET.getText().toString();
                String taskInfo = mTaskInfoET.getText().toString();
                if ("".equals(taskName)) {
                    showToast(getString(R.string.daily_task_input_taskName));
                    break;
                }
                if ("".equals(taskTime)) {
                    showToast(getString(R.string.daily_task_input_realCostTime));
                    break;
                }
                if (!isIntegerOrdecimal(taskTime)) {
                    showToast(getString(R.string.daily_task_input_true_realCostTime));
                    break;
                }
                params3.put("dailyTaskId", mDaily.getDailyTaskId().toString());
                params3.put("taskName", taskName);
                params3.put("realCostTime", taskTime);
                params3.put("remark", taskInfo);
                submitDailyReport(params3);
                break;
            default:
                break;
        }
    }

    /**
     * 退回日报
     * 
     * @param params
     */
    private void returnDailyReport(RequestParams params) {
        // Shows a loading dialog for the request and dismisses it on both success and failure. The
        // reply is handled by operationResult, which is shared with the confirm request.
        mLoadingDialog.showDialog("提交中...");
        DailyReportAPI api = new DailyReportAPI();
        api.dailyReportReturn(params, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                operationResult(response);
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                mLoadingDialog.dismiss();
            }
        }));
    }

    /**
     * 确认日报
     * 
     * @param params
     */
    private void confirmDailyReport(RequestParams params) {
        // Same flow as returnDailyReport, but sent to the confirm endpoint.
        mLoadingDialog.showDialog("提交中...");
        DailyReportAPI api = new DailyReportAPI();
        api.dailyReportConfirm(params, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                operationResult(response);
                mLoadingDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                mLoadingDialog.dismiss();
            }
        }));
    }

    /**
     * 处理退回、确认日报的返回结果
     * 
     * @param response
     */
    private void operationResult(String response) {
        try {
            // A null errorCode means success: the submit-to-me list is flagged for refresh and
            // this screen closes. "SystemError" gets a fixed message, any other code is shown as
            // is, and a parse exception is reported as a network problem.
            BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
            if (baseInfo.getErrorCode() == null) {
                showToast("操作成功！");
                DailySubmitToMeActivity.isNeedRefresh = true;
                finish();
            } else if ("SystemError".equals(baseInfo.getErrorCode())) {
                showToast("服务器异常，请稍后再试！");
            } else {
                showToast(baseInfo.errorCode);
            }
        } catch (Exception e) {
            showToast("网络异常，请稍后再试！");
        }
    }

    /**
     * 修改日报后，提交
     * 
     * @param params
     */
    private void submitDailyReport(RequestParams params) {
        // No loading dialog is shown here. On success the my-submit list is flagged for refresh
        // instead of the submit-to-me list; error codes are handled as in operationResult.
        DailyReportAPI api = new DailyReportAPI();
        api.submitDailyReport(params, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
                    if (baseInfo.getErrorCode() == null) {
                        showToast(getString(R.string.daily_task_submitSuccess)); // 提交成功
                        DailyMySubmitActivity.isNeedRefresh = true;
                        finish();
                    } else if ("SystemError".equals(baseInfo.getErrorCode())) {
                        showToast("服务器异常，请稍后再试！");
                    } else {
                        showToast(baseInfo.errorCode);
                    }
                } catch (Exception e) {
                    showToast("网络异常，请稍后再试！");
                }
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {

            }
        }));
    }

    /**
     * 匹配数字和小数
     * 
     * @param mobiles
     *            字符串参数
     * @return 是整数或小数时返回true
     */
    private boolean isIntegerOrdecimal(String mobiles) {
        // Matches one or more digits, optionally followed by a single point and at least one more
        // digit. "8" and "7.5" match, while ".5", "7.", "-1" and an empty string do not.
        Pattern p = Pattern.compile("^[0-9]+([.]{1}[0-9]+){0,1}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
