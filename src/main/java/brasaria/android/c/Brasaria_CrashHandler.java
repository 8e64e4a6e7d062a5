/*
 * Captures app crashes and sends them as JSON reports to a statistics server, keeping failed
 * reports on external storage for a later retry. The singleton installs itself as the default
 * uncaught-exception handler in init, which also reads endpoint and identity settings and starts a
 * delayed resend thread. Java crashes and native crash messages go through CreateCrashLogs, then
 * createRequestData, then sendLogs on a background thread. A failed first send is saved by
 * mCrashCallBack and retried by reSendLogs, which deletes the file once the server accepts it.
 * Native crash files are found through descriptor .tmp files under File_Path, zipped and posted as
 * multipart uploads. The config fields are shared by every path and stay null until init or
 * CheackCrash fills them.
 */
package brasaria.android.c;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Root searched recursively for .tmp descriptor files; crash file names read from those
	 * descriptors must resolve to a path under it, see isInCrashDir.
	 */
	private static final String File_Path = "/sdcard/brasaria_crash/";
	private static	String upFile_Path =  "/logmonitor/sdk/upload/crash";
	/**
	 * Chunk size for streaming the zip into the upload and for reading saved logs in reSendLogs.
	 */
	private static final int BUFFER = 1024;
	/** Debug Log */
	public static final String TAG = "CrashHandler";

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static Brasaria_CrashHandler instance;
	// 程序的Context对象
	private Context mContext;
	/**
	 * Gives the readable part of saved log file names; the millisecond count appended after it
	 * separates two logs saved in the same second.
	 */
	@SuppressLint("SimpleDateFormat") private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	/**
	 * Statistics endpoint: target of sendHttpRequest and source of mHost; it is also echoed in the
	 * device object of each request.
	 */
	private String mSUrl;
	/**
	 * User-center address; it is only reported in the account object of each request.
	 */
	private String mAUrl;
	public String mChannelId;
	public String mServiceId;
	public String mLocaleId;
	public String mDeviceGroupId;
	/**
	 * Host, with port if present, taken from mSUrl in init or CheackCrash; it stays null if mSUrl
	 * was null.
	 */
	private String mHost;
	/**
	 * Limits Java crash reporting to the first uncaught exception after init.
	 */
	private boolean isSended;
	private Brasaria_CrashHandler(){
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static synchronized Brasaria_CrashHandler getInstance() {
		if (instance == null) {
			instance = new Brasaria_CrashHandler();
		}
		return instance;
	}

	/**
	 * 0 until config has been loaded by init or CheackCrash, then 1; it keeps both from reloading
	 * and keeps init from installing the handler twice.
	 */
	private int mInitFlag = 0;
	public void init(Context context) {
		// mContext is replaced on every call, even after the first one.
		mContext = context;
		if (mInitFlag == 0) {
			isSended = false;
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
			// Config comes from Brasaria_Statics when an activity is registered, otherwise from
			// Brasaria_CrashInfo.
			if(Brasaria_Entry_Model.mActivity != null) {
				mSUrl = Brasaria_Statics.get_cfg_value("initStatisticsUrl");
				Log.i(TAG, "mSUrl == " + mSUrl);
				mAUrl = Brasaria_Statics.get_cfg_value("initUserUrl") + "/uMember/userLoginMgr.do";
				Log.i(TAG, "mAUrl == " + mAUrl);
				mServiceId = Brasaria_Statics.get_cfg_value("serviceId");
				mChannelId = Brasaria_Statics.get_cfg_value("channelId");
				mLocaleId = Brasaria_Statics.get_cfg_value("localeId");
				mDeviceGroupId = Brasaria_Statics.get_cfg_value("deviceGroupId");
			}else{
				mSUrl = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("initStatisticsUrl");
				Log.i(TAG, "mSUrl == " + mSUrl);
				mAUrl = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("initUserUrl") + "/uMember/userLoginMgr.do";
				Log.i(TAG, "mAUrl == " + mAUrl);
				mServiceId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("serviceId");
				mChannelId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("channelId");
				mLocaleId = Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("localeId");
				mDeviceGroupId =  Brasaria_CrashInfo.getInstance(mContext).get_cfg_value("deviceGroupId");
			}
			if (mSUrl!= null) {
				String tmp = mSUrl.substring(mSUrl.indexOf("://") + 3);
				int index = tmp.indexOf("/");
				if (index <= 0) {
					index = tmp.length();
				}
				mHost = tmp.substring(0, index);
			}
			mInitFlag = 1;
			// Started only on the first init, so stored logs are resent once per process.
			reSendLogs();
		}
	}
	
	/**
	 * Result of one send: success means the server accepted it, Logs is the payload kept on
	 * failure, and resend with delPathfilename identify a stored file being retried.
	 */
	public interface CrashCallBack
	{
	    void CallBack(boolean success,String Logs,boolean resend,File delPathfilename);
	}
	/**
	 * Synchronized so concurrent sender threads don't interleave file writes. Accepted retries
	 * delete their file, failed first attempts are saved for reSendLogs, and failed retries leave
	 * their file in place for the next run.
	 */
	private CrashCallBack mCrashCallBack = new CrashCallBack() {

		@Override
		public synchronized void CallBack(boolean success,String Logs,boolean resend,File delPathfilename) {
			if(success) {
				if(resend && delPathfilename  != null){
					// Delete Logs File
					delPathfilename.delete();
				}
			}else {
				if (!resend && Logs   != null) {
					try{
						long timestamp = System.currentTimeMillis();
						String time = formatter.format(new Date());
						String crashFileName = "crash-" + time + "-" + timestamp +
							".log";
					    // Without mounted external storage the failed log is dropped.
					    if( Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)
							) {
					    	String crashLogPath  = Environment.getExternalStorageDirectory().getAbsolutePath()
					    	+	"/DCIM/data/o_our/carshLogFile" + File.separator;
					    	File crashLogDir = new File(crashLogPath);
							if(!crashLogDir.exists()) {
								crashLogDir.mkdirs();
							}
							FileOutputStream fosTmp =
								new FileOutputStream(crashLogPath + crashFileName);
							fosTmp.write(Logs.getBytes());
							fosTmp.close();
							Log.i(TAG, "CrashFilePath = " + crashLogPath + crashFileName);
					    }
					} catch (Exception e) {
						Log.e(TAG, "an error occured while writing file...", e);
					}
				}
			}
		}
	};
	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// With no previous default handler, the crash is neither reported nor passed on.
		if (mDefaultHandler != null) {
			// handleException always returns false, so the previous handler runs after every
			// report.
			if (!handleException(ex)) {
				mDefaultHandler.uncaughtException(thread, ex);
			}
		}
	}
	
	/**
	 * Entry for native crash text: it is sent as type 0 on a background thread while the caller
	 * blocks for 3 seconds.
	 */
	public static void sendNavtiveCrashLogs(String crashmsg ,String crashdetail){
		getInstance().sendCrashLogs(crashmsg,crashdetail,0);
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 *@return 始终返回false,由默认处理器继续处理该异常.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}
		
		// The sleep keeps the crashing thread alive for 3 seconds so the send thread can run
		// before the previous handler takes over.
		if (!isSended) {
		 // 发送服务器
			sendCatchInfo(ex);
			isSended = true;
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * Builds a type 2 log and posts it with the zipped crash file on its own thread; crashFileName
	 * is the path of the file to compress.
	 */
	public static void sendNavtiveFileCrashLogs(  String crashmsg,
    String crashFileName,String crashTime)
	{
		final String logs = getInstance().CreateCrashLogs(crashmsg,crashFileName,crashTime,2);
		Log.i(TAG,"sendNavtiveFileCrashLogs filename =" + crashFileName + ", logCrashTime =" + crashTime);
		new Thread(new Runnable(){
		@Override
		public void run() {
			getInstance().sendUploadfileReuest(getInstance().createRequestData(logs),crashFileName);
		}
	    }).start();
	}
	
	/**
	 * Works on the singleton rather than on this. It loads config like init but installs no
	 * handler and starts no resend thread, then processes each .tmp descriptor under File_Path.
	 */
	public void CheackCrash(Context context)
	{
		getInstance().mContext = context;
		Log.i(TAG," CheackCrash mInitFlag = " + getInstance().mInitFlag);
		if (getInstance().mInitFlag == 0) {
			getInstance().mSUrl = Brasaria_CrashInfo.getInstance(context).get_cfg_value("initStatisticsUrl");
			Log.i(TAG, "CheackCrash mSUrl == " + getInstance().mSUrl);
			getInstance().mAUrl = Brasaria_CrashInfo.getInstance(context).get_cfg_value("initUserUrl") + "/uMember/userLoginMgr.do";
			Log.i(TAG, "CheackCrash mAUrl == " + getInstance().mAUrl);
			getInstance().mServiceId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("serviceId");
			getInstance().mChannelId =  Brasaria_CrashInfo.getInstance(context).get_cfg_value("channelId");
			getInstance().mLocaleId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("localeId");
			getInstance().mDeviceGroupId = Brasaria_CrashInfo.getInstance(context).get_cfg_value("deviceGroupId");
			if (getInstance().mSUrl != null) {
				String tmp = getInstance().mSUrl.substring(getInstance().mSUrl.indexOf("://") + 3);
				int index = tmp.indexOf("/");
				if (index <= 0) {
					index = tmp.length();
				}
				getInstance().mHost = tmp.substring(0, index);
			}
			getInstance().mInitFlag = 1;
		}
		File fileDir = new File(File_Path);
		 // null when File_Path is missing, empty or unlistable, so nothing is processed.
		 List<File> tempList=getInstance().getFiles(fileDir,"tmp");
		 if(tempList !=null){
			Log.i(TAG," CheackCrash file size =" + tempList.size());
		 for(int i=0; i < tempList.size();i++)
		 {
			 File fdata = tempList.get(i);
			 getInstance().CrashDataPrase(fdata);
		 }
		}
	}
	/**
	 * 发送错误报告
	 * @param ex
	 *   异常
	 */
	private void sendCatchInfo(Throwable ex) {
		  // The full trace of ex is written first, then the trace of each cause in turn, all into
		  // one string.
		  StringBuffer sb = new StringBuffer();
		  Writer writer = new StringWriter();
	      PrintWriter printWriter = new PrintWriter(writer);
	      ex.printStackTrace(printWriter);
	      Throwable cause = ex.getCause();
	      while (cause != null) {
	            cause.printStackTrace(printWriter);
	            cause = cause.getCause();
	        }
	      printWriter.close();
	      String result = writer.toString();
	      sb.append(result);
	      String detail = sb.toString();
		  Log.i(TAG, "-------------------------------------------------");
		  Log.i(TAG, detail);
		  Log.i(TAG, "-------------------------------------------------");
		  // If the message is null, JSONObject.put drops the message key instead of storing it.
		  sendCrashLogs(ex.getMessage(),detail,1);
	}
	/** 发送log错误信息,type:
	* 0:NDK日志
	* 1:JAVA日志
	* 2:NDK崩溃文件日志
	*/
	private void sendCrashLogs(final String crashmsg ,final String crashdetail ,final int type){
		// The log is built on the calling thread, so user and config state are read at crash time;
		// only the network send and any save run on the new thread.
		final String logs = CreateCrashLogs(crashmsg,crashdetail,"",type);
		new Thread(new Runnable(){
		@Override
		public void run() {
			sendLogs(logs,mCrashCallBack,false,null);
		}
	    }).start();
	}
	
	/** CreateCrashLogs(crashmsg ,crashdetail ,crashTime ,type)
	* 构造错误信息日志
	* type:
	* 0:NDK日志
	* 1:JAVA日志
	* 2:NDK崩溃文件日志
	* @return json
	*/
	private  String CreateCrashLogs(String crashmsg ,String crashdetail ,String crashTime, int type){
		// Stays empty if any JSON step fails; createRequestData then cannot parse it and yields an
		// empty request too.
		String Logs = "";
		JSONObject jalllog = new JSONObject(); 
		JSONObject jlog = new JSONObject(); 
		try {   
			// When IsNull reports crashTime as missing, the current time is used; type 2 passes
			// the crash file's own time.
			if(Brasaria_Statics.IsNull(crashTime)){
				jlog.put("time", Brasaria_Statics.getTimeDate());
			}else {
				jlog.put("time", crashTime);
			}
			 // Role fields read mGameInfo whenever userInfo is set; isStringNull turns null values
			 // into empty strings.
			 if(Brasaria_Entry_Model.getInstance().userInfo  != null){
			 jlog.put("uid", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
			 jlog.put("logicDeployNodeCode", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
			 jlog.put("roleId", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
			 jlog.put("roleName", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
			 }else {
				 jlog.put("uid", "");
				 jlog.put("logicDeployNodeCode", "");
				 jlog.put("roleId", "");
				 jlog.put("roleName", ""); 
			 }
			 jlog.put("triggerService", mServiceId);
			 jlog.put("triggerChannel", mChannelId);
			 jlog.put("triggerLocale", mLocaleId);
			 // code records the source: native for types 0 and 2; for Java traces, SDK if the
			 // trace mentions the brasaria.android. package, otherwise game.
			 if(type == 0 || type == 2){
				 jlog.put("code", "brasaria_AndroidNative");
			 }else {
			 if(crashdetail != null && crashdetail.contains("brasaria.android.")) {
					 jlog.put("code", "brasaria_AndroidSDK");
			 }else {
				 jlog.put("code", "brasaria_AndroidGame");
			 }
			 }
			 jlog.put("message", crashmsg);
			 jlog.put("detail", crashdetail);
			 // Native crash-file logs add package name and CPU ABI and use their own id and key.
			 if(type == 2){
				 String packageName = mContext.getPackageName(); 
				 jlog.put("packageName", packageName);
				 jlog.put("cpuabi", Brasaria_CrashInfo.getInstance(mContext).GetCpuABI());
				 jalllog.put("id", "11002");
				 jalllog.put("key", "sdk-crash-android");
			 }else {
				 jalllog.put("id", "110");
				 jalllog.put("key", "sdk-crash");
			 }
			 // val holds the inner object as a string, not as a nested object.
			 jalllog.put("val", jlog.toString());
			 Logs = jalllog.toString();
	} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return Logs;
	}
	
	/** createRequestData(logs)
	 * 构造服务器request
	 * @param logs
	 */
	private String createRequestData(final String logs) {
		String requestData = ""; 
		JSONObject jStatisticsData = new JSONObject();
		try {
			JSONArray jlogsarray = new JSONArray();
			// logs must parse as a JSON object; an empty logs string throws here and the method
			// returns an empty request.
			JSONObject jlogs = new JSONObject(logs);
			jlogsarray.put(jlogs);
			JSONObject jAccountObject = new JSONObject();
			JSONObject jRoleObject = new JSONObject();
			jStatisticsData.put("device", getDeviceObject());
			if(Brasaria_Entry_Model.getInstance().userInfo != null){
				jAccountObject.put("accountName", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserName()));
				jAccountObject.put("uid", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
				jRoleObject.put("logicDeployNodeCode", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
				jRoleObject.put("roleId", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
				jRoleObject.put("roleName", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName()));
			}else {
				jAccountObject.put("accountName", "");
				jAccountObject.put("uid", "");
				jRoleObject.put("logicDeployNodeCode", "");
				jRoleObject.put("roleId", "");
				jRoleObject.put("roleName", "");
			}
			JSONObject jUcenter = new JSONObject();
			jUcenter.put("url", mAUrl);
			jAccountObject.put("ucenter", jUcenter);
			jStatisticsData.put("account", jAccountObject);
			jStatisticsData.put("role", jRoleObject);	
			jStatisticsData.put("specAttr", "");
			jStatisticsData.put("logs", jlogsarray);
			jStatisticsData.put("pagesize", 20);
			jStatisticsData.put("period", "300");
			jStatisticsData.put("time", Brasaria_Statics.getTimeDate());
			jStatisticsData.put("type", "0");
			jStatisticsData.put("version", "1.0");
			// signKey comes from the JNI keystore when an activity and its JNI bridge exist,
			// otherwise from the sign in Brasaria_CrashInfo; either one is Base64-encoded.
			if(Brasaria_Entry_Model.mActivity != null){
				if (Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni != null) {
					jStatisticsData
							.put("signKey",
									Brasaria_Statics
											.base64encode(Brasaria_Entry
													.getInstance(
															Brasaria_Entry_Model.mActivity)
													.brasaria_jni
													.GetKeystore(Brasaria_Entry_Model.mActivity)));
				} else {
					jStatisticsData.put(
							"signKey",
							Brasaria_Statics.base64encode(Brasaria_CrashInfo
									.getInstance(mContext).getSign()));
				}
			} else {
			jStatisticsData.put(
					"signKey",
					Brasaria_Statics.base64encode(Brasaria_CrashInfo
							.getInstance(mContext).getSign()));
			}
			requestData = jStatisticsData.toString(); 
		} catch (JSONException e1) {
			e1.printStackTrace();
			Logs.e("CrashHandler", "JSONException e = " + e1);
		}
		return requestData;
	}
	/** sendLogs(Logs , callback ,resend ,delPathfilename)
	 * 发送服务器
	 */
	private void sendLogs( String Logs,CrashCallBack callback,boolean resend,File delPathfilename) {
		// Success needs a non-null response containing both logConfigs and validLogs; any other
		// reply, or a failed request, counts as failure.
		String res = sendHttpRequest(createRequestData(Logs));
		if(res !=null &&res.contains("logConfigs") && res.contains("validLogs") ){
        	callback.CallBack(true,null ,resend,delPathfilename);
		 }else {
			callback.CallBack(false,Logs,resend,delPathfilename);
		 }
	}
	
	/** getDeviceObject()
	 * 获取请求设备信息
	 * 
	 * @return JSONObject
	 */
	private JSONObject  getDeviceObject() {
		JSONObject jDeviceObject = new JSONObject();
		try {
			JSONObject jSdkInfo = new JSONObject();
			jDeviceObject.put("deviceUniqueId", "");
			jDeviceObject.put("idfa", "");
			// The phone info map is preferred; otherwise IMEI and MAC come from Brasaria_CrashInfo
			// without null replacement.
			if(Brasaria_Statics.mMapPhoneInfo != null){
				jDeviceObject.put("imei", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_imei")));
				jDeviceObject.put("mac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
			} else {
				jDeviceObject.put("imei", Brasaria_CrashInfo.getInstance(mContext).getPhoneIMEI());
				jDeviceObject.put("mac", Brasaria_CrashInfo.getInstance(mContext).getPhoneMAC());
			}
			JSONObject jlauchserver = new JSONObject();
			jlauchserver.put("url", mSUrl);
			jDeviceObject.put("lauchServer", jlauchserver);
			jDeviceObject.put("openuuid", "");
			jSdkInfo.put("platform", mDeviceGroupId);
			jSdkInfo.put("locale", mLocaleId);
			jDeviceObject.put("sdkInfo", jSdkInfo);
	   } catch (JSONException e) {
		e.printStackTrace();
		Logs.e("CrashHandler", "JSONException e = " + e);
	  }
	  return jDeviceObject;
	}
	
	private String sendUploadfileReuest(String mreq,String crashFileName) {

			String BOUNDARY = "itcast";
			String PREFIX = "--";
			String LINEND = "\r\n";
			String MULTIPART_FROM_DATA = "multipart/form-data";
			String CHARSET = "UTF-8";
			String DataURL = "";
			String zipFilePath = "";
			String res = "";
			Log.i(TAG,"sendUploadfileReuest mreq =" + mreq);
			try {
				// Upload goes over http to the statistics host, whatever scheme mSUrl uses.
				DataURL = "http://" + mHost + upFile_Path;
				URL uri = new URL(DataURL);
				HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
				conn.setReadTimeout(30* 1000); // 读取超时时间
				conn.setDoInput(true);// 允许输入
				conn.setDoOutput(true);// 允许输出
				conn.setUseCaches(false); // 不允许使用缓存
				conn.setRequestMethod("POST");
				conn.setRequestProperty("connection", "keep-alive");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
						+ ";boundary=" + BOUNDARY);
				// Header source follows the same rule as in sendHttpRequest.
				HashMap<String, String> mapheader;
				if(Brasaria_Statics.mMapPhoneInfo != null
						&& Brasaria_Entry_Model.getInstance().mGameInfo != null) {
				mapheader = Brasaria_Statics.getHeader();
				} else {
				 mapheader = Brasaria_CrashInfo.getInstance(mContext).getHeader();
				}
				if (mapheader != null && mapheader.size() > 0) {
					Iterator<String> iter = mapheader.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next();
						String value = mapheader.get(key);
						conn.setRequestProperty(key, value);
					}
				}

				// Body order: a jsonStr part with the request, then an uploadFile part with the
				// zip, then the closing boundary.
				DataOutputStream outStream = new DataOutputStream(
						conn.getOutputStream());
				StringBuffer contentBody = new StringBuffer(PREFIX + BOUNDARY);// 第1行
				String endBoundary = LINEND + PREFIX + BOUNDARY + PREFIX + LINEND;
				contentBody.append(LINEND);
				contentBody.append("Content-Disposition: form-data; name=\"")
						.append("jsonStr\"").append(LINEND).append(LINEND)
						.append(mreq);
				outStream.write(contentBody.toString().getBytes());

				// Drops the last four characters as the extension: .../a.dmp gives base .../a and
				// zip .../a.zip, and the base also names the matching .tmp and .dmp files.
				String zipFileName = crashFileName.substring(0, crashFileName.length()-4); 
				zipFilePath = zipFileName + ".zip";
				File logFile = new File(crashFileName);
				File zipFile = new File(zipFilePath);
				Brasaria_ZipUtil.compress(logFile, zipFile);
				if (zipFile.exists()
						&& zipFile.isFile()) {
					StringBuffer contentBody1 = new StringBuffer();
					contentBody1.append(LINEND);
					contentBody1.append(PREFIX).append(BOUNDARY);
					contentBody1
							.append(LINEND)
							.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"")
							.append(zipFileName).append("\"").append(LINEND);
					contentBody1
							.append("Content-Type: application/octet-stream; charset=")
							.append(CHARSET).append(LINEND);
					contentBody1.append(LINEND);
					outStream.write(contentBody1.toString().getBytes());
					InputStream is = new FileInputStream(zipFile);
					byte[] buffer2 = new byte[BUFFER];
					int len = 0;
					while ((len = is.read(buffer2)) != -1) {
						outStream.write(buffer2, 0, len);
					}
					is.close();
					
					// The zip is deleted once streamed, before the response is read.
					File f = new File(zipFilePath);
					if (f.exists()) {
						f.delete();
					}
					outStream.write(endBoundary.getBytes());
					outStream.flush();
					outStream.close();

					int code = conn.getResponseCode();
					Log.i(TAG, "postZipFile code  == "+code);
					// Only on HTTP 200 are the matching .tmp descriptor and .dmp file removed; on
					// other codes they stay for the next CheackCrash.
					if (code == HttpURLConnection.HTTP_OK) {
						String tmpFilePath = zipFileName + ".tmp";
						String dmpFilePath = zipFileName + ".dmp";
						File tmpFile = new File(tmpFilePath);
						if(tmpFile.exists())
							tmpFile.delete();
						File dmpFile = new File(dmpFilePath);
						if(dmpFile.exists())
							dmpFile.delete();
					}
					conn.disconnect();
				} else {
					Logs.i(TAG, "sendUploadfileReuest create zipfile error");
					if(zipFile.exists())
					{
						  zipFile.delete();
					}
				}
			} catch (Exception e) {
				Log.i(TAG,"sendUploadfileReuest e =" + e);
				e.printStackTrace();
				File f = new File(zipFilePath);
				if (f.exists()) {
					f.delete();
				}
			}
			// res is never assigned, so the result is always an empty string.
			return res;
		}
	
	/* 发送httpPost数据请求 */
	private String sendHttpRequest(String mreq) {
		// Any exception leaves res null, which sendLogs treats as a failed send.
		String res = null;
		try {
			Log.i(TAG, "sendHttpRequest, req == " + mreq);
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);
			if(Brasaria_Statics.mMapPhoneInfo != null
					&& Brasaria_Entry_Model.getInstance().mGameInfo != null) {
				res = go_http.Get_HttpString(mSUrl, mreq, false, false,Brasaria_Statics.getHeader(),0);
			}else {
			  res = go_http.Get_HttpString(mSUrl, mreq, false, false,Brasaria_CrashInfo.getInstance(mContext).getHeader(),0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "sendHttpRequest, res == " + res);
		return res;
	}
	
	private void reSendLogs() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits a minute, then resends each saved log with resend set, so accepted
					// logs are deleted and failed ones are kept.
					Thread.sleep(60000);// 1 minute
					if( Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)
						) {
				    String crashLogPath  = Environment.getExternalStorageDirectory().getAbsolutePath()
				    +	"/DCIM/data/o_our/carshLogFile" + File.separator;
					FileInputStream fis = null;
					File fileDir = new File(crashLogPath);
					if(!fileDir.exists()) {
						fileDir.mkdirs();
					}
					File[] files = fileDir.listFiles();
					if (files != null && files.length > 0) {
						// An exception on any file ends the loop and also skips CheackCrash.
						for (int i = 0; i < files.length; i++) {
							fis = new FileInputStream(files[i]);
							byte[] buf = new byte[BUFFER];
							ByteArrayOutputStream bos = new ByteArrayOutputStream();
							int len;
							while ((len = fis.read(buf)) != -1) {
								bos.write(buf, 0, len);
							}
							fis.close();
							sendLogs(bos.toString(), mCrashCallBack, true,files[i]);
							
							Thread.sleep(100);
						}
					}
				    // Native crash descriptors are handled after the saved Java logs, and only
				    // when external storage is mounted.
				    getInstance().CheackCrash(mContext);
				}
			 }catch (Exception e) {
				e.printStackTrace();
			 }
			
		}
	}).start();
	}
	
	private String isStringNull(String arg) {
		return (arg == null) ? "" : arg;
	}
	private void CrashDataPrase(File f_data){
		byte[] data = getFileData(f_data);
		if(data !=null){
		try {
			String datatemp = new String(data);
			Log.i(TAG," CrashDataPrase data =" + datatemp);
			JSONObject filedata = new JSONObject(new String(data));
			// Descriptor must be JSON with crashmsg, filename and filetime; a missing key or bad
			// JSON is logged and the file skipped.
			String crashmsg = filedata.getString("crashmsg");
			String crashFileName = filedata.getString("filename");
			String crashTime = filedata.getString("filetime");
			// Keeps the upload and the later deletions inside File_Path.
			if (!isInCrashDir(crashFileName)) {
				Log.e(TAG,"CrashDataPrase filename outside crash dir: " + crashFileName);
				return;
			}
			sendNavtiveFileCrashLogs(crashmsg,crashFileName,crashTime);
		   } catch (Exception e) {
		   e.printStackTrace(); 
		   Log.e(TAG,"CrashDataPrase e =" + e);
		  }
		
		}
	}
	/**
	 * Canonical paths resolve '..' and symbolic links, so /sdcard/brasaria_crash/../x fails; the
	 * added separator stops a sibling such as brasaria_crash2 from matching.
	 */
	private static boolean isInCrashDir(String path) {
		if (path == null) {
			return false;
		}
		try {
			String base = new File(File_Path).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	/** Get Crash data From SD */
	private byte[] getFileData(File f_data) {
		// Returns null for an empty or unreadable file, so CrashDataPrase skips it; bytes are read
		// one per call.
		byte[] b = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileInputStream fis = new FileInputStream(f_data);
			int ch;
			while ((ch = fis.read()) != -1)
				bos.write(ch);
			if (bos.size() > 0) {
				b = bos.toByteArray();
			}
			Log.i(TAG, "getFileData size = "+ bos.size());
			bos.close();
			fis.close();
		} catch (Exception e) {
			Log.i(TAG, "GetDataFromSD is err,e == "+e);
			b = null;
		}
		return b;
	}
	
	/**
	 * Recurses into subdirectories and collects files whose type matches.
	 */
	public List<File> getFiles(File fileDir, String fileType)
	{
	    List<File> lfile = new ArrayList<File>();

	    File[] fs = fileDir.listFiles();
	    if (fs != null && fs.length > 0) {
	        for (File f : fs)
	        {
	        	if (f.isFile()) {
	        		// Type is the text after the last dot; a name with no dot is compared whole,
	        		// so a file named tmp also matches.
	        		if(fileType.equals( f.getName().substring( (f.getName().lastIndexOf(".") + 1),f.getName().length())))
	        		{
	                   lfile.add(f);
	        		}
	        	} else {
	                List<File> ftemps = getFiles(f, fileType);
	                // 空目录返回null
	                if (ftemps != null) {
	                    lfile.addAll(ftemps);
	                }
	             }
	        }
	        return lfile;
	    }
	    // null for an empty or unlistable directory; both callers and the recursion check for it.
	    return null;
	}
}
