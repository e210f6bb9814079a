/*
 * Exercises the message list on the Xingyuan tab, system messages, global search and opening push
 * notifications, with other users' actions simulated by plain HTTP calls to the stub server.
 * welcome logs user 1 in through a saved login and starts MainActivity late, after IM has
 * connected, so that messages which arrived meanwhile must still reach the list. Helpers such as
 * call, logInAs, chat, taskWithTopic and report stand for what other users' apps send, and the
 * list helpers read rows through the adapter under any header. The main field is shared between
 * the login helpers and the tests, and leave removes the windows after each case.
 */
package com.welvivia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvivia.AppTest;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.utils.moreOperation.MoreOperationDialogActivity;
import com.welvivia.chat.activity.ChatActivity;
import com.welvivia.daily.activity.DailyDetailActivity;
import com.welvivia.dinamic.activity.DinamicDetailActivity;
import com.welvivia.login.activity.WelcomeActivity;
import com.welvivia.main.activity.GlobalSearchActivity;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.main.activity.SystemMessageActivity;
import com.welvivia.main.activity.XingyuanActivity;
import com.welvivia.task.activity.TaskAddActivity;
import com.welvivia.task.activity.TaskTopicActivity;
import com.welvivia.todayTask.R;

import cn.jpush.android.api.JPushInterface;
import io.rong.imlib.RongIMClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17-29 and 110-113: messages, system messages, global search and push notifications. */
public class MessageJobsTest extends AppTest {
	/**
	 * Set by welcome and used by the tests to open tabs and to look up the red dot.
	 */
	MainActivity main;

	/** Leaves the screens, so they are laid out no more in the next case (logged out). */
	@After
	public void leave() {
		// Every root view registered with WindowManagerGlobal is removed with immediate set to
		// true, so the screens of one case are detached before the next begins.
		android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
	}

