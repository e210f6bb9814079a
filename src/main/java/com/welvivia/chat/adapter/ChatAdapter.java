/*
 * Shows the hosting ChatActivity's mListDatas as a chat list with two row types. Rows whose chatId
 * equals the logged-in employee's id use the outgoing layout, which has an upload spinner and a
 * resend icon; other rows use the incoming layout, which has a sender name. getView reuses tagged
 * rows through ChatHolder, then binds the avatar, the time header, the upload state and either
 * text or a picture. A picture comes from fileLocalPath, from a cached file in
 * //sdcard//welvivia//, or from a background download whose result is posted back through the
 * Handler. The list lives in the activity, so every change to it needs notifyDataSetChanged.
 */
package com.welvivia.chat.adapter;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.android.ui.StringUtils;
import com.welvivia.android.utils.FileUtil;
import com.welvivia.android.utils.TimeUtils;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.chat.activity.ChatActivity;
import com.welvivia.chat.model.Chat;
import com.welvivia.contacts.activity.UserDetailActivity;
import com.welvivia.task.activity.LookImageViewActivity;
import com.welvivia.todayTask.R;

import java.io.File;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

public class ChatAdapter extends BaseAdapter {
    public FinalBitmap finalBitmap;
    public ChatActivity mChatActivity;
    /**
     * Created in the constructor with no Looper argument, so it posts to the thread that built the
     * adapter, which is the thread that runs getView.
     */
    private Handler handler = null;

    private LayoutInflater inflater;

    public ChatAdapter(ChatActivity chatActivity) {
        mChatActivity = chatActivity;
        inflater = LayoutInflater.from(chatActivity);
        finalBitmap = FinalBitmap.create(chatActivity);
        handler = new Handler();
    }

    /**
     * Uses the same id test as getView when it picks a layout, so ListView only passes back a
     * convertView of the matching layout; 0 means an outgoing row and 1 an incoming row.
     */
    public int getItemViewType(int position) {
        Chat chat = this.getItem(position);
        if (BaseUrls.loginEmp.getId() == chat.getChatId())
            return 0;
        else
            return 1;
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mChatActivity.mListDatas.size();
    }

