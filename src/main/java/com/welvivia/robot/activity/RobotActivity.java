/*
 * Runs the chat screen. History comes from RobotDao and is shown through RobotAdapter, and each
 * question is stored and shown as the user's own message first. send then looks in MENUS for
 * titles containing the question and turns any matches into a type 0 reply carrying them as JSON.
 * Without a match, askRobot posts the question through OtherAPI.getRobotReply and builds a reply,
 * typed 1 when it has a list. Every message passes through addMessage, and replies are also
 * written to InstantMessageDao.
 */
package com.welvivia.robot.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.welvivia.base.activity.BaseActivity;
import com.welvivia.base.api.OtherAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.db.InstantMessageDao;
import com.welvivia.base.db.RobotDao;
import com.welvivia.robot.adapter.RobotAdapter;
import com.welvivia.robot.model.RobotBean;
import com.welvivia.robot.model.RobotListBean;
import com.welvivia.robot.model.RobotListBeanResult;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 与小新聊天。问题先在app功能里找（标题含问题的功能列成菜单，点了打开对应页面），找不到再问小新；
 * 聊天记录存在本地RobotDao
 */
public class RobotActivity extends BaseActivity {

	/**
	 * 小新能打开的功能：key同RobotAdapter.robotActicity，标题用于匹配问题
	 */
	private static final String[][] MENUS = { { "CreateTask", "新建任务" }, { "CreateDailyReport", "写日报" },
			{ "ApproveDailyReport", "审批日报" }, { "CreatePost", "发布动态" }, { "MyPoint", "我的积分" },
			{ "RankingList", "排行榜" }, { "SignIn", "签到" }, { "SignOut", "签退" }, { "CreateLeave", "请假" },
			{ "ApproveLeave", "审批请假" }, { "DailyReportLine", "日报时间轴" },
			{ "ThreeStarsTaskRankingActivity", "三星任务排行榜" }, { "SignRankingActivity", "签到排行榜" },
			{ "PraiseRankingActivity", "点赞排行榜" }, { "SystemSettingActivity", "系统设置" },
			{ "PaymentDoActivity", "审批报销" }, { "PaymentLookActivity", "我的报销" } };

	private ListView mListView;
	private EditText mInput;
	/**
	 * Shared with mAdapter; addMessage appends to this same list.
	 */
	private List<RobotBean> mListDatas;
	private RobotAdapter mAdapter;
	private RobotDao mRobotDao;
	private InstantMessageDao messageDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.activity_robot);
		setTitle(R.string.robot);
		mRobotDao = new RobotDao(this);
		messageDao = new InstantMessageDao(this);
		// Loaded once here; later messages are both saved and appended in memory.
		mListDatas = mRobotDao.getAllByUserId();
		mAdapter = new RobotAdapter(this, mListDatas);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		// Scrolls to the newest message; with no history the index is -1.
		mListView.setSelection(mListDatas.size() - 1);
		mInput = (EditText) findViewById(R.id.inputMessage);
		findViewById(R.id.send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send) {
			send();
		}
	}

	private void send() {
		// Trimmed, so blank or whitespace-only input is rejected below.
		String question = mInput.getText().toString().trim();
		if ("".equals(question)) {
			showToast("请输入信息");
			return;
		}
		// Cleared before any reply, so a second tap sees empty input and is refused.
		mInput.setText("");
		RobotBean ask = newRobotBean(question);
		// Only the user's own message carries the sender's id, name and avatar.
		ask.setEmpId(BaseUrls.loginEmp.getId());
		ask.setEmpName(BaseUrls.loginEmp.getName());
		ask.setEmpHeadImg(BaseUrls.loginEmp.getHeadImg());
		// Saved and shown before matching, so the question stays in history even if the server
		// call fails.
		addMessage(ask);

		List<RobotListBean> menus = new ArrayList<RobotListBean>();
		for (String[] menu : MENUS) {
			// The title must contain the whole question, not the reverse: typing 签到 matches both
			// 签到 and 签到排行榜, while 我要签到 matches no title and goes to askRobot.
			if (menu[1].contains(question)) {
				RobotListBean bean = new RobotListBean();
				bean.content = menu[0];
				bean.title = menu[1];
				menus.add(bean);
			}
		}
		if (menus.size() > 0) {
			// type 0：功能菜单，点击打开页面
			RobotBean reply = newRobotBean("小新为您找到以下功能：");
			reply.setType(0);
			// Each entry has content set to the MENUS key and title to its label.
			reply.setJsonlist(JSON.toJSONString(menus));
			reply(reply);
		} else {
			askRobot(question);
		}
	}

	private void askRobot(String question) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("info", question);
		// The logged-in employee id as a decimal string.
		requestParams.put("userid", String.valueOf(BaseUrls.loginEmp.getId()));
		new OtherAPI().getRobotReply(requestParams, new XYHttpResponseHandler(this, new XYHttpResponseInterface() {
			@Override
			public void onSuccess(String response) {
				try {
					// The server text becomes the message and url is copied as given; a non-empty
					// list is stored as JSON and marks the message type 1.
					RobotListBeanResult result = JSON.parseObject(response, RobotListBeanResult.class);
					RobotBean reply = newRobotBean(result.text);
					reply.setUrl(result.url);
					// type 1：网页列表，点击在浏览器打开
					if (result.list != null && result.list.size() > 0) {
						reply.setType(1);
						reply.setJsonlist(JSON.toJSONString(result.list));
					}
					reply(reply);
				} catch (Exception e) {
					// A parse failure or a null result, which throws on result.text, shows a toast
					// and adds no reply.
					showToast("网络异常！");
				}
			}

			// Nothing is added on failure, so the question stays in history without an answer.
			@Override
			public void onFailure(Throwable throwable, String msg) {
			}
		}));
	}

	/**
	 * Tags each message, question or reply, with the logged-in user's id and the current time in
	 * milliseconds; BaseUrls.loginEmp must be set before this screen runs.
	 */
	private RobotBean newRobotBean(String content) {
		RobotBean robotBean = new RobotBean();
		robotBean.setUserId(BaseUrls.loginEmp.getId());
		robotBean.setContent(content);
		robotBean.setCreateDate(new Date().getTime());
		return robotBean;
	}

	/**
	 * 小新的回复，同时更新信源页小新一行的最后消息
	 */
	private void reply(RobotBean reply) {
		// Replies get only a name; empId is left at 0.
		reply.setEmpName("小新");
		addMessage(reply);
		// Only replies reach InstantMessageDao; the user's question is saved to RobotDao alone.
		messageDao.saveInstantMessage(reply);
	}

	/**
	 * Saves to RobotDao first, then updates the shared list, refreshes the adapter and scrolls to
	 * the newest item.
	 */
	private void addMessage(RobotBean robotBean) {
		mRobotDao.save(robotBean);
		mListDatas.add(robotBean);
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListDatas.size() - 1);
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
		finish();
	}
}
