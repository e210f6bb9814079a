/*
 * Drives the account flows end to end against the stub server from AppTest: sign-up with an SMS
 * code, resetting a forgotten password, reconnecting IM after another client takes the token,
 * logging out from Me, and changing the password. Each static helper returns the activity or
 * intent that the next step needs, so a test chains them screen by screen. Saved credentials in
 * the app's shared preferences decide where WelcomeActivity goes at launch. The toInfo field
 * carries the intent that openMyInfo started over to job6, which hands the result back through it.
 */
package com.welvivia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.welvivia.AppTest;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.chat.activity.ChatActivity;
import com.welvivia.company.activity.CompanyOperationActivity;
import com.welvivia.login.activity.LoginActivity;
import com.welvivia.login.activity.RegisterActivity;
import com.welvivia.login.activity.WelcomeActivity;
import com.welvivia.login.activity.XmppLoginActivity;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.main.activity.MeActivity;
import com.welvivia.me.activity.EmplyeeEditPwdActivity;
import com.welvivia.me.activity.EmplyeeInfoActivity;
import com.welvivia.todayTask.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4, 5, 6 and 88: sign-up, password reset, chat reconnect, logout and password change. */
public class AccountJobsTest extends AppTest {
	/**
	 * The logged-in user for job5, job6 and job88; LoginJobsTest uses the same value.
	 */
	static final String PHONE = "13800000001";

