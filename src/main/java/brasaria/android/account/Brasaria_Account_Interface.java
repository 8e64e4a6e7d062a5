/*
 * Static entry point for account actions: login, registration, password and binding changes, and
 * verification codes. Each action checks its input, stores the caller's callback in a
 * Brasaria_Statics field, and forwards the request to a Brasaria_LoginAuthority_Net helper that is
 * created on first use. Every reply comes back through the one mLogin_Net_callback, which uses the
 * flag number to pick the stored callback. mLoginFlag decides whether a login-type reply goes to
 * the normal login result or to the implicit-logon callback. The callback must be stored before
 * the request, because the reply is routed through that static field.
 */
package brasaria.android.account;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

public class Brasaria_Account_Interface {

	private static final int Login_Flag = 0;
	private static final int Login_Implicit_Flag = 1;
	/**
	 * Holds the mode set by the most recent login, register or username call. A later call changes
	 * how an earlier request's reply is routed if that reply has not yet arrived.
	 */
	private static int mLoginFlag = Login_Flag;

	/**
	 * Created on first use by init() and set back to null on any failure, so the next action
	 * builds a new helper.
	 */
	private static Brasaria_LoginAuthority_Net mLoginAuthority_Net = null;

	private static void init() {
		// Passes the shared callback object, so every helper built here reports into the same
		// dispatcher.
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(Brasaria_Entry_Model.mActivity, mLogin_Net_callback);
	}


