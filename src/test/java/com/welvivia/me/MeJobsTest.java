/*
 * Drives the Me tab and what it opens for user 1, the admin: the profile summary, avatar and name
 * changes, notification and system settings, signing in and off at a simulated location, points
 * and the ranking screens. meTab logs in through a saved login, and api stands for other users'
 * apps by logging in and posting a form to a route on the stub server, failing the test on any
 * errorCode. Small helpers open a screen from a tap, wait for toasts, texts or a given number of
 * rows, and read a WebView's last URL. After each case the IM client logs out so that no
 * connection carries over.
 */
package com.welvivia.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvivia.AppTest;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.login.activity.WelcomeActivity;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.main.activity.MeActivity;
import com.welvivia.me.activity.SingInActivity;
import com.welvivia.point.activity.MyPointActivity;
import com.welvivia.point.activity.PointRankingActivity;
import com.welvivia.ranking.activity.PraiseRankingActivity;
import com.welvivia.ranking.activity.SignRankingActivity;
import com.welvivia.ranking.activity.ThreeStarsTaskRankingActivity;
import com.welvivia.todayTask.R;

import io.rong.imlib.RongIMClient;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 83 to 100 (88: login.AccountJobsTest): me, settings, sign-in and location, points and rankings. */
public class MeJobsTest extends AppTest {
	/**
	 * User 1, the admin, whose Me tab every case opens.
	 */
	static final String ME = "13800000001";

