/*
 * Shows one leave request, fetched by the "leaveId" intent extra. The screen shows the applicant's
 * head image, name, department, creation time and status label, plus a list of the leave's detail
 * rows. leaveLook sends the request and, on success, fills the header views, decides whether to
 * show the approval button and replaces mListData with the dated detail rows. Every path then ends
 * in refeshList, which redraws the list and closes the loading dialog. The approval button opens
 * LeaveConfirmDialogActivity and the top-right button opens LeaveRouteActivity, both with the same
 * leaveId. A static flag lets other code force a reload the next time this screen resumes.
 */
package com.welvivia.leave.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.base.activity.BaseFragmentActivity;
import com.welvivia.base.api.LeaveAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.leave.adapter.LeaveLookDetailListAdapter;
import com.welvivia.leave.model.LeaveDetail;
import com.welvivia.leave.model.LeaveResult;
import com.welvivia.login.model.Emp;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import net.tsz.afinal.FinalBitmap;

public class LeaveLookActivity extends BaseFragmentActivity implements View.OnClickListener,
        XListView.IXListViewListener {
    private XListView listview;
    private LeaveLookDetailListAdapter mAdapter;
    private RoundedCornerImageView empHeadImg;
    private TextView name, dept;
    private TextView leave_create_date;
    private TextView leave_status;
    private String leaveId;
    /**
     * Static, so all instances share it and it can be set without a reference to the activity.
     * onResume reloads when it is true and then clears it.
     */
    public static boolean isNeedRefesh = false;
    public FinalBitmap finalBitmap;
    LoadingDialog mLoadDialog;
    private LinearLayout leave_operation;

    /**
     * Maps the server's status codes to the labels shown in leave_status. A code missing from the
     * map makes get return null.
     */
    private static Map<String, String> biMap = new HashMap<>();

    static {
        biMap.put("Return", "退回");
        biMap.put("Processing", "审批中");
        biMap.put("Cancel", "撤回");
        biMap.put("Completed", "完成");
        biMap.put("Draft", "草稿");
    }

    public List<LeaveDetail> mListData = new ArrayList<>();
    private SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_leave_detail);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isNeedRefesh) {
            this.onRefresh();
            isNeedRefesh = false;
        }
    }

    private void initView() {
        setTitle(R.string.leave_detail);

        setAddBtnVisiable();
        mAddBtn.setImageResource(R.drawable.back_process);

        listview = (XListView) findViewById(R.id.list);

        mAdapter = new LeaveLookDetailListAdapter(this, mListData);
        listview.setAdapter(mAdapter);
        // Both pull gestures are disabled, so within this class onRefresh is reached through
        // onResume.
        listview.setPullRefreshEnable(false);
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(this);

        mLoadDialog = new LoadingDialog(mContext);

        empHeadImg = (RoundedCornerImageView) findViewById(R.id.empHeadImg);
        name = (TextView) findViewById(R.id.name);
        dept = (TextView) findViewById(R.id.dept);
        leave_create_date = (TextView) findViewById(R.id.leave_create_date);
        leave_status = (TextView) findViewById(R.id.leave_status);
        leave_operation = (LinearLayout) findViewById(R.id.leave_operation);

        setViewListener(this, leave_operation, mAddBtn);

        finalBitmap = FinalBitmap.create(this);
    }

    private void initData() {
        // With no "leaveId" extra, no request is made and the screen stays unfilled.
        leaveId = getIntent().getStringExtra("leaveId");
        if (leaveId != null) {
            leaveLook();
        }

    }


    public void leaveLook() {
        mLoadDialog.showDialog("数据加载中...");
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", leaveId);

        new LeaveAPI().look(requestParams, new XYHttpResponseHandler(this, new
                XYHttpResponseInterface() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            LeaveResult leaveResult = JSON.parseObject(response, LeaveResult.class);
                            // Needs both a null error code and a non-null object. Otherwise only
                            // the "Error" code produces a toast, and the views keep their previous
                            // contents.
                            if (leaveResult.getErrorCode() == null && leaveResult.getObject() !=
                                    null) {
                                finalBitmap.display(empHeadImg, leaveResult.getObject().
                                        getApplicant().getHeadImg());
                                name.setText(leaveResult.getObject().getApplicant().getName());
                                dept.setText(leaveResult.getObject().getDept().getName());
                                leave_create_date.setText(formatDate.format(leaveResult.getObject().
                                        getCreateDate()));
                                leave_status.setText(biMap.get(leaveResult.getObject().getStatus()));
                                // show becomes true if the logged-in employee's id equals the id
                                // of any employee in the current route's waiting approvers. A
                                // missing route or approver list leaves it false, which hides the
                                // approval button.
                                boolean show = false;
                                if (leaveResult.getObject().getCurrentRoute() != null) {
                                    if (leaveResult.getObject().getCurrentRoute().getWatingApprover() != null) {
                                        for (Emp e : leaveResult.getObject().getCurrentRoute().
                                                getWatingApprover()) {
                                            if (BaseUrls.loginEmp.getId() == e.getId()) {
                                                show = true;
                                            }
                                        }
                                    }
                                }
                                if (show) {
                                    leave_operation.setVisibility(View.VISIBLE);
                                } else {
                                    leave_operation.setVisibility(View.GONE);
                                }

                                // Keeps only detail rows that have both a start and an end date.
                                // These replace the previous list contents instead of being
                                // appended.
                                List<LeaveDetail> details = new ArrayList<LeaveDetail>();
                                for (LeaveDetail ld : leaveResult.getObject().getDetails()) {
                                    if (ld.getStartDate() != null && ld.getEndDate() != null) {
                                        details.add(ld);
                                    }
                                }
                                mListData.clear();
                                mListData.addAll(details);
                                refeshList();
                            } else {
                                if ("Error".equals(leaveResult.getErrorCode())) {
                                    showToast("服务器异常，请稍后再试！");
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or filling the views, such as a null
                            // applicant or department, ends here. The toast is shown and
                            // refeshList then closes the dialog.
                            showToast("网络异常，请稍后再试！");
                            refeshList();
                        }
                        refeshList();
                    }

                    @Override
                    public void onFailure(Throwable t, String errormge) {
                        refeshList();
                    }
                }));
    }

    @Override
    public void onRefresh() {
        // Clears first, so the list is empty while the request is in flight.
        mListData.clear();
        leaveLook();
    }

    @Override
    public void onLoadMore() {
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

    public void finish() {

        super.finish();
    }

    protected void refeshList() {
        // Only stopRefresh is called because load-more is never enabled on this list.
        listview.stopRefresh();
        mAdapter.notifyDataSetChanged();
        mLoadDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // Opens the approval screen. It can only be clicked when leave_operation is visible,
            // that is, when the user is one of the waiting approvers.
            case R.id.leave_operation:
                intent.setClass(this, LeaveConfirmDialogActivity.class);
                intent.putExtra("leaveId", leaveId);
                startActivity(intent);
                break;
            // The top-right add button, whose image initView replaced, opens the approval route
            // view for this leave using the same "leaveId" extra that LeaveRouteActivity reads.
            case R.id.add:
                intent.putExtra("leaveId", leaveId);
                intent.setClass(this, LeaveRouteActivity.class);
                startActivity(intent);
            default:
                break;
        }
    }
}
