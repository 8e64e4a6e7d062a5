package brasaria.android.pay.gw.chargtype;

import android.app.PendingIntent;
import android.content.Intent;

import java.security.SecureRandom;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

public class Brasaria_GW_Pay_BroadcastSms {
	// request code counter, keeps each PendingIntent distinct
	private static int index=0;
	// per-process value carried by every PendingIntent created here
	static final String TOKEN = newToken();

	private static String newToken() {
		SecureRandom random = new SecureRandom();
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	public static PendingIntent getSendBroadcast(int SMStype,int isOver) {
		Logs.i("info", "getSendBroadcast, index == "+index);
		Intent mIntent = new Intent("brasaria_send_sms");
		mIntent.putExtra("BroadKey_SMStype", SMStype);
		mIntent.putExtra("BroadKey_isOver", isOver);
		mIntent.putExtra("BroadKey_token", TOKEN);
		return PendingIntent.getBroadcast(Brasaria_Entry_Model.mActivity, index++, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static PendingIntent getdeliverBroadcast(int SMStype,int isOver) {
		Logs.i("info", "getdeliverBroadcast, index == "+index);
		// 创建Intent等组件所需的对象
		Intent mIntent = new Intent("brasaria_deliver_sms");
		mIntent.putExtra("BroadKey_SMStype", SMStype);
		mIntent.putExtra("BroadKey_isOver", isOver);
		mIntent.putExtra("BroadKey_token", TOKEN);
		return PendingIntent.getBroadcast(Brasaria_Entry_Model.mActivity, index++, mIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
