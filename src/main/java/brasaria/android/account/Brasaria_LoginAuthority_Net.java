package brasaria.android.account;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_LoginAuthority_Net {

	private Context mContext;
	private Login_Net_callback mCallback;
	private volatile boolean isNetStop = false;
	private boolean isUseShortToken = false;

	public interface Login_Net_callback {
		public void LoginSuccess(int flag, String token, JSONObject json);

		public void LoginFail(int flag, int code, String msg);
	}

	public Brasaria_LoginAuthority_Net(Context context, Login_Net_callback callback) {
		mContext = context;
		mCallback = callback;
	}

	public void setUseShortToken(boolean use) {
		isUseShortToken = use;
	}

	public void setNetStop(boolean stop) {
		isNetStop = stop;
	}

	public void Login(String userName, String pwd) {
		Send(0, "0101", "userName", userName, "password", pwd, "useShortToken", getShortToken());
	}

	public void Regist(String phoneToken, String userName, String pwd, String reserve) {
		Send(9, "0102", "phoneToken", phoneToken, "userName", userName, "password", pwd,
				"reserve", reserve, "useShortToken", getShortToken());
	}

	public void RegistQuick(String reserve) {
		Send(10, "0103", "reserve", reserve, "useShortToken", getShortToken());
	}

	public void ChangePassword(String token, String userId, String newPwd) {
		Send(100, "0104", "tokenId", token, "userId", userId, "newPassword", newPwd);
	}

	public void BingEmail(String token, String userId, String email, String pwd) {
		Send(101, "0105", "tokenId", token, "userId", userId, "email", email, "password", pwd);
	}

	public void BindAccount(String token, String userName, String pwd) {
		Send(102, "0106", "tokenId", token, "userName", userName, "password", pwd);
	}

	public void GetValidatedCodes(String token, String mobile, String type) {
		Send(103, "0107", "tokenId", token, "mobile", mobile, "type", type);
	}

	public void BingMobile(String token, String mobile, String authCode, String pwd) {
		Send(104, "0108", "tokenId", token, "mobile", mobile, "authCode", authCode, "password", pwd);
	}

	public void RidMobile(String token, String pwd, String authCode) {
		Send(105, "0109", "tokenId", token, "password", pwd, "authCode", authCode);
	}

	public void ChangeBingMobile(String token, String pwd, String authCode, String mobile) {
		Send(106, "0110", "tokenId", token, "password", pwd, "authCode", authCode, "mobile", mobile);
	}

	public void FindPwd(String token, String email) {
		Send(107, "0111", "tokenId", token, "email", email);
	}

	public void GetUserName() {
		Send(108, "0112");
	}

	public void Verify_PhoneCode(String phoneToken, String mobile, String authCode, String type) {
		Send(109, "0113", "phoneToken", phoneToken, "mobile", mobile, "authCode", authCode, "type", type);
	}

	private String getShortToken() {
		return isUseShortToken ? "1" : "0";
	}

	/**
	 * params: field names and values in turn
	 */
	private void Send(int flag, String interfaceId, String... params) {
		if (isNetStop) {
			return;
		}
		JSONObject cjson_params = new JSONObject();
		try {
			cjson_params.put("interfaceId", interfaceId);
			cjson_params.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			cjson_params.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			cjson_params.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
			cjson_params.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
			cjson_params.put("deviceUniqueID", isStringNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_UdId)));
			for (int i = 0; i < params.length; i += 2) {
				cjson_params.put(params[i], isStringNull(params[i + 1]));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		new ExecuteTask(flag).execute(cjson_params.toString());
	}

	private class ExecuteTask extends AsyncTask<String, Void, String> {
		private int mFlag;

		public ExecuteTask(int flag) {
			mFlag = flag;
		}

		protected String doInBackground(String... params) {
			return isNetStop ? null : GetData(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isNetStop && !isCancelled()) {
				Result(mFlag, result);
			}
		}
	}

	private String GetData(String data) {
		String res = null;
		try {
			String url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
					+ Brasaria_Statics.Account_url;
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

	private void Result(int flag, String data) {
		if (Brasaria_Statics.IsNull(data)) {
			mCallback.LoginFail(flag, -1, "");
			return;
		}
		JSONObject json;
		String token = null, desc = null;
		int code = 0;
		boolean isSuccess;
		try {
			json = new JSONObject(data);
			String status = json.getString("status");
			String reset = json.getString("reset");
			desc = json.getString("desc");
			isSuccess = "0".equals(status) && "1000".equals(reset);
			if (!isSuccess) {
				code = Integer.parseInt(reset);
			} else if (flag == 0 || flag == 9 || flag == 10) {
				token = json.getString("tokenId");
				String logintype = json.getString("loginType");
				json.getJSONObject("userInfo"); // read by every caller
				Brasaria_UserInfo userInfo = Brasaria_Entry_Model.getInstance().userInfo;
				userInfo.cleanUserInfo();
				userInfo.praseToBaseInfo(json);
				userInfo.setUserType(flag == 10 ? Brasaria_UserInfo.USER_TYPE_Tourist : Brasaria_UserInfo.USER_TYPE_Member);
				if ("0".equals(logintype)) {
					Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
				} else if ("9".equals(logintype)) {
					Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
				}
				Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();
			} else if (flag == 103) {
				token = json.getString("tokenId");
			} else {
				token = json.optString("tokenId");
			}
		} catch (Exception e) {
			e.printStackTrace();
			mCallback.LoginFail(flag, 13, "");
			return;
		}
		if (isSuccess) {
			mCallback.LoginSuccess(flag, token, json);
		} else {
			mCallback.LoginFail(flag, code, desc);
		}
	}

	private String isStringNull(String arg) {
		return arg == null ? "" : arg;
	}
}
