/*
 * Wraps the GameInterface billing SDK in a lazily created singleton, on which init must run with
 * an Activity before pay. pay checks the billing index and builds an extra string from the user
 * token or the "opid" config value, followed by the zero-padded charge unit id. It then calls
 * doBilling with the index's last three characters and maps the asynchronous result codes to
 * Brasaria_Statics success or failure calls.
 */
package brasaria.android.channels.m4c;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_SendOrderLog;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_4C_Jscmcc {
	private static Brasaria_4C_Jscmcc mBrasaria_4C_Jscmcc=null;
	
	public static Brasaria_4C_Jscmcc getInstance(){
		if(mBrasaria_4C_Jscmcc==null){
			mBrasaria_4C_Jscmcc= new Brasaria_4C_Jscmcc();
		}
		return mBrasaria_4C_Jscmcc;
	}
	public void init(Activity act){
		GameInterface.initializeApp(act);
		Logs.i("msg", "Brasaria_4C_Jscmcc init success");
	}
	
	public void pay(String mBillingIndex,String chargeunitId) {
		Logs.i("info", "mBillingIndex = " + mBillingIndex);
		// Fewer than three characters fails with -4 because the sub code below takes the last
		// three, so "12" is rejected.
		if (mBillingIndex == null||mBillingIndex.length()<3) {
			Logs.i("info", "paycode is error");
			Brasaria_Statics.PaymentFail(-4);
			return;
		}
		String ext;
		// The token is used only when it is exactly 8 characters long; otherwise the configured
		// opid is used.
		if (Brasaria_Entry_Model.getInstance().userInfo.getUserToken()!=null&&Brasaria_Entry_Model.getInstance().userInfo.getUserToken().length()==8) {
			ext = Brasaria_Entry_Model.getInstance().userInfo.getUserToken()+addZerospite(chargeunitId);
		} else {
			ext = Brasaria_Statics.get_cfg_value("opid")+addZerospite(chargeunitId);
		}
		 Logs.i("info", "jscmcc pay ext == "+ext);
		// For example, "006001" yields "001".
		String subCode = mBillingIndex.substring(mBillingIndex.length()-3, mBillingIndex.length());
		Logs.i("info", "doBilling subCode = " + subCode);
		 GameInterface.doBilling(Brasaria_Entry_Model.mActivity, true, true,
		 subCode, ext, new GameInterface.IPayCallback() {
		
		 @Override
		 public void onResult(int resultCode, String billingIndex, Object
		 obj) {
			
		 // 1: success, 2: failure, 3: cancelled
		 switch (resultCode) {
		 case 1:
			
		 // A result of 1 with obj "10" is reported as failure 102, the same as result code 2.
		 if ("10".equals(obj.toString())){
			 Brasaria_Statics.PaymentFail(102);
		 }else{
		 Brasaria_Statics.PaymentSuccess(true, resultCode,1);
		 }
		 break;
		
		 case 2:
			 Brasaria_Statics.PaymentFail(102);
		 		break;
		
		 case 3:
			 Brasaria_Statics.PaymentFail(103);
		 		break;
		 default:
			 Brasaria_Statics.PaymentFail(-4);
			 break;
		 }
		
		 }
		
		 });
		
		// Runs right after doBilling is called, without waiting for the callback's result.
		new Brasaria_SendOrderLog().SendOrderLog();
	}

	private String addZerospite(String addstring){
		int addstrleng = addstring.length();
		// Left-pads to 8 characters, so "123" gives i = 5 and returns "00000123". Ids of 8 or more
		// characters, or an empty id (i = 8), are returned unchanged.
		int i = 8-addstrleng;
		switch (i) {
		case 7:
			addstring = "0000000"+addstring;
			break;
		case 6:
			addstring = "000000"+addstring;
			break;
		case 5:
			addstring = "00000"+addstring;
			break;
		case 4:
			addstring = "0000"+addstring;
			break;
		case 3:
			addstring = "000"+addstring;
			break;
		case 2:
			addstring = "00"+addstring;
			break;
		case 1:
			addstring = "0"+addstring;
			break;
		default:
			break;
		}
		
		return addstring;
	}
}
