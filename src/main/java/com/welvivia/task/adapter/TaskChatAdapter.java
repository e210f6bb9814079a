/*
 * Fills a task discussion list from the activity's shared mListData. Row 0 shows a card with the
 * task's details, and each later row shows one chat message, laid out as sent either by the
 * logged-in employee or by someone else. getView picks the card or chat branch, reuses or inflates
 * a view holder, hides the chat widgets, then hands the row to one helper per message type: text,
 * picture, voice, location or file. The picture, voice and attachment helpers may download files
 * on plain threads and come back to the UI through a Handler or runOnUiThread; the picture and
 * voice helpers store the local path on the Topic so later binds use it. One MediaPlayer serves
 * every voice row, and resend clicks rebuild the activity's list from its message DAO before
 * sending again.
 */
package com.welvivia.task.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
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
import com.welvivia.base.utils.pictureSwitching.PictureSwitchingActivity;
import com.welvivia.contacts.activity.UserDetailActivity;
import com.welvivia.map.activity.LocationShowActivity;
import com.welvivia.task.activity.TaskAddActivity;
import com.welvivia.task.activity.TaskTopicActivity;
import com.welvivia.task.model.Attachment;
import com.welvivia.task.model.Task;
import com.welvivia.task.model.Topic;
import com.welvivia.todayTask.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.maxwin.view.XListView;

import net.tsz.afinal.FinalBitmap;

/**
 * Reads and writes its data through the TaskTopicActivity passed in: its mListData, messageDao,
 * send helpers, static updateImageMap and taskId. The activity must have these ready before the
 * list is shown.
 */
public class TaskChatAdapter extends BaseAdapter {
    private TaskTopicActivity mActivity;
    private LayoutInflater inflater;
    /**
     * Loads head images and picture thumbnails into views; one instance is created per adapter
     * from the activity.
     */
    public FinalBitmap finalBitmap;
    /**
     * Shared player for every voice row. It is created on the first voice bind and then reused, so
     * starting one clip replaces whatever source it had before.
     */
    public MediaPlayer myPlayer;
    /**
     * Bound to the looper of the thread that builds the adapter; download threads post picture
     * updates through it.
     */
    private Handler handler = null;
    private XListView listview;
    /**
     * Animation of the clip last started from a voice row; the player's completion listener stops
     * it.
     */
    private AnimationDrawable playingVoiceAnim;

    public TaskChatAdapter(TaskTopicActivity activity, XListView listview) {
        mActivity = activity;
        inflater = LayoutInflater.from(activity);
        this.listview = listview;
        finalBitmap = FinalBitmap.create(activity);
        handler = new Handler();
    }

    @Override
    public int getCount() {
        // Counts the card row too: the resend handlers show that index 0 of the same list holds
        // the activity's mTopic.
        return mActivity.mListData.size();

    }

