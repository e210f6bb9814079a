/*
 * Shows two child list screens as tabs, one listing every contact and one grouped by department,
 * and a radio group chooses which tab is visible. The caller's "multiSelect" extra controls two
 * buttons: any non-null value shows back, and only "true" also shows confirm. Selection state is
 * held in public static fields, so every instance shares it and other classes can reach it without
 * a reference to this activity. Confirm returns the values held in the static selection map as the
 * "selectedEmps" extra with RESULT_OK. Leaving by back, or when the activity is destroyed, resets
 * the mode flag.
 */
package com.welvivia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvivia.base.activity.BaseTabActivity;
import com.welvivia.contacts.activity.ContactsByAllActivity;
import com.welvivia.contacts.activity.ContactsByDeptActivity;
import com.welvivia.login.model.Emp;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ContactsActivity extends BaseTabActivity implements
        RadioGroup.OnCheckedChangeListener {

    private RadioGroup contactsTab;
    private final static String TAB_TAG_ALL = "TAB_TAG_ALL";
    private final static String TAB_TAG_BY_DEPT = "TAB_TAG_BY_DEPT";
    /**
     * The tab host starts the activity named in each of these intents as that tab's content.
     */
    private Intent intentAll;
    private Intent intentByDept;
    private LinearLayout mBackLL;
    private ImageView mAdd;
    public static String multiSelect = null; // 多选标示:true为多选
    public static HashMap<String, Emp> multiSelectEmps = new HashMap<String, Emp>(); // 需要返回的多选数据
    public static String singleSelectEmpsId = ""; // 单选的主角人ID
    private TextView mConfirm; // 确定按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initView();
        // initData must run after initView, because it changes the visibility of views that
        // initView looks up.
        initData();
    }

    private void initView() {
        contactsTab = (RadioGroup) findViewById(R.id.contacts_tab);
        contactsTab.setOnCheckedChangeListener(this);
        mBackLL = (LinearLayout) findViewById(R.id.back_ll);
        mAdd = (ImageView) findViewById(R.id.add_personnel);
        mConfirm = (TextView) findViewById(R.id.confirm);

        intentAll = new Intent(this, ContactsByAllActivity.class);
        intentByDept = new Intent(this, ContactsByDeptActivity.class);
        getTabHost().addTab(buildTabSpec(TAB_TAG_ALL, R.string.listAll, intentAll));
        getTabHost().addTab(buildTabSpec(TAB_TAG_BY_DEPT, R.string.listByDept, intentByDept));
        // One listener serves all three views; the switch below has no case for the add icon, so
        // clicks on it do nothing here.
        setViewListener(mOnClickListener, mBackLL, mAdd, mConfirm);
    }

    private void initData() {
        multiSelect = getIntent().getStringExtra("multiSelect"); // 多选标示:true为多选
        // For example, "false" shows the back button without confirm, while a missing extra leaves
        // both hidden.
        if (multiSelect != null) {
            mBackLL.setVisibility(View.VISIBLE);
            //添加主角，可多选，有确定按钮
            if ("true".equals(multiSelect)) {
                mConfirm.setVisibility(View.VISIBLE);
            }
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            ArrayList<Emp> emps;
            switch (v.getId()) {
            case R.id.back_ll:
                clearStaticData();
                finish();
                break;
            case R.id.confirm:
                intent = new Intent();
                emps = new ArrayList<Emp>();
                // Both branches set RESULT_OK, so with an empty map the caller still gets an empty
                // list under "selectedEmps", not a missing extra.
                if (multiSelectEmps.size() > 0) {
                    // Values are copied in the map's key-iteration order, and a HashMap does not
                    // define that order, so the order of the returned list is unspecified.
                    Iterator<String> iterator = multiSelectEmps.keySet()
                            .iterator();
                    while (iterator.hasNext()) {
                        emps.add(multiSelectEmps.get(iterator.next()));
                    }
                    intent.putExtra("selectedEmps", emps);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    intent.putExtra("selectedEmps", emps);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
                break;
            }
        };
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        // Any other radio id leaves the current tab as it is.
        case R.id.listAll:
            getTabHost().setCurrentTabByTag(TAB_TAG_ALL);
            break;
        case R.id.listByDept:
            getTabHost().setCurrentTabByTag(TAB_TAG_BY_DEPT);
            break;
        }
    }

    /**
     * 清除静态变量
     */
    private void clearStaticData() {
        // Only the mode flag is reset; the selection map and the single-selection id keep their
        // contents.
        multiSelect = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearStaticData();
    }

}
