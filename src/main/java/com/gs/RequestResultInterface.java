/*
 * Outcome callbacks for a result check; getActivityRunnable lets the host refuse callbacks that
 * arrive late.
 */
package com.gs;

public interface RequestResultInterface {

	void onResult();

	void onFailed();

	boolean getActivityRunnable();
}
