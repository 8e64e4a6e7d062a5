/*
 * Sends a role-binding request for the current user to the account server on a background thread.
 * The request JSON takes the user id, role id and role name from the shared model, along with its
 * server, channel, device group and locale ids. It is DES-encrypted with the shared key and sent
 * with the dk value and shared headers. The decrypted reply is only logged.
 */
package brasaria.android.account;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Bind_Game{
	
	public Brasaria_Bind_Game(Context con){
		super();
	}
	
	public void bindGame(){
		
		// The request runs on a new thread so bindGame returns at once, and no result or failure
		// is passed back to the caller.
		new Thread(new Runnable() {
			public void run() {
				
				JSONObject jsonstr = new JSONObject();
				try {
					
					jsonstr.put("interfaceId", "0020");
					jsonstr.put("userId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
					jsonstr.put("roleId", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());
					jsonstr.put("roleName", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName());
					jsonstr.put("serviceId", Brasaria_Entry_Model.getInstance().localInitData.serviceId);
					jsonstr.put("channelId", Brasaria_Entry_Model.getInstance().localInitData.channelId);
					jsonstr.put("deviceGroupId", Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
					jsonstr.put("localeId", Brasaria_Entry_Model.getInstance().localInitData.localeId);
					Logs.i("info", "Brasaria_Bind_Game, jsonstr == " + jsonstr.toString());
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON failure ends the thread before any request is sent.
					return;
				}
				String strurl = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + Brasaria_Statics.Account_url;
				String body = DK_CreateSecret.EncryptByDESFromStringKey(jsonstr.toString(), Brasaria_Statics.SecretKey);
				Brasaria_Go_Http gohttp = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
				String res = gohttp.Get_HttpString(strurl, "jsonStr=" + body + "&dk=" + Brasaria_Statics.SecretDK, false, true, Brasaria_Statics.getHeader(), 0);
				res = DK_CreateSecret.DecryptByDESFromStringKey(res, Brasaria_Statics.SecretKey);
				Logs.i("info", "Brasaria_Bind_Game, res == " + res);
			}
		}).start();
		
	}
}
