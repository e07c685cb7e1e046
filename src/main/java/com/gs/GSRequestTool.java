/*
 * Runs one GET request on a new background thread, reads the whole body, parses it as JSON and
 * passes the outcome to the main thread. The interface gives the URL through onRequestStart, which
 * is called on the background thread. On the main thread, getActivityRunnable can drop the result
 * before either callback runs.
 */
package com.gs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONTokener;

public class GSRequestTool {

	/**
	 * The context is ignored; this does the same as the one-argument overload.
	 */
	public static void startRequest(Context context, GSRequestInterface mInterface) {
		startRequest(mInterface);
	}

	public static void startRequest(final GSRequestInterface mInterface) {
		// The handler is bound to the main looper, so the callbacks run on the UI thread whichever
		// thread calls startRequest.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				Object json = null;
				String failed = null;
				try (InputStream is = RequestHelper.getURL(mInterface.onRequestStart())) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[256];
					int i;
					while ((i = is.read(buffer)) != -1) {
						out.write(buffer, 0, i);
					}
					// nextValue returns a JSONObject, JSONArray, String, number, Boolean or
					// JSONObject.NULL, chosen by the first token of the body.
					json = new JSONTokener(out.toString("UTF-8")).nextValue();
				} catch (IOException | JSONException e) {
					// valueOf turns a null message into "null". That keeps failedString non-null
					// on every caught failure, and the branch below depends on it.
					failed = String.valueOf(e.getMessage());
				}
				final Object result = json;
				final String failedString = failed;
				handler.post(new Runnable() {
					public void run() {
						// Once the host reports that it can no longer run, neither callback fires
						// and the result is discarded.
						if (!mInterface.getActivityRunnable()) {
							return;
						}
						if (failedString == null) {
							mInterface.onRequestFinish(result);
						} else {
							mInterface.onRequestFailed(failedString);
						}
					}
				});
			}
		}.start();
	}
}
