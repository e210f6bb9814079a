/*
 * Hosts the app's five main screens as tabs, switched with five radio buttons. It also receives
 * the instant-messaging stream. Each incoming message has a JSON extra, which is parsed into an
 * IMMessageVO and routed by its msgFrom value. Task, system and chat messages are stored through
 * the DAOs, then posted to mHandler with what 1, 2 or 3. mHandler refreshes whichever screens are
 * open, through their static activity fields. onStart reacts to push flags held in BaseUrls,
 * onResume reconnects the IM client, onDestroy marks unfinished image uploads, and a double back
 * press within two seconds sends the user to the home screen.
 */
package com.welvivia.main.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.update.UmengUpdateAgent;
import com.welvivia.base.activity.BaseTabActivity;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.db.ChatDao;
import com.welvivia.base.db.DbUpdate;
import com.welvivia.base.db.EmpDao;
import com.welvivia.base.db.InstantMessageDao;
import com.welvivia.base.db.RobotDao;
import com.welvivia.base.utils.XmppMessageDispose;
import com.welvivia.chat.activity.ChatActivity;
import com.welvivia.chat.model.Chat;
import com.welvivia.daily.activity.DailyDetailActivity;
import com.welvivia.dinamic.activity.DinamicActivity;
import com.welvivia.dinamic.activity.DinamicDetailActivity;
import com.welvivia.login.activity.LoginActivity;
import com.welvivia.main.model.IMMessageVO;
import com.welvivia.task.activity.TaskActivity;
import com.welvivia.task.activity.TaskTopicActivity;
import com.welvivia.task.model.Topic;
import com.welvivia.todayTask.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;

import java.util.Iterator;

