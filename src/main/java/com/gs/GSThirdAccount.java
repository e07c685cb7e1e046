/*
 * Runs two third-party account requests through GSRequestTool. Each request is an anonymous
 * GSRequestInterface whose onRequestStart builds the URL from a third_user_id map and whose
 * onRequestFinish acts on the JSON reply. getAccount logs the id in and marks the YouJoyCommon
 * session as an account login. checkBind ties the id to the current tourist session and then
 * starts payment. Both record the same label in preferences under accounttype.
 */
package com.gs;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.youjoy.tvpay.YouJoyCommon;
import com.youjoy.utils.NetWorkUrlTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GSThirdAccount {
	
	/**
	 * Does nothing when context is null, because every callback needs it for URL building, the
	 * preference write or the failure toast. This uses the startRequest overload that takes no
	 * context, unlike checkBind.
	 */
	public static void getAccount(String id,final Context context,final String name){
		if(context!=null){
			GSRequestTool.startRequest(new GSRequestInterface() {
				
				@Override
				public void onRequestFinish(Object Json) {
					if(Json instanceof JSONObject){
						try {
							JSONObject jsonObject = (JSONObject) Json;
							// getInt throws JSONException when user_id is missing or not numeric;
							// the catch then skips the login calls that follow.
							String userid = String.valueOf(jsonObject.getInt("user_id"));
							String gold = String.valueOf(jsonObject.getInt("gold"));
							// Sets the account type first, then reports the login with the passed
							// name and the server's user id.
							YouJoyCommon.getInstance().setAccountType("account");
							YouJoyCommon.getInstance().onThirdLoginSuccess(name, userid);
							GSPreferenceTool.putString(context, "accounttype", "乐视");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
				}
				
				@Override
				public void onRequestFailed(String failedString) {
					Toast.makeText(context, failedString+"失败", Toast.LENGTH_SHORT).show();
					
				}
				
				@Override
				public String onRequestStart() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("third_user_id", id);
					return NetWorkUrlTool.initUrl(context, "account/thirdPartyLogin?", map);
				}
				
				@Override
				public boolean getActivityRunnable() {
					// Returns true unconditionally, unlike RequestResultTool, whose callbacks ask
					// their RequestResultInterface.
					return true;
				}
			});
		}
	
	}

	/**
	 * Passes activity to startRequest and uses the same context for URL building, the toast and
	 * the preference write. Request failures are ignored.
	 */
	public static void checkBind(final String uid,final Context activity) {
		GSRequestTool.startRequest(activity, new GSRequestInterface() {

			@Override
			public String onRequestStart() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("third_user_id", uid);
				return NetWorkUrlTool.initUrl(activity,
						"user/bindThirdParty?", map);
			}

			@Override
			public void onRequestFinish(Object Json) {
				if (Json instanceof JSONObject) {
					try {
						JSONObject jsonObject = (JSONObject) Json;
						String userid = String.valueOf(jsonObject
								.getInt("user_id"));
						// Succeeds only when all three tests hold: channel 1011, a tourist
						// session, and a reply user_id equal to the current user id. For example,
						// current id "42" with reply user_id 42 passes, while any other id shows
						// the already-bound toast.
						if(YouJoyCommon.getInstance().getAppChannel()==1011&&YouJoyCommon.getInstance().getAccountType().equals(
								"tourist")&& YouJoyCommon.getInstance().getUserId().equals(userid)){
							Log.d("leshibind","绑定完成");
							// Payment starts first, then the bind flag and IsBind update the
							// shared session, and the account label is stored as in getAccount.
							YouJoyCommon.getInstance().getThirdManager().startPay();
							YouJoyCommon.getInstance().setmBindFlag(true);
							YouJoyCommon.getInstance().IsBind();
							GSPreferenceTool.putString(activity, "accounttype", "乐视");
							
						}else{
							Toast.makeText(activity, "该乐视账号已经被绑定过，请登陆乐视账号进行支付", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onRequestFailed(String failedString) {
			}

			@Override
			public boolean getActivityRunnable() {
				return true;
			}
		});
	}
}
