/*
 * Runs the company onboarding and admin flows against the stub server. A new phone signs up, then
 * searches a company and applies to join, cancels that request, or creates a company. autoLogin
 * after each flow shows which screen a restart lands on: the pending screen, the main screen, or
 * the join-or-create screen. The admin's company screens are reached from the Me tab and cover
 * renaming, a web page opened with the access token, and changing the logo by camera and gallery
 * with a crop step.
 */
package com.welvivia.company;

import static com.welvivia.login.AccountJobsTest.autoLogin;
import static com.welvivia.login.AccountJobsTest.signUp;
import static com.welvivia.login.AccountJobsTest.type;
import static com.welvivia.login.AccountJobsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvivia.AppTest;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.company.activity.CompanyCreateActivity;
import com.welvivia.company.activity.CompanyEditNameActivity;
import com.welvivia.company.activity.CompanyInfoActivity;
import com.welvivia.company.activity.CompanyJoinDialogActivity;
import com.welvivia.company.activity.CompanyJoinSuccessActivity;
import com.welvivia.company.activity.CompanyOperationActivity;
import com.welvivia.company.activity.CompanySearchActivity;
import com.welvivia.login.activity.WelcomeActivity;
import com.welvivia.main.activity.MainActivity;
import com.welvivia.main.activity.MeActivity;
import com.welvivia.me.activity.AgreenmentActivity;
import com.welvivia.todayTask.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 16: join or create a company, and the company screens of its admin. */
public class CompanyJobsTest extends AppTest {
	/**
	 * Every sign-up here uses this phone. AppTest resets the server before each test, so each test
	 * signs up afresh.
	 */
	static final String NEW = "13900000009";
	static final String COMPANY = "星辰网络科技有限公司";

	/**
	 * Class name of the screen an Intent starts, used to compare where a flow lands.
	 */
	static String screen(Intent i) {
		return i.getComponent().getClassName();
	}