	/**
	 * The view is cast to EditText, so id must name an EditText in a's layout, or the test fails
	 * with a ClassCastException; an id not found gives a NullPointerException.
	 */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Only the latest toast is compared, so an earlier matching toast that a later one replaced no
	 * longer satisfies the wait.
	 */
	public static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * The register screen reveals one section per step, so a section turning VISIBLE marks that
	 * the previous step's server reply has arrived.
	 */
	static void waitVisible(final Activity a, final int id) throws Exception {
		waitFor("view shown", new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Opens the login screen from the launcher and taps the link; gives the register screen. */
	static RegisterActivity openRegister(int link) throws Exception {
		// With no saved login, WelcomeActivity starts LoginActivity, and that intent is launched
		// to get the login screen.
		LoginActivity login = launch(waitForStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		// The link decides the mode: the sign-up link and the forgot-password link both open
		// RegisterActivity.
		login.findViewById(link).performClick();
		return launch(shadowOf(login).getNextStartedActivity());
	}

	/** Asks for the SMS code and enters code (null: the one the server sent). */
	static void enterCode(RegisterActivity reg, String phone, String code) throws Exception {
		type(reg, R.id.registration_input_phoneno, phone);
		reg.findViewById(R.id.btnSendAuthCode).performClick();
		// The code field only becomes usable once the send request succeeds, so the code is typed
		// after the wait, not before.
		waitVisible(reg, R.id.enterValidCodeLayout);
		// A null code reads the code the stub server issued for this phone, so the happy path
		// needs no fixed value.
		type(reg, R.id.registration_input_validate_code, code == null ? server.smsCode(phone) : code);
		reg.findViewById(R.id.btnValidCode).performClick();
	}

	/** Signs up phone through the screens; gives the company choice screen it opens. */
	public static CompanyOperationActivity signUp(String phone) throws Exception {
		RegisterActivity reg = openRegister(R.id.text_applyAccount);
		enterCode(reg, phone, null);
		return completeAccount(reg);
	}

	/** Fills in name and password after the code is accepted; gives the company choice screen. */
	static CompanyOperationActivity completeAccount(RegisterActivity reg) throws Exception {
		waitVisible(reg, R.id.setAccountInfoLayout);
		type(reg, R.id.input_realname, "周新");
		type(reg, R.id.input_userpassword, "123456");
		type(reg, R.id.input_userpasswordAging, "123456");
		reg.findViewById(R.id.btnComplete).performClick();
		// The intent the register screen started after completion is launched and cast to the
		// company choice screen.
		return launch(waitForStarted(reg));
	}

	/** Logs in with the saved user name and password from the launcher; gives the screen it opens. */
	public static Intent autoLogin(String phone, String password) throws Exception {
		// These keys are what WelcomeActivity reads at launch; commit writes them synchronously
		// before the activity is built.
		app().getSharedPreferences("welvivia", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", phone).putString("USER_PWD", password).commit();
		// The intent returned is what WelcomeActivity started: MainActivity when the saved
		// password is accepted (job4, job88).
		return waitForStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
	}

	static void waitForIm(final ConnectionStatus status) throws Exception {
		waitFor("IM " + status, new Callable<Boolean>() {
			public Boolean call() {
				// Compares the RongIM client's current status with the wanted one on each check.
				return RongIMClient.getInstance().getCurrentConnectionStatus() == status;
			}
		});
	}

	@Test
	public void job3_signUpWithSmsCode() throws Exception {
		RegisterActivity reg = openRegister(R.id.text_applyAccount);
		// A seven-digit number is refused on the device with a toast before any request, so the
		// toast is checked at once, without waiting.
		type(reg, R.id.registration_input_phoneno, "1390000");
		reg.findViewById(R.id.btnSendAuthCode).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// A wrong code is entered first so the refusal path runs; the server's code is then
		// retyped on the same screen to show that a retry works.
		enterCode(reg, "13900000009", "1234567");
		waitForToast("验证码错误");
		type(reg, R.id.registration_input_validate_code, server.smsCode("13900000009"));
		reg.findViewById(R.id.btnValidCode).performClick();
		assertNotNull(completeAccount(reg));
		// The access token is only set once sign-up has completed.
		assertNotNull(BaseUrls.accessToken);
	}

	@Test
	public void job3_signUpWithA181Number() throws Exception {
		// Goes through the whole sign-up with a number that has the 181 prefix, so the phone check
		// must accept that prefix as well.
		assertNotNull(signUp("18100000009"));
	}

	@Test
	public void job4_resetForgottenPassword() throws Exception {
		// The forgot-password link reuses RegisterActivity, but after the code it shows
		// setNewPasswordLayout instead of the account info section.
		RegisterActivity reg = openRegister(R.id.text_forgotPassword);
		enterCode(reg, "13800000002", null);
		waitVisible(reg, R.id.setNewPasswordLayout);
		type(reg, R.id.input_user_new_password, "654321");
		type(reg, R.id.input_user_newpasswordAging, "654321");
		reg.findViewById(R.id.btnCompleteNew).performClick();
		waitForToast("设置成功，请重新登录！");
		// After the reset, the register screen returns to login; an auto-login with the new
		// password that reaches MainActivity then shows the server stored it.
		assertEquals(LoginActivity.class.getName(), waitForStarted(reg).getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), autoLogin("13800000002", "654321").getComponent().getClassName());
	}

	@Test
	public void job5_reconnectAfterKickedOffline() throws Exception {
		// Only the saved-login launch is needed; the started intent is not launched, and the test
		// waits for IM to connect.
		autoLogin(PHONE, "123456");
		waitForIm(ConnectionStatus.CONNECTED);
		// another client connects with the same token
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/im/connect").openConnection();
		// Posting the same IM token to the stub's connect route stands for a second device, which
		// should push this client to KICKED_OFFLINE_BY_OTHER_CLIENT.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("token=" + BaseUrls.loginEmp.getImToken()).getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		waitForIm(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);

		// Opens a chat directly with extras naming a peer; sending while kicked offline starts
		// XmppLoginActivity instead of delivering the message.
		Intent i = new Intent(app(), ChatActivity.class).putExtra("name", "李明").putExtra("phoneNumber", "13800000002")
				.putExtra("id", 2L);
		ChatActivity chat = launch(i);
		type(chat, R.id.inputMessage, "在吗");
		chat.findViewById(R.id.send).performClick();
		XmppLoginActivity relogin = launch(shadowOf(chat).getNextStartedActivity());
		// a refused token says so and closes the loading dialog
		String imToken = BaseUrls.loginEmp.imToken;
		BaseUrls.loginEmp.imToken = "wrong";
		relogin.findViewById(R.id.btn_pass).performClick();
		waitForToast("登录失败");
		// The loading dialog must be closed after a failure as well as after a success.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		BaseUrls.loginEmp.imToken = imToken;
		relogin.findViewById(R.id.btn_pass).performClick();
		waitForToast("登录成功");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ConnectionStatus.CONNECTED, RongIMClient.getInstance().getCurrentConnectionStatus());
		// A successful reconnect finishes the relogin screen.
		assertTrue(relogin.isFinishing());
	}

	/**
	 * Written by openMyInfo and read by job6, because receiveResult needs the very intent that Me
	 * started.
	 */
	private Intent toInfo;

	/** Opens Me from the main screen after logging in, then my info screen. */
	private EmplyeeInfoActivity openMyInfo(MeActivity me) throws Exception {
		me.findViewById(R.id.me_click).performClick();
		toInfo = shadowOf(me).getNextStartedActivity();
		return launch(toInfo);
	}

	@Test
	public void job6_logOutFromMe() throws Exception {
		MainActivity main = launch(autoLogin(PHONE, "123456"));
		waitForIm(ConnectionStatus.CONNECTED);
		MeActivity me = openTab(main, MainActivity.TAB_TAG_ME);
		EmplyeeInfoActivity info = openMyInfo(me);
		// The exit button only sets RESULT_OK on the info screen; Robolectric does not deliver it,
		// so the next line feeds it to Me by hand.
		info.findViewById(R.id.emplyee_exit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		shadowOf(me).receiveResult(toInfo, Activity.RESULT_OK, null);
		// Given that result, Me starts LoginActivity, disconnects IM and finishes itself.
		assertEquals(LoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ConnectionStatus.DISCONNECTED, RongIMClient.getInstance().getCurrentConnectionStatus());
		assertTrue(me.isFinishing());
	}

	@Test
	public void job88_changedPasswordKeepsAutoLogin() throws Exception {
		MainActivity main = launch(autoLogin(PHONE, "123456"));
		EmplyeeInfoActivity info = openMyInfo((MeActivity) openTab(main, MainActivity.TAB_TAG_ME));
		info.findViewById(R.id.emp_edit_pwd).performClick();
		EmplyeeEditPwdActivity edit = launch(shadowOf(info).getNextStartedActivity());
		type(edit, R.id.input_pwd, "123456");
		type(edit, R.id.input_userNewpassword, "654321");
		// The confirmation differs from the new password by one digit, so the mismatch is refused
		// on the device and its toast is checked at once.
		type(edit, R.id.input_userNewpasswordAging, "654320");
		edit.findViewById(R.id.emp_edit_pwd_complete).performClick();
		assertEquals("两次输入的新密码不一致！", ShadowToast.getTextOfLatestToast());
		// Fixing only the confirmation, with the other fields kept, sends the change to the
		// server.
		type(edit, R.id.input_userNewpasswordAging, "654321");
		edit.findViewById(R.id.emp_edit_pwd_complete).performClick();
		waitForToast("修改成功！");
		// the next launch logs in with the saved (new) password
		Intent next = waitForStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
