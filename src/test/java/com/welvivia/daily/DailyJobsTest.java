/*
 * Tests the daily-report screens end to end under Robolectric. The helpers call, token, reports
 * and mine reach the server's HTTP routes directly to build and read back data, while me, click,
 * tab, row and swipe drive the app's screens. A typical test files reports as the writer through
 * the routes, then logs into the app as the manager, the copied employee or the writer to view,
 * rate, return, share or delete. It checks the result both on screen and by reading it back
 * through the same routes. reports depends on submitbyme listing reports newest first, five to a
 * page, to map each filed task back to its report id.
 */
package com.welvivia.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvivia.AppTest;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.daily.activity.DailyActivity;
import com.welvivia.daily.activity.DailyConfirmDialogActivity;
import com.welvivia.daily.activity.DailyCreateActivity;
import com.welvivia.daily.activity.DailyDetailActivity;
import com.welvivia.daily.activity.DailyExpandActivity;
import com.welvivia.daily.activity.DailySelectActivity;
import com.welvivia.daily.activity.DailyShareActivity;
import com.welvivia.daily.activity.DailySubmitSuccessActivity;
import com.welvivia.login.activity.WelcomeActivity;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.main.activity.MeActivity;
import com.welvivia.me.activity.DailyLineActivity;
import com.welvivia.todayTask.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 48 to 55: daily reports. Employee 3 reports on tasks of project 1, whose manager 2 confirms; 4 is copied. */
public class DailyJobsTest extends AppTest {
	/**
	 * Phone numbers used as login keys, all sharing the password 123456.
	 */
	static final String WRITER = "13800000003", MANAGER = "13800000002", COPIED = "13800000004";

