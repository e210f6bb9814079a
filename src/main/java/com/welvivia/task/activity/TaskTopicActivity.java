/*
 * Shows one task's discussion as a chat screen. It loads the task named by the launching intent's
 * "taskId" extra and keeps it as a header entry at index 0 of mListData. The discussion rows after
 * it come either from the local InstantMessageDao cache or from paged server replies that are
 * merged into the cache. Sending is split between helper objects built with this activity and
 * public methods here (sendTopicSuccess, showPicInList, the update...InList methods) that append
 * rows and rewrite the cache. Long-press, pull-to-refresh and the "more" action sheet share the
 * long-pressed topic, the page counter and the static taskId, and enter/leave notices go to the
 * server as the screen resumes and pauses.
 */
package com.welvivia.task.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.ActionSheet;
import com.welvivia.android.utils.FileUtil;
import com.welvivia.base.activity.BaseFragmentActivity;
import com.welvivia.base.api.TaskAPI;
import com.welvivia.base.api.TopicAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.db.InstantMessageDao;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.login.model.Emp;
import com.welvivia.main.activity.ContactsActivity;
import com.welvivia.map.activity.LocationListActivity;
import com.welvivia.task.adapter.TaskChatAdapter;
import com.welvivia.task.model.Attachment;
import com.welvivia.task.model.Task;
import com.welvivia.task.model.TaskResult;
import com.welvivia.task.model.Topic;
import com.welvivia.task.model.TopicForServer;
import com.welvivia.task.model.TopicForServerResult;
import com.welvivia.task.model.TopicResult;
import com.welvivia.task.utils.FileSendUtils;
import com.welvivia.task.utils.MyPressDialog;
import com.welvivia.task.utils.PhotoSendUtils;
import com.welvivia.task.utils.TextUtils;
import com.welvivia.task.utils.VoiceUtils;
import com.welvivia.todayTask.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * Acts as its own click, pull-to-refresh, action-sheet and press-dialog listener, so onClick,
 * onRefresh, onOtherButtonClick, leftOnclick and rightOnclick all run on this one instance and
 * share its fields.
 */
public class TaskTopicActivity extends BaseFragmentActivity implements View.OnClickListener, XListView.IXListViewListener, ActionSheet.ActionSheetListener, MyPressDialog.IDialogOnclickInterface{

    private LinearLayout inputTextMessage;
    private LinearLayout inputVoiceMessage;
    public TableLayout moreTypeMessage;
    public EditText msgText;
    public ImageView atSomebody;
    public ImageView showKeyborad;
    public ImageView showVoice;
    public ImageView addMore;
    public ImageView send;

    private Button selectPic;
    private Button takePhoto;
    private Button sendLocation;
    private Button sendFile;//点击发送文件

    /**
     * Set from the intent in initData and read as a string by nearly every request and DAO call.
     * It is static, so the value is the task of whichever instance ran initData last.
     */
    public static String taskId = "";
    /**
     * Points at the live screen from initView until finish or onDestroy sets it back to null.
     */
    public static TaskTopicActivity activity;//插入消息后刷新Ui

    private XListView listview;
    /**
     * After a successful task load, index 0 holds mTopic, the task header; the rows after it are
     * discussion topics. Several methods rebuild the list as header plus DAO rows, so anything
     * added here without being saved to the DAO disappears on the next rebuild.
     */
    public List<Topic> mListData = new ArrayList<Topic>();
    private TaskChatAdapter mAdapter;

    public InputMethodManager inputManager;
    public InstantMessageDao messageDao;

    /**
     * True means the next onRefresh starts over at page 1 and wipes this task's cached topics; it
     * is set again by push-opened loads and by returning from REQUESTCODE_LOOKTASK.
     */
    private boolean isFirst = true;
    /**
     * Number of the page the next getTopicList call will request; onRefresh advances it after each
     * request and failures step it back, never below 1.
     */
    private Integer pageNumber = 1;

    private Task mTask;
    private TaskResult mTaskResult;
    /**
     * Header entry holding only the task; getTopicList and the rebuild methods always put it back
     * at index 0.
     */
    public Topic mTopic;

    private File tempFile;

    private TextUtils mTextUtils;
    public FileSendUtils mFileSendUtils;
    private VoiceUtils mVoiceUtils;
    public PhotoSendUtils mPhotoSendUtils;

    public static HashMap<String,Topic> updateImageMap = new HashMap<String, Topic>();
    /**
     * Request codes for startActivityForResult and the photo helper, matched in onActivityResult;
     * all of them are handled only when the result is RESULT_OK.
     */
    public static final int REQUESTCODE_LOOKTASK = 1001;
    public static final int REQUESTCODE_AT = 1002;
    public static final int REQUESTCODE_PIC = 1003;
    public static final int REQUESTCODE_TAKEPHOTO = 1004;
    public static final int REQUESTCODE_LOCATION = 1005;
    public static final int REQUESTCODE_FILE = 1006;

    public TopicAPI topicAPI = new TopicAPI();
    
