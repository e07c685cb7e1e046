/*
 * Builds a request URL by appending an action and URL-encoded query pairs to baseUrl.
 */
package com.youjoy.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NetWorkUrlTool {

	/** The server's base address, ending in "/"; the app sets it. */
	public static String baseUrl = "";

	public static String initUrl(Context context, String action, Map<String, String> params) {
		// No "?" is inserted here, so the action must carry it. For example, the action
		// "account/thirdPartyLogin?" with third_user_id "le 1" yields baseUrl +
		// "account/thirdPartyLogin?third_user_id=le+1".
		StringBuilder url = new StringBuilder(baseUrl).append(action);
		try {
			String separator = "";
			// Pairs follow the map's iteration order. An empty map yields just baseUrl + action,
			// and a null map throws NullPointerException.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
				separator = "&";
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached.
			e.printStackTrace();
		}
		return url.toString();
	}
}
