/*
 * Starts a web payment flow through one shared instance that getInstance creates on first call and
 * then keeps returning. startPay either reports failure code 106 for the current order and prop,
 * or opens a Brasaria_GW_ShowDialog on the URL.
 */
package brasaria.android.pay.gw;

import android.content.Context;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;

/**
 * 
 * 顾问计费类
 */
public class Brasaria_GW_Pay {
	public static Brasaria_GW_Pay mBrasaria_GW_Pay;
	public static Brasaria_GW_Pay getInstance(){
		if(mBrasaria_GW_Pay == null){
			mBrasaria_GW_Pay = new Brasaria_GW_Pay();
		}
		return mBrasaria_GW_Pay;
	}
	
	public void startPay(Context context,String url){
		// When Brasaria_Statics.IsNull accepts the URL, the user gets a toast and the charging
		// listener gets a failure, and no dialog is created.
		if(Brasaria_Statics.IsNull(url)){
			Brasaria_Toast.makeText(context, context.getString(Brasaria_GetResId.GetId(context, "brasaria_tip_gw_payurlerror", "string")), 0);
			// The order id and prop id come from the shared charge info of Brasaria_Entry_Model,
			// so that info must be set before startPay is called.
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(106, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		}else{
			Brasaria_GW_ShowDialog dialog=new Brasaria_GW_ShowDialog(context);
			dialog.showDialog(url);
		}
	}
}
