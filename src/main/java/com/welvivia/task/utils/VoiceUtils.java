/*
 * Records a voice message while the record button is held and sends it as a voice topic on
 * release. Call initRecord once the activity's layout holds recordVoice. Its touch listener calls
 * startRecord on press and stopRecord on release or cancel, and the two share the recorder, target
 * file and start time through fields. A recording that rounds to under one second is deleted
 * instead of sent.
 */
package com.welvivia.task.utils;

import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.task.activity.TaskTopicActivity;
import com.welvivia.task.model.Topic;
import com.welvivia.todayTask.R;

import java.io.File;
import java.util.Date;

/**
 * 语音消息：按住recordVoice录音，松开后把录音作为语音话题发出（播放由TaskChatAdapter负责）
 */
public class VoiceUtils {
    TaskTopicActivity mActivity;
    private MediaRecorder mRecorder;
    private File mVoiceFile;
    private long mStartTime;

    public VoiceUtils(TaskTopicActivity activity) {
        mActivity = activity;
    }

    public void initRecord() {
        final Button recordVoice = (Button) mActivity.findViewById(R.id.recordVoice);
        recordVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recordVoice.setText("松开 结束");
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        recordVoice.setText("按住 说话");
                        stopRecord();
                        break;
                }
                // Returning true consumes every touch, so the button's own click handling never
                // sees these events.
                return true;
            }
        });
    }

    private void startRecord() {
        // 与TaskChatAdapter下载的语音一样存为.mp4
        mVoiceFile = new File(mActivity.getCacheDir(), new Date().getTime() + ".mp4");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            // The start time is taken only after start() succeeds, and stopRecord measures the
            // length from it.
            mStartTime = new Date().getTime();
        } catch (Exception e) {
            // On failure the recorder is released and nulled, so the stopRecord that follows on
            // release returns at once.
            mRecorder.release();
            mRecorder = null;
            mActivity.showToast("录音失败");
        }
    }

    private void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        try {
            // stop() can throw if the button is released right after being pressed; the recorder
            // is still released below.
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 按下后立刻松开时还没有录到数据，stop会抛异常
        }
        mRecorder.release();
        mRecorder = null;
        // Rounds to the nearest second: 1,499 ms gives 1 and is sent, while 499 ms gives 0 and is
        // discarded.
        long seconds = Math.round((new Date().getTime() - mStartTime) / 1000.0);
        if (seconds < 1) {
            mVoiceFile.delete();
            mActivity.showToast("录音时间太短");
        } else {
            sendVoiceMessage(mVoiceFile, seconds);
        }
    }

    /**
     * 发送语音话题，成功后和文字消息一样加入列表；本地文件留作播放
     */
    private void sendVoiceMessage(File file, long seconds) {
        final Topic topic = new Topic();
        topic.setFileLocalPath(file.getAbsolutePath());
        topic.setVoiceSeconds((double) seconds);
        // Hands the topic and the type Voice to the activity before the upload. The same object is
        // later passed to sendTopicSuccess together with the reply.
        mActivity.wrapSenderTopicWithCommonInfo(topic, "Voice");
        // Sends an empty string as the second argument, and the rounded seconds as text, along
        // with the file.
        mActivity.topicAPI.createVoiceTopic(TaskTopicActivity.taskId, "", String.valueOf(seconds), file,
                new XYHttpResponseHandler(mActivity, new XYHttpResponseInterface() {
                    @Override
                    public void onSuccess(String response) {
                        mActivity.sendTopicSuccess(topic, response);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                    }
                }));
    }
}
