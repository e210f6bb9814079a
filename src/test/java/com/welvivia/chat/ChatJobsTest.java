/*
 * Runs the one-to-one chat screens against the stub server. chatWith logs in through the welcome
 * screen with saved credentials until the IM client is connected, then opens a colleague's detail
 * screen and follows its chat button. The partner side is played by posting to the stub server's
 * IM endpoints with a token derived from the partner's phone number, both to send messages in and
 * to poll what arrived. Tests drive the input box, list rows and gallery or camera results, and
 * wait for each message's update state: 1 right after sending, 0 once sent, 2 after a failure.
 */
package com.welvivia.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvivia.AppTest;
import com.welvivia.base.config.FileConfig;
import com.welvivia.chat.activity.ChatActivity;
import com.welvivia.chat.model.Chat;
import com.welvivia.contacts.activity.UserDetailActivity;
import com.welvivia.login.activity.WelcomeActivity;
import com.welvivia.task.activity.LookImageViewActivity;
import com.welvivia.task.activity.TaskCalendarAndPictureTest;
import com.welvivia.todayTask.R;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 77 to 81: one-to-one chat with a colleague, and a partner's messages arriving. */
public class ChatJobsTest extends AppTest {

	/** Logs in as 王建国 (id 1), connected to IM, and opens the chat with colleague id from their detail. */
	private ChatActivity chatWith(long id, final String name) throws Exception {
		// Login runs only while IM is disconnected. AppTest logs out after each test, so the first
		// call in a test logs in and later calls reuse the session.
		if (RongIMClient.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
			// With a saved name and password, WelcomeActivity logs in on its own; the screen it
			// starts next is launched to finish the login.
			app().getSharedPreferences("welvivia", Context.MODE_PRIVATE).edit()
					.putString("USER_NAME", "13800000001").putString("USER_PWD", "123456").commit();
			launch(waitForStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
			waitFor("IM", new Callable<Boolean>() {
				public Boolean call() {
					return RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
				}
			});
		}
		final UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent(app(), UserDetailActivity.class).putExtra("empId", id)).setup().get();
		// Waiting until the detail screen shows the expected name means the colleague's data has
		// arrived before chat is pressed.
		waitFor("the colleague", new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(((TextView) detail.findViewById(R.id.empName)).getText().toString());
			}
		});
		detail.findViewById(R.id.chat).performClick();
		// The chat Intent started by the click is built into a new activity by launch.
		return launch(shadowOf(detail).getNextStartedActivity());
	}

	@After
	public void backOnline() {
		// Clears the offline switch even when a test fails midway, so later tests reach the
		// server.
		server.offline = false;
	}

	/**
	 * Fills the input box and presses send. An empty text goes through the same path, which lets
	 * the first test check that nothing is added.
	 */
	private static void type(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.inputMessage)).setText(text);
		chat.findViewById(R.id.send).performClick();
	}

	private static void waitForState(final ChatActivity chat, final int row, final int state) throws Exception {
		waitFor("message state " + state, new Callable<Boolean>() {
			public Boolean call() {
				// The size check comes first, so a row that has not been added yet counts as not
				// ready instead of throwing.
				return chat.mListDatas.size() > row && chat.mListDatas.get(row).getUpdateState() == state;
			}
		});
	}

	/**
	 * params alternate name and value, and only values are URL-encoded: ("token", "a b") gives
	 * token=a+b. An odd count throws ArrayIndexOutOfBoundsException on params[i + 1]. path is
	 * appended to the server URL directly, so it must start with a slash.
	 */
	private static String post(String path, String... params) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			// The \A delimiter makes next() return the whole body as one token; an empty body
			// throws NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private static String imToken(String phone) {
		// nameUUIDFromBytes is a name-based UUID, so the same phone always yields the same token,
		// with no call to the server.
		return "im-" + UUID.nameUUIDFromBytes(("im-" + phone).getBytes(StandardCharsets.UTF_8));
	}

	/** The partner's app sends a chat message to 王建国 through the IM relay. */
	private static void partnerSays(long id, String name, String text) throws Exception {
		// The partner's phone is a fixed prefix with the single-digit id appended, so id 5 ends in
		// 5.
		String token = imToken("1380000000" + id);
		// The partner's IM session is connected before anything is sent on it.
		post("/im/connect", "token", token);
		// The chat details travel as JSON in the extra field, next to the plain text content.
		JSONObject vo = new JSONObject();
		vo.put("msgFrom", "SingleChat");
		vo.put("chatId", id);
		vo.put("chatName", name);
		vo.put("chatPhoneNum", "1380000000" + id);
		vo.put("content", text);
		vo.put("msgType", "Text");
		vo.put("chatType", 1);
		vo.put("createTime", System.currentTimeMillis());
		// Addressed to the logged-in user's phone, the same one chatWith saves.
		post("/im/send", "token", token, "targetId", "13800000001", "type", "Text", "content", text, "extra", vo.toJSONString());
	}

	/** Waits until the partner's phone (phoneNo of id) has received all the texts over IM. */
	private static void waitForPartnerToGet(final long id, final String... texts) throws Exception {
		waitFor("the partner's copy", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each text is matched as a substring of the raw poll body, so JSON keys such as
				// smallPath and the SingleChat marker can be checked the same way.
				String got = post("/im/poll", "token", imToken("1380000000" + id));
				for (String text : texts) {
					if (!got.contains(text)) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** The screen's row i as its list draws it. */
	private static View row(ChatActivity chat, int i) {
		ListView list = (ListView) chat.findViewById(R.id.listview);
		// Uses the wrapped adapter because the ListView's own adapter is a header wrapper whose
		// positions include header views. A null convertView inflates a fresh view on each call.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	@Test
	public void job78_sendTextAndJob77_historyFromCacheOrServer() throws Exception {
		ChatActivity chat = chatWith(2, "李明");
		// A new conversation has no history, and the screen reports that with a toast; seeing it
		// means loading has finished.
		waitFor("an empty history", new Callable<Boolean>() {
			public Boolean call() {
				return "没有更多讨论内容！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The conversation id joins the two user ids with a dash, here 1 and 2.
		assertEquals("1-2", chat.topicId);
		// Sending an empty text adds no row.
		type(chat, "");
		assertEquals(0, chat.mListDatas.size());
		type(chat, "你好");
		assertEquals(1, chat.mListDatas.get(0).getUpdateState());
		waitForState(chat, 0, 0);
		EditText input = (EditText) chat.findViewById(R.id.inputMessage);
		type(chat, "明天见");
		waitForState(chat, 1, 0);
		// The box is cleared after sending.
		assertEquals("", input.getText().toString());
		waitForPartnerToGet(2, "你好", "明天见", "SingleChat");

		// opened again: the history comes from the local store at once
		chat = chatWith(2, "李明");
		// Count and order are both checked: the first message sent is row 0.
		assertEquals(2, chat.mListDatas.size());
		assertEquals("你好", chat.mListDatas.get(0).getContent());
		// the first pull drops the cache and reads the server's history
		chat.onRefresh();
		final ChatActivity screen = chat;
		// Waits until the refresh leaves exactly two rows again, now read from the server.
		waitFor("the server history", new Callable<Boolean>() {
			public Boolean call() {
				return screen.mListDatas.size() == 2;
			}
		});
		assertEquals("明天见", chat.mListDatas.get(1).getContent());
		// The server's copy names the logged-in sender in getChatName.
		assertEquals("王建国", chat.mListDatas.get(1).getChatName());
	}

	@Test
	public void job80_resendFailedMessage() throws Exception {
		ChatActivity chat = chatWith(3, "张伟");
		// With the server offline the send fails, and the row moves to state 2.
		server.offline = true;
		type(chat, "收到请回复");
		waitForState(chat, 0, 2);
		assertTrue(ShadowToast.showedToast("网络异常")); // the history's own toast may come after it
		View row = row(chat, 0);
		// A failed row shows the resend icon.
		assertEquals(View.VISIBLE, row.findViewById(R.id.resend_pic).getVisibility());
		server.offline = false;
		// Clicks the icon on the view built by row(); its handler resends the same message, which
		// then moves to state 0.
		row.findViewById(R.id.resend_pic).performClick();
		waitForState(chat, 0, 0);
		// Setting isFirst makes this refresh act as the first pull, which reads the server's
		// history.
		chat.isFirst = true;
		chat.onRefresh();
		final ChatActivity screen = chat;
		waitFor("the server history", new Callable<Boolean>() {
			public Boolean call() {
				// Requiring exactly one row means the failed copy and the resent copy were not
				// both stored.
				return screen.mListDatas.size() == 1 && screen.mListDatas.get(0).getUpdateState() == 0;
			}
		});
		assertEquals("收到请回复", chat.mListDatas.get(0).getContent());
	}

	@Test
	public void job81_partnerMessageArrivesAndOpensProfile() throws Exception {
		final ChatActivity chat = chatWith(2, "李明");
		partnerSays(5, "陈静", "我是陈静"); // another partner: not in this chat
		partnerSays(2, "李明", "下午开会");
		// If the other partner's message were added, either the count or the content check below
		// would fail.
		waitFor("the partner's message", new Callable<Boolean>() {
			public Boolean call() {
				return chat.mListDatas.size() > 0;
			}
		});
		assertEquals(1, chat.mListDatas.size());
		Chat in = chat.mListDatas.get(0);
		assertEquals("下午开会", in.getContent());
		// Tapping the partner's head image opens the partner's detail screen with the partner's id
		// and an isFromChat flag.
		row(chat, 0).findViewById(R.id.headImg).performClick();
		Intent profile = shadowOf(chat).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(2L, profile.getLongExtra("empId", 0));
		assertTrue(profile.getBooleanExtra("isFromChat", false));
	}

	@Test
	public void job79_sendPictureAndJob81_openIt() throws Exception {
		new File(FileConfig.SAVEPATH).mkdirs(); // the device's storage
		final ChatActivity chat = chatWith(2, "李明");
		shadowOf(chat).setCurrentFocus(chat.mMessageET); // the text box has focus, as on a device
		chat.findViewById(R.id.addMore).performClick();
		// The add-more button shows the panel of extra message types.
		assertEquals(View.VISIBLE, chat.moreTypeMessage.getVisibility());
		chat.findViewById(R.id.selectPic).performClick();
		Intent gallery = shadowOf(chat).getNextStartedActivity();
		// The gallery is opened with ACTION_PICK, and the test answers with a file Uri pointing to
		// a real JPEG.
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File pic = File.createTempFile("pic", ".jpg"); // the picture the user picks
		try (FileOutputStream out = new FileOutputStream(pic)) {
			// A real 400 by 300 JPEG is written so the app has an actual picture to decode and
			// upload.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		// receiveResult runs onActivityResult at once, so the picture row exists straight away.
		assertEquals("Picture", chat.mListDatas.get(0).getMsgType());
		waitForState(chat, 0, 0);
		// The partner's copy must contain the picture marker text and the smallPath field.
		waitForPartnerToGet(2, "图片", "smallPath");
		View row = row(chat, 0);
		shadowOf(Looper.getMainLooper()).idle(); // the row shows the picture, which then opens on a tap
		row.findViewById(R.id.msg_picture).performClick();
		Intent look = shadowOf(chat).getNextStartedActivity();
		assertEquals(LookImageViewActivity.class.getName(), look.getComponent().getClassName());
		// The viewer is given the local file path of the sent picture.
		assertEquals(chat.mListDatas.get(0).getFileLocalPath(), look.getStringExtra("path"));
	}

	@Test
	public void job79_pictureByTheCamera() throws Exception {
		// Uses the shared camera helpers from TaskCalendarAndPictureTest; shoot returns the File
		// of the photo for the camera Intent.
		TaskCalendarAndPictureTest.mediaScanner();
		final ChatActivity chat = chatWith(2, "李明");
		shadowOf(chat).setCurrentFocus(chat.mMessageET);
		chat.findViewById(R.id.addMore).performClick();
		chat.findViewById(R.id.takePhoto).performClick();
		// The camera is started for a result, so its Intent comes from
		// getNextStartedActivityForResult.
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		File shot = TaskCalendarAndPictureTest.shoot(camera);
		// The result Intent is null. The assertion below checks that the message still gets the
		// path of the shot file.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(shot.getAbsolutePath(), chat.mListDatas.get(0).getFileLocalPath());
		waitForState(chat, 0, 0);
		waitForPartnerToGet(2, "图片", "smallPath");
	}
}
