/*
 * Sends debug log entries to a log-monitoring path on the host of the statistics URL, and keeps
 * entries whose send failed in a local SQLite table. The constructor derives mHost. SendLog builds
 * and posts one entry on a background thread and hands it to SaveLOG if the reply is not code 200.
 * ReSendLogs walks the stored rows on another thread, resends each one a second apart, and deletes
 * those the server accepts. Every request carries a CRC32 id computed from the log string plus a
 * fixed tag.
 */
package brasaria.android.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.sqlite.DK_UseSqlLite;

public class Brasaria_Statistics_SendDebugLogs {
	
	private static final String path = "/logmonitor/sdk/stat/ac";
	private String mHost;
	
	/**
	 * Appended to the log string before hashing in getId, so changing it changes every id.
	 */
	private static final String CRC32_TAG = "IT is a good day to play.";
	
	private static final String LOGS_DB_Name = "LOGS_Info_v1.db";
	private static final int LOGS_DB_Version = 1;
	private static final String LOGS_DB_Table_Name = "LOGS_Info_Table";
	/**
	 * Column names; ReSendLogs copies all three into a map for each row.
	 */
	private static final String LOGS_DB_Field[] = {
		"DK_ID",		//自增长
		"logid",		//日志id
		"logvalue"		//日志值
	};
	/**
	 * Table definition for OpenWriteDB: the table name and the column SQL, with DK_ID as an
	 * autoincrement key.
	 */
	private static final String[][] LOGS_DB_Info = {
		{
			LOGS_DB_Table_Name, 
			LOGS_DB_Field[0] + " integer primary key autoincrement," +
			LOGS_DB_Field[1] + " text," + 
			LOGS_DB_Field[2] + " text"   
		}
	};
	
	private Context mContext;
	
	public Brasaria_Statistics_SendDebugLogs(Context con) {
		mContext = con;
		
		// Prefers the URL from the network init data and falls back to the local one.
		String url = Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url();
		if(url == null){
			url = Brasaria_Entry_Model.getInstance().localInitData.statisticsUrl;
		}
		
		if(url != null){
			String tmp = url.substring(url.indexOf("://") + 3);//一定要加"http://"或"https://" 。

			int index = tmp.indexOf("/");
			if(index <= 0){
				index = tmp.length();
			}
			mHost = tmp.substring(0, index);
		}
	}
	
	public void SendLog(final String logid, final String logValue){
		// Only the value "0" disables sending; any other value, including null, lets the log go
		// out.
		if("0".equals(Brasaria_Entry_Model.getInstance().netInitData.getLogSwitch())){//开关关闭
			Logs.i("logs", "sendlog return");
		}else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Always uses plain http, whatever scheme the statistics URL had.
					String url = "http://" + mHost + path;
					Logs.i("logs", "url = " + url);
					String depart = "androidDebug";
					String serviceId = Brasaria_Entry_Model.getInstance().localInitData.serviceId;
					String logStr = null;
					JSONObject j = new JSONObject();
					try{
						String appname = "";
						try{
							appname = Brasaria_GetResId.GetString(mContext, "app_name");
						}catch(Exception ex){
							ex.printStackTrace();
						}
						j.put("logtime", Brasaria_Statics.getTimeDate());
						j.put("appName", appname);
						// isStringNull turns null values into "" so every key appears in the JSON.
						j.put("PhoneMac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
						j.put("userId", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
						j.put("roleId", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
						j.put("roleName", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
						j.put("logValue", isStringNull(logValue));
					} catch (JSONException e){
						e.printStackTrace();
					}
					logStr = j.toString();
					Logs.i("logs", "logStr = <" + logStr + ">");
					
					String id = getId(logStr);
					
					String req = null;
					try{
						// Only logStr is URL-encoded; logid, serviceId and id are inserted as they
						// are.
						req = "depart=" + depart + "&logid=" + logid + "&serviceId=" + serviceId + "&id=" + id + "&logStr=" + 
							URLEncoder.encode(logStr, "UTF-8");
					} catch (UnsupportedEncodingException e){
						e.printStackTrace();
					}
					Logs.i("logs", "req = <" + req + ">");
					
					Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
					String response = http.Get_HttpString(url, req, false, true, Brasaria_Statics.getHeader(), 0);
					Logs.i("logs", "response = <" + response + ">");
					
					//判断如果发送成功的话，就什么都不用再做了。
					//如果发送不成功的话，就把数据保存到本地数据库中去。
					boolean issendok = false;
					// Success means a JSON reply with code 200. A null reply, non-JSON text or any
					// other code stores the entry locally, with the same logStr, so a resend
					// produces the same id.
					if(response != null){
						try{
							JSONObject json = new JSONObject(response);
							int code = json.getInt("code");
							if(code == 200){//发送成功
								issendok = true;
							}
						} catch (JSONException e){
							e.printStackTrace();
						}
					}
					if(!issendok){//发送失败，保存到本地。
						ContentValues values = new ContentValues();
						values.put("logid", logid);
						values.put("logvalue", logStr);
						SaveLOG(Brasaria_Entry_Model.mActivity, values);
					}
				}
			}).start();
			
		}
	}
	
