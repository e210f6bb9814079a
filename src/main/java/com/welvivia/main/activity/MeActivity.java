/*
 * Shows the signed-in employee's profile card, task counts and a completed-versus-unfinished
 * colour bar, and routes taps on its menu rows to other screens. Each time the screen comes to the
 * front, getLoginEmp fetches the employee from the server, stores it in the shared static
 * BaseUrls.loginEmp, and only then calls initData to fill the views from that field. onClick reads
 * the same static field, for example to choose between the two company screens. A successful
 * return from the employee-info screen, recognised by its request code, disconnects push and IM
 * and replaces this screen with the login screen.
 */
package com.welvivia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.AccountAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.company.activity.CompanyInfoActivity;
import com.welvivia.company.activity.CompanyOperationActivity;
import com.welvivia.daily.activity.DailyActivity;
import com.welvivia.leave.activity.LeaveActivity;
import com.welvivia.leave.activity.LeaveOperationListActivity;
import com.welvivia.login.activity.LoginActivity;
import com.welvivia.login.model.Emp;
import com.welvivia.login.model.EmpResult;
import com.welvivia.me.activity.AgreenmentActivity;
import com.welvivia.me.activity.DailyLineActivity;
import com.welvivia.me.activity.EmplyeeInfoActivity;
import com.welvivia.me.activity.MessageNotificationSetActivity;
import com.welvivia.me.activity.SingInActivity;
import com.welvivia.me.activity.SystemSettingActivity;
import com.welvivia.payment.activity.PaymentDoActivity;
import com.welvivia.payment.activity.PaymentLookActivity;
import com.welvivia.point.activity.MyPointActivity;
import com.welvivia.ranking.activity.RankingActivity;
import com.welvivia.robot.activity.RobotActivity;
import com.welvivia.todayTask.R;

import io.rong.imlib.RongIMClient;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;

/**
 * 我
 */
public class MeActivity extends BaseActivity implements android.view.View.OnClickListener {

    private ImageView me_head;
    private TextView me_name;
    private TextView me_role;
    private TextView me_dept;
    private TextView me_position;
    private LinearLayout me_info, me_system_setting, message_notification;
    private LinearLayout mMyPointLL;
    private LinearLayout mDailyLineLL;
    private LinearLayout mPaymentDoLL;// 我要付款
    private LinearLayout mPaymentLook;// 审批付款
    private LinearLayout mMyLeaveLL;
    private LinearLayout mLeaveOperationLL;
    private LinearLayout mDailyLL;
    private LinearLayout mSignInLL;
    private LinearLayout me_totaltask_linearlayout, me_completetask_linearlayout,
            me_delaytask_linearlayout, mColorPercentLL;
    private TextView mTotalTaskCount, mDoingTaskCount, mCompleteTaskCount;
    private TextView title_name;
    private LoadingDialog mLoadingDialog;
    private Emp emp;
    private FinalBitmap finalBitmap;
    private LinearLayout company_info;// 公司信息
    /**
     * Request code shared by the startActivityForResult call in onClick and the check in
     * onActivityResult; a changed value must stay the same in both places.
     */
    private final static int REQUESTCODE_CLICKME = 100;


