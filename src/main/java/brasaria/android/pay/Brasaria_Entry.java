package brasaria.android.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Toast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.account.Brasaria_Authority;
import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_GiftExchangeCallBack;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.ChargeInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.pay.gw.Brasaria_GW_Pay;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.update.UpdateManager;
import brasaria.android.view.Brasaria_Exit;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * The SDK facade the game calls.
 */
public class Brasaria_Entry {
	private static Brasaria_Entry mBrasaria_Entry;

	public brasaria_android_SdkJni brasaria_jni;

	private Activity lastActivity;
	private UpdateManager mUpdateManager;

	private Brasaria_Entry() {
	}

	public static synchronized Brasaria_Entry getInstance(Activity activity) {
		if (mBrasaria_Entry == null) {
			mBrasaria_Entry = new Brasaria_Entry();
		}
		if (activity != null) {
			mBrasaria_Entry.lastActivity = activity;
			if (Brasaria_Entry_Model.mActivity == null || Brasaria_Entry_Model.mActivity.isFinishing()) {
				Brasaria_Entry_Model.mActivity = activity;
			}
		}
		return mBrasaria_Entry;
	}

	public String getLocaleId() {
		String localeId = Brasaria_Entry_Model.getInstance().localInitData.localeId;
		return localeId == null ? "" : localeId;
	}

	private static Brasaria_Entry_Model model() {
		return Brasaria_Entry_Model.getInstance();
	}

	private static void runOnUiThread(Runnable r) {
		Brasaria_Entry_Model.mActivity.runOnUiThread(r);
	}

	private static void toast(String name) {
		Activity a = Brasaria_Entry_Model.mActivity;
		Brasaria_Toast.makeText(a, Brasaria_GetResId.GetString(a, name), Toast.LENGTH_SHORT);
	}

	private static void putPhoneInfo(String key, Callable<String> getter) {
		String value;
		try {
			value = getter.call();
		} catch (Exception e) {
			value = "";
		}
		Brasaria_Statics.mMapPhoneInfo.put(key, value);
	}