    @Override
    public Topic getItem(int position) {
        return mActivity.mListData.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Three types keep ListView from handing a row a different kind of layout: 0 for the card row,
     * 1 for messages by the logged-in employee (outgoing layout) and 2 for all others (incoming
     * layout). For example, a message at position 4 by another employee is type 2, and it only
     * recycles views built from the incoming layout.
     */
    @Override
    public int getItemViewType(int position) {
        Topic topic = getItem(position);
        int type = 2;
        if (position == 0) {
            type = 0;
        } else if (BaseUrls.loginEmp.getId() == topic.getAuthorId())
            type = 1;

        return type;
    }

    @Override
    public int getViewTypeCount() {

        // Must match the number of values getItemViewType can return, which are 0, 1 and 2.
        return 3;
    }


    @SuppressLint({"SimpleDateFormat", "RtlHardcoded"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Topic topic = getItem(position);
        final Task task = topic.getTask();
        // The card is built only when row 0 carries a task; otherwise row 0 falls through to the
        // chat branch.
        if (task != null && position == 0) {
            CardHolder mCardHolder = new CardHolder();
            // A recycled view is reused only when its tag is a CardHolder; any other view is
            // replaced by a freshly inflated card.
            if (convertView != null && convertView.getTag() != null && convertView.getTag().getClass().equals(CardHolder.class))
                mCardHolder = (CardHolder) convertView.getTag();
            else {
                convertView = inflater.inflate(R.layout.adapter_taskinfo_card, null);
                mCardHolder = new CardHolder();
                mCardHolder.creatorName = (TextView) convertView.findViewById(R.id.creatorName);
                mCardHolder.createDate = (TextView) convertView.findViewById(R.id.createDate);
                mCardHolder.taskName = (TextView) convertView.findViewById(R.id.taskName);
                mCardHolder.chargerName = (TextView) convertView.findViewById(R.id.chargerName);
                mCardHolder.expiredDate = (TextView) convertView.findViewById(R.id.expiredDate);
                mCardHolder.participants = (TextView) convertView.findViewById(R.id.participants);
                mCardHolder.projectName = (TextView) convertView.findViewById(R.id.projectName);
                mCardHolder.projectStageName = (TextView) convertView.findViewById(R.id.projectStageName);
                mCardHolder.lookupTask = (RelativeLayout) convertView.findViewById(R.id.lookupTask);
                mCardHolder.task_status = (ImageView) convertView.findViewById(R.id.task_status);
                convertView.setTag(mCardHolder);
            }
            mCardHolder.creatorName.setText(task.getCreatorName());
            // Creation time is shown to the minute, while the expiry below uses
            // TimeUtils.DATE_FORMAT_DATE and is blank when no expiry date is set.
            mCardHolder.createDate.setText(TimeUtils.getTime(
                    task.getCreateDate(), new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm")));
            mCardHolder.taskName.setText(task.getName());

            mCardHolder.chargerName.setText(task.getChargeName());
            mCardHolder
                    .expiredDate
                    .setText(task.getExpireDate() == null ? "" : TimeUtils
                            .getTime(task.getExpireDate(),
                                    TimeUtils.DATE_FORMAT_DATE));
            mCardHolder.participants.setText(task.getParticipantNames());
            mCardHolder.projectName.setText(task.getProjectName());
            mCardHolder
                    .projectStageName
                    .setText(task.getProjectStage() == null ? "" : task.getProjectStage().name);

            // The status image is shown only for the exact status "Done"; the match is
            // case-sensitive.
            if ("Done".equals(task.getStatus())) {
                mCardHolder.task_status.setVisibility(View.VISIBLE);
            } else {
                mCardHolder.task_status.setVisibility(View.GONE);
            }

            // The listener captures this bind's task and is replaced on every bind, so a recycled
            // card opens the current task; the activity gets the result under
            // REQUESTCODE_LOOKTASK.
            mCardHolder.lookupTask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("task", task);
                    i.setClass(mActivity, TaskAddActivity.class);
                    mActivity.startActivityForResult(i, TaskTopicActivity.REQUESTCODE_LOOKTASK);
                }
            });
        } else {
            ChatHolder mChatHolder = new ChatHolder();
            // Reuse relies on the view type. Own messages and others' messages have separate
            // types, so a recycled chat view already has the right outgoing or incoming layout.
            if (convertView != null
                    && convertView.getTag().getClass()
                    .equals(ChatHolder.class))
                mChatHolder = (ChatHolder) convertView.getTag();
            else {
                // Both layouts share the widget ids read below. Only the incoming one also gets
                // the author name view, which stays null for outgoing rows.
                if (BaseUrls.loginEmp.getId() == topic.getAuthorId()) {
                    convertView = inflater.inflate(R.layout.adapter_chat_out,
                            null);
                } else {
                    convertView = inflater.inflate(R.layout.adapter_chat_in,
                            null);
                    mChatHolder.topicCreatorName = (TextView) convertView.findViewById(R.id.creatorName);
                }

                mChatHolder.sendDate = (TextView) convertView.findViewById(R.id.sendDate);
                mChatHolder.headImg = (RoundedCornerImageView) convertView.findViewById(R.id.headImg);
                mChatHolder.messageContent = (TextView) convertView.findViewById(R.id.msg_text);
                mChatHolder.msgPicture = (ImageView) convertView.findViewById(R.id.msg_picture);
                // The progress bar id comes from the com.welvivia.android resource class, not from
                // this module's R.
                mChatHolder.progress = (ProgressBar) convertView.findViewById(com.welvivia.android.R.id.progressBar);
                mChatHolder.msgVoice = (ImageView) convertView.findViewById(R.id.msg_voice);
                mChatHolder.voiceSeconds = (TextView) convertView.findViewById(R.id.voiceSeconds);
                mChatHolder.locationLayout = (RelativeLayout) convertView.findViewById(R.id.locationLayout);
                mChatHolder.locationLabel = (TextView) convertView.findViewById(R.id.locationLabel);
                mChatHolder.resendMsg = (ImageView) convertView.findViewById(R.id.resend_pic);
                mChatHolder.for_attchment_RelativeLayout = (RelativeLayout) convertView.findViewById(R.id.for_attchment_RelativeLayout);
                mChatHolder.attachmentName = (TextView) convertView.findViewById(R.id.attachmentName);
                mChatHolder.attachmentSize = (TextView) convertView.findViewById(R.id.attachmentSize);
                mChatHolder.attachmentDownStatus = (TextView) convertView.findViewById(R.id.attachmentDownStatus);
                mChatHolder.attachmentImg = (ImageView) convertView.findViewById(R.id.attachmentImg);
                mChatHolder.msg = (TextView) convertView.findViewById(R.id.msg);
                convertView.setTag(mChatHolder);
            }

            setSendData(position, topic, mChatHolder);
            finalBitmap.display(mChatHolder.headImg, topic.getAuthorHeadImg());
            if (mChatHolder.topicCreatorName != null)
                mChatHolder.topicCreatorName.setText(topic.getAuthorName());
            mChatHolder.messageContent.setText(topic.getContent());
            // The avatar listener is replaced on each bind, so it opens the profile of this row's
            // author by id.
            mChatHolder.headImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("empId", topic.getAuthorId());
                    i.setClass(mActivity, UserDetailActivity.class);
                    mActivity.startActivity(i);
                }
            });
            // Holders are recycled, so every content widget is hidden first and the branch below
            // shows only the ones its message type needs. A message of an unknown type keeps only
            // its time, avatar and name.
            setViewGone(mChatHolder);
            // Own messages start with no spinner and no resend icon; the picture and file helpers
            // may show one again from the topic's update state.
            if (BaseUrls.loginEmp.getId() == topic.getAuthorId()) {
                mChatHolder.resendMsg.setVisibility(View.GONE);
                mChatHolder.progress.setVisibility(View.GONE);
            }