	/**
	 * Logs 13800000001 in through WelcomeActivity (saved login) and starts the main screen late, once the
	 * IM connection has polled the relay: what waited there must still reach it.
	 */
	private Intent welcome(Intent intent) throws Exception {
		app().getSharedPreferences("welvivia", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", "13800000001").putString("USER_PWD", "123456").commit();
		// The given intent reaches WelcomeActivity; for the cold-start push it is the intent the
		// notification opened.
		Intent toMain = waitForStarted(Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get());
		waitFor("IM connected", new Callable<Boolean>() {
			public Boolean call() {
				return RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
			}
		});
		// After IM connects, the pause and the looper idle let relayed messages be handled before
		// MainActivity starts, so the test sees whether they were kept for it.
		Thread.sleep(600);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		main = launch(toMain);
		// Returns whatever MainActivity started at launch: the target of a pushed notice, or null
		// when it started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	private XingyuanActivity logIn() throws Exception {
		welcome(new Intent());
		return openTab(main, MainActivity.TAB_TAG_XINGYUAN);
	}

	/** A plain HTTP call to the stub server as another user would make it; params are name, value pairs. */
	static JSONObject call(String path, String token, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		// Params go in name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException;
		// only values are URL-encoded, so ("a", "1", "b", "x y") gives a=1&b=x+y.
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		// Login calls pass null and send no accessToken header.
		if (token != null) {
			c.setRequestProperty("accessToken", token);
		}
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Reads the reply byte by byte until end of stream, then parses it as UTF-8 JSON.
		for (int b; (b = in.read()) != -1;) {
			data.write(b);
		}
		return JSON.parseObject(data.toString("UTF-8"));
	}

	static String logInAs(String phone) throws Exception {
		// The login reply's object is the access token that later calls send as their token.
		return call("/login", null, "loginKey", phone, "password", "123456").getString("object");
	}

	/** Employee id (2..7, phone 1380000000id) chats to user 1 as the other app would send it. */
	static void chat(int id, String name, String text) throws Exception {
		// The id is appended to a fixed prefix to make the phone number, so it must be one digit;
		// name and text go into the extra JSON unescaped, so they must hold no quotes.
		String imToken = call("/getloginemp", logInAs("1380000000" + id)).getJSONObject("object").getString("imToken");
		call("/im/send", null, "token", imToken, "targetId", "13800000001", "type", "Text", "content", text, "extra", "{\"msgFrom\":\"SingleChat\",\"chatId\":"
				+ id + ",\"chatName\":\"" + name + "\",\"chatPhoneNum\":\"1380000000" + id + "\",\"content\":\"" + text + "\",\"msgType\":\"Text\",\"createTime\":1}");
	}

	/** User 2 gives user 1 a task (a System notice) and posts a topic in it (a Task notice); gives the task id. */
	static String taskWithTopic(String token, String name) throws Exception {
		// A chargeId of 1 assigns the task to user 1, which raises the System notice; the topic
		// then raises the Task notice.
		String id = call("/task_create", token, "taskName", name, "chargeId", "1").getString("object");
		call("/createtexttopic", token, "taskId", id, "content", "请看一下");
		return id;
	}

	/** User 1 reports on a task of project 1 (managed by user 2); the report's id is 1. */
	static void report(String name) throws Exception {
		String token = logInAs("13800000001");
		// Created by user 1 in project 1, so the report goes to that project's manager, user 2.
		String taskId = call("/task_create", token, "taskName", name, "chargeId", "1", "projectId", "1").getString("object");
		// The dtask[0] fields submit a daily report on that task with a cost time of 2.
		call("/createtask", token, "dtask[0].taskId", taskId, "dtask[0].taskName", name, "dtask[0].realCostTime", "2");
	}

	static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps a header adapter so counts and positions leave out header and footer rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(ListView list, int i) {
		// Passing a null convertView builds a new row each time; its clicks run the row's
		// listeners, but it is not the view on screen.
		return adapter(list).getView(i, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The conversation row whose subject is the name. */
	static View row(ListView list, String subject) {
		// Scans the rows in order and builds the matching row again to return it; no match throws
		// AssertionError.
		for (int i = 0; i < adapter(list).getCount(); i++) {
			if (subject.equals(text(row(list, i), R.id.msgSubject))) {
				return row(list, i);
			}
		}
		throw new AssertionError("no row " + subject);
	}

	static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	/** Opens a notification as JPush would broadcast it; gives the screen it opened. */
	static Intent openPush(String extras) throws Exception {
		// The broadcast is limited to the app's package and carries the extras JSON the way JPush
		// would deliver it to the app's receiver.
		app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app().getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, extras));
		// A one-element array lets the anonymous Callable hand back the intent it took, since it
		// can only capture final locals.
		final Intent[] next = new Intent[1];
		waitFor("a screen", new Callable<Boolean>() {
			public Boolean call() {
				// Reads from the application's shadow, so screens started with the application
				// context are seen; each check takes the intent off the queue.
				return (next[0] = shadowOf(app()).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/** Waits for the view to show the text. */
	static void waitForText(final Activity a, final int id, final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				// Looks the view up through the decor view, so it is found anywhere in the window.
				return text.equals(text(a.getWindow().getDecorView(), id));
			}
		});
	}

	/** The topic screen opened from a push takes the flag when it loads. */
	static void topicsLoaded() throws Exception {
		waitFor("the topics loaded", new Callable<Boolean>() {
			public Boolean call() {
				// The flag is set while a screen opened from a push is loading, and its clearing
				// marks that the topics have loaded.
				return !BaseUrls.isFromJpush;
			}
		});
	}

	static void waitForRows(final ListView list, final int n) throws Exception {
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				return adapter(list).getCount() == n;
			}
		});
	}

	@Test
	public void job17to25_conversations() throws Exception {
		final XingyuanActivity xy = logIn();
		waitForRows(xy.xListView, 1); // job 25: 小新's welcome
		assertEquals(XingyuanActivity.WELCOMELANGUAGE, text(row(xy.xListView, 0), R.id.msgBody));
		String token = logInAs("13800000002");
		final String taskId = taskWithTopic(token, "季度总结");
		call("/postsend", token, "content", "新动态");
		chat(2, "李明", "你好");
		// The task, its topic, the post and the chat should leave four rows (task, system, robot
		// and chat) and show the red dot.
		waitFor("task, system, chat and robot rows and the red dot", new Callable<Boolean>() {
			public Boolean call() {
				return adapter(xy.xListView).getCount() == 4 && main.findViewById(R.id.hongdian).getVisibility() == View.VISIBLE;
			}
		});
		// job 20: each row opens its screen
		String[] screens = new String[4];
		// Taps the kl area of each row in list order; the package prefix is stripped so the order
		// can be compared as one string.
		for (int i = 0; i < 4; i++) {
			row(xy.xListView, i).findViewById(R.id.kl).performClick();
			Intent next = shadowOf(xy).getNextStartedActivity();
			screens[i] = screen(next).replace("com.welvivia", "");
			if (screen(next).equals(TaskTopicActivity.class.getName())) {
				assertEquals(taskId, next.getStringExtra("taskId"));
			}
		}
		assertEquals("[.task.activity.TaskTopicActivity, .main.activity.SystemMessageActivity, .robot.activity.RobotActivity, .chat.activity.ChatActivity]", java.util.Arrays.toString(screens));
		// job 21: the pinned chat goes first; job 22: deleting it leaves it gone after a reload
		row(xy.xListView, 3).findViewById(R.id.button1).performClick();
		assertEquals("李明", text(row(xy.xListView, 0), R.id.msgSubject));
		row(xy.xListView, 0).findViewById(R.id.button2).performClick();
		xy.onRefresh();
		waitForRows(xy.xListView, 3);
		// job 23: search on the device
		xy.singleSearch("季度");
		assertEquals(1, adapter(xy.xListView).getCount());
		// job 24
		xy.findViewById(R.id.add).performClick();
		MoreOperationDialogActivity more = launch(shadowOf(xy).getNextStartedActivity());
		more.findViewById(R.id.llayout01).performClick();
		assertEquals(TaskAddActivity.class.getName(), screen(shadowOf(more).getNextStartedActivity()));
	}

