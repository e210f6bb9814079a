/*
 * Shows colleagues grouped by department, loaded from the server with no local cache: onCreate and
 * each refresh call listGroupByDept, and a response without an error code replaces the shared
 * groups list as a whole. Every callback path ends in refeshList, which redraws the adapter and
 * stops the indicator started by onRefresh. NeedRefresh is a static flag, set by
 * UserDetailActivity, that onResume consumes to reload once.
 */
package com.welvivia.contacts.activity;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.welvivia.base.activity.BaseExpandableListActivity;
import com.welvivia.base.api.ContactsAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.contacts.adapter.GroupEmpByDeptAdapter;
import com.welvivia.contacts.model.ContactsResult;
import com.welvivia.contacts.model.GroupEmpByDept;
import com.welvivia.login.model.Emp;
import com.welvivia.main.activity.ContactsActivity;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 按部门分组的联系人列表
 */
public class ContactsByDeptActivity extends BaseExpandableListActivity {

	private List<GroupEmpByDept> groups = new ArrayList<>();
	private GroupEmpByDeptAdapter mAdapter;
	public static boolean NeedRefresh=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_groupby_dept);
		initBaseView();
		initView();
		onRefresh();
	}

	private void initView() {
		mAdapter = new GroupEmpByDeptAdapter(getParent(),mActivity, groups,"false");
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 加载在线数据
	 */
	private void loadOnLineEmps() {
		// 获取按部门分组的同事
		new ContactsAPI().listGroupByDept(new XYHttpResponseHandler(ContactsByDeptActivity.this, new XYHttpResponseInterface() {
			@Override
			public void onSuccess(String responseString) {
                try{
                    ContactsResult contactsResult= JSON.parseObject(responseString,ContactsResult.class);
                    // An error code leaves the previous groups on screen; only a response without
                    // one copies the server ids into empId and swaps in the new list.
                    if(contactsResult.getErrorCode() == null){
                        for(int i=0;i<contactsResult.list.size();i++){
                            GroupEmpByDept result=contactsResult.list.get(i);
                            for(Emp emp:result.empVOs){
                                emp.setEmpId(emp.getId());
                            }
                        }
                        // Cleared and refilled in place, because the adapter was built on this
                        // same list object.
                        groups.clear();
                        groups.addAll( contactsResult.list);
                    }
                }catch(Exception e){
                    showToast("网络异常！");
                    refeshList();
                }
				refeshList();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				refeshList();
			}
		}));
	}

	/**
	 * 刷新列表
	 */
	protected void refeshList() {
		// Unlike the all-colleagues list, this redraw does not expand the groups.
		mAdapter.notifyDataSetChanged();
		mListView.stopRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Multi-select mode only redraws and leaves NeedRefresh set for a later resume.
        if("true".equals(ContactsActivity.multiSelect)){
            mAdapter.notifyDataSetChanged();
        }else{
            if(NeedRefresh){
                NeedRefresh=false;
                onRefresh();
            }
        }
	}

	@Override
	public void onRefresh() {
		mListView.showFresh();
		loadOnLineEmps();
	}
}
