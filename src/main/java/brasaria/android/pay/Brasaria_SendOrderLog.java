/*
 * Builds a purchase-request log from the current role and charge info on a new background thread,
 * then passes it to Brasaria_SendGameInfoLog with code "12" and event "role_fee_request". Role and
 * VIP levels fall back to 1 and the price to 0 when a value is blank or fails to parse. Nothing is
 * sent unless charge info is set.
 */
package brasaria.android.pay;

import java.util.HashMap;

/**
 * 发送订单日志
 */
public class Brasaria_SendOrderLog {
	public void SendOrderLog(){
		// The shared model is read when the thread runs, not when SendOrderLog is called.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> logValue=new HashMap<String, Object>();
				// Kept as 1 when IsNull holds or parsing fails, so "abc" still logs level 1.
				int roleLv=1;
				int roleVipLv=1;
				try{
					if(!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv()))
						roleLv=Integer.parseInt(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv());
				}catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try{
					if(!Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv()))
						roleVipLv=Integer.parseInt(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv());
				}catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Without charge info the map stays empty and no log is sent.
				if(Brasaria_Entry_Model.getInstance().mChargeInfo!=null){
					String m_price=Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice();
					double price=0;
					try{
						if(!Brasaria_Statics.IsNull(m_price))
							price=Double.parseDouble(m_price);
					}catch (NumberFormatException e) {
						e.printStackTrace();
					}
					logValue.put("roleLevel", roleLv);
					logValue.put("roleVipLevel", roleVipLv);
					logValue.put("currencyType", "1");
					logValue.put("currencyAmount", price);
					logValue.put("itemId", Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
					String name = "";
					// A count of "1" logs the bare name; otherwise the count is prefixed, so "5"
					// and "Gem" give "5Gem".
					if ("1".equals(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount())) {
						name = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();
					}else{
						name = Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount() + Brasaria_Entry_Model.getInstance().mChargeInfo.getPropName();
					}
					logValue.put("itemName", name);
					logValue.put("itemCount", Brasaria_Entry_Model.getInstance().mChargeInfo.getPropCount());
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("12",  "role_fee_request", logValue);
				}
			}
		}).start();
	}
}