	/**
	 * 重新发送本地数据库中存储的日志。
	 */
	public void ReSendLogs(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any exception, including an interrupted sleep, stops the loop and closes the
				// cursor and database; rows not yet sent stay in the table for the next call.
				DK_UseSqlLite sqllite = new DK_UseSqlLite(mContext);
				Cursor c = null;
				try{
					sqllite.OpenWriteDB(LOGS_DB_Name, LOGS_DB_Version, LOGS_DB_Info);
					c = sqllite.QueryDB(LOGS_DB_Table_Name, null, null, null, null, null, null, null);
					if(c != null){
						int count = c.getCount();
						c.moveToFirst();
						for(int i = 0; i < count; i ++){
							HashMap<String, String> map = new HashMap<String, String>();
							for(int j = 0; j < LOGS_DB_Field.length; j ++){
								String value = c.getString(c.getColumnIndex(LOGS_DB_Field[j]));
								map.put(LOGS_DB_Field[j], value);
							}
							
							String url = "http://" + mHost + path;
							Logs.i("logs", "url = " + url);
							String depart = "androidDebug";
							String logid = map.get("logid");
							String serviceId = Brasaria_Entry_Model.getInstance().localInitData.serviceId;
							String logStr = map.get("logvalue");
							Logs.i("logs", "logStr = <" + logStr + ">");
							
							String id = getId(logStr);
							
							// Same request format as SendLog. The stored logStr is sent unchanged,
							// so its logtime is the original time, not the resend time.
							String req = "depart=" + depart + "&logid=" + logid + "&serviceId=" + serviceId + "&id=" + id + "&logStr=" + 
								URLEncoder.encode(logStr, "UTF-8");
							
							Logs.i("logs", "req = <" + req + ">");
							Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
							String response = http.Get_HttpString(url, req, false, true, Brasaria_Statics.getHeader(), 0);
							Logs.i("logs", "response = <" + response + ">");
							
							if(response != null){
								try{
									JSONObject json = new JSONObject(response);
									int code = json.getInt("code");
									if(code == 200){//发送成功,删除数据库中的日志条目
										// Deletes by the DK_ID read from this row; rows that fail
										// again are kept.
										boolean isok = sqllite.DeleteDataFromDB(LOGS_DB_Table_Name, LOGS_DB_Field[0], map.get(LOGS_DB_Field[0]));
										Logs.i("logs", "ReSendLogs, delete data, isok = " + isok);
									}
								}catch(JSONException e){
									e.printStackTrace();
								}
							}
							
							//间隔一段时间再发日志。
							Thread.sleep(1000);
							
							// Advances only after the one-second pause, so each row is sent at
							// most once per call.
							c.moveToNext();
						}
						c.close();
					}
					sqllite.CloseDB();
				}catch(Exception ex){
					ex.printStackTrace();
					if(c != null){
						c.close();
					}
					sqllite.CloseDB();
				}
			}
		}).start();
	}
	
	/**
	 * Deterministic: the same log string always gives the same id. The string is turned into bytes
	 * with the platform default charset.
	 */
	private String getId(String logStr){
		String fullTag = logStr + CRC32_TAG;
		CRC32 crc32 = new CRC32();
		byte bytes[] = fullTag.getBytes();
		crc32.update(bytes);
		return String.valueOf(crc32.getValue());
	}
	
	private String isStringNull(String arg){
		if(arg == null){
			return "";
		}
		return arg;
	}
	
	/**
	 * Opens, inserts and closes the database; on an exception it closes the database too, and the
	 * entry is lost.
	 */
	private void SaveLOG(Context context, ContentValues values) {
		DK_UseSqlLite sqllite = new DK_UseSqlLite(context);
		try {
			sqllite.OpenWriteDB(LOGS_DB_Name, LOGS_DB_Version, LOGS_DB_Info);
			sqllite.AddDatatoDB(values, LOGS_DB_Table_Name);
			sqllite.CloseDB();
		} catch (Exception e) {
			e.printStackTrace();
			sqllite.CloseDB();
		}
	}
	
	
}