    @Override
    public Chat getItem(int position) {
        return mChatActivity.mListDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Chat chat = getItem(position);
        // This holder is thrown away when a tagged convertView is reused, because the tag already
        // holds the views of that row.
        ChatHolder mChatHolder = new ChatHolder();
        // 如果当前convertView已存在且tag已存在,直接复用
        if (convertView != null && convertView.getTag() != null) {
            mChatHolder = (ChatHolder) convertView.getTag();
        } else {
            // Only outgoing holders get progress and resendMsg, and only incoming holders get
            // topicCreatorName; the other fields stay null, which the later null check and the
            // outgoing-only branch of setProgressBarVisiable depend on.
            if (BaseUrls.loginEmp.getId() == chat.getChatId()) {
                convertView = inflater
                        .inflate(R.layout.adapter_chat_out, null);
                mChatHolder.progress = (ProgressBar) convertView
                        .findViewById(com.welvivia.android.R.id.progressBar);
                mChatHolder.resendMsg = (ImageView) convertView
                        .findViewById(R.id.resend_pic);
            } else {
                convertView = inflater.inflate(R.layout.adapter_chat_in, null);
                mChatHolder.topicCreatorName = (TextView) convertView
                        .findViewById(R.id.creatorName);
            }
            mChatHolder.sendDate = (TextView) convertView
                    .findViewById(R.id.sendDate);
            mChatHolder.headImg = (RoundedCornerImageView) convertView
                    .findViewById(R.id.headImg);

            mChatHolder.messageContent = (TextView) convertView
                    .findViewById(R.id.msg_text);
            mChatHolder.msgPicture = (ImageView) convertView
                    .findViewById(R.id.msg_picture);

            convertView.setTag(mChatHolder);
        }
        finalBitmap.display(mChatHolder.headImg, chat.getChatIconPath());
        // The listener is set again on every bind so that its closure opens the profile of the
        // chat shown in the row now, not the chat of an earlier message.
        mChatHolder.headImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("empId", chat.getChatId());
                i.putExtra("isFromChat", true);
                i.setClass(mChatActivity, UserDetailActivity.class);
                mChatActivity.startActivity(i);
            }
        });

        if (mChatHolder.topicCreatorName != null) {
            mChatHolder.topicCreatorName.setText(chat.getChatName());
        }

        // The order matters: setViewGone hides both content views before the type branch shows
        // one, so a recycled row does not keep the previous message's text or picture. A msgType
        // other than Text or Picture shows neither view.
        setSendData(position, chat, mChatHolder);
        setViewGone(mChatHolder);
        setProgressBarVisiable(chat,mChatHolder);

        String msgType = chat.getMsgType();
        if ("Text".equalsIgnoreCase(msgType)) {
            mChatHolder.messageContent.setText(chat.getContent());
            mChatHolder.messageContent.setVisibility(View.VISIBLE);
        } else if ("Picture".equalsIgnoreCase(msgType)) {
            setPicture(chat, mChatHolder);
        }
        return convertView;
    }

    private void setPicture(final Chat chat, final ChatHolder mHolder) {
        mHolder.msgPicture.setVisibility(View.VISIBLE);
        // The tag records which chat this ImageView belongs to; the download callback compares it
        // before drawing.
        mHolder.msgPicture.setTag(chat);
        boolean isNeedDownload = false;
        // The cache lookup runs only when fileLocalPath is empty. The cache name is the part after
        // the last slash, so a smallPath of ".../x/a_s.jpg" is looked for as a_s.jpg. A hit is
        // stored on the chat so later binds skip the lookup. With no smallPath the download branch
        // starts but does nothing.
        if (StringUtils.isNullOrEmpty(chat.getFileLocalPath())) {
            if (chat.getSmallPath() != null) {
                String name = chat.getSmallPath().substring(chat.getSmallPath().lastIndexOf("/") + 1);
                File pic = new File("//sdcard//welvivia//", name);
                if (!pic.exists())
                    isNeedDownload = true;
                else
                    chat.setFileLocalPath(pic.getAbsolutePath());
            } else {
                isNeedDownload = true;
            }
        }

        if (isNeedDownload) {
            // The download runs off the UI thread; a null result from FileUtil.downFile leaves the
            // picture view empty.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (chat.getSmallPath() != null) {
                        String name = chat.getSmallPath().substring(chat.getSmallPath().lastIndexOf("/") + 1);
                        File file = FileUtil.downFile(chat.getSmallPath(), name);
                        if (file != null) {
                            final String fileLocalPath = file.getAbsolutePath();
                            chat.setFileLocalPath(fileLocalPath);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skip if the row now shows another message.
                                    if (mHolder.msgPicture.getTag() == chat) {
                                        new RunnablePicUi(mHolder.msgPicture, fileLocalPath, chat.getPath()).run();
                                    }
                                }
                            });
                        }
                    }
                }
            }).start();
        } else {
            // Even a local file is posted instead of drawn directly, so it is drawn after the
            // current getView returns.
            handler.post(new RunnablePicUi(mHolder.msgPicture, chat.getFileLocalPath(), chat.getPath()));
        }
    }

    /**
     * Only outgoing rows are touched. updateState 1 shows the spinner, 2 shows the resend icon,
     * and any other value hides both; PhotoSendUtils sets 1 while sending, 0 on success and 2 on
     * failure.
     */
    private void setProgressBarVisiable(final Chat chat, ChatHolder mChatHolder) {
        if (BaseUrls.loginEmp.getId() == chat.getChatId()) {
            if (chat.getUpdateState() == 1) {
                mChatHolder.progress.setVisibility(View.VISIBLE);
                mChatHolder.resendMsg.setVisibility(View.GONE);
            } else if (chat.getUpdateState() == 2) {
                mChatHolder.resendMsg.setVisibility(View.VISIBLE);
                mChatHolder.progress.setVisibility(View.GONE);
            } else {
                mChatHolder.resendMsg.setVisibility(View.GONE);
                mChatHolder.progress.setVisibility(View.GONE);
            }
            mChatHolder.resendMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is set to 1 and the list refreshed before the request starts, so
                    // the spinner replaces the resend icon at once.
                    chat.setUpdateState(1);
                    notifyDataSetChanged();
                    if("Text".equalsIgnoreCase(chat.getMsgType())){
                        mChatActivity.mTextUtils.sendMessageToServer(chat);
                    }else {
                        // Every type other than "Text" (any case) is resent as an image from
                        // fileLocalPath.
                        mChatActivity.mPhotoUtils.sendImgToServer(chat,new File(chat.getFileLocalPath()));
                    }
                }
            });
        }
    }

    private void setViewGone(final ChatHolder mChatHolder) {
        mChatHolder.messageContent.setVisibility(View.GONE);
        mChatHolder.msgPicture.setVisibility(View.GONE);
    }

    /**
     * The time header is hidden when TimeUtils.isInOneMin returns true for the previous message's
     * createDate and this one's. The first row has no previous message, so it always shows the
     * header. createDate is epoch milliseconds; it is formatted with DEFAULT_DATE_FORMAT and then
     * passed to formatDisplayTime with the pattern "yyyy-MM-dd HH:mm:ss".
     */
    private void setSendData(final int position, final Chat chat, final ChatHolder mHolder) {
        boolean isInOneMin = false;
        if (position >= 1) {
            Chat lastChat = getItem(position - 1);
            if (lastChat != null)
                isInOneMin = TimeUtils.isInOneMin(lastChat.getCreateDate(), chat.getCreateDate());
        }
        if (!isInOneMin) {
            mHolder.sendDate.setVisibility(View.VISIBLE);
            mHolder.sendDate.setText(TimeUtils.formatDisplayTime(
                    TimeUtils.DEFAULT_DATE_FORMAT.format(new Date(chat
                            .getCreateDate().longValue())),
                    "yyyy-MM-dd HH:mm:ss"));
        } else {
            mHolder.sendDate.setVisibility(View.GONE);
        }
    }

    /**
     * getView assigns only headImg, sendDate, messageContent and msgPicture, plus the fields of
     * one direction; the remaining fields are never set here and stay null.
     */
    class ChatHolder {
        TextView msg;
        TextView voiceSeconds;
        RoundedCornerImageView headImg;
        ImageView msgVoice;
        TextView topicCreatorName;
        TextView sendDate;
        TextView messageContent;
        ImageView msgPicture;

        ImageView resendMsg;
        ProgressBar progress;

        RelativeLayout locationLayout;
        ImageView attachmentImg;
        TextView attachmentName;
        TextView attachmentSize;
        TextView attachmentDownStatus;
        RelativeLayout for_attchment_RelativeLayout;

        TextView locationLabel;
    }

    /**
     * Draws a local image file into a view at 160 by 160 and makes a tap open
     * LookImageViewActivity for that image.
     */
    class RunnablePicUi implements Runnable {

        private View view;
        private String fileLocalPath;
        private String originlPath;

        public RunnablePicUi(View view, String fileLocalPath, String originlPath) {
            super();
            this.view = view;
            this.fileLocalPath = fileLocalPath;
            this.originlPath = originlPath;
        }

        @Override
        public void run() {
            finalBitmap.display(view, fileLocalPath, 160, 160);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mChatActivity, LookImageViewActivity.class);
                    // The file name is the text after the last slash, so "/sdcard/welvivia/a.jpg"
                    // gives "a.jpg"; the path extra falls back to the local file when the chat has
                    // no original path.
                    String name = fileLocalPath.substring(fileLocalPath.lastIndexOf("/") + 1, fileLocalPath.length());
                    intent.putExtra("name", name);
                    intent.putExtra("path", originlPath == null ? fileLocalPath : originlPath);
                    mChatActivity.startActivity(intent);
                }
            });
        }
    }
}
