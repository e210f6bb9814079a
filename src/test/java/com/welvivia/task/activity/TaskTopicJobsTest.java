/*
 * Drives the task discussion screen under Robolectric. Each test first calls discussion, which
 * creates a task as 13800000001, opens the discussion screen the add screen started and waits
 * until its first item, the task header, has loaded. Topics follow the header in mListData, and
 * rows are reached by data index plus the list's header views. Other users' phones are played
 * through direct server calls (post and upload). Results are checked through toasts, the
 * clipboard, started intents and the server's notice poll. TaskTopicActivity keeps static state
 * (activity and taskId), which later steps read and each test clears afterwards.
 */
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
import android.widget.TextView;

import com.welvivia.AppTest;
import com.welvivia.task.model.Topic;
import com.welvivia.todayTask.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 40 to 47: the task discussion. */
public class TaskTopicJobsTest extends AppTest {

	/** The test's discussion is gone with it: no notice in the next test is added to it. */
	@org.junit.After
	public void leaveDiscussion() {
		TaskTopicActivity.activity = null;
	}

	static TaskTopicActivity discussion(String taskName) throws Exception {
		final TaskTopicActivity topic = launch(createTask(taskTab("13800000001"), taskName));
		// mListData holds the task header as its first item, so a size of 1 shows that the task
		// has loaded.
		waitFor("the task header", () -> topic.mListData.size() == 1);
		return topic;
	}

	static Topic last(TaskTopicActivity topic) {
		// The newest item is last; when only the header is there, the header itself is returned.
		return topic.mListData.get(topic.mListData.size() - 1);
	}

