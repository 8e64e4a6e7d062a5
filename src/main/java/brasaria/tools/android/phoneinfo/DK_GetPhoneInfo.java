/*
 * Gathers device, SIM, network and screen details for an Activity, returning empty strings or
 * default codes when a permission is missing or a system call throws. Each instance wraps the
 * Activity's telephony and connectivity services. getInstance keeps one cached instance and builds
 * a new one whenever it is passed a different Activity. The device ID comes from a name-based UUID
 * of ANDROID_ID or of the telephony device ID. When neither can be used, it falls back to a random
 * UUID stored in a file on external storage, so later calls read the same value back. The MAC
 * address is taken from WifiManager first and then from files under /sys/class/net.
 */
package brasaria.tools.android.phoneinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

/** 
 * 
 * 获取手机基本信息
 */
public class DK_GetPhoneInfo {
	/**
	 * Shared instance returned by getInstance; it is replaced whenever a different Activity is
	 * passed in.
	 */
	private static DK_GetPhoneInfo mDK_GetPhoneInfo = null;
	private static final String RandomUUIDFileName = "UUIDFile";
	/**
	 * Appended to the external storage root to form the directory that holds the UUID file.
	 */
	private final static String SD_Path = "/DCIM/data/o_our/";
	private Activity mActivity;
	private TelephonyManager mTelephonyManager=null; 
	private ConnectivityManager mConnectivityManager=null;

