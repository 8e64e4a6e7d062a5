/*
 * Keeps server-supplied statistics settings in static fields shared by every instance, buffers
 * stored log rows, and builds the JSON request packets that report them. saveServerLogInfo parses
 * the server's configuration reply. getStatisticsLogsInfo loads rows from the statistics database
 * into mDataInfo and sets mSendingLogNumber. Each later createStatisticsRequestPacket call adds
 * account, role and device details and emits one page of those rows, with its count argument
 * picking the page. Rows must be loaded before paging starts, and the pages should be requested in
 * order from zero.
 */
package brasaria.android.statistics;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Statistics_Data {
	private static String mVersion = "1.0";
	/**
	 * Default of 300, replaced by the server's "period" value once a configuration reply is
	 * parsed.
	 */
	private static int mPeriod = 5 * 60;
	private static int mType = 0;
	private static int mPageSize = 20;
	private static String mStatisticsUrl;
	private static String mSpecialAttr = "";

	/**
	 * Stays null until a reply containing "validLogs" is parsed. DetermineLegalLog rejects every
	 * id while it is null and accepts every id when it is empty.
	 */
	private static String[] validLogsInfo;
	private static LogConfigsInfo[] logConfigsInfo;

	/**
	 * Number of buffered rows still to send. getLogsInfo lowers it by one page per packet until it
	 * reaches 0.
	 */
	private int mSendingLogNumber;
	private LogAccountInfo mAccountInfo = new LogAccountInfo();
	private LogRoleInfo mRoleInfo = new LogRoleInfo();
	private LogDataInfo[] mDataInfo = null;

	class LogAccountInfo {
		String accountName = "";
		String ucenter = "";
		String uid = "";
	}

	class LogRoleInfo {
		String logicDeployNodeCode = "";
		String roleId = "";
		String roleName = "";
	}

	class LogDataInfo {
		String logId = "";
		String logKey = "";
		String logVal = "";
	}

	class LogConfigsInfo {
		String logId = "";
		String logKey = "";
		String periodicity = "";
	}

	Brasaria_Statistics_Data() {
	}

	public static String getServerVersion() {
		return mVersion;
	}

	public static void setServerVersion(String serverVersionId) {
		mVersion = serverVersionId;
	}

	public static int getLogPeriod() {
		return mPeriod;
	}

	public static void setLogPeriod(int logPeriod) {
		mPeriod = logPeriod;
	}

	public static int getLogType() {
		return mType;
	}

	public static void setLogType(int logType) {
		mType = logType;
	}

	public static Integer getPageSize() {
		return mPageSize;
	}

	public static void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	public static String getStatisticsUrl() {
		return mStatisticsUrl;
	}

	public static void setStatisticsUrl(String statisticsUrl) {
		// An empty URL is ignored, so the previous URL is kept. A null argument throws
		// NullPointerException here.
		if (statisticsUrl.length() > 0)
			mStatisticsUrl = statisticsUrl;
	}

	public static String getSpecialAttr() {
		return mSpecialAttr;
	}

	public static void setSpecialAttr(String specialAttr) {
		mSpecialAttr = specialAttr;
	}

	public static void cleanSpecialAttr() {
		mSpecialAttr = "";
	}

	/**
	 * Fields are filled only while logged in. Otherwise they keep their earlier values, which
	 * start as empty strings.
	 */
	public void setAccountInfo() {
		if (Brasaria_Entry_Model.getInstance().isLogin()) {
			mAccountInfo.accountName = getPublicValue(Brasaria_Entry_Model
					.getInstance().userInfo.getUserName());
			mAccountInfo.ucenter = getPublicValue(Brasaria_Entry_Model
					.getInstance().netInitData.getUser_url()
					+ "/uMember/userLoginMgr.do");
			mAccountInfo.uid = getPublicValue(Brasaria_Entry_Model.getInstance().userInfo
					.getUserID());
		}
	}

	public void setRoleInfo() {
		mRoleInfo.logicDeployNodeCode = getPublicValue(Brasaria_Entry_Model
				.getInstance().mGameInfo.getGameServerId());
		mRoleInfo.roleId = getPublicValue(Brasaria_Entry_Model.getInstance().mGameInfo
				.getRoleId());
		mRoleInfo.roleName = getPublicValue(Brasaria_Entry_Model.getInstance().mGameInfo
				.getRoleName());
	}

	public int getSendingLogNumber() {
		return mSendingLogNumber;
	}

	/**
	 * Returns false on any parse failure, but settings applied before the failure stay changed.
	 * For example, if "version" is missing, the page size, period, type and URL are already
	 * replaced. A non-numeric "period" or "type" throws NumberFormatException, which the catch
	 * handles. An absent array leaves the previous valid-log or config array in place.
	 */
	public boolean saveServerLogInfo(String resInfo) {
		JSONArray jLogConfigs, jValidLogs;
		JSONObject jObject;
		int validLogLen;
		int logConfigsLen;
		boolean res = true;

		try {
			jObject = new JSONObject(resInfo);
			setPageSize(jObject.getInt("pagesize"));
			setLogPeriod(Integer.valueOf(jObject.getString("period")));
			setLogType(Integer.valueOf(jObject.getString("type")));
			setStatisticsUrl(jObject.getString("url"));
			setServerVersion(jObject.getString("version"));

			jValidLogs = jObject.optJSONArray("validLogs");
			if (jValidLogs != null) {
				validLogLen = jValidLogs.length();
				validLogsInfo = new String[validLogLen];
				for (int i = 0; i < validLogLen; i++)
					validLogsInfo[i] = jValidLogs.getString(i);
			}

			jLogConfigs = jObject.optJSONArray("logConfigs");
			if (jLogConfigs != null) {
				logConfigsLen = jLogConfigs.length();
				logConfigsInfo = new LogConfigsInfo[logConfigsLen];
				for (int i = 0; i < logConfigsLen; i++) {
					// optJSONObject yields null for a non-object element, and the following
					// getString then throws NullPointerException. The broad catch turns this into
					// a false result.
					JSONObject jLogConfigsObject = jLogConfigs.optJSONObject(i);
					logConfigsInfo[i] = new LogConfigsInfo();
					logConfigsInfo[i].logId = jLogConfigsObject.getString("logId");
					logConfigsInfo[i].logKey = jLogConfigsObject.getString("logKey");
					logConfigsInfo[i].periodicity = jLogConfigsObject.getString("periodicity");
				}
			}
		} catch (Exception e) {
			Logs.e("info", "Exception e = " + e);
			res = false;
		}

		return res;
	}

	/**
	 * count is the zero-based page index into mDataInfo, so pages must be requested in order.
	 */
	public String createStatisticsRequestPacket(int count) {
		JSONObject jStatisticsData = new JSONObject();

		setAccountInfo();
		setRoleInfo();

		try {
			JSONObject jAccountObject = new JSONObject();
			JSONObject jRoleObject = new JSONObject();

			jStatisticsData.put("device", getDeviceObject());

			jAccountObject.put("accountName", mAccountInfo.accountName);

			JSONObject jUcenter = new JSONObject();
			jUcenter.put("url", mAccountInfo.ucenter);
			jAccountObject.put("ucenter", jUcenter);

			jAccountObject.put("uid", mAccountInfo.uid);
			jStatisticsData.put("account", jAccountObject);

			jRoleObject.put("logicDeployNodeCode", mRoleInfo.logicDeployNodeCode);
			jRoleObject.put("roleId", mRoleInfo.roleId);
			jRoleObject.put("roleName", mRoleInfo.roleName);
			jStatisticsData.put("role", jRoleObject);

			jStatisticsData.put("specAttr", getSpecialAttr());

			jStatisticsData.put("logs", getLogsInfo(count));

			jStatisticsData.put("pagesize", getPageSize());
			// period and type are sent as strings and pagesize as a number, the same forms in
			// which they were read in saveServerLogInfo.
			jStatisticsData.put("period", String.valueOf(getLogPeriod()));
			jStatisticsData.put("time", Brasaria_Statics.getTimeDate());
			jStatisticsData.put("type", String.valueOf(getLogType()));
			jStatisticsData.put("version", getServerVersion());
			// The signature key is the Base64 encoding of the keystore value returned by the
			// native bridge for the current activity.
			jStatisticsData.put(
					"signKey",
					Brasaria_Statics.base64encode(Brasaria_Entry.getInstance(
							Brasaria_Entry_Model.mActivity).brasaria_jni
							.GetKeystore(Brasaria_Entry_Model.mActivity)));
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.e("info", "JSONException e = " + e);
		}

		return jStatisticsData.toString();
	}

	/**
	 * Returns the first column of each stored row, or null when there are none. As a side effect
	 * it rebuilds the send buffer.
	 */
	public String[] getStatisticsLogsInfo(int logId, String logKey, String logVal, String infoFlag) {
		String[] retInfo = null;
		String[][] statisticsInfo = Brasaria_StatisticsDb_Option.queryStatisticsInfo(
				Brasaria_Entry_Model.mActivity, infoFlag);
		int dataNum = 0;

		Logs.i("info", "getStatisticsLogsInfo logId = " + logId);

		// With no stored rows and a logId other than 1 or 114, nothing changes: mDataInfo and
		// mSendingLogNumber keep their earlier values.
		if ((statisticsInfo != null) || (logId == 1) || (logId == 114)) {
			if (statisticsInfo != null) {
				dataNum = statisticsInfo.length;
				if (dataNum > 0) {
					retInfo = new String[dataNum];
					for (int i = 0; i < dataNum; i++)
						retInfo[i] = statisticsInfo[i][0];
				}
			}

			// Adds one extra slot for the caller's new entry. For example, 3 stored rows with
			// logId 1 gives dataNum 4: slot 0 holds the new entry and slots 1 to 3 hold rows 0 to
			// 2.
			if ((logId == 1) || (logId == 114))
				dataNum++;
			mDataInfo = new LogDataInfo[dataNum];

			if ((logId == 0) || (logId == 1) || (logId == 114)) {
				int i = 0;
				mDataInfo[i] = new LogDataInfo();
				// For logId 0 the last stored row is moved to the front. With 3 rows the order
				// becomes row 2, row 0, row 1.
				if (logId == 0) {
					mDataInfo[i].logId = statisticsInfo[dataNum-1][1];
					mDataInfo[i].logKey = statisticsInfo[dataNum-1][2];
					mDataInfo[i].logVal = statisticsInfo[dataNum-1][3];
				} else if ((logId == 1) || (logId == 114)) {
					mDataInfo[i].logId = ""+logId;
					mDataInfo[i].logKey = logKey;
					mDataInfo[i].logVal = logVal;
				}
				i++;
				// For logId 1 or 114, dataNum-1 equals the stored row count, so every stored row
				// is copied after the new entry.
				for (int j = 0; j < (dataNum-1); j++) {
					mDataInfo[i] = new LogDataInfo();
					mDataInfo[i].logId = statisticsInfo[j][1];
					mDataInfo[i].logKey = statisticsInfo[j][2];
					mDataInfo[i].logVal = statisticsInfo[j][3];
					i++;
				}
			} else {
				for (int i = 0; i < dataNum; i++) {
					mDataInfo[i] = new LogDataInfo();
					mDataInfo[i].logId = statisticsInfo[i][1];
					mDataInfo[i].logKey = statisticsInfo[i][2];
					mDataInfo[i].logVal = statisticsInfo[i][3];
				}
			}

			mSendingLogNumber = dataNum;
		}
		return retInfo;
	}

	/**
	 * Matching is by exact string equality against the server's list.
	 */
	public boolean DetermineLegalLog(String logId){
		int logLen;
		boolean logFlag = false;

		if (validLogsInfo != null) {
			logLen = validLogsInfo.length;
			if (logLen != 0) {
				for (int i = 0; i < logLen; i++) {
					if (logId.equals(validLogsInfo[i])) {
						logFlag = true;
						break;
					}
				}
			} else {
				logFlag = true;
			}
		}
		return logFlag;
	}

	/**
	 * Returns 2 when there is no config or no matching id. Otherwise it returns the entry's
	 * periodicity, and a non-numeric value throws NumberFormatException.
	 */
	public int DetermineSpecialLogs(String logId) {
		int logType = 2;

		if (logConfigsInfo != null) {
			int logLen = logConfigsInfo.length;
			for (int i = 0; i < logLen; i++) {
				if (logId.equals(logConfigsInfo[i].logId)) {
					logType = Integer.valueOf(logConfigsInfo[i].periodicity);
					break;
				}
			}
		}

		return logType;
	}

	private JSONObject getDeviceObject() {
		JSONObject jDeviceObject = new JSONObject();
		try {
			JSONObject jSdkInfo = new JSONObject();
			jDeviceObject.put("deviceUniqueId", "");
			jDeviceObject.put("idfa", "");
			// If the phone info map has no entry, get returns null, and org.json's put with a null
			// value removes the key instead of storing it.
			jDeviceObject.put("imei", Brasaria_Statics.mMapPhoneInfo.get("p_info_imei"));
			JSONObject jlauchserver = new JSONObject();
			jlauchserver.put("url", mStatisticsUrl);
			jDeviceObject.put("lauchServer", jlauchserver);
			jDeviceObject.put("mac", Brasaria_Statics.mMapPhoneInfo.get("p_info_mac"));
			jDeviceObject.put("openuuid", "");

			jSdkInfo.put("platform", Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
			jSdkInfo.put("locale", Brasaria_Entry_Model.getInstance().localInitData.localeId);
			jDeviceObject.put("sdkInfo", jSdkInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.e("info", "JSONException e = " + e);
		}
		return jDeviceObject;
	}

	/**
	 * Traced with page size 20 and 45 buffered rows. count 0 sends indices 0 to 19 and leaves 25.
	 * count 1 sends indices 20 to 39 and leaves 5. count 2 sends indices 40 to 44 and leaves 0.
	 * The start index depends only on count, so count must match the number of pages already sent.
	 */
	private JSONArray getLogsInfo(int count) {
		JSONArray jLogsArray = new JSONArray();

		if ((mDataInfo != null) && mDataInfo.length > 0) {
			int dataNum = mSendingLogNumber;
			int pageSize = getPageSize();

			// A remainder exactly equal to pageSize takes the else branch, which also leaves 0.
			if (dataNum < pageSize) {
				mSendingLogNumber = 0;
			} else {
				dataNum = pageSize;
				mSendingLogNumber -= pageSize;
			}

			for (int i = (count * pageSize); i < ((count * pageSize) + dataNum); i++) {
				JSONObject newDataJson = createSubUpdateData(
						mDataInfo[i].logId, mDataInfo[i].logKey, mDataInfo[i].logVal);
				jLogsArray.put(newDataJson);
			}
		}

		return jLogsArray;
	}

	private JSONObject createSubUpdateData(String infoID, String infoKey,
			String infoVal) {
		JSONObject newDataJson = new JSONObject();
		try {
			newDataJson.put("id", infoID);
			newDataJson.put("key", infoKey);
			newDataJson.put("val", infoVal);
		} catch (JSONException e) {
			e.printStackTrace();
			Logs.e("info", "JSONException e = " + e);
		}

		return newDataJson;
	}

	/**
	 * Converts both null and empty input to "", so the packet never carries a null field from
	 * these sources.
	 */
	private String getPublicValue(String value) {
		return TextUtils.isEmpty(value) ? "" : value;
	}

}
