/*
 * Gives the game one shared entry point for statistics logging. getInstance lazily creates a
 * single object, and each public method builds a new Brasaria_Statistics_Mode and passes its
 * arguments straight to the matching method there. The only state kept here is the activity stored
 * by initStatisticsLog; no Brasaria_Statistics_Mode is held between calls.
 */
package brasaria.android.statistics;

import android.app.Activity;

import java.util.HashMap;

public class Brasaria_Statistics_Entry {
	/**
	 * The single shared instance, null until the first getInstance call.
	 */
	private static Brasaria_Statistics_Entry mBrasaria_Statistics_Entry;
	/**
	 * Set by initStatisticsLog and left public for other callers to read; nothing else in this
	 * class uses it.
	 */
	public Activity mActivity;

	private Brasaria_Statistics_Entry() {
	}

	/**
	 * Creates the instance on first use and returns that same object on every later call.
	 */
	public static Brasaria_Statistics_Entry getInstance() {
		if (mBrasaria_Statistics_Entry == null) {
			mBrasaria_Statistics_Entry = new Brasaria_Statistics_Entry();
		}
		return mBrasaria_Statistics_Entry;
	}

	/**
	 * Stores the activity before forwarding, so mActivity is set even if the forwarded call
	 * throws.
	 */
	public void initStatisticsLog(Activity mActivity) {
		this.mActivity = mActivity;
		Brasaria_Statistics_Mode Statistics = new Brasaria_Statistics_Mode();
		Statistics.initStatisticsLog(mActivity);
	}

	public void SendInitStatistics(String statisticsUrl) {
		Brasaria_Statistics_Mode Statistics = new Brasaria_Statistics_Mode();
		Statistics.SendInitStatistics(statisticsUrl);
	}

	public void sendAccountRegister() {
		Brasaria_Statistics_Mode Statistics = new Brasaria_Statistics_Mode();
		Statistics.sendAccountRegister();
	}

	public void sendAccountLogin() {
		Brasaria_Statistics_Mode Statistics = new Brasaria_Statistics_Mode();
		Statistics.sendAccountLogin();
	}

	public void sendAccountLogout() {
		Brasaria_Statistics_Mode Statistics = new Brasaria_Statistics_Mode();
		Statistics.sendAccountLogout();
	}

	public void sendAccountLogonFail(String errorCode, String errorMessage,
			String errorDetail) {
		Brasaria_Statistics_Mode Statistics = new Brasaria_Statistics_Mode();
		Statistics.sendAccountLogonFail(errorCode, errorMessage, errorDetail);
	}

	public void sendGameInfoLog(String logID, String logKey,
			HashMap<String, Object> LogValue) {
		Brasaria_Statistics_Mode Statistics = new Brasaria_Statistics_Mode();
		Statistics.sendGameInfoLog(logID, logKey, LogValue);
	}

	public void saveGameInfoLog(String logID, String logKey,
			HashMap<String, Object> LogValue) {
		Brasaria_Statistics_Mode Statistics = new Brasaria_Statistics_Mode();
		Statistics.saveGameInfoLog(logID, logKey, LogValue);
	}

	public void setSpecialAttributes(HashMap<String, String> specialAttr) {
		Brasaria_Statistics_Mode Statistics = new Brasaria_Statistics_Mode();
		Statistics.setSpecialAttributes(specialAttr);
	}

	public void cleanSpecialAttributes() {
		Brasaria_Statistics_Mode Statistics = new Brasaria_Statistics_Mode();
		Statistics.cleanSpecialAttributes();
	}

	/**
	 * Teardown here only stops the heartbeat log; the stored activity and the singleton stay in
	 * place.
	 */
	public void destroyStatistics() {
		Brasaria_Statistics_Mode Statistics = new Brasaria_Statistics_Mode();
		Statistics.stopHeartBeatLog();
	}
}