public class MainActivity extends BaseTabActivity implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Each tag names the tab spec added in onCreate, and switchState selects tabs by these tags.
     */
    public static final String TAB_TAG_XINGYUAN = "TAB_TAG_XINGYUAN";
    public static final String TAB_TAG_DINAMIC = "TAB_TAG_DINAMIC";
    public static final String TAB_TAG_WORK = "TAB_TAG_WORK";
    public static final String TAB_TAG_CONTACTS = "TAB_TAG_CONTACTS";
    public static final String TAB_TAG_ME = "TAB_TAG_ME";

    public static final String CURRENT_TAB = "CURRENT_TAB";

    private RadioButton tab_xingyuan, tab_dinamic, tab_work, tab_contacts,
            tab_me;

    /**
     * Index of the selected tab, 0 to 4, in the order the tabs are added. It starts at 0, matching
     * the first tab added.
     */
    private int mState = 0;
    private Intent intentXingyuan, intentDinamic, intentWork, intentContacts,
            intentMe;

    private InstantMessageDao messageDao;
    private EmpDao empDao;
    private ChatDao chatDao;
    private RobotDao robotDao;
    private DbUpdate mDbUpdate;
    private XmppMessageDispose messageDispose;

    /**
     * Gets results from processServerMessage and disposeTask: what 1 carries a Topic, 2 carries
     * nothing (system message), 3 carries a Chat. It is created in a field initializer while the
     * activity is built, so its work runs on the main thread whichever thread posted the message.
     */
    Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            if (msg.what == 1) {
                // 任务话题消息结果
                Topic topic = (Topic) msg.obj;

                // The message list is refreshed when it is open, even if the topic belongs to a
                // task no one is viewing.
                if (XingyuanActivity.activity != null) {
                    XingyuanActivity.activity.onRefresh();
                }

                if (TaskTopicActivity.activity != null) {
                    // The topic is added and marked read only when the open topic screen shows the
                    // same task, compared as strings with case ignored.
                    if (topic.getTaskId().toString()
                            .equalsIgnoreCase(TaskTopicActivity.taskId)) {
                        messageDao.tagMessageReaded(topic.getTaskId());
                        TaskTopicActivity.activity.addNewTopic(topic);
                    }
                }

            } else if (msg.what == 2) {
                // 系统消息结果
                if (XingyuanActivity.activity != null) {
                    XingyuanActivity.activity.onRefresh();
                }

            } else if (msg.what == 3) {
                // 聊天消息结果

                Chat chat = (Chat) msg.obj;
                // The chat is saved both as a message-list entry and as a chat record before the
                // open-screen check, so it is kept even when no chat screen is open.
                messageDao.saveInstantMessage(chat);
                chatDao.saveChat(chat);

                // When the open chat screen shows this chat, the chat is appended there and its
                // message is marked read at once.
                if (ChatActivity.activity != null && ChatActivity.activity.chatId == chat.getChatId()) {
                    ChatActivity.activity.addNewChat(chat);
                    messageDao.tagMessageReaded(chat.getUuid());
                }

                if (XingyuanActivity.activity != null) {
                    XingyuanActivity.activity.onRefresh();
                }
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        UmengUpdateAgent.update(this);
        setContentView(R.layout.activity_main);

        messageDao = new InstantMessageDao(this);
        empDao = new EmpDao(this);
        chatDao = new ChatDao(this);
        robotDao = new RobotDao(this);
        messageDispose = new XmppMessageDispose();
        // All four DAOs must exist before DbUpdate, which takes them all. checkUpdate runs before
        // the tabs are built.
        mDbUpdate = new DbUpdate(this, messageDao, empDao, chatDao, robotDao);
        mDbUpdate.checkUpdate();

        tab_xingyuan = (RadioButton) findViewById(R.id.tab_xingyuan);
        tab_dinamic = (RadioButton) findViewById(R.id.tab_dinamic);
        tab_work = (RadioButton) findViewById(R.id.tab_work);
        tab_contacts = (RadioButton) findViewById(R.id.tab_contacts);
        tab_me = (RadioButton) findViewById(R.id.tab_me);

        // All five buttons share one listener. onCheckedChanged maps the button id to a tab index.
        tab_xingyuan.setOnCheckedChangeListener(this);
        tab_dinamic.setOnCheckedChangeListener(this);
        tab_work.setOnCheckedChangeListener(this);
        tab_contacts.setOnCheckedChangeListener(this);
        tab_me.setOnCheckedChangeListener(this);

        intentXingyuan = new Intent(this, XingyuanActivity.class);
        intentDinamic = new Intent(this, DinamicActivity.class);
        intentWork = new Intent(this, TaskActivity.class);
        intentContacts = new Intent(this, ContactsActivity.class);
        intentMe = new Intent(this, MeActivity.class);

        // The order of these addTab calls defines indexes 0 to 4 used by switchState and
        // onCheckedChanged.
        getTabHost().addTab(
                buildTabSpec(TAB_TAG_XINGYUAN, R.string.title_activity_xingyuan,
                        intentXingyuan));
        getTabHost().addTab(
                buildTabSpec(TAB_TAG_DINAMIC, R.string.title_activity_dynamic,
                        intentDinamic));
        getTabHost().addTab(
                buildTabSpec(TAB_TAG_WORK, R.string.title_activity_work,
                        intentWork));
        getTabHost().addTab(
                buildTabSpec(TAB_TAG_CONTACTS,
                        R.string.title_activity_contacts, intentContacts));
        getTabHost().addTab(
                buildTabSpec(TAB_TAG_ME, R.string.title_activity_me, intentMe));

        // 初始化即时通讯监听
        initIMListenter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the first flag that is true acts on a given onStart.
        if (BaseUrls.isFromJpush) {
            Intent mIntent = new Intent(MainActivity.this,
                    TaskTopicActivity.class);
            mIntent.putExtra("taskId", BaseUrls.taskId);
            startActivity(mIntent);
        } else if (BaseUrls.isFromJpushDaily) {
            Intent mIntent = new Intent(MainActivity.this,
                    DailyDetailActivity.class);
            startActivity(mIntent);
        } else if (BaseUrls.isFromJpushDinamic) {
            // The flag is cleared before the detail screen opens, so a later onStart does not open
            // it again.
            BaseUrls.isFromJpushDinamic = false;
            Intent intent = new Intent(MainActivity.this,
                    DinamicDetailActivity.class);
            intent.putExtra("postId", BaseUrls.postId);
            startActivity(intent);
        } else if (BaseUrls.isFromJpushTaskRemind) {
            // Checking the work button fires onCheckedChanged, which calls switchState(2) and
            // shows the work tab.
            BaseUrls.isFromJpushTaskRemind = false;
            ((RadioButton) findViewById(R.id.tab_work)).setChecked(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A reconnect is tried only when the status is disconnected or kicked offline by another
        // client. Any other status leaves the connection as it is.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED
                || RongIMClient
                        .getInstance()
                        .getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {

            try {
                // The connect callbacks only log. A token rejected as incorrect gets no handling
                // here.
                RongIMClient.connect(BaseUrls.loginEmp.getImToken(),
                        new RongIMClient.ConnectCallback() {

                            @Override
                            public void onTokenIncorrect() {

                            }

                            @Override
                            public void onSuccess(String userId) {
                                Log.e("RongIm connect", "success");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Log.e("RongIm connect", "failed");
                            }
                        });
            } catch (Exception e) {
                // When connect throws, push is stopped, the IM client is disconnected and the push
                // alias and tags are cleared. Then the login screen opens and this activity
                // finishes.
                Intent intent = new Intent();
                JPushInterface.stopPush(mContext);
                RongIMClient.getInstance().disconnect();
                JPushInterface.setAliasAndTags(mContext, null, null, null);

                intent.setClass(mContext, LoginActivity.class);
                startActivity(intent);

                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending uploads are marked before the IM client logs out.
        checkUnUploadImage();
        RongIMClient.getInstance().logout();
    }

    /**
     * checkUnUploadImage:(检测是否有图片没有上传). <br/>
     */
    private void checkUnUploadImage() {
        // Each static map holds records whose image upload has not finished. For each record, the
        // value 2 is written to the stored row that matches the record's local file path. Empty
        // maps are skipped.
        if (TaskTopicActivity.updateImageMap.size() > 0) {
            Iterator iterator = TaskTopicActivity.updateImageMap.keySet()
                    .iterator();
            while (iterator.hasNext()) {
                Topic topic = TaskTopicActivity.updateImageMap
                        .get(iterator.next());
                messageDao.updateTopicUpdateValue(2, topic.getFileLocalPath());
            }
        }

        if (ChatActivity.updateImageMap.size() > 0) {
            Iterator iterator = ChatActivity.updateImageMap.keySet()
                    .iterator();
            while (iterator.hasNext()) {
                Chat chat = ChatActivity.updateImageMap.get(iterator.next());
                chatDao.updateChatUpdateValue(2, chat.getFileLocalPath());
            }
        }
    }

    /**
     * 选中主Tab标签并切换界面.
     *
     * @param state
     */
    public void setCurrentTab(int state) {
        // This is the public way to change tabs. It runs through the same guard as a button tap.
        switchState(state);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checked events switch tabs. The unchecked events that switchState causes are
        // ignored here.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.tab_xingyuan:
                    switchState(0);
                    break;
                case R.id.tab_dinamic:
                    switchState(1);
                    break;
                case R.id.tab_work:
                    switchState(2);
                    break;
                case R.id.tab_contacts:
                    switchState(3);
                    break;
                case R.id.tab_me:
                    switchState(4);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 切换主主菜单界面.
     *
     * @param state 界面状态
     */
    private void switchState(int state) {
        // mState is set before the buttons change, which stops the loop of check events. Example,
        // on tab 0 the user taps Contacts: switchState(3) sets mState to 3; unchecking the buttons
        // fires unchecked events, which are ignored; checking Contacts again calls switchState(3),
        // which returns because mState is already 3; then the tab host shows the Contacts tag.
        if (mState != state) {
            mState = state;
            tab_xingyuan.setChecked(false);
            tab_dinamic.setChecked(false);
            tab_work.setChecked(false);
            tab_contacts.setChecked(false);
            tab_me.setChecked(false);
            switch (mState) {
                case 0:
                    tab_xingyuan.setChecked(true);
                    getTabHost().setCurrentTabByTag(TAB_TAG_XINGYUAN);
                    break;
                case 1:
                    tab_dinamic.setChecked(true);
                    getTabHost().setCurrentTabByTag(TAB_TAG_DINAMIC);
                    break;
                case 2:
                    tab_work.setChecked(true);
                    getTabHost().setCurrentTabByTag(TAB_TAG_WORK);
                    break;
                case 3:
                    tab_contacts.setChecked(true);
                    getTabHost().setCurrentTabByTag(TAB_TAG_CONTACTS);
                    break;
                case 4:
                    tab_me.setChecked(true);
                    getTabHost().setCurrentTabByTag(TAB_TAG_ME);
                    break;
                // A state outside 0 to 4 still updates mState and unchecks every button, but shows
                // no tab.
                default:
                    break;
            }
        }
    }

    /**
     * initIMListenter:(即时通讯服务器监听). <br/>
     */
    private void initIMListenter() {
        // 设置即时通讯监听
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {

            // Each received message is handled in processServerMessage, and false is returned.
            @Override
            public boolean onReceived(io.rong.imlib.model.Message arg0, int arg1) {
                processServerMessage(arg0);
                return false;
            }
        });

        RongIMClient.setOnReceivePushMessageListener(new RongIMClient.OnReceivePushMessageListener() {

            @Override
            public boolean onReceivePushMessage(PushNotificationMessage arg0) {
                // Push notification messages return true and are not processed here.
                return true;
            }
        });
    }

    /**
     * processServerMessage:(即时通讯内容分发). <br/>
     *
     * @param message
     *            即时通讯内部编码
     */
    private void processServerMessage(io.rong.imlib.model.Message message) {
        // One handler Message is created per IM message and filled by whichever branch posts it.
        Message msg = new Message();

        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) // 文本消息
        {
            TextMessage textMessage = (TextMessage) messageContent;
            // The routing data comes from the JSON in the text message's extra, not from its
            // visible text.
            JSONObject jo = JSON.parseObject(textMessage.getExtra());

            IMMessageVO bean = disposeJsonObject(jo);
            String msgFrom = bean.getMsgFrom();

            // A null or unknown msgFrom matches no branch, so nothing is stored or posted.
            if ("Task".equals(msgFrom)) {
                disposeTask(bean, message, msg);
            } else if ("System".equals(msgFrom) || "SystemForDr".equals(msgFrom)) {
                // The system message is saved as a topic, then what 2 is posted with no object, so
                // the handler only refreshes the message list.
                Topic topic = new Topic();
                messageDispose.disposeSystemMessage(bean, topic);
                messageDao.saveInstantSystemMessage(topic);

                msg.what = 2;
                mHandler.sendMessage(msg);
            } else if ("SingleChat".equals(msgFrom)) {
                // The chat is not saved here. The what 3 branch of mHandler saves it.
                Chat chat = new Chat();
                messageDispose.disposeChatMessage(bean, chat);

                msg.obj = chat;
                msg.what = 3;
                mHandler.sendMessage(msg);
            }else if ("NewPost".equals(msgFrom)){
                // A "NewPost" message only shows the red dot, on the UI thread. Nothing is stored
                // and the handler is not used.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.hongdian).setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if (messageContent instanceof ImageMessage) // 图片消息
        {
            // Image, voice and location messages are routed only when msgFrom is "Task". Other
            // content types are dropped.
            ImageMessage imageMessage = (ImageMessage) messageContent;
            JSONObject jo = JSON.parseObject(imageMessage.getExtra());

            IMMessageVO bean = disposeJsonObject(jo);
            String msgFrom = bean.getMsgFrom();

            if ("Task".equals(msgFrom)) {
                disposeTask(bean, message, msg);
            }
        } else if (messageContent instanceof VoiceMessage)// 语音消息
        {
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            JSONObject jo = JSON.parseObject(voiceMessage.getExtra());

            IMMessageVO bean = disposeJsonObject(jo);
            String msgFrom = bean.getMsgFrom();

            if ("Task".equals(msgFrom)) {
                disposeTask(bean, message, msg);
            }
        } else if (messageContent instanceof LocationMessage) // 地理位置消息
        {
            LocationMessage locationMessage = (LocationMessage) messageContent;
            JSONObject jo = JSON.parseObject(locationMessage.getExtra());

            IMMessageVO bean = disposeJsonObject(jo);
            String msgFrom = bean.getMsgFrom();

            if ("Task".equals(msgFrom)) {
                disposeTask(bean, message, msg);
            }
        }
    }

    /**
     * disposeTask:(序列化任务消息). <br/>
     *
     * @param bean
     *            消息体
     * @param message
     *            即时通讯内部编码
     * @param msg
     *            handler用消息内部编码
     */
    private void disposeTask(IMMessageVO bean, io.rong.imlib.model.Message message, Message msg) {
        // The head image and task name are read from the bean before disposeTopicMessage fills the
        // topic. addTopic stores the topic before what 1 is posted, so the refresh it triggers can
        // find it.
        Topic topic = new Topic();
        String ChargeHeadImage = bean.getTaskChargeHeadImage();
        String taskName = bean.getTaskName();
        messageDispose.disposeTopicMessage(message, bean, topic, empDao,
                messageDao);
        messageDao.addTopic(ChargeHeadImage, taskName, topic);

        msg.obj = topic;
        msg.what = 1;
        mHandler.sendMessage(msg);
    }

    /**
     * disposeJsonObject:(服务器JSONObject对象解析). <br/>
     *
     * @param jo
     *            服务器返回的JSONObject对象
     * @return 解析后的消息体对象
     */
    private IMMessageVO disposeJsonObject(JSONObject jo) {
        // Copies a fixed set of keys from the extra. Missing keys read as 0 through getLongValue
        // and getIntValue, and as null through getString and getDouble.
        IMMessageVO bean = new IMMessageVO();

        bean.setTaskId(jo.getLongValue("taskId"));
        bean.setTopicId(jo.getLongValue("topicId"));
        bean.setTaskName(jo.getString("taskName"));
        bean.setAuthorId(jo.getLongValue("authorId"));
        bean.setAuthorName(jo.getString("authorName"));
        bean.setMsgFrom(jo.getString("msgFrom"));
        bean.setAuthorHeadImage(jo.getString("authorHeadImage"));
        bean.setTaskChargeHeadImage(jo.getString("taskChargeHeadImage"));
        bean.setCreateTime(jo.getLongValue("createTime"));
        bean.setContent(jo.getString("content"));
        bean.setReportId(jo.getLongValue("reportId"));
        bean.setPicName(jo.getString("picName"));
        bean.setOriginlPath(jo.getString("originlPath"));
        bean.setThumbnailPath(jo.getString("thumbnailPath"));
        bean.setRecognition(jo.getString("recognition"));
        bean.setVoicePath(jo.getString("voicePath"));
        bean.setVoiceSeconds(jo.getDouble("voiceSeconds"));
        bean.setLabel(jo.getString("label"));
        bean.setLocationX(jo.getString("locationX"));
        bean.setLocationY(jo.getString("locationY"));
        bean.setFileName(jo.getString("fileName"));
        bean.setFilePath(jo.getString("filePath"));
        bean.setFileExt(jo.getString("fileExt"));
        bean.setDisplaySize(jo.getString("displaySize"));
        bean.setChatImage(jo.getString("chatImage"));
        bean.setChatName(jo.getString("chatName"));
        bean.setMsgType(jo.getString("msgType"));
        bean.setChatUuid(jo.getString("chatUuid"));
        bean.setChatPhoneNum(jo.getString("chatPhoneNum"));
        bean.setChatId(jo.getLongValue("chatId"));
        bean.setChatType(jo.getIntValue("chatType"));
        bean.setPath(jo.getString("path"));
        bean.setSmallPath(jo.getString("smallPath"));

        return bean;
    }

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    private Toast mToast;

    /**
     * Cancels the shared toast whatever message arrives.
     */
    private Handler m_Handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            cancelToast();
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isCapturedKey = false;
        // Back key events never reach super.dispatchKeyEvent, and only the first down event of a
        // press counts. Example: a press at 10000 ms with mExitTime 0 shows the toast and sets
        // mExitTime to 10000. A press at 11500 ms is 1500 ms later, within 2000, so the app goes
        // home. A press at 13000 ms instead is 3000 ms later, so the toast shows again.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    showToast("再按一次退出程序");
                    Message delayMsg = new Message();
                    // The toast is cancelled after 1000 ms, but the exit window stays open for
                    // 2000 ms from the press.
                    m_Handler.sendMessageDelayed(delayMsg, 1000);
                    mExitTime = System.currentTimeMillis();
                } else {
                    // The default home activity is resolved and started. This activity is not
                    // finished and stays in the background.
                    PackageManager pm = getPackageManager();
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_HOME);
                    ResolveInfo homeInfo = pm.resolveActivity(homeIntent, 0);
                    ActivityInfo ai = homeInfo.activityInfo;
                    Intent startIntent = new Intent(Intent.ACTION_MAIN);
                    startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startIntent.setComponent(new ComponentName(ai.packageName,
                            ai.name));
                    startActivitySafely(startIntent);
                }
            }
        } else {
            // Keys other than back get the default handling. Its result is returned.
            isCapturedKey = super.dispatchKeyEvent(event);
        }
        return isCapturedKey;
    }

    @Override
    public void showToast(String content) {
        // One Toast is reused, so repeated presses update its text instead of stacking toasts.
        if (mToast == null) {
            mToast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(content);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    private void startActivitySafely(Intent intent) {
        // NEW_TASK is added before starting. A missing activity or a security refusal shows a
        // short toast instead of throwing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
        }
    }

}
