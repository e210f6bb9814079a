/*
 * Gets pictures into TaskTopicActivity messages. It starts a system picker, the in-app
 * multi-select screen or the camera through startActivityForResult, and the activity receives the
 * result under the given request code. The send paths take a camera file, a list of paths or a
 * content Uri. Except for originals sent as-is, each picture is decoded at half size, rotated by
 * its recorded orientation and rewritten as a JPEG at quality 50 before sending.
 * sendPictureMessage adds a pending topic to the list and to updateImageMap, and sendPicture
 * uploads it, removing the map entry on either outcome.
 */
package com.welvivia.task.utils;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.welvivia.android.utils.FileUtil;
import com.welvivia.android.utils.ImageTools;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.utils.selectMorePicture.ImgFileListActivity;
import com.welvivia.task.activity.TaskTopicActivity;
import com.welvivia.task.model.Topic;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhotoSendUtils {
    TaskTopicActivity mActivity;
    /**
     * The quoted 'IMG' is a literal, so names read IMG_ followed by yyyyMMdd_HHmmss; they are
     * unique only to the second.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");

    public PhotoSendUtils(TaskTopicActivity activity) {
        mActivity = activity;
    }

    /**
     * Opens the system chooser for any image type.
     */
    public void choosePic(File tempFile, int REQUEST_CODE) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Opens the in-app multi-picture selector.
     */
    public void choosePicNew(int REQUEST_CODE) {
        // 添加图片
        Intent intent = new Intent();
        intent.setClass(mActivity, ImgFileListActivity.class);
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void takePhoto(File tempFile, int REQUEST_CODE) {
        Intent intent = new Intent();
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size image into tempFile instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Creates the folder if missing and returns a timestamp-named file that does not exist yet.
     * mkdir creates only the last directory level.
     */
    public File getPhotoFile() {
        // 创建文件夹
        File dir = new File("//sdcard//welvivia//");
        if (!dir.exists()) {
            dir.mkdir();
        }
        Date date = new Date(System.currentTimeMillis());
        File attachement = new File(dir, dateFormat.format(date) + ".jpg");
        return attachement;
    }

    /**
     * 拍照获取的photo，返回给后台
     *
     * @param photoPath：照片路径
     */
    public void selectPhotoFromTakePic(String photoPath) {
        File fPhotp = new File(photoPath);
        // A missing file ends the call silently, with no toast.
        if (fPhotp == null || !fPhotp.exists()) {
            return;
        }
        // 压缩图片
        int degree = ImageTools.readPictureDegree(photoPath);
        BitmapFactory.Options opts = new BitmapFactory.Options();// 创建BitmapFactory.Options对象
        // inSampleSize 2 halves width and height: a 4000x3000 photo decodes to 2000x1500, a
        // quarter of the pixels.
        opts.inSampleSize = 2;// 设为2后，图片宽高均缩为1/2
        Bitmap cbitmap = BitmapFactory.decodeFile(photoPath, opts);// 压缩后的Bitmap
        // BitmapFactory ignores orientation metadata, so the angle is read from the file first and
        // applied to the decoded bitmap.
        Bitmap bitmap = ImageTools.rotaingImageView(degree, cbitmap);
        if (bitmap != null) {
            // Overwrites the camera's file in place with the smaller JPEG.
            doFile(bitmap, fPhotp);
            // doFile deletes the file if the write failed, so this check stops a failed image from
            // being sent.
            if (fPhotp.exists()) {
                sendPictureMessage(fPhotp);
            }
        }
    }

    /**
     * 发送图片，需要时先压缩
     *
     * @param fileList 图片路径列表
     * @param type true 发原图，false 压缩后发送
     */
    public void originalOrCompression(ArrayList<String> fileList, boolean type) {
        // With type true each path is sent untouched; otherwise each picture is copied, shrunk and
        // sent one at a time in list order.
        for (int m = 0; m < fileList.size(); m++) {
            String listfile = fileList.get(m);
            File uploadFile = new File(listfile);
            // 发原图
            if (type) {
                sendPictureMessage(uploadFile);
            } else {
                // 压缩图片
                if (uploadFile != null) {
                    Date date = new Date(System.currentTimeMillis());
                    // The index suffix keeps names apart within the same second, for example
                    // ..._0.jpg and ..._1.jpg.
                    File fPhoto = new File("//sdcard//welvivia//", dateFormat.format(date) + "_" + m + ".jpg");
                    // Works on a copy, so the user's original picture is never overwritten by
                    // doFile.
                    FileUtil.copyFile(uploadFile.getAbsolutePath(), fPhoto.getAbsolutePath());// 拷贝需要上传的图片到自定义的目录
                    if (fPhoto.exists()) {
                        int degree = ImageTools.readPictureDegree(Uri.fromFile(fPhoto).getPath());
                        BitmapFactory.Options opts = new BitmapFactory.Options();// 创建BitmapFactory.Options对象
                        opts.inSampleSize = 2;// 设为2后，图片宽高均缩为1/2
                        Bitmap cbitmap = BitmapFactory.decodeFile(Uri.fromFile(fPhoto).getPath(), opts);// 压缩后的Bitmap
                        Bitmap bitmap = ImageTools.rotaingImageView(degree, cbitmap);
                        if (bitmap != null) {
                            doFile(bitmap, fPhoto);
                            if (fPhoto.exists()) {
                                sendPictureMessage(fPhoto);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 按Uri找到图片，压缩后发送
     *
     * @param selectedImage 图片的Uri
     */
    public void sendPicByUri(Uri selectedImage) {
        // Looks up the Uri through the content resolver and reads the media DATA column as a file
        // path.
        Cursor cursor = mActivity.getContentResolver().query(selectedImage, null, null, null, null);
        File uploadFile;
        if (cursor != null) {
            String picturePath = null;
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex >= 0) {
                        picturePath = cursor.getString(columnIndex);
                    }
                }
            } finally {
                cursor.close();
            }
            // A null path or the literal text "null" is treated as not found.
            if (picturePath == null || picturePath.equals("null")) {
                mActivity.showToast("找不到图片");
                return;
            }
            uploadFile = new File(picturePath);
        } else {
            // With no cursor the Uri's own path is used as a file path.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                mActivity.showToast("找不到图片");
                return;
            }
            uploadFile = new File(file.getAbsolutePath());
        }
        if (uploadFile != null) {
            Date date = new Date(System.currentTimeMillis());
            // No index suffix here, since one picture is sent per call.
            File fPhoto = new File("//sdcard//welvivia//", dateFormat.format(date) + ".jpg");
            FileUtil.copyFile(uploadFile.getAbsolutePath(), fPhoto.getAbsolutePath());
            if (fPhoto.exists()) {
                int degree = ImageTools.readPictureDegree(Uri.fromFile(fPhoto).getPath());
                BitmapFactory.Options opts = new BitmapFactory.Options();// 创建BitmapFactory.Options对象
                opts.inSampleSize = 2;// 设为2后，图片宽高均缩为1/2
                Bitmap cbitmap = BitmapFactory.decodeFile(Uri.fromFile(fPhoto).getPath(), opts);// 压缩后的Bitmap
                Bitmap bitmap = ImageTools.rotaingImageView(degree, cbitmap);
                if (bitmap != null) {
                    doFile(bitmap, fPhoto);
                    if (fPhoto.exists()) {
                        sendPictureMessage(fPhoto);
                    }
                }
            }
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 50. ok stays true only if compress returns true and
     * both flush and close succeed; otherwise the file is deleted, which the callers' exists()
     * checks rely on.
     */
    private void doFile(Bitmap b, File file) {
        BufferedOutputStream bos = null;
        boolean ok = false;
        try {
            /** 保存图片到文件 */
            bos = new BufferedOutputStream(new FileOutputStream(file));
            boolean compressed = b.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            bos.flush();
            ok = compressed;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
            }
            if (!ok) {
                file.delete();
            }
        }
    }

    /**
     * 发送图片消息（分享图片）
     *
     * @param picture 要发送的图片
     */
    private void sendPictureMessage(File picture) {
        mActivity.moreTypeMessage.setVisibility(View.GONE);
        final Topic topic = new Topic();
        topic.setFileLocalPath(picture.getAbsolutePath());
        topic.setUpdateState(1);
        mActivity.wrapSenderTopicWithCommonInfo(topic, "Picture");
        mActivity.showPicInList(topic);
        // Registered before the upload starts, so the callback's remove finds the entry.
        TaskTopicActivity.updateImageMap.put(topic.getFileLocalPath(), topic);
        sendPicture(picture, topic);
    }

    /**
     * Uploads to the task id held statically by the activity and passes the raw server reply to
     * updateSuccessPicInList.
     */
    public void sendPicture(File picture, final Topic topic) {
        mActivity.topicAPI.createImageTopic(TaskTopicActivity.taskId, picture, new XYHttpResponseHandler(mActivity, new XYHttpResponseInterface() {
            @Override
            public void onSuccess(String content) {
                TaskTopicActivity.updateImageMap.remove(topic.getFileLocalPath());
                mActivity.updateSuccessPicInList(topic, content);
            }

            @Override
            public void onFailure(Throwable error, final String content) {
                // Failure also clears the map entry, so the entry does not stay marked as
                // uploading.
                TaskTopicActivity.updateImageMap.remove(topic.getFileLocalPath());
                mActivity.updateFailPicInList(topic);
            }
        }));
    }
}
