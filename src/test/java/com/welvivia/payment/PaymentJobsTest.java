/*
 * Drives the payment approval and tracking screens with helpers from LeaveJobsTest and AppTest:
 * fromMe logs a user in and opens a screen, openTab switches tabs, and waitFor polls each check
 * because lists and toasts arrive asynchronously. One test approves waiting requests singly, then
 * all at once, and checks the finished tab. The other walks the three tracking tabs and opens a
 * request's web page. It then approves that user's last waiting request as another user and
 * refreshes.
 */
package com.welvivia.payment;

import static com.welvivia.leave.LeaveJobsTest.click;
import static com.welvivia.leave.LeaveJobsTest.fromMe;
import static com.welvivia.leave.LeaveJobsTest.rows;
import static com.welvivia.leave.LeaveJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.welvivia.AppTest;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.me.activity.AgreenmentActivity;
import com.welvivia.payment.activity.PaymentDoActivity;
import com.welvivia.payment.activity.PaymentDoFinishActivity;
import com.welvivia.payment.activity.PaymentDoWaitActivity;
import com.welvivia.payment.activity.PaymentLookActivity;
import com.welvivia.payment.activity.PaymentLookListActivity;
import com.welvivia.payment.model.PaymentDoListItemBean;
import com.welvivia.todayTask.R;


import java.io.InputStream;
import java.net.URL;

import org.junit.Test;

/** Jobs 107 to 109: approving payment requests in bulk, tracking one's own, a request's page. */
public class PaymentJobsTest extends AppTest {

	/**
	 * Casts the adapter item, so the adapter must hold PaymentDoListItemBean rows.
	 */
	private static String refNo(ListAdapter rows, int i) {
		return ((PaymentDoListItemBean) rows.getItem(i)).getRefNo();
	}

	@Test
	public void job107_approveInBulk() throws Exception {
		PaymentDoActivity host = fromMe("13800000001", R.id.payment_do);
		final PaymentDoWaitActivity wait = openTab(host, "TAB_TAG_wait");
		final ListAdapter rows = rows(wait.xListView);
		// Clicks before the load finishes would act on an empty list, so the test waits for both
		// rows.
		waitFor("two waiting", () -> rows.getCount() == 2);
		click(wait, R.id.next);
		// With nothing selected, next only shows this toast and leaves the list as it is.
		assertEquals("请先选择单据！", toast());
		// Clicks the select control in a view built for position 1, marking the second row only.
		// After approval the first row, BX202503050005, is the one that stays.
		rows.getView(1, null, wait.xListView).findViewById(R.id.select).performClick();
		click(wait, R.id.next);
		waitFor("one left", () -> rows.getCount() == 1 && "审批成功！".equals(toast()));
		assertEquals("BX202503050005", refNo(rows, 0));
		// Selects the single remaining row and approves it.
		click(wait, R.id.select_all);
		click(wait, R.id.next);
		// the approved rows leave the list when nothing is left waiting
		waitFor("none left", () -> rows.getCount() == 0 && "没有待审批业务！".equals(toast()));
		final PaymentDoFinishActivity done = openTab(host, "TAB_TAG_finish");
		final ListAdapter finished = rows(done.xListView);
		// The finished tab must hold four rows, and the assertion below expects BX202503050005
		// first and BX202503020002 second.
		waitFor("four done", () -> finished.getCount() == 4);
		assertEquals("BX202503050005 BX202503020002", refNo(finished, 0) + " " + refNo(finished, 1));
	}

	@Test
	public void job108_trackRequestsThenJob109_detailPage() throws Exception {
		PaymentLookActivity host = fromMe("13800000003", R.id.payment_look);
		String[] tabs = {"TAB_TAG_wait", "TAB_TAG_doing", "TAB_TAG_finish"};
		// shown[i] is the refNos output expected on tabs[i], in the same "[a,b]" form.
		String[] shown = {"[BX202503010001]", "[]", "[CC202502150003]"};
		PaymentLookListActivity tab = null;
		for (int i = 0; i < 3; i++) {
			// tab keeps the last tab opened, the finish tab, for the detail step; t is a final
			// copy the lambda can capture.
			final PaymentLookListActivity t = tab = openTab(host, tabs[i]);
			// For a non-empty tab only the refs must match; for "[]" the empty-list toast must
			// also have appeared.
			final String refs = shown[i];
			// the empty doing tab says so
			waitFor(refs, () -> refs.equals(refNos(t)) && (!"[]".equals(refs) || "没有更多数据！".equals(toast())));
		}
		// Clicking the finish tab's first row, CC202502150003, starts the detail page with its
		// address in the "url" extra.
		tab.mAdapter.getView(0, null, tab.xListView).performClick();
		Intent page = shadowOf(tab).getNextStartedActivity();
		String url = page.getStringExtra("url");
		// Only the prefix is checked: the web address, basicInfoId=4, and the access token as
		// openId; whatever follows "schema=" is not compared.
		assertTrue(url, url.startsWith(BaseUrls.API_WEB_ADDR + "account/weixin/toWeixinDetail?basicInfoId=4&openId="
				+ BaseUrls.accessToken + "&schema="));
		AgreenmentActivity web = launch(page);
		// The web screen must load exactly the address it was given.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		// Fetches the page with a plain URL stream and decodes it as UTF-8 to find the request's
		// ref number.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("CC202502150003"));
		}
		// once its last claim is approved, a refresh leaves the wait tab empty
		final PaymentLookListActivity wait = openTab(host, tabs[0]);
		waitFor("one waiting", () -> "[BX202503010001]".equals(refNos(wait)));
		// Approves the request as user 13800000002 through the paymentdobatch call, outside the
		// screen under test.
		callAs("13800000002", "paymentdobatch", "refNo=BX202503010001");
		wait.onRefresh();
		waitFor("none waiting", () -> "[]".equals(refNos(wait)));
	}

	/**
	 * Joins the refs of mListDatas as "[a,b]", giving "[]" for an empty list so it compares
	 * directly with shown.
	 */
	private static String refNos(PaymentLookListActivity tab) {
		StringBuilder b = new StringBuilder();
		for (PaymentDoListItemBean p : tab.mListDatas) {
			b.append(b.length() == 0 ? "" : ",").append(p.getRefNo());
		}
		return "[" + b + "]";
	}
}
