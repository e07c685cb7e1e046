/*
 * A one-method hook stored in the session, which the tests supply as a method reference.
 */
package com.youjoy.tvpay;

/** The channel's own pay, handed in by the app. */
public interface ThirdManager {

	void startPay();
}
