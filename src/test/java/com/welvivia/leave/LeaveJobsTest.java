/*
 * Tests the leave flow: filling in and submitting the form, previewing its approval route, listing
 * one's own records, and approvers passing or returning requests. Requests are created either
 * through the form reached from the Me tab or directly on the server as user 3 with
 * leavetypecreate. Logins use saved credentials in shared preferences, so the welcome screen goes
 * straight to the main screen. Dates are given as day offsets from today, built on D, so that
 * start and end fall in one month. Picker screens answer the form through receiveResult, called by
 * hand, and the static contact picks are cleared before each test.
 */
package com.welvivia.leave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSON;
import com.welvivia.AppTest;
import com.welvivia.base.activity.BaseSearchListActivity;
import com.welvivia.leave.activity.LeaveActivity;
import com.welvivia.leave.activity.LeaveListActivity;
import com.welvivia.leave.activity.LeaveLookActivity;
import com.welvivia.leave.activity.LeaveOperationListActivity;
import com.welvivia.leave.activity.LeaveRouteActivity;
import com.welvivia.leave.model.LeaveDetail;
import com.welvivia.leave.model.LeaveRoute;
import com.welvivia.login.activity.WelcomeActivity;
import com.welvivia.login.model.Emp;
import com.welvivia.main.activity.ContactsActivity;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.main.activity.MeActivity;
import com.welvivia.todayTask.R;


