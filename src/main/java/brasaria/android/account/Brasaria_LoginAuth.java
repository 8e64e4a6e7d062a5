/*
 * Runs the account login check: it builds a request from the shared model and the login parameter
 * map, sends it encrypted on an AsyncTask, and turns the decrypted reply into a success or failure
 * callback. start validates the account URL and the request first. ExecuteTask then runs GetData
 * off the UI thread and LoginCheckResult on it. Context, platform id and listener are static, so a
 * new instance replaces those of any earlier one. Brasaria_Statics.IsExecute is cleared on each
 * failure and on success. In the status 1 / 1200 case it is cleared only if the user picks cancel
 * in the tip.
 */
package brasaria.android.account;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_LoginAuth {
	/**
	 * These static fields are shared by all instances. Constructing a second instance while a
	 * check runs sends the first check's result to the new listener.
	 */
	private static Context mContext;
	private static String userPlatformId;
	private ExecuteTask mTask;
	private String message, reset;
	private static OnCompleteListener mOnCompleteListener;

	public interface OnCompleteListener {
		public void onComplete_Success(String token, String json);

		public void onComplete_Fail(int errCode, String errMsg);
	}

	public Brasaria_LoginAuth(Context con, String formId,
			OnCompleteListener Listener) {
		mContext = con;
		userPlatformId = formId;
		mOnCompleteListener = Listener;
	}

	public void start() {
		String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
				+ Brasaria_Statics.Account_url;
		// An empty account URL fails with code -2 before any request is built. A request that
		// could not be built fails with code 14.
		if (Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
			String tiperror = mContext.getString(Brasaria_GetResId.GetId(
					mContext, "brasaria_tip_accounturlerror", "string"));
			Brasaria_Toast.makeText(mContext, tiperror, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(-2, tiperror);
			Brasaria_Statics.IsExecute = false;
			return;
		}
		String req = LoginCheck();
		if (Brasaria_Statics.IsNull(req)) {
			String tiperror = mContext.getString(Brasaria_GetResId.GetId(
					mContext, "brasaria_tip_paramserror", "string"));
			Brasaria_Toast.makeText(mContext, tiperror, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(14, tiperror);
			Brasaria_Statics.IsExecute = false;
			return;
		}
		mTask = new ExecuteTask();
		// The URL and JSON request arrive in doInBackground as params[0] and params[1].
		mTask.execute(url, req);
	}

	private class ExecuteTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... params) {
			return GetData(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(String result) {
			result = isCancelled() ? null : result;
			LoginCheckResult(result);
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Encrypts the request with DES and the shared key, then sends it as jsonStr together with the
	 * dk value and shared headers. The reply is decrypted. A null reply or any exception yields
	 * null, which LoginCheckResult reports as failure -1.
	 */
	private String GetData(final String url, final String data) {
		String res = null;
		try {

			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			String key = DK_CreateSecret.EncryptByDESFromStringKey(data,
					Brasaria_Statics.SecretKey);
			String res_tem = go_http.Get_HttpString(url, "jsonStr=" + key
					+ "&dk=" + Brasaria_Statics.SecretDK, false, true,
					Brasaria_Statics.getHeader(), 0);
			if (res_tem != null) {
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem,
						Brasaria_Statics.SecretKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Null fields become empty strings through isStringNull, and gameKey, IDFA, deviceUniqueID and
	 * tokenId are always sent empty. Every entry of mHashMap_Login is copied into a nested
	 * sdkParams object, so a map {"a":"1"} gives "sdkParams":{"a":"1"}. The result is null only if
	 * a JSONException occurs.
	 */
	private String LoginCheck() {
		String result = null;
		try {
			JSONObject cjson_params = new JSONObject();
			JSONObject cjson_sdkparams = new JSONObject();

			// 接口ID
			cjson_params.put("interfaceId", "0002");
			cjson_params.put("gameKey", "");
			cjson_params.put("deviceMac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC)));
			// IDFA
			cjson_params.put("IDFA", "");
			cjson_params.put("deviceUniqueID", "");

			cjson_params.put("userPlatformId", isStringNull(userPlatformId));
			cjson_params.put("tokenId", "");
			cjson_params.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			cjson_params.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			cjson_params.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
			cjson_params.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));

			Iterator<String> iter = Brasaria_Statics.mHashMap_Login.keySet()
					.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String val = Brasaria_Statics.mHashMap_Login.get(key);
				cjson_sdkparams.put(key, val);
			}
			cjson_params.put("sdkParams", cjson_sdkparams);
			Logs.i("info", "LoginCheck  cjson_params.toString() = "
					+ cjson_params.toString());
			result = cjson_params.toString();
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void LoginCheckResult(String data) {
		Logs.i("info", "LoginCheckResult  data== " + data);
		// message starts as the generic login-failure text and is replaced by the reply's desc
		// once that is read. The catch below therefore reports whichever text was set last.
		message = mContext.getString(Brasaria_GetResId.GetId(mContext,
				"brasaria_net_logincheck_fail", "string"));
		if (Brasaria_Statics.IsNull(data)) {
			Brasaria_Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
			mOnCompleteListener.onComplete_Fail(-1, message);
			Brasaria_Statics.IsExecute = false;
			return;
		}

		try {
			JSONObject json = new JSONObject(data);
			String status = json.getString("status");
			reset = json.getString("reset");
			message = json.getString("desc");
			// status "1" with reset "1200" shows a tip on the UI thread. Confirm exits the game,
			// and cancel clears IsExecute and reports failure with code 1200.
			if ("1".equals(status) && "1200".equals(reset)) {
				
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Brasaria_Tip(mContext, false, Brasaria_GetResId
								.GetString(mContext, "brasaria_tip_exitgame"),
								Brasaria_GetResId.GetString(mContext,
										"brasaria_tip_backgame"), message,
								new Brasaria_Tip.OnTipClickListener() {
									@Override
									public void onClickConfirm() {
										Brasaria_Statics.exitGame();
									}

									@Override
									public void onClickCancel() {
										Brasaria_Statics.IsExecute = false;
										mOnCompleteListener.onComplete_Fail(
												Integer.parseInt(reset), message);
									}
								}).show();
					}
				});
				// Returns early, so IsExecute stays set while the tip is open.
				return;
				
			} else if ("0".equals(status) && "1000".equals(reset)) {
				// For status "0" with reset "1000", tokenId, userInfo and loginType are required,
				// and a missing one throws and is reported as code 13. userInfo is a JSON string
				// that is parsed again for id and userName.
				String brasaria_token = json.getString("tokenId");
				String userinfo = json.getString("userInfo");
				String logintype = json.getString("loginType");
				JSONObject js = new JSONObject(userinfo);
				String uid = js.getString("id");
				String uname = js.getString("userName");
				Brasaria_Entry_Model.getInstance().userInfo.setUserID(uid);
				Brasaria_Entry_Model.getInstance().userInfo.setUserName(uname);
				Brasaria_Entry_Model.getInstance().userInfo.setUserToken(brasaria_token);
				Brasaria_Entry_Model.getInstance().userInfo.setUserloginType(logintype);
				
				if(js.has("returnJson")){
					Brasaria_Entry_Model.getInstance().userInfo.setUserReturnJson(js.getJSONObject("returnJson"));
				}
				
				Logs.i("info", "loginType == " + logintype);
				// loginType "0" is sent as a registration and "9" as a login. Any other value
				// sends neither statistic.
				if ("0".equals(logintype)) {
					// 注册
					Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
				} else {
					if ("9".equals(logintype)) {
						// 登陆
						Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
					}
				}
				// The heartbeat starts before the listener is told of success.
				Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();
				// Only the JSON handed to the listener has its userName blanked. The model keeps
				// the name set above.
				js.put("userName", "");
				mOnCompleteListener.onComplete_Success(brasaria_token,
						js.toString());
			} else {
				// Any other status and reset pair fails with reset as the code. A non-numeric
				// reset throws NumberFormatException, which the catch reports as code 13.
				mOnCompleteListener.onComplete_Fail(Integer.parseInt(reset),
						message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.i("info", "LoginCheckResult, e == " + e);
			mOnCompleteListener.onComplete_Fail(13, message);
		}
		// Reached after success, after a plain failure, or after an exception.
		Brasaria_Statics.IsExecute = false;
	}

	/**
	 * Maps null to "", so each request key is present with an empty value, because JSONObject.put
	 * with null would remove the key.
	 */
	private String isStringNull(String arg) {
		if (arg == null) {
			return "";
		} else {
			return arg;
		}
	}
}
