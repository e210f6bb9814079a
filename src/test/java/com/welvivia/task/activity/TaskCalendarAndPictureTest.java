/*
 * Checks task sync into the phone calendar, picture topics from the album and the camera, and file
 * topics, reusing helpers from TaskJobsTest and TaskTopicJobsTest. Provider is registered with
 * ShadowContentResolver under a system authority, so the app's queries get one fixed row and its
 * inserts are recorded for assertions. The camera test also answers the media provider's call with
 * a file URI. After each test the static TaskTopicActivity.activity is cleared, so a later test's
 * discussion does not pick up this one's.
 */
package com.welvivia.task.activity;

import static com.welvivia.task.activity.TaskJobsTest.taskTab;
import static com.welvivia.task.activity.TaskJobsTest.createTask;
import static com.welvivia.task.activity.TaskJobsTest.chargeList;
import static com.welvivia.task.activity.TaskJobsTest.pick;
import static com.welvivia.task.activity.TaskJobsTest.clickRow;
import static com.welvivia.task.activity.TaskJobsTest.list;
import static com.welvivia.task.activity.TaskJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.GridView;

import com.welvivia.AppTest;
import com.welvivia.todayTask.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

/** Job 32 (tasks into the phone's calendar), job 42 (a picture topic from the album or the camera) and job 43 (a file topic). */
public class TaskCalendarAndPictureTest extends AppTest {

	/** The test's discussion is gone with it: no notice in the next test is added to it. */
	@org.junit.After
	public void leaveDiscussion() {
		// A static field outlives the test, so it is reset explicitly.
		TaskTopicActivity.activity = null;
	}

	/** A phone content provider: one row of the given column for queries; inserts are kept. */
	static class Provider extends ContentProvider {
		/**
		 * column and value define the single row that every query returns; value may be null.
		 */
		final String column;
		final Object value;
		/**
		 * Each insert's values in call order; the calendar test reads this list to see what the
		 * app wrote.
		 */
		final List<ContentValues> inserted = new ArrayList<>();

		Provider(String column, Object value) {
			this.column = column;
			this.value = value;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Uri, projection, selection and sort order are all ignored; every query gets this
			// one-row cursor.
			MatrixCursor c = new MatrixCursor(new String[] { column });
			c.addRow(new Object[] { value });
			return c;
		}

		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			// Returns the uri with the insert count appended, so the first insert yields ".../1"
			// and the second ".../2".
			return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void job32_tasksGoToThePhoneCalendarAtTheirTimes() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The zone is fixed for the sync and restored in finally, so other tests keep the default.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// Calendar queries return _ID "1", giving the app a calendar to insert into.
			Provider calendar = new Provider(CalendarContract.Calendars._ID, "1");
			ShadowContentResolver.registerProviderInternal("com.android.calendar", calendar);
			TaskActivity tasks = taskTab("13800000001");
			createTask(tasks, "年度预算");
			// The new task's creation time, compared below with the event start.
			long created = chargeList(tasks).mListData.get(0).createDate.getTime();
			tasks.findViewById(R.id.layoutPrePage).performClick();
			// The sync asks for confirmation in an activity started for result. Its result is fed
			// back by hand with receiveResult, because the activity is not run by a real system.
			Intent toDialog = shadowOf(tasks).getNextStartedActivityForResult().intent;
			Activity dialog = launch(toDialog);
			dialog.findViewById(R.id.btn_pass).performClick();
			shadowOf(tasks).receiveResult(toDialog, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
			waitToast("同步完成");
			// Exactly one event is expected. Its start is created truncated to seconds:
			// 1700000000123 becomes 1700000000000.
			assertEquals(1, calendar.inserted.size());
			assertEquals("年度预算", calendar.inserted.get(0).getAsString(CalendarContract.Events.TITLE));
			// the feed keeps whole seconds
			assertEquals(created / 1000 * 1000, (long) calendar.inserted.get(0).getAsLong(CalendarContract.Events.DTSTART));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** The phone's storage and media scanner, which the system asks about the photo's file before starting the camera. */
	public static void mediaScanner() {
		// The app saves photos under SAVEPATH, which must exist before the camera intent is built.
		new File(com.welvivia.base.config.FileConfig.SAVEPATH).mkdirs();
		// Queries return a "_data" column holding null. call answers with a file URI for the path
		// it is given, in a Bundle under EXTRA_STREAM.
		Provider scanner = new Provider("_data", null) {
			public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
				android.os.Bundle out = new android.os.Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}
		};
		android.content.pm.ProviderInfo media = new android.content.pm.ProviderInfo();
		media.authority = "media";
		// The provider gets the "media" authority through attachInfo before it is registered under
		// that name.
		scanner.attachInfo(app(), media);
		ShadowContentResolver.registerProviderInternal("media", scanner);
	}

