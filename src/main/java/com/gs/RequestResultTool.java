/*
 * Polls the server about a payment order or a QR-code login until it reaches a final state. It
 * reissues the same request one second later through a new Handler, as long as the caller's
 * RequestResultInterface reports its activity as runnable. Order polling reports success or
 * failure to the interface and ends the payment in YouJoyCommon. QR polling saves the returned
 * profile in preferences, logs the user in, and downloads the avatar on a background thread. The
 * static handle and context show toasts for the QR path.
 */
package com.gs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.youjoy.tvpay.YouJoyCommon;
import com.youjoy.tvpay.YoujoyAccount;
import com.youjoy.utils.NetWorkUrlTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestResultTool {

	private static final String TAG = "RequestResultTool";
	/**
	 * Application context, assigned only in handleResultWx's onRequestStart; handle's toasts rely
	 * on a QR request having started first.
	 */
	static Context context;
	/**
	 * Bound to the looper of the thread that first loads this class. Code 1 shows msg.obj as text,
	 * 2 and 3 show fixed texts, and other codes are ignored.
	 */
	static Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(context, "网络异常下载失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(context, "微信绑定成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Each call sends one order/check request for mOrderId. A status of 0 schedules another call,
	 * so polling continues until the status is nonzero or the activity stops being runnable.
	 */
	public static void handleResult(final String mOrderId,
			final RequestResultInterface mInterface, final Activity activity) {

		GSRequestTool.startRequest(new GSRequestInterface() {

			@Override
			public void onRequestFinish(Object Json) {
				JSONObject jsonObject = (JSONObject) Json;

				try {
					int status = jsonObject.getInt("status");
					String msg = "";
					// Status 0 leaves msg empty, so no toast appears. Status 1 calls onResult; 2
					// and any other value call onFailed. All three final states end the payment.
					if (status == 0) {
						// Order still pending: check again after one second
						Handler handler = new Handler() {
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								if (getActivityRunnable()) {
									handleResult(mOrderId, mInterface, activity);
								}
								Log.v(TAG, System.currentTimeMillis() + "");
							}
						};
						// Runnability is checked both before scheduling and when the message
						// fires, so a screen that closes during the one-second wait stops the
						// loop.
						if (getActivityRunnable()) {
							handler.sendEmptyMessageDelayed(0, 1000);
						}
					} else if (status == 1) {
						msg = "订单支付成功";

						mInterface.onResult();
						YouJoyCommon.getInstance().finishPay();
					} else if (status == 2) {
						msg = "订单支付失败";

						mInterface.onFailed();
						YouJoyCommon.getInstance().finishPay();
					} else {
						msg = "订单状态未知";

						mInterface.onFailed();
						YouJoyCommon.getInstance().finishPay();
					}
					// The result toast appears only for a final state and only when
					// getProductIsGold holds for the current product name.
					if (!msg.equals("") && YouJoyCommon.getInstance().getProductIsGold(YouJoyCommon.getInstance().getProductName())) {
						Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onRequestFailed(String failedString) {
				Toast.makeText(activity, failedString, Toast.LENGTH_SHORT).show();

			}

			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("order_no", mOrderId);
				return NetWorkUrlTool.initUrl(activity, "order/check?", map);
			}

			@Override
			public boolean getActivityRunnable() {
				// Without an interface this returns false, so the poll never repeats, since both
				// retry checks read this method.
				if (mInterface != null) {
					return mInterface.getActivityRunnable();
				} else {
					return false;
				}
			}
		});

	}

	/**
	 * Polls thirdParty/wxmp/query for wxqrcode_id. A reply id of 0 triggers the same one-second
	 * retry as handleResult; any other id is used as the account id.
	 */
	public static void handleResultWx(final String wxqrcode_id,
			final RequestResultInterface mInterface, final Activity activity,final String path,
			final String name) {

		GSRequestTool.startRequest(new GSRequestInterface() {

			@Override
			public void onRequestFinish(Object Json) {
				JSONObject jsonObject = (JSONObject) Json;
				try {
					if (jsonObject != null) {
						int id = jsonObject.getInt("id");
						if (id == 0) {
							// Not scanned yet: query again after one second
							Handler handler = new Handler() {
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									if (getActivityRunnable()) {
										handleResultWx(wxqrcode_id, mInterface,
												activity, path, name);
									}
									Log.v(TAG, System.currentTimeMillis() + "");
								}
							};
							if (getActivityRunnable()) {
								handler.sendEmptyMessageDelayed(0, 1000);
							}
						} else {

							// All fields are read before anything is written, so a missing field
							// throws here and leaves preferences and the session unchanged.
							int gold = jsonObject.getInt("gold");
							int type = jsonObject.getInt("type");
							String extra_name = jsonObject
									.getString("extra_name");
							String unionid = jsonObject.getString("unionid");
							final String avatar_url = jsonObject
									.getString("avatar_url");
							final String action_type = jsonObject
									.getString("action_type");
							// Saves the profile under the preference keys unionid, accounttype,
							// extra_name and avatar_url.
							GSPreferenceTool.putString(
									activity,
									"unionid", unionid);
							GSPreferenceTool
									.putString(
											activity,
											"accounttype",
											"weixin");
							GSPreferenceTool
									.putString(
											activity,
											"extra_name",
											extra_name);
							GSPreferenceTool
									.putString(
											activity,
											"avatar_url",
											avatar_url);
							mInterface.onResult();
							YouJoyCommon.getInstance().setmPhoneNum("微信登录");
							// Numbers become strings here, e.g. id 57 and gold 100 become "57" and
							// "100".
							YoujoyAccount youjoyAccount = new YoujoyAccount(
									id + "", gold + "", extra_name, type + "");
							YouJoyCommon.getInstance().setAccountType("weixin");

							// Only the action_type bind posts message 3 and calls IsBind; the
							// login below runs either way.
							if (action_type.equals("bind")) {
								handle.sendEmptyMessage(3);
								YouJoyCommon.getInstance().IsBind();
							}
							Log.i("路径:" + path, "名:" + name);
							YouJoyCommon.getInstance().youleLoginSuccess(
									youjoyAccount, "1");
							// The avatar is fetched off the calling thread, and only when both
							// path and name are given.
							if (path != null && name != null) {
								Thread h = new Thread() {
									public void run() {
										getHeaderImage(path, avatar_url, name);
									}
								};
								h.start();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onRequestFailed(String failedString) {
				// The failure text goes through handle as message 1, so its toast runs on handle's
				// looper; the interface then hears onFailed.
				Message mess = Message.obtain();
				mess.what = 1;
				mess.obj = failedString;
				handle.sendMessage(mess);

				mInterface.onFailed();

			}

			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("wxqrcode_id", wxqrcode_id);

				context = activity.getApplicationContext();

				return NetWorkUrlTool.initUrl(activity, "thirdParty/wxmp/query?", map);

			}

			@Override
			public boolean getActivityRunnable() {
				if (mInterface != null) {
					return mInterface.getActivityRunnable();
				} else {
					return false;
				}
			}
		});

	}

	/**
	 * Writes the stream from murl to path under "s" plus name, then renames it to name. For
	 * example, path /a and name b.png write /a/sb.png and rename it to /a/b.png. IOExceptions are
	 * only printed.
	 */
	public static void getHeaderImage(String path, String murl, String name) {
		try (InputStream is = RequestHelper.getURL(murl)) {
			File file = new File(path);
			String[] arg = { "chmod", "755", path };
			// Starts chmod 755 on path as a separate process and does not wait for it to finish.
			Runtime.getRuntime().exec(arg);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (!file.exists()) {
				file.mkdirs();
			}
			File file1 = new File(file + "/s" + name);
			if (!file1.exists()) {
				file1.createNewFile();
			}
			if (!file1.exists()) {
				file1.createNewFile();
			}
			try (FileOutputStream fos = new FileOutputStream(file1)) {
				byte[] buffer = new byte[256];
				int i;
				// Copies in 256-byte chunks until read returns -1; try-with-resources closes both
				// streams.
				while ((i = is.read(buffer)) != -1) {
					fos.write(buffer, 0, i);
				}
				fos.flush();
			}
			if ((file1 != null)) {
				try {
					// If renameTo returns false, the data stays in the s-prefixed file.
					file1.renameTo(new File(path + "/" + name));
				} catch (Exception e) {

				}
			}
			Log.i("打印下路径", file1.getPath() + "");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
