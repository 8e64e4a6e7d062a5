package brasaria.android.pay.gw.chargtype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_GW_Pay_Sms {
	private static final String Tag = "gw_dialog";
	private static final long Time = 30 * 1000;
	private static final long Time_confirm = 6 * 1000;
	
	private static final int SmsType_1 = 1;
	private static final int SmsType_2 = 2;
	private int mSmsType = 0;
	
	private Brasaria_GW_ShowDialog mBrasaria_GW_ShowDialog;
	private final Timer mTimer = new Timer();
	private TimerTask mTimerTask;

	private String noticeType;

	private int SMStype=-1;
	private int SMSisOver=0;
	

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent _intent) {
			if (_intent.getAction().equals("brasaria_send_sms")
					&& Brasaria_GW_Pay_BroadcastSms.TOKEN.equals(_intent.getStringExtra("BroadKey_token"))) {
				Logs.i(Tag, "BroadcastReceiver, ResultCode == "+ getResultCode());
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
				}
				
				SMStype = _intent.getIntExtra("BroadKey_SMStype", -1);
				SMSisOver = _intent.getIntExtra("BroadKey_isOver", 0);
				Logs.i(Tag, "SMStype == "+SMStype+", SMSisOver == "+SMSisOver);
				
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					if (SMSisOver == 1) {
						Brasaria_Entry_Model.mActivity
						.unregisterReceiver(mBroadcastReceiver);// 取消监听
						if("1".equals(noticeType)){
							closeGWDialog();
							Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
									Brasaria_Entry_Model.mActivity.getString(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
											"brasaria_tip_gw_chargsuccess", "string")),Toast.LENGTH_SHORT);
							Brasaria_Statics.PaymentSuccess();
						}else if("2".equals(noticeType)){
							SynOk_1();
							closeGWDialog();
							Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
									Brasaria_Entry_Model.mActivity.getString(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
											"brasaria_tip_gw_chargsuccess", "string")),Toast.LENGTH_SHORT);
							Brasaria_Statics.PaymentSuccess();
						}else if("3".equals(noticeType)){
							
						}
					}else {
						if (SMStype != -1) {
							if (mSmsType == SmsType_1) {
								Send_1();
							}else if (mSmsType == SmsType_2 && SMStype == 1) {
								if (mTimerTask != null) {
									mTimerTask.cancel();
									mTimerTask = null;
								}
								mTimerTask = new TimerTask() {
									@Override
									public void run() {
										Send_1();
									}
								};
								
								mTimer.schedule(mTimerTask, Time_confirm);//延时6秒
							}else if (mSmsType == SmsType_2 && SMStype == 2) {
								Send_1();
							}
						} else {
							Brasaria_Entry_Model.mActivity
									.unregisterReceiver(mBroadcastReceiver);// 取消监听

							closeGWDialog();
							Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
									Brasaria_Entry_Model.mActivity.getString(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
											"brasaria_tip_gw_chargfail", "string")),Toast.LENGTH_SHORT);
							Brasaria_Statics.PaymentFail(102);
						}
					}
					break;

				default:
					Brasaria_Entry_Model.mActivity
							.unregisterReceiver(mBroadcastReceiver);// 取消监听

					closeGWDialog();
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
							Brasaria_Entry_Model.mActivity.getString(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
									"brasaria_tip_gw_chargfail", "string")),Toast.LENGTH_SHORT);
					Brasaria_Statics.PaymentFail(102);
					break;
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 2000:
				Brasaria_Entry_Model.mActivity.unregisterReceiver(mBroadcastReceiver);
				closeGWDialog();
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,Brasaria_Entry_Model.mActivity.getString(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
								"brasaria_tip_gw_chargfail", "string")),Toast.LENGTH_SHORT);
				Brasaria_Statics.PaymentFail(102);
				break;
			}
		}
	};

	public void Pay(JSONObject data,Brasaria_GW_ShowDialog _mBrasaria_GW_ShowDialog) {
		mBrasaria_GW_ShowDialog = _mBrasaria_GW_ShowDialog;
		try {
			Brasaria_Loading.show_Loading(
					Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_paying"), false);
			
			String smsdata = data.getString("smsdata");
			String res = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.SmsDataParse(Brasaria_Entry_Model.mActivity.getPackageName(),smsdata);
			Logs.i(Tag, "Brasaria_GW_Pay_Sms, pay res == "+res);
			
			JSONObject d_ = new JSONObject(res);
			String des = d_.getString("des");
			if ("OK".equals(des)) {
				noticeType = d_.getString("noticeType");
				mSmsType = d_.getInt("type");
				Logs.i(Tag, "Brasaria_GW_Pay_Sms, noticeType == "+noticeType+", mSmsType == "+mSmsType);
				Send();
			} else {
				closeGWDialog();
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,Brasaria_Entry_Model.mActivity.getString(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
								"brasaria_tip_prasecharginfoerror", "string")),Toast.LENGTH_SHORT);
				Brasaria_Statics.PaymentFail(106);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(Tag, "Brasaria_GW_Pay_Sms, e == "+e);
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
			closeGWDialog();
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,Brasaria_Entry_Model.mActivity.getString(Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
							"brasaria_tip_prasecharginfoerror", "string")),Toast.LENGTH_SHORT);
			Brasaria_Statics.PaymentFail(106);
		}

	}

	private void Send() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 2000;
				mHandler.sendMessage(msg);
			}
		};
		
		IntentFilter sendIntentFilter = new IntentFilter("brasaria_send_sms");// 创建接收发送消息状态监听的IntentFilter
		Brasaria_Entry_Model.mActivity.registerReceiver(mBroadcastReceiver,sendIntentFilter);// 注册接收发送消息状态的广播监听
		Logs.i(Tag, "Send, start.......");
		String res = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.sendSms(SmsType_1);
		Logs.i(Tag, "Send, res == "+res);
		mTimer.schedule(mTimerTask, Time);
	}
	private void Send_1() {
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 2000;
				mHandler.sendMessage(msg);
			}
		};
		
		Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.SmsSendSuccess(SMStype);
		mTimer.schedule(mTimerTask, Time);
	}

	private void SynOk_1() {
		new Thread(new Runnable() {
			public void run() {
				String url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url()
						+ "/palmBilling/officialSmsPay/callback.do";
				String reqData = ReqData_SynOk();
				String data = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.EncryptToDESFromKey(reqData,Brasaria_Statics.SecretKey);
				
				int times = 0;
				
				while (true) {
					Brasaria_Go_Http mGo_Http = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity);
					String result = mGo_Http.Get_HttpString(url, "jsonStr="+data,false,true,Brasaria_Statics.getHeader(),0);
					if (isok(result)) {
						break;
					}
					if (times < 3) {
						times++;
					}else {
						break;
					}
					try {
						Thread.sleep(10*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private String ReqData_SynOk(){
		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
		try {
			optionsObject.put("propId", isStringNull(Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId()));//propId  
			optionsObject.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));//sdkVersion   
			optionsObject.put("userId", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));//user_id   
			optionsObject.put("gameType", isStringNull(GameInfo.GameType));//gameType
			optionsObject.put("gameClientVersion", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion()));//游戏版本号
			optionsObject.put("chargeCash", isStringNull(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice()));
			optionsObject.put("currencyType", isStringNull(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyType()));
			optionsObject.put("orderId", isStringNull(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId()));
			optionsObject.put("retCode", "1");
			
			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);
			
			String sign = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.CreateToMD5(  
					isStringNull(Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId()), "1",isStringNull(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyType()), 
					isStringNull(Brasaria_Statics.SDKVER), isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId), 
					isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()), isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId), 
					isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId), isStringNull(Brasaria_Entry_Model.getInstance().mChargeInfo.getCurrencyPrice()), 
					isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId), isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_number")));
			
			jObject.put("sign", sign);
			
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(Tag, "ReqData_SynOk, e == "+e);
		}
		Logs.i(Tag, "ReqData_SynOk, req == "+jObject.toString());
		return jObject.toString();
	}
	
	private JSONObject ReqData_head(){
		JSONObject commonObject = new JSONObject();
		try {
			JSONObject deviceObject = new JSONObject();
			commonObject.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));//serviceId
			commonObject.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));//channelId
			commonObject.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));//deviceGroupID
			commonObject.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));//localeId

			deviceObject.put("mac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));//mac
			deviceObject.put("idfa", "");//idfa (ios备用)
			deviceObject.put("deviceUniqueId", "");//deviceUniqueId
			deviceObject.put("phoneNum", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_number")));//phoneNum
			
			commonObject.put("device", deviceObject);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commonObject;
	}
	
	private boolean isok(String result){
		boolean isok = false;
		if (Brasaria_Statics.IsNull(result)) {
			
		}else{
			String data_ = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.DecryptByDESFromKey(result);
			Logs.i(Tag, "isok, data_ = "+data_);
			try {
				JSONObject rspObject = new JSONObject(data_);
				JSONObject commonObject = rspObject.getJSONObject("common");
				String reset = commonObject.getString("reset");
				if ("1".equals(reset)) {
					isok = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isok;
	}
	private String isStringNull(String arg) {
		return arg == null ? "" : arg;
	}
	private void closeGWDialog() {
		if (mBrasaria_GW_ShowDialog != null) {
			mBrasaria_GW_ShowDialog.closeDialog();
		}
	}
}