	/**
	 * 实现Ourpalm_LoginAuthority_Net的回调接口
	 */
	public static Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback() {

		@Override
		public void LoginSuccess(int flag, String token, JSONObject userinfo) {
			switch (flag) {
			case 0:
			case 9:
			case 10:
				JSONObject mUserInfo = null;
				try {
					// Only the nested "userInfo" object is passed on, not the whole reply.
					mUserInfo = userinfo.getJSONObject("userInfo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (mLoginFlag == Login_Flag) {
					Brasaria_Statics.LoginSuccess(token, mUserInfo.toString());
				} else {
					Brasaria_Statics.mImplicitLogon.Brasaria_Success(mUserInfo);
				}
				break;
			case 100:
				Brasaria_Statics.mChangePwdResult.Brasaria_Success();
				break;
			case 101:
				Brasaria_Statics.mBingEmailResult.Brasaria_Success();
				break;
			case 102:
				Brasaria_Statics.mBingAccountResult.Brasaria_Success();
				break;
			case 103:
				Brasaria_Statics.mGetValidatedResult.Brasaria_Success();
				break;
			case 104:
				Brasaria_Statics.mBingMobileResult.Brasaria_Success();
				break;
			case 105:
				Brasaria_Statics.mRidMobileResult.Brasaria_Success();
				break;
			case 106:
				Brasaria_Statics.mChangeBingMobileResult.Brasaria_Success();
				break;
			case 107:
				Brasaria_Statics.mFindPwdResult.Brasaria_Success();
				break;
			case 108:
				// Unlike the login cases, this passes the whole reply object rather than its
				// nested "userInfo".
				Brasaria_Statics.mGetSystemUserName.Brasaria_Success(userinfo);
				break;
			default:
				break;
			}
		}

		@Override
		public void LoginFail(int flag, int code, String msg) {
			// Discarding the helper on every failure means the next action runs init() again and
			// gets a fresh instance.
			mLoginAuthority_Net = null;
			switch (flag) {
			case 0:
			case 9:
			case 10:
				if (mLoginFlag == Login_Flag) {
					Brasaria_Statics.LoginFail(code, msg);
				} else {
					Brasaria_Statics.mImplicitLogon.Brasaria_Fail(code);
				}
				break;
			case 100:
				Brasaria_Statics.mChangePwdResult.Brasaria_Fail(code);
				break;
			case 101:
				Brasaria_Statics.mBingEmailResult.Brasaria_Fail(code);
				break;
			case 102:
				Brasaria_Statics.mBingAccountResult.Brasaria_Fail(code);
				break;
			case 103:
				Brasaria_Statics.mGetValidatedResult.Brasaria_Fail(code);
				break;
			case 104:
				Brasaria_Statics.mBingMobileResult.Brasaria_Fail(code);
				break;
			case 105:
				Brasaria_Statics.mRidMobileResult.Brasaria_Fail(code);
				break;
			case 106:
				Brasaria_Statics.mChangeBingMobileResult.Brasaria_Fail(code);
				break;
			case 107:
				Brasaria_Statics.mFindPwdResult.Brasaria_Fail(code);
				break;
			case 108:
				Brasaria_Statics.mGetSystemUserName.Brasaria_Fail(code);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 登录
	 * @param userId
	 * @param userPwd
	 */
	public static void Brasaria_login(String userId, String userPwd) {
		mLoginFlag = Login_Flag;
		
		if (mLoginAuthority_Net == null) {
			init();
		}
		if (Brasaria_Statics.IsNull(userId) || Brasaria_Statics.IsNull(userPwd)) {
			Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Login_ErrorData, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_ErrorData"));
		} else {
			// Rejects any non-ASCII character. With Android's UTF-8 default, "ab中" has length 3
			// but 5 bytes, so the lengths differ.
			if (userId.length() != userId.getBytes().length || userPwd.length() != userPwd.getBytes().length) {
				Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Login_ErrorData, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_ErrorData"));
			} else {
				// The result arrives later through mLogin_Net_callback, as flag 0, 9 or 10.
				mLoginAuthority_Net.Login(userId, userPwd);
			}
		}
	}

	/**
	 * 隐式登陆
	 * @param userId
	 * @param userPwd
	 */
	public static void Brasaria_login_Implicit(String userId, String userPwd) {
		// Implicit login skips input checks and reports to Brasaria_Statics.mImplicitLogon instead
		// of the normal login result.
		mLoginFlag = Login_Implicit_Flag;
		if (mLoginAuthority_Net == null) {
			init();
		}
		// Asks the helper for a short token before logging in; nothing in this class sets it back.
		mLoginAuthority_Net.setUseShortToken(true);
		mLoginAuthority_Net.Login(userId, userPwd);
	}

	/**
	 * 快速登录
	 */
	public static void Brasaria_Quicklogin(){
		// Quick registration has no input, so it only resets the mode to normal login before
		// calling the helper.
		mLoginFlag = Login_Flag;
		if (mLoginAuthority_Net == null) {
			init();
		}
		mLoginAuthority_Net.RegistQuick("");
	}
	
	/**
	 * 注册
	 * @param userId
	 * @param userPwd
	 */
	public static void Brasaria_Regist(String userId, String userPwd) {
		mLoginFlag = Login_Flag;
		if (mLoginAuthority_Net == null) {
			init();
		}
		if (Brasaria_Statics.IsNull(userId) || Brasaria_Statics.IsNull(userPwd)) {
			// Registration errors go through the login failure path, but with Regist_ErrorData as
			// the code.
			Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Regist_ErrorData, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_ErrorData"));
		} else {
			// 判断是否含有中文字符
			if (userId.length() != userId.getBytes().length || userPwd.length() != userPwd.getBytes().length) {
				Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Regist_ErrorData, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Login_ErrorData"));
			} else {
				mLoginAuthority_Net.Regist("", userId, userPwd, "");
			}
		}
	}
	
	/**
	 * 隐式注册
	 * @param userId
	 * @param userPwd
	 */
	public static void Brasaria_Regist_Implicit(String userId, String userPwd) {
		mLoginFlag = Login_Implicit_Flag;
		if (mLoginAuthority_Net == null) {
			init();
		}
		mLoginAuthority_Net.setUseShortToken(true);
		// Like implicit login, this sets the short-token option and skips validation.
		mLoginAuthority_Net.Regist("", userId, userPwd, "");
	}


	/**
	 * 修改密码
	 * @param pwd
	 * @param mChangePwdResult
	 */
	public static void Brasaria_ChangePwd(String pwd, Brasaria_AuthorityCallBack mChangePwdResult) {
		// With a null callback the call returns at once and reports nothing, because a result
		// would have nowhere to go.
		if (mChangePwdResult == null) {
			return;
		}
		Brasaria_Statics.mChangePwdResult = mChangePwdResult;
		if (mLoginAuthority_Net == null) {
			init();
		}
		
		if (Brasaria_Statics.IsNull(pwd)) {
			Brasaria_Statics.mChangePwdResult.Brasaria_Fail(Brasaria_ErrorCode.ChangePwd_ErrorData);
		} else {
			// Takes the token and user ID from the current session in Brasaria_Entry_Model, so a
			// user must be logged in.
			mLoginAuthority_Net.ChangePassword(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), Brasaria_Entry_Model.getInstance().userInfo.getUserID(), pwd);
		}
	}

	/**
	 * 绑定邮箱
	 * @param email
	 * @param password
	 */
	public static void Brasaria_BindEmail(String email, String password, Brasaria_AuthorityCallBack mBingEmailResult) {
		if (mBingEmailResult == null) {
			return;
		}
		Brasaria_Statics.mBingEmailResult = mBingEmailResult;
		if (mLoginAuthority_Net == null) {
			init();
		}
		
		// Only the email is checked here; the password is forwarded as given.
		if (!Brasaria_Statics.isEmail(email)) {
			Brasaria_Statics.mBingEmailResult.Brasaria_Fail(Brasaria_ErrorCode.BingUser_ErrorData);
		}else {
			mLoginAuthority_Net.BingEmail(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), Brasaria_Entry_Model.getInstance().userInfo.getUserID(), email, password);
		}
	}

	/**
	 * 绑定账号
	 * @param userName
	 * @param passWord
	 */
	public static void Brasaria_BindAccount(String userName, String passWord, Brasaria_AuthorityCallBack mBingAccountResult) {
		if (mBingAccountResult == null) {
			return;
		}
		Brasaria_Statics.mBingAccountResult = mBingAccountResult;
		if (mLoginAuthority_Net == null) {
			init();
		}
		
		if (Brasaria_Statics.IsNull(userName) || Brasaria_Statics.IsNull(passWord)) {
			Brasaria_Statics.mBingAccountResult.Brasaria_Fail(Brasaria_ErrorCode.BingUser_ErrorData);
		}else {
			mLoginAuthority_Net.BindAccount(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), userName, passWord);
		}
	}

	/**
	 * 获取验证码
	 * @param mobile
	 * @param type
	 */
	private static void Brasaria_GetCodes(String mobile, String type, Brasaria_AuthorityCallBack mGetValidatedCodes) {
		// Shared by the three public code requests; the type string tells the server what the code
		// is for. All three use the single mGetValidatedResult slot, so the latest caller receives
		// the reply.
		if (mGetValidatedCodes == null) {
			return;
		}
		Brasaria_Statics.mGetValidatedResult = mGetValidatedCodes;
		if (mLoginAuthority_Net == null) {
			init();
		}
		
		// isNumeric is called only after the null check has passed, so it never sees a null
		// mobile.
		if (Brasaria_Statics.IsNull(mobile) || !Brasaria_Statics.isNumeric(mobile)) {
			mGetValidatedCodes.Brasaria_Fail(Brasaria_ErrorCode.BingUser_ErrorData);
		}else {
			mLoginAuthority_Net.GetValidatedCodes(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), mobile, type);
		}
	}
	
