/*
 * Gets a picture from the gallery or the camera, writes it again as a JPEG under
 * //sdcard//welvivia// and sends it as a chat message for the owning ChatActivity.
 * sendPictureMessage saves a new Chat with updateState 1 to mChatDao, adds it to the list and
 * uploads the file through ChatAPI with fromId, toId and the image. The upload callbacks set
 * updateState to 0 or 2, both in the DAO row found by file path and in the list. On success, an
 * instant-message summary is stored, and a RongIM text message to chatPhoneNumber carries the
 * server's image paths in its extra JSON. updateImageMap holds a chat under its local path only
 * while its upload is running.
 */
package com.welvivia.chat.utils;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.utils.FileUtil;
import com.welvivia.android.utils.ImageTools;
import com.welvivia.base.api.ChatAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.chat.activity.ChatActivity;
import com.welvivia.chat.model.Chat;
import com.welvivia.chat.model.SendPicBackBean;
import com.welvivia.chat.model.SendPicBackResult;
import com.welvivia.main.model.IMMessageVO;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoSendUtils {

    /**
     * Makes names like IMG_ followed by the date and the time to the second, so names have
     * one-second resolution.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
    ChatActivity mActivity;

    public PhotoSendUtils(ChatActivity chatActivity) {
        this.mActivity = chatActivity;
    }

    public void choosePic(int requestResult) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        mActivity.startActivityForResult(intent, requestResult);
    }

    /**
     * The camera app writes the full-size photo straight to filePath, usually a file from
     * getPhotoFile.
     */
    public void takePhoto(File filePath, int requestResult) {
        Intent intent = new Intent();
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePath));
        mActivity.startActivityForResult(intent, requestResult);
    }

    public File getPhotoFile() {
        // mkdir creates only the last directory of the path and does nothing if the directory
        // already exists.
        File dir = new File("//sdcard//welvivia//");
        if (!dir.exists())
            dir.mkdir();
        Date date = new Date(System.currentTimeMillis());
        File file = new File(dir, dateFormat.format(date) + ".jpg");
        return file;
    }

    /**
     * Decodes the camera file at inSampleSize 2, which halves width and height, rotates it by the
     * EXIF degree, overwrites the same file and sends it. If decoding or rotation gives null,
     * nothing is written or sent.
     */
    public void selectPhotoFromTakePic(String picturePath) {
        File file = new File(picturePath);
        if (file != null && file.exists()) {
            int digree = ImageTools.readPictureDegree(picturePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap cbitmap = BitmapFactory
                    .decodeFile(picturePath, options);
            Bitmap bitmap = ImageTools.rotaingImageView(digree, cbitmap);
            if (bitmap != null) {
                doFile(bitmap, file);
                if (file.exists()) {
                    sendPictureMessage(file);
                }
            }
        }
    }

    /**
     * Resolves the picked Uri to a file path through the MediaStore DATA column, or through the
     * Uri's own path when the query gives no cursor. The image is copied to a new timestamped file
     * so the source is never overwritten. The copy is then decoded at full size, rotated, written
     * back and sent.
     */
    public void sendPicByUri(Uri selectedImageUri) {
        Cursor cursor = mActivity.getContentResolver().query(
                selectedImageUri, null, null, null, null);
        File uploadFile;
        if (cursor != null) {
            int columnIndex = cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);
            // An empty cursor or a missing DATA column gives null, which the next check reports
            // with a toast; the literal text "null" is treated the same way.
            String picturePath = cursor.moveToFirst() && columnIndex >= 0
                    ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (picturePath == null || picturePath.equals("null")) {
                mActivity.showToast("找不到图片");
                return;
            }
            uploadFile = new File(picturePath);
        } else {
            File file = new File(selectedImageUri.getPath());
            if (file == null || !file.exists()) {
                mActivity.showToast("找不到图片");
                return;
            }
            uploadFile = new File(file.getAbsolutePath());
        }

        if (uploadFile != null) {

            Date date = new Date(System.currentTimeMillis());
            File localFile = new File("//sdcard//welvivia//",
                    dateFormat.format(date) + ".jpg");
            FileUtil.copyFile(uploadFile.getAbsolutePath(),
                    localFile.getAbsolutePath());
            // If the copy failed and no local file exists, the method returns without sending or
            // showing anything.
            if (localFile != null && localFile.exists()) {
                int digree = ImageTools.readPictureDegree(Uri.fromFile(
                        localFile).getPath());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                Bitmap cbitmap = BitmapFactory
                        .decodeFile(Uri.fromFile(localFile).getPath(),
                                options);
                Bitmap bitmap = ImageTools.rotaingImageView(digree, cbitmap);
                if (bitmap != null) {
                    doFile(bitmap, localFile);
                    if (localFile.exists()) {
                        sendPictureMessage(localFile);
                    }
                }
            }
        }
    }

    /**
     * Overwrites path with the bitmap's JPEG bytes; the stream is closed in finally on every path.
     */
    private void doFile(Bitmap bitmap, File path) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            // Writes JPEG at quality 100. On an exception the trace is printed and the file is
            // deleted, so the caller sends nothing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);// 把数据写入文件
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            path.delete();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The chat is saved to the DAO before the upload because the upload callbacks find the row
     * again by its local file path to record the outcome.
     */
    private void sendPictureMessage(File file) {
        mActivity.moreTypeMessage.setVisibility(View.GONE);
        Chat chat = new Chat();
        initChatBean(chat, "Picture", file.getAbsolutePath());
        chat.setUpdateState(1);
        mActivity.mChatDao.saveChat(chat);
        mActivity.addNewChat(chat);
        sendImgToServer(chat, file);
    }

    /**
     * Also used by the adapter's resend button for a chat that already exists. fromId is the
     * chat's sender id, which is the logged-in employee for sent messages, and toId is the
     * activity's peer chatId.
     */
    public void sendImgToServer(final Chat chat, final File file) {
        try {
            RequestParams requestParams = new RequestParams();
            requestParams.put("fromId", String.valueOf(chat.getChatId()));
            requestParams.put("toId", String.valueOf(mActivity.chatId));
            requestParams.put("image", file);
            // The map entry is made only after the file was added to the request, and both
            // callbacks remove it, so it lasts only while the request is running.
            mActivity.updateImageMap.put(chat.getFileLocalPath(), chat);
            new ChatAPI().sendPicMessage(requestParams, new XYHttpResponseHandler(mActivity,
                    new XYHttpResponseInterface() {
                        @Override
                        public void onSuccess(String content) {
                            mActivity.updateImageMap.remove(chat.getFileLocalPath());
                            // Two copies are updated: the stored row, found by absolute path, gets
                            // the new state, and modifyDataAndRefresh updates the chat object in
                            // the list.
                            Chat newChat = mActivity.mChatDao.findChatByLocalFilePath(file.getAbsolutePath());
                            if (newChat != null) {
                                newChat.setUpdateState(0);
                                mActivity.mChatDao.updateChat(newChat);
                            }
                            mActivity.modifyDataAndRefresh(chat, 0);
                            saveInstantMessage(chat);
                            sendIMMessage(chat, content);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            mActivity.updateImageMap.remove(chat.getFileLocalPath());
                            Chat newChat = mActivity.mChatDao.findChatByLocalFilePath(file.getAbsolutePath());
                            if (newChat != null) {
                                newChat.setUpdateState(2);
                                mActivity.mChatDao.updateChat(newChat);
                            }
                            mActivity.modifyDataAndRefresh(chat, 2);
                        }
                    }));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The sender fields come from BaseUrls.loginEmp, so ChatAdapter shows the message as outgoing.
     * createDate is the current epoch milliseconds, and uuid is the activity's topicId.
     */
    private void initChatBean(final Chat message, String msgType, String filePath) {
        message.setChatIconPath(BaseUrls.loginEmp.getHeadImg());
        message.setChatId(BaseUrls.loginEmp.getId());
        message.setChatName(BaseUrls.loginEmp.getName());
        message.setChatPhoneNum(BaseUrls.loginEmp.getPhoneNo());
        message.setCreateDate(new Date().getTime());
        message.setMsgType(msgType);
        message.setType(1);
        message.setUuid(mActivity.topicId);
        message.setFileLocalPath(filePath);
    }

    /**
     * The summary is stored under the peer's id, name, image and phone, not the sender's, with
     * fixed text instead of the image. The topic's messages are then marked read through
     * chat.getUuid(), which initChatBean set to topicId.
     */
    private void saveInstantMessage(Chat chat) {
        Chat instantMessage = new Chat();
        instantMessage.setChatIconPath(mActivity.chatImage);
        instantMessage.setChatId(mActivity.chatId);
        instantMessage.setChatName(mActivity.chatName);
        instantMessage.setChatPhoneNum(mActivity.chatPhoneNumber);
        instantMessage.setContent("图片");
        instantMessage.setCreateDate(chat.getCreateDate());
        instantMessage.setMsgType(chat.getMsgType());
        instantMessage.setType(chat.getType());
        instantMessage.setUuid(mActivity.topicId);
        instantMessage.setMsgFrom("SingleChat");

        mActivity.mInstantMessageDao.saveInstantMessage(instantMessage);
        mActivity.mInstantMessageDao.tagMessageReaded(chat.getUuid());
    }

    /**
     * Parses the upload response body into SendPicBackResult and copies the server's path and
     * smallPath into the IMMessageVO, along with the chat's sender and topic fields.
     */
    private void sendIMMessage(Chat chat, String content) {
        SendPicBackResult sendPicBackResult = JSON.parseObject(content, SendPicBackResult.class);
        SendPicBackBean sendPicBackBean = sendPicBackResult.getObject();
        IMMessageVO messageVO = new IMMessageVO();
        messageVO.setChatImage(chat.getChatIconPath());
        messageVO.setChatName(chat.getChatName());
        messageVO.setChatId(chat.getChatId());
        messageVO.setCreateTime(chat.getCreateDate());
        messageVO.setMsgType(chat.getMsgType());
        messageVO.setChatType(chat.getType());
        messageVO.setChatUuid(chat.getUuid());
        messageVO.setChatPhoneNum(chat.getChatPhoneNum());
        messageVO.setMsgFrom("SingleChat");
        messageVO.setPath(sendPicBackBean.getPath());
        messageVO.setSmallPath(sendPicBackBean.getSmallPath());
        TextMessage textMessage = new TextMessage("图片");
        textMessage.setExtra(JSON.toJSONString(messageVO));
        // The message goes to a private conversation whose target id is the peer's phone number;
        // both callbacks only log, and the local chat state is not changed.
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, mActivity.chatPhoneNumber, textMessage, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                Log.e("Chat", "failed");
            }

            @Override
            public void onSuccess(Integer integer) {
                Log.e("Chat", "success");
            }
        });
    }
}
