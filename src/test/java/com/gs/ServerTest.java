/*
 * Base class for the tests. Before each test it starts a fresh MockWebServer and points
 * NetWorkUrlTool.baseUrl at it. After each test it shuts the server down and resets the
 * YouJoyCommon singleton, so no state leaks between tests. await links the background request
 * threads to the Robolectric main looper, and preference reads back what the code under test
 * stored.
 */
package com.gs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.youjoy.tvpay.YouJoyCommon;
import com.youjoy.utils.NetWorkUrlTool;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** MockWebServer stands in for the library's HTTP server. */
public abstract class ServerTest {

	protected MockWebServer server;

	@Before
	public void startServer() throws Exception {
		server = new MockWebServer();
		server.start();
		// url("/") ends in "/", so actions append directly after it.
		NetWorkUrlTool.baseUrl = server.url("/").toString();
	}

	@After
	public void stopServer() throws Exception {
		server.shutdown();
		// The singleton lives on across tests in the same JVM, so every field the tests touch is
		// reset here.
		YouJoyCommon common = YouJoyCommon.getInstance();
		common.setAccountType(null);
		// Passing null clears the user id.
		common.onThirdLoginSuccess(null, null);
		common.setmBindFlag(false);
		common.setAppChannel(0);
		common.setProductName(null);
		common.setThirdManager(null);
	}

	protected void enqueue(String body) {
		server.enqueue(new MockResponse().setBody(body));
	}

	/** Idles the main looper, 100 ms of its clock a step, until the condition holds. */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		// A 5-second real-time limit makes a missing callback fail the test instead of hanging it.
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			// The sleep gives the request thread real time to work. idleFor then runs whatever it
			// posted to the main looper; in paused-looper mode, that posted work would otherwise
			// never run.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/**
	 * Mode 0 is MODE_PRIVATE, which opens the same file GSPreferenceTool writes. The result is
	 * null when the key is absent.
	 */
	protected static String preference(String key) {
		return RuntimeEnvironment.getApplication()
				.getSharedPreferences(GSPreferenceTool.PREFERENCE_NAME, 0).getString(key, null);
	}
}
