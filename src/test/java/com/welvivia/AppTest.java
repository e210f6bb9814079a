package com.welvivia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welvivia.base.config.BaseUrls;
import com.welvivia.stubserver.StubServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the stub server once (before BaseUrls reads its address) and drives the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StubServer server;

	static {
		try {
			server = StubServer.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("todaytask.server", server.url());
	}

	@Before
	public void resetState() throws Exception {
		server.reset();
		// each test stands for a fresh start of the app: its static state starts cleared
		BaseUrls.accessToken = null;
		BaseUrls.loginEmp = null;
		com.welvivia.dinamic.activity.DinamicActivity.isNeedRefesh = false;
		com.welvivia.leave.activity.LeaveOperationListActivity.isNeedRefesh = false;
		com.welvivia.leave.activity.LeaveLookActivity.isNeedRefesh = false;
		com.welvivia.daily.activity.DailySubmitToMeActivity.isNeedRefresh = false;
		com.welvivia.task.activity.TaskActivity.isNeedRefreshCharge = com.welvivia.task.activity.TaskActivity.isNeedRefreshAssign = false;
		com.welvivia.contacts.activity.ContactsByAllActivity.NeedRefresh = com.welvivia.contacts.activity.ContactsByDeptActivity.NeedRefresh = false;
		com.welvivia.task.activity.TaskTopicActivity.activity = null;
		BaseUrls.isFromJpush = BaseUrls.isFromJpushDaily = BaseUrls.isFromJpushDinamic = BaseUrls.isFromJpushTaskRemind = false;
		com.welvivia.main.activity.XingyuanActivity.activity = null;
		com.welvivia.chat.activity.ChatActivity.activity = null;
		io.rong.imlib.RongIMClient.setOnReceiveMessageListener(null);
	}

	/**
	 * Lets the app's delayed work (the welcome screen's timed login, late replies) land in the test
	 * that started it, and drops the chat connection, so the next test starts as a fresh app.
	 */
	@After
	public void settleAfterTest() throws Exception {
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		io.rong.imlib.RongIMClient.getInstance().logout();
	}

	/** Idles the main looper until the condition holds (30 s at most). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, false);
	}

	/** Waits for the activity to start another one and returns that Intent. */
	public static Intent waitForStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor("a started activity", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Starts the activity that the Intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Opens the content of the host's current tab. Robolectric's TabHost keeps the tab specs but
	 * starts no child activity, so this does what the LocalActivityManager would: start the tab's
	 * Intent with the host as parent.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openTab(android.app.TabActivity host, String tag) throws Exception {
		android.widget.TabHost tabs = host.getTabHost();
		tabs.setCurrentTabByTag(tag);
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(type, intent);
		shadowOf(c.get()).setParent(host);
		return c.setup().get();
	}

	/** Setup through the server's own API: user phone (or nobody, null) posts params to path; returns the reply. */
	protected static String callAs(String phone, String path, String params) throws Exception {
		java.net.URLConnection c = new java.net.URL(server.url() + "/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("accessToken", phone == null ? "" : com.alibaba.fastjson.JSON.parseObject(
				callAs(null, "login", "loginKey=" + phone + "&password=123456&source=test")).getString("object"));
		c.getOutputStream().write(params.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
