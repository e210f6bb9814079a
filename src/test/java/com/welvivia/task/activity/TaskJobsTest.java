/*
 * Drives the task screens end to end under Robolectric against the test server, covering jobs 30
 * to 39. Each test logs in through taskTab, which saves a login and follows the welcome screen's
 * intent into the task tab. The tests then click views and wait for toasts or list data. Helpers
 * build adapter rows afresh and search them by their shown text with find, so a row is reached by
 * its visible words rather than by its position. Pickers are launched by hand, and pick hands
 * their results back, because Robolectric does not carry results between activities launched
 * separately. post acts as a second phone by calling the server directly.
 */
package com.welvivia.task.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivia.AppTest;
import com.welvivia.login.activity.WelcomeActivity;
import com.welvivia.main.activity.ContactsActivity;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.todayTask.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 30 to 39: the task lists, creating, viewing, editing, finishing, restarting, deleting and pinning tasks. */
public class TaskJobsTest extends AppTest {

	/** Logs in through the welcome screen with the saved login and opens the task tab. */
	static TaskActivity taskTab(String phone) throws Exception {
		// The prefs are written with commit, which stores them before returning, so the welcome
		// screen built next already sees the saved phone and password.
		app().getSharedPreferences("welvivia", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", phone).putString("USER_PWD", "123456").commit();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent toMain;
		try {
			toMain = waitForStarted(welcome);
		} catch (AssertionError slowFirstStartUnderLoad) {
			toMain = waitForStarted(welcome);
		}
		MainActivity main = launch(toMain);
		return openTab(main, MainActivity.TAB_TAG_WORK);
	}

	static void waitToast(final String text) throws Exception {
		// Only the latest toast is compared, so an older toast with the same text that is still
		// the latest passes at once.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The first view under root showing text (a row, a button, a popup item). */
	static View find(View root, String text) {
		// Matches only the whole text exactly. A TextView is tested even when hidden, but the
		// children of a ViewGroup that is not VISIBLE are never searched.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
			// Searches depth first in child order, so the first match in layout order wins; gives
			// null when nothing under root shows the text.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Waits for the list to show a row with text and clicks it there as a finger would. */
	static void clickRow(final android.widget.AbsListView list, final String text) throws Exception {
		// Arrays hold the results because the polled lambda can only capture effectively final
		// locals: at keeps the row index, found[0] the row view and found[1] the matching view
		// inside it.
		final int[] at = { -1 };
		final View[] found = new View[2];
		waitFor("a row " + text, () -> {
			// Expandable lists are searched group by group through their child views. at stays -1
			// there, because only the plain branch sets it.
			if (list instanceof ExpandableListView) {
				ExpandableListAdapter a = ((ExpandableListView) list).getExpandableListAdapter();
				for (int g = 0; a != null && g < a.getGroupCount(); g++) {
					// The inner condition stops once a match is found, so later groups build no
					// children and found[0] keeps the matching row.
					for (int c = 0; c < a.getChildrenCount(g) && found[1] == null; c++) {
						found[0] = a.getChildView(g, c, false, null, list);
						found[1] = find(found[0], text);
					}
				}
			} else {
				Adapter a = list.getAdapter();
				// Each row is built afresh with no convert view. The loop stops on the match and
				// leaves at[0] at its index: a match in the third row leaves at[0] = 2.
				for (int i = 0; a != null && i < a.getCount() && found[1] == null; i++) {
					found[0] = a.getView(i, null, list);
					found[1] = found[0] == null ? null : find(found[0], text);
					at[0] = i;
				}
			}
			return found[1] != null;
		});
		// Walks from the matching view up through its parents, stopping after the row itself, and
		// clicks the first view that has a click listener, so the innermost clickable view gets
		// the click.
		for (View v = found[1]; v != null; v = v == found[0] ? null : (View) v.getParent()) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		// With no listener anywhere in the row, the click goes to the list's item click, with the
		// row index and the adapter's id for that row.
		list.performItemClick(found[0], at[0], list.getAdapter().getItemId(at[0]));
	}

	/** The row of a task list that shows the task name. */
	static View taskRow(TaskExpandActivity list, String name) {
		// Rows are built afresh from mAdapter with xListView as parent, so clicks act on these new
		// views, not on the ones on screen. Gives null when no row shows the name, and callers
		// then fail on findViewById.
		for (int i = 0; i < list.mAdapter.getCount(); i++) {
			View v = list.mAdapter.getView(i, null, list.xListView);
			if (find(v, name) != null) {
				return v;
			}
		}
		return null;
	}

	/** Starts the picker the screen opened, lets pick run on it and hands its result back to the screen. */
	static void pick(Activity screen, Picker pick) throws Exception {
		// The intent the screen started is taken first. Launching it runs the picker, and the
		// Picker decides what is clicked there.
		Intent toPicker = waitForStarted(screen);
		Activity picker = launch(toPicker);
		final Activity answering = pick.on(picker);
		// Waits until the returned activity is finishing, which is when its result code and intent
		// have been set.
		waitFor("the picker's answer", () -> answering.isFinishing());
		// The result is delivered to the screen together with the intent it started, so the
		// screen's onActivityResult sees the request it made.
		shadowOf(screen).receiveResult(toPicker, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
	}

	interface Picker {
		Activity on(Activity picker) throws Exception;
	}

	static Picker row(final String text) {
		return new Picker() {
			public Activity on(Activity picker) throws Exception {
				clickRow(list(picker.getWindow().getDecorView()), text);
				return picker;
			}
		};
	}

	/**
	 * Gives root itself or the first AbsListView under it, depth first. Unlike find, it also
	 * searches hidden groups. Gives null when there is none.
	 */
	static android.widget.AbsListView list(View root) {
		if (root instanceof android.widget.AbsListView) {
			return (android.widget.AbsListView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			android.widget.AbsListView l = list(((ViewGroup) root).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** Picks colleagues by name in the contacts screen (one without confirm, several with it). */
	static Picker colleagues(final String... names) {
		return new Picker() {
			public Activity on(Activity picker) throws Exception {
				// The contacts picker is switched to its all tab before the names are clicked in
				// its list.
				Activity all = openTab((ContactsActivity) picker, "TAB_TAG_ALL");
				for (String name : names) {
					clickRow((ListView) all.findViewById(R.id.list), name);
				}
				// A single name must finish the picker by its click alone; otherwise pick would
				// wait for isFinishing in vain.
				if (names.length > 1) {
					picker.findViewById(R.id.confirm).performClick();
				}
				return picker;
			}
		};
	}

	/** Picks tags in the tag list and confirms. */
	static Picker tags(final String... names) {
		return new Picker() {
			public Activity on(Activity picker) throws Exception {
				for (String name : names) {
					clickRow(list(picker.getWindow().getDecorView()), name);
				}
				picker.findViewById(R.id.complete).performClick();
				return picker;
			}
		};
	}

	/** Creates a task named name through the add screen of the task tab; gives the discussion it opens. */
	static Intent createTask(TaskActivity tasks, String name) throws Exception {
		// Each step waits on the one before. The add screen is launched from the intent the tab
		// started, and the returned intent is taken only after the success toast, so it is the one
		// the add screen started after saving.
		tasks.findViewById(R.id.add).performClick();
		TaskAddActivity add = launch(waitForStarted(tasks));
		((EditText) add.findViewById(R.id.taskName)).setText(name);
		add.findViewById(R.id.complete).performClick();
		waitToast("创建任务成功，获得10积分！");
		return waitForStarted(add);
	}

	/** Opens the tab and makes it the host's current activity, as the LocalActivityManager would. */
	static <T extends Activity> T tab(android.app.TabActivity host, String tag) throws Exception {
		T child = openTab(host, tag);
		((org.robolectric.shadows.ShadowActivityGroup) org.robolectric.shadow.api.Shadow.extract(host)).setCurrentActivity(child);
		return child;
	}

	static TaskMyChargeActivity chargeList(TaskActivity tasks) throws Exception {
		TaskMyChargeActivity charge = tab(tasks, "TAB_TAG_MY_CHARGE");
		// Waits for at least one row, so a user with no tasks in charge times out here.
		waitFor("the first page", () -> charge.mListData.size() > 0);
		return charge;
	}

	@Test
	public void job30_31_listsPageAndSort() throws Exception {
		TaskActivity tasks = taskTab("13800000001");
		for (int i = 1; i <= 6; i++) {
			// Six tasks are one more than the first page holds, as the 5 checked below and the
			// wait for 6 after onLoadMore show.
			createTask(tasks, "任务" + i);
		}
		final TaskMyChargeActivity charge = chargeList(tasks);
		assertEquals(5, charge.mListData.size());
		charge.onLoadMore();
		waitFor("page 2", () -> charge.mListData.size() == 6);
		// Picking a sort item in the popup reloads the list from its first page, so the wait
		// expects 5 rows again.
		tasks.findViewById(R.id.smartSort).performClick();
		find(shadowOf(app()).getLatestPopupWindow().getContentView(), "最近创建").performClick();
		waitFor("newest first", () -> charge.mListData.size() == 5 && "任务6".equals(charge.mListData.get(0).taskName));
		assertEquals("最近创建", ((TextView) tasks.findViewById(R.id.smartSort)).getText().toString());
		String token = com.welvivia.base.config.BaseUrls.accessToken;
		// After the newest-first sort the rows are 任务6, 任务5, 任务4, 任务3, 任务2. Index 3 is 任务3, set to
		// 80 percent, and index 1 is 任务5, set to 40, so the progress sort must put them first and
		// second. The name is sent again with each update.
		post("task_update", token, "taskId=" + charge.mListData.get(3).taskId + "&taskName=任务3&chargeId=1&percent=80");
		post("task_update", token, "taskId=" + charge.mListData.get(1).taskId + "&taskName=任务5&chargeId=1&percent=40");
		tasks.findViewById(R.id.smartSort).performClick();
		find(shadowOf(app()).getLatestPopupWindow().getContentView(), "进度最大").performClick();
		waitFor("largest progress first", () -> charge.mListData.size() == 5
				&& "任务3".equals(charge.mListData.get(0).taskName) && "任务5".equals(charge.mListData.get(1).taskName));
		TaskMyAssignActivity assign = tab(tasks, "TAB_TAG_MY_ASSIGN");
		// Expects a full first page of 5 in the assign tab.
		waitFor("my assigned tasks", () -> assign.mListData.size() == 5);
		TaskMyJoinedActivity joined = tab(tasks, "TAB_TAG_MY_JOINED");
		// An empty list gives nothing to wait for. So the looper is run, real time is allowed for
		// the reply, and the looper is run again before checking that the list stayed empty.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(joined.mListData.isEmpty());
	}

	/** What another phone does: a form POST to the server, whose reply object is given. */
	static String post(String path, String token, String form) throws Exception {
		// setDoOutput makes this a POST with the form as its body. Values are written in UTF-8 as
		// given, not URL-encoded, so callers pass names such as 任务3 raw.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/" + path).openConnection();
		c.setDoOutput(true);
		// A null token is sent as an empty header, as for login, which is how the other phone gets
		// its token.
		c.setRequestProperty("accessToken", token == null ? "" : token);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		com.alibaba.fastjson.JSONObject o = com.alibaba.fastjson.JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
		// Any errorCode fails the test. The object field is given back as a string, such as a new
		// task id or a login token.
		assertEquals(null, o.getString("errorCode"));
		return o.getString("object");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static TaskAddActivity lookTask(Intent topic) throws Exception {
		final TaskAddActivity look = launch(new Intent(app(), TaskAddActivity.class)
				.putExtra("taskId", Long.valueOf(topic.getStringExtra("taskId"))));
		// The task loads after launch, and a non-empty name shows it has arrived.
		waitFor("the task", () -> text(look, R.id.taskName).length() > 0);
		return look;
	}

	@Test
	public void job33_34_35_createWithEveryPicker() throws Exception {
		TaskActivity tasks = taskTab("13800000001");
		tasks.findViewById(R.id.add).performClick();
		TaskAddActivity add = launch(waitForStarted(tasks));
		add.findViewById(R.id.complete).performClick();
		// Saving with no name shows its toast at once, with no server reply awaited.
		assertEquals("请填写任务名称", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.taskName)).setText("发布新版本");
		add.findViewById(R.id.layoutCharge).performClick();
		pick(add, colleagues("李明"));
		add.findViewById(R.id.layoutParticipants).performClick();
		pick(add, colleagues("张伟", "刘洋"));
		// The participant text may list the two in either order.
		assertTrue(text(add, R.id.taskParticipants), text(add, R.id.taskParticipants).matches("张伟、刘洋|刘洋、张伟"));
		add.findViewById(R.id.layoutMore).performClick();
		add.findViewById(R.id.layoutProjectStage).performClick();
		// The stage picker refuses until a project is chosen.
		assertEquals("请先选择项目", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.layoutProject).performClick();
		pick(add, row("移动办公App"));
		add.findViewById(R.id.layoutProjectStage).performClick();
		pick(add, row("开发"));
		add.findViewById(R.id.layoutLevel).performClick();
		pick(add, row("高"));
		// job 35: a new tag is made in the tag list, an ADMIN deletes another, the new one is picked
		add.findViewById(R.id.layoutTags).performClick();
		pick(add, new Picker() {
			public Activity on(Activity tagList) throws Exception {
				tagList.findViewById(R.id.add).performClick();
				Intent toCreate = waitForStarted(tagList);
				TagCreateActivity create = launch(toCreate);
				((EditText) create.findViewById(R.id.label_name)).setText("发布");
				create.findViewById(R.id.complete).performClick();
				waitToast("新建成功");
				// The create screen was launched by hand, so its result is passed to the tag list
				// the same way pick does for the add screen.
				shadowOf(tagList).receiveResult(toCreate, Activity.RESULT_OK, shadowOf(create).getResultIntent());
				// Clicks the first row that shows 删除, which removes that tag, before the new tag
				// is picked in the same list.
				clickRow(list(tagList.getWindow().getDecorView()), "删除");
				waitToast("删除成功！");
				// tags clicks 发布 and confirms, and pick then waits for this tag list to finish.
				return tags("发布").on(tagList);
			}
		});
		assertEquals("发布", text(add, R.id.tagsValue));
		add.findViewById(R.id.layoutTaskExpiredDate).performClick();
		// Picks the second item of the due date's choice dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		add.findViewById(R.id.layoutReminderDate).performClick();
		// The reminder is set by confirming the date dialog as it opens.
		find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		String due = text(add, R.id.taskExpiredDateValue), reminder = text(add, R.id.reminderDateValue);
		assertFalse(due.isEmpty() || reminder.isEmpty());
		add.findViewById(R.id.complete).performClick();
		waitToast("创建任务成功，获得10积分！");
		Intent topic = waitForStarted(add);
		assertEquals(TaskTopicActivity.class.getName(), topic.getComponent().getClassName());
		TaskAddActivity look = lookTask(topic);
		assertEquals("发布新版本", text(look, R.id.taskName));
		assertEquals("李明", text(look, R.id.taskCharge));
		assertTrue(text(look, R.id.taskParticipants).contains("张伟") && text(look, R.id.taskParticipants).contains("刘洋"));
		assertEquals("移动办公App", text(look, R.id.projectValue));
		assertEquals("开发", text(look, R.id.projectStageValue));
		assertEquals("高", text(look, R.id.levelValue));
		assertEquals("发布", text(look, R.id.tagsValue));
		assertEquals(due, text(look, R.id.taskExpiredDateValue));
		// The viewing screen is expected to show only the first 10 characters of the reminder text
		// the form showed.
		assertEquals(reminder.substring(0, 10), text(look, R.id.reminderDateValue));
		// an EMP's tag list offers no delete
		TaskActivity emp = taskTab("13800000002");
		emp.findViewById(R.id.add).performClick();
		TaskAddActivity form = launch(waitForStarted(emp));
		form.findViewById(R.id.layoutTags).performClick();
		android.widget.AbsListView tagRows = list(launch(waitForStarted(form)).getWindow().getDecorView());
		// clickRow also waits until the list shows 发布, so the rows checked below are loaded.
		clickRow(tagRows, "发布");
		for (int i = 0; i < tagRows.getAdapter().getCount(); i++) {
			View row = tagRows.getAdapter().getView(i, null, tagRows);
			// Rows that the adapter gives as null are allowed.
			assertTrue(row == null || find(row, "删除") == null);
		}
	}

	@Test
	public void job36_onlyOwnerOrCreatorEdits() throws Exception {
		TaskActivity tasks = taskTab("13800000001");
		Intent topic = createTask(tasks, "周报整理");
		TaskMyChargeActivity charge = chargeList(tasks);
		// The edit button is found in a freshly built row of the charge list.
		taskRow(charge, "周报整理").findViewById(R.id.edit).performClick();
		TaskAddActivity edit = launch(waitForStarted(charge));
		waitFor("the task", () -> text(edit, R.id.taskName).length() > 0);
		((EditText) edit.findViewById(R.id.taskName)).setText("月报整理");
		edit.findViewById(R.id.complete).performClick();
		// The edit screen finishes once the save is done, so its finishing marks the save.
		waitFor("saved", () -> edit.isFinishing());
		assertEquals("月报整理", text(lookTask(topic), R.id.taskName));
		// Only the login switch is wanted here; the returned tab is not used.
		taskTab("13800000002");
		TaskAddActivity look = lookTask(topic);
		assertEquals(View.GONE, look.findViewById(R.id.complete).getVisibility());
		assertFalse(look.findViewById(R.id.taskName).isFocusable());
	}

	@Test
	public void job37_38_finishRestartDeleteFromTheList() throws Exception {
		TaskActivity tasks = taskTab("13800000001");
		createTask(tasks, "整理合同");
		TaskMyChargeActivity charge = chargeList(tasks);
		// button1 finishes an open task and restarts a finished one, and its label in button1_text
		// turns to 重启 in between.
		taskRow(charge, "整理合同").findViewById(R.id.button1).performClick();
		waitToast("完成任务，获得10积分！");
		// The list holds just this task, so index 0 is this task, and a set finishDate marks it
		// finished.
		waitFor("finished", () -> charge.mListData.size() == 1 && charge.mListData.get(0).finishDate != null);
		assertEquals("重启", ((TextView) taskRow(charge, "整理合同").findViewById(R.id.button1_text)).getText().toString());
		taskRow(charge, "整理合同").findViewById(R.id.button1).performClick();
		waitToast("成功重启任务，扣除10积分！");
		waitFor("restarted", () -> charge.mListData.size() == 1 && charge.mListData.get(0).finishDate == null);
		taskRow(charge, "整理合同").findViewById(R.id.button2).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("删除任务，扣除10积分！");
		// No wait is needed: by the time the delete toast shows, the row is already gone from
		// mListData.
		assertTrue(charge.mListData.isEmpty());
	}

	@Test
	public void job38_taskWithDailyReportIsNotDeleted() throws Exception {
		TaskActivity tasks = taskTab("13800000001");
		createTask(tasks, "客户回访");
		TaskMyChargeActivity charge = chargeList(tasks);
		// a daily report on the task (the daily report screens are another area's)
		post("createtask", com.welvivia.base.config.BaseUrls.accessToken, "dtask%5B0%5D.taskId=" + charge.mListData.get(0).taskId
				+ "&dtask%5B0%5D.taskName=x&dtask%5B0%5D.realCostTime=1");
		taskRow(charge, "客户回访").findViewById(R.id.button2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("该任务已做日报提交，无法删除！");
		// The refused delete leaves the row in the list.
		assertEquals(1, charge.mListData.size());
	}

	/** Long-presses the task's row and picks the item of the sheet. */
	static void sheet(TaskExpandActivity list, String task, String item) {
		// Long-clicks kl in a freshly built row, then runs the looper so the sheet shows before
		// its item is searched in the list screen's window. A missing item gives a
		// NullPointerException.
		taskRow(list, task).findViewById(R.id.kl).performLongClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		find(list.getWindow().getDecorView(), item).performClick();
	}

	@Test
	public void job39_pinFromTheListSheet() throws Exception {
		TaskActivity tasks = taskTab("13800000001");
		createTask(tasks, "版本发布");
		TaskMyChargeActivity charge = chargeList(tasks);
		sheet(charge, "版本发布", "置顶任务");
		waitToast("当前任务没有讨论，无法置顶！");
		// A text topic posted to the server gives the task a discussion, which pinning needs.
		post("createtexttopic", com.welvivia.base.config.BaseUrls.accessToken, "taskId=" + charge.mListData.get(0).taskId + "&content=x");
		sheet(charge, "版本发布", "置顶任务");
		waitToast("置顶成功！");
		sheet(charge, "版本发布", "取消置顶");
		waitToast("取消置顶成功！");
	}

	/** A finger's tap: a view that is not clickable ignores it. */
	static void tap(View v) {
		// Down and up at the same point go through onTouchEvent, so a view that is disabled or not
		// clickable does nothing. performClick would call the listener regardless.
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		// The up event posts the click, so the looper must run for the click to happen.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void job33_saveWorksAgainAfterTheServerFailed() throws Exception {
		TaskActivity tasks = taskTab("13800000001");
		tasks.findViewById(R.id.add).performClick();
		final TaskAddActivity add = launch(waitForStarted(tasks));
		((EditText) add.findViewById(R.id.taskName)).setText("季度规划");
		// With the server offline, the save fails with the network toast.
		server.offline = true;
		try {
			tap(add.findViewById(R.id.complete));
			waitToast("网络异常");
		} finally {
			// Reset in finally so that a failed wait does not leave the server offline for later
			// steps.
			server.offline = false;
		}
		// tap is used, not performClick, so the second save works only if the failure left the
		// button clickable.
		tap(add.findViewById(R.id.complete));
		waitToast("创建任务成功，获得10积分！");
	}
}
