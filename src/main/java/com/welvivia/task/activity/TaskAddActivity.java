/*
 * Lets the user create a new task or view and edit an existing one, then sends the form to the
 * server through TaskAPI. onCreate binds the views, then initData either loads the task named by
 * the "taskId" extra or takes the "task" extra, and initShowValue fills the form and decides
 * whether the rows respond to taps. Picker screens opened by mOnClickListener answer through
 * onActivityResult, which writes each choice into the shared task object and its label. submitTask
 * validates the form, builds request parameters from task and the text fields, and calls update or
 * submit depending on whether task has an id. The current selections are mirrored in
 * ContactsActivity's static fields, which onDestroy resets.
 */
package com.welvivia.task.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.DateDialog;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.android.ui.MyDatePickerDialog;
import com.welvivia.android.ui.time.TimePickDialog;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.TaskAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.model.BaseInfoResult;
import com.welvivia.base.model.Tag;
import com.welvivia.login.model.Emp;
import com.welvivia.main.activity.ContactsActivity;
import com.welvivia.task.model.Project;
import com.welvivia.task.model.ProjectStage;
import com.welvivia.task.model.Task;
import com.welvivia.task.model.TaskResult;
import com.welvivia.todayTask.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TaskAddActivity extends BaseActivity {


    /**
     * These values are passed as request codes to startActivityForResult and matched against
     * requestCode in onActivityResult, not against the result code.
     */
    public final int resultcode_layoutCharge = 100;
    public final int resultcode_layoutParticipants = 101;
    public final int resultcode_layoutProject = 102;
    public final int resultcode_layoutProjectStage = 103;
    public final int resultcode_layoutTags = 104;
    public final int resultcode_layoutRemark = 105;
    public final int resultcode_layoutLevel = 106;

    private LinearLayout layoutTaskName;
    private TextView projectValue;
    private LinearLayout layoutProject;
    private LinearLayout layoutProjectStage;
    private TextView projectStageValue;
    private EditText estimateUseTimeValue;
    private LinearLayout layoutTags;
    private TextView tagsValue;
    private LinearLayout layoutMore;
    private LinearLayout layoutMoreProperties;
    private TextView participantsValue;
    private LinearLayout layoutParticipants;
    private LinearLayout layoutExpiredDate;
    private TextView expiredDateValue;
    private LinearLayout layoutPercent;
    private EditText percentValue;
    /**
     * Created lazily in onSelectDate and then reused, so the date picker reopens on the day last
     * picked during this screen's life.
     */
    public Calendar mExpiredDateCal;
    private LinearLayout layoutReminderDate;
    private TextView reminderDateValue;
    private TextView taskChargeValue;
    private TextView levelValue;
    private LinearLayout layoutCharge;
    private LinearLayout layoutLevel;
    /**
     * Position matters: onActivityResult maps indexes 0, 1, 2 and 3 to priority levels 4, 3, 2 and
     * 1, and initShowValue uses the reverse mapping to pick the label for a loaded task.
     */
    public ArrayList<String> levelData = new ArrayList<String>() {
        {
            add("高");
            add("中");
            add("低");
            add("无");
        }
    };
    private EditText mTaskNameET;
    private EditText mTaskExtraET;
    /**
     * The one model the form reads from and writes to; it is null until initData or initShowValue
     * sets it, pickers write into it, and submitTask reads ids from it.
     */
    private Task task;
    private Long taskId;
    public LoadingDialog mLoadingDialog;
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_task_add);
        initView();
        initData();
    }

    private void initView() {

        layoutTaskName = (LinearLayout) findViewById(R.id.layoutTaskName);
        mTaskNameET = (EditText) findViewById(R.id.taskName);
        mTaskExtraET = (EditText) findViewById(R.id.taskExtra);
        layoutCharge = (LinearLayout) findViewById(R.id.layoutCharge);
        taskChargeValue = (TextView) findViewById(R.id.taskCharge);
        layoutParticipants = (LinearLayout) findViewById(R.id.layoutParticipants);
        participantsValue = (TextView) findViewById(R.id.taskParticipants);
        layoutExpiredDate = (LinearLayout) findViewById(R.id.layoutTaskExpiredDate);
        expiredDateValue = (TextView) findViewById(R.id.taskExpiredDateValue);
        layoutProject = (LinearLayout) findViewById(R.id.layoutProject);
        projectValue = (TextView) findViewById(R.id.projectValue);
        layoutProjectStage = (LinearLayout) findViewById(R.id.layoutProjectStage);
        projectStageValue = (TextView) findViewById(R.id.projectStageValue);
        estimateUseTimeValue = (EditText) findViewById(R.id.estimateUseTimeValue);
        estimateUseTimeValue.addTextChangedListener(new TimeWatcher());
        layoutPercent = (LinearLayout) findViewById(R.id.layoutPercent);
        percentValue = (EditText) findViewById(R.id.percentValue);
        layoutMore = (LinearLayout) findViewById(R.id.layoutMore);
        layoutMoreProperties = (LinearLayout) findViewById(R.id.moreProperties);
        layoutLevel = (LinearLayout) findViewById(R.id.layoutLevel);
        levelValue = (TextView) findViewById(R.id.levelValue);
        layoutTags = (LinearLayout) findViewById(R.id.layoutTags);
        tagsValue = (TextView) findViewById(R.id.tagsValue);
        layoutReminderDate = (LinearLayout) findViewById(R.id.layoutReminderDate);
        reminderDateValue = (TextView) findViewById(R.id.reminderDateValue);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);

        mLoadingDialog = new LoadingDialog(mContext);
    }

    private void initData() {
        // getLongExtra gives 0 when the extra is absent, which selects the branch that skips the
        // server lookup.
        taskId = getIntent().getLongExtra("taskId", 0);
        task = (Task) getIntent().getSerializableExtra("task");
        if (taskId != null && taskId != 0) {           //taskId!=0则任务编辑/查看，否则新建
            RequestParams requestParams = new RequestParams();
            requestParams.put("id", String.valueOf(taskId));
            // initShowValue runs here only after a successful parse, so when the request fails the
            // form stays unfilled and no listeners are attached.
            new TaskAPI().getTaskInfo(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
                @Override
                public void onFailure(Throwable throwable, String msg) {

                }

                @Override
                public void onSuccess(String response) {
                    try {
                        TaskResult mTaskResult = JSON.parseObject(response, TaskResult.class);
                        if (mTaskResult != null && mTaskResult.getErrorCode() == null) {
                            // No error code but no object means the server returned nothing for
                            // this id under the current account.
                            if (mTaskResult.object == null) {
                                showToast("任务不存在，请确认您是否更换了账号！");
                            } else {
                                task = mTaskResult.object;
                                initShowValue();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or filling the form lands here and only
                        // shows a toast.
                        showToast("网络异常！");
                    }
                }
            }));
        } else {
            // Without an id, task is whatever the "task" extra held, and initShowValue treats null
            // as a new task.
            initShowValue();
        }
    }

    private void initShowValue() {
        if (task == null) {                            //新建
            setTitle(R.string.newTask);
            setCompleteBtnVisiable();
            task = new Task();
            // An "emp" extra presets the person in charge; the creator is filled only in the other
            // branch.
            Emp emp = (Emp) getIntent().getSerializableExtra("emp");           //预制的负责人
            if (emp != null) {
                task.setChargeHeadImg(emp.getHeadImg());
                // The charge id prefers empId and falls back to id; the same rule is used for the
                // creator, picker results and participant ids.
                task.setChargeId(emp.getEmpId() == null ? emp.getId() : emp.getEmpId());
                task.setChargeName(emp.getName());
                // The shared selection stores emp.getId(), not the empId-first value used for
                // chargeId.
                ContactsActivity.singleSelectEmpsId = String.valueOf(emp.getId());
                taskChargeValue.setText(emp.getName());
            } else {                                      //默认当前用户
                task.setCreatorHeadImg(BaseUrls.loginEmp.getHeadImg());
                task.setCreatorId(BaseUrls.loginEmp.getEmpId() == null ? BaseUrls.loginEmp.getId() : BaseUrls.loginEmp.getEmpId());
                task.setCreatorName(BaseUrls.loginEmp.getName());
                task.setChargeHeadImg(BaseUrls.loginEmp.getHeadImg());
                task.setChargeId(BaseUrls.loginEmp.getEmpId() == null ? BaseUrls.loginEmp.getId() : BaseUrls.loginEmp.getEmpId());
                task.setChargeName(BaseUrls.loginEmp.getName());
                ContactsActivity.singleSelectEmpsId = String.valueOf(BaseUrls.loginEmp.getId());
                taskChargeValue.setText(BaseUrls.loginEmp.getName());
            }
            // Level 1 is the default; it matches levelData index 3 in both the display mapping and
            // onActivityResult.
            task.setPriorityLevel(1L);
            // Passing mCompleteBtn along with the rows routes its clicks into the same listener,
            // where the R.id.complete case calls submitTask.
            setViewListener(mOnClickListener, mCompleteBtn, layoutCharge, layoutParticipants, layoutProject, layoutProjectStage, layoutExpiredDate, layoutMore, layoutTags, layoutReminderDate, layoutLevel);
        } else {                                    //编辑/查看
            setTitle(R.string.taskDetail);
            // An existing task shows the extra properties at once and hides the toggle that would
            // reveal them; the percent row appears only here.
            layoutMoreProperties.setVisibility(View.VISIBLE);
            layoutMore.setVisibility(View.GONE);
            layoutPercent.setVisibility(View.VISIBLE);
            mTaskNameET.setText(task.getName());
            taskChargeValue.setText(task.getChargeName());
            ContactsActivity.singleSelectEmpsId = String.valueOf(task.getChargeId());
            participantsValue.setText(task.getParticipantNames());
            // Participants are seeded into ContactsActivity.multiSelectEmps, keyed by the id as a
            // string.
            if (task.getParticipants() != null && task.getParticipants().size() > 0) {
                for (Emp e : task.getParticipants()) {
                    ContactsActivity.multiSelectEmps.put(e.getId() + "", e);
                }
            }
            projectValue.setText(task.getProjectName());
            projectStageValue.setText(task.getProjectStage() == null ? "" : task.getProjectStage().name);
            expiredDateValue.setText(task.getExpireDate() == null ? "" : (TimeUtils.getTime(task.getExpireDate(), TimeUtils.DATE_FORMAT_DATE)));
            estimateUseTimeValue.setText(task.getEstimateUseTime() == null ? "" : (task.getEstimateUseTime() + ""));
            percentValue.setText(task.getPercent() == null ? "" : task.getPercent().toString());
            // Levels map to labels in reverse of levelData: 1 or null shows index 3, 2 shows index
            // 2, 3 shows index 1 and 4 shows index 0.
            if (task.getPriorityLevel() == null || task.getPriorityLevel() == 1) {
                levelValue.setText("无");
            } else if (task.getPriorityLevel() == 2) {
                levelValue.setText("低");
            } else if (task.getPriorityLevel() == 3) {
                levelValue.setText("中");
            } else if (task.getPriorityLevel() == 4) {
                levelValue.setText("高");
            }
            tagsValue.setText(task.getTagNames());
            reminderDateValue.setText(task.getReminderDate() == null ? "" : TimeUtils.getTime(task.getReminderDate(), TimeUtils.DATE_FORMAT_DATE));
            mTaskExtraET.setText(task.getRemark());
            // Editing needs an unfinished task whose charge or creator is the logged-in user,
            // compared against loginEmp's empId, or its id when empId is missing.
            Long loginId = BaseUrls.loginEmp.getEmpId() == null ? BaseUrls.loginEmp.getId() : BaseUrls.loginEmp.getEmpId();
            if (task.getFinishDate() == null && ((task.getChargeId() != null && task.getChargeId().equals(loginId) || (task.getCreatorId() != null && task.getCreatorId().equals(loginId))))) {
                setCompleteBtnVisiable();
                mCompleteBtn.setText(R.string.save);
                // Uses the same listener set as a new task, so an editable task gets every picker
                // plus the save button.
                setViewListener(mOnClickListener, mCompleteBtn, layoutCharge, layoutParticipants, layoutProject, layoutProjectStage, layoutExpiredDate, layoutMore, layoutTags, layoutReminderDate, layoutLevel);
            } else {
                // In read-only mode the rows get no click listener and the text fields lose
                // focusability, so the values stay visible but cannot be changed; focus is moved
                // to the name row instead of a field.
                setEditTextUnClick(mTaskNameET, mTaskExtraET, estimateUseTimeValue, percentValue);
                layoutTaskName.setFocusable(true);
                layoutTaskName.setFocusableInTouchMode(true);
                layoutTaskName.requestFocus();
            }
        }

        // The listener is called directly, so the expiry dialog opens even for a read-only task
        // whose rows have no listener attached.
        boolean isModifyTime = getIntent().getBooleanExtra("isModifyTime", false);
        if (isModifyTime) {//点击截止日期修改是，直接弹出日期选择器
            mOnClickListener.onClick(layoutExpiredDate);
        }
    }

    /**
     * Turning off both focus modes stops the fields from taking input while keeping their text on
     * screen.
     */
    private void setEditTextUnClick(EditText... ets) {
        for (EditText et : ets) {
            et.setFocusable(false);
            et.setFocusableInTouchMode(false);
        }
    }

    /**
     * One listener serves every row and dispatches on the view id; each picker launch uses its
     * matching request code so onActivityResult can tell the answers apart.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.layoutCharge:
                    intent.setClass(mContext, ContactsActivity.class);
                    // The contacts screen receives "multiSelect" as the string "false" or "true",
                    // not as a boolean.
                    intent.putExtra("multiSelect", "false");
                    startActivityForResult(intent, resultcode_layoutCharge);
                    break;
                case R.id.layoutParticipants:
                    intent.setClass(mContext, ContactsActivity.class);
                    intent.putExtra("multiSelect", "true");
                    startActivityForResult(intent, resultcode_layoutParticipants);
                    break;
                case R.id.layoutTaskExpiredDate:
                    // DateDialog receives the task's current expiry millis as its starting value,
                    // and each quick choice hands its computed millis to setTaskExpiredDate.
                    new DateDialog(mContext, new DateDialog.DateCallback() {
                        @Override
                        public void onTomorrow(Long timeInMillis) {
                            setTaskExpiredDate(timeInMillis);

                        }
                        @Override
                        public void onToday(Long timeInMillis) {
                            setTaskExpiredDate(timeInMillis);

                        }
                        @Override
                        public void onNextWeek(Long timeInMillis) {
                            setTaskExpiredDate(timeInMillis);
                        }
                        @Override
                        public void onInMonth(Long timeInMillis) {
                            setTaskExpiredDate(timeInMillis);

                        }
                        @Override
                        public void onDelay(Long timeInMillis) {
                            setTaskExpiredDate(timeInMillis);

                        }
                        @Override
                        public void onSelectDate() {
                            // The calendar keeps the time of day from when it was created, and
                            // only year, month and day are overwritten below, so a picked day
                            // carries that clock time in its millis.
                            if ( mExpiredDateCal == null  ) {
                                mExpiredDateCal = Calendar.getInstance(Locale.CHINA);
                            }
                            new MyDatePickerDialog(TaskAddActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year,
                                                              int monthOfYear, int dayOfMonth) {
                                                // monthOfYear is zero-based like Calendar.MONTH, so
                                                // it is stored without adjustment.
                                                mExpiredDateCal.set(Calendar.YEAR, year);
                                                mExpiredDateCal.set(Calendar.MONTH, monthOfYear);
                                                mExpiredDateCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                                Long timeInMillis = mExpiredDateCal.getTimeInMillis();
                                                setTaskExpiredDate(timeInMillis);

                                        }
                                    }, mExpiredDateCal.get(Calendar.YEAR), mExpiredDateCal
                                    .get(Calendar.MONTH), mExpiredDateCal
                                    .get(Calendar.DAY_OF_MONTH)).show();
                        }

                        // Keeps the model millis and the label in step; submitTask sends the label
                        // text, not these millis.
                        private void setTaskExpiredDate(Long timeInMillis) {
                            task.setExpireDate(timeInMillis);
                            expiredDateValue.setText(TimeUtils
                                    .getTime(timeInMillis, TimeUtils.DATE_FORMAT_DATE));

                        }
                    }, task.getExpireDate());
                    break;
                case R.id.layoutProject:
                    intent.setClass(mContext, ProjectListActivity.class);
                    startActivityForResult(intent, resultcode_layoutProject);
                    break;
                case R.id.layoutProjectStage:
                    // Stages belong to a project, so a project must be chosen first; the stage
                    // list is opened with the project id under "selectedProjectStageId".
                    if (task.getProjectId() == null) {
                        showToast("请先选择项目");
                        Toast.makeText(mContext, "请先选择项目", Toast.LENGTH_SHORT).show();
                    } else {
                        intent.setClass(mContext, ProjectStageListActivity.class);
                        intent.putExtra("selectedProjectStageId", task.getProjectId());
                        startActivityForResult(intent, resultcode_layoutProjectStage);
                    }
                    break;
                case R.id.layoutMore:
                    // Reveals the extra fields once; the toggle itself is hidden afterwards.
                    layoutMoreProperties.setVisibility(View.VISIBLE);
                    layoutMore.setVisibility(View.GONE);
                    break;
                case R.id.layoutLevel:
                    intent.setClass(mContext, LevelActivity.class);
                    // The labels go out as "datas", and the "position" the level screen returns
                    // indexes this same list.
                    intent.putExtra("datas", levelData);
                    startActivityForResult(intent, resultcode_layoutLevel);
                    break;
                case R.id.layoutTags:
                    intent.setClass(mContext, TagListActivity.class);
                    // Current tags are passed only when there is at least one, so the tag screen
                    // gets no "tagList" extra for an empty selection.
                    if (task != null && task.getTags() != null && task.getTags()
                            .size() > 0) {
                        intent.putExtra("tagList", task.getTags());
                    }
                    startActivityForResult(intent, resultcode_layoutTags);
                    break;
                case R.id.layoutReminderDate:
                    new TimePickDialog.Builder(mContext).setTitle("提示")
                            .setNegativeButton("确定", new TimePickDialog.OnTimePickClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, String str) {
                                    reminderDateValue.setText(str);
                                    try {
                                        Date date = TimeUtils.DATE_FORMAT_MINUTE.parse(str);
                                        task.setReminderDate(date.getTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setPositiveButton("取消", null)
                            .create().show();
                    break;
                case R.id.complete:
                    submitTask();
                    break;
            }
        }
    };

    /**
     * Checks run in order, first the name, then the person in charge, then the percent; the first
     * failure shows a message and stops before any request is built.
     */
    private void submitTask() {

        // Disabling the button blocks a second submit while this one is checked or sent; every
        // validation failure and every answer turns it back on.
        mCompleteBtn.setClickable(false);
        // Only an exactly empty name is rejected; text made of spaces passes this check.
        if ("".equals(mTaskNameET.getEditableText().toString())) {
            showToast("请填写任务名称");
            mCompleteBtn.setClickable(true);
            return;
        }
        if (task.getChargeId() == null) {
            showToast("请选择任务负责人");
            mCompleteBtn.setClickable(true);
            return;
        }
        // isTrue caps a value above 100: for "150" the field is rewritten to "100" and this submit
        // stops, so the next press sends 100.
        if (!isTrue(percentValue.getEditableText().toString())) {
            Toast.makeText(mContext, "请正确输入百分比", Toast.LENGTH_SHORT).show();
            mCompleteBtn.setClickable(true);
            return;
        }
        mLoadingDialog.showDialog("提交中...");
        RequestParams requestParams = new RequestParams();
        requestParams.put("taskName", mTaskNameET.getEditableText().toString());
        requestParams.put("chargeId", task.getChargeId().toString());
        // Participant ids are joined with commas, empId first: emps with empId 7 and with empId
        // null and id 9 give "7,9"; no participant list gives null.
        requestParams.put("participantsIds", toEmpIdString(task.getParticipants(), ","));
        requestParams.put("projectId", task.getProjectId() == null ? "" : (task.getProjectId() + ""));
        requestParams.put("projectStageId", task.getProjectStage() == null ? "" : ("" + task.getProjectStage().id));
        // Expiry and reminder dates are sent as the label text in TimeUtils' display formats, and
        // as empty text when unset.
        requestParams.put("expireDate", expiredDateValue.getText().toString());
        requestParams.put("priorityLevel", task.getPriorityLevel() + "");
        requestParams.put("tagIds", toString(task.getTags(), ","));
        requestParams.put("estimateUseTime", estimateUseTimeValue.getEditableText().toString());
        requestParams.put("reminderDate", reminderDateValue.getText().toString());
        requestParams.put("remark", mTaskExtraET.getEditableText().toString());
        requestParams.put("percent", "" + percentValue.getText());
        // A task that already has an id is updated with its "taskId"; otherwise a new task is
        // created.
        if(task.getId() != null) {
            requestParams.put("taskId", (task.getId() + ""));
            new TaskAPI().update(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
                @Override
                public void onFailure(Throwable throwable, String msg) {
                    mCompleteBtn.setClickable(true);
                    mLoadingDialog.dismiss();
                }

                @Override
                public void onSuccess(String response) {
                    // Success, meaning no error code, flags both TaskActivity lists for refresh
                    // and returns RESULT_OK to the caller; an error code only re-enables the
                    // button and closes the dialog.
                    BaseInfoResult baseInfo = JSONObject.parseObject(response, BaseInfoResult.class);
                    if (baseInfo.getErrorCode() == null) {
                        TaskActivity.isNeedRefreshAssign = true;
                        TaskActivity.isNeedRefreshCharge = true;
                        setResult(RESULT_OK);
                        finish();
                    }
                    mCompleteBtn.setClickable(true);
                    mLoadingDialog.dismiss();
                }
            }));
        } else {
            mLoadingDialog.showDialog("提交中...");
            new TaskAPI().submit(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
                @Override
                public void onFailure(Throwable throwable, String msg) {
                    mCompleteBtn.setClickable(true);
                    mLoadingDialog.dismiss();
                }

                @Override
                public void onSuccess(String response) {

                    try {
                        BaseInfoResult mBaseInfoResult = JSONObject.parseObject(response, BaseInfoResult.class);
                        // On creation the server's object is read as the new task id and opened in
                        // TaskTopicActivity; "SystemError" gets a generic message, while any other
                        // error code is shown as raw text.
                        if (mBaseInfoResult.getErrorCode() == null) {
                            showToast("创建任务成功，获得10积分！");
                            TaskActivity.isNeedRefreshAssign = true;
                            TaskActivity.isNeedRefreshCharge = true;
                            Intent i = new Intent();
                            // The cast requires the parsed object to be an Integer; any other type
                            // throws and is caught below as a server error.
                            i.putExtra("taskId", "" + (Integer) mBaseInfoResult.getObject());
                            i.setClass(mContext, TaskTopicActivity.class);
                            mContext.startActivity(i);
                            finish();
                        } else if ("SystemError".equals(mBaseInfoResult.getErrorCode())) {
                            showToast("服务器异常，请稍后再试！");
                        } else {
                            showToast(mBaseInfoResult.errorCode);
                        }
                    } catch (Exception e) {
                        showToast("服务器异常，请稍后再试！");
                    }
                    // Runs after every branch, including after finish, so the button and dialog
                    // are reset whatever the outcome.
                    mCompleteBtn.setClickable(true);
                    mLoadingDialog.dismiss();
                }
            }));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK answers are applied; a cancelled picker leaves task and the labels
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == resultcode_layoutCharge) {
                // A missing "selectedEmp" keeps the current person in charge.
                Emp mEmp =  (Emp) data.getSerializableExtra("selectedEmp");
                if (mEmp != null) {
                    task.setChargeHeadImg(mEmp.getHeadImg());
                    task.setChargeId(mEmp.getEmpId() == null ? mEmp.getId() : mEmp.getEmpId());
                    task.setChargeName(mEmp.getName());
                    taskChargeValue.setText(mEmp.getName());
                }
            } else if (requestCode == resultcode_layoutParticipants) {
                @SuppressWarnings("unchecked")
                ArrayList<Emp> emps = (ArrayList<Emp>) data.getSerializableExtra("selectedEmps");
                task.setParticipants(emps);
                participantsValue.setText(task.getParticipantNames());
            } else if (requestCode == resultcode_layoutProject) {
                Project selectedProject = (Project) data.getSerializableExtra("project");
                if (selectedProject != null) {
                    // Picking a different project clears the stage chosen under the old one; a
                    // first pick, with no project id yet, has no stage to clear.
                    if (task.getProjectId() != null && !selectedProject.getId().equals(task.getProjectId())) {
                        task.setProjectStage(null);
                        projectStageValue.setText("");
                    }
                    task.setProjectId(selectedProject.getId());
                    task.setProjectName(selectedProject.getName());
                    projectValue.setText(selectedProject.getName());
                }
            } else if (requestCode == resultcode_layoutProjectStage) {
                ProjectStage projectStage = (ProjectStage) data.getSerializableExtra("projectStage");
                if (projectStage != null) {
                    task.setProjectStage(projectStage);
                    projectStageValue.setText(projectStage.getName());
                }
            } else if (requestCode == resultcode_layoutTags) {
                @SuppressWarnings("unchecked")
                ArrayList<Tag> mList = (ArrayList<Tag>) data.getSerializableExtra("tags");
                if (mList != null) {
                    task.setTags(mList);
                    tagsValue.setText(task.getTagNames());
                }
            } else if (requestCode == resultcode_layoutLevel) {
                // Without a "position" extra the index defaults to 3, which maps to level 1; for
                // example position 0 shows levelData[0] and stores level 4.
                int i = data.getIntExtra("position", 3);
                levelValue.setText(levelData.get(i));
                if (i == 0) {
                    task.setPriorityLevel(4L);
                } else if (i == 1) {
                    task.setPriorityLevel(3L);
                } else if (i == 2) {
                    task.setPriorityLevel(2L);
                } else if (i == 3) {
                    task.setPriorityLevel(1L);
                }
            }
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared contacts selection so the next screen that opens the contacts picker
        // does not start with this task's people.
        ContactsActivity.singleSelectEmpsId = "";
        ContactsActivity.multiSelectEmps = new HashMap<String, Emp>();
    }

    /**
     * Empty or null text passes because percent is optional; only values above 100 are rejected,
     * after the field is rewritten to 100.
     */
    private boolean isTrue(String n) {
        if (n != null && !"".equals(n)) {
            if (Float.valueOf(n) > 100) {
                percentValue.setText(String.valueOf(100));
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the ids, empId first with id as fallback, using split or "," when split is null; a
     * null list gives null and an empty list gives an empty string.
     */
    private String toEmpIdString(List<Emp> list, String split) {
        if (list != null ) {
            StringBuffer returnString = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                returnString.append(list.get(i).getEmpId()==null?list.get(i).getId():list.get(i).getEmpId());
                if (i < list.size() - 1) {
                    returnString.append(split == null ? "," : split);
                }
            }
            return returnString.toString();
        }
        return null;
    }

    /**
     * Joins tag ids with the separator: tags with ids 3 and 5 give "3,5"; a null list gives null.
     */
    private String toString(ArrayList<Tag> tags, String split) {
        if (tags != null) {
            StringBuffer returnString = new StringBuffer();
            for (int i = 0; i < tags.size(); i++) {
                returnString.append(tags.get(i).getId());
                if (i < tags.size() - 1) {
                    returnString.append(split == null ? "," : split);
                }
            }
            return returnString.toString();
        }
        return null;
    }

    /**
     * Attached to the estimated-time field; it cuts input back to one decimal place and strips
     * extra leading zeros.
     */
    class TimeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.toString().contains(".")) {
                // More than one digit after the dot is cut to one, so "1.25" becomes "1.2" with
                // the cursor at the end; setText runs the watcher again on the shorter text, which
                // then passes unchanged.
                if (s.length() - 1 - s.toString().indexOf(".") > 1) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 2);
                    estimateUseTimeValue.setText(s);
                    estimateUseTimeValue.setSelection(s.length());
                }
            }
            // A lone dot is cleared, so the field never holds just ".".
            if (s.toString().trim().substring(0).equals(".")) {
                s = "";
                estimateUseTimeValue.setText(s);
            }
            // A leading zero must be followed by a dot: "05" is cut back to "0" with the cursor
            // after it, while "0.5" is kept.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    estimateUseTimeValue.setText(s.subSequence(0, 1));
                    estimateUseTimeValue.setSelection(1);
                    return;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {}
    }

}
