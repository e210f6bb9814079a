/*
 * Shows the logged-in employee's profile from BaseUrls.loginEmp and opens the editors for name,
 * password and head image. Tapping the photo hands off to ChooseTakePhotoUtils, whose gallery,
 * camera and crop results come back through onActivityResult. A gallery or camera result starts a
 * crop, and the crop result goes to sentPicToNext together with the head image view. The name
 * editor's result updates both the label and loginEmp. The exit button returns RESULT_OK to the
 * caller and closes.
 */
package com.welvivia.me.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivia.android.ui.LoadingDialog;
import com.welvivia.android.ui.RoundedCornerImageView;
import com.welvivia.base.activity.BaseFragmentActivity;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.utils.ChooseTakePhotoUtils;
import com.welvivia.login.model.Emp;
import com.welvivia.todayTask.R;

import net.tsz.afinal.FinalBitmap;

public class EmplyeeInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
    private LinearLayout emp_edit_name, emp_edit_dept, emp_edit_position, emp_edit_phone,
            emp_edit_pwd;
    private TextView empinfo_nameinfo, deptinfo_nameinfo, positioninfo_nameinfo, phoneNo_info;
    private Button emplyee_exit;
    private ImageView imgMyHead;
    private Emp emp;
    private FinalBitmap finalBitmap;
    public LoadingDialog dialog;
    private ChooseTakePhotoUtils mPhotoUtils;
    /**
     * Request code for the name editor, matched again in onActivityResult.
     */
    private static final int RESULTCODE_EDITNAME = 100;
    private static final int RESULTCODE_EDITDEPT = 101;
    private static final int RESULTCODE_EXIT = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_emplyee_info);
        initView();
        initData();
        
    }

    private void initView() {
        setTitle(R.string.emplyee_info);
        empinfo_nameinfo = (TextView) findViewById(R.id.empinfo_nameinfo);
        deptinfo_nameinfo = (TextView) findViewById(R.id.deptinfo_nameinfo);
        positioninfo_nameinfo = (TextView) findViewById(R.id.positioninfo_nameinfo);
        phoneNo_info = (TextView) findViewById(R.id.phoneNo_info);
        emp_edit_name = (LinearLayout) findViewById(R.id.emp_edit_name);
        emp_edit_phone = (LinearLayout) findViewById(R.id.emp_edit_phone);
        emp_edit_pwd = (LinearLayout) findViewById(R.id.emp_edit_pwd);
        emplyee_exit = (Button) findViewById(R.id.emplyee_exit);
        // The view is looked up as a RoundedCornerImageView but held through the ImageView type,
        // which is all the listener and FinalBitmap need.
        imgMyHead = (RoundedCornerImageView) findViewById(R.id.empinfo_photoImage);
        // Registers this activity for the name, password, photo and exit taps. The phone row is
        // looked up but not registered here.
        setViewListener(this, emp_edit_name, emp_edit_pwd, imgMyHead, emplyee_exit);
        LinearLayout main = (LinearLayout) findViewById(R.id.main);
        main.setOnTouchListener(this);
    }

    private void initData() {
        // The dialog and photo helper are created here, after the listeners are set but still
        // inside onCreate, so they exist before any tap can reach onClick.
        dialog = new LoadingDialog(this);
        finalBitmap = FinalBitmap.create(this);
        mPhotoUtils = new ChooseTakePhotoUtils(this, dialog);
        final Emp emp = BaseUrls.loginEmp;
        empinfo_nameinfo.setText(getStringValue(emp.getName()));
        deptinfo_nameinfo.setText(getStringValue(emp.getDeptName()));
        positioninfo_nameinfo.setText(getStringValue(emp.getPositionName()));
        phoneNo_info.setText(getStringValue(emp.getPhoneNo()));
        // FinalBitmap loads the head image address from loginEmp into the rounded image view.
        finalBitmap.display(imgMyHead, emp.getHeadImg());

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        // One Intent is built for every tap. Only the name and password cases fill it in and use
        // it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.empinfo_photoImage:
                // Starts choosing a photo. The chosen or taken image comes back to
                // onActivityResult under one of the PHOTO_REQUEST codes.
                mPhotoUtils.addListener();
                break;
            case R.id.emp_edit_name:
                intent.setClass(mContext, EmplyeeEditNameActivity.class);
                startActivityForResult(intent, RESULTCODE_EDITNAME);
                break;
            case R.id.emp_edit_pwd:
                intent.setClass(mContext, EmplyeeEditPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.emplyee_exit:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dismissing the loading dialog on RESULT_CANCELED keeps a cancelled pick or crop from
        // leaving it on screen.
        if (resultCode == RESULT_CANCELED) {
            dialog.dismiss();
        }
        // The switch goes by request code, so each case checks its own result. The dialog is
        // closed above for any cancel, whatever the request.
        switch (requestCode) {
            // picked from the gallery
            case ChooseTakePhotoUtils.PHOTO_REQUEST_GALLERY:

                // The gallery case checks the returned data rather than resultCode. A cancelled
                // pick gives no URI, so no crop starts.
                if (data != null && data.getData() != null) {
                    dialog.showDialog("图片上传中...");
                    mPhotoUtils.startPhotoZoom(data.getData());

                }
                break;

            // taken with the camera
            case ChooseTakePhotoUtils.PHOTO_REQUEST_TAKEPHOTO:
                // The camera case gets its image from mPhotoUtils.tempFile rather than from data,
                // so only resultCode decides whether to crop.
                if (resultCode == RESULT_OK) {
                    dialog.showDialog("图片上传中...");
                    mPhotoUtils.startPhotoZoom(Uri.fromFile(mPhotoUtils.tempFile));
                }
                break;

            // cropped
            case ChooseTakePhotoUtils.PHOTO_REQUEST_CUT:
                if (data != null) {
                    mPhotoUtils.sentPicToNext(data, imgMyHead,1);
                }
                break;
            case RESULTCODE_EDITNAME:
                if (resultCode == RESULT_OK) {
                    // Updating loginEmp as well as the label keeps the shared employee in step
                    // with what this screen shows.
                    String name = data.getStringExtra("name");
                    empinfo_nameinfo.setText(name);
                    BaseUrls.loginEmp.setName(name);
                }
                break;
            default:
                break;
        }
    }
}