import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 101 to 106: applying for leave, its route, my records and approving along the dept's flow. */
public class LeaveJobsTest extends AppTest {
	/** Days from today to the 2nd of next month: that day and the next few lie in one month. */
	private static final int D = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)
			- Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + 2;

	@Before
	public void nobodyPicked() {
		// The field is static, so colleagues picked in an earlier test could otherwise still count
		// as picked.
		ContactsActivity.multiSelectEmps.clear();
	}

	/** Logs in with the saved account of phone and opens an entry of the Me tab. */
	public static <T extends Activity> T fromMe(String phone, int entry) throws Exception {
		// commit writes at once, so the credentials are saved before the welcome screen reads
		// them.
		app().getSharedPreferences("welvivia", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", phone).putString("USER_PWD", "123456").commit();
		MainActivity main = launch(waitForStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		MeActivity me = openTab(main, MainActivity.TAB_TAG_ME);
		me.findViewById(entry).performClick();
		// The Me entry starts its screen, and launch builds it from the started intent.
		return launch(waitForStarted(me));
	}

	/** 张伟 (研发部) asks for 事假 from day (days from today) 09:00 for 8 h (to 17:00) or 24 h; returns the leave id. */
	private static String leave(int day, int hours, String reason) throws Exception {
		// The + becomes a space when the form is decoded, so the date and the time appended below
		// read as one datetime.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd+");
		// Whole days are added as 86400000 ms each, from now.
		String d = f.format(System.currentTimeMillis() + day * 86400000L);
		// 8 hours end at 17 on the same day; anything else ends at 09 the next day, which is 24
		// hours.
		String end = hours == 8 ? d + "17" : f.format(System.currentTimeMillis() + (day + 1) * 86400000L) + "09";
		// dept 2 and leave type 2 are fixed; the new request's id is read from the reply's object
		// field.
		return JSON.parseObject(callAs("13800000003", "leavetypecreate", "dept.id=2&leaveType.id=2&startDate=" + d
				+ "09:00:00&endDate=" + end + ":00:00&hours=" + hours + "&reason=" + reason)).getString("object");
	}

	/** Picks a date in the form's TimePickDialog: days from today, at hour:00, then 确定. */
	private static void pick(LeaveActivity form, int id, int days, int hour) {
		form.findViewById(id).performClick();
		// The dialog content's first child holds the layout: child 1 holds the day, hour and
		// minute pickers, and child 2 holds the buttons, with the confirm button at index 1.
		ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup pickers = (ViewGroup) root.getChildAt(1);
		NumberPicker day = (NumberPicker) pickers.getChildAt(0);
		// The day picker starts on today, so adding days moves it by that offset.
		day.setValue(day.getValue() + days);
		((NumberPicker) pickers.getChildAt(1)).setValue(hour);
		((NumberPicker) pickers.getChildAt(2)).setValue(0);
		((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();
	}

	/** Opens the form's dept or type picker, taps the named row and hands the answer back. */
	private static void choose(LeaveActivity form, int id, final String name) throws Exception {
		form.findViewById(id).performClick();
		Intent asked = waitForStarted(form);
		final BaseSearchListActivity picker = launch(asked);
		// The picker's list loads in the background, so the rows are read only after it has some.
		waitFor(name, () -> rows(picker.xListView).getCount() > 0);
		// Every row whose name matches is tapped, so two rows with that name would both be tapped.
		for (int i = 0; i < rows(picker.xListView).getCount(); i++) {
			View row = rows(picker.xListView).getView(i, null, picker.xListView);
			if (name.equals(((TextView) row.findViewById(R.id.select_name)).getText().toString())) {
				row.performClick();
			}
		}
		// The picker's code and intent are handed to the form as if it had returned.
		shadowOf(form).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Opens the CC picker (contacts, multi-select), taps the named colleagues and confirms. */
	private static void cc(LeaveActivity form, String... names) throws Exception {
		form.findViewById(R.id.leave_cc_linearLayout).performClick();
		Intent asked = waitForStarted(form);
		ContactsActivity picker = launch(asked);
		// Only the all-contacts tab lists everyone by group.
		final ExpandableListView list = (ExpandableListView) openTab(picker, "TAB_TAG_ALL").findViewById(R.id.list);
		waitFor("the contacts", () -> list.getExpandableListAdapter().getGroupCount() > 1);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// A tap toggles the pick, so naming someone already picked unpicks them.
				if (Arrays.asList(names).contains(((Emp) a.getChild(g, c)).getName())) {
					a.getChildView(g, c, false, null, list).performClick();
				}
			}
		}
		picker.findViewById(R.id.confirm).performClick();
		shadowOf(form).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** 张伟's form with D 09:00 to D+1 09:00 (24 h), 事假 and a reason. */
	private static LeaveActivity form() throws Exception {
		LeaveActivity form = fromMe("13800000003", R.id.my_leave_click);
		// With D, on the 20th of a 31-day month D is 31 - 20 + 2 = 13, the 2nd of next month, and
		// D + 1 is the 3rd.
		pick(form, R.id.leave_start_date, D, 9);
		pick(form, R.id.leave_end_date, D + 1, 9);
		choose(form, R.id.leave_type_linearLayout, "事假");
		type(form, R.id.leave_reason, "家中有事");
		return form;
	}

	public static ListAdapter rows(ListView list) {
		// When a list has header or footer views, ListView wraps its adapter, so positions in the
		// wrapped adapter skip the headers.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String route(List<LeaveRoute> routes) {
		StringBuilder b = new StringBuilder();
		for (LeaveRoute r : routes) {
			// Each step prints as name, its first waiting approver and status, then ;, and a
			// status not yet set prints as null.
			b.append(r.getName()).append(' ').append(r.getWatingApprover().get(0).getName()).append(' ').append(r.getStatus()).append(';');
		}
		return b.toString();
	}

	@Test
	public void job101_applyForLeave() throws Exception {
		LeaveActivity form = fromMe("13800000003", R.id.my_leave_click);
		// the 15th of last month to the 15th of that month a year on: the same month, another year
		Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, -1);
		from.set(Calendar.DAY_OF_MONTH, 15);
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.YEAR, 1);
		// The offsets are rounded to whole days; from the 15th of last month to the 15th a year on
		// is refused as cross-month.
		pick(form, R.id.leave_start_date, (int) Math.round((from.getTimeInMillis() - System.currentTimeMillis()) / 86400000.0), 9);
		pick(form, R.id.leave_end_date, (int) Math.round((to.getTimeInMillis() - System.currentTimeMillis()) / 86400000.0), 9);
		assertEquals("暂时不支持跨月请假,请重新选择请假日期!", toast());
		ShadowToast.reset();
		// D - 2 is the last day of this month and D the 2nd of next, so this pair also crosses a
		// month, for example the 31st and the 2nd.
		pick(form, R.id.leave_start_date, D - 2, 9);
		pick(form, R.id.leave_end_date, D, 9);
		assertEquals("暂时不支持跨月请假,请重新选择请假日期!", toast());
		pick(form, R.id.leave_start_date, D, 9);
		pick(form, R.id.leave_end_date, D + 1, 12);
		// From D 09:00 to D + 1 12:00 is 24 + 3 = 27 hours.
		assertEquals("27.0", text(form, R.id.leave_time));
		click(form, R.id.leave_submit);
		// Without a leave type nothing is sent.
		assertEquals("请选择请假类型!", toast());
		choose(form, R.id.leave_dept_linearLayout, "研发部");
		choose(form, R.id.leave_type_linearLayout, "事假");
		cc(form, "陈静");
		assertEquals("陈静", text(form, R.id.leave_cc_name));
		type(form, R.id.leave_reason, "家中有事");
		click(form, R.id.leave_submit);
		final LeaveLookActivity look = launch(waitForStarted(form));
		// Submitting opens the request and finishes the form.
		assertTrue(form.isFinishing());
		waitFor("the request", () -> "审批中".equals(text(look, R.id.leave_status)));
		assertEquals("张伟 研发部 27.0", text(look, R.id.name) + " " + text(look, R.id.dept) + " " + look.mListData.get(0).getHours());
		// The applicant gets no approve entry on their own request.
		assertEquals(View.GONE, look.findViewById(R.id.leave_operation).getVisibility());
		// waiting for 李明 (研发部's manager), copied to 陈静
		assertTrue(callAs("13800000002", "leaveapprovelist", "page=1&status=wait").contains("家中有事"));
		assertTrue(callAs("13800000005", "leaveapprovelist", "page=1&status=cc").contains("家中有事"));
	}

	@Test
	public void job102_previewRoute() throws Exception {
		LeaveActivity form = fromMe("13800000003", R.id.my_leave_click);
		pick(form, R.id.leave_start_date, D, 9);
		click(form, R.id.leave_route_click);
		// The route needs both dates, so with only a start it is refused.
		assertEquals("请选择请假日期!", toast());
		pick(form, R.id.leave_end_date, D + 1, 9);
		click(form, R.id.leave_route_click);
		final LeaveRouteActivity day = launch(waitForStarted(form));
		waitFor("the route", () -> day.routes.size() == 2);
		// Before submission no step has a status, and 24 hours need two steps.
		assertEquals("部门经理审批 李明 null;总经理审批 王建国 null;", route(day.routes));
		assertEquals("张伟", text(day, R.id.route_submit_name));
		// up to 8 h only the dept manager decides
		type(form, R.id.leave_time, "8");
		click(form, R.id.leave_route_click);
		final LeaveRouteActivity hours = launch(waitForStarted(form));
		waitFor("the route", () -> hours.routes.size() == 1);
	}

	@Test
	public void job103_myRecordsThenJob104_viewRequestAndRoute() throws Exception {
		leave(D, 24, "看病");
		LeaveActivity form = fromMe("13800000003", R.id.my_leave_click);
		// The complete button on the form opens the list of one's own requests.
		click(form, R.id.complete);
		final LeaveListActivity records = launch(waitForStarted(form));
		waitFor("my request", () -> rows(records.xListView).getCount() == 1);
		rows(records.xListView).getView(0, null, records.xListView).performClick();
		final LeaveLookActivity look = launch(waitForStarted(records));
		waitFor("the request", () -> "审批中".equals(text(look, R.id.leave_status)));
		assertEquals("看病", look.mListData.get(0).getReason());
		click(look, R.id.add);
		final LeaveRouteActivity route = launch(waitForStarted(look));
		waitFor("the route", () -> route.routes.size() == 2);
		// Once submitted, the first step is Pending and the second has no status yet; the first
		// log entry is the submission.
		assertEquals("部门经理审批 李明 Pending;总经理审批 王建国 null;", route(route.routes));
		assertEquals("Submit", route.logs.get(0).getStatus());
	}

	@Test
	public void job105_myApprovals() throws Exception {
		leave(D, 24, "等我批");
		// User 2 passes this one as dept manager, so it moves to the approved tab.
		String passed = leave(D + 2, 8, "我批过");
		callAs("13800000002", "leaveapprove", "id=" + passed + "&approveStatus=Pass&approvalComments=");
		// User 5 files a request in dept 3 that copies user 2 (copiesIds=2), which fills the
		// copied-to-me tab.
		callAs("13800000005", "leavetypecreate", "dept.id=3&leaveType.id=3&startDate=2027-02-01+09:00:00"
				+ "&endDate=2027-02-01+17:00:00&hours=8&reason=抄送我&copiesIds=2");
		final LeaveOperationListActivity mine = fromMe("13800000002", R.id.leave_operation_click);
		final ListView list = (ListView) mine.findViewById(R.id.list);
		String[] tabs = {"等我批", "我批过", "抄送我"};
		int[] ids = {R.id.leave_submit_to_me_wait, R.id.leave_submit_to_me_approved, R.id.leave_cc_to_me};
		for (int i = 0; i < 3; i++) {
			if (i > 0) { // the first tab loads as the screen opens; a second load of it would add its rows again
				click(mine, ids[i]);
			}
			final String reason = tabs[i];
			// Each tab must show exactly its one request, matched by reason.
			waitFor(reason, () -> rows(list).getCount() == 1
					&& reason.equals(((LeaveDetail) rows(list).getItem(0)).getReason()));
		}
		// The row of the last tab opened opens the copied request, whose applicant is user 5.
		rows(list).getView(0, null, list).performClick();
		final LeaveLookActivity look = launch(waitForStarted(mine));
		waitFor("the request", () -> "陈静".equals(text(look, R.id.name)));
	}

	@Test
	public void job106_passAndReturn() throws Exception {
		leave(D, 24, "一天");
		leave(D + 2, 8, "半天");
		final LeaveOperationListActivity mine = fromMe("13800000002", R.id.leave_operation_click);
		final ListView list = (ListView) mine.findViewById(R.id.list);
		// Both requests wait for user 2 as dept manager.
		waitFor("two to decide", () -> rows(list).getCount() == 2);
		// Going from index 1 down to 0 keeps index 0 valid after the first request leaves the
		// list.
		for (int i = 1; i >= 0; i--) {
			rows(list).getView(i, null, list).performClick();
			final LeaveLookActivity look = launch(waitForStarted(mine));
			waitFor("the approve entry", () -> look.findViewById(R.id.leave_operation).getVisibility() == View.VISIBLE);
			click(look, R.id.leave_operation);
			Activity confirm = launch(waitForStarted(look));
			if (i == 1) {
				click(confirm, R.id.btn_pass);
			} else {
				click(confirm, R.id.btn_reject);
				// Returning needs a remark; without one it is refused.
				assertEquals("请输入审批意见!", toast());
				type(confirm, R.id.leaveRemark, "人手不足");
				click(confirm, R.id.btn_reject);
			}
			waitFor("done", () -> "操作成功！".equals(toast()));
			assertTrue(confirm.isFinishing());
			// Reset so the next round does not match the toast left from this one.
			ShadowToast.reset();
			// Resuming the request screen reloads it, which hides the approve entry and shows the
			// new status.
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(look);
			// Row 1 is passed and its next step is still open, so it stays in progress; row 0 is
			// returned.
			final String status = i == 1 ? "审批中" : "退回";
			waitFor(status, () -> look.findViewById(R.id.leave_operation).getVisibility() == View.GONE
					&& status.equals(text(look, R.id.leave_status)));
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(mine);
			final int left = i;
			// The list shrinks by one each round, to 1 and then 0.
			waitFor("the list", () -> rows(list).getCount() == left);
		}
		// the day's leave went on to 总经理 王建国
		assertTrue(callAs("13800000001", "leaveapprovelist", "page=1&status=wait").contains("一天"));
	}

	@Test
	public void rules_createErrorsHaveTheirToasts() throws Exception {
		// A request already exists on day D, so the form's D to D + 1 dates clash.
		leave(D, 24, "已请");
		LeaveActivity form = form();
		// 20000 hours match no approval flow.
		type(form, R.id.leave_time, "20000");
		click(form, R.id.leave_submit);
		waitFor("NotHasFlow", () -> "当前请假单没有流程!".equals(toast()));
		type(form, R.id.leave_time, "24");
		click(form, R.id.leave_submit);
		waitFor("HasLeaveDate", () -> "该日期已经请过假!".equals(toast()));
		// 年假 has 40 h a year
		pick(form, R.id.leave_start_date, D + 2, 9);
		pick(form, R.id.leave_end_date, D + 3, 9);
		// 41 hours is over the 40 that 年假 allows per year.
		type(form, R.id.leave_time, "41");
		choose(form, R.id.leave_type_linearLayout, "年假");
		click(form, R.id.leave_submit);
		waitFor("NotHasDay", () -> "没有请假天数了!".equals(toast()));
		// None of these errors closes the form.
		assertTrue(!form.isFinishing());
	}

	@Test
	public void rules_emptiedCcListSendsNoCc() throws Exception {
		LeaveActivity form = form();
		cc(form, "陈静");
		cc(form, "陈静"); // picked again: a tap unpicks her, nobody is left
		// Unpicking the only colleague leaves the CC name empty.
		assertEquals("", text(form, R.id.leave_cc_name));
		click(form, R.id.leave_submit);
		// Waiting for the next screen makes sure the submission finished before the server is
		// asked.
		waitForStarted(form);
		// User 5 has no copied requests, so the emptied CC list sent nobody.
		assertEquals("[]", JSON.parseObject(callAs("13800000005", "leaveapprovelist", "page=1&status=cc")).getString("list"));
	}
}