	/** Signs up, searches 星辰 and applies to join it; gives the pending screen. */
	private CompanyJoinSuccessActivity applyToJoin() throws Exception {
		CompanyOperationActivity op = signUp(NEW);
		op.findViewById(R.id.companyinfo_btn_join).performClick();
		final CompanySearchActivity search = launch(shadowOf(op).getNextStartedActivity());
		// The search field is clicked before single_search_input_new is filled.
		search.findViewById(com.welvivia.android.R.id.single_search_input).performClick();
		shadowOf(search).setCurrentFocus(search.single_search_input_new); // Robolectric keeps the focus apart
		search.single_search_input_new.setText("星辰");
		// The keyboard's search action starts the search, as a user would.
		search.single_search_input_new.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final android.widget.ListView list = (android.widget.ListView) search.findViewById(R.id.list);
		// Rows come from the wrapped adapter, which leaves out the list's header views.
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Exactly one company must match the query.
		waitFor("search results", new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 1;
			}
		});
		android.view.View row = rows.getView(0, null, list);
		assertEquals(COMPANY, ((TextView) row.findViewById(R.id.company_search_companyName)).getText().toString());
		row.findViewById(R.id.company_join).performClick();
		Intent toDialog = shadowOf(search).getNextStartedActivity();
		CompanyJoinDialogActivity dialog = launch(toDialog);
		// A note for the join request is typed into the dialog before pass is pressed.
		type(dialog, R.id.dtRemark, "新同事");
		dialog.findViewById(R.id.btn_pass).performClick();
		waitForToast("加入成功");
		// The dialog and the search screen are separate Robolectric activities, so the dialog's
		// result code and Intent are handed over with receiveResult. The search screen then starts
		// the pending screen, which is launched and returned.
		shadowOf(search).receiveResult(toDialog, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return launch(shadowOf(search).getNextStartedActivity());
	}

	@Test
	public void job8to10_applyToJoinIsPendingUntilApproved() throws Exception {
		CompanyJoinSuccessActivity pending = applyToJoin();
		// The pending screen names the company applied to.
		assertTrue(((TextView) pending.findViewById(R.id.company_havejoin)).getText().toString().contains(COMPANY));
		// Before approval, a restart lands on the pending screen again.
		assertEquals(CompanyJoinSuccessActivity.class.getName(), screen(autoLogin(NEW, "123456")));
		// approveJoin reports whether a request was waiting; after approval the restart reaches
		// the main screen.
		assertTrue(server.approveJoin(NEW));
		assertEquals(MainActivity.class.getName(), screen(autoLogin(NEW, "123456")));
		assertEquals(COMPANY, BaseUrls.loginEmp.getCompanyName());
	}

	@Test
	public void job11_cancelJoinRequest() throws Exception {
		CompanyJoinSuccessActivity pending = applyToJoin();
		pending.findViewById(R.id.company_btn_canceljoin).performClick();
		waitForToast("取消成功！");
		// Once the request is cancelled there is nothing to approve, and a restart goes back to
		// the join-or-create screen.
		assertFalse(server.approveJoin(NEW));
		assertEquals(CompanyOperationActivity.class.getName(), screen(autoLogin(NEW, "123456")));
	}

	@Test
	public void job12_createCompany() throws Exception {
		CompanyOperationActivity op = signUp(NEW);
		op.findViewById(R.id.companyinfo_btn_found).performClick();
		CompanyCreateActivity create = launch(shadowOf(op).getNextStartedActivity());
		create.findViewById(R.id.company_create_log).performClick();
		pickPhoto(create, 102); // the logo is kept for the company made next; the screen closes
		assertTrue(create.isFinishing());
		op.findViewById(R.id.companyinfo_btn_found).performClick();
		create = launch(shadowOf(op).getNextStartedActivity());
		// Creating without a name is refused with a toast.
		create.findViewById(R.id.company_create_btn).performClick();
		assertEquals("请输入企业名称！", ShadowToast.getTextOfLatestToast());
		type(create, R.id.company_create_name, "新星工作室");
		create.findViewById(R.id.company_create_btn).performClick();
		waitForToast("创建企业成功");
		assertTrue(create.isFinishing());
		// After creation the account is the company's admin and holds the logo picked earlier, a
		// .jpg file.
		assertEquals(MainActivity.class.getName(), screen(autoLogin(NEW, "123456")));
		assertEquals("新星工作室", BaseUrls.loginEmp.getCompanyName());
		assertEquals("ADMIN", BaseUrls.loginEmp.getRoleCode());
		assertTrue(BaseUrls.loginEmp.getCompanyLogo().endsWith(".jpg"));
	}

	/** Logs in as the admin and opens the company screen from Me. */
	private CompanyInfoActivity openCompanyInfo(String phone) throws Exception {
		MainActivity main = launch(autoLogin(phone, "123456"));
		// Me is opened with openTab, and its company entry starts the company screen.
		MeActivity me = openTab(main, MainActivity.TAB_TAG_ME);
		me.findViewById(R.id.company_click).performClick();
		return launch(shadowOf(me).getNextStartedActivity());
	}

	@Test
	public void job13_15_16_viewRenameAndComputerPage() throws Exception {
		CompanyInfoActivity info = openCompanyInfo("13800000001");
		assertEquals(COMPANY, ((TextView) info.findViewById(R.id.companyinfo_nameinfo)).getText().toString());
		info.findViewById(R.id.company_edit_company_name).performClick();
		CompanyEditNameActivity edit = launch(shadowOf(info).getNextStartedActivity());
		// An empty name is refused with a toast.
		type(edit, R.id.company_edit_input_name, "");
		edit.findViewById(R.id.complete).performClick();
		assertEquals("请输入公司名称！", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.company_edit_input_name, "星辰科技");
		edit.findViewById(R.id.complete).performClick();
		waitForToast("修改成功！");
		// The rename also updates the company name of the logged-in employee in BaseUrls.
		assertEquals("星辰科技", BaseUrls.loginEmp.getCompanyName());

		info.findViewById(R.id.company_computerMM).performClick();
		Intent toPage = shadowOf(info).getNextStartedActivity();
		AgreenmentActivity page = launch(toPage);
		// The page URL is the fixed address with the current access token added as a query
		// parameter.
		String url = BaseUrls.COMPUTERMM + "?accessToken=" + BaseUrls.accessToken;
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// Fetches the same URL directly to check that the server renders the page with the new
		// name.
		InputStream in = new URL(url).openStream();
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(html, html.contains("企业：星辰科技"));
	}

	/** In the shown action sheet taps 101 (拍照) or 102 (相册), then answers the camera or gallery and the crop. */
	private static void pickPhoto(Activity a, int button) throws Exception {
		// Clearing toasts first keeps the later wait from matching a toast from an earlier upload.
		ShadowToast.reset();
		// Pending main-thread work runs before the sheet's button is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		a.findViewById(button).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The camera (101) writes to the Uri the app put in EXTRA_OUTPUT. The gallery (102)
		// answers with a Uri the test picks in the cache directory.
		Uri photo = button == 101 ? (Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
				: Uri.fromFile(new File(a.getCacheDir(), "picked.jpg"));
		// Parent folders are created, then a real 600 by 400 JPEG is written at that path.
		new File(photo.getPath()).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo.getPath());
		Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		// The camera result carries no data, since the photo is already at EXTRA_OUTPUT; the
		// gallery result carries the picked Uri.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, button == 101 ? null : new Intent().setData(photo));
		Intent crop = shadowOf(a).getNextStartedActivity();
		// The app must ask to crop the same file it received.
		assertEquals(photo.getPath(), crop.getData().getPath());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// The crop returns a 300 by 300 bitmap in the data extra, and the upload toast then
		// confirms the upload.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitForToast("企业Logo上传成功");
	}

	@Test
	public void job14_changeLogoByCameraAndGallery() throws Exception {
		// a target-19 app's file Uri for the camera goes through the media provider, which Robolectric lacks
		app().getApplicationInfo().targetSdkVersion = 30;
		CompanyInfoActivity info = openCompanyInfo("13800000001");
		String oldLogo = BaseUrls.loginEmp.getCompanyLogo();
		// Runs the camera path (101) and then the gallery path (102), each starting from the logo
		// button.
		for (int button = 101; button <= 102; button++) {
			info.findViewById(R.id.upload_companglogo).performClick();
			pickPhoto(info, button);
		}
		// A fresh welcome screen logs in again, and the company logo it loads must differ from the
		// one before.
		assertEquals(MainActivity.class.getName(), screen(waitForStarted(
				Robolectric.buildActivity(WelcomeActivity.class).setup().get())));
		assertNotEquals(oldLogo, BaseUrls.loginEmp.getCompanyLogo());
	}
}
