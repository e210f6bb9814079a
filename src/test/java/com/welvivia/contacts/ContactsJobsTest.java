/*
 * Drives the contacts screens end to end under Robolectric, one test per numbered job. Each test
 * logs in by saving credentials to shared preferences and starting the welcome screen, then opens
 * the contacts tab or one of its sub-tabs through openTab. The helpers list, tapRow, groupNames,
 * detailOf and dialogMessage read the expandable lists and alert dialogs the screens show, so
 * assertions match what a user sees. Static state on the activities, the multi-select list and the
 * NeedRefresh flags, lives across screens, so tests clear or check it directly.
 */
package com.welvivia.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welvivia.AppTest;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.db.EmpDao;
import com.welvivia.chat.activity.ChatActivity;
import com.welvivia.contacts.activity.ContactsByAllActivity;
import com.welvivia.contacts.activity.ContactsByDeptActivity;
import com.welvivia.contacts.activity.UserDetailActivity;
import com.welvivia.login.activity.WelcomeActivity;
import com.welvivia.login.model.Emp;
import com.welvivia.main.activity.ContactsActivity;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.task.activity.LookImageViewActivity;
import com.welvivia.task.activity.TaskAddActivity;
import com.welvivia.todayTask.R;


import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 68 to 76: the contact lists, picking colleagues, a colleague's detail and its actions. */
public class ContactsJobsTest extends AppTest {

