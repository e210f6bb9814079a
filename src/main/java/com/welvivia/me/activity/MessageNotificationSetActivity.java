/*
 * Edits three server-side notification switches and a local push silent period. initView restores
 * the silent-period switch and its times from the "tuisong" preferences and defaults the three
 * switches to on; initData then asks the server for the saved switches and overwrites them.
 * Tapping a switch sends its new state through settingNotification, and a failed request flips the
 * switch back. The silent period needs two steps in order: the start picker stores sh/sm in
 * memory, and only the end picker applies the period to JPush and saves all four values plus the
 * flag.
 */
package com.welvivia.me.activity;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.SystemSettingAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.me.model.Notification;
import com.welvivia.me.model.NotificationListResult;
import com.welvivia.todayTask.R;

import java.util.Calendar;

/**
 * 消息提醒设置
 */

public class MessageNotificationSetActivity  extends BaseActivity implements View.OnClickListener{
    private CheckBox systemMessage;
    private CheckBox mentionMe;
    private CheckBox dynamicNews;
    private CheckBox tuisongMessage;
    private TextView endTime;
    private TextView stratTime;
    //消息推送静默时间段布局
    private LinearLayout tuisongMessage_timeslot;
    /**
     * Both stay -1 until a start time is picked on this screen; they are not loaded from
     * preferences, so a restored start time still has to be picked again before the end picker
     * opens.
     */
    private int sh = -1;
    private int sm = -1;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_message_notification_set);
        initView();
        initData();
    }

    private void initView() {
        // Mode 0 is Context.MODE_PRIVATE; this store holds the flag "isTuisong" and the times
        // under "sh", "sm", "eh" and "em".
        preferences = this.getSharedPreferences("tuisong", 0);
        setTitle(R.string.me_new_message);
        systemMessage = (CheckBox) findViewById(R.id.systemMessage);
        mentionMe = (CheckBox) findViewById(R.id.mentionMe);
        dynamicNews = (CheckBox) findViewById(R.id.dynamicNews);
        tuisongMessage = (CheckBox) findViewById(R.id.tuisongMessage);
        stratTime = (TextView) findViewById(R.id.message_notification_tuisong_timeslot_s);
        endTime = (TextView) findViewById(R.id.message_notification_tuisong_timeslot_e);
        tuisongMessage_timeslot = (LinearLayout) findViewById(R.id.message_notification_tuisong_timeslot);

        //设置默认属性
        systemMessage.setChecked(true);
        // These checked defaults stand until the server reply arrives, and they stay if the
        // request fails or its reply cannot be parsed.
        mentionMe.setChecked(true);
        dynamicNews.setChecked(true);

        //推送静默时间初始化
        if (preferences.getBoolean("isTuisong",false)){
            tuisongMessage.setChecked(true);
            tuisongMessage_timeslot.setVisibility(View.VISIBLE);
            int start_h = preferences.getInt("sh", 0);
            int start_m = preferences.getInt("sm", 0);
            int end_h = preferences.getInt("eh", 0);
            int end_m = preferences.getInt("em", 0);
            // A zero minute is written as "00" and other minutes as plain numbers: 22 and 0 show
            // "22:00", while 7 and 5 show "7:5". Missing keys read as 0.
            stratTime.setText(start_h+":"+(start_m == 0?"00":(start_m)));
            endTime.setText(end_h+":"+(end_m == 0?"00":(end_m)));
        }else{
            tuisongMessage.setChecked(false);
            tuisongMessage_timeslot.setVisibility(View.GONE);
        }

        setViewListener(this, systemMessage, mentionMe, dynamicNews, tuisongMessage, stratTime, endTime);
        LinearLayout main = (LinearLayout) findViewById(R.id.main);
        main.setOnTouchListener(this);
    }

    private void initData() {
        // The request is asynchronous, so the switches can change after the screen is already
        // visible.
        new SystemSettingAPI().getNotificationSetting(new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    NotificationListResult notificationListResult = JSON.parseObject(response, NotificationListResult.class);
                    // A null error code means success; any exception, including one from a reply
                    // without a list, is swallowed and the switches keep their current state.
                    if (notificationListResult.getErrorCode() == null) {
                        for (Notification n: notificationListResult.list) {
                            // The ids "1" for dynamicNews, "2" for mentionMe and "3" for
                            // systemMessage must match the mapping in onClick and in the failure
                            // handler of settingNotification.
                            if("1".equals(n.notificationTypeId)){
                                // enable is compared as text, so any value other than exactly
                                // "true" unchecks the box.
                                if("true".equals(n.enable)){
                                    dynamicNews.setChecked(true);
                                }else{
                                    dynamicNews.setChecked(false);
                                }
                            }

                            if("2".equals(n.notificationTypeId)){
                                if("true".equals(n.enable)){
                                    mentionMe.setChecked(true);
                                }else{
                                    mentionMe.setChecked(false);
                                }
                            }

                            if("3".equals(n.notificationTypeId)){
                                if("true".equals(n.enable)){
                                    systemMessage.setChecked(true);
                                }else{
                                    systemMessage.setChecked(false);
                                }
                            }


                        }

                    }else{
                        showToast(notificationListResult.errorInfo);
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure(Throwable throwable, String msg) {
            }
        }));

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself before its click listener runs, so isChecked here already
        // gives the new state that is sent to the server.
        switch (v.getId()) {
            case R.id.systemMessage:
                // typeId and enable are declared in this case and reused by the later cases,
                // because a switch shares one scope.
                String typeId = "3";
                boolean enable = systemMessage.isChecked();
                settingNotification(typeId, enable);
                break;

            case R.id.mentionMe:
                typeId = "2";
                enable = mentionMe.isChecked();
                settingNotification(typeId, enable);
                break;

            case R.id.dynamicNews:
                typeId = "1";
                enable = dynamicNews.isChecked();
                settingNotification(typeId, enable);
                break;

            case R.id.tuisongMessage:
                //推送静默时间
                enable = tuisongMessage.isChecked();
                // Turning the switch off clears the flag; the old times stay stored but initView
                // reads them only while the flag is true.
                if(!enable){
                    JPushInterface.setSilenceTime(getApplicationContext(),0,0,0,0);
                    tuisongMessage_timeslot.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isTuisong",false);
                    editor.commit();
                    showToast("推送静默时间段已取消！");
                    return;
                }
                // Turning it on only reveals the time row. Nothing is saved until an end time is
                // chosen, so leaving the screen before that keeps the flag false.
                tuisongMessage.setChecked(true);
                tuisongMessage_timeslot.setVisibility(View.VISIBLE);
                break;

            case R.id.message_notification_tuisong_timeslot_s:
                //推送静默时间开始
                Calendar calendar_s = Calendar.getInstance();
                // Both pickers open at the current time in 24-hour mode, because the last
                // constructor argument is true.
                int hour_s = calendar_s.get(Calendar.HOUR_OF_DAY);//获取当前小时
                int minute_s = calendar_s.get(Calendar.MINUTE);//获取当前分钟
                TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The start time is kept only in these fields and shown; it is applied
                        // together with the end time.
                        sh = hourOfDay;
                        sm = minute;
                        stratTime.setText(sh+":"+(sm == 0?"00":(sm)));
                    }
                }, hour_s, minute_s, true);
                timePickerDialog.show();
                break;

            case R.id.message_notification_tuisong_timeslot_e:
                //推送静默时间结束
                if(sh!=-1 && sm!=-1){
                    Calendar calendar_e = Calendar.getInstance();
                    int hour_e = calendar_e.get(Calendar.HOUR_OF_DAY);//获取当前小时
                    int minute_e = calendar_e.get(Calendar.MINUTE);//获取当前分钟
                    TimePickerDialog timePickerDialog_e = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            endTime.setText(hourOfDay+":"+(minute == 0?"00":(minute)));
                            // The period is handed to JPush first and then persisted; commit
                            // writes synchronously, so the next launch sees the new values.
                            JPushInterface.setSilenceTime(getApplicationContext(), sh, sm, hourOfDay, minute);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("isTuisong",true);
                            editor.putInt("sh", sh);
                            editor.putInt("sm", sm);
                            editor.putInt("eh", hourOfDay);
                            editor.putInt("em", minute);
                            editor.commit();

                            showToast("推送静默时间段设置成功！");
                        }
                    }, hour_e, minute_e, true);
                    timePickerDialog_e.show();
                }else{
                    showToast("请选择开始时间！");
                }
                break;
        }
    }

    /**
     * Sends one switch change, with the type id and the state as the text "true" or "false".
     */
    private void settingNotification(final String typeId, final boolean enable) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("typeId",typeId);
        requestParams.put("enable",String.valueOf(enable));

        new SystemSettingAPI().settingNotification(requestParams, new XYHttpResponseHandler(this,new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
                    // With an error code present, the toast shows the code itself rather than
                    // errorInfo.
                    if (baseInfo != null && baseInfo.getErrorCode() == null) {
                        showToast("设置成功");
                    } else {
                        showToast(baseInfo.errorCode);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                // Failure reverts the box to its state before the tap. Any id other than "1" or
                // "2" maps to systemMessage; for example, unchecking mentionMe sends ("2", false),
                // and a failure checks it again.
                CheckBox box = "1".equals(typeId) ? dynamicNews : ("2".equals(typeId) ? mentionMe : systemMessage);
                box.setChecked(!enable);
            }
        }));
    }
}
