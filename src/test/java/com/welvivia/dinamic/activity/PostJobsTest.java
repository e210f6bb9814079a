/*
 * Drives the post feed screens end to end under Robolectric. Each test seeds posts or comments
 * straight on the server with callAs, logs in through the welcome and login screens, and opens the
 * feed tab. It then clicks real views and launches whatever intent a screen starts. Results
 * between screens are handed back by hand with receiveResult, in the order the screens would
 * return them. Outcomes are checked on screen state (list data, toasts, visibility) and by asking
 * the server again as other accounts. The static dept picks of DinamicVisibleRangeActivity are
 * cleared before each test, and gallery checks read picture titles from MediaStore.
 */
package com.welvivia.dinamic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import com.welvivia.AppTest;
import com.welvivia.base.config.FileConfig;
import com.welvivia.base.utils.pictureSwitching.PictureSwitchingActivity;
import com.welvivia.base.utils.selectMorePicture.ImgFileListActivity;
import com.welvivia.base.utils.selectMorePicture.ImgsActivity;
import com.welvivia.daily.activity.DailyShareActivity;
import com.welvivia.dinamic.model.Dinamic;
import com.welvivia.login.activity.LoginActivity;
import com.welvivia.login.activity.WelcomeActivity;
import com.welvivia.login.model.Emp;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.task.activity.LookImageViewActivity;
import com.welvivia.task.activity.TaskCalendarAndPictureTest;
import com.welvivia.todayTask.R;


import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Jobs 56 to 67 and 114 to 116: the feed, publishing, likes, comments, detail, filters and pictures. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a device's image decoders: saving to the gallery decodes the file
public class PostJobsTest extends AppTest {

	/** Each test stands for a new start of the app: the picked departments start empty. */
	@Before
	public void newProcess() {
		// The field is static, so a dept ticked in an earlier test could otherwise still be ticked
		// when the range screen opens in this one.
		DinamicVisibleRangeActivity.multiSelectDepts.clear();
	}

