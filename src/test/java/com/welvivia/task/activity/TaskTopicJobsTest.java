package com.welvivia.task.activity;

import static com.welvivia.task.activity.TaskJobsTest.clickRow;
import static com.welvivia.task.activity.TaskJobsTest.colleagues;
import static com.welvivia.task.activity.TaskJobsTest.createTask;
import static com.welvivia.task.activity.TaskJobsTest.find;
import static com.welvivia.task.activity.TaskJobsTest.list;
import static com.welvivia.task.activity.TaskJobsTest.pick;
import static com.welvivia.task.activity.TaskJobsTest.taskTab;
import static com.welvivia.task.activity.TaskJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welvivia.AppTest;
import com.welvivia.task.model.Topic;
import com.welvivia.todayTask.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 40 to 47: the task discussion. */
public class TaskTopicJobsTest extends AppTest {

	static TaskTopicActivity discussion(String taskName) throws Exception {
		final TaskTopicActivity topic = launch(createTask(taskTab("13800000001"), taskName));
		waitFor("the task header", () -> topic.mListData.size() == 1);
		return topic;
	}

	static Topic last(TaskTopicActivity topic) {
		return topic.mListData.get(topic.mListData.size() - 1);
	}

	/** Long-presses the row of the topic at index i of the discussion. */
	static void longPress(TaskTopicActivity topic, int i) {
		ListView list = (ListView) topic.findViewById(R.id.formclient_listview);
		int at = i + list.getHeaderViewsCount();
		View row = list.getAdapter().getView(at, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, at, at);
	}

	@Test
	public void job40_41_46_textWithMentionsCopyAndDelete() throws Exception {
		// 李明 talks in a task of his own on his phone first
		String token = TaskJobsTest.post("login", null, "loginKey=13800000002&password=123456");
		String other = TaskJobsTest.post("task_create", token, "taskName=x&chargeId=2");
		TaskJobsTest.post("createtexttopic", token, "taskId=" + other + "&content=x");
		final TaskTopicActivity topic = discussion("讨论方案");
		topic.findViewById(R.id.sendText).performClick();
		assertEquals("请输入信息", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) topic.findViewById(R.id.inputMessage)).setText("请看方案");
		topic.findViewById(R.id.atSomebody).performClick();
		pick(topic, colleagues("李明", "张伟"));
		String text = topic.msgText.getText().toString();
		assertTrue(text, text.startsWith("请看方案 @") && text.contains(" @李明") && text.contains(" @张伟"));
		topic.findViewById(R.id.sendText).performClick();
		waitFor("the topic", () -> topic.mListData.size() == 2 && last(topic).getTopicId() != 0);
		assertEquals(text, last(topic).getContent());
		longPress(topic, 1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_one).performClick();
		ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());
		longPress(topic, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_two).performClick();
		waitToast("删除成功！");
		assertEquals(1, topic.mListData.size());
		topic.msgText.setText("第二条");
		topic.findViewById(R.id.sendText).performClick();
		waitFor("the second topic", () -> topic.mListData.size() == 2 && last(topic).getTopicId() != 0);
		org.robolectric.shadows.ShadowToast.reset();
		longPress(topic, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_two).performClick();
		waitToast("删除成功！");
		assertEquals(1, topic.mListData.size());
		// a fresh visit shows the server's topics: none left
		final TaskTopicActivity again = launch(new Intent(app(), TaskTopicActivity.class).putExtra("taskId", TaskTopicActivity.taskId));
		waitFor("the task header", () -> again.mListData.size() == 1);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, again.mListData.size());
	}

	static void menu(TaskTopicActivity topic, String item) {
		topic.findViewById(R.id.more).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		find(topic.getWindow().getDecorView(), item).performClick();
	}

	@Test
	public void job37_38_39_fromTheDiscussionMenu() throws Exception {
		final TaskTopicActivity topic = discussion("季度总结");
		menu(topic, "置顶任务");
		assertEquals("当前任务没有讨论，无法置顶！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		topic.msgText.setText("开始");
		topic.findViewById(R.id.sendText).performClick();
		waitFor("the topic", () -> topic.mListData.size() == 2 && last(topic).getTopicId() != 0);
		menu(topic, "置顶任务");
		assertEquals("置顶成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		menu(topic, "完成任务");
		waitToast("已标记完成！");
		waitFor("the finished task", () -> topic.mListData.size() > 0 && topic.mListData.get(0).getTask().getFinishDate() != null);
		menu(topic, "重启任务");
		waitToast("已重启任务！");
		menu(topic, "删除任务");
		waitToast("删除成功！");
		assertTrue(topic.isFinishing());
	}

	@Test
	public void job44_locationTopic() throws Exception {
		final TaskTopicActivity topic = discussion("客户拜访");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2030);
		here.setLongitude(121.5880);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		topic.findViewById(R.id.sendLocation).performClick();
		pick(topic, new TaskJobsTest.Picker() {
			public Activity on(Activity places) throws Exception {
				clickRow(list(places.getWindow().getDecorView()), "张江高科地铁站");
				places.findViewById(R.id.complete).performClick();
				return places;
			}
		});
		waitFor("the location topic", () -> topic.mListData.size() == 2 && last(topic).getTopicId() != 0);
		assertEquals("张江高科地铁站", last(topic).getLabel());
		assertEquals("31.2026", last(topic).getLocationX());
	}

	/** Holds the record button down for the given time, as a finger would. */
	static void record(TaskTopicActivity topic, long ms) throws Exception {
		View button = topic.findViewById(R.id.recordVoice);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Thread.sleep(ms);
		button.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The device's recorder writes its file as it starts. */
	@org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
	public static class DeviceRecorder extends org.robolectric.shadows.ShadowMediaRecorder {
		@org.robolectric.annotation.Implementation
		protected void start() {
			super.start();
			try {
				new java.io.FileOutputStream(getOutputPath()).write(new byte[] { 1, 2, 3 });
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	@org.robolectric.annotation.Config(shadows = DeviceRecorder.class)
	public void job45_voiceTopic() throws Exception {
		final TaskTopicActivity topic = discussion("晨会");
		topic.findViewById(R.id.showVoice).performClick();
		assertEquals(View.VISIBLE, topic.findViewById(R.id.inputVoiceMessage).getVisibility());
		record(topic, 0);
		assertEquals("录音时间太短", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		record(topic, 1600);
		waitFor("the voice topic", () -> topic.mListData.size() == 2 && last(topic).getTopicId() != 0);
		assertEquals("Voice", last(topic).getMsgType());
		assertEquals(2, last(topic).getVoiceSeconds(), 0);
	}
}
