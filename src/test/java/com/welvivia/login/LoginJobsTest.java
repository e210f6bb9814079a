/*
 * Covers launching and logging in: a saved login at launch, logging in through the form with a
 * good or bad password, the five main tabs, and pressing back twice to leave for the home screen.
 * Each case starts from WelcomeActivity built by Robolectric. Saving credentials in the app's
 * preferences beforehand makes it log in by itself; without them it opens LoginActivity, and
 * loginThroughScreen drives that form. The tests check the started intents, toasts and the static
 * login state in BaseUrls.
 */
package com.welvivia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.EditText;

import com.welvivia.AppTest;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.login.activity.LoginActivity;
import com.welvivia.login.activity.WelcomeActivity;
import com.welvivia.dinamic.activity.DinamicActivity;
import com.welvivia.main.activity.ContactsActivity;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.main.activity.MeActivity;
import com.welvivia.main.activity.XingyuanActivity;
import com.welvivia.task.activity.TaskActivity;
import com.welvivia.todayTask.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 7: auto-login at launch, logging in, and leaving for the home screen. */
public class LoginJobsTest extends AppTest {
	static final String PHONE = "13800000001";
	static final String PASSWORD = "123456";

	/**
	 * Writes the keys WelcomeActivity reads at launch, which switches it from opening the login
	 * form to logging in by itself.
	 */
	private void saveLogin(String phone, String password) {
		app().getSharedPreferences("welvivia", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", phone).putString("USER_PWD", password).commit();
	}

	private Intent loginThroughScreen(String phone, String password) throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Nothing is saved here, so the launch must lead to LoginActivity, as the next assertion
		// checks.
		Intent toLogin = waitForStarted(welcome);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		LoginActivity login = launch(toLogin);
		((EditText) login.findViewById(R.id.edit_username)).setText(phone);
		((EditText) login.findViewById(R.id.edit_userpassword)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		final Activity screen = login;
		// Waits for either kind of answer, a toast or a started screen, so one helper serves both
		// the accepted and the refused password.
		waitFor("a login answer", new Callable<Boolean>() {
			public Boolean call() {
				// peekNextStartedActivity leaves the intent queued; using getNextStartedActivity
				// here would consume it, and the return below would then be null.
				return ShadowToast.getLatestToast() != null || shadowOf(screen).peekNextStartedActivity() != null;
			}
		});
		// Null when the login was refused and nothing was started.
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void job2_logInOpensMainWithFiveTabs() throws Exception {
		Intent toMain = loginThroughScreen(PHONE, PASSWORD);
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		assertEquals(PHONE, app().getSharedPreferences("welvivia", Context.MODE_PRIVATE).getString("USER_NAME", ""));
		assertNotNull(BaseUrls.loginEmp);
		MainActivity main = launch(toMain);
		// Parallel arrays: tags[i] must open screens[i], so both lists keep the same order.
		String[] tags = { MainActivity.TAB_TAG_XINGYUAN, MainActivity.TAB_TAG_DINAMIC, MainActivity.TAB_TAG_WORK,
				MainActivity.TAB_TAG_CONTACTS, MainActivity.TAB_TAG_ME };
		Class<?>[] screens = { XingyuanActivity.class, DinamicActivity.class, TaskActivity.class, ContactsActivity.class, MeActivity.class };
		for (int i = 0; i < tags.length; i++) {
			Activity tab = openTab(main, tags[i]);
			// Runs the posts queued on the main looper by the tab switch before the tab's class
			// and the current tag are checked.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(screens[i], tab.getClass());
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
		}
	}

	@Test
	public void job2_wrongPasswordIsRefused() throws Exception {
		Intent started = loginThroughScreen(PHONE, "wrong");
		// A refused login starts nothing, shows the error toast and leaves loginEmp unset.
		assertNull(started);
		assertEquals("用户名，密码错误，请确认后重新登录！", ShadowToast.getTextOfLatestToast());
		assertNull(BaseUrls.loginEmp);
	}

	@Test
	public void job1_savedLoginLogsInAtLaunch() throws Exception {
		saveLogin(PHONE, PASSWORD);
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent started = waitForStarted(welcome);
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertNotNull(BaseUrls.accessToken);
	}

	@Test
	public void job7_backTwiceGoesHome() throws Exception {
		saveLogin(PHONE, PASSWORD);
		Intent toMain = waitForStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		MainActivity main = launch(toMain);
		// A home activity is registered for ACTION_MAIN with CATEGORY_HOME so that the home intent
		// resolves; its names are the ones asserted at the end.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "android.home";
		home.activityInfo.name = "android.home.Launcher";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// Drops the intents queued while launching, so the null check below concerns the first
		// back press alone.
		shadowOf(main).clearNextStartedActivities();
		// The first back press only shows a toast; the second, sent straight after, starts the
		// home screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(new ComponentName("android.home", "android.home.Launcher"), started.getComponent());
	}
}