    // 跳转界面选择标记
    public static int jumpType = 0;
    private LinearLayout rankingLL, robotLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_me);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the profile and counts on every return to
        // this screen, so changes made on other screens show up.
        getLoginEmp();
    }

    private void initView() {
        setBackLLVisiable(false);
        setTitle(R.string.title_activity_me);
        me_info = (LinearLayout) findViewById(R.id.me_click);
        company_info = (LinearLayout) findViewById(R.id.company_click);
        me_system_setting = (LinearLayout) findViewById(R.id.me_system_setting);
        message_notification = (LinearLayout) findViewById(R.id.message_notification);
        mDailyLL = (LinearLayout) findViewById(R.id.daily_click);

        me_totaltask_linearlayout = (LinearLayout) findViewById(R.id.me_totaltask_linearlayout);
        me_completetask_linearlayout = (LinearLayout) findViewById(R.id.me_completetask_linearlayout);
        me_delaytask_linearlayout = (LinearLayout) findViewById(R.id.me_delaytask_linearlayout);

        mDailyLineLL = (LinearLayout) findViewById(R.id.daily_line_click);
        mMyPointLL = (LinearLayout) findViewById(R.id.my_point_click);
        mPaymentDoLL = (LinearLayout) findViewById(R.id.payment_do);
        mMyLeaveLL = (LinearLayout) findViewById(R.id.my_leave_click);
        mLeaveOperationLL = (LinearLayout) findViewById(R.id.leave_operation_click);// 请假审批列表
        mPaymentLook = (LinearLayout) findViewById(R.id.payment_look);
        mSignInLL = (LinearLayout) findViewById(R.id.sign_click);
        mColorPercentLL = (LinearLayout) findViewById(R.id.colorpercent);        // 完成百分比
        rankingLL = (LinearLayout) findViewById(R.id.ranking_click);        // 排名
        robotLL = (LinearLayout) findViewById(R.id.robot_click);             // 机器人

        me_head = (RoundedCornerImageView) findViewById(R.id.me_headImg);
        me_name = (TextView) findViewById(R.id.me_name);
        me_role = (TextView) findViewById(R.id.me_role);
        me_dept = (TextView) findViewById(R.id.me_dept);
        me_position = (TextView) findViewById(R.id.me_position);

        mCompleteTaskCount = (TextView) findViewById(R.id.me_completetask);
        mTotalTaskCount = (TextView) findViewById(R.id.me_totaltask);
        mDoingTaskCount = (TextView) findViewById(R.id.me_delaytask);


        // Registers this activity as the click handler for every listed row; a row given a new
        // case in onClick must also be added here or taps on it are never delivered.
        setViewListener(this, me_info, company_info, me_system_setting,
                message_notification, mDailyLL, me_totaltask_linearlayout,
                me_completetask_linearlayout, me_delaytask_linearlayout, mDailyLineLL,
                mMyPointLL, mPaymentDoLL, mMyLeaveLL, mLeaveOperationLL, mPaymentLook, mSignInLL, rankingLL, robotLL);
        // Both objects must exist before onResume runs, because getLoginEmp shows mLoadingDialog
        // and initData uses finalBitmap; onCreate always runs first, so creating them here is
        // enough.
        finalBitmap = FinalBitmap.create(this);
        mLoadingDialog = new LoadingDialog(mContext);
    }

    /**
     * Copies BaseUrls.loginEmp into the views and rebuilds the progress bar; it must only run
     * after loginEmp has been set, which getLoginEmp ensures by calling it only on a successful
     * response.
     */
    private void initData() {
        me_name.setText(getStringValue(BaseUrls.loginEmp.getName()));
        // Only the ADMIN role makes the role label visible; any other role code, or none, leaves
        // the label as the layout declared it.
        if (BaseUrls.loginEmp.getRoleCode() != null) {
            if ("ADMIN".equals(BaseUrls.loginEmp.getRoleCode())) {
                me_role.setVisibility(View.VISIBLE);
                me_role.setText("管理员");
            }
        }
        me_dept.setText(getStringValue(BaseUrls.loginEmp.getDeptName()));
        me_position.setText(getStringValue(BaseUrls.loginEmp.getPositionName()));
        // Loads the head image from the URL in loginEmp into the rounded image view through
        // afinal's FinalBitmap.
        finalBitmap.display(me_head, BaseUrls.loginEmp.getHeadImg());
        mTotalTaskCount.setText(getStringValue(BaseUrls.loginEmp.getAllTaskCount()));
        mCompleteTaskCount.setText(getStringValue(BaseUrls.loginEmp.getCompleteTaskCount()));
        mDoingTaskCount.setText(getStringValue(BaseUrls.loginEmp.getDoingTaskCount()));

        // 根据已完成和未完成任务数量计算百分比比例
        int completeNumber = parseCount(BaseUrls.loginEmp.getCompleteTaskCount());
        // A count that is null, empty or non-numeric is taken as 0.
        int doingNumber = parseCount(BaseUrls.loginEmp.getDoingTaskCount());
        LinearLayout ll1 = new LinearLayout(this);
        LinearLayout ll2 = new LinearLayout(this);

        // Both children get width 0 and a weight, so the bar is split by the two counts; with 3
        // complete and 1 doing, green takes 3/4 of the width and red 1/4. If both counts are 0,
        // both weights are 0 and the bar shows no colour.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp1.weight = completeNumber;
        // 颜色为绿色
        ll1.setBackgroundColor(0xff48B41D);
        ll1.setLayoutParams(lp1);

        lp2.weight = doingNumber;
        // 颜色为红色
        ll2.setBackgroundColor(0xffF62D23);
        ll2.setLayoutParams(lp2);


        // initData runs after every successful fetch, so the old pair of coloured children is
        // removed first; without this, each resume would add two more segments to the bar.
        mColorPercentLL.removeAllViews();
        mColorPercentLL.addView(ll1);
        mColorPercentLL.addView(ll2);



    }

    /**
     * Shows the loading dialog, then requests the current employee through AccountAPI; the dialog
     * is dismissed on success, on an error code and on failure alike.
     */
    private void getLoginEmp() {
        mLoadingDialog.showDialog("加载中...");
        try {
            AccountAPI accountAPI = new AccountAPI();
            accountAPI.getLoginEmpInfo(new XYHttpResponseHandler(new XYHttpResponseInterface() {

                @Override
                public void onSuccess(String response) {
                    EmpResult empResult = JSON.parseObject(response, EmpResult.class);
                    // A null error code marks success; only then is the shared loginEmp replaced
                    // and the views refreshed, so an error response leaves the previous data on
                    // screen.
                    if (empResult.getErrorCode() == null) {
                        BaseUrls.loginEmp = empResult.object;
                        initData();
                    }
                    mLoadingDialog.dismiss();
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    mLoadingDialog.dismiss();
                }
            }));
        } catch (JSONException e) {
            // Catches the checked org.json exception that the API call in the try block can throw;
            // a fastjson parse failure inside onSuccess is not covered by this catch.
            e.printStackTrace();
        }
    }

    /**
     * Turns a null text into an empty string so setText never shows the word null.
     */
    private String getStringValue(String value) {
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

    /**
     * Parses a count for the bar weights: "12" gives 12, while " 5" (with a space), "abc" or a
     * value beyond the int range all throw NumberFormatException and give 0.
     */
    private int parseCount(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Dispatches on the tapped row's id; every case builds the same fresh Intent, and only the
     * employee-info row expects a result back.
     */
    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        // Built on every tap, though only the three task-count rows use it; it appends the current
        // access token as a query parameter to the task statistics page address.
        String url = BaseUrls.TASKWEBVIEW + "?accessToken=" + BaseUrls.accessToken;

        switch (v.getId()) {
            case R.id.me_click:
                intent.setClass(mContext, EmplyeeInfoActivity.class);
                // Started for a result so that onActivityResult can react when that screen
                // finishes with RESULT_OK.
                startActivityForResult(intent, REQUESTCODE_CLICKME);
                break;
            // The total, completed and unfinished rows all open the same web page, with the same
            // title and URL.
            case R.id.me_totaltask_linearlayout:// 总任务
                intent.setClass(MeActivity.this, AgreenmentActivity.class);
                intent.putExtra("title", "任务统计");
                intent.putExtra("url", url);
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;
            case R.id.me_completetask_linearlayout:// 已完成
                intent.setClass(MeActivity.this, AgreenmentActivity.class);
                intent.putExtra("title", "任务统计");
                intent.putExtra("url", url);
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;
            case R.id.me_delaytask_linearlayout:// 未完成
                intent.setClass(MeActivity.this, AgreenmentActivity.class);
                intent.putExtra("title", "任务统计");
                intent.putExtra("url", url);
                intent.putExtra("isShowTitle", true);
                startActivity(intent);
                break;
            case R.id.message_notification:
                intent.setClass(mContext, MessageNotificationSetActivity.class);
                startActivity(intent);
                break;
            case R.id.daily_click:
                intent.setClass(mContext, DailyActivity.class);
                startActivity(intent);
                break;
            case R.id.sign_click://签到
                intent.setClass(mContext, SingInActivity.class);
                startActivity(intent);
                break;
            case R.id.ranking_click://排名
                intent.setClass(mContext, RankingActivity.class);
                startActivity(intent);
                break;
            case R.id.my_point_click://我的积分
                intent.setClass(mContext, MyPointActivity.class);
                startActivity(intent);
                break;
            case R.id.robot_click://机器人
                intent.setClass(mContext, RobotActivity.class);
                startActivity(intent);
                break;

            case R.id.daily_line_click:
                intent.setClass(mContext, DailyLineActivity.class);
                startActivity(intent);
                break;
            case R.id.payment_do://我要付款
                intent.setClass(mContext, PaymentDoActivity.class);
                startActivity(intent);
                break;
            case R.id.payment_look://审批付款
                intent.setClass(mContext, PaymentLookActivity.class);
                startActivity(intent);
                break;
            case R.id.my_leave_click:
                intent.setClass(mContext, LeaveActivity.class);
                startActivity(intent);
                break;

            case R.id.leave_operation_click:
                intent.setClass(mContext, LeaveOperationListActivity.class);
                startActivity(intent);
                break;
            case R.id.me_system_setting:// 系统设置页面
                intent.setClass(mContext, SystemSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.company_click:// 公司信息

                // 判断用户是否拥有了公司，若不拥用则跳转到设置公司页面，否则跳转到公司信息页面
                if (BaseUrls.loginEmp.getCompanyId() == null) {
                    intent.setClass(this, CompanyOperationActivity.class);
                } else {
                    intent.setClass(this, CompanyInfoActivity.class);
                }
                startActivity(intent);

                break;

        }
    }

    /**
     * Acts only when both the result is RESULT_OK and the request came from the employee-info row;
     * any other result is left to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUESTCODE_CLICKME) {
            Intent intent = new Intent();
            // Stops JPush, disconnects the RongIM client and passes null alias and tags to JPush
            // before the login screen opens; finish() then removes this screen from the back
            // stack.
            JPushInterface.stopPush(mContext);
            RongIMClient.getInstance().disconnect();
            JPushInterface.setAliasAndTags(mContext, null, null, null);
            intent.setClass(mContext, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
