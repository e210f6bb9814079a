/*
 * Shows one conversation between the logged-in user and the contact whose id comes in the
 * launching intent. History is first read from ChatDao under a topic id built from both ids. If
 * nothing is cached, a pull-to-refresh is started, which asks ChatAPI for server pages. Each
 * returned message is saved locally and the page is put in front of the rows already shown.
 * Sending text and pictures is delegated to TextUtils and PhotoSendUtils, which are built with
 * this activity. Pictures from the gallery or camera come back through onActivityResult. The
 * static activity field holds the running instance until onDestroy clears it.
 */
package com.welvivia.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.ChatAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.db.ChatDao;
import com.welvivia.base.db.InstantMessageDao;
import com.welvivia.chat.adapter.ChatAdapter;
import com.welvivia.chat.model.Chat;
import com.welvivia.chat.model.ChatForServer;
import com.welvivia.chat.model.ChatListResult;
import com.welvivia.chat.utils.ChatUtils;
import com.welvivia.chat.utils.PhotoSendUtils;
import com.welvivia.chat.utils.TextUtils;
import com.welvivia.todayTask.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

public class ChatActivity extends BaseActivity implements XListView.IXListViewListener {

  /**
   * Request codes that onActivityResult uses to tell a gallery pick from a camera shot.
   */
  public static final int REQUESTCODE_PIC = 1003;
  public static final int REQUESTCODE_TAKEPHOTO = 1004;


  public InstantMessageDao mInstantMessageDao;
  public ImageView mSendBtn, mAddMore;
  public TextUtils mTextUtils;
  public TableLayout moreTypeMessage;
  public EditText mMessageET;
  public ChatDao mChatDao;
  public PhotoSendUtils mPhotoUtils;
  public String chatName;
  public String chatPhoneNumber;
  public String chatImage;
  public ArrayList<Chat> mListDatas = new ArrayList<Chat>();
  /**
   * Read from the "id" extra, with 0 when it is absent, and combined with the logged-in user's id
   * into topicId.
   */
  public long chatId;

  public String uuid;
  public String topicId;
  public boolean isNeedSaveUUID = false;
  public static HashMap<String, Chat> updateImageMap = new HashMap<String, Chat>();

  public static ChatActivity activity;


  private Button selectPic;
  private Button takePhoto;
  /**
   * The camera's output file. It is set when the take-photo button is pressed and read back in
   * onActivityResult.
   */
  private File tempFile;

