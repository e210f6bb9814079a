/*
 * Lets the logged-in employee change their name. The field is filled from BaseUrls.loginEmp, and
 * the complete button checks that the trimmed text is not empty before editName posts it through
 * AccountAPI.modifyUserEmp. On success the screen returns RESULT_OK with the new name under "name"
 * and closes. It leaves loginEmp unchanged; EmplyeeInfoActivity applies the returned name.
 */
package com.welvivia.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.AccountAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.model.BaseInfo;
import com.welvivia.todayTask.R;

public class EmplyeeEditNameActivity extends BaseActivity {

    private EditText emp_edit_input_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_emplyee_editname);
        initView();
    }

    private void initView() {
        // The base complete button has to be made visible before it is relabelled and given the
        // click handler below.
        setCompleteBtnVisiable();
        setTitle(R.string.emplyee_edit_name);
        mCompleteBtn.setText(R.string.company_create_btn);
        emp_edit_input_name = (EditText) findViewById(R.id.emp_edit_input_name);
        emp_edit_input_name.setText(BaseUrls.loginEmp.getName());
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty and is turned away.
                final String name = emp_edit_input_name.getText().toString().trim();
                if (!"".equals(name)) {
                    editName(name);
                } else {
                    showToast("姓名不能为空！");
                }
            }
        });
    }

    /**
     * name is final so the response callback can put it into the result intent.
     */
    private void editName(final String name) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("name", name);
        AccountAPI accountAPI = new AccountAPI();
        XYHttpResponseHandler HttpResponseHandler = new XYHttpResponseHandler(this,
                new XYHttpResponseInterface() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            BaseInfo baseInfo = JSON.parseObject(response, BaseInfo.class);
                            // The null check covers a response that parses to nothing. A non-null
                            // error code counts as a failure.
                            if (baseInfo != null && baseInfo.getErrorCode() == null) {
                                showToast("修改成功！");
                                Intent intent = new Intent();
                                // EmplyeeInfoActivity reads this "name" extra when the
                                // RESULTCODE_EDITNAME result comes back.
                                intent.putExtra("name", name);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                showToast("修改失败！");
                            }

                        } catch (Exception e) {
                            // Any exception while parsing shows the network error toast and leaves
                            // the screen open.
                            showToast("网络异常！");
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String msg) {
                    }

                });
        accountAPI.modifyUserEmp(requestParams, HttpResponseHandler);

    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
