/*
 * Shows the user's instant messages from the local database in a list, reloading them on every
 * resume and on pull-to-refresh and dropping entries that cannot be bound. A search replaces the
 * list with the database's search results. On the first launch after install, it first saves a
 * welcome message from the assistant as both a robot record and an instant message. mListDatas is
 * shared with the adapter, so every load mutates it in place and then calls refreshList. The
 * static activity field exposes the live instance until onDestroy or finish clears it.
 */
package com.welvivia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welvivia.base.activity.BaseSearchListActivity;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.db.InstantMessageDao;
import com.welvivia.base.db.RobotDao;
import com.welvivia.base.utils.moreOperation.MoreOperationDialogActivity;
import com.welvivia.main.adapter.XingyuanAdapter;
import com.welvivia.robot.model.RobotBean;
import com.welvivia.task.model.InstantMessage;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 信源
 *
 */
public class XingyuanActivity extends BaseSearchListActivity {
	public static final String WELCOMELANGUAGE = "主人，您好！我是您的日常助手小新，不管什么都可以问小新哦，小新可是很厉害的哦！";
	XingyuanAdapter mAdapter;
	/**
	 * The adapter holds this same list object, so it must be cleared and refilled rather than
	 * reassigned, or the adapter would keep showing the old data.
	 */
	public List<InstantMessage> mListDatas=new ArrayList<InstantMessage>();
	private InstantMessageDao messageDao;
	public RobotDao mRobotDao;
	/**
	 * Set in initView and reset to null in both onDestroy and finish, so any reader of this field
	 * must handle null.
	 */
	public static XingyuanActivity activity=null;
	boolean isFirst=true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Runs after initView because it uses messageDao, which initView creates.
		isFirstInstall();
	};

	
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs right after onCreate, so the welcome message saved by isFirstInstall already
		// appears on the first display.
		initData();	
		
	}
	private void initView() {
		setTitle(R.string.title_activity_xingyuan);
		setAddBtnVisiable();
		setBackLLVisiable(false);
		searchVisiable();
		xListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		xListView.setPullLoadEnable(false);
		xListView.setDividerHeight(0);
		mAdapter = new XingyuanAdapter(this, mListDatas);
		xListView.setAdapter(mAdapter);
		xListView.setPullLoadEnable(false);
		messageDao=new InstantMessageDao(this);
		activity=XingyuanActivity.this;
		mAddBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(XingyuanActivity.this,MoreOperationDialogActivity.class);
				startActivity(intent);
			}
		});
		search_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {		
				Intent intent = new Intent();
				intent.setClass(mContext,GlobalSearchActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 判断是否是第一次安装软件，第一次安装时生成小新的欢迎即时消息
	 */
	private void isFirstInstall() {
		SharedPreferences preferences = getSharedPreferences("isFirstInstall",Activity.MODE_PRIVATE);
		Boolean isFirstInstall = preferences.getBoolean("isFirstInstall", true);// 读取名为isFirstInstall的配置文件
	
		// The preference defaults to true when the key is absent, so only a launch with no stored
		// value enters this branch.
		if (isFirstInstall) {
			//********第一次安装时生成小新的欢迎消息********
			mRobotDao=new RobotDao(this);
			RobotBean robotBean=new RobotBean();
			Date date=new Date();
			robotBean.setCreateDate(date.getTime());
			robotBean.setEmpName("小新");
			// Requires BaseUrls.loginEmp to be set before this activity is created.
			robotBean.setUserId(BaseUrls.loginEmp.getId());
			robotBean.setContent(WELCOMELANGUAGE);
			mRobotDao.save(robotBean);
			messageDao.saveInstantMessageForFirstInStall(robotBean);
		} 
		// Writes false on every launch, not only the first; commit writes synchronously before
		// onResume loads data.
		Editor editor = preferences.edit();// 获取编辑器
		editor.putBoolean("isFirstInstall", false);
		editor.commit();
	}
	private void initData() {
		List<InstantMessage> imList=messageDao.findAll();
		// On a null or empty result the list is not cleared, so previously shown items stay on
		// screen.
		if (imList!=null&&imList.size()>0) {
			mListDatas.clear();
			for (InstantMessage temp : imList) {
				boolean isAdd=true;
				//数据校验，如果数据无法绑定，则过滤掉
				if (temp.getMsgFrom()==null||"".equals(temp.getMsgFrom())) {
					isAdd=false;
				}
				if ("Task".equals(temp.getMsgFrom())&&temp.getLastTopic()==null) {
					isAdd=false;
				}
				if (isAdd) {
					mListDatas.add(temp);
				}
			}
		}
		refreshList();	
	}
	@Override
	public void singleSearch(String search) {
		super.singleSearch(search);
		List<InstantMessage> instantMessages=messageDao.findBySearch(search);
		// Unlike initData, search results are added unfiltered, and a null result leaves the
		// current list in place.
		if (instantMessages!=null) {
			mListDatas.clear();
			mListDatas.addAll(instantMessages);
		}
		refreshList();
	}
	private void refreshList(){
		// Stops the pull indicator for every caller, including resume and search, where no pull is
		// in progress.
		xListView.stopRefresh();
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onRefresh() {
		initData();
	}
	@Override
	protected void onDestroy() {

		super.onDestroy();
		activity=null;
	}
	@Override
	public void finish() {
		
		super.finish();
		activity=null;
	}
	
}
