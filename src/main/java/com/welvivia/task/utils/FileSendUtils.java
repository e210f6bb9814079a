/*
 * Sends a local file as a message in TaskTopicActivity. senFileMessage builds a Topic with one
 * Attachment and saves the attachment locally. It then shows the pending entry and records it in
 * the activity's static updateImageMap under its local path. sendFile uploads the file to the
 * current task and, on either outcome, removes that map entry before telling the activity whether
 * to mark the entry sent or failed. The map entry is added before the upload starts, so the
 * callback always has an entry to remove.
 */
package com.welvivia.task.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.welvivia.android.utils.FileUtil;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.task.activity.TaskTopicActivity;
import com.welvivia.task.model.Attachment;
import com.welvivia.task.model.Topic;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileSendUtils {
    TaskTopicActivity mActivity;

    public FileSendUtils(TaskTopicActivity activity) {
        mActivity = activity;

    }

    private void doFile(Bitmap b, File file) {
        try {
            /** 保存图片到文件 */
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void senFileMessage(final File file) {
        mActivity.moreTypeMessage.setVisibility(View.GONE);
        String p = file.getAbsolutePath();
        // The current time in milliseconds serves as a local id that the topic and its attachment
        // share.
        long taskId = new Date().getTime();
        final Topic topic = new Topic();
        topic.setTopicId(taskId);
        topic.setUpdateState(1);
        topic.setFileLocalPath(file.getAbsolutePath());
        // The text after the last '/' is the file name; for "/sdcard/docs/report.pdf" this gives
        // "report.pdf".
        topic.setContent(p.substring(p.lastIndexOf("/") + 1));
        List<Attachment> attachments = new ArrayList<Attachment>();
        Attachment attachment = new Attachment();
        attachment.setTopicId(taskId);
        attachment.setFileName(p.substring(p.lastIndexOf("/") + 1));
        attachment.setDisplaySize(FileUtil.FormetFileSize(FileUtil.getFileSize(file)));
        // The text after the last '.' is the suffix, "pdf" in that example; a path with no dot
        // yields the whole path, because lastIndexOf returns -1.
        attachment.setFileType(p.substring(p.lastIndexOf(".") + 1));
        attachments.add(attachment);
        topic.setAttachments(attachments);
        mActivity.wrapSenderTopicWithCommonInfo(topic, "File");
        mActivity.messageDao.saveAttachment(attachment);
        mActivity.showPicInList(topic);
        // Keyed by local path, so the activity can tell which entries are still uploading.
        TaskTopicActivity.updateImageMap.put(topic.getFileLocalPath(), topic);
        sendFile(file, topic);
    }

    public void sendFile(File file, final Topic topic) {
        // Uploads to the task id held statically by TaskTopicActivity.
        mActivity.topicAPI.createFileTopic(TaskTopicActivity.taskId, file, new XYHttpResponseHandler(mActivity, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String content) {
                // Removed on both outcomes, so the map only ever holds uploads that are still
                // running.
                TaskTopicActivity.updateImageMap.remove(topic.getFileLocalPath());
                mActivity.updateSuccessFileInList(topic, content);
            }

            @Override
            public void onFailure(Throwable error, final String content) {
                TaskTopicActivity.updateImageMap.remove(topic.getFileLocalPath());
                mActivity.updateFailPicInList(topic);
            }
        }));
    }

}
