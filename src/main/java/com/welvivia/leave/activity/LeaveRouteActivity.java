/*
 * Shows the approval route and approval log of a leave request in two lists, below the submitter's
 * name, the submission time and a status icon. initData chooses one of two requests from the
 * intent extras. With "leaveId" it loads that request through leaveLook. Otherwise, if both
 * "deptId" and "leaveTime" are present, it calls searchFlow with those values. Both success paths
 * refill the shared routes and logs lists behind the two adapters, and every path ends in
 * refeshList. Pull gestures are disabled on both lists.
 */
package com.welvivia.leave.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.LeaveAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.leave.adapter.LeaveLogAdapter;
import com.welvivia.leave.adapter.LeaveRouteAdapter;
import com.welvivia.leave.model.LeaveLog;
import com.welvivia.leave.model.LeaveResult;
import com.welvivia.leave.model.LeaveRoute;
import com.welvivia.todayTask.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class LeaveRouteActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {
    private XListView listview_route, listview_log;
    LoadingDialog mLoadDialog;
    private TextView route_submit_name;
    private TextView leave_submit_date;
    private ImageView leave_approve_status;
    LeaveRouteAdapter mAdapter_route;
    LeaveLogAdapter mAdapter_log;
    /**
     * Backing lists for the two adapters. Responses clear and refill them in place, so the
     * adapters keep the same references.
     */
    public List<LeaveRoute> routes = new ArrayList<>();
    public List<LeaveLog> logs = new ArrayList<>();
    private String leaveId, deptId, leaveTime;
    private SimpleDateFormat formatdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_leave_route_detail);
        initView();
        initData();
    }

    private void initView() {
        setTitle(R.string.leave_app_record);

        listview_route = (XListView) findViewById(R.id.route_list);
        listview_log = (XListView) findViewById(R.id.log_list);

        mAdapter_route = new LeaveRouteAdapter(this, routes);
        mAdapter_log = new LeaveLogAdapter(this, logs);

        listview_route.setAdapter(mAdapter_route);
        listview_log.setAdapter(mAdapter_log);

        listview_route.setPullRefreshEnable(false);
        listview_route.setPullLoadEnable(false);
        // One listener serves both lists, so a refresh from either list would call the same
        // onRefresh.
        listview_route.setXListViewListener(this);

        listview_log.setPullRefreshEnable(false);
        listview_log.setPullLoadEnable(false);
        listview_log.setXListViewListener(this);

        mLoadDialog = new LoadingDialog(mContext);

        route_submit_name = (TextView) findViewById(R.id.route_submit_name);
        leave_submit_date = (TextView) findViewById(R.id.leave_submit_date);
        leave_approve_status = (ImageView) findViewById(R.id.leave_approve_status);

    }

    private void initData() {
        leaveId = getIntent().getStringExtra("leaveId");
        deptId = getIntent().getStringExtra("deptId");
        leaveTime = getIntent().getStringExtra("leaveTime");
        // leaveId takes priority. If there is neither a leaveId nor both deptId and leaveTime,
        // nothing is requested and the dialog is never shown.
        if (leaveId != null) {
            leaveLook();
        } else if (deptId != null && leaveTime != null) {
            searchFlow();
        }
    }


    public void leaveLook() {
        // Loads an existing request by leaveId and fills the header, the route list and the log
        // list.
        mLoadDialog.showDialog("数据加载中...");
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", leaveId);

        new LeaveAPI().look(requestParams, new XYHttpResponseHandler(this, new
                XYHttpResponseInterface() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            LeaveResult leaveResult = JSON.parseObject(response, LeaveResult.class);
                            if (leaveResult.getErrorCode() == null && leaveResult.getObject() !=
                                    null) {
                                // The pass icon appears only for status "Completed". Every other
                                // status, including null, gets the gray icon.
                                if ("Completed".equals(leaveResult.getObject().getStatus())) {
                                    leave_approve_status.setImageResource(R.drawable.pass);
                                } else {
                                    leave_approve_status.setImageResource(R.drawable.pass_gray);
                                }
                                route_submit_name.setText(leaveResult.getObject().getApplicant().
                                        getName());
                                leave_submit_date.setText(formatdf.format(leaveResult.getObject().
                                        getCreateDate()));

                                // The lists are cleared only after the header views are filled. If
                                // an exception happens there, for example from a null applicant,
                                // the previous routes and logs stay in place.
                                routes.clear();
                                logs.clear();

                                routes.addAll(leaveResult.getObject().getRoutes());
                                logs.addAll(leaveResult.getObject().getLogs());

                            } else {
                                // An error code other than "Error", or a null object, gives no
                                // toast. The lists stay unchanged and refeshList still closes the
                                // dialog.
                                if ("Error".equals(leaveResult.getErrorCode())) {
                                    showToast("服务器异常，请稍后再试！");
                                }
                            }
                        } catch (Exception e) {
                            showToast("网络异常，请稍后再试！");
                            refeshList();
                        }
                        // Reached after both the success branch and the catch, so the adapters
                        // redraw once the lists are refilled and the dialog closes.
                        refeshList();
                    }

                    @Override
                    public void onFailure(Throwable t, String errormge) {
                        refeshList();
                    }
                }));
    }

    public void searchFlow() {
        mLoadDialog.showDialog("数据加载中...");
        RequestParams requestParams = new RequestParams();
        // leaveTime from the intent is sent as the "hours" parameter.
        requestParams.put("hours", leaveTime);
        requestParams.put("deptId", deptId);
        new LeaveAPI().searchFlow(requestParams, new XYHttpResponseHandler(this, new
                XYHttpResponseInterface() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            LeaveResult leaveResult = JSON.parseObject(response, LeaveResult.class);
                            if (leaveResult.getErrorCode() == null && leaveResult.getObject() !=
                                    null) {
                                if ("Completed".equals(leaveResult.getObject().getStatus())) {
                                    leave_approve_status.setImageResource(R.drawable.pass);
                                } else {
                                    leave_approve_status.setImageResource(R.drawable.pass_gray);
                                }
                                // When the returned object has no id, the logged-in employee is
                                // shown as the submitter and leave_submit_date is not written.
                                if (leaveResult.getObject().getId() == null) {
                                    route_submit_name.setText(BaseUrls.loginEmp.getName());
                                } else {
                                    route_submit_name.setText(leaveResult.getObject().getApplicant().
                                            getName());
                                    leave_submit_date.setText(formatdf.format(leaveResult.getObject
                                            ().getCreateDate()));
                                }
                                routes.clear();
                                logs.clear();

                                routes.addAll(leaveResult.getObject().getRoutes());
                                logs.addAll(leaveResult.getObject().getLogs());

                            } else {
                                if ("Error".equals(leaveResult.getErrorCode())) {
                                    showToast("服务器异常，请稍后再试！");
                                }
                            }
                        } catch (Exception e) {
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
        // Reloads only through leaveLook with leaveId. Pull-refresh is disabled on both lists, so
        // no pull gesture triggers it.
        leaveLook();
    }

    /**
     * Left empty because load-more is disabled on both lists.
     */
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

    /**
     * Runs after every response to redraw both lists and close the loading dialog.
     */
    protected void refeshList() {
        mAdapter_route.notifyDataSetChanged();
        mAdapter_log.notifyDataSetChanged();
        mLoadDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
    }
}
