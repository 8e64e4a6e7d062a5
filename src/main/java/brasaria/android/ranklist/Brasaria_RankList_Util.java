package brasaria.android.ranklist;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Builds and sends rank-server requests. Each request's reply goes to the callback that was
 * current when its task was created.
 */
public class Brasaria_RankList_Util {
	private Brasaria_RankList_PrivateCallBack mBrasaria_PrivateCallBack;
	private Context mContext;
	public Brasaria_RankList_Util(Context context){
		this.mContext=context;
	}
	
	/**
	 * Submits a signed score operation (interface 1003) to the rank server.
	 */
	public void jifencaozuo(int score,String type ,Brasaria_RankList_PrivateCallBack brasaria_PrivateCallBack){
		// Every path that ends without starting a ScoreTask sets isScore to false here. Otherwise
		// ScoreTask sets it to false once its reply arrives.
		if (brasaria_PrivateCallBack == null) {
			Brasaria_RankListCode.isScore=false;
			return;
		} 
		else {
			// This must be set before the ScoreTask is constructed, because the task copies this
			// field when it is created.
			this.mBrasaria_PrivateCallBack=brasaria_PrivateCallBack;
			// An empty or missing initGscUrl fails at once through GetFail(null), and no request
			// is sent.
			String url = Brasaria_Statics.get_cfg_value("initGscUrl");
	        if (TextUtils.isEmpty(url)) {
	            Logs.i("info"," initGscUrl is null !!!");
	            Brasaria_RankListCode.isScore=false;
	    		brasaria_PrivateCallBack.GetFail(null);
	        } else {
	        	Logs.i("info"," initGscUrl=="+url);
	        	try {
					JSONObject jStr = new JSONObject();
					jStr.put("interfaceId", "1003");
					jStr.put("tokenId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().userInfo.getUserToken()));
					jStr.put("serviceId", Brasaria_Statics
							.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
					jStr.put("channelId", Brasaria_Statics
							.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
					jStr.put("localeId", Brasaria_Statics
							.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
					jStr.put("platformId", Brasaria_Statics
							.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
					jStr.put("deviceMac", Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo
							.get("p_info_mac")));
					// deviceUniqueId is sent empty, and the sign below gets "" in the same
					// position.
					jStr.put("deviceUniqueId", "");
					jStr.put("type", type);
					jStr.put("score", String.valueOf(score));
					// The random reqkey is both sent and used as the first input of reqsign, so
					// every submission carries a different sign.
					UUID uuid = UUID.randomUUID();
					Logs.i("info", "uuid=" + uuid);

					jStr.put("reqkey", uuid);
					// These are the same values put into the JSON above, in the order
					// CreateToMD5ToScore takes them. Changing a field on one side only makes the
					// sign and the body disagree.
					String reqsign = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.CreateToMD5ToScore(
							Brasaria_Statics.getNotNull(uuid.toString()),
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.serviceId),
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.channelId),
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.localeId),
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.deviceGroupId),
							Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo
									.get("p_info_mac")),
							"",
							Brasaria_Statics.getNotNull(String.valueOf(score)),
							Brasaria_Statics.getNotNull(type),
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().userInfo.getUserToken()));
					jStr.put("reqsign", reqsign);
					Logs.i("info", "reqsign" + reqsign);

					// The whole JSON is encrypted with SecretKey and sent as the form field
					// jsonStr.
					String data = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.EncryptToDESFromKey(
							jStr.toString(), Brasaria_Statics.SecretKey);
					ScoreTask sTask = new ScoreTask();
					sTask.execute(url, "jsonStr=" + data);
				} catch (JSONException e) {
					e.printStackTrace();
					Brasaria_RankListCode.isScore=false;
					brasaria_PrivateCallBack.GetFail(null);
				}
	        }
		}
	}
	
	/**
	 * Requests the rank list data (interface 1000).
	 */
	public void getData(Brasaria_RankList_PrivateCallBack brasaria_privateCallBack){
		// A null callback returns without sending anything. Unlike jifencaozuo, this method never
		// touches isScore.
		if (brasaria_privateCallBack == null) {
			return;
		} 
		else {
			this.mBrasaria_PrivateCallBack=brasaria_privateCallBack;
			String url = Brasaria_Statics.get_cfg_value("initGscUrl");
	        if (TextUtils.isEmpty(url)) {
	            Logs.i("info"," initGscUrl is null !!!");
	    		brasaria_privateCallBack.GetFail(null);
	        } else {
	        	Logs.i("info"," initGscUrl=="+url);
	        	try {
					JSONObject jStr = new JSONObject();
					jStr.put("interfaceId", "1000");
					jStr.put("tokenId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().userInfo.getUserToken()));
					jStr.put("serviceId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.serviceId));
					jStr.put("channelId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.channelId));
					jStr.put("localeId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.localeId));
					jStr.put("platformId",
							Brasaria_Statics.getNotNull(Brasaria_Entry_Model
									.getInstance().localInitData.deviceGroupId));
					jStr.put("deviceMac",
							Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo
									.get("p_info_mac")));
					jStr.put("deviceUniqueId", "");

					String data = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.EncryptToDESFromKey(
							jStr.toString(), Brasaria_Statics.SecretKey);
					// The task is created after the field is set, so it captures this call's
					// callback.
					RankTask rTask = new RankTask();
					rTask.execute(url, "jsonStr=" + data);
				} catch (JSONException e) {
					e.printStackTrace();
					brasaria_privateCallBack.GetFail(null);
				}
	        }
		}
	}
	
	private class RankTask extends AsyncTask<String, Void, String>{
		// this request's callback: a later request replaces the util's own
		private final Brasaria_RankList_PrivateCallBack mBrasaria_PrivateCallBack = Brasaria_RankList_Util.this.mBrasaria_PrivateCallBack;

		@Override
		protected String doInBackground(String... str) {
			// A failed HTTP call returns "" rather than null. That value takes the decrypt path,
			// not the null branch.
			String retVal = "";
			try {
				Brasaria_Go_Http mGo_Http = new Brasaria_Go_Http(mContext);
				retVal = mGo_Http.Get_HttpString(str[0], str[1], false, true,Brasaria_Statics.getHeader(), 0);
			} catch (Exception e) {
			}
			return retVal;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				Logs.i("info", "result=" + result);

				if (result != null) {
					String res = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.DecryptByDESFromKey(result);
					Logs.i("info", "res=" + res);

					JSONObject jStr = new JSONObject(res);

					// Success needs status "0" and actFlag "1". If either key is absent, get
					// throws, which ends in GetFail(null). A status of "0" with any other actFlag
					// falls through to the last else.
					if (jStr.get("status") != null
							&& jStr.get("status").equals("0")
							&& jStr.get("actFlag").equals("1")) {

						mBrasaria_PrivateCallBack.GetSuccess(jStr);
					} else if (jStr.get("status") != null
							&& jStr.get("status").equals("1")) {

						Logs.i("info","RankTask  else =" + jStr.toString());
						mBrasaria_PrivateCallBack.GetFail(jStr);
					}else {
						Logs.i("info", "RankTask else =" + jStr.toString());
						mBrasaria_PrivateCallBack.GetFail(jStr);
					}
				} else {
					mBrasaria_PrivateCallBack.GetFail(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mBrasaria_PrivateCallBack.GetFail(null);
			}
		}
	}
	
	private class ScoreTask extends AsyncTask<String, Void, String> {
		// this request's callback: a later request replaces the util's own
		private final Brasaria_RankList_PrivateCallBack mBrasaria_PrivateCallBack = Brasaria_RankList_Util.this.mBrasaria_PrivateCallBack;

		@Override
		protected String doInBackground(String... str) {
			String retVal = "";
			try {
				Brasaria_Go_Http mGo_Http = new Brasaria_Go_Http(mContext);
				retVal = mGo_Http.Get_HttpString(str[0], str[1], false, true,Brasaria_Statics.getHeader(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return retVal;
		}

		@Override
		protected void onPostExecute(String result) {
			// This is cleared before parsing, so every reply ends the score state, even one that
			// throws.
			Brasaria_RankListCode.isScore=false;
			try {
				Logs.i("info", "result=" + result);
	
				if (result != null) {
					String res = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.DecryptByDESFromKey(result);
					Logs.i("info", "res=" + res);
					JSONObject jStr = new JSONObject(res);
					// Only status "0" counts as success. Any other status passes the parsed reply
					// to GetFail.
					if (jStr.get("status") != null && jStr.get("status").equals("0")) {
						mBrasaria_PrivateCallBack.GetSuccess(jStr);
					} else { 
						Logs.i("info", "积分操作失败="
								+ jStr.toString());
						mBrasaria_PrivateCallBack.GetFail(jStr);
					}
				} else {
					mBrasaria_PrivateCallBack.GetFail(null);
				}
			} catch (Exception e) {
				mBrasaria_PrivateCallBack.GetFail(null);
			}
		}
	}
}