	/** Logs in as user 1 (ADMIN) through the screens and opens the 动态 tab, showing n posts. */
	private DinamicActivity feed(final int n) throws Exception {
		// The welcome screen starts the login screen; waitForStarted gives the intent it starts
		// and launch builds that activity, so the test follows the same path as a user.
		LoginActivity login = launch(waitForStarted(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));
		((EditText) login.findViewById(R.id.edit_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_userpassword)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		// A successful login starts the main screen from the login activity, so that activity is
		// the one waited on.
		MainActivity main = launch(waitForStarted(login));
		final DinamicActivity feed = openTab(main, MainActivity.TAB_TAG_DINAMIC);
		// The feed loads in the background, and the wait is for an exact count, so n must match
		// the posts user 1 can see; any other count makes the wait fail.
		waitFor(n + " posts", () -> feed.mListDatas.size() == n);
		return feed;
	}

	private static String post(String phone, String content) throws Exception {
		// The content is URL-encoded as UTF-8 because it is glued into a form string; Chinese text
		// would otherwise break the parameters.
		return callAs(phone, "postsend", "content=" + URLEncoder.encode(content, "UTF-8"));
	}

	private static void waitToast(final String text) throws Exception {
		waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so a toast that was replaced before a poll is
				// never seen.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private View row(DinamicActivity feed, int i) {
		// No convertView is passed, so each call binds a fresh row to the current list data, and
		// clicks reach listeners set from that data.
		return feed.mAdapter.getView(i, null, feed.xListView);
	}

	@Test
	public void job60_publishWithPhotoThenJob56_feedShowsIt() throws Exception {
		final DinamicActivity feed = feed(0);
		// The add button starts the share screen; its intent is read off the feed's shadow.
		feed.mAddBtn.performClick();
		final DailyShareActivity share = launch(shadowOf(feed).getNextStartedActivity());
		share.findViewById(R.id.complete).performClick();
		// With no content the share is refused at once, before any request, so the toast can be
		// read without waiting.
		assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());
		waitFor("the add-photo slot", () -> share.mImageLL1.getChildCount() == 1);
		// job 116: the album lists the phone's pictures (MediaStore) by folder; two are picked
		Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// Two 4x4 pictures titled a and b give the album one folder with two pictures; their
		// titles come back later from gallery().
		MediaStore.Images.Media.insertImage(app().getContentResolver(), shot, "a", null);
		MediaStore.Images.Media.insertImage(app().getContentResolver(), shot, "b", null);
		// At this point the only child is the add-photo slot, and tapping it opens the action
		// sheet.
		share.mImageLL1.getChildAt(0).performClick();
		sheet(share, 102); // 相册
		Intent album = shadowOf(share).getNextStartedActivity();
		ImgFileListActivity folders = launch(album);
		((ListView) folders.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// Tapping item 0 of the folder list opens that folder's picture grid.
		Intent toImgs = shadowOf(folders).getNextStartedActivity();
		ImgsActivity imgs = launch(toImgs);
		GridView grid = (GridView) imgs.findViewById(R.id.gridView1);
		View a = grid.getAdapter().getView(0, null, grid);
		a.performClick();
		a.performClick(); // a second tap unpicks
		grid.getAdapter().getView(1, null, grid).performClick();
		// After tap, untap and tap again, a ends up picked together with b, so two pictures go
		// back.
		a.performClick();
		imgs.findViewById(R.id.original_linearLayout).performClick();
		imgs.findViewById(R.id.complete).performClick();
		// The picture grid answers the folder list, and the folder list answers the share screen,
		// so the results are passed on in that order.
		shadowOf(folders).receiveResult(toImgs, Activity.RESULT_OK, shadowOf(imgs).getResultIntent());
		shadowOf(share).receiveResult(album, Activity.RESULT_OK, shadowOf(folders).getResultIntent());
		// and a third by the camera
		ContentProvider photos = app().getContentResolver().acquireContentProviderClient("media").getLocalContentProvider();
		TaskCalendarAndPictureTest.mediaScanner();
		// With two pictures added, the add-photo slot is now the third child, index 2.
		share.mImageLL1.getChildAt(2).performClick();
		sheet(share, 101); // 拍照
		// The camera is started for a result, so its intent is read from the for-result record
		// rather than from getNextStartedActivity.
		Intent camera = shadowOf(share).getNextStartedActivityForResult().intent;
		ShadowContentResolver.registerProviderInternal("media", photos); // the gallery again
		TaskCalendarAndPictureTest.shoot(camera);
		// The result carries no data; the share screen takes the picture that shoot wrote for the
		// camera intent.
		shadowOf(share).receiveResult(camera, Activity.RESULT_OK, null);
		// visible to 研发部 only; 张伟 @mentioned, then the @ list cleared, so the old ids are not sent
		share.findViewById(R.id.visible_range).performClick();
		Intent toRange = shadowOf(share).getNextStartedActivity();
		DinamicVisibleRangeActivity range = launch(toRange);
		final LinearLayout depts = (LinearLayout) range.findViewById(R.id.dept_linearLayout);
		// Waiting for more than one child makes sure child 1 exists before it is tapped; the label
		// check below expects it to be 研发部.
		waitFor("the departments", () -> depts.getChildCount() > 1);
		depts.getChildAt(1).performClick();
		range.findViewById(R.id.complete).performClick();
		shadowOf(share).receiveResult(toRange, Activity.RESULT_OK, shadowOf(range).getResultIntent());
		assertEquals("研发部", ((TextView) share.findViewById(R.id.dinamic_visible_value)).getText().toString());
		share.findViewById(R.id.dinamic_remind_LinearLayout).performClick();
		Intent toPick = shadowOf(share).getNextStartedActivity();
		shadowOf(share).receiveResult(toPick, Activity.RESULT_OK, picked(3L));
		// An empty second reply follows the pick of user 3, and the later postatme check for user
		// 3 finds nothing, so only the last reply counts.
		shadowOf(share).receiveResult(toPick, Activity.RESULT_OK, picked());
		((EditText) share.findViewById(R.id.edittext)).setText("今天完成了发布");
		share.findViewById(R.id.complete).performClick();
		waitToast("分享成功，获得10积分!");
		assertTrue(share.isFinishing());
		// The feed reloads on resume, and the test calls onResume itself because nothing pauses
		// the feed while the share screen runs.
		feed.onResume();
		waitFor("the new post", () -> feed.mListDatas.size() == 1);
		Dinamic d = feed.mListDatas.get(0);
		assertEquals("今天完成了发布", d.getContent());
		assertEquals(3, d.getAttachments().size());
		// User 3 sees the post but has no @ entry for it; user 5, outside the chosen dept, gets an
		// empty list.
		assertTrue(callAs("13800000003", "postlist", "page=1").contains("今天完成了发布"));
		assertTrue(callAs("13800000003", "postatme", "page=1").contains("\"list\":[]"));
		assertTrue(callAs("13800000005", "postlist", "page=1").contains("\"list\":[]"));
		// job 66: a thumbnail opens the gallery at that picture
		LinearLayout gallery = (LinearLayout) row(feed, 0).findViewById(R.id.id_gallery);
		gallery.getChildAt(0).performClick();
		Intent pictures = shadowOf(feed).getNextStartedActivity();
		// The first thumbnail opens the viewer with picturePosition 0.
		assertEquals(0, pictures.getSerializableExtra("picturePosition"));
		// job 115: once the row has cached the thumbnail, a long press saves it to the gallery
		String thumb = d.getAttachments().get(0).getFullPathAbbr();
		// The cache file keeps the last path segment of the abbreviated path, for example
		// .../x/abc.jpg is cached as abc.jpg under SAVEPATH.
		final File cached = new File(FileConfig.SAVEPATH, thumb.substring(thumb.lastIndexOf('/') + 1));
		waitFor("the cached thumbnail", () -> cached.length() > 0);
		PictureSwitchingActivity viewer = launch(pictures);
		save(viewer, ((ViewGroup) viewer.findViewById(R.id.my_pager)).getChildAt(0));
		// The gallery titles are a and b, then the saved copy titled by its file name with the
		// last extension cut off, for example abc.jpg gives "a b abc ".
		assertEquals("a b " + cached.getName().replaceFirst("\\.\\w+$", "") + " ", gallery());
	}

	/** The ContactsActivity reply with these colleagues picked. */
	private static Intent picked(Long... ids) {
		// Each Emp carries only its id, and no ids give an empty list, which stands for a cleared
		// pick.
		ArrayList<Emp> emps = new ArrayList<Emp>();
		for (Long id : ids) {
			Emp e = new Emp();
			e.setEmpId(id);
			emps.add(e);
		}
		return new Intent().putExtra("selectedEmps", emps);
	}

	/** The id of phone's newest post that phone may see. */
	private static String id(String phone) throws Exception {
		// With no post visible to that phone, index 0 does not exist and the call fails.
		return JSON.parseObject(callAs(phone, "postlist", "page=1")).getJSONArray("list").getJSONObject(0).getString("postId");
	}

	@Test
	public void job63_moreCommentsReplyToOneDeleteMine() throws Exception {
		post("13800000002", "李明的动态");
		String id = id("13800000002");
		// Six comments are more than a feed row shows at first, so the more-comments button
		// appears.
		for (int i = 0; i < 6; i++) {
			callAs("13800000003", "postreply", "postId=" + id + "&content=c" + i);
		}
		final DinamicActivity feed = feed(1);
		row(feed, 0).findViewById(R.id.showMoreComment).performClick();
		waitFor("the 6th comment", () -> feed.mListDatas.get(0).getComments().size() == 6);
		// Once all six comments are loaded, the more-comments button is hidden.
		assertEquals(View.GONE, row(feed, 0).findViewById(R.id.showMoreComment).getVisibility());
		// a tap on a comment answers it
		((ViewGroup) row(feed, 0).findViewById(R.id.comment_LinearLayout)).getChildAt(0).performClick();
		DinamicCommentDialogActivity dialog = launch(shadowOf(feed).getNextStartedActivity());
		((EditText) dialog.findViewById(R.id.commentContent)).setText("收到");
		dialog.findViewById(R.id.huifu).performClick();
		waitToast("回复成功，获得1积分！");
		// the detail shows 5 comments, then the other 2; my reply can be deleted
		row(feed, 0).findViewById(R.id.all_relativeLayout).performClick();
		final DinamicDetailActivity detail = launch(shadowOf(feed).getNextStartedActivity());
		// Entry 0 of mListData holds the post itself, so the first page of 5 comments gives a size
		// of 6.
		waitFor("5 comments", () -> detail.mListData.size() == 6);
		// The reply made six comments into seven, and the next page adds the remaining 2, so the
		// size becomes 8.
		detail.onLoadMore();
		waitFor("7 comments", () -> detail.mListData.size() == 8);
		// Entry 1 is the new reply; the comment it answers was written by user 3.
		assertEquals("张伟", detail.mListData.get(1).getReComment().getCreator().getName());
		detail.mAdapter.getView(1, null, null).findViewById(R.id.comment_delete).performClick();
		// Deleting asks for confirmation first, so the positive button of the latest alert is
		// pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("删除成功，扣除1积分！");
		// The reply must also be gone on the server, not only from the list.
		waitFor("the reply deleted", () -> !callAs("13800000001", "postlookup", "id=" + id).contains("收到"));
	}

	@Test
	public void job114_viewOneImageAndSaveIt() throws Exception {
		final File big = new File(FileConfig.SAVEPATH, "BIG7.png");
		// Deleting first stops a copy from an earlier run from counting as loaded.
		big.delete();
		final LookImageViewActivity look = launch(new Intent(app(), LookImageViewActivity.class)
				.putExtra("path", server.url() + "/files/head/7.png").putExtra("name", "7.png")); // as an avatar opens it
		// The image view gets its drawable only once the large copy has been fetched.
		waitFor("the large copy", () -> ((ImageView) look.findViewById(R.id.image)).getDrawable() != null);
		big.delete(); // not cached when saving: the save downloads it again, off the UI thread
		save(look, look.findViewById(R.id.image));
		waitToast("保存成功！");
		// Only the saved picture is in the gallery, and its title keeps the .png.
		assertEquals("7.png ", gallery());
	}

	/** Long-presses the picture (a PhotoView: its gesture detector) and picks 保存到手机. */
	private static void save(Activity screen, View picture) {
		// A DOWN with no UP, followed by a second of idle main looper, lets the long-press timeout
		// pass, so the gesture detector reports a long press at (1,1).
		long t = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Id 102 is the second sheet button.
		sheet(screen, 102);
	}

	/** Taps the action sheet's button with this id (101 = the first). */
	private static void sheet(Activity screen, int id) {
		// Idling first lets the sheet's window attach, so its buttons can be found in the decor
		// view.
		shadowOf(Looper.getMainLooper()).idle();
		screen.getWindow().getDecorView().findViewById(id).performClick();
	}

	/** The titles of the pictures in the phone's gallery (MediaStore). */
	private static String gallery() {
		// With no selection every picture row is returned, in the provider's default order.
		android.database.Cursor c = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.TITLE }, null, null, null);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			// Each title is followed by a space, so two pictures a and b give "a b ".
			b.append(c.getString(0)).append(' ');
		}
		c.close();
		return b.toString();
	}

	@Test
	public void job56_feedPagesFiveAtATime() throws Exception {
		// Seven posts at five per page split into a page of 5 and a page of 2.
		for (int i = 0; i < 7; i++) {
			post("13800000002", "动态" + i);
		}
		DinamicActivity.isNeedRefesh = true; // set before the feed is first made: page 1 still shows once
		final DinamicActivity feed = feed(5);
		// The sleep and idle give a second load, if there is one, time to land; the list must
		// still hold 5 and not repeat page 1.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, feed.mListDatas.size());
		// Page 2 adds the last 2 posts, giving 7.
		feed.onLoadMore();
		waitFor("7 posts", () -> feed.mListDatas.size() == 7);
	}

	@Test
	public void job61_likeUnlikeAndJob62_commentFromFeed() throws Exception {
		post("13800000002", "李明的动态");
		final DinamicActivity feed = feed(1);
		// The first tap likes the post and the second takes the like back, each with its own
		// points toast.
		row(feed, 0).findViewById(R.id.zan_relativeLayout).performClick();
		waitToast("点赞成功，获得1积分！");
		assertEquals(1, (int) feed.mListDatas.get(0).getPraisedCount());
		row(feed, 0).findViewById(R.id.zan_relativeLayout).performClick();
		waitToast("取消点赞成功，扣除1积分！");
		row(feed, 0).findViewById(R.id.comment_relativeLayout).performClick();
		Intent toDialog = shadowOf(feed).getNextStartedActivity();
		DinamicCommentDialogActivity dialog = launch(toDialog);
		// An empty reply is refused at once with a toast.
		dialog.findViewById(R.id.huifu).performClick();
		assertEquals("请输入回复内容！", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.commentContent)).setText("不错");
		dialog.findViewById(R.id.huifu).performClick();
		waitToast("回复成功，获得1积分！");
		// The dialog's result goes back to the feed, which adds the new comment to that post's
		// list data.
		shadowOf(feed).receiveResult(toDialog, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals("不错", feed.mListDatas.get(0).getComments().get(0).getConntent());
	}

	@Test
	public void job59_onePersonsPostsThenAnother() throws Exception {
		// Six posts by user 2 and one by user 3 make seven, so page 1 of the whole feed holds 5.
		for (int i = 0; i < 6; i++) {
			post("13800000002", "李明" + i);
		}
		post("13800000003", "张伟的动态");
		final DinamicActivity feed = feed(5);
		feed.listByEmp("2");
		// Posts come newest first: 李明5 to 李明1 fill page 1, so index 4 is 李明1, and 李明0 is left for
		// page 2.
		waitFor("李明's page 1", () -> feed.mListDatas.size() == 5 && feed.mListDatas.get(4).getContent().equals("李明1"));
		feed.onLoadMore();
		waitFor("李明's page 2", () -> feed.mListDatas.size() == 6);
		// Rows 0 and 5 are both user 2's posts, so tapping their head images asks for the same
		// person's list.
		row(feed, 0).findViewById(R.id.chargeEmpHeadImg).performClick();
		row(feed, 5).findViewById(R.id.chargeEmpHeadImg).performClick(); // same person: page 3 is empty
		// Listing another person starts again from page 1 and shows only that person's one post.
		feed.listByEmp("3");
		waitFor("张伟's posts alone", () -> feed.mListDatas.size() == 1);
	}

	@Test
	public void job64_65_detailCommentPinDelete() throws Exception {
		// The post is user 1's own, so the detail's menu offers pin and delete.
		post("13800000001", "我的动态");
		final DinamicActivity feed = feed(1);
		row(feed, 0).findViewById(R.id.all_relativeLayout).performClick();
		final DinamicDetailActivity detail = launch(shadowOf(feed).getNextStartedActivity());
		// The more button appears only once the post has loaded.
		waitFor("the post", () -> detail.findViewById(R.id.more).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.huifu).performClick();
		assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.inputMessage)).setText("第一条评论");
		detail.findViewById(R.id.huifu).performClick();
		waitToast("回复成功，获得1积分！");
		detail.findViewById(R.id.more).performClick();
		sheet(detail, 101); // 置顶
		waitToast("置顶成功！");
		// After a refresh the pinned post appears in a header carousel, which raises the header
		// count above 1.
		feed.onRefresh();
		waitFor("the carousel", () -> feed.xListView.getHeaderViewsCount() > 1);
		// The detail's entry 0 also reports the post as pinned.
		waitFor("the pinned post", () -> detail.mListData.get(0).getDinamic().getIsTop());
		detail.findViewById(R.id.more).performClick();
		sheet(detail, 101); // 取消置顶
		waitToast("取消置顶成功！");
		detail.findViewById(R.id.more).performClick();
		sheet(detail, 102); // 删除
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("删除成功，扣除10积分！");
		// After deletion user 1's list is empty on the server.
		assertTrue(callAs("13800000001", "postlist", "page=1").contains("\"list\":[]"));
	}

	@Test
	public void job58_67_filterMenuLeadsToTheListsAboutMe() throws Exception {
		final DinamicActivity feed = feed(0);
		feed.shaixuanLL.performClick();
		ShaixuanOperationDialogActivity menu = launch(shadowOf(feed).getNextStartedActivity());
		// Menu items and the screens they open are paired by index.
		int[] items = { R.id.llayout01, R.id.llayout02, R.id.llayout03 };
		Class<?>[] lists = { PraiserMyPostActivity.class, ReplyMePostActivity.class, RemindMePostActivity.class };
		for (int i = 0; i < 3; i++) {
			menu.findViewById(items[i]).performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(lists[i].getName(), next.getComponent().getClassName());
			launch(next);
		}
		// Choosing from the filter menu also finishes the menu.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void job57_filterByDept() throws Exception {
		// deptIds=1 limits the first post to dept 1, and the second is public; user 1 sees both,
		// so the feed opens with 2.
		callAs("13800000002", "postsend", "content=dept1&deptIds=1");
		post("13800000002", "公开");
		final DinamicActivity feed = feed(2);
		feed.currentPageLinearLayout.performClick();
		Intent toRange = shadowOf(feed).getNextStartedActivity();
		final DinamicVisibleRangeActivity range = launch(toRange);
		final LinearLayout depts = (LinearLayout) range.findViewById(R.id.dept_linearLayout);
		// Here child 0 is tapped, and the filter should then leave only the dept1 post.
		waitFor("the departments", () -> depts.getChildCount() > 0);
		depts.getChildAt(0).performClick();
		range.findViewById(R.id.complete).performClick();
		// The range screen's result goes to the feed, which reloads with the chosen dept.
		shadowOf(feed).receiveResult(toRange, shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
		waitFor("the dept's posts", () -> feed.mListDatas.size() == 1 && "dept1".equals(feed.mListDatas.get(0).getContent()));
	}
}
