/*
 * Callbacks for GSRequestTool: one supplies the URL, and the others take the parsed JSON or the
 * failure text.
 */
package com.gs;

public interface GSRequestInterface {

	String onRequestStart();

	void onRequestFinish(Object Json);

	void onRequestFailed(String failedString);

	boolean getActivityRunnable();
}
