package com.welvivia.task.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 30 to 39: the task lists, creating, viewing, editing, finishing, restarting, deleting and pinning tasks. */
public class TaskJobsTest extends AppTest {

	/** Logs in through the welcome screen with the saved login and opens the task tab. */
	static TaskActivity taskTab(String phone) throws Exception {
		app().getSharedPreferences("welvivia", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", phone).putString("USER_PWD", "123456").commit();
		MainActivity main = launch(waitForStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		return openTab(main, MainActivity.TAB_TAG_WORK);
	}

	static void waitToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The first view under root showing text (a row, a button, a popup item). */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Waits for the list to show a row with text and gives that row as its adapter draws it. */
	static View row(final ListView list, final String text) throws Exception {
		final View[] found = new View[1];
		waitFor("a row " + text, new Callable<Boolean>() {
			public Boolean call() {
				if (list instanceof ExpandableListView) {
					ExpandableListAdapter a = ((ExpandableListView) list).getExpandableListAdapter();
					for (int g = 0; a != null && g < a.getGroupCount(); g++) {
						for (int c = 0; c < a.getChildrenCount(g) && found[0] == null; c++) {
							View v = a.getChildView(g, c, false, null, list);
							found[0] = find(v, text) == null ? null : v;
						}
					}
				} else {
					Adapter a = list.getAdapter();
					for (int i = 0; a != null && i < a.getCount() && found[0] == null; i++) {
						View v = a.getView(i, null, list);
						found[0] = v != null && find(v, text) != null ? v : null;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Starts the picker the screen opened, lets pick run on it and hands its result back to the screen. */
	static void pick(Activity screen, Picker pick) throws Exception {
		Intent toPicker = waitForStarted(screen);
		Activity picker = launch(toPicker);
		final Activity answering = pick.on(picker);
		waitFor("the picker's answer", new Callable<Boolean>() {
			public Boolean call() {
				return answering.isFinishing();
			}
		});
		shadowOf(screen).receiveResult(toPicker, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
	}

	interface Picker {
		Activity on(Activity picker) throws Exception;
	}

	static Picker row(final String text) {
		return new Picker() {
			public Activity on(Activity picker) throws Exception {
				row(list(picker.getWindow().getDecorView()), text).performClick();
				return picker;
			}
		};
	}

	static ListView list(View root) {
		if (root instanceof ListView) {
			return (ListView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ListView l = list(((ViewGroup) root).getChildAt(i));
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
				Activity all = openTab((ContactsActivity) picker, "TAB_TAG_ALL");
				for (String name : names) {
					row((ListView) all.findViewById(R.id.list), name).performClick();
				}
				if (names.length > 1) {
					picker.findViewById(R.id.confirm).performClick();
				}
				return picker;
			}
		};
	}

	/** Creates a task named name through the add screen of the task tab; gives the discussion it opens. */
	static Intent createTask(TaskActivity tasks, String name) throws Exception {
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
		waitFor("the first page", () -> charge.mListData.size() > 0);
		return charge;
	}

	@Test
	public void job30_31_listsPageAndSort() throws Exception {
		TaskActivity tasks = taskTab("13800000001");
		for (int i = 1; i <= 6; i++) {
			createTask(tasks, "任务" + i);
		}
		final TaskMyChargeActivity charge = chargeList(tasks);
		assertEquals(5, charge.mListData.size());
		charge.onLoadMore();
		waitFor("page 2", () -> charge.mListData.size() == 6);
		tasks.findViewById(R.id.smartSort).performClick();
		find(shadowOf(app()).getLatestPopupWindow().getContentView(), "最近创建").performClick();
		waitFor("newest first", () -> charge.mListData.size() == 5 && "任务6".equals(charge.mListData.get(0).taskName));
		assertEquals("最近创建", ((TextView) tasks.findViewById(R.id.smartSort)).getText().toString());
		TaskMyAssignActivity assign = tab(tasks, "TAB_TAG_MY_ASSIGN");
		waitFor("my assigned tasks", () -> assign.mListData.size() == 5);
		TaskMyJoinedActivity joined = tab(tasks, "TAB_TAG_MY_JOINED");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(joined.mListData.isEmpty());
	}
}