  ChatAdapter mAdapter;
  XListView mListview;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addContentView(R.layout.activity_chat);
    // The order matters: initChatData needs mChatDao from initData and the list and adapter from
    // initView.
    initView();
    initData();
    initChatData();
  }

  private void initView() {
    activity = this;

    mListview = (XListView) findViewById(R.id.listview);
    mListview.setPullLoadEnable(false);
    mListview.setPullRefreshEnable(true);
    mListview.setXListViewListener(this);
    mAdapter = new ChatAdapter(this);
    mListview.setAdapter(mAdapter);
    mMessageET = (EditText) findViewById(R.id.inputMessage);
    mSendBtn = (ImageView) findViewById(R.id.send);
    mAddMore = (ImageView) findViewById(R.id.addMore);
    moreTypeMessage = (TableLayout) findViewById(R.id.moreTypeMessage);
    selectPic = (Button) findViewById(R.id.selectPic);
    takePhoto = (Button) findViewById(R.id.takePhoto);
    setViewListener(mOnClickListener, mSendBtn,mAddMore,mMessageET,selectPic, takePhoto);
  }

  private void initData() {
    mChatDao = new ChatDao(this);
    chatName = getIntent().getStringExtra("name");
    chatPhoneNumber = getIntent().getStringExtra("phoneNumber");
    chatImage = getIntent().getStringExtra("img");
    chatId = getIntent().getLongExtra("id", 0);

    // The title is replaced only when the name extra is non-empty.
    if (!"".equals(chatName)) {
      setTitleValue(chatName);
    }
    mTextUtils = new TextUtils(this);
    mTextUtils.initEditTextListener();
    mPhotoUtils = new PhotoSendUtils(this);
    mInstantMessageDao = new InstantMessageDao(this);
  }

  private void initChatData() {
    // topicId keys both the local cache and every row built from a server page, since each such
    // Chat gets it as its uuid.
    topicId = ChatUtils.getChatId(BaseUrls.loginEmp.getId(), chatId);
      List<Chat> mList = mChatDao.getAllSingleChat(topicId);
      // Cached rows are shown and scrolled to the end. With no cache, the refresh header is shown
      // and the first page is fetched at once.
      if (mList != null && mList.size() != 0) {
          mListDatas.addAll(mList);
          refreshList();
      } else {
          mListview.showFresh();
          onRefresh();
      }
  }

  /**
   * The next server page to request, starting at 1.
   */
  public int pageNumber =1 ;
  @Override
  public void onRefresh() {

          // Only the first refresh in this activity's life resets to page 1 and wipes both the
          // cached topic and the in-memory list. Later pulls fetch older pages on top. This also
          // means that when cached rows were shown, the first manual pull discards them and
          // reloads page 1.
          if (isFirst){
              isFirst=false;
              pageNumber = 1;
              mChatDao.deleteAllByChatUUID(topicId);
              mListDatas.clear();
          }

      getChatList();
  }

   public boolean isFirst = true;
   private void getChatList(){
       RequestParams requestParams = new RequestParams();
       requestParams.put("page", String.valueOf(pageNumber));
       requestParams.put("fromId", String.valueOf(BaseUrls.loginEmp.getId()));
       requestParams.put("toId", String.valueOf(chatId));
       XYHttpResponseHandler mRefreshHandler = new XYHttpResponseHandler(this,new XYHttpResponseInterface() {
           @Override
           public void onSuccess(String response) {
               try {

                   ChatListResult chatListResult = JSON.parseObject(response, ChatListResult.class);
                   List<ChatForServer> chatForServers = chatListResult.getList();

                   if(chatForServers!=null&& chatForServers.size()>0 ){
                       List<Chat> mListOld = new ArrayList<Chat>();
                       mListOld.addAll(mListDatas);
                       List<Chat> mListNew = new ArrayList<Chat>();
                       // Walks the page from its last element to its first, so the page's order is
                       // reversed in mListNew.
                       for(int i = chatForServers.size()-1;i>=0;i--){
                           ChatForServer chatForServer = chatForServers.get(i);
                           Chat chat = new Chat();
                           chat.setChatIconPath(chatForServer.getCreator().getPath());
                           // A non-numeric creator id throws here. The catch below then shows the
                           // network error toast, and the rows already shown stay as they were.
                           chat.setChatId(Long.parseLong(chatForServer.getCreator().getId()));
                           chat.setChatName(chatForServer.getCreator().getName());
                           chat.setChatPhoneNum(chatForServer.getCreator().getPhoneNo());
                           chat.setCreateDate(chatForServer.getCreateDate());
                           chat.setType(1);
                           chat.setUpdateState(0);
                           chat.setUuid(topicId);
                           // A message type other than Text or Picture is saved with neither
                           // content nor message type set.
                           if("Text".equals(chatForServer.getMsgType())){
                               chat.setContent(chatForServer.getContent());
                               chat.setMsgType("Text");
                           }else if("Picture".equals(chatForServer.getMsgType())){
                               chat.setMsgType("Picture");
                               chat.setPath(chatForServer.getPath());
                               chat.setSmallPath(chatForServer.getSmallPath());

                           }
                           // Each row is saved as soon as it is built, so the cache grows with
                           // every page loaded.
                           mChatDao.saveChat(chat);
                           mListNew.add(chat);

                       }
                       // The fetched rows go in front of the old ones. For example, 10 shown rows
                       // plus 20 fetched give 30 rows, with the fetched ones at positions 0 to 19.
                       mListNew.addAll(mListOld);
                       mListDatas.clear();
                       mListDatas.addAll(mListNew);
                       mAdapter.notifyDataSetChanged();
                       // Jumps to just past the inserted rows. With 20 fetched, that is position
                       // 21.
                       mListview.setSelection(chatForServers.size()+1);
                       // Advances only once a page has loaded, so the next pull asks for the
                       // following page.
                       pageNumber++;
                   }else{
                       // An empty page turns off pull-to-refresh, so no further pages are
                       // requested.
                       showToast("没有更多讨论内容！");
                       mListview.setPullRefreshEnable(false);

                   }
               } catch (Exception e) {
                   showToast("网络异常！");
               }
               // Runs after both the data and the error path, so the refresh header always closes.
               mListview.stopRefresh();
           }

           @Override
           public void onFailure(Throwable throwable, String msg) {
               // A failed request only stops the refresh and shows no message.
               mListview.stopRefresh();

           }
       });
       new ChatAPI().getChatList(requestParams, mRefreshHandler);

   }



  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      if (requestCode == REQUESTCODE_PIC) {
          // A gallery pick is sent only when the result carries a content URI.
          if (data != null && data.getData() != null) {
              mPhotoUtils.sendPicByUri(data.getData());
          }
      } else if (requestCode == REQUESTCODE_TAKEPHOTO) {
          // The camera writes to tempFile, which is sent only if the file now exists.
          if (this.tempFile != null && this.tempFile.exists()) {
              mPhotoUtils.selectPhotoFromTakePic(this.tempFile.getAbsolutePath());
          }
      }
    }
  }

  /**
   * Scrolls to the last row now, then again 500 ms later through mHandler on the thread that
   * created it.
   */
  private void refreshList() {
        mAdapter.notifyDataSetChanged();
        mListview.setSelection(mListDatas.size() - 1);
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(0);
            }
        }.start();

  }

    /**
     * dispatchMessage is overridden, so any message, whatever its content, scrolls to the last
     * row.
     */
    Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            mListview.setSelection(mListDatas.size() - 1);
        }
    };
  @Override
  protected void onDestroy() {
    super.onDestroy();
    activity = null;
  }

  @Override
  public void onBackClick() {
    super.onBackClick();
    finish();
  }

  @Override
  public void onLoadMore() {
  }

  /**
   * Finds the first row whose create date matches and sets its update state to i. With no match,
   * the list is only redrawn.
   */
  public void modifyDataAndRefresh(Chat mChat, int i) {
      for (int j = 0; j < mListDatas.size(); j++) {
          if (mListDatas.get(j).getCreateDate() == mChat.getCreateDate()) {
              mListDatas.get(j).setUpdateState(i);
              break;
          }
      }
      mAdapter.notifyDataSetChanged();
  }
    /**
     * Appends to the end and scrolls there, so new messages appear at the bottom.
     */
    public void addNewChat(Chat newChat){
        mListDatas.add(newChat);
        refreshList();
    }

    private void  hideKeyborad(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send:
                    // Sending also collapses the attachment panel before TextUtils handles the
                    // message.
                    moreTypeMessage.setVisibility(View.GONE);
                    mTextUtils.sendMessage();
                    break;
                case R.id.inputMessage:
                    moreTypeMessage.setVisibility(View.GONE);
                    break;
                case R.id.addMore:
                    // Toggles the attachment panel and hides the soft keyboard in both cases.
                    if (moreTypeMessage.getVisibility() == View.GONE) {
                        moreTypeMessage.setVisibility(View.VISIBLE);
                    } else if (moreTypeMessage.getVisibility() == View.VISIBLE) {
                        moreTypeMessage.setVisibility(View.GONE);
                    }

                    hideKeyborad();
                    break;
                case R.id.selectPic:
                    mPhotoUtils.choosePic(REQUESTCODE_PIC);
                    break;
                case R.id.takePhoto:
                    // A new file is made for each shot and kept in tempFile, so onActivityResult
                    // can find the picture the camera wrote.
                    tempFile = mPhotoUtils.getPhotoFile();
                    mPhotoUtils.takePhoto(tempFile, REQUESTCODE_TAKEPHOTO);
                    break;

                default:
                    break;
            }
        }
    };
}
