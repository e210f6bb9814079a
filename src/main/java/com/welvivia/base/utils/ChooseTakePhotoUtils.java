/*
 * Runs the photo flow for an avatar or a logo: an action sheet picks camera or gallery, and the
 * result is cropped to a 300x300 bitmap. That bitmap is then shown, written to tempFile as JPEG
 * and uploaded. The caller's onActivityResult links the steps, since each one starts another
 * activity for a result. All steps share tempFile, and the optional dialog is dismissed on each
 * ending path of sentPicToNext and its reply.
 */
package com.welvivia.base.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.ActionSheet;
import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.base.activity.BaseFragmentActivity;
import com.welvivia.base.api.AccountAPI;
import com.welvivia.base.api.CompanyAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照或从相册选取图片，裁剪后上传（1 个人头像，2 企业Logo）。
 * 调用者的onActivityResult按请求码转回：1 拍照 -> startPhotoZoom，2 相册 -> startPhotoZoom，3 裁剪 -> sentPicToNext
 */
public class ChooseTakePhotoUtils implements ActionSheet.ActionSheetListener {

	public static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	public static final int PHOTO_REQUEST_GALLERY = 2;
	public static final int PHOTO_REQUEST_CUT = 3;

	private BaseFragmentActivity mActivity;
	private LoadingDialog mDialog;

	/** 拍照、裁剪和上传共用的文件 */
	public File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());

	public ChooseTakePhotoUtils(BaseFragmentActivity activity) {
		this(activity, null);
	}

	public ChooseTakePhotoUtils(BaseFragmentActivity activity, LoadingDialog dialog) {
		mActivity = activity;
		mDialog = dialog;
	}

	public void addListener() {
		mActivity.setTheme(com.welvivia.android.R.style.ActionSheetStyleIOS7);
		ActionSheet.createBuilder(mActivity, mActivity.getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "相册")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		Intent intent;
		// Index 0 is the first other button, "拍照"; any other index opens the gallery.
		if (index == 0) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera saves its picture into tempFile.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			mActivity.startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		}
	}

	/**
	 * 裁剪图片，结果以300x300的位图放在返回数据的"data"中
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// Puts the cropped bitmap in the result extras under "data", where sentPicToNext looks for
		// it.
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		mActivity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 显示裁剪后的图片并上传
	 * 
	 * @param type
	 *            1 个人头像，2 企业Logo
	 */
	public void sentPicToNext(Intent picdata, ImageView imageView, final int type) {
		Bundle bundle = picdata.getExtras();
		Bitmap photo = bundle == null ? null : (Bitmap) bundle.getParcelable("data");
		// With no extras or no bitmap, the dialog is closed and nothing is shown or sent.
		if (photo == null) {
			dismissDialog();
			return;
		}
		imageView.setImageBitmap(photo);
		try {
			// Overwrites tempFile, so the upload sends the cropped JPEG at quality 80, not the
			// full camera picture.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile));
			try {
				photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				// Closed in finally so the stream is shut even when compress or flush throws; the
				// outer catch then reports failure.
				bos.close();
			}

			RequestParams params = new RequestParams();
			XYHttpResponseHandler handler = new XYHttpResponseHandler(mActivity, new XYHttpResponseInterface() {

				@Override
				public void onSuccess(String result) {
					dismissDialog();
					BaseInfo base = null;
					try {
						// An unparsable reply leaves base null and counts as failure.
						base = JSON.parseObject(result, BaseInfo.class);
					} catch (Exception e) {
					}
					// Any type other than 1 is treated as the logo.
					String name = type == 1 ? "头像" : "企业Logo";
					if (base != null && base.getErrorCode() == null) {
						mActivity.showToast(name + "上传成功");
					} else {
						mActivity.showToast(name + "上传失败");
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					dismissDialog();
				}
			});
			if (type == 1) {
				params.put("image", tempFile);
				new AccountAPI().uploadUserImg(params, handler);
			} else {
				params.put("logo", tempFile);
				new CompanyAPI().uploadCompanyLogo(params, handler);
			}
		} catch (Exception e) {
			dismissDialog();
			mActivity.showToast("图片上传失败");
		}
	}

	private void dismissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	// 使用系统当前日期作为照片的名称
	private String getPhotoFileName() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
	}
}
