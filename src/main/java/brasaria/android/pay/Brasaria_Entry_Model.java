/*
 * Holds one shared set of SDK state: local settings read from the bundled brasaria.cfg asset, the
 * server init data, game, charge and user info, and a map of props keyed by id. Set the static
 * mActivity first, then call parseLocalData before getRequestParams. getRequestParams packs those
 * settings into JSON, encrypts it with a static key and appends a dk field. Server replies go to
 * netInitData, and praseProps refills the props map that getPropInfo reads.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.info.ChargeInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.PropInfo;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Entry_Model {
	private static Brasaria_Entry_Model mBrasaria_Entry_Model;
	
	/**
	 * Settings from the config asset; initUrl holds every address from the pipe-separated initUrl
	 * entry.
	 */
	public class LocalInitData {
		public String serviceId;
		public String channelId;
		public String deviceGroupId;
		public String localeId;
		public String[] initUrl;
		public String statisticsUrl;
		public String gscUrl;
		
		@Override
		public String toString() {
			// Only the count of init URLs is printed, 0 when none were parsed.
			return "serviceId = "+ serviceId + ";channelId = "+ channelId + ";deviceGroupId = "+ deviceGroupId
					+ ";localeId = "+ localeId + ";initUrl len = "+ (initUrl == null ? 0 : initUrl.length);
		}
	}
	
	/**
	 * Request kinds accepted by getRequestParams.
	 */
	public interface METHODS {
		public static final int INIT = 0;
		public static final int UPDATE = 1;
	}
	
	
	public LocalInitData localInitData = new LocalInitData();
	public NetInitData netInitData;
	public ChargeInfo mChargeInfo;
	public GameInfo mGameInfo;
	public Brasaria_UserInfo userInfo;
	public Brasaria_Account_HeartBeat mBrasaria_Account_HeartBeat;
	
	/**
	 * Maps propId to prop and is rebuilt on each praseProps call; a later entry with the same id
	 * replaces an earlier one.
	 */
	private HashMap<String, PropInfo> propsMap = new HashMap<String, PropInfo>();
	
	private Brasaria_Entry_Model(){
		
	}
	
	/**
	 * Creates the single instance on the first call, so every caller shares its fields.
	 */
	public static Brasaria_Entry_Model getInstance() {
		if (mBrasaria_Entry_Model == null) {
			mBrasaria_Entry_Model = new Brasaria_Entry_Model();
		}
		return mBrasaria_Entry_Model;
	}
	
	/**
	 * Used for assets, channel lookup, toasts and the signing key; must be set before
	 * parseLocalData or getRequestParams(INIT).
	 */
	public static Activity mActivity;
	
	/**
	 * Properties.load reads bytes as ISO-8859-1, so turning the value back into those bytes and
	 * decoding them as UTF-8 recovers non-Latin text. A missing key makes value null, getBytes
	 * throws, and null is returned.
	 */
	public static String getPropertyString(Properties props, String key) {
	    String value = props.getProperty(key);
	    try {
	      value = new String(value.getBytes("ISO-8859-1"), "UTF-8");
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return value;
	}
  
	public void parseLocalData() {
		
	    Properties props = new Properties();
	    try {
	    	InputStream in = new BufferedInputStream(mActivity.getAssets().open(
	    			"brasaria.cfg"));
	    		props.load(in);
	    		in.close();
	    	// Example: "a|b" becomes {"a","b"}; the pipe is escaped because split takes a regex.
	    	// An empty or absent entry leaves initUrl unchanged.
	    	String initurl = getPropertyString(props, "initUrl");
	    	if(!Brasaria_Statics.IsNull(initurl)) {
	    		localInitData.initUrl = initurl.split("\\|");
	    	}
	    	localInitData.serviceId = getPropertyString(props, "serviceId");
	    	// The channel from the app wins; the config's channelId is only a fallback when that
	    	// is empty.
	    	localInitData.channelId = Brasaria_Statics.getChannel(mActivity);
	    	if(Brasaria_Statics.IsNull(localInitData.channelId)){
	    		localInitData.channelId = getPropertyString(props, "channelId");
	    	}
	    	localInitData.deviceGroupId = getPropertyString(props, "deviceGroupId");
	    	localInitData.localeId = getPropertyString(props, "localeId");
	    	localInitData.statisticsUrl = getPropertyString(props, "initStatisticsUrl");
	    	localInitData.gscUrl = getPropertyString(props, "initGscUrl");
	      
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	Logs.e("info", "parseLocalData, e == " + e);
	    	Brasaria_Toast.makeText(mActivity, Brasaria_GetResId.GetString(mActivity, "brasaria_tip_cfgerror")
	    			, Toast.LENGTH_LONG);
	    }
	    
	    
	    
	}
	
	/** 解析服务器的数据*/
	public boolean parseNetInitData(String response){
		Logs.i("info", "start parseNetInitData response = "+ response);
		// netInitData must already be assigned before this is called.
		return netInitData.praseToBaseInfo(response);
	}
	
	/** 取得请求参数*/
	public String getRequestParams(int method, Bundle data){
		JSONObject jObject = null;
		String params = null;
		// Both branches differ only in interface id and their last field: INIT adds a signKey from
		// the native keystore, UPDATE adds the game version from mGameInfo. Unknown methods return
		// null.
		switch (method) {
		case METHODS.INIT:
			jObject = new JSONObject();
			try {
				
				jObject.put("interfaceId", "0015");
				jObject.put("serviceId", localInitData.serviceId);
				jObject.put("channelId", localInitData.channelId);
				jObject.put("localeId",localInitData.localeId);
				jObject.put("deviceGroupId", localInitData.deviceGroupId);
			    jObject.put("signKey", Brasaria_Entry.getInstance(mActivity).brasaria_jni.GetKeystoredes(mActivity));
			    
			    Logs.i("info", "netinit req params == " + jObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// A JSONException above still sends whatever fields were put before it.
			params = "jsonStr=" + 
					DK_CreateSecret.EncryptByDESFromStringKey(jObject.toString(), Brasaria_Statics.SecretKey) + 
					"&dk=" + Brasaria_Statics.SecretDK;
			return params;
			
		case METHODS.UPDATE:
			jObject = new JSONObject();
			try {
				jObject.put("interfaceId", "0018");
				jObject.put("serviceId", localInitData.serviceId);
				jObject.put("channelId", localInitData.channelId);
				jObject.put("localeId",localInitData.localeId);
				jObject.put("deviceGroupId", localInitData.deviceGroupId);
				jObject.put("version", mGameInfo.getGameVersion());
				
				Logs.i("info", "check update params:" + jObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			params = "jsonStr=" + 
					DK_CreateSecret.EncryptByDESFromStringKey(jObject.toString(), Brasaria_Statics.SecretKey) + 
					"&dk=" + Brasaria_Statics.SecretDK;
			return params;
			
		default:
			return null;
		}
	}
	
	public void praseProps(JSONObject jsonObject){
		propsMap.clear();
		try {
			// A missing props array throws and leaves the map empty, since it was cleared first;
			// entries that parse to null are skipped.
			JSONArray propsArray = jsonObject.getJSONArray("props");
			int size = propsArray.length();
			if(size > 0){
				ArrayList<PropInfo> props = new ArrayList<PropInfo>();
				PropInfo propInfo = null;
				for(int i = 0; i < size; i++){
					propInfo = PropInfo.praseToPropInfo(propsArray.getJSONObject(i));
					if(propInfo != null) {
						props.add(propInfo);
						propsMap.put(propInfo.propId, propInfo);
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  
	public PropInfo getPropInfo(String propId) {
		Logs.i("info", "propsMap, Size == "+ propsMap.size() + ", propId = "+ propId);
		// Returns null for an unknown id or before props are parsed.
		return propsMap.get(propId);
	}
	
	public boolean isLogin() {
		// Logged in only when the user id is non-null and non-empty.
		if(userInfo.getUserID() != null	
				&& !"".equals(userInfo.getUserID())) {
			return true;
		}
		return false;
	}
}
