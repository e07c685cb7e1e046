/*
 * Tests RequestResultTool's order check and its QR-code query against queued server replies. The
 * order check must keep polling while the status is 0. It must report success on 1, failure on 2,
 * and failure with a different toast for any other value. The QR query must log the user in, store
 * preferences, show a toast and download the avatar. A host that says it cannot run must receive
 * no callback.
 */
package com.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.youjoy.tvpay.YouJoyCommon;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestResultToolTest extends ServerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final AtomicInteger results = new AtomicInteger();
	private final AtomicInteger failures = new AtomicInteger();
	/**
	 * Read by getActivityRunnable; one test sets it to false to act as a stopped activity.
	 */
	private final AtomicBoolean runnable = new AtomicBoolean(true);

	private final RequestResultInterface result = new RequestResultInterface() {
		public void onResult() {
			results.incrementAndGet();
		}

		public void onFailed() {
			failures.incrementAndGet();
		}

		public boolean getActivityRunnable() {
			return runnable.get();
		}
	};

	@Test
	public void handleResultPollsUntilPaid() throws Exception {
		// A gold product name and a set bind flag; success is expected to clear the flag.
		YouJoyCommon.getInstance().setProductName("100金币");
		YouJoyCommon.getInstance().setmBindFlag(true);
		// Status 0 means the order is still pending, so a second poll must follow; its status 1
		// ends the loop.
		enqueue("{\"status\":0}");
		enqueue("{\"status\":1}");
		RequestResultTool.handleResult("A1", result, activity);
		await(() -> results.get() == 1);

		// Exactly two polls, one per queued reply, with none after success.
		assertEquals(2, server.getRequestCount());
		// takeRequest returns the earliest request, which is the first poll.
		assertEquals("/order/check?order_no=A1", server.takeRequest().getPath());
		assertEquals("订单支付成功", ShadowToast.getTextOfLatestToast());
		assertFalse(YouJoyCommon.getInstance().IsBind());
	}

	@Test
	public void handleResultFailedAndUnknownStatuses() throws Exception {
		YouJoyCommon.getInstance().setProductName("100金币");
		// Status 2 is the payment-failed case.
		enqueue("{\"status\":2}");
		RequestResultTool.handleResult("A2", result, activity);
		await(() -> failures.get() == 1);
		assertEquals("订单支付失败", ShadowToast.getTextOfLatestToast());

		// Status 5 is outside the known values; it must still call onFailed, with its own toast.
		enqueue("{\"status\":5}");
		RequestResultTool.handleResult("A3", result, activity);
		await(() -> failures.get() == 2);
		assertEquals("订单状态未知", ShadowToast.getTextOfLatestToast());
		assertEquals(0, results.get());
	}

	@Test
	public void noCallbackOnceTheActivityStops() throws Exception {
		// The host reports that it cannot run before the request even starts.
		runnable.set(false);
		enqueue("{\"status\":1}");
		RequestResultTool.handleResult("A4", result, activity);
		// The test waits until the single poll reaches the server. It then idles the looper about
		// 300 ms more, so any late callback would already have run.
		await(() -> server.getRequestCount() == 1);
		long end = System.currentTimeMillis() + 300;
		await(() -> System.currentTimeMillis() > end);

		assertEquals(0, results.get() + failures.get());
	}

	@Test
	public void handleResultWxLogsInAndSavesTheAvatar() throws Exception {
		String avatar = server.url("/avatar.png").toString();
		// The id 0 reply comes first. The test expects the login from the second reply, so the
		// first must be passed over.
		enqueue("{\"id\":0}");
		enqueue("{\"id\":77,\"gold\":3,\"type\":1,\"extra_name\":\"wx\",\"unionid\":\"u1\",\"avatar_url\":\""
				+ avatar + "\",\"action_type\":\"bind\"}");
		// The third reply serves as the image bytes fetched from avatar_url.
		enqueue("PNG");
		// This directory does not exist yet, so the save must create it before writing me.png.
		String path = folder.getRoot().getPath() + "/head";
		RequestResultTool.handleResultWx("Q1", result, activity, path, "me.png");
		File saved = new File(path, "me.png");
		// The file write and the toast both happen off the test thread, so the test waits for
		// both.
		await(() -> saved.exists() && ShadowToast.shownToastCount() == 1);

		// The first request taken is the first query, sent with the QR id.
		assertEquals("/thirdParty/wxmp/query?wxqrcode_id=Q1", server.takeRequest().getPath());
		assertEquals(1, results.get());
		assertEquals("77", YouJoyCommon.getInstance().getUserId());
		assertEquals("weixin", preference("accounttype"));
		assertEquals("u1", preference("unionid"));
		assertEquals(avatar, preference("avatar_url"));
		assertEquals("微信绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("PNG", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	@Test
	public void handleResultWxFailedQueryIsNoLogin() throws Exception {
		// A 500 on the first query, with no further replies queued.
		server.enqueue(new MockResponse().setResponseCode(500));
		// Null path and file name are passed because the failure path must not fetch or save an
		// avatar.
		RequestResultTool.handleResultWx("Q2", result, activity, null, null);
		await(() -> results.get() + failures.get() == 1);

		// Exactly one failure and one toast, and no success.
		assertEquals(1, failures.get());
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