	/**
	 * 绑定手机获取验证码
	 * @param mobile
	 */
	public static void Brasaria_GetCodes_BindMobile(String mobile, Brasaria_AuthorityCallBack mGetValidatedResult) {
		Brasaria_GetCodes(mobile, "BindMobile", mGetValidatedResult);
	}
	
	/**
	 * 解绑手机获取验证码
	 */
	public static void Brasaria_GetCodes_UnBindMobile(String mobile, Brasaria_AuthorityCallBack mGetValidatedResult){
		Brasaria_GetCodes(mobile, "UnBindMobile", mGetValidatedResult);
	}
	
	/**
	 * 修改绑定手机获取验证码
	 */
	public static void Brasaria_GetCodes_UpdateBindMobile(String mobile, Brasaria_AuthorityCallBack mGetValidatedResult){
		Brasaria_GetCodes(mobile, "UpdateBindMobile", mGetValidatedResult);
	}

	/**
	 * 绑定手机
	 * @param mobile
	 * @param authCode
	 * @param password
	 */
	public static void Brasaria_BingMobile(String mobile, String authCode, String password, Brasaria_AuthorityCallBack mBingMobileResult) {
		if (mBingMobileResult == null) {
			return;
		}
		Brasaria_Statics.mBingMobileResult = mBingMobileResult;
		if (mLoginAuthority_Net == null) {
			init();
		}
		
		if (Brasaria_Statics.IsNull(mobile) || !Brasaria_Statics.isNumeric(mobile) || Brasaria_Statics.IsNull(authCode) || Brasaria_Statics.IsNull(password)) {
			mBingMobileResult.Brasaria_Fail(Brasaria_ErrorCode.BingUser_ErrorData);
		}else {
			mLoginAuthority_Net.BingMobile(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), mobile, authCode, password);
		}
	}

	/**
	 * 解绑手机
	 * @param code
	 * @param password
	 */
	public static void Brasaria_RidMobile(String password, String code, Brasaria_AuthorityCallBack mRidMobileResult) {
		if (mRidMobileResult == null) {
			return;
		}
		Brasaria_Statics.mRidMobileResult = mRidMobileResult;
		if (mLoginAuthority_Net == null) {
			init();
		}
		
		if (Brasaria_Statics.IsNull(password)) {
			mRidMobileResult.Brasaria_Fail(Brasaria_ErrorCode.BingUser_ErrorData);
		}else {
			mLoginAuthority_Net.RidMobile(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), password, code);
		}
	}

	/**
	 * 更改绑定手机
	 * @param mobile
	 * @param authCode
	 * @param password
	 */
	public static void Brasaria_ChangeBingMobile(String mobile, String authCode, String password, Brasaria_AuthorityCallBack mChangeBingMobileResult) {
		if (mChangeBingMobileResult == null) {
			return;
		}
		Brasaria_Statics.mChangeBingMobileResult = mChangeBingMobileResult;
		if (mLoginAuthority_Net == null) {
			init();
		}
		
		if (Brasaria_Statics.IsNull(mobile) || !Brasaria_Statics.isNumeric(mobile) || Brasaria_Statics.IsNull(authCode) || Brasaria_Statics.IsNull(password)) {
			mChangeBingMobileResult.Brasaria_Fail(Brasaria_ErrorCode.BingUser_ErrorData);
		}else {
			// The helper takes password, authCode, mobile, which is the reverse of this method's
			// parameter order.
			mLoginAuthority_Net.ChangeBingMobile(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), password, authCode, mobile);
		}
	}

	/**
	 * 找回密码
	 * @param email
	 */
	public static void Brasaria_FindPwd(String email, Brasaria_AuthorityCallBack mFindPwdResult) {
		if (mFindPwdResult == null) {
			return;
		}
		Brasaria_Statics.mFindPwdResult = mFindPwdResult;
		if (mLoginAuthority_Net == null) {
			init();
		}
		
		if (Brasaria_Statics.IsNull(email)) {
			mFindPwdResult.Brasaria_Fail(Brasaria_ErrorCode.BingUser_ErrorData);
		}else {
			mLoginAuthority_Net.FindPwd(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), email);
		}
	}
	
	/**
	 * Switches mLoginFlag to implicit mode. The reply comes back as flag 108 to
	 * Brasaria_Statics.mGetSystemUserName, which this method does not set, so it must be assigned
	 * first.
	 */
	public static void Brasaria_GetUserName() {
		mLoginFlag = Login_Implicit_Flag;
		if (mLoginAuthority_Net == null) {
			init();
		}
		mLoginAuthority_Net.GetUserName();
	}

}