	public void Brasaria_Init(final String gameType, final String gameVersion, final String gameResVersion,
			final Brasaria_CallBackListener listener) {
		Brasaria_Entry_Model.mActivity = lastActivity;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				init(gameType, gameVersion, gameResVersion, listener);
			}
		});
	}

	private void init(String gameType, String gameVersion, String gameResVersion,
			final Brasaria_CallBackListener listener) {
		final Activity a = Brasaria_Entry_Model.mActivity;
		final Brasaria_Entry_Model model = model();
		Brasaria_Statics.mCallBackListener = listener;
		GameInfo.GameType = gameType;
		Brasaria_Statics.GameRoleLoginType = 0;
		Brasaria_Statics.IsExecute = false;
		Brasaria_Statics.mSimType = Brasaria_Statics.getSimType(a);

		final DK_GetPhoneInfo info = DK_GetPhoneInfo.getInstance(a);
		Brasaria_Statics.mMapPhoneInfo = new HashMap<String, String>();
		putPhoneInfo(Brasaria_Statics.mPhoneInfo_FirmwareOS, () -> info.getFirmwareOS());
		putPhoneInfo(Brasaria_Statics.mPhoneInfo_PhoneModel, () -> info.getPhoneModel());
		putPhoneInfo(Brasaria_Statics.mPhoneInfo_PhoneNumber, () -> info.getPhoneNumber());
		putPhoneInfo(Brasaria_Statics.mPhoneInfo_IMSI, () -> info.getPhoneIMSI());
		putPhoneInfo(Brasaria_Statics.mPhoneInfo_IMEI, () -> info.getPhoneIMEI());
		putPhoneInfo(Brasaria_Statics.mPhoneInfo_SimType, () -> info.getSimType());
		putPhoneInfo(Brasaria_Statics.mPhoneInfo_PhoneBrand, () -> info.getPhoneBrand());
		putPhoneInfo(Brasaria_Statics.mPhoneInfo_AndroidVersion, () -> info.getAndroidVersion());
		putPhoneInfo(Brasaria_Statics.mPhoneInfo_ScreenSize, () -> info.getScreenSize());
		putPhoneInfo(Brasaria_Statics.mPhoneInfo_UdId, () -> info.getDeviceUdid());
		putPhoneInfo(Brasaria_Statics.mPhoneInfo_MAC, () -> info.getPhoneMAC());
		putPhoneInfo(Brasaria_Statics.mPhoneInfo_DeviceType, () -> info.getDeviceType());
		putPhoneInfo(Brasaria_Statics.mPhoneInfo_UA, () -> info.getPhoneUA());
		Brasaria_Statics.mHashMap_Login = new HashMap<String, String>();

		brasaria_jni = new brasaria_android_SdkJni();
		Brasaria_Statics.Brasaria_kkey = brasaria_jni.getPublicKey();
		Brasaria_Statics.UpdateSecretKey();

		model.mGameInfo = new GameInfo();
		model.mGameInfo.setGameResVersion(gameResVersion);
		String appVersion = Brasaria_Statics.getAppVersion(a);
		appVersion = appVersion == null ? "" : appVersion.trim();
		model.mGameInfo.setGameVersion(appVersion.length() == 0 ? gameVersion : appVersion);
		model.userInfo = new Brasaria_UserInfo();
		model.mBrasaria_Account_HeartBeat = new Brasaria_Account_HeartBeat();
		model.netInitData = new NetInitData();
		model.mChargeInfo = null;

		model.parseLocalData();
		Brasaria_CrashHandler.getInstance().init(a);
		Brasaria_Statistics_Entry.getInstance().initStatisticsLog(a);

		final String[] urls = model.localInitData.initUrl;
		if (urls == null || urls.length == 0) {
			toast("brasaria_tip_initneturlerror");
			listener.Brasaria_InitFail(Brasaria_ErrorCode.Init_Fail);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answered = null;
				for (String url : urls) {
					try {
						String body = model.getRequestParams(Brasaria_Entry_Model.METHODS.INIT, null);
						String res = new Brasaria_Go_Http(a).Get_HttpString(url, body, false, true,
								Brasaria_Statics.getHeader(), 0);
						String json = res == null ? null
								: DK_CreateSecret.DecryptByDESFromStringKey(res, Brasaria_Statics.SecretKey);
						if (json != null && model.parseNetInitData(json)) {
							answered = url;
							break;
						}
					} catch (Throwable e) {
						Logs.e("info", "init " + url + " failed: " + e);
					}
				}
				final String url = answered;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (url == null) {
							toast("brasaria_tip_initneterror");
							listener.Brasaria_InitFail(Brasaria_ErrorCode.Init_Fail);
						} else if (model.netInitData.getTipExitGame()) {
							new Brasaria_Tip(a, false, Brasaria_GetResId.GetString(a, "brasaria_tip_exitgame"),
									Brasaria_GetResId.GetString(a, "brasaria_tip_backgame"),
									model.netInitData.getTipExitGameText(), new Brasaria_Tip.OnTipClickListener() {
										@Override
										public void onClickConfirm() {
											Brasaria_Statics.exitGame();
										}

										@Override
										public void onClickCancel() {
											initAnswered(a, url);
										}
									}).show();
						} else {
							initAnswered(a, url);
						}
					}
				});
			}
		}).start();
	}

	private void initAnswered(Activity a, String url) {
		Brasaria_Statistics_Entry.getInstance().SendInitStatistics(model().netInitData.getStatistics_url());
		mUpdateManager = new UpdateManager(a, new UpdateManager.UpdateCallback() {
			@Override
			public void exit() {
				Brasaria_Statics.exitGame();
			}
		});
		mUpdateManager.checkUpdate(url);
		Brasaria_Channels_Manage.getInstance().init();
	}

	public void Brasaria_Login() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Brasaria_Statics.Brasaria_IsUpdate) {
					Brasaria_Statics.Brasaria_IsUpdate_Login = true;
					return;
				}
				if (Brasaria_Statics.IsExecute) {
					return;
				}
				Brasaria_Statics.IsExecute = true;
				if (!Brasaria_Channels_Manage.getInstance().Login()) {
					Brasaria_Authority.Login(Brasaria_Entry_Model.mActivity);
				}
			}
		});
	}

	public void Brasaria_Pay_Console(final String propId, final String chargeCash, final String currencyType,
			final String propName, final String propCount, final String propDes, final String extendParams,
			final Brasaria_PaymentCallBack callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pay(propId, chargeCash, currencyType, propName, propCount, propDes, extendParams, callback);
			}
		});
	}

	private void pay(final String propId, String chargeCash, final String currencyType, final String propName,
			final String propCount, final String propDes, String extendParams, Brasaria_PaymentCallBack callback) {
		final Brasaria_Entry_Model model = model();
		final Activity a = Brasaria_Entry_Model.mActivity;
		Brasaria_Statics.mChargingResult = callback;
		if (Brasaria_Statics.IsExecute) {
			return;
		}
		model.mChargeInfo = null;
		if (Brasaria_Statics.IsNull(propId) || Brasaria_Statics.IsNull(chargeCash)
				|| Brasaria_Statics.IsNull(currencyType) || Brasaria_Statics.IsNull(propName)
				|| Brasaria_Statics.IsNull(propCount) || !Brasaria_Statics.isNumeric(chargeCash)) {
			toast("brasaria_tip_paramserror");
			Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Charging_Params_Error);
			return;
		}
		if (model.netInitData == null || Brasaria_Statics.IsNull(model.netInitData.getBilling_Url())) {
			toast("brasaria_tip_payurlerror");
			Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.SDK_Error_Url);
			return;
		}
		Brasaria_Statics.IsExecute = true;
		Brasaria_Loading.show_Loading(a, Brasaria_GetResId.GetString(a, "brasaria_tip_pay_prepareing"), false);
		new Brasaria_Charge_GetChargeInfo(a).start_getChargeInfo_new(propId, propName, propCount, chargeCash,
				currencyType, extendParams, "", "", "", new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener() {
					@Override
					public void start() {
					}

					@Override
					public void GetChargeInfo_Res(int status, int reset, JSONObject options) {
						if (status != 0 || reset != Brasaria_Charge_GetChargeInfo.GetChargeInfo_Success
								|| options == null) {
							toast("brasaria_tip_getcharginfoerror");
							Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.Order_Fail);
							return;
						}
						ChargeInfo ci = ChargeInfo.praseToChargeInfo(propId, currencyType, options);
						if (ci == null) {
							toast("brasaria_tip_prasecharginfoerror");
							Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.PraseData_Error);
							return;
						}
						ci.setPropName(propName);
						ci.setPropCount(propCount);
						ci.setPropDes(propDes);
						model.mChargeInfo = ci;
						new Brasaria_SendOrderLog().SendOrderLog();
						Brasaria_Channels_Manage channels = Brasaria_Channels_Manage.getInstance();
						if (channels.Analysis_ChargrInfo(ci.getChannelData())) {
							if (!channels.Pay()) {
								Brasaria_Statics.PaymentFail(Brasaria_ErrorCode.ChargType_Disable);
							}
							return;
						}
						Brasaria_Loading.stop_Loading();
						Brasaria_Statics.IsExecute = false;
						Brasaria_GW_Pay.getInstance().startPay(a, ci.getChannelData().optString("url"));
					}
				}, model.mGameInfo.getRoleLv(), model.mGameInfo.getRoleVipLv());
	}

	public void Brasaria_GiftExchange(final String giftCode, final String deliverUrl, final String extendParams,
			final Brasaria_GiftExchangeCallBack callback) {
		if (callback == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Activity a = Brasaria_Entry_Model.mActivity;
				NetInitData netInitData = model().netInitData;
				if (Brasaria_Statics.IsNull(giftCode)) {
					callback.Brasaria_Fail(Brasaria_ErrorCode.GiftExchange_GiftCode);
				} else if (Brasaria_Statics.IsNull(deliverUrl)) {
					callback.Brasaria_Fail(Brasaria_ErrorCode.GiftExchange_URL);
				} else if (netInitData == null || Brasaria_Statics.IsNull(netInitData.getBilling_Url())) {
					callback.Brasaria_Fail(Brasaria_ErrorCode.SDK_Error_Url);
				} else {
					Brasaria_Loading.show_Loading(a, Brasaria_GetResId.GetString(a, "brasaria_tip_loading"), false);
					final Brasaria_Charge_GetChargeInfo charge = new Brasaria_Charge_GetChargeInfo(a);
					charge.start_GiftExchange(new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener() {
						@Override
						public void start() {
						}

						@Override
						public void GetChargeInfo_Res(int status, int reset, JSONObject options) {
							Brasaria_Loading.stop_Loading();
							if (status == 0 && reset == Brasaria_Charge_GetChargeInfo.GetChargeInfo_Success) {
								String giftId = options == null ? "" : options.optString("giftId");
								if (giftId.length() == 0) {
									callback.Brasaria_Fail(Brasaria_ErrorCode.GiftExchange_Data);
								} else {
									callback.Brasaria_Success(giftId, charge.desc);
								}
							} else if (status == Brasaria_Charge_GetChargeInfo.GetChargeInfo_Fail) {
								callback.Brasaria_Fail(Brasaria_ErrorCode.NetWorkError);
							} else {
								callback.Brasaria_Fail(reset);
							}
						}
					}, giftCode, deliverUrl, extendParams);
				}
			}
		});
	}

	public void Brasaria_GoCenter() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Brasaria_Channels_Manage channels = Brasaria_Channels_Manage.getInstance();
				if (Brasaria_Statics.IsNull(channels.GetEnableInterface())) {
					Brasaria_Authority.UserCenter(Brasaria_Entry_Model.mActivity);
				} else {
					channels.Goto_UserCenter();
				}
			}
		});
	}

	public String Brasaria_GetEnableInterface() {
		String s = Brasaria_Channels_Manage.getInstance().GetEnableInterface();
		return Brasaria_Statics.IsNull(s) ? Brasaria_Statics.GetEnableInterface(true, true, true) : s;
	}

	public void Brasaria_ExitGame(final boolean useTip) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Brasaria_Channels_Manage.getInstance().Exit()) {
					return;
				}
				if (useTip) {
					new Brasaria_Exit(Brasaria_Entry_Model.mActivity, 0).show();
				} else {
					Brasaria_Statics.exitGame();
				}
			}
		});
	}

	public boolean Brasaria_EnableMusic() {
		return Brasaria_Channels_Manage.getInstance().Channel_EnableMusic();
	}

	public void Brasaria_SendGameInfoLog(String logId, String logKey, HashMap<String, Object> value) {
		Brasaria_Statistics_Entry.getInstance().sendGameInfoLog(logId, logKey, value);
	}

	public void Brasaria_onPause() {
		Brasaria_Channels_Manage.getInstance().onPause();
	}

	public void Brasaria_onResume() {
		Brasaria_Channels_Manage.getInstance().onResume();
	}

	public void Brasaria_onStart() {
		Brasaria_Channels_Manage.getInstance().onStart();
	}

	public void Brasaria_onStop() {
		Brasaria_Channels_Manage.getInstance().onStop();
	}

	public void Brasaria_onRestart() {
		Brasaria_Channels_Manage.getInstance().onRestart();
	}

	public void Brasaria_onActivityResult(int requestCode, int resultCode, Intent data) {
		Brasaria_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
	}

	public void Brasaria_onConfigurationChanged(Configuration newConfig) {
		Brasaria_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
	}

	public void Brasaria_onDestroy() {
		Brasaria_Channels_Manage.getInstance().Destroyed();
		if (model().mBrasaria_Account_HeartBeat != null) {
			model().mBrasaria_Account_HeartBeat.stopHeartbeat();
		}
		Brasaria_Statistics_Entry.getInstance().destroyStatistics();
		if (mUpdateManager != null) {
			mUpdateManager.onDestroy();
		}
		Brasaria_Loading.stop_Loading();
	}
}