	/** Logs in as the admin 王建国 (id 1) through the welcome screen and opens the contacts tab. */
	private ContactsActivity contactsTab() throws Exception {
		// The welcome screen logs in with these saved credentials on its own; commit writes them
		// synchronously, so they are in place before the activity is built.
		app().getSharedPreferences("welvivia", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", "13800000001").putString("USER_PWD", "123456").commit();
		// waitForStarted gives the intent the welcome screen starts after login, and launch turns
		// it into the running main screen.
		MainActivity main = launch(waitForStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		return openTab(main, MainActivity.TAB_TAG_CONTACTS);
	}

	/**
	 * The final local lets the anonymous Callable capture the view.
	 */
	private static ExpandableListView list(final Activity screen) throws Exception {
		final ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.list);
		// The adapter fills asynchronously, so this polls until it reports more than one group
		// before handing the list back.
		waitFor("the contacts", new Callable<Boolean>() {
			public Boolean call() {
				return list.getExpandableListAdapter().getGroupCount() > 1;
			}
		});
		return list;
	}

	/** Taps the row of the named colleague. */
	private static void tapRow(ExpandableListView list, String name) {
		// Scans groups and children in order and acts on the first match only.
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				if (name.equals(((Emp) a.getChild(g, c)).getName())) {
					// The row view is built afresh with a null convertView and clicked directly,
					// so the click goes through that view's own listener rather than the list's
					// item-click callback.
					a.getChildView(g, c, false, null, list).performClick();
					return;
				}
			}
		}
		// A name absent from every group fails the test, with the name in the message.
		throw new AssertionError(name + " not listed");
	}

	private static String groupNames(ExpandableListAdapter a) {
		StringBuilder b = new StringBuilder();
		for (int g = 0; g < a.getGroupCount(); g++) {
			// Each header's groupName text is followed by one space. For headers "X" and "Y" this
			// builds "X Y ", which trim turns into "X Y".
			b.append(((TextView) a.getGroupView(g, true, null, null).findViewById(R.id.groupName)).getText()).append(' ');
		}
		return b.toString().trim();
	}

	private UserDetailActivity detailOf(String name) throws Exception {
		// Each call logs in again and opens the all-colleagues sub-tab.
		ContactsByAllActivity all = openTab(contactsTab(), "TAB_TAG_ALL");
		tapRow(list(all), name);
		// The generic launch casts whatever the row tap started to the detail screen.
		return launch(shadowOf(all).getNextStartedActivity());
	}

	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown yet, so waitFor callbacks can compare it
		// without a null check.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void job68_colleaguesByLetterCachedAndIndexed() throws Exception {
		ContactsActivity contacts = contactsTab();
		ContactsByAllActivity all = openTab(contacts, "TAB_TAG_ALL");
		ExpandableListView list = list(all);
		assertEquals("常用联系人 C L S W Z", groupNames(list.getExpandableListAdapter()));
		// The list is also cached locally under the login's company schema. The DAO count proves
		// all seven colleagues were stored.
		assertEquals(7, new EmpDao(app()).findAll(BaseUrls.loginEmp.getCompanySchema()).size());
		// the letter index: a touch on "Z" (the last of 27 rows) scrolls to the Z group
		View index = all.findViewById(R.id.assort);
		// With a height of 270 each of the 27 index rows is 10 pixels tall, so y 265 falls in row
		// 26, the last, "Z".
		index.layout(0, 0, 20, 270);
		long t = SystemClock.uptimeMillis();
		// A down followed by an up at the same point acts as a tap on the index.
		index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 265, 0));
		index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 265, 0));
		// The selected flat position is unpacked to its group. Group 5 is the sixth header, "Z",
		// in the order asserted above.
		assertEquals(5, ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(list.getSelectedItemPosition())));
		// opened again: the cached colleagues, with the frequent collaborators fetched on top
		assertEquals("常用联系人 C L S W Z", groupNames(list(openTab(contacts, "TAB_TAG_ALL")).getExpandableListAdapter()));
	}

	@Test
	public void job69_colleaguesByDepartment() throws Exception {
		ContactsByDeptActivity byDept = openTab(contactsTab(), "TAB_TAG_BY_DEPT");
		ExpandableListAdapter a = list(byDept).getExpandableListAdapter();
		// Four department groups, with group 1 holding three colleagues, the first of them checked
		// by name.
		assertEquals(4, a.getGroupCount());
		assertEquals(3, a.getChildrenCount(1)); // 研发部
		assertEquals("李明", ((Emp) a.getChild(1, 0)).getName());
	}

	@Test
	public void job70_pickOneOrSeveralColleagues() throws Exception {
		contactsTab();
		// The selection list is static, so picks left over from earlier tests would otherwise leak
		// into the result.
		ContactsActivity.multiSelectEmps.clear();
		ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class,
				new Intent(app(), ContactsActivity.class).putExtra("multiSelect", "false")).setup().get();
		tapRow(list(openTab(picker, "TAB_TAG_ALL")), "张伟");
		// In single-select mode the first tap ends the picker and returns that colleague under
		// selectedEmp.
		assertTrue(picker.isFinishing());
		assertEquals("张伟", ((Emp) shadowOf(picker).getResultIntent().getSerializableExtra("selectedEmp")).getName());

		picker = Robolectric.buildActivity(ContactsActivity.class,
				new Intent(app(), ContactsActivity.class).putExtra("multiSelect", "true")).setup().get();
		ExpandableListView list = list(openTab(picker, "TAB_TAG_ALL"));
		tapRow(list, "张伟");
		tapRow(list, "陈静");
		tapRow(list, "孙强");
		tapRow(list, "孙强"); // a second tap unpicks
		picker.findViewById(R.id.confirm).performClick();
		// Three picks less one unpick leave two entries in selectedEmps.
		ArrayList<?> picked = (ArrayList<?>) shadowOf(picker).getResultIntent().getSerializableExtra("selectedEmps");
		assertEquals(2, picked.size());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
	}

	@Test
	public void job71_colleagueDetailByIdAndAvatar() throws Exception {
		contactsTab();
		final UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent(app(), UserDetailActivity.class).putExtra("empId", 5L).putExtra("isFromChat", true)).setup().get();
		waitFor("the colleague", new Callable<Boolean>() {
			public Boolean call() {
				return "陈静".equals(((TextView) detail.findViewById(R.id.empName)).getText().toString());
			}
		});
		assertEquals("市场部", ((TextView) detail.findViewById(R.id.deptName)).getText().toString());
		assertEquals("13800000005", ((TextView) detail.findViewById(R.id.contacts_phone_no)).getText().toString());
		detail.findViewById(R.id.headImg).performClick();
		Intent look = shadowOf(detail).getNextStartedActivity();
		assertEquals(LookImageViewActivity.class.getName(), look.getComponent().getClassName());
		// The avatar opens the image viewer with the id plus ".png" as its name, here 5 giving
		// "5.png".
		assertEquals("5.png", look.getStringExtra("name"));
		// job 73: opened from a chat, the chat button only closes the detail
		detail.findViewById(R.id.chat).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void job72_callColleague() throws Exception {
		UserDetailActivity detail = detailOf("刘洋");
		detail.findViewById(R.id.call_phone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000004", call.getDataString());
		// a colleague without a number
		Emp e = (Emp) detail.getIntent().getSerializableExtra("emp");
		e.phoneNo = null;
		detail = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent(app(), UserDetailActivity.class).putExtra("emp", e)).setup().get();
		detail.findViewById(R.id.call_phone).performClick();
		assertEquals("没有电话号码！", ShadowToast.getTextOfLatestToast());
		// Without a number only the toast appears and no call intent is started.
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void job73_74_chatWithOrAssignTaskToColleague() throws Exception {
		UserDetailActivity detail = detailOf("赵丽");
		detail.findViewById(R.id.chat).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries name, phone and id as separate extras.
		assertEquals("赵丽", chat.getStringExtra("name"));
		assertEquals("13800000006", chat.getStringExtra("phoneNumber"));
		assertEquals(6L, chat.getLongExtra("id", 0));
		detail.findViewById(R.id.allocatingTask).performClick();
		Intent task = shadowOf(detail).getNextStartedActivity();
		assertEquals(TaskAddActivity.class.getName(), task.getComponent().getClassName());
		// The task screen instead receives the whole Emp as a serializable extra.
		assertEquals("赵丽", ((Emp) task.getSerializableExtra("emp")).getName());
	}

	@Test
	public void job75_makeAndUnmakeAdmin() throws Exception {
		final UserDetailActivity detail = detailOf("李明");
		detail.findViewById(R.id.setAdmin).performClick();
		// The admin change completes asynchronously, so the test polls for the success dialog.
		waitFor("the admin change", new Callable<Boolean>() {
			public Boolean call() {
				return "设置管理员权限成功！".equals(dialogMessage());
			}
		});
		assertEquals(View.VISIBLE, detail.findViewById(R.id.removeAdmin).getVisibility());
		// Both list screens' static NeedRefresh flags must be set after the change.
		assertTrue(ContactsByAllActivity.NeedRefresh && ContactsByDeptActivity.NeedRefresh);
		// A fresh detail screen opened by id 2 shows whether the new role was kept: role text,
		// remove button shown, set button hidden.
		final UserDetailActivity again = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent(app(), UserDetailActivity.class).putExtra("empId", 2L)).setup().get();
		waitFor("the new role", new Callable<Boolean>() {
			public Boolean call() {
				return "管理员".equals(((TextView) again.findViewById(R.id.roleName)).getText().toString());
			}
		});
		assertEquals(View.VISIBLE, again.findViewById(R.id.removeAdmin).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.setAdmin).getVisibility());
		again.findViewById(R.id.removeAdmin).performClick();
		waitFor("the admin removal", new Callable<Boolean>() {
			public Boolean call() {
				return "取消管理员权限成功！".equals(dialogMessage());
			}
		});
		// not for oneself
		UserDetailActivity me = detailOf("王建国");
		// Refusal for one's own account needs no wait; the dialog is read straight after the
		// click.
		me.findViewById(R.id.removeAdmin).performClick();
		assertEquals("无法取消自己的管理员权限！", dialogMessage());
	}

	@Test
	public void job76_removeColleagueFromCompany() throws Exception {
		UserDetailActivity me = detailOf("王建国");
		me.findViewById(R.id.removeCompany).performClick();
		assertEquals("无法将自己移出公司！", dialogMessage());

		UserDetailActivity detail = detailOf("张伟");
		detail.findViewById(R.id.removeCompany).performClick();
		// Removing someone else first asks for confirmation, and only the positive button sends
		// the request.
		assertEquals("您确定要将该员工移出公司？", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the removal", new Callable<Boolean>() {
			public Boolean call() {
				return "移出成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		openTab(contactsTab(), "TAB_TAG_ALL"); // opened again, no pull: the list and its cache lose 张伟
		// The cache refresh is asynchronous, so the test polls until the count drops from seven to
		// six.
		waitFor("the refreshed cache", new Callable<Boolean>() {
			public Boolean call() {
				return new EmpDao(app()).findAll(BaseUrls.loginEmp.getCompanySchema()).size() == 6;
			}
		});
	}
}