	/** GET on a stub server route as the holder of token; returns the reply envelope. */
	static JSONObject call(String token, String route, String... kv) throws Exception {
		// kv holds key/value pairs in turn; an odd length reads past its end.
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Each pair is URL-encoded as UTF-8, with "?" before the first and "&" before the
			// rest. For instance ("a","1","b","x y") becomes "?a=1&b=x+y", and an empty kv leaves
			// the bare route.
			q.append(i == 0 ? "?" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + route + q).openConnection();
		// A null token sends no accessToken header, as for login.
		if (token != null) {
			c.setRequestProperty("accessToken", token);
		}
		// An error status makes getInputStream throw, which fails the calling test. The stream is
		// closed by try-with-resources.
		try (InputStream in = c.getInputStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	static String token(String phone) throws Exception {
		// The token is the object field of the login reply.
		return call(null, "login", "loginKey", phone, "password", "123456").getString("object");
	}

	/** Employee 3 files one report of n tasks (project 1, 4 taking part); returns the report ids, oldest first. */
	static long[] reports(int n) throws Exception {
		String t = token(WRITER);
		// Three key/value pairs per task make six entries each.
		String[] kv = new String[n * 6];
		for (int i = 0; i < n; i++) {
			// Each task is created with the writer in charge on project 1 and participant 4, and
			// its new id goes into the matching dtask entry with two hours spent.
			Object id = call(t, "task_create", "taskName", "任务" + i, "chargeId", "3", "projectId", "1", "participantsIds", "4").get("object");
			String p = "dtask[" + i + "].";
			kv[i * 6] = p + "taskId"; kv[i * 6 + 1] = String.valueOf(id);
			kv[i * 6 + 2] = p + "taskName"; kv[i * 6 + 3] = "日报" + i;
			kv[i * 6 + 4] = p + "realCostTime"; kv[i * 6 + 5] = "2";
		}
		// One createtask call files all n entries at once; each gets its own dailyTaskId.
		call(t, "createtask", kv);
		long[] ids = new long[n];
		for (int i = 0; i < n; i++) {
			// Newest-first paging of five maps i to page (n-i-1)/5+1 at index (n-i-1)%5. With n =
			// 7, i = 0 (oldest) gives page 2, index 1, and i = 6 gives page 1, index 0.
			ids[i] = call(t, "submitbyme", "pageNumber", String.valueOf((n - i - 1) / 5 + 1)).getJSONArray("list")
					.getJSONObject((n - i - 1) % 5).getLongValue("dailyTaskId");
		}
		return ids;
	}

	static JSONArray mine(String token, String list) throws Exception {
		// Only the first page is read, which is enough for the few reports each test files.
		return call(token, list, "pageNumber", "1").getJSONArray("list");
	}

	/** Logs in through the app with a saved login and opens Me. */
	static MeActivity me(String phone) throws Exception {
		// Same saved-login path as the app's welcome screen, so the given employee is logged in
		// before Me opens.
		app().getSharedPreferences("welvivia", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", phone).putString("USER_PWD", "123456").commit();
		MainActivity main = launch(waitForStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		return openTab(main, MainActivity.TAB_TAG_ME);
	}

	static <T extends Activity> T click(Activity a, int id) throws Exception {
		// The caller's type T decides what the started activity is cast to.
		a.findViewById(id).performClick();
		return launch(waitForStarted(a));
	}

	/** Opens the given tab of the reports screen and waits for both groups. */
	static DailyExpandActivity tab(DailyActivity daily, String tag) throws Exception {
		final DailyExpandActivity t = openTab(daily, tag);
		// The tab's isFirst flag is polled until it clears.
		waitFor("the lists", () -> !t.isFirst);
		return t;
	}

	static View row(DailyExpandActivity t, int group, int child) {
		// A fresh row view with a null convertView, so buttons inside a row can be clicked without
		// laying out or scrolling the list.
		return t.mAdapter.getChildView(group, child, false, null, t.mListView);
	}

	static void waitToast(final String text) throws Exception {
		// Polls the latest toast, since the screens show results after asynchronous calls.
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void swipe(ListView list, int position) {
		View v = list.getChildAt(position);
		// The touch is placed at the vertical centre of the visible child at that position.
		float y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down near the left edge, moves through the middle to 5 pixels short of the right edge 10
		// ms apart, then up: a full-width drag to the right, which removes the row in job 49.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, list.getWidth() - 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, list.getWidth() - 5, y, 0));
	}

	@Test
	public void job48_browseTheThreeTabsWithPaging() throws Exception {
		long[] ids = reports(7);
		// Confirming the oldest of seven leaves six pending reports and one confirmed.
		call(token(MANAGER), "dopass", "dailyTaskId", String.valueOf(ids[0]), "confirmCostTime", "1", "reportStar", "3");
		DailyActivity daily = click(me(MANAGER), R.id.daily_click);
		DailyExpandActivity toMe = tab(daily, "TAB_TAG_submitToMe");
		assertEquals(6, toMe.mAdapter.getChildrenCount(0)); // 5 and "more"
		assertEquals(1, toMe.mAdapter.getChildrenCount(1));
		// Child 5 is the "more" row; tapping it loads page 2.
		row(toMe, 0, 5).performClick();
		waitFor("page 2", () -> toMe.mListData1.size() == 6);
		// With all six pending reports loaded there is no "more" row left, so the count stays at
		// six.
		assertEquals(6, toMe.mAdapter.getChildrenCount(0));
		// Group 1 holds the confirmed report, the oldest, named 日报0.
		assertEquals("日报0", toMe.mAdapter.getChild(1, 0).taskName);

		// The copied employee sees the same split, on the cc tab.
		DailyExpandActivity cc = tab(click(me(COPIED), R.id.daily_click), "TAB_TAG_ccToMe");
		assertEquals(6, cc.mAdapter.getChildrenCount(0));
		assertEquals("日报0", cc.mAdapter.getChild(1, 0).taskName);
		DailyExpandActivity mine = tab(click(me(WRITER), R.id.daily_click), "TAB_TAG_submitByMe");
		assertEquals(1, mine.mAdapter.getChildrenCount(1));
		assertEquals("日报0", mine.mAdapter.getChild(1, 0).taskName);
	}

	@Test
	public void job49_writeReportFromMyTasks() throws Exception {
		String t = token(WRITER);
		call(t, "task_create", "taskName", "接口联调", "chargeId", "3", "projectId", "1");
		call(t, "task_create", "taskName", "写文档", "chargeId", "3", "projectId", "1");
		final DailySelectActivity select = click(click(me(WRITER), R.id.daily_click), R.id.add);
		// Item count excludes the list's header and footer rows.
		waitFor("my tasks", () -> select.xListView.getAdapter().getCount() - select.xListView.getHeaderViewsCount() - select.xListView.getFooterViewsCount() == 2);
		select.findViewById(R.id.select_all).performClick();
		// The item at position 1 is kept so the reload can be detected by a changed object
		// identity.
		final Object first = select.xListView.getItemAtPosition(1);
		select.onRefresh(); // a pull drops the picks, which are kept by position
		assertTrue(select.multiSelectTask.isEmpty());
		waitFor("the reload", () -> select.xListView.getItemAtPosition(1) != first);
		select.findViewById(R.id.select_all).performClick();
		assertEquals(2, select.multiSelectTask.size());
		select.findViewById(R.id.next).performClick();
		// Started for a result; the intent is kept to feed the result back later and to open a
		// second create screen.
		Intent toCreate = shadowOf(select).getNextStartedActivityForResult().intent;
		final DailyCreateActivity create = launch(toCreate);
		final ListView list = (ListView) create.findViewById(R.id.slideCutListView);
		waitFor("the tasks", () -> list.getChildCount() == 2);
		create.findViewById(R.id.complete).performClick(); // no hours yet
		assertEquals(create.getString(R.string.daily_task_input_realCostTime), ShadowToast.getTextOfLatestToast());
		swipe(list, 1);
		// Running the main looper's pending work lets the swiped row's removal take effect before
		// counting.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, list.getChildCount());
		// The name is saved to restore it after the empty-name check below.
		String kept = ((EditText) list.getChildAt(0).findViewById(R.id.taskName)).getText().toString();
		((EditText) list.getChildAt(0).findViewById(R.id.taskTime)).setText("3.5");
		((EditText) list.getChildAt(0).findViewById(R.id.taskInfo)).setText("完成了");
		((EditText) list.getChildAt(0).findViewById(R.id.taskName)).setText("");
		create.findViewById(R.id.complete).performClick(); // a cleared name is not sent as the old one
		assertEquals(create.getString(R.string.daily_task_input_taskName), ShadowToast.getTextOfLatestToast());
		((EditText) list.getChildAt(0).findViewById(R.id.taskName)).setText(kept);
		create.findViewById(R.id.complete).performClick();
		// Submitting first shows a confirmation dialog; the positive button sends the report.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the submit", () -> create.isFinishing());
		JSONArray l = mine(t, "submitbyme");
		assertEquals(1, l.size());
		assertEquals(kept, l.getJSONObject(0).getString("taskName"));
		assertEquals("3.5", l.getJSONObject(0).getString("realCostTime"));
		assertEquals("完成了", l.getJSONObject(0).getString("remark"));
		// Handing the create screen's result back to the select screen as RESULT_OK is what starts
		// the success screen.
		shadowOf(select).receiveResult(toCreate, Activity.RESULT_OK, shadowOf(create).getResultIntent());
		DailySubmitSuccessActivity success = launch(waitForStarted(select));
		success.findViewById(R.id.share).performClick();
		assertEquals(DailyShareActivity.class.getName(), waitForStarted(success).getComponent().getClassName());

		// a second report on the same day is refused
		final DailyCreateActivity again = launch(toCreate);
		final ListView list2 = (ListView) again.findViewById(R.id.slideCutListView);
		waitFor("the tasks", () -> list2.getChildCount() == 2);
		((EditText) list2.getChildAt(0).findViewById(R.id.taskTime)).setText("1");
		((EditText) list2.getChildAt(1).findViewById(R.id.taskTime)).setText("1");
		again.findViewById(R.id.complete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("今日已提交过日报，明天再来提交吧！");
		// After the refusal the screen stays open and the server still lists one report.
		assertFalse(again.isFinishing());
		assertEquals(1, mine(t, "submitbyme").size());
	}

	@Test
	public void job50_shareMyReportAsPost() throws Exception {
		reports(1);
		DailyExpandActivity mine = tab(click(me(WRITER), R.id.daily_click), "TAB_TAG_submitByMe");
		// dt_data inside the row opens the report's detail.
		row(mine, 0, 0).findViewById(R.id.dt_data).performClick();
		DailyDetailActivity detail = launch(waitForStarted(mine));
		// On one's own report the complete button reads 分享 and opens the share screen.
		assertEquals("分享", ((TextView) detail.findViewById(R.id.complete)).getText().toString());
		DailyShareActivity share = click(detail, R.id.complete);
		String text = ((EditText) share.findViewById(R.id.edittext)).getText().toString();
		assertTrue(text, text.contains("工作内容分享") && text.contains("日报0"));
		share.findViewById(R.id.complete).performClick();
		waitToast("分享成功，获得10积分!");
		// The share is confirmed by finding the report's task name in the first page of posts.
		assertTrue(call(token(WRITER), "postlist", "page", "1").getJSONArray("list").toString().contains("日报0"));
	}

	@Test
	public void job51_viewReportFromListAndById() throws Exception {
		long[] ids = reports(2);
		DailyExpandActivity toMe = tab(click(me(MANAGER), R.id.daily_click), "TAB_TAG_submitToMe");
		// Rows are newest first, so child 1 of two is the older report, 日报0.
		row(toMe, 0, 1).findViewById(R.id.dt_data).performClick();
		Intent open = waitForStarted(toMe);
		assertTrue(open.getBooleanExtra("isSubmitTome", false));
		DailyDetailActivity detail = launch(open);
		assertEquals("日报0", ((TextView) detail.findViewById(R.id.taskName)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.dailyReport_comments).getVisibility());

		// by id, as a system message opens it; then once the report is gone
		BaseUrls.isFromJpushDaily = true;
		BaseUrls.dailyId = String.valueOf(ids[1]);
		final DailyDetailActivity byId = Robolectric.buildActivity(DailyDetailActivity.class).setup().get();
		waitFor("the report", () -> "日报1".equals(((TextView) byId.findViewById(R.id.taskName)).getText().toString()));
		// The report is returned first, then deleted by its writer, so the next open by id finds
		// it gone.
		call(token(MANAGER), "doreturn", "dailyTaskId", String.valueOf(ids[1]), "comments", "重写");
		call(token(WRITER), "deletedaily", "dailyTaskId", String.valueOf(ids[1]));
		// The flag is set again before the second open.
		BaseUrls.isFromJpushDaily = true;
		final DailyDetailActivity gone = Robolectric.buildActivity(DailyDetailActivity.class).setup().get();
		waitToast("该日报已经被删除！");
		// Real time must pass, since the screen closes only after a delay following the toast.
		Thread.sleep(2100);
		waitFor("the screen to close", () -> gone.isFinishing());
	}

	@Test
	public void job52_confirmWithRatingOrReturnWithComment() throws Exception {
		long[] ids = reports(2);
		DailyExpandActivity toMe = tab(click(me(MANAGER), R.id.daily_click), "TAB_TAG_submitToMe");
		// Child 1 is the older report, ids[0], checked below.
		row(toMe, 0, 1).findViewById(R.id.dt_data).performClick();
		final DailyDetailActivity pass = launch(waitForStarted(toMe));
		((RatingBar) pass.findViewById(R.id.rating_confirm)).setRating(2); // of 3 stars
		// The add button raises the confirmed hours by one, from the two reported to three.
		pass.findViewById(R.id.addBtn).performClick(); // 2 -> 3 hours
		((EditText) pass.findViewById(R.id.comments)).setText("不错");
		pass.findViewById(R.id.btn_pass).performClick();
		waitToast("操作成功！");
		JSONObject r = call(token(MANAGER), "look", "dailyTaskId", String.valueOf(ids[0])).getJSONObject("object");
		assertEquals("Confirmed", r.getString("status"));
		assertEquals("3.0", r.getString("confirmCostTime"));
		// The two stars chosen are stored as taskStar.
		assertEquals("2", r.getString("taskStar"));

		// from the list: swipe "退回" opens the dialog, which wants a reason
		row(toMe, 0, 0).findViewById(R.id.retrun).performClick();
		DailyConfirmDialogActivity ret = launch(waitForStarted(toMe));
		ret.findViewById(R.id.btn_pass).performClick();
		assertEquals("请输入退回原由！", ShadowToast.getTextOfLatestToast());
		((EditText) ret.findViewById(R.id.dtRemark)).setText("工时不对");
		ret.findViewById(R.id.btn_pass).performClick();
		waitToast("操作成功！");
		assertEquals("Return", call(token(MANAGER), "look", "dailyTaskId", String.valueOf(ids[1])).getJSONObject("object").getString("status"));
	}

	@Test
	public void job53_fixAndResubmitReturnedReport() throws Exception {
		long[] ids = reports(1);
		call(token(MANAGER), "doreturn", "dailyTaskId", String.valueOf(ids[0]), "comments", "工时不对");
		DailyExpandActivity mine = tab(click(me(WRITER), R.id.daily_click), "TAB_TAG_submitByMe");
		row(mine, 0, 0).findViewById(R.id.dt_data).performClick();
		DailyDetailActivity detail = launch(waitForStarted(mine));
		// A returned report shows the manager's reason on its detail.
		assertEquals("工时不对", ((TextView) detail.findViewById(R.id.comments_return)).getText().toString());
		((EditText) detail.findViewById(R.id.taskTime_et)).setText("6");
		// Editing the hours and pressing complete resubmits the same report, which returns to
		// Submited with the new hours.
		detail.findViewById(R.id.complete).performClick();
		waitToast(detail.getString(R.string.daily_task_submitSuccess));
		JSONObject r = mine(token(WRITER), "submitbyme").getJSONObject(0);
		assertEquals("Submited", r.getString("status"));
		assertEquals("6.0", r.getString("realCostTime"));
	}

	@Test
	public void job54_deleteMyReturnedReport() throws Exception {
		long[] ids = reports(1);
		call(token(MANAGER), "doreturn", "dailyTaskId", String.valueOf(ids[0]), "comments", "重写");
		final DailyExpandActivity mine = tab(click(me(WRITER), R.id.daily_click), "TAB_TAG_submitByMe");
		Button delete = (Button) row(mine, 0, 0).findViewById(R.id.retrun);
		// On one's own returned report the row's retrun button reads 删除.
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		waitToast("删除成功");
		// The deleted row leaves the pending list empty once the screen reloads.
		waitFor("the list to empty", () -> mine.mListData1.isEmpty());
		assertEquals(0, mine(token(WRITER), "submitbyme").size());
	}

	@Test
	public void job55_myReportRoute() throws Exception {
		long[] ids = reports(2);
		String m = token(MANAGER);
		// Both reports are confirmed, so the route screen has a day with confirmed work to show.
		call(m, "dopass", "dailyTaskId", String.valueOf(ids[0]), "confirmCostTime", "2.5", "reportStar", "5");
		call(m, "dopass", "dailyTaskId", String.valueOf(ids[1]), "confirmCostTime", "4", "reportStar", "5");
		final DailyLineActivity line = click(me(WRITER), R.id.daily_line_click);
		final TextView time = (TextView) line.findViewById(R.id.time);
		waitFor("the route", () -> "6".equals(time.getText().toString()));
		ListView list = (ListView) line.findViewById(R.id.list);
		int header = list.getHeaderViewsCount();
		// The first data row after the header views is one day, holding both tasks.
		View day = list.getAdapter().getView(header, null, list);
		android.widget.LinearLayout tasks = (android.widget.LinearLayout) day.findViewById(R.id.daily_detail_ll);
		assertEquals(2, tasks.getChildCount());
		// Tapping a task opens its detail flagged as one of the writer's own submissions.
		tasks.getChildAt(0).performClick();
		Intent open = waitForStarted(line);
		assertEquals(DailyDetailActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("isMySubmit", false));
	}
}