	@Test
	public void job18_chatIntoItsOpenChat() throws Exception {
		chat(2, "李明", "一"); // sent while I am logged out: it shows after my login
		final XingyuanActivity xy = logIn();
		chat(3, "张伟", "二");
		// The first chat, sent while logged out, and the second one join the existing row, making
		// three.
		waitForRows(xy.xListView, 3);
		row(xy.xListView, "张伟").findViewById(R.id.kl).performClick();
		ChatActivity other = launch(shadowOf(xy).getNextStartedActivity());
		// The open chat with the second sender holds only that sender's message; the first
		// sender's next message must raise its unread count to 2, not enter this chat.
		assertEquals(1, other.mListDatas.size());
		chat(2, "李明", "三");
		waitFor("李明's unread count", new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(text(row(xy.xListView, "李明"), R.id.unReadCount));
			}
		});
		assertEquals(1, other.mListDatas.size());
		row(xy.xListView, "李明").findViewById(R.id.kl).performClick();
		final ChatActivity li = launch(shadowOf(xy).getNextStartedActivity());
		// Opening that chat shows both of its messages, and a further message is appended live as
		// the third.
		assertEquals(2, li.mListDatas.size());
		chat(2, "李明", "四");
		waitFor("the chat shown", new Callable<Boolean>() {
			public Boolean call() {
				return li.mListDatas.size() == 3 && "四".equals(li.mListDatas.get(2).getContent());
			}
		});
	}

	@Test
	public void job26_27_systemMessages() throws Exception {
		logIn();
		report("日报任务");
		String token = logInAs("13800000002");
		// Returning user 1's report, plus tasks 2 to 6 assigned to user 1, gives six system
		// messages; the report's task took id 1.
		call("/doreturn", token, "dailyTaskId", "1", "comments", "重写");
		for (int i = 2; i <= 6; i++) {
			call("/task_create", token, "taskName", "任务" + i, "chargeId", "1");
		}
		final SystemMessageActivity sys = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
		// The first page holds 5 rows, one load-more brings the sixth, and the next reports that
		// there is no more.
		waitForRows(sys.xListView, 5);
		sys.onLoadMore();
		waitForRows(sys.xListView, 6);
		sys.onLoadMore();
		waitFor("the end", new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多数据！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Newest first: row 0 is task 6 and row 4 is task 2, so its topic screen gets taskId 2.
		row(sys.xListView, 4).performClick();
		Intent topic = shadowOf(sys).getNextStartedActivity();
		assertEquals(TaskTopicActivity.class.getName(), screen(topic));
		assertEquals("2", topic.getStringExtra("taskId"));
		row(sys.xListView, 5).performClick(); // the oldest: my report came back (SystemForDr), shown to edit
		// The oldest row is the returned report; tapping it sets isMySubmit before the report
		// screen opens with the report's task name.
		assertTrue(BaseUrls.isMySubmit);
		waitForText(launch(shadowOf(sys).getNextStartedActivity()), R.id.taskName_et, "日报任务");
	}

	@Test
	public void job28_29_globalSearch() throws Exception {
		XingyuanActivity xy = logIn();
		// Opens the contacts tab and then its inner all tab, and waits until more than one group
		// is shown, so contacts are stored on the device before the contact section is searched.
		final Activity all = openTab((android.app.TabActivity) openTab(main, MainActivity.TAB_TAG_CONTACTS), "TAB_TAG_ALL");
		waitFor("contacts kept on the device", new Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.ExpandableListView) all.findViewById(R.id.list)).getExpandableListAdapter().getGroupCount() > 1;
			}
		});
		String token = logInAs("13800000002");
		taskWithTopic(token, "季度总结");
		call("/postsend", token, "content", "季度动态");
		report("季度日报");
		chat(2, "李明", "你好");
		waitForRows(xy.xListView, 4);
		xy.search_image.performClick();
		GlobalSearchActivity search = launch(shadowOf(xy).getNextStartedActivity());
		// Parallel arrays: for each section, the result and more views, the keyword to type, and
		// the end of the class name that its results open.
		int[][] sections = {{R.id.xingyuan_data, R.id.xingyuan_more}, {R.id.post_data, R.id.post_more}, {R.id.task_data, R.id.task_more},
				{R.id.dt_data, R.id.dt_more}, {R.id.contact_data, R.id.contact_more}};
		String[] keys = {"季度", "季度", "季度", "季度", "李明"};
		String[] opens = {"TaskTopicActivity", "DinamicDetailActivity", "TaskTopicActivity", "DailyDetailActivity", "UserDetailActivity"};
		for (int i = 0; i < 5; i++) {
			final ViewGroup data = (ViewGroup) search.findViewById(sections[i][0]);
			((TextView) search.findViewById(com.welvivia.android.R.id.global_search_Edit)).setText(keys[i]);
			// Waits until the section has at least one result and its parent is shown, after the
			// keyword is set in the search box.
			waitFor(keys[i] + " finds " + opens[i], new Callable<Boolean>() {
				public Boolean call() {
					return data.getChildCount() > 0 && ((View) data.getParent()).getVisibility() == View.VISIBLE;
				}
			});
			data.getChildAt(0).performClick();
			assertTrue(screen(shadowOf(search).getNextStartedActivity()).endsWith(opens[i]));
			// job 29: the "more" screen lists the same and opens the same
			search.findViewById(sections[i][1]).performClick();
			Activity more = launch(shadowOf(search).getNextStartedActivity());
			final ListView list = (ListView) more.findViewById(R.id.list);
			waitFor("more " + opens[i], new Callable<Boolean>() {
				public Boolean call() {
					return adapter(list).getCount() > 0;
				}
			});
			row(list, 0).performClick();
			assertTrue(screen(shadowOf(more).getNextStartedActivity()).endsWith(opens[i]));
		}
	}

	@Test
	public void job110to113_pushWhileRunning() throws Exception {
		logIn();
		String token = logInAs("13800000002"), taskId = taskWithTopic(token, "推送任务");
		// A push with a taskId opens the topic screen for that task; waiting for the flag to clear
		// keeps it from leaking into the next step.
		assertEquals(taskId, ((TaskTopicActivity) launch(openPush("{\"taskId\":\"" + taskId + "\"}"))).taskId);
		topicsLoaded();
		// the task is deleted after its notice: its push leaves no flag behind
		call("/task_delete", token, "id", taskId);
		// The task was deleted, so the push opens a screen that reports it missing, and the flag
		// must be clear afterwards.
		launch(openPush("{\"taskId\":\"" + taskId + "\"}"));
		waitFor("not found", () -> "任务不存在，请确认您是否更换了账号！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!BaseUrls.isFromJpush);
		report("日报任务");
		// dailyTaskId with status submitByMe opens the report screen, which shows the report's
		// task name.
		waitForText(launch(openPush("{\"dailyTaskId\":\"1\",\"status\":\"submitByMe\"}")), R.id.taskName, "日报任务");
		assertEquals(DinamicDetailActivity.class.getName(), screen(openPush("{\"postId\":\"1\"}")));
		// An expireTask notice opens MainActivity on the work tab.
		Intent remind = openPush("{\"msgFrom\":\"expireTask\"}");
		assertEquals(MainActivity.TAB_TAG_WORK, ((MainActivity) launch(remind)).getTabHost().getCurrentTabTag());
	}

	@Test
	public void job110_pushFromColdStart() throws Exception {
		// No login is saved here, so the push first lands on WelcomeActivity; that intent goes to
		// welcome, which logs in and reaches the task's topic screen through MainActivity.
		String taskId = taskWithTopic(logInAs("13800000002"), "推送任务");
		Intent welcome = openPush("{\"taskId\":\"" + taskId + "\"}");
		assertEquals(WelcomeActivity.class.getName(), screen(welcome));
		assertEquals(taskId, ((TaskTopicActivity) launch(welcome(welcome))).taskId);
		topicsLoaded();
	}
}
