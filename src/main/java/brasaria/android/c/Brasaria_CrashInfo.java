/*
 * Gathers device, network and app facts on Android and packs them into a header map for reports.
 * getHeader is the main consumer. It calls the phone, identity and version getters, turns each
 * empty value into "0" through getHeaderValue, and joins several of them into pipe-separated
 * fields. getDeviceUdid falls back from ANDROID_ID to IMEI to a random UUID kept in a file on
 * external storage, so a device keeps the same id across runs. The getters use the Context and
 * system services taken by the constructor, and getInstance keeps one shared instance built from
 * the first Context passed in.
 */
package brasaria.android.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_CrashInfo {
	private Context mContext;
	private TelephonyManager mTelephonyManager;
	private ConnectivityManager mConnectivityManager;
	/**
	 * Shared instance created lazily by getInstance; once it exists, later Context arguments are
	 * ignored.
	 */
	private static Brasaria_CrashInfo mBrasaria_CrashInfo;
	/**
	 * Directory appended to the external storage root by SaveDataToSD and GetDataFromSD. It starts
	 * and ends with a slash so that plain concatenation with the root and a file name forms the
	 * path.
	 */
	private static final String SD_Path = "/DCIM/data/o_our/";
	private static final String RandomUUIDFileName = "UUIDFile";

	public Brasaria_CrashInfo(Context act) {
		mContext = act;
		mTelephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static Brasaria_CrashInfo getInstance(Context context) {
		if (mBrasaria_CrashInfo == null) {
			mBrasaria_CrashInfo = new Brasaria_CrashInfo(context);
		}
		return mBrasaria_CrashInfo;
	}

	/********** 手机参数 **********/
	public String getPhoneIMEI() {// 手机IMEI
		String result = "";
		// Without READ_PHONE_STATE on API 23 and later, the empty string is returned and
		// getDeviceId is never called.
		if (!checkREAD_PHONEPermission()) {
			return result;
		}
		try {
			result = mTelephonyManager.getDeviceId();
		} catch (Exception ae) {
			ae.printStackTrace();
		}
		return result;
	}

	/**
	 * Reports true below API 23 without checking, because runtime permissions start at 23. From 23
	 * on it asks the Context whether READ_PHONE_STATE is granted. The level is parsed back from
	 * the string that getAndroidVersion builds from SDK_INT.
	 */
	private boolean checkREAD_PHONEPermission() {
		boolean flag = true;
		int sdkVersion=Integer.parseInt(getAndroidVersion());
		Logs.i("msg","checkREAD_PHONEPermission, sdkVersion == "+sdkVersion);
		if (sdkVersion >= 23) {
			if (mContext
					.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				flag = false;
			}
		}
		return flag;
	}

	public String getPhoneMAC() {// 手机MAC地址
		String mac = "";
		try {
			WifiManager wifi = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
			Logs.i("msg","info.getMacAddress(), mac == "
					+ mac);
			// Accepts only the 17-character colon form (six pairs plus five colons) that is
			// neither all zeros nor 02:00:00:00:00:00; anything else falls through to reading the
			// interface files.
			if (mac != null && mac.length() == 17
					&& !"00:00:00:00:00:00".equals(mac)
					&& !"02:00:00:00:00:00".equals(mac)) {
				return mac;
			}

			mac = getMacAddress();
			Logs.i("msg","this.getMacAddress(), mac == "
					+ mac);
			if (mac != null && mac.length() == 17
					&& !"00:00:00:00:00:00".equals(mac)
					&& !"02:00:00:00:00:00".equals(mac)) {
				return mac;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached when both sources fail or throw, so callers get an empty string rather than
		// null.
		return "";
	}

	public String getPhoneNumber() {// phone number
		String result = "";
		if (!checkREAD_PHONEPermission()) {
			return result;
		}
		try {
			result = mTelephonyManager.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null or "0" line number is normalized to the empty string.
		if (result == null || "0".equals(result)) {
			result = "";
		}
		return result;
	}

	public String getPhoneIMSI() {// IMSI
		String result = "";
		return result;
	}

	public String getPhoneUA() {// 用户代理
		String ua = "";
		try {
			// Builds a throwaway WebView only to read its default user agent; any failure leaves
			// the empty string.
			WebView webview = new WebView(mContext);
			ua = webview.getSettings().getUserAgentString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ua;
	}

	public String getPhoneBrand() {// 手机品牌
		return Build.BRAND;
	}

	public String getPhoneModel() {// 型号
		return Build.MODEL;
	}

	public String getAndroidVersion() {
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	public String getFirmwareOS() {// 固件版本
		return Build.VERSION.RELEASE;
	}

	public String getSimType() {// sim类型
		// Starts at "0" so that a thrown exception yields "0"; otherwise getSimOperator's result
		// is passed through unchanged.
		String simtype = "0";
		try {
			simtype = mTelephonyManager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return simtype;
	}

	/** 网络参数 **/
	public String getDeviceType() {// 设备类型
		String type = "0";
		try {
			int PhoneType = mTelephonyManager.getPhoneType();
			// A device reporting no phone radio is treated as a tablet ("2"), and every other
			// phone type maps to "1". "0" remains only if the call throws.
			if (PhoneType == TelephonyManager.PHONE_TYPE_NONE) {// pad
				type = "2";
			} else {// android phone
				type = "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	/**
	 * Codes: "0" no known connection, "1" Wi-Fi, "2" mobile data on a non-WAP APN, "3" mobile data
	 * on a WAP APN. Tablets only check Wi-Fi; phones try Wi-Fi first, then mobile.
	 */
	public String getNetState() {// 网络连接状态
		String state = "0";// unknown
		if (getDeviceType().equals("2")) {// pad
			if (WifiNetIsEnable()) {
				state = "1";
			}
		} else {// phone
			if (WifiNetIsEnable()) {
				state = "1";
			} else if (MobileNetIsEnable()) {
				if (ApnIsNet()) {
					state = "2";
				} else {
					state = "3";
				}
			}
		}
		return state;
	}

	public boolean NetworkIsAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// True only for an active network that is both connected and available; no active network
		// gives false.
		if (network != null && network.getState() == NetworkInfo.State.CONNECTED
				&& network.isAvailable()) {
			return true;
		}
		return false;
	}

	public boolean MobileNetIsEnable() {
		boolean enable = false;
		NetworkInfo info = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Only the CONNECTED state counts; connecting or suspended states report false, and the
		// Wi-Fi check below uses the same rule.
		if (info.getState() == NetworkInfo.State.CONNECTED) {
			enable = true;
		}
		return enable;
	}

	public boolean WifiNetIsEnable() {
		boolean enable = false;
		NetworkInfo info = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info.getState() == NetworkInfo.State.CONNECTED) {
			enable = true;
		}
		return enable;
	}

	@SuppressLint("DefaultLocale")
	public boolean ApnIsNet() {
		boolean net = false;
		NetworkInfo info = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// The mobile network's extra info is read as the APN name and lowercased, so "CMWAP" and
		// "cmwap" match alike.
		String apnname = info.getExtraInfo();
		if (apnname != null) {
			apnname = apnname.toLowerCase();
		}
		// A null name counts as an internet APN; only a name containing "wap" makes this false.
		// For example, "cmnet" gives true and "uniwap" gives false.
		int i = apnname == null ? -1 : apnname.indexOf("wap");
		if (i < 0) {
			net = true;
		}
		return net;
	}

	public String getDeviceUdid() {
		String UUID = "";
		String androidId = Settings.Secure.getString(
				mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			// Prefers ANDROID_ID unless it is null or equals the excluded constant. It is hashed
			// with the name-based (MD5, version 3) UUID, so the same id always maps to the same
			// UUID string.
			if (androidId != null && !"9774d56d682e549c".equals(androidId)) {//9774d56d682e549c  默认ANDROID_ID
				UUID = java.util.UUID.nameUUIDFromBytes(
						androidId.getBytes("utf8")).toString();
			} else {
				// Next falls back to the IMEI, which is empty without READ_PHONE_STATE, and
				// finally to a stored random UUID.
				String strDeviveIMEI = getPhoneIMEI();
				if (!TextUtils.isEmpty(strDeviveIMEI)) {
					UUID = java.util.UUID.nameUUIDFromBytes(strDeviveIMEI
							.getBytes("utf8")).toString();
				} else {
					UUID = getRandomUUID();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return UUID;
	}

	private String getRandomUUID() {
		String strUUID = "";
		// Reuses bytes saved earlier so the random id stays stable across runs; a missing or empty
		// file reads back as null.
		byte result[] = this.GetDataFromSD(RandomUUIDFileName);
		if (result != null) {
			strUUID = new String(result);
		} else {
			strUUID = UUID.randomUUID().toString();
			// If the new UUID cannot be written, the empty string is returned rather than an id
			// that would change on the next call.
			if (!this.SaveDataToSD(strUUID.getBytes(), RandomUUIDFileName)) {
				strUUID = "";
			}
		}
		return strUUID;
	}

	/**
	 * Creates the directory and file when absent, then overwrites the file with the bytes. Returns
	 * false when storage is not mounted or any step throws.
	 */
	private boolean SaveDataToSD(byte[] b, String filename) {
		String SDCardPath = this.GetSDCardPath();
		if (SDCardPath != null) {
			try {
				String DataFilePath = SDCardPath + SD_Path;
				File f = new File(DataFilePath);
				File f_data = new File(DataFilePath + filename);
				if (!f.exists()) {
					Log.i("msg", "create DataFilePath");
					f.mkdirs();
				}
				if (!f_data.exists()) {
					Log.i("msg", "create DataFilePath/" + filename);
					f_data.createNewFile();
				}
				FileOutputStream fout = new FileOutputStream(f_data);
				try {
					fout.write(b);
				} finally {
					fout.close();
				}
				return true;
			} catch (Exception e) {
				Log.i("msg", "SaveDataToSD is err,e == " + e);
			}
		}
		return false;
	}

	/**
	 * Reads the whole file byte by byte. Returns null when storage is unmounted, when the file is
	 * missing or unreadable, or when it is empty.
	 */
	private byte[] GetDataFromSD(String filename) {
		byte[] b = null;
		String SDCardPath = this.GetSDCardPath();
		try {
			if (SDCardPath != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				String DataFilePath = SDCardPath + SD_Path;
				File f_data = new File(DataFilePath + filename);
				FileInputStream fis = new FileInputStream(f_data);
				int in;
				try {
					while ((in = fis.read()) != -1) {
						bos.write(in);
					}
				} finally {
					fis.close();
				}
				if (bos.size() > 0) {
					b = bos.toByteArray();
				}
				bos.close();
			}
		} catch (Exception e) {
			Log.i("msg", "GetDataFromSD is err,e == " + e);
			b = null;
		}
		return b;
	}

	/**
	 * Null unless external storage is in the mounted state; both file helpers check for null
	 * before building paths.
	 */
	private String GetSDCardPath() {
		String SDCardPath = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			SDCardPath = Environment.getExternalStorageDirectory().toString();
		}
		return SDCardPath;
	}

	/**
	 * First runs cat on the wlan0 address file and keeps the first line, trimmed. If that gives
	 * nothing, it reads the eth0 address file, uppercases it and keeps the first 17 characters.
	 */
	private String getMacAddress() {
		String macSerial = null;
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.i("msg",
					"getMacAddress from wlan0, Exception ex == "
							+ ex);
		}

		if (macSerial == null || "".equals(macSerial)) {
			try {
				// A file shorter than 17 characters makes substring throw a non-IOException, which
				// reaches getPhoneMAC's catch and ends in an empty result.
				macSerial = loadFileAsString("/sys/class/net/eth0/address")
						.toUpperCase().substring(0, 17);
			} catch (IOException e) {
				e.printStackTrace();
				macSerial = null;
			}
		}
		return macSerial;
	}

	/**
	 * Reads the whole file in 1024-char chunks and returns it unchanged, including any trailing
	 * newline.
	 */
	private String loadFileAsString(String filePath) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		try {
			char[] buf = new char[1024];
			int numRead = 0;
			while ((numRead = reader.read(buf)) != -1) {
				String readData = String.valueOf(buf, 0, numRead);
				fileData.append(readData);
			}
		} finally {
			reader.close();
		}
		return fileData.toString();
	}

	/**
	 * Returns the MD5 of the first signing certificate as 32 lowercase hex characters; any failure
	 * gives the empty string.
	 */
	public String getSign() {
		String str = "";
		try {
			PackageInfo localPackageInfo = mContext
					.getPackageManager().getPackageInfo(
							mContext
									.getPackageName(),
							PackageManager.GET_SIGNATURES);
			Signature localSignature = localPackageInfo.signatures[0];
			MessageDigest localMessageDigest = MessageDigest
					.getInstance("MD5");
			localMessageDigest.update(localSignature.toByteArray());
			str = toHex(localMessageDigest.digest());
		} catch (Exception localException) {
		}
		return str;
	}

	public String getGameVersion() {
		String str = "";
		try {
			// A missing package or a null version name throws, and the exception is swallowed so
			// the result is "".
			str = mContext
					.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionName
					.trim();
		} catch (Exception localException) {
		}
		return str;
	}

	/**
	 * Formats each byte as two lowercase hex digits. %x on a Byte prints the unsigned value, so -1
	 * appears as "ff". An empty array gives an empty string.
	 */
	private static String toHex(byte[] paramArrayOfByte) {
		StringBuffer localStringBuffer = new StringBuffer();
		for (int i = 0;; i++) {
			if (i >= paramArrayOfByte.length)
				return localStringBuffer.toString();
			Object[] arrayOfObject = new Object[1];
			arrayOfObject[0] = Byte.valueOf(paramArrayOfByte[i]);
			localStringBuffer.append(String.format("%02x", arrayOfObject));
		}
	}

	/**
	 * oUa has eight pipe-separated slots: a leading 0, model, firmware release, a "0" placeholder,
	 * UDID, SIM operator, base64 phone number and brand. version holds the SDK version, the game
	 * version and a placeholder, and device holds the MAC followed by "|0|0". Values from
	 * Brasaria_CrashHandler are copied as they are. Calling this may write the UUID file through
	 * getDeviceUdid.
	 */
	public HashMap<String, String> getHeader() {
		HashMap<String, String> map = new HashMap<String, String>();
		String oUa = "0|" + getHeaderValue(this.getPhoneModel()) + "|"
				+ getHeaderValue(this.getFirmwareOS()) + "|"
				+ getHeaderValue("") + "|"
				+ getHeaderValue(this.getDeviceUdid()) + "|"
				+ getHeaderValue(this.getSimType()) + "|"
				+ getHeaderValue(Brasaria_Statics.base64encode(this.getPhoneNumber())) + "|"
				+ getHeaderValue(this.getPhoneBrand());
		map.put("oUa", oUa);
		String version = getHeaderValue(Brasaria_Statics.SDKVER)
				+ "|"
				+ getHeaderValue(this.getGameVersion())
				+ "|"
				+ getHeaderValue("");
		map.put("version", version);
		map.put("oService", Brasaria_CrashHandler.getInstance().mServiceId);
		map.put("oChannel", Brasaria_CrashHandler.getInstance().mChannelId);
		String device = getHeaderValue(this.getPhoneMAC()) + "|0|0";
		map.put("device", device);
		map.put("oUser", "");
		map.put("oToken", "");
		map.put("oRole", "");
		map.put("oServer", "");
		map.put("actionId", "0");
		map.put("gameType", getHeaderValue(GameInfo.GameType));
		map.put("deviceGroupId", Brasaria_CrashHandler.getInstance().mDeviceGroupId);
		map.put("localeId", Brasaria_CrashHandler.getInstance().mLocaleId);
		map.put("deviceIM", getPhoneIMEI());
		return map;
	}

	/**
	 * Maps null or empty to "0" so that no pipe slot is blank. For example, an empty MAC gives
	 * device "0|0|0".
	 */
	private static String getHeaderValue(String value) {
		if (TextUtils.isEmpty(value)) {
			value = "0";
		}
		return value;
	}

	/**
	 * Reads an asset fully in 64-byte chunks and decodes it as UTF-8. Returns null for an empty
	 * asset or when opening or reading throws IOException.
	 */
	public String getFile_Assets(String filename) {
		String data = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream in = mContext.getAssets().open(filename);
			byte tmp[] = new byte[64];
			int l = 0;
			while ((l = in.read(tmp)) > -1) {
				bos.write(tmp, 0, l);
			}
			in.close();
			if (bos.size() > 0) {
				data = new String(bos.toByteArray(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e("info",
					"getFile_Assets is error, e == " + e);
		}
		return data;
	}
	
	/**
	 * Loads brasaria.cfg from the assets as Properties and returns the value for the key, or null
	 * when the file or key is missing or parsing fails.
	 */
	public String get_cfg_value(String key) {
		String data = getFile_Assets("brasaria.cfg");
		String value = null;
		if (data == null) {
			value = null;
		} else {
			Properties p = new Properties();
			try {
				ByteArrayInputStream bi = new ByteArrayInputStream(
						data.getBytes());
				p.load(bi);
				value = p.getProperty(key);
				if (value == null) {
					value = null;
				} else {
					// Properties.load reads bytes as ISO-8859-1, so turning the value back into
					// those bytes and decoding them as UTF-8 restores non-Latin text written raw
					// in the file.
					value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
				}
			} catch (Exception e) {
				Logs.e("info",
						"get_cfg_value is error, e == " + e);
			}
		}
		return value;
	}
	
	
	/**
	 * Runs getprop for the primary CPU ABI and joins its output lines, lowercased with the default
	 * locale. "armeabi" is returned only when exec or getting the stream throws before the builder
	 * exists; a process that prints nothing gives an empty string.
	 */
	public  String GetCpuABI() {
		Runtime runtime = Runtime.getRuntime();
		Process proc = null;
		StringBuilder sb = null;
		try {
			proc = runtime.exec("getprop ro.product.cpu.abi");
			InputStream inputstream = proc.getInputStream();
			InputStreamReader inputstreamreader = null;
			inputstreamreader = new InputStreamReader(inputstream);
			BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
			String line = "";
			sb = new StringBuilder(line);
			while((line = bufferedreader.readLine()) != null){
			sb.append(line);
			}
			bufferedreader.close();
			Log.i("info","  sb  = "+sb);
			// waitFor blocks until getprop exits. A non-zero exit code is only printed to stderr,
			// and the output is still used.
			if(proc.waitFor() != 0){
			System.err.println("exit value = " + proc.exitValue());
			}
			proc.destroy();
		} catch (IOException e) {
		e.printStackTrace();
		} catch (InterruptedException e) {
		e.printStackTrace();
		}
		String cpuinfo = "armeabi";
		if(sb != null){
			cpuinfo = sb.toString().toLowerCase(Locale.getDefault());  
		}
		return cpuinfo;
	}

}
