/*
 * Process-wide session state, reached through getInstance. The fields have plain setters and
 * getters with no validation, so callers decide the order in which they are set. Both login
 * methods keep only the user id, and finishPay clears only the bind flag. The singleton outlives
 * any single test, so ServerTest resets every field after each one.
 */
package com.youjoy.tvpay;

/** Holds the session: the logged-in user, the account type and the pay in progress. */
public class YouJoyCommon {

	private static YouJoyCommon instance;

	private String accountType;
	private String userId;
	private String mPhoneNum;
	private boolean mBindFlag;
	private int appChannel;
	private String productName;
	private ThirdManager thirdManager;

	/**
	 * Synchronized so that threads racing on first use still share one instance; the fields
	 * themselves have no synchronization.
	 */
	public static synchronized YouJoyCommon getInstance() {
		if (instance == null) {
			instance = new YouJoyCommon();
		}
		return instance;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getAccountType() {
		return accountType;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Only userid is kept and name is ignored. Passing null clears the id, which is how the tests
	 * log the user out.
	 */
	public void onThirdLoginSuccess(String name, String userid) {
		this.userId = userid;
	}

	/**
	 * Stores only account.id; loginType and the account's other fields are dropped. A null account
	 * throws NullPointerException.
	 */
	public void youleLoginSuccess(YoujoyAccount account, String loginType) {
		this.userId = account.id;
	}

	public void setmPhoneNum(String mPhoneNum) {
		this.mPhoneNum = mPhoneNum;
	}

	public void setmBindFlag(boolean mBindFlag) {
		this.mBindFlag = mBindFlag;
	}

	public boolean IsBind() {
		return mBindFlag;
	}

	public void setAppChannel(int appChannel) {
		this.appChannel = appChannel;
	}

	public int getAppChannel() {
		return appChannel;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductName() {
		return productName;
	}

	public void setThirdManager(ThirdManager thirdManager) {
		this.thirdManager = thirdManager;
	}

	public ThirdManager getThirdManager() {
		return thirdManager;
	}

	/**
	 * Returns false for null. Otherwise it tests for the substring 金币, so "100金币" gives true.
	 */
	public boolean getProductIsGold(String name) {
		return name != null && name.contains("金币");
	}

	/** Ends the pay in progress; the product name stays, as the result's toast reads it. */
	public void finishPay() {
		mBindFlag = false;
	}
}