            String msgType = topic.getMsgType();

            // Types match case-insensitively, so "text" and "TEXT" both show the text view.
            if ("Text".equalsIgnoreCase(msgType)) {
                mChatHolder.messageContent.setVisibility(View.VISIBLE);
            } else if ("Picture"
                    .equalsIgnoreCase(msgType)) {
                setPicture(topic, mChatHolder, position);
            } else if ("Voice"
                    .equalsIgnoreCase(msgType)) {
                // The flag picks the sender or the receiver playing animation for the voice icon.
                setVoice(topic, mChatHolder, BaseUrls.loginEmp.getId() == topic.getAuthorId() ? true : false);
            } else if ("Location".equalsIgnoreCase(msgType)) {
                setLocation(topic, mChatHolder);
            } else if ("File"
                    .equalsIgnoreCase(msgType) && topic.getAttachments() != null && topic.getAttachments().size() > 0) {
                // A File message with no attachments shows no content widget, since setAttachment
                // reads the first attachment.
                setAttachment(topic, mChatHolder);
            }
        }

        return convertView;
    }

    /**
     * 设置view隐藏
     *
     * @param mChatHolder
     */
    private void setViewGone(ChatHolder mChatHolder) {
        // Resets only these six content views; the resend icon, progress bar, msg text and
        // attachment status are set by the callers and helpers.
        mChatHolder.messageContent.setVisibility(View.GONE);
        mChatHolder.msgPicture.setVisibility(View.GONE);
        mChatHolder.msgVoice.setVisibility(View.GONE);
        mChatHolder.voiceSeconds.setVisibility(View.GONE);
        mChatHolder.locationLayout.setVisibility(View.GONE);
        mChatHolder.for_attchment_RelativeLayout.setVisibility(View.GONE);
    }

    /**
     * 显示发送时间
     *
     * @param position
     * @param topic
     * @param mHolder
     */
    private void setSendData(int position, Topic topic, ChatHolder mHolder) {
        // Row 1 always shows its time, because row 0 is the card and there is no earlier message
        // to compare with. From row 2 on, the label is hidden only when TimeUtils.isInOneMin
        // returns true for the previous row's and this row's creation dates. For example, row 3 is
        // compared with row 2 alone, whatever row 1 holds.
        boolean isInOneMin = false;
        if (position > 1) {
            Topic lastTopic = getItem(position - 1);

            if (lastTopic != null) {
                isInOneMin = TimeUtils.isInOneMin(lastTopic.getCreateDate(),
                        topic.getCreateDate());
            }
        }

        //如果间隔一分钟以上，显示发送的时间，否则不显示
        if (!isInOneMin) {
            mHolder.sendDate.setVisibility(View.VISIBLE);
            // The creation date is first formatted to the second, then passed with the same
            // pattern to formatDisplayTime, which makes the displayed text.
            mHolder.sendDate
                    .setText(TimeUtils.formatDisplayTime(TimeUtils.getTime(topic.getCreateDate(), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")), "yyyy-MM-dd HH:mm:ss"));
        } else {
            mHolder.sendDate.setVisibility(View.GONE);
        }
    }

    /**
     * 设置发送图片
     */
    private void setPicture(final Topic topic, final ChatHolder mHolder,
                            final int position) {
        // Only the sender's own picture rows get an upload status and a resend action. State 1
        // shows the spinner, 2 shows the resend icon and any other value hides both.
        if (BaseUrls.loginEmp.getId() == topic.getAuthorId()) {
            if (topic.getUpdateState() == 1) {
                mHolder.progress.setVisibility(View.VISIBLE);
                mHolder.resendMsg.setVisibility(View.GONE);
            } else if (topic.getUpdateState() == 2) {
                mHolder.resendMsg.setVisibility(View.VISIBLE);
                mHolder.progress.setVisibility(View.GONE);
            } else {
                mHolder.resendMsg.setVisibility(View.GONE);
                mHolder.progress.setVisibility(View.GONE);
            }

            // Resend works only while the local file still exists. The state is set on the topic,
            // recorded in the activity's static updateImageMap by local path and written through
            // messageDao before the list is rebuilt from mTopic plus the DAO's topics for the
            // task. The DAO therefore already holds state 1 when notifyDataSetChanged redraws, and
            // the upload starts last.
            mHolder.resendMsg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    File file = new File(topic.getFileLocalPath());
                    if (file.exists()) {
                        topic.setUpdateState(1);
                        TaskTopicActivity.updateImageMap.put(topic.getFileLocalPath(), topic);
                        mActivity.messageDao.updateTopicUpdateValue(1, topic.getFileLocalPath());
                        mActivity.mListData.clear();
                        mActivity.mListData.add(mActivity.mTopic);
                        mActivity.mListData.addAll(mActivity.messageDao.findTopicByTaskId(TaskTopicActivity.taskId));
                        notifyDataSetChanged();
                        mActivity.mPhotoSendUtils.sendPicture(file, topic);
                    } else {
                        mActivity.showToast("无法找到图片");
                        mActivity.messageDao
                                .removeTopicByFileLocatPath(topic
                                        .getFileLocalPath());
                    }
                }
            });
        }
        // The picture view is shown at once, and the image is drawn later through RunnablePicUi.
        mHolder.msgPicture.setVisibility(View.VISIBLE);
        // A download is needed when there is no local path and either no thumbnail path or no
        // local copy of the thumbnail's file name.
        boolean isNeedDownload = false;
        if (StringUtils.isNullOrEmpty(topic
                .getFileLocalPath())) {
            if (topic
                    .getThumbnailPath() != null) {
                // The file name is the part after the last "/"; for example, ".../img/a1.jpg"
                // gives "a1.jpg". It is looked for in the local welvivia folder before any
                // download.
                String name = topic
                        .getThumbnailPath()
                        .substring(
                                topic.getThumbnailPath().lastIndexOf("/") + 1);
                File file = new File("//sdcard//welvivia//", name);
                if (!file.exists()) {
                    isNeedDownload = true;
                } else {
                    // Finding the local copy sets the topic's path, so later binds take the direct
                    // display branch.
                    topic.setFileLocalPath(file
                            .getAbsolutePath());
                }
            } else {
                isNeedDownload = true;
            }

        }
        if (isNeedDownload) {
            // The download runs on its own thread each time a row that needs it is bound. With no
            // thumbnail path the thread ends at once and no image is set.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (topic.getThumbnailPath() == null) {
                        return;
                    }
                    String name = topic
                            .getThumbnailPath()
                            .substring(
                                    topic.getThumbnailPath().lastIndexOf("/") + 1);
                    // FileUtil.downFile returns null on failure; the topic then keeps no local
                    // path, and the next bind tries again.
                    File file = FileUtil.downFile(topic.getThumbnailPath(),
                            name);

                    if (file != null) {
                        String fileLocalPath = file.getAbsolutePath();
                        // Storing the path on the shared Topic lets later binds of this message
                        // use the local file directly.
                        topic.setFileLocalPath(fileLocalPath);
                        // Views may be touched only from the UI thread, so the update is posted
                        // through the handler. It targets the picture view this holder had at bind
                        // time.
                        handler.post(new RunnablePicUi(
                                mHolder.msgPicture, fileLocalPath,
                                topic.getOriginlPath(),
                                position));
                    }
                }
            }).start();

        } else {
            // Even with a local file the display is posted rather than run inline, so it happens
            // after getView returns.
            handler.post(new RunnablePicUi(
                    mHolder.msgPicture,
                    topic.getFileLocalPath(),
                    topic.getOriginlPath(), position));
        }
    }

    /**
     * Only the first attachment is shown, and getView calls this only when the list is not empty.
     * Upload status and resend appear only on the sender's own rows that have a local path.
     */
    private void setAttachment(final Topic topic, final ChatHolder mHolder) {
        mHolder.messageContent.setVisibility(View.GONE);
        final Attachment attachment = topic.getAttachments().get(0);
        mHolder.msg.setVisibility(View.GONE);
        mHolder.for_attchment_RelativeLayout.setVisibility(View.VISIBLE);
        mHolder.attachmentName.setText(attachment.getFileName());
        mHolder
                .attachmentSize.setText(attachment.getDisplaySize());
        setAttachmentImg(attachment, mHolder, topic);
        if (BaseUrls.loginEmp.getId() == topic.getAuthorId() && topic.getFileLocalPath() != null) {
            if (topic.getUpdateState() == 1) {
                mHolder.progress.setVisibility(View.VISIBLE);
                mHolder.resendMsg.setVisibility(View.GONE);
            } else if (topic.getUpdateState() == 2) {
                mHolder.resendMsg.setVisibility(View.VISIBLE);
                mHolder.progress.setVisibility(View.GONE);
            } else {
                mHolder.resendMsg.setVisibility(View.GONE);
                mHolder.progress.setVisibility(View.GONE);
            }

            // Same sequence as the picture resend, ending with mFileSendUtils.sendFile instead of
            // sendPicture.
            mHolder.resendMsg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    File file = new File(topic.getFileLocalPath());
                    if (file.exists()) {
                        topic.setUpdateState(1);
                        TaskTopicActivity.updateImageMap.put(topic.getFileLocalPath(), topic);
                        mActivity.messageDao.updateTopicUpdateValue(1, topic.getFileLocalPath());
                        mActivity.mListData.clear();
                        mActivity.mListData.add(mActivity.mTopic);
                        mActivity.mListData.addAll(mActivity.messageDao.findTopicByTaskId(TaskTopicActivity.taskId));
                        notifyDataSetChanged();
                        mActivity.mFileSendUtils.sendFile(file, topic);
                    } else {
                        mActivity.showToast("无法找到图片");
                        mActivity.messageDao
                                .removeTopicByFileLocatPath(topic
                                        .getFileLocalPath());
                    }
                }
            });
        }
    }

    /**
     * 设置语音
     *
     * @param isOut true 是发送的语音 false 是接收的语音
     */
    private void setVoice(final Topic topic, final ChatHolder mHolder,
                          boolean isOut) {
        // The topic is stored as the voice view's tag so the download callback can check that the
        // row still shows this message.
        mHolder.msgVoice.setVisibility(View.VISIBLE);
        mHolder.voiceSeconds.setVisibility(View.VISIBLE);
        mHolder.msgVoice.setTag(topic);

        // Seconds are rounded to a whole number; for example 3.6 gives "4''". With no value, the
        // label keeps whatever text it had.
        if (topic.getVoiceSeconds() != null)
            mHolder.voiceSeconds
                    .setText(String.format("%1$.0f", topic.getVoiceSeconds()) + "''");

        if (isOut) {
            mHolder.msgVoice
                    .setBackgroundResource(R.anim.anim_sender_voice_playing);
        } else {
            mHolder.msgVoice
                    .setBackgroundResource(R.anim.anim_receiver_voice_playing);
        }
        // The background set above is an animation list, so it is cast to AnimationDrawable; each
        // row's taps start and stop its own animation.
        final AnimationDrawable anim_voice_playing = (AnimationDrawable) mHolder.msgVoice
                .getBackground();

        /**
         * 语音播放
         */
        if (myPlayer == null)
            myPlayer = new MediaPlayer();
        // The completion listener is replaced on every voice bind. Whichever row bound last, it
        // stops playingVoiceAnim, the animation of the clip last started.
        myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playingVoiceAnim != null)
                    playingVoiceAnim.stop();
            }
        });
        // With no local path, a new click listener is attached only after the download succeeds.
        if (StringUtils.isNullOrEmpty(topic
                .getFileLocalPath())) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The file is named from the current time in milliseconds plus ".mp4", so each
                    // bind that downloads writes a new file.
                    File file = FileUtil.downFile(topic
                                    .getVoicePath(),
                            new Date().getTime() + ".mp4");
                    // On a failed download no listener is attached and the path stays empty, so
                    // the next bind downloads again.
                    if (file == null) {
                        return;
                    }
                    final String fileLocalPath = file.getAbsolutePath();
                    topic.setFileLocalPath(fileLocalPath);
                    // The listener is set on the main thread, and only if the row still shows
                    // this message.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (mHolder.msgVoice.getTag() != topic) {
                                return;
                            }
                            mHolder.msgVoice
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // Same play and pause steps as the local-file listener
                                            // below, reading the downloaded path captured above.
                                            try {
                                                if (!myPlayer.isPlaying()) {
                                                    myPlayer.reset();
                                                    myPlayer
                                                            .setDataSource(fileLocalPath);
                                                    myPlayer.prepare();
                                                    myPlayer.start();
                                                    anim_voice_playing
                                                            .start();
                                                    playingVoiceAnim = anim_voice_playing;
                                                } else {
                                                    myPlayer.pause();
                                                    anim_voice_playing
                                                            .stop();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                        }
                    });
                }
            }).start();
        } else {
            // A tap on an idle player resets it, loads this file, prepares it synchronously and
            // starts it together with this row's animation. A tap while anything is playing pauses
            // the player and stops this row's animation. Any exception ends the tap with nothing
            // more done.
            mHolder.msgVoice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (!myPlayer.isPlaying()) {
                            myPlayer.reset();
                            myPlayer.setDataSource(topic
                                    .getFileLocalPath());
                            myPlayer.prepare();
                            myPlayer.start();
                            anim_voice_playing.start();
                            playingVoiceAnim = anim_voice_playing;
                        } else {
                            myPlayer.pause();
                            anim_voice_playing.stop();
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * 设置定位
     *
     * @param topic
     * @param mHolder
     */
    private void setLocation(final Topic topic, final ChatHolder mHolder) {
        // Coordinates are read once at bind time and sent on as strings: locationX as "lat" and
        // locationY as "lon".
        final String label = topic.getLabel();
        final String locationX = topic.getLocationX();
        final String locationY = topic.getLocationY();

        mHolder.locationLabel.setText(label);
        mHolder.locationLayout.setVisibility(View.VISIBLE);
        mHolder.locationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra("lat", locationX);
                i.putExtra("lon", locationY);
                i.setClass(mActivity, LocationShowActivity.class);
                mActivity.startActivity(i);
            }
        });
    }

    /**
     * 按文件类型显示附件图标，显示下载状态，点击打开或下载附件
     */
    private void setAttachmentImg(Attachment attachment, ChatHolder mChatHolder, Topic topic) {
        // File types are compared case-sensitively, so "PDF" matches no branch. Unmatched types
        // set no icon, and the view keeps what it showed before.
        if ("doc".equals(attachment
                .getFileType())
                || "docx".equals(attachment
                .getFileType())) {
            mChatHolder.attachmentImg
                    .setImageResource(R.drawable.doc);
        } else if ("pdf"
                .equals(attachment.getFileType())) {
            mChatHolder.attachmentImg
                    .setImageResource(R.drawable.pdf);
        } else if ("ppt".equals(attachment
                .getFileType())
                || "pptx".equals(attachment
                .getFileType())) {
            mChatHolder.attachmentImg
                    .setImageResource(R.drawable.ppt);
        } else if ("txt"
                .equals(attachment.getFileType())) {
            mChatHolder.attachmentImg
                    .setImageResource(R.drawable.txt);
        } else if ("xls".equals(attachment
                .getFileType())
                || "xlsx".equals(attachment
                .getFileType())) {
            mChatHolder.attachmentImg
                    .setImageResource(R.drawable.xls);
        } else if ("zip"
                .equals(attachment.getFileType())) {
            mChatHolder.attachmentImg
                    .setImageResource(R.drawable.zip);
        }
        // 附件是否下载
        if (topic.getFileLocalPath() != null) {
            mChatHolder.attachmentDownStatus
                    .setText("点击打开");
        } else {
            // Without a local path, the status is set only when the original name resolves inside
            // the local welvivia folder.
            if (isInAttachmentDir(attachment
                    .getFullPathOriginal())) {
                File file = new File("//sdcard//welvivia//", attachment.getFullPathOriginal());
                if (file.exists()) {
                    mChatHolder.attachmentDownStatus
                            .setText("点击打开");
                } else {
                    mChatHolder.attachmentDownStatus
                            .setText("点击下载");
                }
            }
        }
        // The click repeats the checks at click time. An existing local path opens directly.
        // Otherwise a file inside the welvivia folder opens if present, or is downloaded under its
        // original name.
        mChatHolder.for_attchment_RelativeLayout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (topic.getFileLocalPath() != null) {
                            openFile(topic.getFileLocalPath());
                        } else if (isInAttachmentDir(attachment.getFullPathOriginal())) {
                            File file = new File("//sdcard//welvivia//", attachment.getFullPathOriginal());
                            if (file.exists()) {
                                openFile("//sdcard//welvivia//"
                                        + attachment
                                        .getFullPathOriginal());
                            } else {
                                // The status switches to the downloading text before the thread
                                // starts. The topic's local path is not set after the download, so
                                // the next click finds the file in the folder and opens it from
                                // there.
                                mChatHolder.attachmentDownStatus
                                        .setText("下载中");
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // downFile gets the full remote path and the original
                                        // name; a null result leaves the downloading text in
                                        // place.
                                        File file = FileUtil
                                                .downFile(
                                                        attachment.getAllPath(),
                                                        attachment.getFullPathOriginal()
                                                );
                                        if (file != null) {
                                            file.getAbsolutePath();
                                            // runOnUiThread brings the status change back to the
                                            // UI thread.
                                            mActivity
                                                    .runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            mChatHolder.attachmentDownStatus
                                                                    .setText("点击打开");
                                                        }
                                                    });
                                        }

                                    }
                                }).start();
                            }
                        }
                    }
                });
    }

    /**
     * Returns true only when name resolves to a file strictly inside the local welvivia folder. A
     * null name, the folder itself, or a path that cannot be resolved all give false.
     */
    private boolean isInAttachmentDir(String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = new File("//sdcard//welvivia//").getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // Both paths are made canonical first, so ".." parts and symbolic links are resolved
            // before the check. For example, "docs/a.pdf" passes, while "../x" fails, and so does
            // a sibling folder such as "/sdcard/welvivia2/a", because the base path must be
            // followed by a separator.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 打开附件 通过隐式方式跳转
     *
     * @param path
     */
    private void openFile(String path) {
        // FileUtil.getFileIntent builds the intent for the path. If no app can take it,
        // startActivity throws and the toast is shown instead.
        try {
            new File(path);
            Intent intent = FileUtil.getFileIntent(path);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            mActivity.showToast("没有找到应用打开该类型的文件！");

        }
    }

    /**
     * Runs on the handler's thread to draw a picture row and attach its click. The paths are the
     * values passed when the runnable was posted.
     */
    class RunnablePicUi implements Runnable {
        private View view;
        private String fileLocalPath;
        private String originlPath;
        /**
         * Row index at bind time; at click time getItem(position) reads whatever the current list
         * holds at that index.
         */
        private int position;

        public RunnablePicUi(View view, String fileLocalPath,
                             String originlPath, int position) {
            this.view = view;
            this.fileLocalPath = fileLocalPath;
            this.originlPath = originlPath;
            this.position = position;
        }

        @Override
        public void run() {
            // FinalBitmap draws the local file into the view, with 160 and 160 passed as the size.
            finalBitmap.display(view, fileLocalPath, 160, 160);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The gallery is built from every Picture row at click time, skipping row 0.
                    // Each entry uses the local path for both fields when there is one, and
                    // otherwise the thumbnail and original remote paths. j counts the pictures so
                    // far, and showPosition records the index of the clicked row's topic, matched
                    // by id. For example, row 1 text, row 2 picture and row 3 picture, with row 3
                    // clicked, give two entries and showPosition 1.
                    Intent intent = new Intent();
                    int j = 0;
                    int showPosition = 0;
                    ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                    for (int i = 1; i < mActivity.mListData.size(); i++) {
                        Topic t = mActivity.mListData.get(i);
                        if ("Picture"
                                .equalsIgnoreCase(t.getMsgType())) {
                            Attachment attachment = new Attachment();

                            try {
                                if (t.getFileLocalPath() != null) {
                                    attachment
                                            .setFullPathAbbr(t
                                                    .getFileLocalPath());
                                    attachment
                                            .setFullPathOriginal(t
                                                    .getFileLocalPath());
                                } else {
                                    attachment.setFullPathAbbr(t
                                            .getThumbnailPath());
                                    attachment.setFullPathOriginal(t
                                            .getOriginlPath());
                                }
                                if (t.getId() == getItem(position).getId()) {
                                    showPosition = j;
                                }
                                j++;
                            } catch (Exception e) {

                            }
                            attachments.add(attachment);
                        }
                    }
                    intent.putExtra("attachments", attachments);
                    intent.putExtra("picturePosition", showPosition);
                    intent.setClass(mActivity, PictureSwitchingActivity.class);
                    mActivity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Widget references cached in a chat row's tag; topicCreatorName stays null for outgoing
     * layouts, which getView checks before use.
     */
    class ChatHolder {
        TextView topicCreatorName;
        TextView sendDate;
        RoundedCornerImageView headImg;
        TextView messageContent;
        ImageView msgVoice;
        TextView voiceSeconds;
        RelativeLayout locationLayout;
        TextView locationLabel;
        ImageView msgPicture;
        ImageView resendMsg;
        ProgressBar progress;
        RelativeLayout for_attchment_RelativeLayout;
        TextView attachmentName;
        TextView attachmentSize;
        TextView attachmentDownStatus;
        ImageView attachmentImg;
        TextView msg;
    }

    /**
     * Widget references cached in the card row's tag; getView tells card tags from chat tags by
     * their class.
     */
    class CardHolder {
        public TextView creatorName, createDate, taskName, chargerName,
                expiredDate, participants, projectName, projectStageName;
        public RelativeLayout lookupTask;
        public ImageView task_status;
    }
}
