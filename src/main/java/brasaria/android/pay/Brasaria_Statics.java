/*
 * Holds the SDK's shared static state and its helper routines: callback listeners, the phone and
 * pay info maps, session keys, and one guard flag. The login and payment outcome methods reset
 * IsExecute, stop the loading view and then notify the registered listener, so mCallBackListener
 * and mChargingResult must be set before those paths run. Several helpers read
 * Brasaria_Entry_Model.mActivity and the model's mGameInfo, userInfo and localInitData, so that
 * model must be set up first. Local and external-storage files are passed through GetBytes on both
 * write and read, which makes a save and a later load give back the original bytes.
 */
package brasaria.android.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuth;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_ImplicitLogonCallback;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.callback.Brasaria_UserCenterCallback;
import brasaria.android.info.GameInfo;
import brasaria.android.view.Brasaria_Loading;
import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Statics {
	/** 版本号 */
	public static String SDKVER = "3.2.1";
	public static final String VER = "3.2.1";
	public static final String GW_VER = "10050.003";
	/**
	 * The URL constants below are paths only; each is joined to a host elsewhere.
	 */
	public static final String bUrl = "/gameClient/main.do";
	public static final String bUrl_Synok = "/palmBilling/officialSmsPay/callback.do";
	
	public static final String Account_Agreement = "/sdk/toProtocol.do";
	public static final String Account_index = "/sdk/index.do";
	public static final String Account_findpwd = "/sdk/forgetPwd.do";
	public static final String Account_url = "/uMember/userLoginMgr.do";
	
	/**
	 * Appended to the external storage root by SaveDataToSD and GetDataFromSD, so files land in a
	 * folder under that root.
	 */
	public static final String SD_Path = "/DCIM/data/o_our/";
	
	public static final String File_ImplicitLogon = "ImplicitLogon";
	
	
	/**
	 * Set together with SecretKey by UpdateSecretKey; it is the result of passing SecretKey and
	 * Brasaria_kkey to DK_CreateSecret.
	 */
	public static String SecretDK;
	public static String SecretKey = null;
	
	public static Brasaria_SMSBroadcast mBrasaria_SMSBroadcast;
	/**
	 * Must be assigned before UpdateSecretKey runs, because it is the second argument of the
	 * DK_CreateSecret call.
	 */
	public static String Brasaria_kkey = null;
	
	public static Brasaria_SpreadsCallBack mSpreadsCallBack;
	public static Brasaria_UserCenterCallback mUserCenterCallback;
	public static Brasaria_CallBackListener mCallBackListener;
	public static boolean UseDebug = false;
	public static String Brasaria_Authority_BindingMode;
	public static String BrasariaSuccess = null;
	public static String BrasariaFail = null;
	
	public static Brasaria_AuthorityCallBack mGetValidatedResult;
	public static Brasaria_AuthorityCallBack mBingAccountResult;
	public static Brasaria_AuthorityCallBack mBingMobileResult;
	public static Brasaria_AuthorityCallBack mChangePwdResult;
	public static Brasaria_AuthorityCallBack mFindPwdResult;
	public static Brasaria_AuthorityCallBack mRidMobileResult;
	public static Brasaria_AuthorityCallBack mChangeBingMobileResult;
	public static Brasaria_AuthorityCallBack mBingEmailResult;
	
	public static Brasaria_ImplicitLogonCallback mImplicitLogon;
	public static Brasaria_ImplicitLogonCallback mGetSystemUserName;
	
	/**
	 * Every key in mMapPhoneInfo below is this prefix plus a suffix, for example mPhoneInfo_IMEI
	 * is "p_info_imei".
	 */
	public static final String mPhoneInfoBaseSign = "p_info_";
	public static final String mPayInfoBaseSign = "pay_info_";
	public static final String mPhoneInfo_FirmwareOS = mPhoneInfoBaseSign
			+ "os";
	public static final String mPhoneInfo_PhoneModel = mPhoneInfoBaseSign
			+ "model";
	public static final String mPhoneInfo_PhoneNumber = mPhoneInfoBaseSign
			+ "number";
	public static final String mPhoneInfo_IMSI = mPhoneInfoBaseSign + "imsi";
	public static final String mPhoneInfo_IMEI = mPhoneInfoBaseSign + "imei";
	public static final String mPhoneInfo_SimType = mPhoneInfoBaseSign
			+ "simtype";
	public static final String mPhoneInfo_PhoneBrand = mPhoneInfoBaseSign
			+ "brand";
	public static final String mPhoneInfo_AndroidVersion = mPhoneInfoBaseSign
			+ "androidversion";
	public static final String mPhoneInfo_ScreenSize = mPhoneInfoBaseSign
			+ "screensize";
	public static final String mPhoneInfo_UdId = mPhoneInfoBaseSign + "udid";
	public static final String mPhoneInfo_MAC = mPhoneInfoBaseSign + "mac";
	public static final String mPhoneInfo_DeviceType = mPhoneInfoBaseSign
			+ "devicetype";
	public static final String mPhoneInfo_UA = mPhoneInfoBaseSign + "ua";
	public static HashMap<String, String> mMapPayInfo;
	/**
	 * Must be filled before getHeader or GetPhoneMAC is called; both read it without a null check.
	 */
	public static HashMap<String, String> mMapPhoneInfo;
	public static HashMap<String, String> mHashMap_Login;
	public static int GameRoleLoginType = 0;
	public static String Brasaria_Login_remark = "";
	public static String BrasariaOrder = null;
	/** 防止重复执行 */
	public static boolean IsExecute = false;
	/** 计费回调 */
	public static Brasaria_PaymentCallBack mChargingResult;

	public static boolean IsPayWxPay = false;

	// 动态秘钥函数
	/** 密钥 */
	private static final char KeyItem[] = { 'a', 'c', 'e', 'g', 'i', 'k', 'm',
			'o', 'q', 's', 'u', 'w', 'y', '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', '*', '#', '^', '&', '$', '@' };
	private static final char KeyItem_1[] = { 'a', 'b', 'c', 'd', 'e', 'f',
			'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
			't', 'u', 'v', 'w', 'x', 'y', 'z' };

	/**
	 * Builds an 8-character key by drawing each character independently from KeyItem with
	 * SecureRandom, so a symbol may repeat. There are 29^8 possible keys.
	 */
	public static String CreateSecretKey() {
		String tempString = "";
		int KeyLen = 8, Arrange = KeyItem.length;
		StringBuffer KeyTemp = new StringBuffer();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < KeyLen; i++) {
			char temp = KeyItem[random.nextInt(Arrange)];
			KeyTemp.append(temp);
		}
		tempString = KeyTemp.toString();
		return tempString;
	}

	/**
	 * 创建指定长度的随机字符串
	 */
	public static String CreateRandomString(int KeyLen) {
		String tempString = "";
		StringBuffer KeyTemp = new StringBuffer();
		for (int i = 0; i < KeyLen; i++) {
			char temp = KeyItem_1[new Random().nextInt(KeyItem_1.length)];
			KeyTemp.append(temp);
		}
		tempString = KeyTemp.toString();
		return tempString;
	}

	/**
	 * Regenerates both values at once, so SecretDK always matches the current SecretKey.
	 * Brasaria_kkey must already be set.
	 */
	public static void UpdateSecretKey() {
		SecretKey = CreateSecretKey();
		SecretDK = DK_CreateSecret
				.EncryptByDESFromStringKey(SecretKey, Brasaria_kkey);
	}

	/**
	 * The pattern uses '*', so an empty string counts as numeric and returns true. Signs and
	 * decimal points return false. A null argument throws from Pattern.matcher.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	public static boolean isEmail(String strEmail) {
		String strPattern = "[\\w]+[\\w\\.\\_\\-]+@([\\w]+\\.){1,2}+[A-Za-z]+[A-Za-z]+";
		if (IsNull(strEmail))
			return false;
		else
			return strEmail.matches(strPattern);
	}

	/**
	 * Checks only the ASCII space character; tabs and other whitespace give false. A null argument
	 * throws.
	 */
	public static boolean isSpaces(String str) {
		if (str.indexOf(" ") > -1)
			return true;
		else
			return false;
	}

	public static String getAppVersion(Context mContext) {
		String version = "";
		// Any lookup failure is swallowed, and the method then returns "".
		try {
			version = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * Base64 output can contain '+', '/' and '=', so it is URL-encoded afterwards. For example
	 * "ab" becomes "YWI=" and then "YWI%3D". Null input, or any exception, returns null.
	 */
	public static String base64encode(String vallue) {
		try {
			if (vallue == null) {
				return null;
			}
			// getBytes() uses the platform default charset, so non-ASCII input depends on that
			// charset.
			return URLEncoder.encode(new String(Base64.encodeBase64(vallue.getBytes())), "UTF-8");
		} catch (Exception e) {
			Logs.i("info", vallue + " base64encode is err, e == " + e);
			return null;
		}
	}

	public static boolean IsNull(String str) {
		if (str == null || "".equals(str)) {
			return true;
		}
		return false;
	}

	/**
	 * 是否是26字母、数字或下划线
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isAccount(String str) {
		// The '+' means the empty string returns false. A null argument throws.
		return str.matches("[A-Za-z0-9_]+");
	}

	/**
	 * 当前方向是否是横向
	 * 
	 * @return true:横向
	 */
	public static boolean IsLANDSCAPE() {
		// Only ORIENTATION_PORTRAIT gives false. An undefined or square orientation is treated as
		// landscape. This needs mActivity to be set.
		boolean islandscape = true;
		Configuration cf = Brasaria_Entry_Model.mActivity.getResources()
				.getConfiguration();
		if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logs.i("info", "IsLANDSCAPE is true");
			islandscape = true;
		} else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logs.i("info", "IsLANDSCAPE is false");
			islandscape = false;
		} else {
			Logs.i("info", "IsLANDSCAPE is true");
			islandscape = true;
		}
		return islandscape;
	}

	/** 当前时间 例如：2011-12-07 16:36:28 */
	@SuppressLint({ "SimpleDateFormat" })
	public static String getTimeDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(new java.util.Date());
	}

	/**
	 * Returns the orientation the activity requested, such as a screen-orientation constant, not
	 * the one currently shown.
	 */
	public static int getOrientation() {
		return Brasaria_Entry_Model.mActivity.getRequestedOrientation();
	}

	/**
	 * Posted from exitGame. It does nothing when no listener is registered.
	 */
	private static Runnable exit = new Runnable() {
		@Override
		public void run() {
			if (mCallBackListener != null) {
				mCallBackListener.Brasaria_ExitGame();
			}
		}
	};

	public static void exitGame() {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread. The exit runs about 10 ms later.
		new Handler().postDelayed(exit, 10);
	}

	/**
	 * A non-null value means a login check is still in progress. The completion listeners reset it
	 * to null, which allows the next check to start.
	 */
	private static Brasaria_LoginAuth mLoginAuth = null;
	private static Runnable check = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread started by loginCheck or switchloginCheck, so start() is
			// not called on the caller's thread.
			mLoginAuth.start();
		}
	};

	/**
	 * A call made while a previous check is still pending does nothing apart from clearing
	 * IsExecute. Otherwise it shows a non-cancelable loading view, builds the auth object and
	 * starts it on a new thread. The outcome goes through LoginSuccess or LoginFail.
	 */
	public static void loginCheck(String access_token) {
		IsExecute = false;
		if (mLoginAuth == null) {
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(
							Brasaria_Entry_Model.mActivity,
							"brasaria_net_logincheck_loading"), false);
			mLoginAuth = new Brasaria_LoginAuth(Brasaria_Entry_Model.mActivity,
					access_token,
					new Brasaria_LoginAuth.OnCompleteListener() {
						@Override
						public void onComplete_Success(final String strKey,
								final String strResult) {
							// Cleared before reporting, so a listener that immediately starts
							// another check is not blocked.
							mLoginAuth = null;
							LoginSuccess(strKey, strResult);
						}

						@Override
						public void onComplete_Fail(final int resultCode,
								final String remind) {
							mLoginAuth = null;
							LoginFail(resultCode, remind);
						}

					});
			new Thread(check).start();
		}
	}

	public static boolean LoginUseBrasaria = false;

	
	/**
	 * Same guard and thread flow as loginCheck, but the result goes to Brasaria_SwitchingAccount
	 * instead of the login callbacks. On failure the listener receives false with a null key and
	 * null result.
	 */
	public static void switchloginCheck(String access_token) {
		IsExecute = false;
		if (mLoginAuth == null) {
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(
							Brasaria_Entry_Model.mActivity,
							"brasaria_net_logincheck_loading"), false);
			mLoginAuth = new Brasaria_LoginAuth(Brasaria_Entry_Model.mActivity,
					access_token,
					new Brasaria_LoginAuth.OnCompleteListener() {
						@Override
						public void onComplete_Success(final String strKey,
								final String strResult) {
							mLoginAuth = null;
							
							Brasaria_Loading.stop_Loading();
							// Game info is cleared only on success, so a failed switch keeps the
							// previous role and server data.
							if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
								Brasaria_Entry_Model.getInstance().mGameInfo.clean();
							}
							mCallBackListener
							.Brasaria_SwitchingAccount(true, strKey,
									strResult);
						}

						@Override
						public void onComplete_Fail(final int resultCode,
								final String remind) {
							mLoginAuth = null;
							Brasaria_Loading.stop_Loading();
							// 切换账号失败
							mCallBackListener
							.Brasaria_SwitchingAccount(false, null,
									null);
						}

					});
			new Thread(check).start();
		}
	}

	/** 登陆回调 错误信息 */
	public static void LoginFail(int resultCode) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		mCallBackListener.Brasaria_LoginFail(resultCode);
	}

	/** 登陆回调 错误信息 */
	public static void LoginFail(int resultCode, String reason) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		mCallBackListener.Brasaria_LoginFail(resultCode);
	}

	/** 登陆回调 错误信息 */
	public static void LoginFail(int resultCode, String status, String remind) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		mCallBackListener.Brasaria_LoginFail(resultCode);
	}

	/**
	 * Clears game info before notifying, so the new session starts without the previous role or
	 * server. Like the failure path, this needs mCallBackListener to be non-null.
	 */
	public static void LoginSuccess(String strKey, String strResult) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
			Brasaria_Entry_Model.getInstance().mGameInfo.clean();
		}
		mCallBackListener
				.Brasaria_LoginSuccess(strKey, strResult);
	}

	/**
	 * disabled enabled
	 * 
	 * @param usercenter
	 * @param switch_bool
	 * @param close
	 * @return
	 */
	public static String GetEnableInterface(boolean usercenter,
			boolean switch_bool, boolean close) {
		JSONObject user = new JSONObject();
		try {
			if (usercenter) {
				user.put("UserCenter", "Enabled");
			} else {
				user.put("UserCenter", "Disabled");
			}

			if (switch_bool) {
				user.put("SwitchAccount", "Enabled");
			} else {
				user.put("SwitchAccount", "Disabled");
			}
			if (close) {
				user.put("Logout", "Enabled");
			} else {
				user.put("Logout", "Disabled");
			}
			if (user.length() > 0) {
				return user.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Boolean Brasaria_IsUpdate = false;

	public static Boolean Brasaria_IsUpdate_Login = false;

	/**
	 * Reports result code 101 with the current charge info's order and prop IDs, or nulls when
	 * there is no charge info. Nothing is sent when no payment callback is registered, but the
	 * flag and the loading view are still reset.
	 */
	public static void PaymentSuccess() {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		if (mChargingResult != null) {
			if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
				mChargingResult.Brasaria_PaymentSuccess(
								101,
						Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(),
						Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
			} else {
				mChargingResult.Brasaria_PaymentSuccess(101,
						null, null);
			}
		}
	}

	/**
	 * Same shape as PaymentSuccess, but it calls Brasaria_OrderSuccess with code 104.
	 */
	public static void PaymentOrderSuccess() {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		if (mChargingResult != null) {
			if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
				mChargingResult.Brasaria_OrderSuccess(
						104,
						Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(),
						Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
			} else {
				mChargingResult.Brasaria_OrderSuccess(
						104, null,
						null);
			}
		}
	}

	public static void PaymentFail(int resultCode) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		if (mChargingResult != null) {
			if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
				mChargingResult.Brasaria_PaymentFail(resultCode,
						Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(),
						Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
			} else {
				mChargingResult.Brasaria_PaymentFail(resultCode, null, null);
			}
		}
	}

	/**
	 * User and game info are cleared before the listener is told, so a handler that reads them
	 * sees the cleared state.
	 */
	public static void LogoutSuccess() {
		if (Brasaria_Entry_Model.getInstance().userInfo != null) {
			Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
		}
		if (Brasaria_Entry_Model.getInstance().mGameInfo != null) {
			Brasaria_Entry_Model.getInstance().mGameInfo.clean();
		}
		mCallBackListener.Brasaria_LogoutSuccess();
	}

	public static void LogoutFail(int resultCode) {
		mCallBackListener.Brasaria_LogoutFail(resultCode);
	}

	/** 存储数据到 手机中, 默认第一个参数为当前应用的Activity */
	public static void SaveDataToPhone(String fileName, String strData) {
		if (!IsNull(strData)) {
			SaveDataToPhone(Brasaria_Entry_Model.mActivity, strData.getBytes(),
					fileName);
		}
	}

	/**
	 * 存储数据到 手机中
	 * 
	 * @param con
	 *            上下文
	 * @param fileName
	 *            路径
	 * @param strData
	 *            数据
	 * */
	public static void SaveDataToPhone(Context con, String fileName,
			String strData) {
		if (!IsNull(strData)) {
			SaveDataToPhone(con, strData.getBytes(), fileName);
		}
	}

	/** 存储数据到 手机中 */
	public static boolean SaveDataToPhone(Context context, byte[] mData,
			String fileName) {
		boolean issave = false;
		try {
			byte[] byteData = GetBytes(mData);
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			DataOutputStream op = new DataOutputStream(fos);
			try {
				op.write(byteData);
				op.close();
				fos.close();
				issave = true;
			} catch (IOException e) {
				e.printStackTrace();
				Logs.i("info", "SaveDataToPhone is err , e == " + e);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logs.i("info", "SaveDataToPhone is err , e == " + e);
		}
		return issave;
	}

	/** 从手机中获取数据 */
	public static byte[] GetDataFromPhone(Context context, String fileName) {
		byte[] returnData = null;
		try {
			ByteArrayOutputStream mData = new ByteArrayOutputStream();
			FileInputStream fis = context.openFileInput(fileName);
			DataInputStream is = new DataInputStream(fis);
			try {
				int ch;
				while ((ch = is.read()) != -1) {
					mData.write(ch);
				}
				if (mData.size() > 0) {
					returnData = GetBytes(mData.toByteArray());
				}
				mData.close();
				is.close();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
				Logs.i("info", "GetDataFromPhone is err , e == " + e);
			}
		} catch (FileNotFoundException e) {
			Logs.i("info", "GetDataFromPhone is err , e == " + e);
		}
		return returnData;
	}

	/** 存储到 Sd 卡中 */
	public static boolean SaveDataToSD(byte[] mData, String fileName) {

		String sd_path = GetSDCardPath();
		if (sd_path != null) {
			try {
				byte[] byteData = GetBytes(mData);
				String DataFilePath = sd_path + SD_Path;
				File f = new File(DataFilePath);
				File f_data = new File(DataFilePath + fileName);
				if (!f.exists()) {
					Logs.i("info", "create DataFilePath");
					f.mkdirs();
				}
				if (!f_data.exists()) {
					Logs.i("info", "create DataFilePath/" + fileName);
					f_data.createNewFile();
				}
				FileOutputStream fout = new FileOutputStream(f_data);
				try {
					fout.write(byteData);
				} finally {
					fout.close();
				}
				return true;
			} catch (Exception e) {
				Logs.i("info", "SaveDataToSD is err,e == " + e);
			}
		}
		return false;
	}

	/** 从SD中获取数据 */
	public static byte[] GetDataFromSD(String fileName) {
		byte[] returnData = null;
		String sd_path = GetSDCardPath();
		try {
			if (sd_path != null) {
				ByteArrayOutputStream mData = new ByteArrayOutputStream();
				String DataFilePath = sd_path + SD_Path;
				File f_data = new File(DataFilePath + fileName);

				FileInputStream fis = new FileInputStream(f_data);

				int ch;
				while ((ch = fis.read()) != -1) {
					mData.write(ch);
				}
				if (mData.size() > 0) {
					returnData = GetBytes(mData.toByteArray());
				}
				mData.close();
				fis.close();
			}
		} catch (Exception e) {
			Logs.i("info", "GetDataFromSD is err,e == " + e);
			return null;
		}
		return returnData;
	}

	/** 获取SD卡路径 */
	public static String GetSDCardPath() {
		// 判断是否拥有SDcard
		String SDCardPath = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			SDCardPath = Environment.getExternalStorageDirectory().toString();
		}
		return SDCardPath;
	}

	/**
	 * Flips every bit of every byte, so applying it twice gives back the input. For example 0x41
	 * becomes 0xBE and then 0x41 again. A null or empty array returns null.
	 */
	public static byte[] GetBytes(byte[] mBytes) {
		if (mBytes != null && mBytes.length > 0) {
			byte[] returnBytes = new byte[mBytes.length];
			for (int i = 0; i < mBytes.length; i++) {
				int value = mBytes[i];
				value = ~value;
				returnBytes[i] = (byte) value;
			}
			return returnBytes;
		}
		return null;
	}

	/**
	 * Opens the URL with ACTION_VIEW through mActivity. The call throws when no installed activity
	 * can handle the URI.
	 */
	public static void StartActionIntent(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		Brasaria_Entry_Model.mActivity.startActivity(intent);
		Logs.i("info", "StartActionIntent url " + url);
	}

	/** 通讯错误时提示信息 */
	public static String GetToast_Ucenter(Context mContext, int resultCode) {
		// Looks up a string resource named from the code, for example code 1001 looks up
		// "brasaria_ucenter_1001". It uses the generic unknown-error text when the returned id is
		// not positive.
		String ErroeMsg = "";
		int ErrorCodeID = Brasaria_GetResId.GetId(mContext,
				"brasaria_ucenter_" + resultCode, "string");
		if (ErrorCodeID > 0) {
			ErroeMsg = mContext.getResources().getString(ErrorCodeID);
		} else {
			ErroeMsg = Brasaria_GetResId.GetString(mContext,
					"brasaria_tip_unknownerror");
		}
		return ErroeMsg;
	}
	
	/**
	 * Every missing or empty value is replaced by "0" through getHeaderValue. This needs
	 * mMapPhoneInfo, plus the model's mGameInfo, userInfo and localInitData, to all be non-null.
	 */
	public static HashMap<String,String> getHeader() {
		HashMap<String,String > map = new HashMap<String, String>();
		// Eight pipe-separated fields, starting with the literal "0". With only the model set to
		// "X1" this gives "0|X1|0|0|0|0|0|0". The phone number goes through base64encode first.
		String oUa = "0"
				+ "|"
				+ getHeaderValue(mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_PhoneModel))
				+ "|"
				+ getHeaderValue(mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_FirmwareOS))
				+ "|"
				+ getHeaderValue(mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_ScreenSize))
				+ "|"
				+ getHeaderValue(mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_UdId))
				+ "|"
				+ getHeaderValue(mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_SimType))
				+ "|"
				+ getHeaderValue(base64encode(mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_PhoneNumber)))
				+ "|" 
				+ getHeaderValue(mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_PhoneBrand));
		map.put("oUa", oUa);
		
		String version = getHeaderValue(Brasaria_Statics.SDKVER) + "|" + getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion())
				+ "|" + getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameResVersion());
		map.put("version", version);
		
		map.put("oService", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
		map.put("oChannel", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.channelId));
		// The MAC address followed by two fixed "0" fields, for example "0|0|0" when no MAC is
		// known.
		String device = getHeaderValue(mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC)) + "|" + "0" + "|" + "0";
		map.put("device", device);
		
		// The user ID and token are Base64-encoded and then URL-encoded, so non-ASCII values are
		// sent as plain header text.
		map.put("oUser", getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserID())));
		map.put("oToken", getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserToken())));
		map.put("oRole", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
		map.put("oServer",getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
		
		map.put("actionId", getHeaderValue("0"));
		map.put("gameType", getHeaderValue(GameInfo.GameType));
		
		map.put("deviceGroupId", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
		map.put("localeId", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.localeId));
		
		map.put("deviceIM", getHeaderValue(mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_IMEI)));
		
		return map;
	}
	
	/**
	 * Turns both null and "" into "0", so no header value is ever empty.
	 */
	private static String getHeaderValue(String value) {
		return TextUtils.isEmpty(value)? "0" : value;
	}
	
	/** 从src字符串 取出start 与 end 之间的值，不包括 start 与 end */
	public static String getContent(String src, String start, String end) {
		String contentString = null;
		int startIndex = src.indexOf(start);
		int startLength = start.length();
		try {
			if (end != null) {
				int endIndex = src.indexOf(end);
				contentString = src.substring(startIndex + startLength, endIndex);
			} else {
				contentString = src.substring(startIndex + startLength);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentString;
	}
	
	public static String mSimType = null;

	/**
	 * Scans the asset root and returns the text after the twelfth character of the first name
	 * containing "0-brasaria-". Names that begin with a character below '0' are skipped without
	 * ending the scan. Returns null when nothing matches or the listing fails.
	 */
	public static String getChannel(Context con) {
		String channelId = null;
		try {
			String[] filename = con.getAssets().list("");
			if (filename != null) {
				for (int i = 0; i < filename.length; i++) {
					if (IsNull(filename[i])) {
						Logs.i("info", "filename is null or string len is 0");
						continue;
					}
					String s = filename[i].trim();
					// Only names that begin with '0' are checked for the marker; a name with the
					// marker elsewhere is ignored.
					if (s.startsWith("0")) {
						if (s.contains("0-brasaria-")) {
							channelId = s.substring(12);
							Logs.i("info", "getChannel, channelId == "
									+ channelId + ", i == " + i);
							break;
						}
					} else if (s.charAt(0) > '0') {
						// 当前第一个字符已经大于 0
						// 后面不会出现0开头的数字了，所以直接结束
						Logs.i("info",
								"assets has not file startwith 0, i == " + i);
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logs.i("info", "getChannel is error!!!");
		}
		return channelId;
	}
	
	/** 判断 assets 中是否存在 0-offline-fee-cmcc 文件 */
	public static boolean IsJscmccPay(Context con) {
		boolean isjs = false;
		try {
			String[] filename = con.getAssets().list("");
			if (filename != null) {
				for (int i = 0; i < filename.length; i++) {
					if (IsNull(filename[i])) {
						Logs.i("info", "filename is null or string len is 0");
						continue;
					}
					String s = filename[i].trim();
					if (s.startsWith("0")) {
						if (s.contains("0-offline-fee-cmcc")) {
							return true;
						}
					} else if (s.charAt(0) > '0') {
						// 当前第一个字符已经大于 0
						// 后面不会出现0开头的数字了，所以直接结束
						Logs.i("info",
								"assets has not file startwith 0, i == " + i);
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logs.i("info", "getChannel is error!!!");
		}
		return isjs;
	}
	
	/** 获取本地的运营商类型 <1、CMCC(中国移动);2、CUM(中国联通);3、CTM(中国电信);> */
	public static String getSimType(Context con) {
		String type = "";
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) con
					.getSystemService(Context.TELEPHONY_SERVICE);
			String SimOperator = mTelephonyManager.getSimOperator();

			if (SimOperator.equals("46000") || SimOperator.equals("46002")
					|| SimOperator.equals("46007")
					|| SimOperator.equals("46020")) {
				type = "CMCC";
			} else if (SimOperator.equals("46001")
					|| SimOperator.equals("46006")
					|| SimOperator.equals("46009")) {
				type = "CUM";
			} else if (SimOperator.equals("46003")
					|| SimOperator.equals("46005")
					|| SimOperator.equals("46011")) {
				type = "CTM";
			}
		} catch (Exception e) {
		}
		return type;
	}
	
	/** 判断当前的assets中，是否存在对应的文件 */
	public static boolean FileIsExist_Assets(String fileName) {
		boolean fileisexist = false;
		AssetManager am = Brasaria_Entry_Model.mActivity.getAssets();
		try {
			InputStream is = am.open(fileName);
			fileisexist = true;
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e("info",
					"FileIsExist_Assets is error, e == " + e);
		}
		return fileisexist;
	}
	
	/** 从 Assets 中 获取指定文件中的资源 */
	public static String getFile_Assets(String fileName) {
		String str = null;
		AssetManager am =Brasaria_Entry_Model.mActivity.getAssets();
		ByteArrayOutputStream mOutputStream;
		try {
			mOutputStream = new ByteArrayOutputStream();
			InputStream is = am.open(fileName);

			// Copies the asset in 64-byte chunks. An empty asset returns null instead of "", as
			// does any read failure.
			byte[] bytes = new byte[64];
			int len;
			while ((len = is.read(bytes)) > -1) {
				mOutputStream.write(bytes, 0, len);
			}
			is.close();
			if (mOutputStream.size() > 0) {
				str = new String(mOutputStream.toByteArray(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e("info", "getFile_Assets is error, e == " + e);
		}
		return str;
	}

	/** 获取 brasaria.cfg 中的key值对应vlaue */
	public static String get_cfg_value(String key) {
		String str = "brasaria.cfg", vlaue = null;
		String data = getFile_Assets(str);
		if (data == null) {
			return vlaue;
		}
		// Properties.load decodes as ISO-8859-1, so each value is re-encoded to ISO-8859-1 bytes
		// and decoded as UTF-8. This recovers UTF-8 text from the config, assuming the platform
		// default charset used by data.getBytes() is UTF-8.
		Properties p = new Properties();
		try {
			ByteArrayInputStream bi = new ByteArrayInputStream(data.getBytes());
			p.load(bi);
			vlaue = p.getProperty(key);
			if (vlaue == null) {
				vlaue = null;
			} else {
				vlaue = new String(vlaue.getBytes("ISO-8859-1"), "UTF-8");
			}
		} catch (Exception e) {
			Logs.e("info", "get_cfg_value is error, e == " + e);
		}
		return vlaue;
	}
	
	/**
	 * 获取 opm_info 中的key值对应vlaue
	 * 
	 * @param appid
	 *            先对应id
	 * @param key
	 *            找到对应的键
	 * @return 根据键找到对应的值
	 */
	public static String get_info_value(String appid, String key) {
		String str = "opm_info", vlaue = null;
		String data = getFile_Assets(str);
		if (data == null) {
			return vlaue;
		}
		try {
			JSONObject info = new JSONObject(data);
			JSONObject appInfo = info.getJSONObject(appid);
			vlaue = appInfo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vlaue;
	}
	
	public static String getNotNull(String value) {
		return value == null ? "" : value;
	}
	/**
	 * 检测root
	 * 
	 * @return false 非root 设备，true root 设备
	 */
	public static boolean isRoot() {
		String binPath = "/system/bin/";
		String xBinPath = "/system/xbin/";
		String sbinPath = "/system/sbin/";
		String binPath_1 = "/sbin/";
		String binPath_2 = "/vendor/bin/";
		String[] paths = { binPath, xBinPath, sbinPath, binPath_1, binPath_2 };
		for (int i = 0; i < paths.length; i++) {
			try {
				File f = new File(paths[i] + "su");
				if (f != null && f.exists()) {
					Logs.i("info", paths[i] + "su, is root");
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e("info", paths[i] + "su");
			}
		}
		return false;
	}

	/**
	 * 计费成功
	 * 
	 * @param isSuccess
	 * @param payResult
	 * @param paySuccessCode
	 */
	public static void PaymentSuccess(boolean isSuccess, int payResult, int paySuccessCode) {
		if (isSuccess) {
			if (payResult == paySuccessCode) {
				IsExecute = false;
				Brasaria_Loading.stop_Loading();
				if (mChargingResult != null) {
					if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
						mChargingResult.Brasaria_PaymentSuccess(
								101,
								Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(),
								Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
					} else {
						mChargingResult.Brasaria_PaymentSuccess(
								101, null, null);
					}
				}
			}
		} else {
			IsExecute = false;
			Brasaria_Loading.stop_Loading();
			if (mChargingResult != null) {
				if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {
					mChargingResult.Brasaria_PaymentSuccess(
							101,
							Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(),
							Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
				} else {
					mChargingResult.Brasaria_PaymentSuccess(
							101,
							null, null);
				}
			}
		}
	}
	
	/**
	 * Returns null when the MAC entry was never stored. It throws when mMapPhoneInfo itself is
	 * null.
	 */
	public static String GetPhoneMAC(){
		return mMapPhoneInfo.get(mPhoneInfo_MAC);
	}

}
