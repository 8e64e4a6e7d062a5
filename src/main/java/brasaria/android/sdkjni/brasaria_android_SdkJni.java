package brasaria.android.sdkjni;

import android.content.Context;

public class brasaria_android_SdkJni {
	
	public native String sendSms(int m);
	
	public native String SmsSendSuccess(int m);
	
	public native String SmsSendFail(int m);
	
	public native String SmsDataParse(String malStr, String conet);
	
	public native String RunSign(Context ctx);
	
	public native String GetKeystore(Context ctx);
	
	public native String GetKeystoredes(Context ctx);
	
	public native String CreateToMD5(String infomac, String prodependId,
			String channel, String deviceuniqueId, String locale,
			String orderId, String phoneNum, String callbackUrl,
			String opPrice, String opName, String opCode);
	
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
	public native String CreateToMD5ToScore(String requkey, String serviceId,
			String channelId, String localeId, String deviceGroupId,
			String deviceMac, String deviceUniqueId, String score,
			String type, String tokenId);
	
	/**
	 * 加密
	 * @param InBuffer
	 * @param key
	 */
	public native String EncryptToDESFromKey(String InBuffer, String key);
	
	/**
	 * 解密
	 * @param InBuffer
	 */
	public native String DecryptByDESFromKey(String InBuffer);
	
	public native void AnalysisAppinfo(String data);
	
	public native String getPublicKey();

	public native String getPublicKey_local();
	
	/**
	 * 加密游戏内数据
	 * @param JniInteger
	 */
	public static native String EncryptGameData(float JniInteger);
	
	/**
	 * 解密游戏内数据
	 * @param InBuffer
	 */
	public static native float DecryptGameData(String InBuffer);
}
