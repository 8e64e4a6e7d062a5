/*
 * Records analytics events, stores them in a local table through Brasaria_StatisticsDb_Option, and
 * uploads pending rows to a statistics URL on a background thread. The public send methods build a
 * JSON value (time, uid, login type, role data), create a fresh Brasaria_Statistics_Data, and pass
 * the event to sendStrategyLog. sendStrategyLog uses the log id and the server-set log type to
 * decide whether to store the event, send it, or stop the heartbeat. sendStatisticsRequest flags
 * the gathered rows as sending and starts Action_run, which picks the heartbeat or the regular
 * upload loop from mLogID. Instance fields carry the current event from the caller into that
 * thread, so they must be set before the thread starts.
 */
package brasaria.android.statistics;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Statistics_Mode {
	
	
	private Context mContext;
	
	/**
	 * Row states: DATA_ADD means stored and waiting; DATA_SENDING means handed to an upload. A
	 * failed upload puts its rows back to DATA_ADD so a later upload can include them again.
	 */
	private static final String DATA_ADD = "0";
	private static final String DATA_SENDING = "1";	

	/**
	 * mLogID, mLogKey and mLogVal hold the last event routed through sendStrategyLog. Action_run
	 * reads mLogID when the thread runs, and getStatisticsLogsInfo receives all three.
	 */
	private int mLogID;
	private String mLogKey;
	private String mLogVal;
	private Brasaria_Statistics_Data mStatisticsData;
	private String mReq;
	
	/**
	 * Static, so it is shared by every instance. SendHttpData creates it under the class lock the
	 * first time a response is non-empty, which starts at most one heartbeat.
	 */
	private static Brasaria_Statistics_heartBeat mHeartBeat =null;
	/**
	 * Row identifiers returned by getStatisticsLogsInfo. They are flipped to DATA_SENDING before
	 * upload, back to DATA_ADD on failure, and deleted once every batch is accepted.
	 */
	private String[] mStatisticsDataFlag = null;

	
	/**
	 * Only stores the launch event with id "0" in the local table. Nothing is sent until a later
	 * upload picks up DATA_ADD rows.
	 */
	public void initStatisticsLog(Context con){	
		this.mContext =con;
		//send game begain
		JSONObject jVal = new JSONObject();
		try {
			jVal.put("time", Brasaria_Statics.getTimeDate());//当前时间
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Brasaria_StatisticsDb_Option.addStatisticsInfo("0","lauch", jVal.toString(), DATA_ADD, con);
	}
	
	/**
	 * Resets mStatisticsData first. The launch event is sent only when a non-empty URL is given; a
	 * null or empty URL sends nothing.
	 */
	public void SendInitStatistics(String statisticsUrl){	

		mStatisticsData = new Brasaria_Statistics_Data();
		if(statisticsUrl != null && statisticsUrl.length() > 0)
		{
			Brasaria_Statistics_Data.setStatisticsUrl(statisticsUrl);
			//send game begain
			sendStrategyLog("0", "lauch", "");		
		}
	}

	/**
	 * Id "1" is the heartbeat. sendStrategyLog sends it directly, and Action_run routes it to
	 * sendHeartBeatHttpData, which retries failed requests.
	 */
	public void sendHeartBeatLog(){	
		Logs.d("info", "sendHeartBeatLog start");
		mStatisticsData = new Brasaria_Statistics_Data();		
		sendStrategyLog("1", "heartbeat", "");
	}
	
	public void sendAccountRegister(){		
		JSONObject jregisterVal = new JSONObject();
		try {
			jregisterVal.put("time", Brasaria_Statics.getTimeDate());//当前时间
			jregisterVal.put("uid",		
					Brasaria_Entry_Model.getInstance().userInfo.getUserID());//uid
			jregisterVal.put("loginType",
					Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType());
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		mStatisticsData = new Brasaria_Statistics_Data();
		sendStrategyLog("2", "account-register", jregisterVal.toString());
	}
	
	public void sendAccountLogin(){
		//send account-login
		JSONObject jloginVal = new JSONObject();
		try {
			jloginVal.put("time", Brasaria_Statics.getTimeDate());//当前时间
			jloginVal.put("uid",		
					Brasaria_Entry_Model.getInstance().userInfo.getUserID());//uid
			jloginVal.put("loginType",
					Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType());
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		mStatisticsData = new Brasaria_Statistics_Data();		
		sendStrategyLog("3", "account-login", jloginVal.toString());
	}
	
	public void sendAccountLogout(){
		//send account-logout
		JSONObject jlogoutVal = new JSONObject();
		try {
			jlogoutVal.put("time", Brasaria_Statics.getTimeDate());//当前时间
			jlogoutVal.put("uid",				
					Brasaria_Entry_Model.getInstance().userInfo.getUserID());	
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		mStatisticsData = new Brasaria_Statistics_Data();
		sendStrategyLog("4", "account-logout", jlogoutVal.toString());
	}
	
	/**
	 * A null uid or login type is written as "" so the JSON always has both keys, whatever state
	 * the user info is in.
	 */
	public void sendAccountLogonFail(String errorCode, String errorMessage, String errorDetail){		
		JSONObject jloginfailVal = new JSONObject();
		try {
			jloginfailVal.put("time", Brasaria_Statics.getTimeDate());//当前时间
			String uid =		
					Brasaria_Entry_Model.getInstance().userInfo.getUserID();
			if(Brasaria_Statics.IsNull(uid))
			{
				jloginfailVal.put("uid", "");//uid
			}else
			{
				jloginfailVal.put("uid", uid);//uid
			}			
			String loginType =
					Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType();
			if(Brasaria_Statics.IsNull(loginType))
			{
				jloginfailVal.put("loginType", "");
			}else
			{
				jloginfailVal.put("loginType", loginType);
			}
			jloginfailVal.put("code", errorCode);
			jloginfailVal.put("message", errorMessage);
			jloginfailVal.put("detail", errorDetail);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		mStatisticsData = new Brasaria_Statistics_Data();		
		// Stored explicitly here because id 15 takes the direct-send branch of sendStrategyLog,
		// which does not write to the table itself.
		Brasaria_StatisticsDb_Option.addStatisticsInfo("15", "account-logon-fail", jloginfailVal.toString(), DATA_ADD, Brasaria_Entry_Model.mActivity);
		sendStrategyLog("15", "account-logon-fail", jloginfailVal.toString());		
		
	}
	
	
	/**
	* save game info log 
	* @param logID
	* @param logKey
	* @param LogValue
	*/ 
	public void saveGameInfoLog(String logID, String logKey, HashMap<String, Object> LogValue){
		// An empty map stores nothing. Any exception is swallowed, including the one isEmpty
		// raises on a null map, so the caller gets no signal.
		try{
			if(!LogValue.isEmpty())
			{
					JSONObject jLogValue = new JSONObject();
					Iterator< String > iter=LogValue.keySet().iterator();
					while(iter.hasNext()){
				             String key = iter.next();
				             Object val = LogValue.get(key);  //get the right value 
				             try {
								jLogValue.put(key, val);
							} catch (JSONException e) {
								e.printStackTrace();
							}
				        }
					String logVal = jLogValue.toString();
					// Saved as DATA_ADD only; the entry stays in the table until an upload
					// collects it.
					Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, logKey, logVal, DATA_ADD, Brasaria_Entry_Model.mActivity);
			}
		}catch(Exception e)
		{
			
		}
	}
	
	/**
	* send game info log 
	* @param logID
	* @param logKey
	* @param LogValue
	*/ 
	public void sendGameInfoLog(String logID, String logKey, HashMap<String, Object> LogValue){		
		// Builds the same JSON as saveGameInfoLog, then adds time, uid, roleId,
		// logicDeployNodeCode and roleName. JSONObject.put replaces values, so a caller key named
		// "time" is overwritten by the current time.
		try{
			if(!LogValue.isEmpty())
			{
					JSONObject jLogValue = new JSONObject();
					Iterator< String > iter=LogValue.keySet().iterator();
					while(iter.hasNext()){
				             String key = iter.next();
				             Object val = LogValue.get(key);  //get the right value 
				             try {
								jLogValue.put(key, val);
							} catch (JSONException e) {
								e.printStackTrace();
							}
				        }
					jLogValue.put("time", Brasaria_Statics.getTimeDate());//当前时间
					jLogValue.put("uid",		
							Brasaria_Entry_Model.getInstance().userInfo.getUserID());//uid
					
					String roleId = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
					// A null role id, server id or role name becomes "", so every one of these
					// keys is always present in the sent value.
					if(!Brasaria_Statics.IsNull(roleId))
					{
						jLogValue.put("roleId", roleId);//角色id
					}else{
						jLogValue.put("roleId", "");//角色id
					}
					String serverId = Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId();
					if(!Brasaria_Statics.IsNull(serverId))
					{
						jLogValue.put("logicDeployNodeCode", serverId);//服务器id
					}else{
						jLogValue.put("logicDeployNodeCode", "");//服务器id
					}
					
					String roleName = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName();
					if(!Brasaria_Statics.IsNull(roleName))
					{
						jLogValue.put("roleName", roleName);//角色名
					}else{
						jLogValue.put("roleName", "");
					}
					String logVal = jLogValue.toString();
					mStatisticsData = new Brasaria_Statistics_Data();

					// A non-numeric logID makes Integer.valueOf throw in sendStrategyLog; the
					// catch below absorbs it and the event is lost.
					sendStrategyLog(logID, logKey, logVal);

			}
		}catch(Exception e)
		{
			
		}
		
	}	

	
	/**
	 * An empty map calls setSpecialAttr with "", which replaces any earlier attributes rather than
	 * keeping them.
	 */
	public void setSpecialAttributes(HashMap<String, String> specialAttr){
		String resString = "";
		if(!specialAttr.isEmpty())
		{
			JSONObject jSpecAttr = new JSONObject();
			Iterator< String > iter=specialAttr.keySet().iterator();
			while(iter.hasNext()){
			     String key = iter.next();
			     String val = specialAttr.get(key);  //get the right value 
			     try {
					jSpecAttr.put(key, val);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			resString = jSpecAttr.toString();
		}
		Brasaria_Statistics_Data.setSpecialAttr(resString);
	}

	public void cleanSpecialAttributes(){
		Brasaria_Statistics_Data.cleanSpecialAttr();
	}
	
	
	/**
	 * Does nothing if no heartbeat was ever created. The field is not cleared, so the null check
	 * in SendHttpData will not start a new heartbeat afterwards.
	 */
	public void stopHeartBeatLog(){
		
		if(mHeartBeat != null){
			mHeartBeat.DestroyStatisticsHeartBeat();
		}		
	}

	
	/**
	 * Integer.valueOf throws NumberFormatException on a non-numeric id.
	 */
	private void sendStrategyLog(String logID, String logKey, String logVal) {
		int type = Brasaria_Statistics_Data.getLogType();
		int logId = Integer.valueOf(logID);
		mLogKey = logKey;
		mLogVal = logVal;
		mLogID = logId;
		// Ids 0, 1, 15 and 114 skip the log-type and legality checks and are sent at once. If the
		// static URL is still empty, it is first filled from localInitData.
		if( logId == 0 ||
			logId == 1 || 
			logId == 15 ||
			logId == 114)
		{
			if(Brasaria_Statics.IsNull(Brasaria_Statistics_Data.getStatisticsUrl()))
			{
				String statisticsUrl = Brasaria_Entry_Model.getInstance().localInitData.statisticsUrl;//更新初始化地址
				Brasaria_Statistics_Data.setStatisticsUrl(statisticsUrl);
			}
			sendStatisticsRequest(logId);			
			
		}else
		{
			// For log type 9, the heartbeat is stopped and the event is dropped without being
			// stored.
			if (type == 9) {		
					stopHeartBeatLog();
			}else {
				// An event that fails DetermineLegalLog is discarded.
				if(mStatisticsData.DetermineLegalLog(logID))
				{					
						// Result 0 stores and sends, 1 only stores, and 2 stores and sends only
						// when the log type is 0. Any other result does nothing.
						switch(mStatisticsData.DetermineSpecialLogs(logID))
						{
						case 0:
							Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, mLogKey, mLogVal, DATA_ADD, Brasaria_Entry_Model.mActivity);
							sendStatisticsRequest(logId);
							break;
						case 1:
							Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, mLogKey, mLogVal, DATA_ADD, Brasaria_Entry_Model.mActivity);
							break;
						case 2:
							Brasaria_StatisticsDb_Option.addStatisticsInfo(logID, mLogKey, mLogVal, DATA_ADD, Brasaria_Entry_Model.mActivity);
							if(type == 0)
							{
								sendStatisticsRequest(logId);	
							}							
							break;
						}
				}
			}
		}		
	}
	
	private void sendStatisticsRequest(int logId) {
		//mark the pending logs as sending, then send them by http
		mStatisticsDataFlag = mStatisticsData.getStatisticsLogsInfo(mLogID, mLogKey, mLogVal, DATA_ADD);
		
		if(mStatisticsDataFlag != null)
		{
			Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(Brasaria_Entry_Model.mActivity,mStatisticsDataFlag, DATA_SENDING);
		}
		// The thread runs Action_run, which reads mLogID at that moment rather than the logId
		// argument.
		new Thread(Action_run).start();
	}	
	
	/**
	 * Loops while rows remain to send; each packet is built with addcount, the number of batches
	 * already accepted (0 for the first, 1 for the second). A null response or a rejected
	 * saveServerLogInfo reverts the flagged rows to DATA_ADD and returns. If the loop ends, the
	 * flagged rows are deleted, which happens at once when the count is 0 from the start.
	 */
	private void SendHttpData(int logId) {
		
		int addcount=0;
		String res = null;
		Logs.i("info","statistics SendHttpData logid =" + logId  +",lognum="
				+mStatisticsData.getSendingLogNumber());
		while(mStatisticsData.getSendingLogNumber() > 0){
			mReq = mStatisticsData.createStatisticsRequestPacket(addcount);
			res = sendHttpRequest();
			
			// The class lock keeps two upload threads from both creating a heartbeat.
			synchronized (Brasaria_Statistics_Mode.class) {
				if(!Brasaria_Statics.IsNull(res) && mHeartBeat == null)
				{
					mHeartBeat = new Brasaria_Statistics_heartBeat();
					mHeartBeat.CreateStatisticsHeartBeat();
				}
			}
			if(res ==null)
			{
				if(mStatisticsDataFlag != null)
				{
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(Brasaria_Entry_Model.mActivity,mStatisticsDataFlag, DATA_ADD);
				}
				return;
			}
				
			boolean saveFlag = mStatisticsData.saveServerLogInfo(res);
			if(saveFlag){
				addcount++;
			}else{
				if(mStatisticsDataFlag != null)
				{
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(Brasaria_Entry_Model.mActivity,mStatisticsDataFlag, DATA_ADD);
				}
				return;
			}
				
			}

		//delete the data that has sending to server
		if(mStatisticsDataFlag != null)
		{
			Brasaria_StatisticsDb_Option.deleteStatisticsInfoMore(Brasaria_Entry_Model.mActivity,mStatisticsDataFlag);
		}
	
	}

	
	/**
	 * Same flow as SendHttpData, but a failed request is retried up to two more times, 5 s apart,
	 * so one batch gets at most three attempts. An interrupt ends the retries early, and the batch
	 * then counts as failed.
	 */
	private void sendHeartBeatHttpData(int logId)
	{
		String reqString =null;
		String res = null;
		int reqCount = 0;
		int addcount=0;
		while(mStatisticsData.getSendingLogNumber() > 0){
			reqString = mStatisticsData.createStatisticsRequestPacket(addcount);
			res = sendHeartRequest(reqString);
			
			reqCount =0;
			//retry up to two times when the request fails
			while(res == null && reqCount < 2 ){
				try {
					Thread.sleep(5000);
					res = sendHeartRequest(reqString);
					reqCount++;
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}	
			}
			
			if(res ==null)
			{
				if(mStatisticsDataFlag != null)
				{
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(Brasaria_Entry_Model.mActivity,mStatisticsDataFlag, DATA_ADD);
				}
				return;
			}
				
			boolean saveFlag =mStatisticsData.saveServerLogInfo(res);
			if(saveFlag){
				addcount++;
			}else{
				if(mStatisticsDataFlag != null)
				{
					Brasaria_StatisticsDb_Option.updataStatisticsInfoMore(Brasaria_Entry_Model.mActivity,mStatisticsDataFlag, DATA_ADD);
				}
				return;
			}
			
		}
		
		
		//delete the data that has sending to server
		if(mStatisticsDataFlag != null)
		{
			Brasaria_StatisticsDb_Option.deleteStatisticsInfoMore(Brasaria_Entry_Model.mActivity,mStatisticsDataFlag);
		}
	}

	/**
	 * Chooses the upload path from the shared mLogID: id 1 uses the retrying heartbeat loop, and
	 * every other id uses the single-attempt loop.
	 */
	private Runnable Action_run = new Runnable() {
		
		@Override
		public void run() {
			if(mLogID == 1)
			{
				sendHeartBeatHttpData(mLogID);
			}else{
				SendHttpData(mLogID);				
			}
			
		}
	};
	
	/**
	 * Sends the given packet to the static statistics URL. An exception is printed and yields
	 * null, which the callers treat as a failed request.
	 */
	private String sendHeartRequest(String req) {
		String url  =  Brasaria_Statistics_Data.getStatisticsUrl();

		Brasaria_Go_Http mOp_http;
		String res =null;

		try {
			mOp_http=new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
			res = mOp_http.Get_HttpString(url,
					req,
					false,
					false,
					Brasaria_Statics.getHeader(),
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	
	/**
	 * Same as sendHeartRequest, but it sends the packet held in mReq, which SendHttpData sets just
	 * before the call.
	 */
	private String sendHttpRequest() {
		
		String url  =  Brasaria_Statistics_Data.getStatisticsUrl();
		Brasaria_Go_Http mOp_http;
		String res =null;

		try {
			mOp_http=new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
			res = mOp_http.Get_HttpString(url,mReq,
					false,
					false,
					Brasaria_Statics.getHeader(),
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
