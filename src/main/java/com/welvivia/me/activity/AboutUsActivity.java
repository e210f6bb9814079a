/*
 * Shows the about screen: it sets the title, fills the version label from AppUtil.getVersionName,
 * and sends taps on two rows to onClick. The agreement row opens AgreenmentActivity with a title
 * and a page address as extras. The phone row starts a call to a fixed number. The root layout
 * gets this activity as its touch listener, and the back action closes the screen.
 */
package com.welvivia.me.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivia.android.utils.AppUtil;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.todayTask.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout about_us_dt_agreement, about_us_phone;
    private TextView dt_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentView(R.layout.activity_about_us);
        initView();
    }

    private void initView() {
        setTitle(R.string.system_setting_about_us);
        about_us_dt_agreement = (RelativeLayout) findViewById(R.id.about_us_dt_agreement);
        about_us_phone = (RelativeLayout) findViewById(R.id.about_us_phone);
        dt_version = (TextView) findViewById(R.id.dt_version);
        dt_version.setText("示例应用 v" + AppUtil.getVersionName(mContext));
        // setViewListener makes this activity the click listener for both rows, which is how their
        // ids reach the switch in onClick.
        setViewListener(this, about_us_dt_agreement, about_us_phone);
        LinearLayout main = (LinearLayout) findViewById(R.id.main);
        main.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.about_us_dt_agreement:
                intent = new Intent();
                intent.setClass(mContext, AgreenmentActivity.class);
                // The extras go under the keys "title" and "url", so the receiving screen has to
                // read those exact names.
                intent.putExtra("title", getString(R.string.about_us_dt_agreement));
                intent.putExtra("url", "http://www.vendor.example/todayTask/user_agreement.html");
                startActivity(intent);
                break;
            case R.id.about_us_phone:
                String phoneNo = "4001234567";
                // ACTION_CALL places the call straight away, unlike ACTION_DIAL, which only opens
                // the dialer with the number filled in.
                Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + phoneNo));
                startActivity(dialIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        finish();
    }
}
