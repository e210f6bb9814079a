/*
 * Logs in through saved preferences and the welcome screen, opens the robot chat from the Me tab,
 * and checks plain replies and menu replies whose rows start app screens. The same intent,
 * toRobot, relaunches the chat so the test can check that history is reloaded. That includes a
 * link answer saved directly with RobotDao. Row positions in the list assume each question adds
 * exactly one question row and one answer row.
 */
package com.welvivia.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.welvivia.AppTest;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.db.RobotDao;
import com.welvivia.login.activity.WelcomeActivity;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.main.activity.MeActivity;
import com.welvivia.ranking.activity.RankingActivity;
import com.welvivia.robot.activity.RobotActivity;
import com.welvivia.robot.model.RobotBean;
import com.welvivia.todayTask.R;


import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 82: chatting with the robot 小新 from Me. */
public class RobotJobsTest extends AppTest {

	/**
	 * Fills the input box and presses send, the same steps a user takes.
	 */
	private static void ask(RobotActivity robot, String question) {
		((EditText) robot.findViewById(R.id.inputMessage)).setText(question);
		robot.findViewById(R.id.send).performClick();
	}

	@Test
	public void job82_askRobotAndOpenMenuScreens() throws Exception {
		// commit writes synchronously, so the welcome screen finds the credentials and starts
		// MainActivity, which waitForStarted hands to launch.
		app().getSharedPreferences("welvivia", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", "13800000001").putString("USER_PWD", "123456").commit();
		MainActivity main = launch(waitForStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		MeActivity me = openTab(main, MainActivity.TAB_TAG_ME);
		me.findViewById(R.id.robot_click).performClick();
		Intent toRobot = shadowOf(me).getNextStartedActivity();
		final RobotActivity robot = launch(toRobot);
		// A single space counts as empty input and only produces the toast, adding no rows.
		ask(robot, " ");
		assertEquals("请输入信息", ShadowToast.getTextOfLatestToast());
		final ListView list = (ListView) robot.findViewById(R.id.listview);
		ask(robot, "今天天气如何");
		// Two rows, the question and 小新's answer, appear only once the reply arrives, so this
		// polls.
		waitFor("小新's answer", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		// Row 1 is the answer, and it echoes the question after a fixed prefix.
		assertEquals("小新收到：今天天气如何", ((RobotBean) list.getAdapter().getItem(1)).getContent());
		// a question naming app screens gives a menu; its rows open them
		ask(robot, "排行榜");
		// No wait here: the menu reply is in the list at once, as rows 2 and 3.
		assertEquals(4, list.getAdapter().getCount());
		// Row 3 is the menu reply; its robotReplyLinearLayout holds four entries, and the first
		// starts RankingActivity.
		ViewGroup menu = (ViewGroup) list.getAdapter().getView(3, null, list).findViewById(R.id.robotReplyLinearLayout);
		assertEquals(4, menu.getChildCount());
		menu.getChildAt(0).performClick();
		assertEquals(RankingActivity.class.getName(), shadowOf(robot).getNextStartedActivity().getComponent().getClassName());
		// 发布动态 opens the share screen under its own title
		ask(robot, "发布动态");
		// Rows 4 and 5 belong to this exchange; row 5's first entry opens the share screen.
		ViewGroup share = (ViewGroup) list.getAdapter().getView(5, null, list).findViewById(R.id.robotReplyLinearLayout);
		share.getChildAt(0).performClick();
		android.app.Activity post = launch(shadowOf(robot).getNextStartedActivity());
		assertEquals("分享", ((android.widget.TextView) post.findViewById(R.id.currentPageTitle)).getText().toString());
		// the history is kept
		RobotActivity again = launch(toRobot);
		assertEquals(6, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
		// a link answer and its entries open in the browser the system chooses; a plain answer
		// bound into the link row's view opens nothing
		RobotBean link = new RobotBean();
		// A type 1 bean with a URL and a JSON entry list, saved for the logged-in user, loads as
		// row 6 after relaunch.
		link.setUserId(BaseUrls.loginEmp.getId());
		link.setContent("新闻");
		link.setUrl("http://news.example/");
		link.setType(1);
		link.setJsonlist("[{\"title\":\"头条\",\"detailurl\":\"http://news.example/1\"}]");
		link.setCreateDate(System.currentTimeMillis());
		new RobotDao(app()).save(link);
		RobotActivity linked = launch(toRobot);
		ListView rows = (ListView) linked.findViewById(R.id.listview);
		View row = rows.getAdapter().getView(6, null, rows);
		// Clicking the text starts an implicit view intent: its data is the link and its component
		// is null.
		row.findViewById(R.id.msg_text).performClick();
		Intent page = shadowOf(linked).getNextStartedActivity();
		assertEquals("http://news.example/", page.getDataString());
		assertNull(page.getComponent());
		((ViewGroup) row.findViewById(R.id.robotReplyLinearLayout)).getChildAt(0).performClick();
		assertNull(shadowOf(linked).getNextStartedActivity().getComponent());
		// Binds the plain answer at position 1 into the link row as its convertView. Clicking must
		// start nothing, so the reused view must not keep the link's click action.
		rows.getAdapter().getView(1, row, rows).findViewById(R.id.msg_text).performClick();
		assertNull(shadowOf(linked).getNextStartedActivity());
	}
}
