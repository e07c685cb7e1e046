/*
 * Opens a GET connection and returns its response stream, which the caller must close. For an
 * error status such as 500, getInputStream throws IOException, and GSRequestTool reports that as a
 * failure.
 */
package com.gs;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestHelper {

	public static InputStream getURL(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		return connection.getInputStream();
	}
}
