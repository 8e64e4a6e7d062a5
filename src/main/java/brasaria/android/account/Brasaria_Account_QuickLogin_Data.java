/*
 * Counts logins for one user id in the "account" preferences, where only the latest id is kept, so
 * saving another id restarts the count at one.
 */
package brasaria.android.account;

import android.app.Activity;
import android.content.SharedPreferences;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

public class Brasaria_Account_QuickLogin_Data {

	private static final String Account_Key = "account";
	private static final String Account_ID_Key = "account_id";
	private static final String Account_Num_Key = "account_num";

	/**
	 * 记录登陆次数
	 * @param uid
	 */
	public static void save_Loginnum(String uid) {
		// Brasaria_Entry_Model.mActivity must be set before this is called.
		SharedPreferences sp = Brasaria_Entry_Model.mActivity.getSharedPreferences(Account_Key, Activity.MODE_PRIVATE);
		// For example, if "a" is stored with count 3, saving "a" gives 4, while saving "b"
		// replaces it with "b" and 1.
		int loginNum = getLogin_num(uid);
		SharedPreferences.Editor editor = sp.edit();
		if (loginNum > -1) {
			editor.putString(Account_ID_Key, uid);
			editor.putInt(Account_Num_Key, loginNum + 1);
		} else {
			editor.putString(Account_ID_Key, uid);
			editor.putInt(Account_Num_Key, 1);
		}
		// commit writes to storage before returning.
		editor.commit();
	}

	/**
	 * 获取登陆次数
	 * @param uid
	 * @return
	 */
	public static int getLogin_num(String uid) {
		SharedPreferences sp = Brasaria_Entry_Model.mActivity.getSharedPreferences(Account_Key, Activity.MODE_PRIVATE);
		String uid_key = sp.getString(Account_ID_Key, "");
		if (!Brasaria_Statics.IsNull(uid_key)) {
			if (uid_key.equals(uid)) {
				return sp.getInt(Account_Num_Key, 0);
			} else {
				// -1 means no count for this uid.
				return -1;
			}
		} else {
			return -1;
		}
	}

}
