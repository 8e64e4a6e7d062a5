/*
 * Chooses how a user logs in: auto-login from the first saved account record, or a login dialog
 * whose layout depends on the server's init login type. The two dialog kinds are kept in static
 * fields, so hideDialog can dismiss whichever one is showing and clear Brasaria_Statics.IsExecute.
 * It also opens the user-center web page with the current token and handles logout.
 */
package brasaria.android.account;

import android.content.Context;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Authority {

	/**
	 * 用户登录界面
	 * @param context
	 */
	public static void Login(Context context) {

		List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(context, false, false);
		// Only the first saved record is used; an empty or null list always shows the manual
		// dialog.
		if (mUserList != null && mUserList.size() > 0) {
			Brasaria_UserInfo mUserInfo = mUserList.get(0);
			// A non-tourist account without auto-login gets its username prefilled; a tourist
			// account gets an empty dialog.
			if (mUserInfo.getUserType() != Brasaria_UserInfo.USER_TYPE_Tourist) {
				if (mUserInfo.getUserLoginFlag() == Brasaria_UserInfo.USER_LOGIN_AUTOM) {
					Login_Quick(context);
				} else {
					Login_NoQuick(context, mUserInfo.getUserName(), null);
				}
			} else {
				if (mUserInfo.getUserLoginFlag() == Brasaria_UserInfo.USER_LOGIN_AUTOM) {
					Login_Quick(context);
				} else {
					Login_NoQuick(context, null, null);
				}
			}
		} else {
			Login_NoQuick(context, null, null);
		}
	}
	
	public static void Login_NoQuick(Context context, String userName, String userPwd){
		Logs.i("info", " Brasaria_Authority_Account Login_NoQuick");
		// Type 0 uses the classic dialog; any other value uses the alternate dialog, which ignores
		// userName and userPwd.
		if (Brasaria_Entry_Model.getInstance().netInitData.getInitLoginAndRegistType() == 0) {
			Login_Dialog(context, userName, userPwd);
		} else {
			mLogin_Dialog_ex = new Brasaria_Authority_Login_ex(context, Brasaria_GetResId.GetId(context, "brasaria_LoginDialog", "style"));
			mLogin_Dialog_ex.show();
		}
	}
	
	public static void Login_TouristQuick(Context context){
		Logs.i("info", "Login_TouristQuick ++++++++++");
		if (Brasaria_Entry_Model.getInstance().netInitData.getInitLoginAndRegistType() == 0) {
			mLogin_Dialog = new Brasaria_Authority_Account(context, Brasaria_GetResId.GetId(context, "brasaria_LoginDialog", "style"));
			// The dialog is shown before the tourist login is started.
			mLogin_Dialog.show();
			mLogin_Dialog.Login_TouristQuick();
		}else {
			mLogin_Dialog_ex = new Brasaria_Authority_Login_ex(context, Brasaria_GetResId.GetId(context, "brasaria_LoginDialog", "style"));
			mLogin_Dialog_ex.show();
			mLogin_Dialog_ex.Login_TouristQuick();
		}
	}
	
	/**
	 * Only the most recently created dialog of each kind is kept; creating a new one replaces the
	 * reference without dismissing the old dialog.
	 */
	private static Brasaria_Authority_Account mLogin_Dialog;
	private static Brasaria_Authority_Login_ex mLogin_Dialog_ex;
	
	/**
	 * 用户登录界面
	 * @param context
	 * @param userName
	 * @param userPwd
	 */
	public static void Login_Dialog(Context context, String userName, String userPwd) {
		Logs.i("info", "Brasaria_Authority_Account Login_Dialog");
		mLogin_Dialog = new Brasaria_Authority_Account(context, Brasaria_GetResId.GetId(context, "brasaria_LoginDialog", "style"));
		mLogin_Dialog.setUserName_Pwd(userName, userPwd);
		mLogin_Dialog.show();
	}
	
	/**
	 * SDK游戏接入登录接口
	 * @param context
	 * @param account
	 * @param password
	 */
	public static void Login(Context context, String account, String password) {
		// This overload differs from Login(Context) in the list-query flags and in passing the
		// caller's account and password to the manual dialog.
		List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(context, false, true);
		if (mUserList != null && mUserList.size() > 0) {
			Brasaria_UserInfo mUserInfo = mUserList.get(0);
			if (mUserInfo.getUserLoginFlag() == Brasaria_UserInfo.USER_LOGIN_AUTOM) {
				Login_Quick(context);
			}else {
				Login_NoQuick(context, account, password);
			}
		}else {
			Login_NoQuick(context, account, password);
		}
	}

	/**
	 * 自动登录
	 * @param context
	 */
	private static void Login_Quick(Context context) {
		Logs.i("info", "Login_Quick ++++++++++");
		// Auto-login runs without any dialog.
		Brasaria_Authority_AuthLogin mAuthLogin = new Brasaria_Authority_AuthLogin();
		mAuthLogin.Login();
	}

	/**
	 * 进入用户个人中心
	 */
	public static void UserCenter(Context context) {
		Brasaria_Authority_Webview mWebview = new Brasaria_Authority_Webview(context,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON is appended without URL encoding; a null token leaves the object empty, giving
		// "?jsonStr={}".
		mWebview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + Brasaria_Statics.Account_index + "?jsonStr=" + jObject.toString());
	}
	
	public static void hideDialog() {
		// Only one dialog is dismissed per call, and the classic dialog is checked first.
		if (mLogin_Dialog != null && mLogin_Dialog.isShowing()) {
			mLogin_Dialog.dismiss();
			mLogin_Dialog = null;
			Brasaria_Statics.IsExecute = false;
			Logs.i("info", "mLogin_Dialog is closed!");
		}else if (mLogin_Dialog_ex != null && mLogin_Dialog_ex.isShowing()) {
			mLogin_Dialog_ex.dismiss();
			mLogin_Dialog_ex = null;
			Brasaria_Statics.IsExecute = false;
			Logs.i("info", "mLogin_Dialog_ex is closed");
		}
	}

	/**
	 * 切换账号
	 */
	public static void SwitchAccount(Context context) {
		Login_NoQuick(context, null, null);
	}

	/**
	 * 用户注销
	 */
	public static void logout() {
		// Marking the saved record as manual login means the next Login(Context) shows a dialog
		// instead of logging in automatically.
		if (!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())) {
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_MANUAL);
			Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
		}

		// Logout success is reported even when there is no user ID to save.
		Brasaria_Statics.LogoutSuccess();
	}
}