	/** Writes a small picture where the camera was asked to put it. */
	public static File shoot(Intent camera) throws Exception {
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes the PNG at the path of the EXTRA_OUTPUT uri, which the camera intent must carry.
		return png(new File(((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
	}

	static File png(File photo) throws Exception {
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 4×4 ARGB bitmap is enough for a valid PNG; the quality 100 is ignored for the
			// lossless PNG format.
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return photo;
	}

	@Test
	public void job42_pictureFromTheAlbum() throws Exception {
		// The album's media query returns this file's path, so the DCIM folder lists one picture.
		File photo = png(new File(app().getCacheDir(), "DCIM/photo.png"));
		ShadowContentResolver.registerProviderInternal("media", new Provider("_data", photo.getAbsolutePath()));
		final TaskTopicActivity topic = TaskTopicJobsTest.discussion("海报设计");
		topic.findViewById(R.id.selectPic).performClick();
		pick(topic, new TaskJobsTest.Picker() {
			public Activity on(Activity folders) throws Exception {
				// Opens the DCIM folder, which starts the image grid. The grid's first picture is
				// then selected at original size and confirmed, and its result is passed back to
				// the folder screen.
				clickRow(list(folders.getWindow().getDecorView()), "DCIM");
				Intent toImgs = waitForStarted(folders);
				Activity imgs = launch(toImgs);
				GridView grid = (GridView) imgs.findViewById(R.id.gridView1);
				grid.getAdapter().getView(0, null, grid).performClick();
				imgs.findViewById(R.id.original_linearLayout).performClick();
				imgs.findViewById(R.id.complete).performClick();
				shadowOf(folders).receiveResult(toImgs, shadowOf(imgs).getResultCode(), shadowOf(imgs).getResultIntent());
				return folders;
			}
		});
		// Done once the discussion holds two entries and the last has a nonzero topic id.
		waitFor("the uploaded picture", () -> topic.mListData.size() == 2 && TaskTopicJobsTest.last(topic).getTopicId() != 0);
		assertEquals("Picture", TaskTopicJobsTest.last(topic).getMsgType());
		assertEquals(photo.getAbsolutePath(), TaskTopicJobsTest.last(topic).getFileLocalPath());
	}

	@Test
	public void job42_pictureByTheCamera() throws Exception {
		final TaskTopicActivity topic = TaskTopicJobsTest.discussion("现场照片");
		mediaScanner();
		topic.findViewById(R.id.takePhoto).performClick();
		Intent camera = shadowOf(topic).getNextStartedActivityForResult().intent;
		File shot = shoot(camera);
		// The result carries no data; the app must find the photo at the path it gave the camera.
		shadowOf(topic).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor("the uploaded photo", () -> topic.mListData.size() == 2 && TaskTopicJobsTest.last(topic).getTopicId() != 0);
		assertEquals(shot.getAbsolutePath(), TaskTopicJobsTest.last(topic).getFileLocalPath());
	}

	/** Picks the file in the system file picker the discussion opened. */
	static void sendFile(TaskTopicActivity topic, File file) throws Exception {
		topic.findViewById(R.id.sendFile).performClick();
		Intent toPicker = shadowOf(topic).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, toPicker.getAction());
		// The picker answers with a file URI of the chosen file.
		shadowOf(topic).receiveResult(toPicker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void job43_fileTopic() throws Exception {
		final TaskTopicActivity topic = TaskTopicJobsTest.discussion("合同审阅");
		File dir = app().getCacheDir();
		File exe = new File(dir, "setup.exe"), big = new File(dir, "big.zip"), doc = new File(dir, "合同.txt");
		// setup.exe is never written to disk; the toast shows its type is refused.
		sendFile(topic, exe);
		waitToast("不支持的文件类型");
		try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(big, "rw")) {
			// setLength makes an 11 MB file without writing data, over the 10M limit named in the
			// toast.
			f.setLength(11 * 1024 * 1024);
		}
		sendFile(topic, big);
		waitToast("文件大小不能超过10M");
		try (FileOutputStream out = new FileOutputStream(doc)) {
			out.write("第一条：双方同意".getBytes("UTF-8"));
		}
		sendFile(topic, doc);
		// Expects two entries, the last with a topic id below 1000000000, then checks its type and
		// the attachment's file name.
		waitFor("the uploaded file", () -> topic.mListData.size() == 2 && TaskTopicJobsTest.last(topic).getTopicId() < 1000000000L);
		assertEquals("File", TaskTopicJobsTest.last(topic).getMsgType());
		assertEquals("合同.txt", TaskTopicJobsTest.last(topic).getAttachments().get(0).getFileName());
	}
}