	/** Long-presses the row of the topic at index i of the discussion. */
	static void longPress(TaskTopicActivity topic, int i) {
		ListView list = (ListView) topic.findViewById(R.id.formclient_listview);
		// i counts mListData items, while list positions also count header views: with one header
		// view, i = 1 is position 2. The position is also passed as the id.
		int at = i + list.getHeaderViewsCount();
		View row = list.getAdapter().getView(at, null, list);
		// Calls the long-click listener directly with a freshly built row instead of pressing a
		// row on screen.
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
		// Each picked colleague is appended as " @name" after the typed text, in no fixed order,
		// so the check accepts either order.
		String text = topic.msgText.getText().toString();
		assertTrue(text, text.startsWith("请看方案 @") && text.contains(" @李明") && text.contains(" @张伟"));
		topic.findViewById(R.id.sendText).performClick();
		// The new topic shows in the list first, and it gets a non-zero topicId only when the
		// server has answered.
		waitFor("the topic", () -> topic.mListData.size() == 2 && last(topic).getTopicId() != 0);
		assertEquals(text, last(topic).getContent());
		longPress(topic, 1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// In the long-press dialog, textview_one copies and textview_two deletes.
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_one).performClick();
		ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString());
		longPress(topic, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_two).performClick();
		waitToast("删除成功！");
		assertEquals(1, topic.mListData.size());
		// job 41: a later plain text naming 张伟 mentions nobody, so his one @ notice stays the first
		topic.msgText.setText("张伟看第二条");
		topic.findViewById(R.id.sendText).performClick();
		waitFor("the second topic", () -> topic.mListData.size() == 2 && last(topic).getTopicId() != 0);
		// The third user's own login gives his IM token. Polling with it must show exactly one
		// notice, from the first message's @, and none from the plain text.
		String zhang = com.alibaba.fastjson.JSON.parseObject(callAs("13800000003", "getloginemp", "")).getJSONObject("object").getString("imToken");
		assertEquals(1, com.alibaba.fastjson.JSON.parseObject(callAs(null, "im/poll", "token=" + zhang)).getJSONArray("list").size());
		// Clears the earlier 删除成功！ toast; otherwise waitToast below would pass before the second
		// delete.
		org.robolectric.shadows.ShadowToast.reset();
		longPress(topic, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_two).performClick();
		waitToast("删除成功！");
		assertEquals(1, topic.mListData.size());
		// a fresh visit shows the server's topics: none left
		final TaskTopicActivity again = launch(new Intent(app(), TaskTopicActivity.class).putExtra("taskId", TaskTopicActivity.taskId));
		waitFor("the task header", () -> again.mListData.size() == 1);
		// Real time is allowed for any further topics to arrive, and the header alone must remain.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, again.mListData.size());
	}

	static void menu(TaskTopicActivity topic, String item) {
		// more opens the menu, and the looper is run so that it shows before its item is searched
		// by text.
		topic.findViewById(R.id.more).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		find(topic.getWindow().getDecorView(), item).performClick();
	}

	@Test
	public void job37_38_39_fromTheDiscussionMenu() throws Exception {
		final TaskTopicActivity topic = discussion("季度总结");
		menu(topic, "置顶任务");
		// The refusal is checked at once, without waiting on the server.
		assertEquals("当前任务没有讨论，无法置顶！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		topic.msgText.setText("开始");
		topic.findViewById(R.id.sendText).performClick();
		waitFor("the topic", () -> topic.mListData.size() == 2 && last(topic).getTopicId() != 0);
		menu(topic, "置顶任务");
		assertEquals("置顶成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		menu(topic, "完成任务");
		waitToast("已标记完成！");
		// The header's task carries finishDate once the finished task is reloaded.
		waitFor("the finished task", () -> topic.mListData.size() > 0 && topic.mListData.get(0).getTask().getFinishDate() != null);
		menu(topic, "重启任务");
		waitToast("已重启任务！");
		menu(topic, "删除任务");
		waitToast("删除成功！");
		// Deleting the task closes the discussion.
		assertTrue(topic.isFinishing());
	}

	@Test
	public void job44_locationTopic() throws Exception {
		final TaskTopicActivity topic = discussion("客户拜访");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2030);
		here.setLongitude(121.5880);
		// The last known GPS position is set before the place picker opens.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		topic.findViewById(R.id.sendLocation).performClick();
		pick(topic, new TaskJobsTest.Picker() {
			public Activity on(Activity places) throws Exception {
				places.findViewById(R.id.complete).performClick();
				// Completing with no place chosen gives a toast and leaves the picker open, so
				// pick keeps waiting until the second complete.
				assertEquals("请选择位置", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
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
		// The two events are apart by ms of real time, slept on this thread, and by ms in their
		// event times.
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
				// start() declares no checked exception, so the IOException is rethrown unchecked.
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
		// A zero-length press is refused with a toast.
		record(topic, 0);
		assertEquals("录音时间太短", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		record(topic, 1600);
		waitFor("the voice topic", () -> topic.mListData.size() == 2 && last(topic).getTopicId() != 0);
		assertEquals("Voice", last(topic).getMsgType());
		assertEquals(2, last(topic).getVoiceSeconds(), 0);
	}

	/** What 李明's phone sends: a topic with form fields and one upload. */
	static void upload(String path, String token, String form, String part, String name) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("accessToken", token);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
		StringBuilder body = new StringBuilder();
		// Each k=v field becomes its own part, with the = replaced: taskId=7 yields name="taskId",
		// a blank line and 7.
		for (String field : form.split("&")) {
			body.append("--B\r\nContent-Disposition: form-data; name=\"" + field.replace("=", "\"\r\n\r\n") + "\r\n");
		}
		// The file part's content is its own file name, which is why the downloaded file later
		// reads 报价单.txt.
		body.append("--B\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + name + "\"\r\n\r\n" + name + "\r\n--B--\r\n");
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		assertEquals(null, com.alibaba.fastjson.JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("errorCode"));
	}

	@Test
	public void job47_useWhatTopicsHold() throws Exception {
		// listFiles gives null when the folder does not exist yet, which the loop allows.
		File[] saved = new File(com.welvivia.base.config.FileConfig.SAVEPATH).listFiles();
		for (int i = 0; saved != null && i < saved.length; i++) {
			saved[i].delete(); // a fresh phone
		}
		final TaskTopicActivity topic = discussion("资料汇总");
		String task = "taskId=" + TaskTopicActivity.taskId, token = TaskJobsTest.post("login", null, "loginKey=13800000002&password=123456");
		upload("craetefiletopic", token, task, "file", "报价单.txt");
		upload("createimagetopic", token, task, "image", "现场.png");
		upload("createvoicetopic", token, task + "&voiceSeconds=3", "voice", "说明.mp4");
		TaskJobsTest.post("craetelocationtopic", token, task + "&label=%E4%B8%96%E7%BA%AA%E5%85%AC%E5%9B%AD&locationX=31.218&locationY=121.551");
		// Four topics from the other user plus the header make 5 items. The rows below take them
		// as file, image, voice and location at indexes 1 to 4.
		waitFor("李明's topics", () -> topic.mListData.size() == 5);
		ListView list = (ListView) topic.findViewById(R.id.formclient_listview);
		final View file = list.getAdapter().getView(1 + list.getHeaderViewsCount(), null, list);
		file.findViewById(R.id.for_attchment_RelativeLayout).performClick();
		// The first click downloads the attachment. The status 点击打开 marks it done, and the second
		// click opens the file with ACTION_VIEW.
		waitFor("the download", () -> "点击打开".equals(((TextView) file.findViewById(R.id.attachmentDownStatus)).getText().toString()));
		file.findViewById(R.id.for_attchment_RelativeLayout).performClick();
		Intent open = shadowOf(topic).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("报价单.txt", new String(java.nio.file.Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8"));
		final View picture = list.getAdapter().getView(2 + list.getHeaderViewsCount(), null, list);
		waitFor("the thumbnail", () -> picture.findViewById(R.id.msg_picture).hasOnClickListeners());
		picture.findViewById(R.id.msg_picture).performClick();
		launch(shadowOf(topic).getNextStartedActivity());
		final View voice = list.getAdapter().getView(3 + list.getHeaderViewsCount(), null, list);
		waitFor("the voice", () -> voice.findViewById(R.id.msg_voice).hasOnClickListeners());
		// ShadowMediaPlayer needs media info for a data source before it plays it; this gives the
		// voice's local file a length of 3000 ms.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(topic.mListData.get(3).getFileLocalPath()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
		voice.findViewById(R.id.msg_voice).performClick();
		// The player is reached through the HeaderViewListAdapter that wraps TaskChatAdapter.
		assertTrue(((com.welvivia.task.adapter.TaskChatAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).myPlayer.isPlaying());
		View location = list.getAdapter().getView(4 + list.getHeaderViewsCount(), null, list);
		location.findViewById(R.id.locationLayout).performClick();
		Intent show = shadowOf(topic).getNextStartedActivity();
		// The lat extra carries the value posted as locationX.
		assertEquals("31.218", show.getStringExtra("lat"));
		launch(show);
		location.findViewById(R.id.headImg).performClick();
		final Activity author = launch(shadowOf(topic).getNextStartedActivity());
		waitFor("李明's card", () -> find(author.getWindow().getDecorView(), "李明") != null);
	}
}
