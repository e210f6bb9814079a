/*
 * Creates a company from a typed name and lets the user set a logo by camera or gallery, then
 * crops it to a 300×300 square and uploads it. Capture, pick and crop each start a child activity
 * whose result returns through onActivityResult under its own request code. tempFile is shared by
 * the camera output and the cropped JPEG, and savePhone uploads that file. A create or upload
 * request counts as successful only when the reply parses to a BaseInfo with no error code, and
 * success closes the screen. The name and the logo go out as separate requests.
 */
package com.welvivia.company.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.android.ui.ActionSheet;
import com.welvivia.android.utils.PhotoPath;
import com.welvivia.base.activity.BaseFragmentActivity;
import com.welvivia.base.api.CompanyAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.todayTask.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 创建公司
 */

public class CompanyCreateActivity extends BaseFragmentActivity implements
		View.OnClickListener, ActionSheet.ActionSheetListener {

	/**
	 * Request codes that onActivityResult switches on to tell the three photo steps apart.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;

	private EditText company_create_name;
	private ImageView company_create_log;
	private Button company_create_btn;
	private String company_name;
	/**
	 * The file name is fixed when the activity object is built, in the external storage root. The
	 * same file is reused for the camera output and for the cropped JPEG that overwrites it.
	 */
	private File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_account_company_create);
		setTitle(R.string.companyinfo_btn_found);

		initView();

	}

	private void initView() {
		company_create_btn = (Button) findViewById(R.id.company_create_btn);
		company_create_name = (EditText) findViewById(R.id.company_create_name);
		company_create_log = (ImageView) findViewById(R.id.company_create_log);

		setViewListener(this, company_create_btn, company_create_log);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.company_create_btn:
			// The name is trimmed, so a name made only of spaces is rejected with a toast.
			company_name = company_create_name.getText().toString().trim();
			if ("".equals(company_name)) {
				showToast("请输入企业名称！");
			} else {
				doCreateCompany();
			}
			break;
		case R.id.company_create_log:
			// The theme is set before the sheet is built so the ActionSheet uses the iOS7 style.
			// Index 0 of the other buttons is the camera and index 1 is the gallery.
			setTheme(com.welvivia.android.R.style.ActionSheetStyleIOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("拍照", "相册")
					.setCancelableOnTouchOutside(true).setListener(this).show();
			break;
		default:
			break;
		}
	}

	private void doCreateCompany() {
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.put("companyName", company_name);
			new CompanyAPI().createCompany(requestParams,
					new XYHttpResponseHandler(CompanyCreateActivity.this,
							new XYHttpResponseInterface() {

								@Override
								public void onSuccess(String result) {
									// A parse exception leaves base null, which counts as failure.
									BaseInfo base = null;
									try {
										base = JSON.parseObject(result,
												BaseInfo.class);
									} catch (Exception e) {
									}
									if (base != null
											&& base.getErrorCode() == null) {
										showToast("创建企业成功");
										finish();
									} else {
										showToast("创建企业失败");
									}
								}

								// The empty onFailure means a transport failure shows no message
								// and the screen stays open.
								@Override
								public void onFailure(Throwable error,
										String content) {

								}

							}));
		} catch (Exception e) {
			// Reached only if building or sending the request throws; the reply callbacks run
			// later and are not covered by this try.
			showToast("创建企业失败");
		}
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int which) {
		// The camera writes the full image into tempFile through EXTRA_OUTPUT, so the take-photo
		// result is read from tempFile and not from the returned intent.
		if (which == 0) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(tempFile));
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		} else {
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// Only the camera branch checks RESULT_OK. The gallery and crop branches go on
			// whenever data is non-null.
			if (resultCode == RESULT_OK)
				startPhotoZoom(Uri.fromFile(tempFile));
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case PHOTO_REQUEST_CUT:
			if (data != null)
				sentPicToNext(data);
			break;
		}
	}

	// 使用系统当前日期加以调整作为照片的名称
	private String getPhotoFileName() {
		// The format gives IMG_ followed by the date and the time to the second, plus .jpg, so two
		// instances created in the same second share a name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 裁剪图片
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// On API 19 and up, the picked uri is turned into a path through PhotoPath.getPath and
		// passed to the crop activity as a file uri. Older versions pass the uri unchanged.
		Intent intent = new Intent("com.android.camera.action.CROP");

		if (Build.VERSION.SDK_INT >= 19) {
			String path = PhotoPath.getPath(mContext, uri);

			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}

		// Requests a 1:1 crop scaled to 300×300 and returned as a bitmap in the result's "data"
		// extra, which is the extra sentPicToNext reads.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	/**
	 * With no extras nothing happens. A missing bitmap restores the default logo and uploads
	 * nothing.
	 */
	private void sentPicToNext(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			if (photo == null) {
				company_create_log.setImageResource(R.drawable.company_logo);
			} else {
				company_create_log.setImageBitmap(photo);
				BufferedOutputStream bos = null;
				try {
					// The cropped bitmap overwrites tempFile as JPEG at quality 80. On a write
					// error nothing is uploaded.
					bos = new BufferedOutputStream(new FileOutputStream(
							tempFile));
					photo
							.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
				} catch (Exception e) {
					showToast("企业Logo上传失败");
					return;
				} finally {
					if (bos != null) {
						try {
							bos.close();
						} catch (Exception e) {
						}
					}
				}
				// Reached only when the JPEG write succeeded, because the catch returns before
				// this line.
				savePhone();
			}
		}
	}

	private void savePhone() {
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.put("logo", tempFile);
			new CompanyAPI().uploadCompanyLogo(requestParams,
					new XYHttpResponseHandler(CompanyCreateActivity.this,
							new XYHttpResponseInterface() {

								@Override
								public void onSuccess(String result) {
									BaseInfo base = null;
									try {
										base = JSON.parseObject(result,
												BaseInfo.class);
									} catch (Exception e) {
									}
									if (base != null
											&& base.getErrorCode() == null) {
										showToast("企业Logo上传成功");
										finish();
									} else {
										showToast("企业Logo上传失败");
									}
								}

								@Override
								public void onFailure(Throwable error,
										String content) {

								}

							}));
		} catch (Exception e) {
			showToast("企业Logo上传失败");
		}
	}

}