	/** Logs in as the admin 王建国 (id 1) through the welcome screen and opens the Me tab. */
	private MeActivity meTab() throws Exception {
		app().getSharedPreferences("welvivia", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", ME).putString("USER_PWD", "123456").commit();
		MainActivity main = launch(waitForStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		return openTab(main, MainActivity.TAB_TAG_ME);
	}

	@After
	public void logoutIm() {
		// Ends the IM session after each case so the next case's login starts without it.
		RongIMClient.getInstance().logout();
	}

	/** What a colleague's own app sends: logs phone in and posts the form to the route; gives the reply's object. */
	static Object api(String phone, String route, String... kv) throws Exception {
		// The first call logs in with no token, and its object is the token that the second call
		// sends.
		return call(call(null, "login", "loginKey", phone, "password", "123456"), route, kv);
	}

	private static Object call(Object token, String route, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + route).openConnection();
		c.setDoOutput(true);
		// A null token is sent as the text null, which is the case for the login call.
		c.setRequestProperty("accessToken", String.valueOf(token));
		String form = "";
		// The form starts with an ampersand; for example, ("id", "5") gives &id=5.
		for (int i = 0; i < kv.length; i += 2) {
			form += "&" + kv[i] + "=" + URLEncoder.encode(kv[i + 1], "UTF-8");
		}
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// The Scanner's \A delimiter reads the whole reply as one token; a reply carrying any
		// errorCode fails the assertion.
		JSONObject reply = JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		assertNull(reply.getString("errorCode"));
		return reply.get("object");
	}

	/** Taps the view and starts the screen it opens. */
	static <T extends Activity> T open(Activity a, int id) throws Exception {
		// Waits for the intent the tap started and launches it, cast to the caller's expected
		// type.
		a.findViewById(id).performClick();
		return launch(waitForStarted(a));
	}

	static void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitText(final Activity a, final int id, final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	/** Waits for the list's rows (the adapter under the list's header) to number n; gives them. */
	static BaseAdapter rows(Activity a, int id, final int n) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is checked for null first, since it may not be set before the first
				// load; after that it must be a HeaderViewListAdapter, or the cast fails.
				return list.getAdapter() != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == n;
			}
		});
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String url(Activity page) {
		// The last URL loaded into the screen's webview, read through Robolectric's shadow.
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void job83to85_profileSummaryStatisticsAndInfo() throws Exception {
		// User 2 gives user 1 two tasks and user 1 finishes the first, so Me should show 2 tasks
		// in all, 1 completed and 1 late, with a two-part colour bar.
		long first = ((Number) api("13800000002", "task_create", "taskName", "季度总结", "chargeId", "1")).longValue();
		api("13800000002", "task_create", "taskName", "预算审批", "chargeId", "1");
		api(ME, "task_finish", "id", String.valueOf(first));
		MeActivity me = meTab();
		waitText(me, R.id.me_totaltask, "2");
		assertEquals("1", text(me, R.id.me_completetask));
		assertEquals("1", text(me, R.id.me_delaytask));
		assertEquals("王建国 管理员 总经办 总经理", text(me, R.id.me_name) + " " + text(me, R.id.me_role) + " "
				+ text(me, R.id.me_dept) + " " + text(me, R.id.me_position));
		LinearLayout bar = (LinearLayout) me.findViewById(R.id.colorpercent);
		assertEquals(2, bar.getChildCount());
		Activity stats = open(me, R.id.me_completetask_linearlayout);
		// The statistics page is the task web view, with the access token added as a query
		// parameter.
		assertEquals(BaseUrls.TASKWEBVIEW + "?accessToken=" + BaseUrls.accessToken, url(stats));
		Activity info = open(me, R.id.me_click);
		assertEquals("王建国 总经办 总经理 " + ME, text(info, R.id.empinfo_nameinfo) + " " + text(info, R.id.deptinfo_nameinfo)
				+ " " + text(info, R.id.positioninfo_nameinfo) + " " + text(info, R.id.phoneNo_info));
	}

	@Test
	public void job86_changeAvatarByCameraAndGallery() throws Exception {
		// a target-19 app's file Uri for the camera goes through the media provider, which Robolectric lacks
		app().getApplicationInfo().targetSdkVersion = 30;
		Activity info = open(meTab(), R.id.me_click);
		String head = BaseUrls.loginEmp.getHeadImg();
		// The loop presses the two buttons of the avatar chooser, whose ids are 101 and 102.
		for (int button = 101; button <= 102; button++) { // 拍照, 相册
			info.findViewById(R.id.empinfo_photoImage).performClick();
			// Runs the main looper so the chooser's views exist before its button is clicked by
			// id.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			info.findViewById(button).performClick();
			Intent pick = shadowOf(info).getNextStartedActivity();
			// The camera path reads back the output Uri it gave in EXTRA_OUTPUT; the gallery path
			// returns a content Uri as the result data.
			Uri photo = button == 101 ? (Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.parse("content://media/1");
			// Clears toasts so the first pass's upload toast cannot satisfy the wait in the
			// second.
			ShadowToast.reset();
			shadowOf(info).receiveResult(pick, Activity.RESULT_OK, button == 101 ? null : new Intent().setData(photo));
			Intent crop = shadowOf(info).getNextStartedActivity();
			// Both paths must crop the same Uri they received; the crop then returns a 300 by 300
			// bitmap under data, which is uploaded.
			assertEquals(photo, crop.getData());
			shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
			waitToast("头像上传成功");
		}
		// The server's head image must differ from the one before the changes.
		assertNotEquals(head, ((JSONObject) api(ME, "getloginemp")).getString("headImg"));
	}

	@Test
	public void job87_changeMyName() throws Exception {
		Activity info = open(meTab(), R.id.me_click);
		info.findViewById(R.id.emp_edit_name).performClick();
		Intent toEdit = waitForStarted(info);
		Activity edit = launch(toEdit);
		EditText name = (EditText) edit.findViewById(R.id.emp_edit_input_name);
		// A name of spaces alone is refused on the device, so its toast is checked at once.
		name.setText("  ");
		edit.findViewById(R.id.complete).performClick();
		assertEquals("姓名不能为空！", ShadowToast.getTextOfLatestToast());
		name.setText("王建军");
		edit.findViewById(R.id.complete).performClick();
		waitToast("修改成功！");
		// Hands the edit screen's result to the info screen by hand, since Robolectric does not
		// deliver it, so that the shown name updates.
		shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("王建军", text(info, R.id.empinfo_nameinfo));
		assertEquals("王建军", ((JSONObject) api(ME, "getloginemp")).getString("name"));
	}

	@Test
	public void job89_notificationSettingsAndQuietHours() throws Exception {
		MeActivity me = meTab();
		Activity set = open(me, R.id.message_notification);
		// Runs the main looper so the settings screen's posted setup has finished before its
		// checkboxes are tapped.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		set.findViewById(R.id.dynamicNews).performClick();
		waitToast("设置成功");
		set.findViewById(R.id.tuisongMessage).performClick();
		// Each entry holds a time view id with an hour and a minute: 22:30 for the start of the
		// quiet hours and 7:00 for the end.
		int[][] times = { { R.id.message_notification_tuisong_timeslot_s, 22, 30 }, { R.id.message_notification_tuisong_timeslot_e, 7, 0 } };
		for (int[] t : times) {
			set.findViewById(t[0]).performClick();
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			picker.updateTime(t[1], t[2]);
			// Pressing the positive button on the picker applies the time; the toast after the
			// loop confirms the quiet hours were saved.
			picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals("推送静默时间段设置成功！", ShadowToast.getTextOfLatestToast());
		// Reopening reads the settings back from the server: dynamic news off, mention-me still
		// on, and the hours shown without a leading zero.
		final Activity again = open(me, R.id.message_notification);
		waitFor("the settings", new Callable<Boolean>() {
			public Boolean call() {
				return !((CheckBox) again.findViewById(R.id.dynamicNews)).isChecked();
			}
		});
		assertTrue(((CheckBox) again.findViewById(R.id.mentionMe)).isChecked());
		assertEquals("22:30 7:00", text(again, R.id.message_notification_tuisong_timeslot_s) + " "
				+ text(again, R.id.message_notification_tuisong_timeslot_e));
	}

	@Test
	public void job90_systemSettings() throws Exception {
		Activity settings = open(meTab(), R.id.me_system_setting);
		Activity about = open(settings, R.id.system_setting_about_us);
		about.findViewById(R.id.about_us_phone).performClick();
		Intent call = waitForStarted(about);
		// The about page's phone entry starts ACTION_CALL with a tel Uri.
		assertEquals(Intent.ACTION_CALL + " tel:4001234567", call.getAction() + " " + call.getData());
		assertEquals("http://www.vendor.example/todayTask/user_agreement.html", url(open(about, R.id.about_us_dt_agreement)));
		Activity guide = open(settings, R.id.system_setting_welcom);
		// The welcome guide shows five pages.
		assertEquals(5, ((ViewGroup) guide.findViewById(R.id.linearlayout_id)).getChildCount());
		assertEquals("http://www.vendor.example/app/intro.html", url(open(settings, R.id.system_setting_function_introduction)));
		settings.findViewById(R.id.system_setting_software_update).performClick();
		assertEquals("我们的工程师正在马不停蹄的开发中，敬请稍后！", ShadowToast.getTextOfLatestToast());
		Activity feedback = open(settings, R.id.system_setting_face_back);
		// The feedback form is read by position under the content root: child 0 is the text box
		// and child 1 the submit button.
		ViewGroup form = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("希望增加夜间模式");
		form.getChildAt(1).performClick();
		waitToast("感谢您的反馈！");
		settings.findViewById(R.id.system_setting_company).performClick();
		assertEquals("com.welvivia.company.activity.CompanyInfoActivity", waitForStarted(settings).getComponent().getClassName());
	}

	/** Opens the sign-in history from Me and waits for its n records. */
	private SingInActivity history(MeActivity me, int n) throws Exception {
		// Clears toasts so an earlier "no more data" toast cannot satisfy the wait for an empty
		// history.
		ShadowToast.reset();
		SingInActivity s = open(me, R.id.sign_click);
		// An empty history only shows a toast; rows still waits for an adapter with zero rows.
		if (n == 0) {
			waitToast("没有更多数据");
		}
		rows(s, R.id.list, n);
		return s;
	}

	/** Taps the sign-in button, signs at the device's location and answers the history with the result. */
	private Activity sign(SingInActivity history, String toast) throws Exception {
		history.findViewById(R.id.signin_btn).performClick();
		Intent toSign = waitForStarted(history);
		Activity at = launch(toSign);
		// The label shows the address found for the simulated location, and signing waits for it
		// before pressing OK.
		waitText(at, R.id.label, "上海市浦东新区张江路88号星辰科技大厦");
		at.findViewById(R.id.ok).performClick();
		waitToast(toast);
		// Hands the sign screen's result back to the history, which then starts the screen
		// returned here; after the first sign-in that is the sign ranking.
		shadowOf(history).receiveResult(toSign, shadowOf(at).getResultCode(), null);
		return launch(waitForStarted(history));
	}

	@Test
	public void job91to94_signInAndOffAtMyLocation() throws Exception {
		// The GPS provider is enabled and given this fix before Me opens, so the sign screen gets
		// these coordinates.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2036);
		here.setLongitude(121.5904);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		MeActivity me = meTab();
		SingInActivity history = history(me, 0);
		// With no record yet, the button signs in; after one record the title turns to signing
		// off.
		assertEquals("签到", text(history, R.id.currentPageTitle));
		Activity ranking = sign(history, "签到成功！");
		assertEquals(SignRankingActivity.class, ranking.getClass());
		rows(ranking, R.id.list, 1);
		history = history(me, 1);
		assertEquals("签退", text(history, R.id.currentPageTitle));
		sign(history, "签退成功！");
		history = history(me, 2);
		// A third tap on the same day is refused with a toast and starts nothing.
		history.findViewById(R.id.signin_btn).performClick();
		assertEquals("今天已经签到了！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(history).getNextStartedActivity());
		// Row 0 is the newest record, the sign-off.
		View newest = rows(history, R.id.list, 2).getView(0, null, (ViewGroup) history.findViewById(R.id.list));
		newest.findViewById(R.id.kl).performClick();
		Intent show = waitForStarted(history);
		// The map screen receives the record's coordinates as string extras equal to the simulated
		// fix.
		assertEquals("31.2036 121.5904", show.getStringExtra("lat") + " " + show.getStringExtra("lon"));
		launch(show);
		// button1 deletes the record, leaving one row.
		newest.findViewById(R.id.button1).performClick();
		waitToast("删除签到成功，扣除10积分");
		rows(history, R.id.list, 1);
		// the sign-off earned nothing, so its deletion takes nothing: the sign-in's 10 stay
		waitText(open(me, R.id.my_point_click), R.id.point_info, "10");
	}

	@Test
	public void job95to96_myPointsAndPointsRanking() throws Exception {
		// One sign-in by user 1 through the API, worth the 10 points shown on the points screen.
		api(ME, "signin", "latValue", "31.2", "lngValue", "121.6", "signInType", "0");
		MyPointActivity points = open(meTab(), R.id.my_point_click);
		// User 1 is the only one with points, so the screen says they beat everyone.
		waitText(points, R.id.win_TextView, "战胜了100%的人");
		assertEquals("10", text(points, R.id.point_info));
		assertEquals(1, points.mListData.size());
		assertEquals(BaseUrls.INTEGRAL_RULES, url(open(points, R.id.rule_relativeLayout)));
		PointRankingActivity ranking = open(points, R.id.add);
		// Each of the week, month and total tabs must reload seven rows with user 1 first at 10
		// points.
		for (int tab : new int[] { R.id.week_ranking, R.id.monthly_ranking, R.id.total_ranking }) {
			ranking.mListData.clear();
			ranking.findViewById(tab).performClick();
			rows(ranking, R.id.points_ranking, 7);
			assertEquals("王建国 10", ranking.mListData.get(0).getEmpVO().getName() + " " + ranking.mListData.get(0).getSumIntegral());
		}
	}

	@Test
	public void job97to100_rankingsHub() throws Exception {
		// User 2 posts and users 1 and 3 like the post, giving user 2 two likes.
		api("13800000002", "postsend", "content", "新版本上线了");
		api(ME, "postpraiseorcancel", "postId", "1");
		api("13800000003", "postpraiseorcancel", "postId", "1");
		// User 3 reports on a task assigned to itself; user 2 passes the report with three stars,
		// counting one three-star task for user 3; the report's id is 1.
		String task = String.valueOf(api("13800000003", "task_create", "taskName", "接口联调", "chargeId", "3"));
		api("13800000003", "createtask", "dtask[0].taskId", task, "dtask[0].taskName", "接口联调", "dtask[0].realCostTime", "2");
		api("13800000002", "dopass", "dailyTaskId", "1", "reportStar", "3", "confirmCostTime", "2");
		// Only user 4 signs in, so the sign ranking holds a single row.
		api("13800000004", "signin", "latValue", "31.2", "lngValue", "121.6", "signInType", "0");
		Activity hub = open(meTab(), R.id.ranking_click);
		assertEquals(PointRankingActivity.class, open(hub, R.id.point_ranking_click).getClass());
		SignRankingActivity signs = open(hub, R.id.sign_ranking_click);
		rows(signs, R.id.list, 1);
		assertEquals("刘洋", signs.mListData.get(0).getEmp().getName());
		ViewGroup days = (ViewGroup) signs.findViewById(R.id.signDateLL);
		ShadowToast.reset();
		// No one signed in yesterday, so the list empties with a toast.
		days.getChildAt(5).performClick(); // yesterday
		waitToast("没有更多数据！");
		assertEquals(0, signs.mListData.size());
		signs.findViewById(R.id.complete).performClick(); // 查询: the calendar opens on today
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the calendar's default date reloads today's single sign-in.
		rows(signs, R.id.list, 1);
		PraiseRankingActivity praise = open(hub, R.id.praise_ranking_click);
		rows(praise, R.id.list, 1);
		assertEquals("李明 2", praise.mListData.get(0).getEmp().getName() + " " + praise.mListData.get(0).getCount());
		// with the liked post deleted, a refresh leaves the praise ranking empty
		api("13800000002", "postdelete", "id", "1");
		praise.onRefresh();
		// The refresh must leave the praise list empty.
		waitFor("no praise rows", () -> praise.mListData.isEmpty());
		ThreeStarsTaskRankingActivity stars = open(hub, R.id.three_stars_task_ranking_click);
		rows(stars, R.id.list, 1);
		// User 3's one three-star report puts them alone on the three-star ranking with a count of
		// 1.
		assertEquals("张伟 1", stars.mListData.get(0).getEmp().getName() + " " + stars.mListData.get(0).getCount());
	}
}
