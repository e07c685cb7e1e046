/*
 * Runs GSThirdAccount against the mock server and checks the session, the preference file and the
 * toasts it leaves behind. A login must set the user id and account type. A failed request must
 * show a toast and leave no user. A bind check made as a tourist must start the pay only when the
 * server's user id equals the session's.
 */
package com.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.youjoy.tvpay.YouJoyCommon;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GSThirdAccountTest extends ServerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Counts pay starts; the ThirdManager installed in checkBindAsTourist increments it.
	 */
	private final AtomicInteger pays = new AtomicInteger();

	@Test
	public void getAccountLogsTheUserIn() throws Exception {
		enqueue("{\"user_id\":42,\"gold\":7}");
		GSThirdAccount.getAccount("le 1", context, "name");
		// The request runs on a background thread, so the test polls until the main-looper
		// callback sets the id.
		await(() -> "42".equals(YouJoyCommon.getInstance().getUserId()));

		// The space in "le 1" arrives as "+" because URLEncoder encodes it that way.
		assertEquals("/account/thirdPartyLogin?third_user_id=le+1", server.takeRequest().getPath());
		assertEquals("account", YouJoyCommon.getInstance().getAccountType());
		assertEquals("乐视", preference("accounttype"));
	}

	@Test
	public void failedLoginShowsToast() throws Exception {
		// A 500 makes the stream fail to open, which takes the failure path.
		server.enqueue(new MockResponse().setResponseCode(500));
		GSThirdAccount.getAccount("1", context, "name");
		await(() -> ShadowToast.shownToastCount() == 1);

		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("失败"));
		// The id stays null because stopServer cleared it after the previous test and the failed
		// login never set it.
		assertNull(YouJoyCommon.getInstance().getUserId());
	}

	/** The tourist user 9 on channel 1011 binds an account that the server gives to the user id. */
	private void checkBindAsTourist(String userId) {
		YouJoyCommon common = YouJoyCommon.getInstance();
		common.setAppChannel(1011);
		common.setAccountType("tourist");
		common.onThirdLoginSuccess("tourist", "9");
		// The method reference acts as ThirdManager, so each startPay call increments pays.
		common.setThirdManager(pays::incrementAndGet);
		enqueue("{\"user_id\":" + userId + "}");
		GSThirdAccount.checkBind("le", context);
	}

	@Test
	public void checkBindStartsThePay() throws Exception {
		checkBindAsTourist("9");
		// The server's user id 9 equals the session's id 9, so the pay must start exactly once.
		await(() -> pays.get() == 1);

		assertEquals("/user/bindThirdParty?third_user_id=le", server.takeRequest().getPath());
		assertTrue(YouJoyCommon.getInstance().IsBind());
		assertEquals("乐视", preference("accounttype"));
	}

	@Test
	public void checkBindOfAnotherUserShowsToast() throws Exception {
		// The server returns id 10 against the session's 9, so the test expects a toast, no pay
		// and no bind flag.
		checkBindAsTourist("10");
		await(() -> ShadowToast.shownToastCount() == 1);

		assertEquals("该乐视账号已经被绑定过，请登陆乐视账号进行支付", ShadowToast.getTextOfLatestToast());
		assertEquals(0, pays.get());
		assertFalse(YouJoyCommon.getInstance().IsBind());
	}
}
