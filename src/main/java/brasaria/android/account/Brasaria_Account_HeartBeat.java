/*
 * Runs a background heartbeat that repeatedly waits a server-given number of seconds, then sends
 * the current user's token to the heartbeat URL. startHeartbeat reads the URL and first interval
 * from the init data and starts one worker thread; run() loops on it; stopHeartbeat ends the loop.
 * Each response's "interval" field replaces the wait used for the next round. The loop ends on a
 * zero or missing interval, an empty request body, or any exception.
 */
package brasaria.android.account;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Account_HeartBeat implements Runnable {

	/**
	 * Heartbeat endpoint, fixed when the thread starts.
	 */
	private String mUrl;
	/**
	 * Interval in seconds as text, e.g. "30" sleeps 30000 ms; a non-numeric value makes parseInt
	 * throw and stops the loop.
	 */
	private String mTime;

	private int count = 0;

	private volatile Thread mThread = null;
	private volatile boolean run = false;

	@Override
	public void run() {
		// The thread-identity check lets stopHeartbeat end this thread by clearing mThread, even
		// if a new thread is started before this one wakes.
		while (run && mThread == Thread.currentThread()) {
			Logs.i("info", "Brasaria_Account_HeartBeat run...");
			try {
				if (Brasaria_Statics.IsNull(mTime) || mTime.equals("0")) {
					Logs.i("info", "Brasaria_Account_HeartBeat stopHeartbeat, time is 0");
					run = false;
					break;
				}
				Thread.sleep(Integer.parseInt(mTime) * 1000);

				JSONObject json = new JSONObject();
				// org.json drops a key put with a null value, so a missing token leaves the object
				// empty and takes the length-0 branch.
				json.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
				
				if(json.length() > 0){
					String jsonStr = json.toString();
					if (!Brasaria_Statics.IsNull(jsonStr)) {
						Brasaria_Go_Http netHttp = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
						String data = "jsonStr=" + jsonStr;
						String res = netHttp.Get_HttpString(mUrl, data, false, true, Brasaria_Statics.getHeader(), 0);
						Logs.i("info", "Brasaria_Account_HeartBeat res == " + res);
						
						try {
							JSONObject res_json = new JSONObject(res);
							// If the reply cannot be parsed or lacks "interval", the previous
							// interval stays in use.
							mTime = res_json.getString("interval");
						} catch (Exception e) {
							e.printStackTrace();
						}

						count++;
						Logs.i("info", "Brasaria_Account_HeartBeat count = " + count);
					}else {
						Logs.i("info", "Brasaria_Account_HeartBeat run fail, maybe JSONObject tostring is error");
						run = false;
						break;
					}
				}else {
					Logs.i("info", "Brasaria_Account_HeartBeat run fail, json length = 0, maybe tokenId is null");
					run = false;
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Logs.i("info", "Brasaria_Account_HeartBeat is error, e = " + e);
				run = false;
				break;
			} catch (Exception e) {
				Logs.i("info", "Brasaria_Account_HeartBeat is error, e = " + e);
				run = false;
				break;
			}
		}
	}

	public void startHeartbeat() {
		// The flag is set even when a thread already exists, so a second call only re-arms the
		// running loop and does not reload the URL or interval.
		run = true;
		if (mThread == null) {
			try {
				mUrl = Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_url();
				mTime = Brasaria_Entry_Model.getInstance().netInitData.getHeartbeat_time();

				mThread = new Thread(this);
				mThread.start();
				Logs.i("info", "Brasaria_Account_HeartBeat startHeartbeat...");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void stopHeartbeat() {
		Logs.i("info", "Brasaria_Account_HeartBeat stopHeartbeat...");
		run = false;
		// The worker sees this only after its current sleep and request finish.
		mThread = null;
	}

}
