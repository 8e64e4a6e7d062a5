/*
 * Sends friend, ranking, score and nickname requests to one server address and returns each reply
 * through a Listener callback. getInstance must run first: it stores the application context and
 * builds the shared static callbackUrl from the user-center address in Brasaria_Entry_Model. Each
 * request method builds a JSON body with its own interfaceId plus the caller's fields, then starts
 * a new FriendsTask. The task DES-encrypts the body, sends it over HTTP off the main thread,
 * decrypts the reply and picks ishave or isnothave. The one shared instance holds the most
 * recently supplied listener, and each task takes its own copy when it is created.
 */
package brasaria.android.friends;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Friends_Util {
	private static final Brasaria_Friends_Util INSTANCE = new Brasaria_Friends_Util();

	/**
	 * Static and set again on every getInstance call; doInBackground reads it when it builds the
	 * HTTP helper.
	 */
	private static Context mContext;
	/**
	 * Empty until getInstance runs, and every request method returns early while it is empty.
	 */
	private static String callbackUrl;
	/**
	 * Keeps the last non-null listener, so a call that passes null reuses the listener from the
	 * previous request.
	 */
	private  Listener mListener;

	private Brasaria_Friends_Util() {
	}

	/**
	 * Each call overwrites the shared context and URL and then returns the same single object.
	 * Calling it again after the user URL changes points all later requests at the new address.
	 */
	public static Brasaria_Friends_Util getInstance(Context context) {
		mContext = context.getApplicationContext();
		// 接口的统一地址同用户中心地址。
		// 通过后台返回来的uMember统一拼接
		callbackUrl = Brasaria_Entry_Model.getInstance().netInitData.getUser_url()
				+ "/uMember/userLoginMgr.do";

		return INSTANCE;
	}

	/***
	 * 获取排行榜数据
	 */
	public  synchronized void getFriendsRankListData(Listener listener,
			String palmid) {
		// A null argument leaves the earlier listener in place rather than clearing it.
		if (listener!=null) {
			mListener = listener;
		}
		// With no address the method returns and calls no listener, so the caller gets no callback
		// at all.
		if (TextUtils.isEmpty(callbackUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + callbackUrl);
		JSONObject jStr;
		try {
			jStr = new JSONObject();
			jStr.put("interfaceId", "3007");
			jStr.put("palmId", palmid);
			// Creating the task inside this synchronized method makes the task copy the listener
			// set just above, before another call can replace it.
			FriendsTask rTask = new FriendsTask();
			rTask.execute(callbackUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			// Reports a failure to build the body the same way as a failed request, through
			// isnothave with no server data.
			mListener.isnothave(null);
		}

	}

	/***
	 * 获取某个排行榜数据
	 */
	public synchronized void getALLRankListData(Listener listener,
			String palmid, String ranklistid) {
		if (listener!=null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(callbackUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + callbackUrl);
		JSONObject jStr;
		try {
			jStr = new JSONObject();
			jStr.put("interfaceId", "3008");
			jStr.put("palmId", palmid);
			jStr.put("rankListId", ranklistid);
			FriendsTask rTask = new FriendsTask();
			rTask.execute(callbackUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}

	/***
	 * 通过编号查找好友
	 */
	public synchronized void getFriendData(Listener listener,
			String palmid, String searchPalmid) {
		if (listener!=null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(callbackUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + callbackUrl);
		JSONObject jStr;
		try {
			jStr = new JSONObject();
			jStr.put("interfaceId", "3001");
			jStr.put("palmId", palmid);
			jStr.put("searchPalmId", searchPalmid);
			FriendsTask rTask = new FriendsTask();
			rTask.execute(callbackUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}
	
	/**
	 * 添加好友
	 * @param listener
	 * @param palmid
	 * @param friendpalmid
	 */
	public synchronized void getaddFriend(Listener listener,
			String palmid, String friendpalmid) {
		if (listener!=null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(callbackUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + callbackUrl);
		JSONObject jStr;
		try {
			jStr = new JSONObject();
			jStr.put("interfaceId", "3003");
			jStr.put("palmId", palmid);
			jStr.put("friendPalmId", friendpalmid);
			FriendsTask rTask = new FriendsTask();
			rTask.execute(callbackUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}
	
	/**
	 * 获取收到的好友申请信息
	 * @param listener
	 * @param palmid
	 */
	public synchronized void getAddFriendinfo(Listener listener,
			String palmid) {
		if (listener!=null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(callbackUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + callbackUrl);
		JSONObject jStr;
		try {
			jStr = new JSONObject();
			jStr.put("interfaceId", "3004");
			jStr.put("palmId", palmid);
			FriendsTask rTask = new FriendsTask();
			rTask.execute(callbackUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}
	
	
	
	/**
	 * Answers one received request, identified by messageId, on behalf of palmid.
	 */
	public synchronized void getReplyAddFriend(Listener listener,
			String palmid, String messageId, boolean agree) {
		if (listener!=null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(callbackUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + callbackUrl);
		JSONObject jStr;
		try {
			jStr = new JSONObject();
			jStr.put("interfaceId", "3005");
			jStr.put("palmId", palmid);
			jStr.put("messageId", messageId);
			// The server receives the decision as the string "1" for agree or "0" for refuse, not
			// as a JSON boolean.
			if (agree) {
				jStr.put("result", "1");	
			}else {
				jStr.put("result", "0");
			}
			FriendsTask rTask = new FriendsTask();
			rTask.execute(callbackUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}
	
	/**
	 * 获取我的好友申请结果
	 * @param listener
	 * @param palmid
	 */
	public synchronized void getReplyResult(Listener listener,
			String palmid) {
		if (listener!=null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(callbackUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + callbackUrl);
		JSONObject jStr;
		try {
			jStr = new JSONObject();
			jStr.put("interfaceId", "3006");
			jStr.put("palmId", palmid);
			FriendsTask rTask = new FriendsTask();
			rTask.execute(callbackUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}
	
	/**
	 * 获取好友推荐
	 * @param listener
	 * @param palmid
	 */
	public synchronized void friendRecommended(Listener listener,
			String palmid) {
		if (listener!=null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(callbackUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + callbackUrl);
		JSONObject jStr;
		try {
			jStr = new JSONObject();
			jStr.put("interfaceId", "3009");
			jStr.put("palmId", palmid);
			FriendsTask rTask = new FriendsTask();
			rTask.execute(callbackUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}
	
	/************游戏上传分数*********************************/
	public synchronized void uploadscore(Listener listener,
			String palmid, String score,String categoryid) {
		if (listener!=null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(callbackUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + callbackUrl);
		JSONObject jStr;
		try {
			jStr = new JSONObject();
			jStr.put("interfaceId", "3002");
			jStr.put("palmId", palmid);
			jStr.put("score", score);
			jStr.put("categoryId", categoryid);
			FriendsTask rTask = new FriendsTask();
			rTask.execute(callbackUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}
	
	/**
	 * 改昵称
	 * 
	 */
	public synchronized void updateNickName(Listener listener,
			String tokenId, String nickName) {
		if (listener!=null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(callbackUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + callbackUrl);
		JSONObject jStr;
		try {
			jStr = new JSONObject();
			jStr.put("interfaceId", "0037");
			jStr.put("tokenId", tokenId);
			jStr.put("nickName", nickName);
			FriendsTask rTask = new FriendsTask();
			rTask.execute(callbackUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}
	
	/************获取排行榜获奖信息*********************************/
	public synchronized void gethuojiang(Listener listener,
			String listid) {
		if (listener!=null) {
			mListener = listener;
		}
		if (TextUtils.isEmpty(callbackUrl)) {
			Logs.i("info", " initGscUrl is null !!!");
			return;
		}
		Logs.i("info", " initGscUrl==" + callbackUrl);
		JSONObject jStr;
		try {
			jStr = new JSONObject();
			jStr.put("interfaceId", "3010");
			jStr.put("rankListId", listid);
			FriendsTask rTask = new FriendsTask();
			rTask.execute(callbackUrl, jStr.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			mListener.isnothave(null);
		}

	}

	/**
	 * Runs one request: params[0] is the URL and params[1] is the plain JSON body. A new task is
	 * made per call because an AsyncTask can be executed only once.
	 */
	private class FriendsTask extends AsyncTask<String, Void, String> {
		// this request's listener: a later request replaces the util's own
		private final Listener mListener = Brasaria_Friends_Util.this.mListener;

		@Override
		protected String doInBackground(String... params) {
			// Starts as an empty string, so any exception while encrypting or sending returns ""
			// rather than null.
			String dataString = "";
			try {
				Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
				// Only the JSON body is encrypted with SecretKey; it is sent as the jsonStr form
				// field, and SecretDK travels in plain form as the dk field.
				String res = DK_CreateSecret.EncryptByDESFromStringKey(
						params[1], Brasaria_Statics.SecretKey);
				dataString = http.Get_HttpString(params[0], "jsonStr=" + res
						+ "&dk=" + Brasaria_Statics.SecretDK, false, true,
						Brasaria_Statics.getHeader(),0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dataString;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				Logs.i("info", "result=" + result);
				// Only a null result skips decryption. The empty string from a failed send is
				// still decrypted and parsed, and any exception that throws lands in the catch
				// below.
				if (result != null) {
					String res = DK_CreateSecret
							.DecryptByDESFromStringKey(result,
									Brasaria_Statics.SecretKey);
					Logs.i("info", "res=" + res);
					// JSONObject.get throws JSONException when a key is missing, so a reply
					// without "status" or, in the success path, without "reset" ends up in the
					// catch and calls isnothave(null).
					JSONObject jStr = new JSONObject(res);
					// Success needs both string values: status "0" and reset "1000". For example,
					// status "0" with reset "2001" falls to the final else branch. A numeric 0
					// also fails here, because an Integer never equals the String "0".
					if (jStr.get("status") != null && jStr.get("status").equals("0")&&jStr.get("reset").equals("1000")) {
						
						mListener.ishave(jStr);

					} else if(jStr.get("status") != null && jStr.get("status").equals("1")){
						
						mListener.isnothave(jStr);
						
					}else{
						mListener.isnothave(jStr);
					}
				} else {

					mListener.isnothave(null);
				}

			} catch (Exception e) {
				// Parse, decrypt and key errors all end here, and the listener then receives null
				// instead of the server's reply.
				e.printStackTrace();
				mListener.isnothave(null);
			}

		}

	}
	
	
	/**
	 * Exactly one of these methods is called per completed task, on the main thread. ishave gets
	 * the full decrypted reply; isnothave gets that reply or null when there was nothing usable to
	 * parse.
	 */
	public interface  Listener
	{
		/***
		 * 
		 * @param o 排序datas
		 */
		public void ishave(JSONObject o);
		
		/**
		 * 没有数据
		 */
		public void isnothave(JSONObject o);
		
	
	}
	
	
}
