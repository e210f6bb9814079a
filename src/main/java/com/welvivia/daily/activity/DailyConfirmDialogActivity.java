/*
 * Dialog-style activity that confirms or returns one daily report, passed in the "daily" extra,
 * with the mode taken from the "type" extra. In confirm mode the user edits the real hours, using
 * the +/- buttons or by typing, and sets a star rating; the hours are checked against a decimal
 * pattern before the request is sent. In return mode the view is retitled and a remark is
 * required. Either request goes through operationResult, which on success flags
 * DailySubmitToMeActivity for a reload and closes the dialog.
 */
package com.welvivia.daily.activity;

import android.app.Activity;
import android.content.Context;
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
import com.welvivia.android.utils.TimeWatcher;
import com.welvivia.base.api.DailyReportAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.daily.model.DailyReport;
import com.welvivia.todayTask.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DailyConfirmDialogActivity extends Activity implements View.OnClickListener {

    Context mContext; // 上下文
    /**
     * 0 (the default when the extra is missing) means confirm; onClick sends every other value
     * down the return path.
     */
    int type; // 操作分类
    TextView title;
    EditText confirmTime; // 实际工作时间
    EditText dt_remark; // 备注
    RatingBar ratingBar;
    TextView sumHoursTv; // 星级对应的工作时间
    Button mCancle;
    Button mConfirm;
    Button mReduce;
    Button mAdd;
    DailyReport mDaily;
    LinearLayout comments_section;// 备注区域

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_operating_dailyreport);
        // Runs before initView because initView reads mDaily and type.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
            mDaily = (DailyReport)intent.getSerializableExtra("daily");
            // An empty DailyReport keeps initView's getRealCostTime and getSumHours calls from
            // hitting a null report.
            if (mDaily == null) {
                mDaily = new DailyReport();
            }
        }
    }

    private void initView() {
        mContext = this;
        comments_section = (LinearLayout)findViewById(R.id.comments_section);
        title = (TextView)findViewById(R.id.operationDtTitle);
        ratingBar = (RatingBar)findViewById(R.id.rating_confirm);// 评分星级
        confirmTime = (EditText)findViewById(R.id.confirmTime);// 实际工作时间
        dt_remark = (EditText)findViewById(R.id.dtRemark);// 备注
        mConfirm = (Button)findViewById(R.id.btn_pass); // 确定(通过)按钮
        mCancle = (Button)findViewById(R.id.btn_cancel); // 取消按钮
        mReduce = (Button)findViewById(R.id.reduce); // 减时间-按钮
        mAdd = (Button)findViewById(R.id.add); // 加时间+按钮
        confirmTime.setText(mDaily.getRealCostTime());
        confirmTime.addTextChangedListener(new TimeWatcher(confirmTime));

        sumHoursTv = (TextView)findViewById(R.id.rating_confirmTime_title);// 星级对应的工数
        String sumHours = mDaily.getSumHours();
        // A null or empty sum leaves the hours label blank.
        if (sumHours == null || "".equals(sumHours)) {
            sumHoursTv.setText("");
        } else {
            // Drops a ".0" tail only: "8.0" shows "/8H", "8.5" shows "/8.5H", and "8.50" stays as
            // "/8.50H" because its tail is "50".
            if (mDaily.getSumHours().indexOf(".") != -1
                && "0".equals(sumHours.substring(sumHours.indexOf(".") + 1))) {
                sumHours = sumHours.substring(0, sumHours.indexOf("."));
            }
            sumHoursTv.setText("/" + sumHours + "H");
        }
        // 退回操作
        if (type == 1) {
            // Return mode hides comments_section, changes the title and sets dt_remark's hint to
            // ask for the return reason.
            comments_section.setVisibility(View.GONE);
            title.setText(R.string.operatingDailyReport_return);
            dt_remark.setHint(R.string.daily_task_input_dtComments_return);
        }

        mConfirm.setOnClickListener(this);
        mCancle.setOnClickListener(this);
        mReduce.setOnClickListener(this);
        mAdd.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pass:
                // 确认通过或退回
                RequestParams requestParams = new RequestParams();
                String dtRemark = dt_remark.getText().toString();
                // Comments go into both requests; in confirm mode they may be empty.
                requestParams.put("comments", dtRemark);
                if (type == 0) {
                    String confirmcostTime = confirmTime.getText().toString();
                    float reportStar = ratingBar.getRating();
                    // An empty field fails both this check and the pattern, and both show the same
                    // toast.
                    if (("").equals(confirmcostTime)) {
                        Toast.makeText(mContext, R.string.daily_task_input_true_realCostTime, Toast.LENGTH_SHORT)
                            .show();
                        return;
                    }
                    if (!isIntegerOrdecimal(confirmcostTime)) {
                        Toast.makeText(mContext, R.string.daily_task_input_true_realCostTime, Toast.LENGTH_SHORT)
                            .show();
                        return;
                    }
                    requestParams.put("dailyTaskId", mDaily.dailyTaskId.toString());
                    requestParams.put("confirmCostTime", confirmcostTime);
                    // The rating is truncated, so 3.5 stars are sent as "3".
                    requestParams.put("reportStar", String.valueOf((int)reportStar));
                    confirmDailyReport(requestParams);
                } else {
                    // Only a fully empty remark is refused; a remark of only spaces passes because
                    // it is not trimmed.
                    if ("".equals(dtRemark)) {
                        Toast.makeText(mContext, "请输入退回原由！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    requestParams.put("dailyTaskId", mDaily.dailyTaskId.toString());
                    returnDailyReport(requestParams);
                }
                break;
            case R.id.add:
                // 加时间+按钮
                String time = confirmTime.getText().toString();
                if ("".equals(time)) {
                    // An empty field starts at 1; otherwise one is added to the parsed value.
                    confirmTime.setText("1");
                } else {
                    if (!isIntegerOrdecimal(time)) {
                        Toast.makeText(mContext, R.string.daily_task_input_true_realCostTime, Toast.LENGTH_SHORT)
                            .show();
                        return;
                    }
                    double temp = Double.parseDouble(time);
                    // The numeric sum happens before string concatenation, so "2" becomes "3.0"
                    // and "2.5" becomes "3.5".
                    confirmTime.setText(temp + 1 + "");
                }

                break;
            case R.id.reduce:
                // 减时间-按钮
                String confirmCostTime = confirmTime.getText().toString();
                // An empty field is left unchanged.
                if (!"".equals(confirmCostTime)) {
                    if (!isIntegerOrdecimal(confirmCostTime)) {
                        Toast.makeText(mContext, R.string.daily_task_input_true_realCostTime, Toast.LENGTH_SHORT)
                            .show();
                        return;
                    }
                    double time2 = Double.parseDouble(confirmCostTime);
                    // No decrement below 1, so the time never goes negative. For example, "3"
                    // becomes "2.0".
                    if (time2 >= 1) {
                        confirmTime.setText(time2 - 1 + "");
                    }
                }
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 确认通过
     */
    private void confirmDailyReport(RequestParams requestParams) {
        new DailyReportAPI().dailyReportConfirm(requestParams, new XYHttpResponseHandler(
            new XYHttpResponseInterface() {

                @Override
                public void onSuccess(String response) {
                    operationResult(response);
                }

                @Override
                public void onFailure(Throwable throwable, String msg) {
                    // A network failure only shows a toast; the dialog stays open so the user can
                    // submit again.
                    Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }));
    }

    /**
     * 退回操作
     */
    private void returnDailyReport(RequestParams requestParams) {
        new DailyReportAPI().dailyReportReturn(requestParams, new XYHttpResponseHandler(
            new XYHttpResponseInterface() {

                @Override
                public void onSuccess(String response) {
                    operationResult(response);
                }

                @Override
                public void onFailure(Throwable throwable, String msg) {
                    Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }));

    }

    private void operationResult(String response) {
        try {
            BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
            // A null errorCode means success; otherwise the error code text is shown and the
            // dialog stays open.
            if (baseInfo.getErrorCode() == null) {
                Toast.makeText(mContext, "操作成功！", Toast.LENGTH_SHORT).show();
                DailySubmitToMeActivity.isNeedRefresh = true;
                finish();
            } else {
                Toast.makeText(mContext, baseInfo.errorCode, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断是否为整数或小数
     */
    private boolean isIntegerOrdecimal(String mobiles) {
        // Accepts digits with at most one dot, and the dot must have digits on both sides: "8" and
        // "8.5" pass, while "", ".5", "8." and "-1" fail.
        Pattern p = Pattern.compile("^[0-9]+([.]{1}[0-9]+){0,1}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);// 禁用动画
    }
}
