package brasaria.android.sdkjni;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_BroadcastSms;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * The SDK's native library is not shipped: the methods the SDK calls have Java bodies here
 * (DES with the public or per-start key, MD5 signs, the SMS list of a payment); the others stay native.
 */
public class brasaria_android_SdkJni {

	/**
	 * This key is used by GetKeystoredes, by the game-data DES pair, and as the trailing salt of
	 * every MD5 sign. Changing it changes all of those outputs.
	 */
	private static final String PUBLIC_KEY = "brasaria";

	/** the messages of the SMS payment in progress: {to, text} */
	private List<String[]> mSmsList = new ArrayList<String[]>();
	
	/**
	 * m is 1-based, and the last message is sent with isOver 1. For example, with 2 messages,
	 * sendSms(2) sends the second one with isOver 1. An out-of-range m, including any m on an
	 * empty list, returns "NO_SMS" without sending.
	 */
	public String sendSms(int m) {
		if (m < 1 || m > mSmsList.size()) {
			return "NO_SMS";
		}
		String[] sms = mSmsList.get(m - 1);
		int isOver = m == mSmsList.size() ? 1 : 0;
		SmsManager.getDefault().sendTextMessage(sms[0], null, sms[1],
				Brasaria_GW_Pay_BroadcastSms.getSendBroadcast(m, isOver),
				Brasaria_GW_Pay_BroadcastSms.getdeliverBroadcast(m, isOver));
		return "OK";
	}
	
	/**
	 * This advances to the next message. After the last one, m + 1 is past the end and "NO_SMS" is
	 * returned.
	 */
	public String SmsSendSuccess(int m) {
		return sendSms(m + 1);
	}
	
	public native String SmsSendFail(int m);
	
	public String SmsDataParse(String packageName, String smsData) {
		// The list is cleared first, so rejected data leaves nothing to send.
		mSmsList.clear();
		// des holds the reason for the step where parsing stopped. It is returned if no OK result
		// is produced.
		String des = "BAD_DATA";
		try {
			JSONObject json = new JSONObject(smsData);
			des = "PACKAGE_MISMATCH";
			if (json.optString("package").equals(packageName)) {
				des = "NO_SMS";
				JSONArray sms = json.getJSONArray("sms");
				List<String[]> list = new ArrayList<String[]>();
				for (int i = 0; i < sms.length(); i++) {
					String to = sms.getJSONObject(i).optString("to");
					String text = sms.getJSONObject(i).optString("text");
					if (to.length() > 0 && text.length() > 0) {
						list.add(new String[] { to, text });
					}
				}
				// Every entry needs a non-empty to and text. A single bad entry rejects the whole
				// list.
				if (!list.isEmpty() && list.size() == sms.length()) {
					des = "BAD_TYPE";
					int type = json.optInt("type");
					// Type 1 accepts any count, and type 2 needs exactly two messages. optInt
					// gives 0 when type is absent, and 0 is rejected.
					if (type == 1 || (type == 2 && list.size() == 2)) {
						mSmsList.addAll(list);
						return new JSONObject().put("des", "OK").put("noticeType", json.optString("noticeType"))
								.put("type", type).toString();
					}
				}
			}
		} catch (Exception e) {
		}
		return "{\"des\":\"" + des + "\"}";
	}
	
	public native String RunSign(Context ctx);
	
	public String GetKeystore(Context ctx) {
		try {
			// Returns the MD5 of the first signing certificate. Any failure gives "".
			return md5(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
		} catch (Exception e) {
			return "";
		}
	}
	
	public String GetKeystoredes(Context ctx) {
		return DK_CreateSecret.EncryptByDESFromStringKey(GetKeystore(ctx), PUBLIC_KEY);
	}
	
	/** the arguments are signed in call order: (orderId, retCode, currencyType, sdkVersion, serviceId,
	 *  userId, deviceGroupId, localeId, currencyPrice, channelId, phoneNum) */
	public String CreateToMD5(String infomac, String prodependId,
			String channel, String deviceuniqueId, String locale,
			String orderId, String phoneNum, String callbackUrl,
			String opPrice, String opName, String opCode) {
		return sign(infomac, prodependId, channel, deviceuniqueId, locale, orderId, phoneNum, callbackUrl,
				opPrice, opName, opCode);
	}
	
	public native String CreateToMD5To3C(String infomac, String prodependId,
			String channel, String deviceuniqueId, String locale, String orderId);
	
	
	/**
	 * 积分操作签名
	 * @param requkey
	 * @param serviceId
	 * @param channelId
	 * @param localeId
	 * @param deviceGroupId
	 * @param deviceMac
	 * @param deviceUniqueId
	 * @param score
	 * @param type
	 * @param tokenId
	 */
	public String CreateToMD5ToScore(String requkey, String serviceId,
			String channelId, String localeId, String deviceGroupId,
			String deviceMac, String deviceUniqueId, String score,
			String type, String tokenId) {
		return sign(requkey, serviceId, channelId, localeId, deviceGroupId, deviceMac, deviceUniqueId, score,
				type, tokenId);
	}
	
	/**
	 * 加密
	 * @param InBuffer
	 * @param key
	 */
	public String EncryptToDESFromKey(String InBuffer, String key) {
		// DES takes 8 key bytes, so a shorter key returns "" without encrypting.
		if (InBuffer == null || key == null || key.length() < 8) {
			return "";
		}
		return DK_CreateSecret.EncryptByDESFromStringKey(InBuffer, key);
	}
	
	/**
	 * 解密
	 * @param InBuffer
	 */
	public String DecryptByDESFromKey(String InBuffer) {
		// The input is trimmed before decrypting. A null input, a null SecretKey or a null result
		// all give "".
		String out = InBuffer == null || Brasaria_Statics.SecretKey == null ? null
				: DK_CreateSecret.DecryptByDESFromStringKey(InBuffer.trim(), Brasaria_Statics.SecretKey);
		return out == null ? "" : out;
	}
	
	public native void AnalysisAppinfo(String data);
	
	public String getPublicKey() {
		return PUBLIC_KEY;
	}

	public native String getPublicKey_local();
	
	/**
	 * 加密游戏内数据
	 * @param JniInteger
	 */
	public static String EncryptGameData(float JniInteger) {
		return DK_CreateSecret.EncryptByDESFromStringKey(Float.toString(JniInteger), PUBLIC_KEY);
	}
	
	/**
	 * 解密游戏内数据
	 * @param InBuffer
	 */
	public static float DecryptGameData(String InBuffer) {
		try {
			// Any decrypt or parse failure reads as 0.0f, the same value as a stored zero.
			return Float.parseFloat(DK_CreateSecret.DecryptByDESFromStringKey(InBuffer, PUBLIC_KEY));
		} catch (Exception e) {
			return 0.0f;
		}
	}

	/** MD5 sign rule: lower-case hex of MD5(arguments in order, null as "", then PUBLIC_KEY) */
	private static String sign(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			// null and "" sign alike, and the parts are joined with no separator, so ("ab","c")
			// and ("a","bc") give the same sign.
			sb.append(part == null ? "" : part);
		}
		try {
			return md5(sb.append(PUBLIC_KEY).toString().getBytes("UTF-8"));
		} catch (Exception e) {
			return "";
		}
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			// Each byte becomes two lower-case hex digits, so an MD5 result is 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
