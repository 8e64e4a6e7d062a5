/*
 * Builds JSON request bodies for three billing-server calls (charge info, prop list and gift
 * exchange), sends them DES-encrypted on an AsyncTask, and passes the decrypted reply's status,
 * reset and options to a listener. Each start_* method calls the listener's start(), checks the
 * billing URL, sets flag, and then serializes a request. That request's "common" header comes from
 * ReqData_head, whose interfaceId depends on flag, so flag must be set before the request is
 * built. ExecuteTask runs GetData off the UI thread and Response on it. The listener, extend
 * params, game URL and flag are instance fields, so a reply is delivered to whichever listener was
 * set last on this instance.
 */
package brasaria.android.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.GameInfo;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.PropInfo;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Charge_GetChargeInfo {
	private static final String Log_Tag = "Brasaria_Charge_GetChargeInfo ==>";
	/**
	 * Built once in the constructor as the server base URL plus a fixed path. When IsNull holds
	 * for it, each start_* method fails at once with reset -2 and sends nothing.
	 */
	private String GetBilling_Url;
	private Context mContext;
	private ExecuteTask mTask;
	
	/**
	 * Read by ReadData_head to choose interfaceId; each start_* method sets it just before
	 * building its request.
	 */
	private int flag;
	private static final int net_flag_getcharge = 0; 
	private static final int net_flag_getproplist = 1; 
	private static final int net_flag_GiftExchange = 2; 
	private Brasaria_UserInfo mUserInfo;
	private GameInfo mGameInfo;
	private GetChargeInfo_Listener mListener;
	private PropInfo mPropInfo;
	/**
	 * Saved by both charge start methods and sent as options.deliverUrl.
	 */
	private String Gameurl;	//游戏回调地址
	private String ExtendParams;	//扩展参数
	
	
	/**
	 * start() runs before the URL check; GetChargeInfo_Res receives a code, the reset value and
	 * the reply's options object, which is null when no reply was parsed.
	 */
	public interface GetChargeInfo_Listener{
		public void start();
		public void GetChargeInfo_Res(int code, int reset, JSONObject data);	
	}
	
	/**
	 * Used as the code when the URL is missing or no reply text came back; on a parsed reply the
	 * code is the server's status instead.
	 */
	public static final int GetChargeInfo_Fail = -1;
	public static final int GetChargeInfo_Success = 1000;
	
	
	/**
	 * The entry model singleton must already hold init data, user info and game info, since the
	 * URL and both info objects are read here only once.
	 */
	public Brasaria_Charge_GetChargeInfo(Context c){
		mContext = c;
		GetBilling_Url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url() + "/gameClient/main.do";
		mUserInfo = Brasaria_Entry_Model.getInstance().userInfo;
		mGameInfo = Brasaria_Entry_Model.getInstance().mGameInfo;
	}
	
	
	public void start_getChargeInfo(String propid, String Params, String gameurl, GetChargeInfo_Listener GCI_Listener){
		// If no prop matches propid, mPropInfo is null, ReqData_getChargeInfo returns null,
		// GetData returns null, and the listener gets Fail with reset -1.
		mPropInfo = Brasaria_Entry_Model.getInstance().getPropInfo(propid);
		
		ExtendParams = Params;
		Gameurl = gameurl;
		mListener = GCI_Listener;
		if(mListener != null){
			mListener.start();
		}
		
		// Missing billing URL: shows a toast and reports Fail with reset -2, the same value as
		// Brasaria_ErrorCode.SDK_Error_Url.
		if(Brasaria_Statics.IsNull(GetBilling_Url)){
			Brasaria_Toast.makeText(
					mContext, 
					mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")), 
					Toast.LENGTH_SHORT);
			mListener.GetChargeInfo_Res(GetChargeInfo_Fail, -2, null);
		}else{
			// Must be set before ReqData_getChargeInfo runs, because that call reads flag through
			// ReqData_head.
			flag = net_flag_getcharge;
			mTask = new ExecuteTask();
			mTask.execute(ReqData_getChargeInfo());
		}
	}
	
	
	//增加发送数据
	public void start_getChargeInfo_new(String propid,String propname,String propcount,String chargeCash, String currencyType,
			String Params, String gameurl, String virtualCoinUnit, String virtualCoin,GetChargeInfo_Listener GCI_Listener, String rolelv, String roleviplv){
		// Sends caller-supplied price, currency, count, virtual coin and role levels. Unlike
		// start_getChargeInfo, building the request does not depend on a prop being found for
		// propid.
		mPropInfo = Brasaria_Entry_Model.getInstance().getPropInfo(propid);
		
		ExtendParams = Params;
		Gameurl = gameurl;
		mListener = GCI_Listener;
		if(mListener != null){
			mListener.start();
		}
		
		if(Brasaria_Statics.IsNull(GetBilling_Url)){
			Brasaria_Toast.makeText(
					mContext, 
					mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")), 
					Toast.LENGTH_SHORT);
			mListener.GetChargeInfo_Res(GetChargeInfo_Fail, -2, null);
		}else{
			flag = net_flag_getcharge;
			mTask = new ExecuteTask();
			mTask.execute(ReqData_getChargeInfo_new(propid,propname,propcount,chargeCash,currencyType,virtualCoinUnit,virtualCoin, rolelv, roleviplv));
		}
	}
	
	
	/**
	 * 网络请求参数生成
	 */
	String desc = "";
	/**
	 * Every string field passes through isStringNull, so a null becomes "". The exceptions are
	 * chargeCash and currencyType, and with org.json a null value leaves those keys out. If a
	 * JSONException occurs, it is only printed, and whatever was added so far is still returned.
	 */
	private String ReqData_getChargeInfo_new(String propid,String propname,String propcount,String chargeCash, String currencyType,
			String virtualCoinUnit, String virtualCoin, String rolelv, String roleviplv){
		JSONObject jObject = new JSONObject(); 
		JSONObject head_jsonobj = null;
	    JSONObject options_jsonobj = new JSONObject();
	    
	    try {
	    	options_jsonobj.put("chargeCash", chargeCash);			//充值金额
		    options_jsonobj.put("currencyType", currencyType );		//货币类型
		    options_jsonobj.put("propId", isStringNull(propid));
		    // Empty or null virtual coin values are sent as "-1" rather than "".
		    options_jsonobj.put("virtualCoinUnit",isStringNull_2(virtualCoinUnit));		//虚拟代币单位
		    options_jsonobj.put("virtualCoin",isStringNull_2(virtualCoin));				//虚拟代币数量
		    // Count "1" keeps the bare name. Any other count is prefixed, so count "3" and name
		    // "Gem" give "3Gem".
		    options_jsonobj.put("propName", isStringNull("1".equals(propcount) ? propname : (propcount+propname)));
		    options_jsonobj.put("propCount", isStringNull(propcount));
		    options_jsonobj.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));
		    options_jsonobj.put("userId", isStringNull(mUserInfo.getUserID()));
		    options_jsonobj.put("roleId", isStringNull(mGameInfo.getRoleId()));
		    options_jsonobj.put("roleName", isStringNull(mGameInfo.getRoleName()));
		    options_jsonobj.put("gameType", isStringNull(GameInfo.GameType));
		    options_jsonobj.put("gameServerId", isStringNull(mGameInfo.getGameServerId()));		    
		    options_jsonobj.put("gameClientVersion", isStringNull(mGameInfo.getGameVersion()));	
		    options_jsonobj.put("extendParams", isStringNull(ExtendParams));
		    options_jsonobj.put("deliverUrl", isStringNull(Gameurl));
		    // A missing level becomes "-": rolelv "30" with no VIP level gives "30|-".
		    String rlv = Brasaria_Statics.IsNull(rolelv) ? "-" : rolelv;
		    String rvlv = Brasaria_Statics.IsNull(roleviplv) ? "-" : roleviplv;
		    options_jsonobj.put("netGameExtendInfo", rlv +"|" + rvlv);

		    
		    head_jsonobj = ReqData_head();
		    jObject.put("common", head_jsonobj);		    
		    jObject.put("options", options_jsonobj);		
		    
	    } catch (JSONException e) {
			e.printStackTrace();
		}
	    Logs.i("info", Log_Tag + "ReqData_getChargeInfo()  = " +jObject.toString());
		return jObject.toString();
	}
	
	
	/**
	 * 获取道具列表
	 */
	public void start_getPropList(GetChargeInfo_Listener GCI_Listener){
		// The prop list request sends only the common header, with an empty options object.
		mListener = GCI_Listener;
		if(mListener != null){
			mListener.start();
		}
		
		if(Brasaria_Statics.IsNull(GetBilling_Url)){
			Brasaria_Toast.makeText(
					mContext, 
					mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")), 
					Toast.LENGTH_SHORT);
			mListener.GetChargeInfo_Res(GetChargeInfo_Fail, -2, null);
		}else{
			flag = net_flag_getproplist;
			mTask = new ExecuteTask();
			mTask.execute(ReqData_getPropList());
		}
	}
		
	
	/**
	 * interfaceId is chosen by flag; any other flag value leaves the key out. idfa and
	 * deviceUniqueId are sent as empty strings, while mac and phone number come from the static
	 * phone-info map, with null replaced by "".
	 */
	private JSONObject ReqData_head(){
		JSONObject head_jsonobj = new JSONObject();
		// head
		try {
            JSONObject head_device_jsonobj = new JSONObject();
            
            if(flag == net_flag_getcharge){
            	head_jsonobj.put("interfaceId", "0002");
            }else if(flag == net_flag_getproplist){
            	head_jsonobj.put("interfaceId", "0001");
            }else if(flag == net_flag_GiftExchange) {
            	head_jsonobj.put("interfaceId", "0008");
            }
            
            head_jsonobj.put("tokenId", isStringNull(mUserInfo.getUserToken()));			//Token.账户登录tokenId
            head_jsonobj.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));		//Service_id.服务id
            head_jsonobj.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));		//渠道
            head_jsonobj.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));	//设备组
            head_jsonobj.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));			//语言
            
            head_device_jsonobj.put("mac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
            head_device_jsonobj.put("idfa", "");									//IOS平台参数，标识广告ID
            head_device_jsonobj.put("deviceUniqueId", "");					//设备唯一标识
            head_device_jsonobj.put("phoneNum", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_number")));									//手机号码
            
            head_jsonobj.put("device", head_device_jsonobj);
            
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return head_jsonobj;
	}
	
	
	/**
	 * 网络请求参数生成
	 */
	private String ReqData_getChargeInfo(){
		// Returning null makes GetData skip the HTTP call, which ends as a Fail callback with
		// reset -1.
		if(mPropInfo == null)
			return null;
		
		JSONObject jObject = new JSONObject(); 
		JSONObject head_jsonobj = null;
	    JSONObject options_jsonobj = new JSONObject();
	    
	    try {
	    	options_jsonobj.put("packId", isStringNull(mPropInfo.packId));		//计费包标识
	    	options_jsonobj.put("propId", isStringNull(mPropInfo.propId));		//道具id
		    options_jsonobj.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));
		    options_jsonobj.put("userId", isStringNull(mUserInfo.getUserID()));
		    options_jsonobj.put("roleId", isStringNull(mGameInfo.getRoleId()));
		    options_jsonobj.put("roleName", isStringNull(mGameInfo.getRoleName()));
		    options_jsonobj.put("gameType", isStringNull(GameInfo.GameType));
		    options_jsonobj.put("gameServerId", isStringNull(mGameInfo.getGameServerId()));
		    options_jsonobj.put("gameClientVersion", isStringNull(mGameInfo.getGameVersion()));	
		    options_jsonobj.put("extendParams", isStringNull(ExtendParams));
		    options_jsonobj.put("deliverUrl", isStringNull(Gameurl));

		    
		    head_jsonobj = ReqData_head();
		    jObject.put("common", head_jsonobj);		    
		    jObject.put("options", options_jsonobj);		
		    
	    } catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    Logs.i("info", Log_Tag + "ReqData_getChargeInfo()  = " +jObject.toString());
		return jObject.toString();
	}
	
	
	/**
	 * 网络请求参数生成
	 */
	private String ReqData_getPropList(){
		// Header only; the empty options object is still sent so the body has the same two keys as
		// the other requests.
		JSONObject jObject = new JSONObject(); 
		JSONObject head_jsonobj = null;
	    JSONObject options_jsonobj = new JSONObject();
	    
	    try {   
		    head_jsonobj = ReqData_head();
		    jObject.put("common", head_jsonobj);		    
		    jObject.put("options", options_jsonobj);		
		    
	    } catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    Logs.i("info", Log_Tag + "ReqData_getPropList()  = " +jObject.toString());
		return jObject.toString();
	}
	
	
	
	public void start_GiftExchange(GetChargeInfo_Listener listener, String GiftCode, String url, String extendParams){
		// Unlike the charge calls, this does not touch ExtendParams or Gameurl; the URL and extend
		// params go straight into this request.
		mListener = listener;
		if(mListener != null)
			mListener.start();
		if(Brasaria_Statics.IsNull(GetBilling_Url)){
			Brasaria_Toast.makeText(
					mContext, 
					mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")), 
					Toast.LENGTH_SHORT);
			mListener.GetChargeInfo_Res(GetChargeInfo_Fail, -2, null);
		}else{
			flag = net_flag_GiftExchange;
			mTask = new ExecuteTask();
			mTask.execute(ReqData_GiftExchange(GiftCode, url, extendParams));
		}
	}
	
	private String ReqData_GiftExchange(String GiftCode, String URL, String extendParams) {
		JSONObject jObject = new JSONObject(); 
		JSONObject head_jsonobj = null;
	    JSONObject options_jsonobj = new JSONObject();
	    
	    try {   
	    	// The gift code is not passed through isStringNull, so a null code leaves "gamecode"
	    	// out of the request.
	    	options_jsonobj.put("gamecode", GiftCode);
	    	options_jsonobj.put("userId", isStringNull(mUserInfo.getUserID()));
		    options_jsonobj.put("roleId", isStringNull(mGameInfo.getRoleId()));
		    options_jsonobj.put("roleName", isStringNull(mGameInfo.getRoleName()));
		    options_jsonobj.put("gameServerId", isStringNull(mGameInfo.getGameServerId()));
		    options_jsonobj.put("deliverUrl", isStringNull(URL));
		    options_jsonobj.put("extendParams", isStringNull(extendParams));
		    
		    
		    head_jsonobj = ReqData_head();
		    jObject.put("common", head_jsonobj);		    
		    jObject.put("options", options_jsonobj);		
		    
	    } catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    Logs.i("info", Log_Tag + "ReqData_GiftExchange()  = " +jObject.toString());
	    
		return jObject.toString();
	}
	
	
	/**
	 * 异步执行网络请求
	 */
	private class ExecuteTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
        	// Only the first argument is used; each start_* method passes exactly one request
        	// string.
        	return GetData(params[0]);
        }
        
        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(String result) {
        	// A cancelled task's result is replaced with null, which Response reports as Fail with
        	// reset -1.
        	Response(isCancelled() ? null : result);
        }
	}
	
	
	private String GetData(String restem){
		String httpData = null;
		// No request body means no network call; a null return leads to the failure callback.
		if(restem == null || restem == ""){
			httpData = null;
		}else{
			String url = GetBilling_Url;
			// The JSON is DES-encrypted with the static key and sent as a form parameter, together
			// with the dk value.
			String params = "jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(restem, Brasaria_Statics.SecretKey) + 
					        "&dk=" + Brasaria_Statics.SecretDK;
			String restr = new Brasaria_Go_Http(mContext).
				Get_HttpString(url, params, false, true, Brasaria_Statics.getHeader(), 0);
			// A null reply stays null; otherwise the reply text is decrypted with the same key
			// before parsing.
			if(restr != null){
				httpData = DK_CreateSecret.DecryptByDESFromStringKey(restr, Brasaria_Statics.SecretKey);
				Logs.i("info", Log_Tag + "des result == " + httpData);
			}
		}
		return httpData;
	}
	
	/**
	 * A null or empty reply gives Fail, -1 and null options. Otherwise status and reset come from
	 * "common" and options from "options". If parsing stops early, fields read before the
	 * exception keep their values, the rest stay -1 or null, and the listener still receives them.
	 */
	private void Response(String res){
		JSONObject options = null;
		int status = -1;
		int reset = -1;
		if(res == null || res == ""){
			mListener.GetChargeInfo_Res(GetChargeInfo_Fail, -1, options);
		}else{
			try {
				final JSONObject result = new JSONObject(res);
				JSONObject common_jsonobj = result.getJSONObject("common");			
				options = result.getJSONObject("options");
				status = common_jsonobj.getInt("status");
				reset = common_jsonobj.getInt("reset");
				// Kept in a field so the Runnable below can read it on the UI thread.
				desc = common_jsonobj.getString("desc");	
				if(status == 1){
					// Status 1 with reset 26000 shows the server's desc in a dialog and returns
					// without calling the listener. Confirming the dialog stops the loading view
					// and clears IsExecute.
					if(reset == 26000){
						//显示服务器返回的提示，不回调监听
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								Brasaria_Tip mTip = new Brasaria_Tip(mContext, 
								true, 
								Brasaria_GetResId.GetString(mContext, "brasaria_tip_backgame"), 
								"",  
								desc, 
								new Brasaria_Tip.OnTipClickListener() {			
									@Override
									public void onClickConfirm() {
										Brasaria_Loading.stop_Loading();
										Brasaria_Statics.IsExecute = false;
									}				
									@Override
									public void onClickCancel() {}
								});
								mTip.show();
							}
						});
						return;
					}
				}
			} catch (JSONException e){
				e.printStackTrace();
			}
			
			// Reached for every parsed or partly parsed reply except the dialog case above.
			if(mListener != null){
				mListener.GetChargeInfo_Res(status, reset, options);
			}
		}
	}
	
	
	/**
	 * Used for most request fields so that a null is sent as an empty string.
	 */
	private String isStringNull(String arg){
		if(arg == null)
			return "";
		else
			return arg;
	}
	
	/**
	 * Used for the virtual coin fields, so an empty or null value is sent as "-1".
	 */
	private String isStringNull_2(String arg){
		if(Brasaria_Statics.IsNull(arg))
			return "-1";
		else
			return arg;
	}
	
	
}
