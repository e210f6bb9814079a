/*
 * Shows the cached company logo and name. Users whose role code is "ADMIN" can also change the
 * logo, open the rename screen and open the COMPUTERMM web page. The name is re-read in onResume,
 * so it shows the new value on return from CompanyEditNameActivity. Logo changes go through
 * mPhotoUtils: its capture, pick and crop results come back to onActivityResult and are passed
 * back to it by request code.
 */
package com.welvivia.company.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivia.base.activity.BaseFragmentActivity;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.utils.ChooseTakePhotoUtils;
import com.welvivia.me.activity.AgreenmentActivity;
import com.welvivia.todayTask.R;

import net.tsz.afinal.FinalBitmap;

/**
 * 企业信息
 */

public class CompanyInfoActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ImageView companyinfo_logoImage;
	private TextView companyinfo_nameinfo;
	private FinalBitmap finalBitmap;
	private ImageView companyinfo_logoSelect;
	private ImageView companyinfo_nameSelect;
	private RelativeLayout upload_companglogo;
	private RelativeLayout company_edit_company_name;
	private RelativeLayout company_computerMM;
	private ChooseTakePhotoUtils mPhotoUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_company_info);

		initView();
		// The logo is loaded once in onCreate, with the company_logo drawable given for both of
		// FinalBitmap's fallback images. It is not reloaded on resume.
		finalBitmap.display(companyinfo_logoImage,
				BaseUrls.loginEmp.getCompanyLogo(), R.drawable.company_logo,
				R.drawable.company_logo);
	}

	private void initData() {
		// A null cached name is shown as an empty string.
		companyinfo_nameinfo
				.setText(BaseUrls.loginEmp.getCompanyName() == null ? ""
						: BaseUrls.loginEmp.getCompanyName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		setTitle(R.string.company_info);

		finalBitmap = FinalBitmap.create(this);
		mPhotoUtils = new ChooseTakePhotoUtils(this);

		companyinfo_logoImage = (ImageView) findViewById(R.id.companyinfo_logoImage);
		companyinfo_nameinfo = (TextView) findViewById(R.id.companyinfo_nameinfo);
		companyinfo_logoSelect = (ImageView) findViewById(R.id.companyinfo_logoSelect);
		companyinfo_nameSelect = (ImageView) findViewById(R.id.companyinfo_nameSelect);

		upload_companglogo = (RelativeLayout) findViewById(R.id.upload_companglogo);
		company_edit_company_name = (RelativeLayout) findViewById(R.id.company_edit_company_name);
		company_computerMM = (RelativeLayout) findViewById(R.id.company_computerMM);

		// Non-admins lose the selector arrows and the COMPUTERMM row. No click listeners are set
		// for them, so the logo and name rows stay visible but do nothing.
		if (!"ADMIN".equals(BaseUrls.loginEmp.getRoleCode())) {
			companyinfo_logoSelect.setVisibility(View.GONE);
			companyinfo_nameSelect.setVisibility(View.GONE);
			company_computerMM.setVisibility(View.GONE);
		} else {
			company_computerMM.setVisibility(View.VISIBLE);
			upload_companglogo.setOnClickListener(this);
			company_edit_company_name.setOnClickListener(this);
			company_computerMM.setOnClickListener(this);
		}
		LinearLayout main = (LinearLayout) findViewById(R.id.main);
		main.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.upload_companglogo:
			// Starts the photo choice in mPhotoUtils. Its results arrive in onActivityResult
			// below.
			mPhotoUtils.addListener();
			break;
		case R.id.company_edit_company_name:
			intent.setClass(mContext, CompanyEditNameActivity.class);
			startActivity(intent);
			break;
		case R.id.company_computerMM:
			// The access token is appended as a query parameter without URL encoding.
			String url = BaseUrls.COMPUTERMM + "?accessToken="
					+ BaseUrls.accessToken;

			intent.setClass(mContext, AgreenmentActivity.class);
			intent.putExtra("title", getString(R.string.company_computerMM));
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ChooseTakePhotoUtils.PHOTO_REQUEST_TAKEPHOTO: // 拍照
			// The camera result is read from mPhotoUtils.tempFile and needs RESULT_OK, while the
			// other two steps only need non-null data.
			if (resultCode == RESULT_OK)
				mPhotoUtils.startPhotoZoom(Uri.fromFile(mPhotoUtils.tempFile));
			break;
		case ChooseTakePhotoUtils.PHOTO_REQUEST_GALLERY: // 相册
			if (data != null) {
				mPhotoUtils.startPhotoZoom(data.getData());
			}
			break;
		case ChooseTakePhotoUtils.PHOTO_REQUEST_CUT: // 裁剪
			if (data != null)
				mPhotoUtils.sentPicToNext(data, companyinfo_logoImage, 2);
			break;
		}
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}

}