    /**
     * Makes the next loadTaskTopic skip the cache and refresh from the server; it is cleared as
     * soon as that refresh is chosen.
     */
    boolean isNeedRefresh = false;
    /**
     * Set by the first-page refresh so that getTopicList drops cached attachments of each received
     * topic and rebuilds them from the server reply; reset once a page has been merged.
     */
    public boolean isNeedClearAttachemnts = false;//是否需要删除关联topic的附件
    
    private MyPressDialog myPressDialog;
    /**
     * The long-pressed row view, its position and its topic, stored by the long-click listener for
     * the dialog callbacks leftOnclick, rightOnclick and onCancel.
     */
    private View currentItemView;
    private int longClickPosition;
    private Topic topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before initData, because the task-load callback writes into mAdapter
        // and listview.
        addContentView(R.layout.activity_tasktopic);
        initView();
        initData();
    }

    private void initView() {
        setTitle(R.string.taskTopic);
        setMoreBtnVisiable();
        // Published before any request is sent, so the static reference is set by the time a reply
        // arrives.
        activity = this;
        listview=(XListView) findViewById(R.id.formclient_listview);
        mAdapter = new TaskChatAdapter(this,listview);
        listview.setAdapter(mAdapter);
        // Only pull-down refresh is enabled; onLoadMore is left empty because load-more is turned
        // off here.
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(false);
        listview.setXListViewListener(this);

        inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        msgText = (EditText) findViewById(R.id.inputMessage);
        atSomebody = (ImageView) findViewById(R.id.atSomebody);
        showKeyborad = (ImageView) findViewById(R.id.showKeyborad);
        showVoice = (ImageView) findViewById(R.id.showVoice);
        addMore = (ImageView) findViewById(R.id.addMore);
        send = (ImageView) findViewById(R.id.sendText);

        selectPic = (Button)findViewById(R.id.selectPic);
        takePhoto = (Button)findViewById(R.id.takePhoto);
        sendLocation = (Button)findViewById(R.id.sendLocation);
        sendFile = (Button)findViewById(R.id.sendFile);

        inputTextMessage = (LinearLayout) findViewById(R.id.inputTextMessage);
        inputVoiceMessage = (LinearLayout) findViewById(R.id.inputVoiceMessage);
        moreTypeMessage = (TableLayout) findViewById(R.id.moreTypeMessage);

        // Every view in this list reports to onClick, which dispatches on the view id.
        setViewListener(this,atSomebody,showKeyborad,showVoice,addMore,send,selectPic,takePhoto,sendLocation,sendFile,inputTextMessage,inputVoiceMessage,moreTypeMessage,mMoreBtn);
        // Each helper is built with this activity, and its init call runs once here before any
        // input can reach it.
        mVoiceUtils = new VoiceUtils(this);
        mVoiceUtils.initRecord();

        mTextUtils = new TextUtils(this);
        mTextUtils.initMsgTextListener();

        mPhotoSendUtils = new PhotoSendUtils(this);
        mFileSendUtils = new FileSendUtils(this);
        
        myPressDialog = new MyPressDialog(this, R.style.MyDialogStyle);
        // Only rows whose author id matches the logged-in employee get the blue highlight and the
        // copy/delete dialog. Both paths return false, so the long click is reported as not
        // consumed.
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                    final View view, int position, long id) {
                topic = (Topic)listview.getItemAtPosition(position);
                if(BaseUrls.loginEmp.getId() == topic.getAuthorId()){
                    // 屏幕密度
                    float density = mContext.getResources().getDisplayMetrics().density;
                    // Converts 70 dp to pixels, and the +0.5 rounds when it is cast to int: at
                    // density 2.0 this gives 140.5, cast to 140 px.
                    float dx = 70.0f * density +  0.5f;

                    int[] p = new int[2];
                    view.getLocationOnScreen(p);
                    
                    final LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.linearLayout1);
                    final TextView msg = (TextView)view.findViewById(R.id.msg_text);
                    msg.setTextColor(getResources().getColor(com.welvivia.android.R.color.blue));
                    
                    currentItemView = view;
                    longClickPosition = position;

                    DisplayMetrics dm = new DisplayMetrics();
                    Display display = getWindowManager().getDefaultDisplay();
                    display.getMetrics(dm);
                    WindowManager.LayoutParams lp = myPressDialog.getWindow().getAttributes();
                    // With LEFT|BOTTOM gravity, lp.x counts from the left edge and lp.y upward
                    // from the bottom. For a 1080×1920 display, a 400×120 bubble, dx 140 and a row
                    // top p[1]=800: x = 1080-400-140 = 540 and y = 1920-800-120+25 = 1025, which
                    // places the dialog next to the pressed bubble.
                    lp.gravity =  Gravity.LEFT | Gravity.BOTTOM;
                    lp.x = display.getWidth() - (int)linearLayout.getWidth()  - (int)dx;  // 新位置X坐标
                    lp.y = display.getHeight() - p[1]   - (int)linearLayout.getHeight() + 25; // 新位置Y坐标

                    myPressDialog.getWindow().setAttributes(lp);
                    myPressDialog.setCanceledOnTouchOutside(true);
                    myPressDialog.show();
                }
                return false;
            }
        });
        
        // Runs when the dialog is cancelled, for example by a touch outside it. A plain dismiss()
        // does not call this listener, which is why leftOnclick resets the text colour itself.
        myPressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                TextView  msg = (TextView) currentItemView.findViewById(R.id.msg_text);
                msg.setTextColor(getResources().getColor(com.welvivia.android.R.color.black));
            }
        });
    }

    private void initData(){
        // Must run before LoadTask, since the request and every later DAO call use this static
        // value.
        taskId = getIntent().getStringExtra("taskId");
        messageDao =new InstantMessageDao(this);
        LoadTask();
    }

    //Load Task
    private void LoadTask(){
        // Fetches the task, then on success with no error code either clears the push flag and the
        // stored reminder for a task that no longer exists, or resets the list to just the new
        // header and goes on to intoTask and loadTaskTopic. Any exception while parsing or
        // applying the reply only shows a toast, and a transport failure does nothing.
        RequestParams requestParams = new RequestParams();
        requestParams.put("id",taskId);
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.getTaskInfo(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {

            @Override
            public void onSuccess(String response) {
                try{
                    mTaskResult = JSON.parseObject(response, TaskResult.class);
                    if(mTaskResult != null && mTaskResult.getErrorCode() == null){
                        if(mTaskResult.object == null){
                            showToast("任务不存在，请确认您是否更换了账号！");
                            BaseUrls.isFromJpush = false;
                            messageDao.deleteOneInstantMessage(Long.parseLong(taskId));//删除仅提醒消息
                        }else{
                            mTopic = new Topic();
                            mTask = mTaskResult.object;
                            mTopic.setTask(mTask);
                            // Clearing before adding the header means each reload, including the
                            // ones after finish or restart, starts from a one-row list that
                            // loadTaskTopic then fills.
                            mListData.clear();
                            mListData.add(0, mTopic);
                            mAdapter.notifyDataSetChanged();
                            
                            intoTask(mTask.getId());
                            loadTaskTopic();
                        }
                    }
                }catch(Exception e){
                    showToast("网络异常！");
                }
            }
            
            @Override
            public void onFailure(Throwable throwable, String msg) {
                
            }
        }));
    }

    //loadTaskTopic
    private void loadTaskTopic(){
        // Opening from a push always goes to the server, with isFirst forced so the page counter
        // and the cache are reset. Otherwise cached rows are appended and the list scrolls to the
        // bottom, unless the cache is empty or isNeedRefresh asks for a server reload.
        if(BaseUrls.isFromJpush){
            BaseUrls.isFromJpush = false;
            isFirst = true;
            onRefresh();
        }else{
            List<Topic> mList = messageDao.findTopicByTaskId(taskId);//从本地取历史消息
            if(mList == null || mList.size() == 0 || isNeedRefresh){//如果本地没有缓存消息，那么刷新
                isNeedRefresh = false;
                onRefresh();
            }else{
                mListData.addAll(mList);
                listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    //读取TopicList
    private void getTopicList(){
        // Requests the page in pageNumber and converts each server topic into a local Topic that
        // is saved to the DAO. The page is then placed between the header and the rows already
        // shown, so every pull adds its page above the earlier ones. stopRefresh runs on every
        // reply path, so the pull indicator always closes.
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", pageNumber.toString());
        requestParams.put("id", taskId+"");
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.getTopicList(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String response) {
                try{
                    TopicForServerResult topicForServerResult = JSON.parseObject(response, TopicForServerResult.class);
                    if(topicForServerResult != null && topicForServerResult.getErrorCode() == null && topicForServerResult.list != null&&topicForServerResult.list.size() > 0){

                        // Keeps the rows already shown, minus the header at index 0, so they can
                        // be appended after the new page.
                        List<Topic> topicListOld = new ArrayList<Topic>();
                        topicListOld.addAll(mListData);
                        if(topicListOld.size() >= 1){
                            topicListOld.remove(0);
                        }

                        List<Topic> topicListNew = new ArrayList<Topic>();
                        topicListNew.add(0,mTopic);
                        for (TopicForServer tfs : topicForServerResult.list) {
                            Topic topic = new Topic();
                            topic.setAuthorHeadImg(tfs.getCreator().getPath());
                            topic.setAuthorId(tfs.getCreator().getId());
                            topic.setAuthorName(tfs.getCreator().getName());
                            topic.setContent(tfs.getContent());
                            topic.setCreateDate(Long.valueOf(tfs.getCreateDate()));
                            // Both id and topicId take the server id, so DAO lookups by topicId
                            // match the server from then on.
                            topic.setId(Long.valueOf(tfs.getId()));
                            if(tfs.getLocation() != null){
                                topic.setLabel(tfs.getLocation().getLabel());
                                topic.setLocationX(tfs.getLocation().getLocationX());
                                topic.setLocationY(tfs.getLocation().getLocationY());
                            }
                            topic.setMsgType(tfs.getMsgType());
                            if(tfs.getVoice() != null){
                                topic.setRecognition(tfs.getVoice().getRecognition());
                                topic.setVoiceSeconds(tfs.getVoice().getVoiceSeconds());
                                topic.setVoicePath(tfs.getPath());
                            }
                            topic.setTopicId(Long.valueOf(tfs.getId()));
                            topic.setOriginlPath(tfs.getPath());
                            topic.setThumbnailPath(tfs.getSmallPath());
                            topic.setTask(mTask);
                            topic.setTaskId(mTask.getId());
                            topic.setPicName(new Date().getTime()+".png");//不做显示
                            
                            // Runs before the cached attachments are read, so after a first-page
                            // refresh the lookup below finds nothing and the attachments are
                            // rebuilt from this reply.
                            if(isNeedClearAttachemnts){
                                messageDao.deleteAllAttachmentByTopicId(topic.getTopicId());
                            }

                            // Cached attachments take priority. Server attachments are converted
                            // and saved only when the cache has none, and the content then shows a
                            // file name: with several attachments, it keeps the last one's name.
                            List<Attachment> list = messageDao.getAttachments(tfs.getId());//从本地文件从读
                            if(list != null &&list.size()>0){
                                topic.setAttachments(list);
                            }else{
                                if(tfs.getAttachments() != null){//文件从服务器下载
                                    List<Attachment> attachments = new ArrayList<Attachment>();
                                    for (TopicForServer.Attachment att : tfs.getAttachments()) {
                                        Attachment attachment = new Attachment();
                                        attachment.setAllPath(att.getAllPath());
                                        attachment.setDisplaySize(att.getDisplaySize());
                                        attachment.setFileName(att.getFileName());
                                        attachment.setFileType(att.getFileType());
                                        attachment.setFullPathAbbr(att.getFullPathAbbr());
                                        attachment.setFullPathOriginal(att.getFullPathOriginal());
                                        attachment.setId(att.getId());
                                        attachment.setIsPicture(att.getIsPicture());
                                        attachment.setUploadDate(att.getUploadDate());
                                        attachment.setUploadLocation(att.getUploadLocation());
                                        attachment.setTopicId(Long.valueOf(tfs.getId()));
                                        messageDao.saveAttachment(attachment);
                                        topic.setContent(attachment.getFileName());//显示文件名
                                        attachments.add(attachment);
                                    }
                                    topic.setAttachments(attachments);
                                }
                            }
                            topicListNew.add(topic);
                            messageDao.saveTopic(topic);
                        }
                        isNeedClearAttachemnts = false;
                        topicListNew.addAll(topicListOld);
                        mListData.clear();
                        mListData.addAll(topicListNew);
                        mAdapter.notifyDataSetChanged();
                        // The header plus the new page take positions 0 to n, so selecting n + 1
                        // lands on the first row shown before the pull; with 20 returned topics it
                        // selects position 21.
                        listview.setSelection(topicForServerResult.list.size() + 1);
                    }else{
                        // An empty or error reply with no rows shown puts the header back; with
                        // rows already shown it only reports that there is nothing more.
                        if(mListData.size() == 0){
                            mListData.add(0,mTopic);
                            mAdapter.notifyDataSetChanged();
                        }else{
                            showToast("没有更多讨论了！");
                        }
                    }
                }catch(Exception e){
                    showToast("网络异常！");
                    // Undoes onRefresh's advance. If the second pull, sent with page 2, fails,
                    // pageNumber goes from 3 back to 2 and the next pull asks for page 2 again.
                    if (pageNumber > 1) pageNumber--;
                }
                listview.stopRefresh();
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                if (pageNumber > 1) pageNumber--;
                listview.stopRefresh();
            }
        }));
    }
    
    //intoTask
    private void intoTask(Long id){
        // Tells the server the user is viewing this task; the reply is ignored and the handler
        // gets no context. It is called after each successful task load and from onResume.
        RequestParams requestParams = new RequestParams("taskId",id);
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.intoTask(requestParams, new XYHttpResponseHandler(new XYHttpResponseInterface() {

            @Override
            public void onSuccess(String response) {
            }
            
            @Override
            public void onFailure(Throwable throwable, String msg) {
                
            }
        }));
    }

    //leaveTask
    private void leaveTask(Long id){
        // Counterpart of intoTask, sent from onPause and finish(); the reply is ignored.
        RequestParams requestParams = new RequestParams("taskId",id);
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.leaveTask(requestParams, new XYHttpResponseHandler(new XYHttpResponseInterface() {

            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailure(Throwable throwable, String msg) {

            }
        }));
    }

    public void addNewTopic(final Topic topic){
        // Posts the work to the UI thread, so it can be called from any thread. The row is only
        // added to the list, not to the DAO, so a later rebuild from the DAO would drop it.
        runOnUiThread(new Runnable() {
            public void run() {
                mListData.add(topic);
                mAdapter.notifyDataSetChanged();
                listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        });
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
        // Stops audio playback that the adapter's player may still be running once the screen is
        // destroyed.
        if(mAdapter.myPlayer != null && mAdapter.myPlayer.isPlaying()){
            mAdapter.myPlayer.pause();
        }
    }

    @Override
    public void finish() {
        // This no-argument override closes the screen; the private finish(String) further down
        // instead marks the task complete on the server.
        super.finish();
        leaveTask(Long.parseLong(taskId));
        activity = null;
    }

    @Override
    public void onRefresh() {
        // The first refresh empties the list, header included, and deletes this task's cached
        // topics so the server pages replace them. An empty reply then restores the header through
        // getTopicList's else branch.
        if(isFirst){
            isFirst = false;
            pageNumber = 1;
            mListData.clear();
            if(mTask != null){
                messageDao.deleteAllByTaskId(mTask.getId());
                isNeedClearAttachemnts = true;
            }
            listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);//不断滚动
        }else{
            listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);//仅在列表底部时自动滚动
        }
        // getTopicList reads pageNumber when it builds its parameters, before the reply arrives.
        // The increment below therefore affects only the next request. The first refresh asks for
        // page 1 and the next pull asks for page 2; a failed request takes the increment back.
        getTopicList();
        pageNumber++;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        // Visibility of the text row, the voice row and the more-types panel is switched here, and
        // at most one of the two input rows is shown at a time.
        switch(v.getId()){
            case R.id.inputMessage:
                moreTypeMessage.setVisibility(View.GONE);
                break;

            case R.id.addMore:
                // Toggles the panel between GONE and VISIBLE and leaves an INVISIBLE panel as it
                // is.
                if(moreTypeMessage.getVisibility() == View.GONE){
                    moreTypeMessage.setVisibility(View.VISIBLE);
                }else if (moreTypeMessage.getVisibility() == View.VISIBLE){
                    moreTypeMessage.setVisibility(View.GONE);
                }
                hideKeyborad();
                break;

            case R.id.selectPic:
                mPhotoSendUtils.choosePicNew(REQUESTCODE_PIC);
                break;
            
            case R.id.takePhoto:
                // The photo file is kept in tempFile so onActivityResult can check that the camera
                // actually wrote it.
                tempFile = mPhotoSendUtils.getPhotoFile();
                mPhotoSendUtils.takePhoto(tempFile,REQUESTCODE_TAKEPHOTO);
                break;

            case R.id.sendLocation:
                Intent intent = new Intent();
                intent.setClass(mContext, LocationListActivity.class);
                startActivityForResult(intent, REQUESTCODE_LOCATION);
                break;

            case R.id.showKeyborad:
                inputTextMessage.setVisibility(View.VISIBLE);
                inputVoiceMessage.setVisibility(View.GONE);
                moreTypeMessage.setVisibility(View.GONE);
                break;

            case R.id.showVoice:
                inputTextMessage.setVisibility(View.GONE);
                inputVoiceMessage.setVisibility(View.VISIBLE);
                moreTypeMessage.setVisibility(View.GONE);
                hideKeyborad();
                break;

            case R.id.atSomebody:
                Intent intent1 = new Intent();
                intent1.setClass(mContext, ContactsActivity.class);
                intent1.putExtra("multiSelect","true");
                startActivityForResult(intent1, REQUESTCODE_AT);
                break;

            case R.id.sendText:
                mTextUtils.sendTextMessage();
                moreTypeMessage.setVisibility(View.GONE);
                break;
                
            case R.id.sendFile:
                // Accepts any openable content; the allowed extensions and the size limit are
                // checked later in disposeFileMessage.
                Intent intentFIle = new Intent(Intent.ACTION_GET_CONTENT);
                intentFIle.setType("*/*");
                intentFIle.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intentFIle, REQUESTCODE_FILE);
                break;
            
            case R.id.more:
                // Only the task's person in charge or its creator gets four options, and the third
                // one reads "finish" or "restart" depending on getFinishDate. The others get two
                // options, so indices 2 and 3 in onOtherButtonClick can only come from the
                // four-option sheet.
                setTheme(com.welvivia.android.R.style.ActionSheetStyleIOS7);
                boolean canModifyTask = false;
                String third = "";
                if((mTask.getChargeId() != null &&mTask.getChargeId().equals(BaseUrls.loginEmp.getId())) || (mTask.getCreatorId() != null &&mTask.getCreatorId().equals(BaseUrls.loginEmp.getId()))){
                    canModifyTask = true;
                    if(mTask.getFinishDate() == null){
                        third = "完成任务";
                    }else{
                        third = "重启任务";
                    }
                }
                Long d = messageDao.isTop(Long.valueOf(taskId));
                String first;
                // The task counts as unpinned when isTop returns null or 0.
                if(d == null || d == 0){
                    first = "置顶任务";
                }else{
                    first = "取消置顶";
                }
                if(canModifyTask){
                    ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles(first,"返回顶部",third,"删除任务")
                    .setCancelableOnTouchOutside(true).setListener(this).show();   
                }else{
                    ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles(first,"返回顶部")
                    .setCancelableOnTouchOutside(true).setListener(this).show();
                }
                break;
        }
        
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 pins or unpins the task. If toTop fails, the last list row is saved as an
        // instant message and pinning is tried again; with only the header in the list (size 1)
        // pinning is refused.
        if(index == 0){
            Long d = messageDao.isTop(Long.valueOf(taskId));
            if(d == null || d == 0){
                if(messageDao.toTop(Long.valueOf(taskId))){
                    showToast("置顶成功！");
                }else{
                    if(mListData.size() > 1){
                        Topic topic = mListData.get(mListData.size() - 1);
                        messageDao.saveInstantMessage(mTask.getChargeHeadImg(),mTask.getName(),topic);
                        messageDao.toTop(Long.valueOf(taskId));
                        showToast("置顶成功！");
                    }else{
                        showToast("当前任务没有讨论，无法置顶！");
                    }
                }
            }else{
                messageDao.cancelTop(Long.valueOf(taskId));
                showToast("取消置顶成功！");
            }
        }else if(index == 1){
            listview.setSelection(0);//回到顶部
        }else if(index == 2){
            // finish(taskId) here is the private overload that completes the task on the server,
            // not Activity.finish().
            if(mTask.getFinishDate() != null){
                restart(taskId);
            }else{
                finish(taskId);
            } 
        }else if(index == 3){
            delete(taskId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored for all request
        // codes.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUESTCODE_AT){
                @SuppressWarnings("unchecked")
                ArrayList<Emp> atemps = (ArrayList<Emp>) data.getSerializableExtra("selectedEmps");

                String atNames = "";
                // Each selected contact adds " @Name" to the text and an id-to-name entry to
                // atMap, keyed by empId or, when empId is null, by id. For example "hi" with Ann
                // and Bo becomes "hi @Ann @Bo ", with the cursor at the end.
                for(Emp e : atemps){
                    atNames = atNames +" @"+ e.getName();
                    mTextUtils.atMap.put(String.valueOf(e.getEmpId() == null?e.getId():e.getEmpId()),e.getName());
                }

                String msg = msgText.getEditableText().toString().trim();
                msg = msg + atNames + " ";
                msgText.setText(msg);
                msgText.requestFocus();
                //设置光标在最后
                msgText.setSelection(msg.length());
                inputManager.showSoftInput(msgText, 0);
                
                // Replaced with a new empty map so the next contact pick starts with no selection.
                ContactsActivity.multiSelectEmps = new HashMap<String, Emp>();
            }else if(requestCode == REQUESTCODE_PIC){
                if (data != null) {
                    ArrayList<String> listfile = new ArrayList<String>();
                    Bundle bundle = data.getExtras();
                    if (bundle == null || bundle.getStringArrayList("files") == null) {
                        // No selected result
                    } else {
                        listfile = bundle.getStringArrayList("files");
                        // The "HD" flag is passed on to originalOrCompression together with the
                        // chosen paths.
                        boolean HD = bundle.getBoolean("HD");
                        if (listfile != null && listfile.size() > 0 ) {
                            mPhotoSendUtils.originalOrCompression(listfile,HD);
                        }
                    }
                }
            }else if(requestCode == REQUESTCODE_TAKEPHOTO){
                // Relies on the tempFile stored in onClick; nothing is sent if the camera left no
                // file.
                if(tempFile != null && tempFile.exists()){
                    mPhotoSendUtils.selectPhotoFromTakePic(tempFile.getAbsolutePath());
                }
            }else if(requestCode == REQUESTCODE_LOCATION){
                String name = data.getStringExtra("name");
                // Latitude and longitude default to 0 when the extras are missing.
                double lat = data.getDoubleExtra("lat", 0);
                double lon = data.getDoubleExtra("lon", 0);

                sendLocationMessage(name,lat,lon);//发送地理位置消息
            }else if(requestCode == REQUESTCODE_LOOKTASK){
                // Both flags make the reload skip the cache and restart paging at page 1.
                isNeedRefresh =true;
                isFirst = true;
                LoadTask();
            }else if(requestCode == REQUESTCODE_FILE){//选取文件
                Uri uri = data.getData();
                disposeFileMessage(uri);
            }
        }
    }

    private void disposeFileMessage(Uri uri){
        // Turns the picked Uri into a file path. A content Uri is resolved through its "_data"
        // column, and any error during that query leaves the path empty; other schemes also leave
        // it empty.
        String filePath = "";
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = { "_data" };
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);//"/mnt/sdcard/FileName.mp3"
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }

        String type = "";
        // The extension after the last dot is compared case-sensitively, so "a.PDF" yields "PDF"
        // and is rejected, and an empty path has no dot and is rejected too.
        int index = filePath.lastIndexOf(".");
        if(index != -1){
            type = filePath.substring(index + 1);
        }
        if(!"doc".equals(type) && !"docx".equals(type) && !"xls".equals(type) && !"xlsx".equals(type) && !"ppt".equals(type) && !"pptx".equals(type) && !"pdf".equals(type) && !"txt".equals(type) && !"zip".equals(type)){
            showToast("不支持的文件类型");
        }else{
            File file = new File(filePath);
            try{//获取文件大小
                long size = FileUtil.getFileSize(file);
                if(size > 0){
                    // Integer division by 1048576 rounds down to whole MiB: 10,485,759 bytes gives
                    // 9 and is sent, while 10,485,760 gives 10 and is refused.
                    if((int)(size/1048576)>= 10){//大于10M
                        showToast("文件大小不能超过10M");
                    }else{
                        mFileSendUtils.senFileMessage(new File(filePath));
                    }
                }else{
                    showToast("文件不存在");
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private void sendLocationMessage(String name,double lat,double lon){
        moreTypeMessage.setVisibility(View.GONE);
        // The location row is added to the list only in sendTopicSuccess, after the server accepts
        // it; if the request fails, no row appears.
        final Topic topic = new Topic();
        wrapSenderTopicWithCommonInfo(topic, "Location");
        topic.setLabel(name);
        // Latitude is stored as locationX and longitude as locationY, both as decimal strings.
        topic.setLocationX(lat+"");
        topic.setLocationY(lon+"");

        topicAPI.createLocationTopic(taskId,lat+"",lon+"",name, new XYHttpResponseHandler(this,new XYHttpResponseInterface() {

            @Override
            public void onSuccess(String response) {
                sendTopicSuccess(topic, response);
            }

            @Override
            public void onFailure(Throwable throwable, String msg) {
                
            }
        }));
    }

    //发送topic成功
    public void sendTopicSuccess(Topic topic,String response){
        // Requires topic.getTask() to be set, as wrapSenderTopicWithCommonInfo does. On success
        // the row takes the server topic id, is appended to the list and cached, and the task's
        // messages are marked read.
        TopicResult topicResult = JSON.parseObject(response, TopicResult.class);
        if(topicResult.getErrorCode() == null){
            topic.setTopicId(topicResult.object.getTopicId());
            mListData.add(topic);
            mAdapter.notifyDataSetChanged();
            messageDao.addTopic(topic.getTask().getChargeHeadImg(),topic.getTask().getName(),topic);//目前是收到谁的消息，就将msg显示为谁
            messageDao.tagMessageReaded(topic.getTaskId());
        }
    }

    //发送图片，插入消息列表
    public void showPicInList(Topic topic){
        // Adds the picture row before the upload finishes; the update...InList methods later find
        // it by its local file path.
        mListData.add(topic);
        mAdapter.notifyDataSetChanged();
        messageDao.addTopicOnly(topic);
    }

    //发送图片成功更新列表
    public void updateSuccessPicInList(Topic topic,String response){
        // On success the cached row, found by local path, gets the server id and state 0. The list
        // is then rebuilt from the header plus the DAO, so the shown row reflects the stored
        // state.
        TopicResult topicResult = JSON.parseObject(response, TopicResult.class);
        if(topicResult.getErrorCode() == null){
            topic.setTopicId(topicResult.object.getTopicId());
            topic.setUpdateState(0);
            messageDao.updateTopicIdAndUpdate(topic.getTopicId(), 0, topic.getFileLocalPath());
            messageDao.saveInstantMessage(mTask.getChargeHeadImg(),mTask.getName(), topic);
            messageDao.tagMessageReaded(topic.getTaskId());

            mListData.clear();
            mListData.add(0, mTopic);
            mListData.addAll(messageDao.findTopicByTaskId(taskId));
            mAdapter.notifyDataSetChanged();
        }
    }

    //发送文件成功更新列表
    public void updateSuccessFileInList(Topic topic,String response){
        TopicResult topicResult = JSON.parseObject(response, TopicResult.class);
        if(topicResult.getErrorCode() == null){
            // The old id is read before it is overwritten, so attachments saved under it can be
            // moved to the server id, for example from X to Y. The topic row itself is found by
            // create date and task id.
            long oldTopicId = topic.getTopicId();
            long newTopicId = topicResult.object.getTopicId();
            topic.setTopicId(newTopicId);
            topic.setUpdateState(0);
            messageDao.updateTopicIdAndUpdate(topic.getTopicId(), 0, topic.getCreateDate(),Long.parseLong(taskId));
            messageDao.updateTopicIdInAttachment(oldTopicId,newTopicId);
            messageDao.saveInstantMessage(mTask.getChargeHeadImg(),mTask.getName(), topic);
            messageDao.tagMessageReaded(topic.getTaskId());
            
            mListData.clear();
            mListData.add(0, mTopic);
            
            mListData.addAll(messageDao.findTopicByTaskId(taskId));
            mAdapter.notifyDataSetChanged();
        }
    }

    //发送图片失败更新列表
    public void updateFailPicInList(Topic topic){
        // Marks the cached row with state 2 by local path, then rebuilds the list from the DAO so
        // the shown row reflects that state.
        messageDao.updateTopicUpdateValue(2, topic.getFileLocalPath());
        mListData.clear();
        mListData.add(0, mTopic);

        mListData.addAll(messageDao.findTopicByTaskId(taskId));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fills in the author from the logged-in employee, the create time in milliseconds and the
     * task, before a topic is sent.
     */
    public void wrapSenderTopicWithCommonInfo(Topic topic,String msgType){
        topic.setTask(mTask);
        topic.setTaskId(Long.valueOf(taskId));
        topic.setAuthorId(BaseUrls.loginEmp.getId());
        topic.setAuthorName(BaseUrls.loginEmp.getName());
        topic.setAuthorHeadImg(BaseUrls.loginEmp.getHeadImg());
        topic.setCreateDate(new Date().getTime());
        topic.setMsgType(msgType);
    }

    private void hideKeyborad() {
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
        inputmanger.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    //完成任务接口
    private void finish(String id){
        // After success it reloads the task so the header has the new finish date and the next
        // action sheet offers restart, then sets the task-list refresh flags. A non-null error
        // code is shown as it is.
        RequestParams requestParams = new RequestParams("id",id);
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.finish(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            
            @Override
            public void onSuccess(String response) {
                try{
                    BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
                    if(baseInfo.getErrorCode() == null){
                        showToast("已标记完成！");
                        LoadTask();
                        setRefresh();
                    }else{
                        showToast(baseInfo.errorCode);
                    }
                }catch(Exception e){
                    showToast("网络异常！");
                }
            }
            
            @Override
            public void onFailure(Throwable throwable, String msg) {
                
            }
        }));
    }
    
    //删除
    private void delete(final String id){
        // After a successful delete it sets the refresh flags, removes the stored reminder and
        // closes the screen through finish(), which also sends leaveTask. The "HasDailyReport"
        // code gets its own message.
        RequestParams requestParams = new RequestParams("id",id);
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.delete(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            
            @Override
            public void onSuccess(String response) {
                try{
                    BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
                    if(baseInfo.getErrorCode() == null){
                        showToast("删除成功！");
                        setRefresh();
                        messageDao.deleteOneInstantMessage(Long.parseLong(id));//删除仅提醒消息
                        finish();
                    }else{
                        if("HasDailyReport".equals(baseInfo.getErrorCode())){
                            showToast("该任务已做日报提交，无法删除！");
                        }else{
                            showToast(baseInfo.errorCode);
                        }
                    }
                }catch(Exception e){
                    showToast("网络异常！");
                }
            }
            
            @Override
            public void onFailure(Throwable throwable, String msg) {
                
            }
        }));
    }
    
    //重启
    private void restart(String id){
        // Reverse of the completion call: on success the reload clears the finish date, so the
        // next action sheet offers finish again.
        RequestParams requestParams = new RequestParams("id",id);
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.restart(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            
            @Override
            public void onSuccess(String response) {
                try{
                    BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
                    if(baseInfo.getErrorCode() == null){
                        showToast("已重启任务！");
                        LoadTask();
                        setRefresh();
                    }else{
                        showToast(baseInfo.errorCode);
                    }
                }catch(Exception e){
                    showToast("网络异常！");
                }
            }
            
            @Override
            public void onFailure(Throwable throwable, String msg) {
                
            }
        }));
    }
    
    //点击删除topic
    private  void deleteTopic(final String id){
        // The topic field changes with every long press, so the row to remove is captured here
        // when the request is sent.
        final Topic deletedTopic = topic;
        RequestParams requestParams = new RequestParams("id",id);
        TaskAPI taskAPI = new TaskAPI();
        taskAPI.deleteTopic(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
            
            @Override
            public void onSuccess(String response) {
                try{
                    BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
                    if(baseInfo.getErrorCode() == null){
                        showToast("删除成功！");
                        messageDao.deleteByTopicId(Long.valueOf(id));
                        // Removes the topic that was long-pressed when the request was sent.
                        // The local row is deleted by the id that was sent.
                        mListData.remove(deletedTopic);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        showToast(baseInfo.errorCode);
                    }
                }catch(Exception e){
                    showToast("网络异常！");
                }
            }
            
            @Override
            public void onFailure(Throwable throwable, String msg) {
                
            }
            
        }));
    }
    
    /**
     * Sets both of TaskActivity's static refresh flags after a task is finished, restarted or
     * deleted.
     */
    private void setRefresh(){
        TaskActivity.isNeedRefreshAssign = true;
        TaskActivity.isNeedRefreshCharge = true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Leave and enter notices follow the screen's visibility; the check skips them while
        // taskId still has its initial empty value.
        if(!"".equals(taskId)){
            leaveTask(Long.valueOf(taskId));
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(!"".equals(taskId)){
            intoTask(Long.valueOf(taskId));
        }
    }

    @Override
    public void leftOnclick() {
        // dismiss() does not run the cancel listener, so the highlight is reset here after the
        // long-pressed topic's content is copied as plain text.
        myPressDialog.dismiss();
        //复制
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text",topic.getContent());
        clipboard.setPrimaryClip(clip);
        TextView  msg = (TextView) currentItemView.findViewById(R.id.msg_text);
        msg.setTextColor(getResources().getColor(com.welvivia.android.R.color.black));
    }

    @Override
    public void rightOnclick() {
        // Deletes the long-pressed topic by its server id; the row leaves the list only when the
        // server reports success.
        myPressDialog.dismiss();
        //删除
        deleteTopic( String.valueOf(topic.getTopicId()));
    }
}