	public DK_GetPhoneInfo(Activity act) {
		this.mActivity = act;
		this.mTelephonyManager = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		this.mConnectivityManager = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static DK_GetPhoneInfo getInstance(Activity context) {
		if (mDK_GetPhoneInfo == null || mDK_GetPhoneInfo.mActivity != context) {
			mDK_GetPhoneInfo = new DK_GetPhoneInfo(context);
		}
		return mDK_GetPhoneInfo;
	}

	/*
	 * 获取手机imei
	 */
	public String getPhoneIMEI() {
		// The empty default is returned only when the permission is missing; if getDeviceId itself
		// returns null, that null is passed through.
		String imei = "";
		if (!checkREAD_PHONEPermission()) {
			return imei;
		}
		try {
			imei = mTelephonyManager.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei;
	}
	
	/**
	 * 动态权限:获取手机状态权限
	 * @return
	 */
	private boolean checkREAD_PHONEPermission()
    {
		boolean ischeck = true;
    	// getAndroidVersion is SDK_INT as a string, so both checks test the same number. Below API
    	// 23 (M), permissions are granted at install time, so no runtime check is needed.
    	if(Integer.parseInt(getAndroidVersion()) < Build.VERSION_CODES.M)
    	{
    		//6.0以下的版本
    		return true;
    	}
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    	{
    		ischeck = false;
    		
    		//使用动态权限获取
    		int mPermission= mActivity.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
    		
    		if(mPermission == PackageManager.PERMISSION_GRANTED)
    		{
    			ischeck = true;
    		}
    	}
    	return ischeck;
    }
	
	/**
	 * 动态权限:SD卡写入权限
	 * @return
	 */
	private boolean check_WRITE_EXTERNAL_STORAGE_Permission()
    {
		boolean ischeck = true;
    	if(Integer.parseInt(getAndroidVersion()) < Build.VERSION_CODES.M)
    	{
    		//6.0以下的版本
    		return true;
    	}
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
    	{
    		ischeck = false;
    		
    		//使用动态权限获取
    		int mPermission= mActivity.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
    		
    		if(mPermission == PackageManager.PERMISSION_GRANTED)
    		{
    			ischeck = true;
    		}
    	}
    	return ischeck;
    }

	/*
	 * 获取手机Mac地址
	 */
	public String getPhoneMAC() {
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac=info.getMacAddress();
			Log.i("msg", "info.getMacAddress(), mac == " + mac);
			// A value is accepted only if it is 17 characters long, i.e. six colon-separated hex
			// pairs, and is not one of the two excluded constant addresses. Otherwise the
			// system-file lookup is tried next.
			if(mac!=null && mac.length()==17 && !"00:00:00:00:00:00".equals(mac) && !"02:00:00:00:00:00".equals(mac)){
				return mac;
			}
			
			mac=getMacAddress();
			if(mac!=null && mac.length()==17 && !"00:00:00:00:00:00".equals(mac) && !"02:00:00:00:00:00".equals(mac)){
				return mac;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return "";
	}

	/*
	 * 获取手机号码
	 */
	public String getPhoneNumber() {
		String PhoneNumber=null;
		if (!checkREAD_PHONEPermission()) {
			return "";
		}
		try {
			PhoneNumber = mTelephonyManager.getLine1Number();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Both null and "0" are turned into "", so callers never see null from this method.
		if(PhoneNumber==null || "0".equals(PhoneNumber)){
			PhoneNumber="";
		}
		return PhoneNumber;
	}

	/*
	 * 获取IMSI，固定返回空字符串
	 */
	public String getPhoneIMSI() {
		return "";
	}

	/**
	 * 获取手机浏览器User-Agent 
	 * @return
	 */
	public String getPhoneUA() {
		String Ua="";
		try{
			WebView webview;  
	        webview = new WebView(mActivity);  
	        WebSettings settings = webview.getSettings();  
	        Ua=settings.getUserAgentString();
		}catch(Exception err){
			err.printStackTrace();
		}
		return Ua;
	}
	
	/*
	 * 获取手机品牌
	 */
	public String getPhoneBrand() {
		return Build.BRAND;
	}
	/*
	 * 获取手机型号
	 */
	public String getPhoneModel() {
		return Build.MODEL;
	}

	/*
	 * 获取手机版本
	 */
	public String getAndroidVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}
	
	/**
	 * 获取系统固件版本该平台用于区分
	 * 
	 * @return
	 */
	public String getFirmwareOS() {
		return Build.VERSION.RELEASE;
	}

	public String getSimType() {
		// "0" survives only if getSimOperator throws; otherwise its result is returned unchanged,
		// including null or empty.
		String simtype = "0";
		try {
			simtype = mTelephonyManager.getSimOperator();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return simtype;
	}
	
	public String getDeviceType() {
		String type = "0";
		try {
			int PhoneType=mTelephonyManager.getPhoneType();
			// A device whose radio reports PHONE_TYPE_NONE gets "2", any other phone type gets
			// "1", and "0" means the call threw. getNetState uses "2" to skip the mobile-network
			// checks.
			if(PhoneType==TelephonyManager.PHONE_TYPE_NONE){
				type="2";
			}else{
				type="1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return type;
	}

	/*
	 * 当前网络状态
	 * 0：无网络
	 * 1：在wifi
	 * 2：在net
	 * 3：在wap
	 */
	public String getNetState() {
		// Example trace: a phone with Wi-Fi off, mobile connected and APN extra info "internet"
		// has no "wap" in it, so ApnIsNet is true and the result is "2". With APN info "xyz.wap"
		// the result would be "3".
		String NetState = "0";
		if(getDeviceType().equals("2"))
		{
			if(WifiNetIsEnable())
			{
				NetState = "1";
			}
		}
		else
		{
			if(WifiNetIsEnable())
			{
				NetState = "1";
			}
			else if(MobileNetIsEnable())
			{
				if(ApnIsNet())
					NetState = "2";
				else
					NetState = "3";
			}
		}
		return NetState;
	}

	/*
	 * 返回连接状态
	 * true:网络已获取
	 * false:网络未知或无网络
	 */
	public boolean NetworkIsAvailable() {
		boolean Connect = false;
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ne = cm.getActiveNetworkInfo();
		
		if (ne == null) {
			return Connect;
		}
		// The network must be both in the CONNECTED state and reported as available; a null active
		// network counts as not connected.
		if (ne.getState() == NetworkInfo.State.CONNECTED && ne.isAvailable()) {
			Connect = true;
		}
		return Connect;
	}

	/**
	 * 通过网络接口取移动网络信息 判断手机是否接入移动网络
	 *
	 */
	public boolean MobileNetIsEnable() {
		NetworkInfo nf = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return nf.getState() == NetworkInfo.State.CONNECTED ? true : false;
	}

	/**
	 * 通过网络接口取wifi网络信息 判断手机是否接入wifi网络
	 *
	 */
	public boolean WifiNetIsEnable() {
		NetworkInfo nf = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return nf.getState() == NetworkInfo.State.CONNECTED ? true : false;
	}

	@SuppressLint("DefaultLocale")
	public boolean ApnIsNet() {
		String name = null;
		boolean netstate = false;
			
		NetworkInfo bf = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Extra info for a mobile network is compared case-insensitively, so "Foo.WAP" counts as
		// wap.
		name = bf.getExtraInfo();
		if (name != null) {
			name = name.toLowerCase();
		}
		// A missing APN name is treated as a plain net connection, not wap.
		if (name == null || name.indexOf("wap") < 0) {
			netstate = true;
		}
		
		return netstate;
	}
	
	/**
	 * 获取手机的唯一标识udid(带“-”)
	 * @return
	 */
	public String getDeviceUdid(){
		String id = "";
		String androidid = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		try
		{
			// nameUUIDFromBytes builds a version-3 (MD5) UUID, so the same ANDROID_ID always gives
			// the same ID. The one excluded ANDROID_ID value falls through to the device ID
			// instead.
			if(androidid != null && !"9774d56d682e549c".equals(androidid))
			{
				id = UUID.nameUUIDFromBytes(androidid.getBytes("utf8")).toString();
			}
			else
			{
				String deviceid = null;
				if(checkREAD_PHONEPermission()){
					TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
					deviceid = tm.getDeviceId();
					if(deviceid != null)
					{
						id = UUID.nameUUIDFromBytes(deviceid.getBytes("utf8")).toString();
					}
					else
					{
						// When no device ID is available, the file-backed random UUID is used; it
						// is "" if storage permission is missing or saving fails.
						id = getRandomUUID();
					}
				}else{
					id = getRandomUUID();
				}
			}
		} catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}	
		return id;
	}
	
	/**
	 * 在SD卡上存一个假的UUID
	 * @return
	 */
    private String getRandomUUID(){
    	String id = "";
    	if(!check_WRITE_EXTERNAL_STORAGE_Permission()){
			return id;
		}
        // A stored file is decoded with the platform default charset. A missing or empty file
        // reads as null, so a new UUID is generated and saved.
        byte [] b = GetDataFromSD(RandomUUIDFileName);
        if(b != null )
        	id = new String(b);
        else
        {
        	id = UUID.randomUUID().toString();
        	// If the new UUID cannot be saved, "" is returned rather than an ID that would change
        	// on the next call.
        	if(!SaveDataToSD(id.getBytes(), RandomUUIDFileName)){
        		return "";
        	}
        }
        return id;
    }
    
    /**
     * Creates the directory and file when they are missing and then overwrites the file's
     * contents. It returns false when external storage is not mounted or when any step throws.
     */
    private boolean SaveDataToSD(byte [] b, String filename)
    {
        String SDCardPath = GetSDCardPath();
        if(SDCardPath == null)
        	return false;
        try {
        	String DataFilePath = SDCardPath + SD_Path;
        	File f = new File(DataFilePath);         
        	File f_data = new File(DataFilePath + filename);
        	
        	if(!f.exists()){
        		Log.i("msg", "create DataFilePath");
        		f.mkdirs();
        	}
        	if(!f_data.exists()){
        		Log.i("msg", "create DataFilePath/" + filename);
        		f_data.createNewFile();
        	}
        	
            FileOutputStream fout = new FileOutputStream(f_data);
            fout.write(b);
            fout.close();
        }
        catch(Exception e)
        {
        	Log.i("msg", "SaveDataToSD is err,e == " + e);
            return false;
        }
        return true;
    }
    
    private byte [] GetDataFromSD(String filename)
    {
    	byte [] b = null;
        String SDCardPath = GetSDCardPath();
        if(SDCardPath == null)
        	return b;
        try {
        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
        	
	    	String DataFilePath = SDCardPath + SD_Path;
	    	File f_data = new File(DataFilePath + filename);
	        FileInputStream fis = new FileInputStream(f_data);
            int in;
            // Reads one byte at a time until end of file; a zero-length file leaves b null.
            while((in = fis.read()) != -1)
            	bos.write(in);
            if(bos.size() > 0)
            	b = bos.toByteArray();
            bos.close();
            fis.close();
        }
        catch(Exception e)
        {
       		Log.i("msg", "GetDataFromSD is err,e == " + e);
       		b = null;
        }
        return b;
    }
    
    /**
     * Returns null unless external storage is in the MEDIA_MOUNTED state, and both file helpers
     * treat that null as failure.
     */
    private String GetSDCardPath() {
        String pathRet = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdCardDir = Environment.getExternalStorageDirectory();// 获取外存目录    
            pathRet = sdCardDir.toString();
        }
        return pathRet;    
    }
    
    /**
     * 获取手机屏幕分辨率
     * @return 
     */
    public String getScreenSize(){
    	DisplayMetrics mDisplayMetrics = new DisplayMetrics();  
    	mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
    	int W = mDisplayMetrics.widthPixels;  
        int H = mDisplayMetrics.heightPixels;
        // Formatted as width*height in pixels of the default display, for example "1080*1920".
        return W+"*"+H;
    }
    
    /**
     * 获取MacAddress
     * @return
     */
    @SuppressWarnings("resource")
	private String getMacAddress()  
	{  
		String macSerial = null;  
		String str = "";  
				
		try 
		{  
			// Runs a shell cat of the wlan0 address file and keeps only the first line, trimmed.
			Process pp=Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());  
			LineNumberReader input = new LineNumberReader(ir);  
			for (; null != str;) 
			{  
				str = input.readLine();  
				if (str != null) 
				{  
					macSerial = str.trim();// 去空格
					Log.i("msg", "getMacAddress from wlan0, mac == " + macSerial);
					break;  
				}  
			}  
			input.close();
			pp.destroy();
		} 
		catch (Exception ex)  
		{  
			ex.printStackTrace();
			Log.e("msg", "getMacAddress from wlan0, Exception ex == " + ex);
		}
		
		// The eth0 fallback runs when wlan0 gave nothing or one of the two excluded addresses. Its
		// text is upper-cased and cut to 17 characters, which drops the trailing newline. A
		// shorter file makes substring throw, which is caught and leaves the wlan0 value.
		if(macSerial == null || "".equals(macSerial) || "00:00:00:00:00:00".equals(macSerial) || "02:00:00:00:00:00".equals(macSerial))
		{
			try
			{
				macSerial=loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17); 
				Log.i("msg", "getMacAddress from eth0, mac == " + macSerial);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				Log.e("msg", "getMacAddress from eth0, Exception ex == " + e);
			}  
		}
				
		return macSerial;
	}
	
    /**
     * 获取文件信息
     * @param filePath
     * @return
     * @throws IOException
     */
	private String loadFileAsString(String filePath) throws IOException{
		 	// Reads the whole file in 1024-character chunks and returns it with line endings kept.
		 	StringBuffer fileData = new StringBuffer(1000); 
		 	BufferedReader reader = new BufferedReader( new FileReader(filePath));
		 	char[] buf = new char[1024];    
		 	int numRead = 0;    
		 	while ((numRead = reader.read(buf)) != -1) {   
		 		String readData = String.valueOf(buf, 0, numRead);   
		 		fileData.append(readData);    
		 	}    
		 	reader.close();    
		 	return fileData.toString();   
	}
	
	@SuppressLint("NewApi")
	private String getLocalMacAddressFromIp(Context context)
	{
	    String mac_s= "";
	    try {
	        byte[] mac;
	        NetworkInterface ne=NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIpAddress()));
	        mac = ne.getHardwareAddress();
	        mac_s = byte2hex(mac);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return mac_s;
	}
	
	private String getLocalIpAddress() {

	    try {
	        // Returns the first non-loopback address in enumeration order, which may be IPv4 or
	        // IPv6. It returns null when there is none or when enumeration throws.
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                    return inetAddress.getHostAddress();
	                }
	            }
	        }
	    } catch (SocketException ex) {
	        ex.printStackTrace();
	    }
	    return null;
	}
	
	
	private String byte2hex(byte[] b) {

	    StringBuffer buffer = new StringBuffer();
	    int len=b.length;
	    String str;
	    for (int i = 0; i <len; i++) {
	    	if (i != 0){
                buffer.append(':');
            }

	        // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString gives
	        // "ff" rather than "ffffffff".
	        str = Integer.toHexString(b[i] & 0xFF);
	        if (str.length() == 1)
	        {
	            // 0+str concatenates to a string, padding "a" to "0a". For example, bytes {0x0A,
	            // 0xFF} become "0A:FF" after upper-casing.
	            str = 0+str;
	        }
	        buffer.append(str);
	    }
	    return buffer.toString().toUpperCase();
	}
}
