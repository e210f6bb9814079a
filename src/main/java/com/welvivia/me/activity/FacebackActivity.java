/*
 * Collects a phone number and feedback text from two fields. Tapping complete checks that both are
 * filled and that the number fits the mobile pattern in isMobileNO. It then shows a success toast
 * and closes the screen. The back action also closes it.
 */
package com.welvivia.me.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvivia.base.activity.BaseActivity;
import com.welvivia.todayTask.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebackActivity extends BaseActivity {
    private EditText phone_no, faceback_content;
    private String phoneNo, facebackContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_feedback);
        initView();

    }

    private void initView() {
        setTitle(R.string.remind);
        setCompleteBtnVisiable();
        mCompleteBtn.setText(R.string.company_create_btn);
        phone_no = (EditText) findViewById(R.id.phone_no);
        faceback_content = (EditText) findViewById(R.id.faceback_content);
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phoneNo = phone_no.getText().toString().trim();
                facebackContent = faceback_content.getText().toString().trim();
                // Checks run in order and stop at the first failure. A badly formed number with
                // empty feedback therefore gets the feedback prompt, not the number warning.
                if ("".equals(phoneNo)) {
                    showToast("请输入您的手机号码！");
                    return;
                }

                if ("".equals(facebackContent)) {
                    showToast("请输入您的反馈意见！");
                    return;
                }
                if (!isMobileNO(phoneNo)) {
                    showToast(getString(R.string.registration_input_correctPhoneno));
                    return;
                }
                showToast("提交成功！");
                finish();
            }
        });

    }

    /**
     * Accepts exactly 11 digits starting with 170, 176, 177, 13x, 14x, 15x except 154, or 18x. For
     * example, 15412345678 is rejected.
     */
    private boolean isMobileNO(String mobiles) {
        // The pattern is compiled again on every call. matches() requires the whole string to fit,
        // so extra characters before or after the number fail.
        Pattern p = Pattern
                .compile("^((17[067])|(13[0-9])|(14[0-9])|(15[0-35-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
