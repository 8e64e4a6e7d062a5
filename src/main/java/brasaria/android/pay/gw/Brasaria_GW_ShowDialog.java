/*
 * Full-screen dialog that hosts a WebView for a payment page and reacts to each URL the page
 * finishes loading. A URL containing "#&data=" posts message 1001 to mHandler, and its Pay
 * decrypts the data, picks a payment class by driver id and calls that class's Pay by reflection.
 * A URL containing "event=close", or a released back key, closes the dialog and reports a result
 * from the URL through SendResult. Load and SSL errors post 1002, which closes the dialog and
 * reports failure 300. mUrl holds the last finished URL, IsCharging keeps Pay from running twice,
 * and IsThirdPay swallows keys once a payment class has been invoked.
 */
package brasaria.android.pay.gw;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_GW_ShowDialog extends Dialog{
	private static final String Tag="gw_dialog";
	private Context mContext;
	private WebView mWebView;
	/**
	 * Last URL passed to onPageFinished; Pay parses it and the back key hands it to SendResult.
	 */
	private String mUrl;
	/**
	 * Set on the first Pay; nothing in this class clears it, so a later data URL in the same
	 * dialog does not charge again.
	 */
	private boolean IsCharging;
	/**
	 * While true, dispatchKeyEvent consumes every key event, including back.
	 */
	private boolean IsThirdPay;	//顾问是否开始调用第三方支付
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i(Tag, "Brasaria_GW_ShowDialog is oncreate!!!");
	}
	
	protected Brasaria_GW_ShowDialog(Context context){
		// A no-title-bar theme, so the WebView fills the screen. mUrl starts as "", so a back
		// press before any page finishes goes to SendResult's last branch and reports 104.
		super(context,android.R.style.Theme_Black_NoTitleBar);
		mContext = context;
		mUrl = "";
		IsCharging = false;
		IsThirdPay = false;
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i(Tag, "dispatchKeyEvent, KEYCODE == " + event.getKeyCode());
		// Checked before any key handling, so while a third-party payment runs, back cannot close
		// this dialog.
		if(IsThirdPay){
			Logs.i("info", "in third sdk ui, return");
			return true;
		}
		
		// Only the key release acts: a released back closes the dialog and reports from mUrl, and
		// released menu or search keys are consumed.
		if(event.getAction() == KeyEvent.ACTION_UP){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				closeDialog();
				SendResult(mUrl);
				return true;
			}else if(event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH){
				return true;
			}
		}
		
		// Presses and repeats of back, menu and search are consumed here so that super never acts
		// on them before the release.
		if((event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) 
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH )){
			return true;
		}
		
		return super.dispatchKeyEvent(event);
	}

	public void showDialog(String url){
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// InitWebView calls setContentView, so it has to run before show().
		InitWebView(url);
		setCanceledOnTouchOutside(false);
		show();
		Logs.i(Tag, "Brasaria_GW_ShowDialog is show!!!");
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void InitWebView(String url) {
		//自定义webview初始化
		LinearLayout ll = new LinearLayout(mContext);
		// -1 is ViewGroup.LayoutParams.MATCH_PARENT in both directions.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
		ll.setLayoutParams(lp);
		
		mWebView = new WebView(mContext);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus();
			
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		ll.addView(mWebView);
		this.setContentView(ll);
				
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		
		//不支持用户缩放,canZoomIn()和canZoomOut()将总是返回false.
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		//是否显示缩放按钮
		mWebView.getSettings().setBuiltInZoomControls(false);
		//是否允许Javascript执行
		mWebView.getSettings().setJavaScriptEnabled(true);
		//是否自动加载图片
		mWebView.getSettings().setLoadsImagesAutomatically(true);	
		//设置渲染的优先级
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		//设置缓存方式 
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		//是否允许保存密码
		mWebView.getSettings().setSavePassword(false);

		//设置页面加载显示进度等
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logs.i(Tag, "shouldOverrideUrlLoading url == " + url);
				// Keeps each navigation inside this WebView rather than handing it to another app.
				// These loads carry no extra headers, unlike the first load.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logs.i(Tag, "onPageStarted url == " + url);
				// Shows a loading indicator on each page start; onPageFinished, onReceivedError or
				// onReceivedSslError stop it.
				Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_loading", "string")), false);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Logs.i(Tag, "onPageFinished url == " + url);
				// Stored before the checks below, because Pay reads mUrl when message 1001 is
				// handled.
				mUrl = url;
				Brasaria_Loading.stop_Loading();
				// The payment data travels in the URL after "#&data="; Pay runs later from
				// mHandler rather than inside this callback.
				if(url.contains("#&data=")){
					Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_paying", "string")), false);
					Message msg=new Message();
					msg.what=1001;
					mHandler.sendMessage(msg);
				}else if(url.contains("event=close")){
					closeDialog();
					SendResult(url);
				}
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onLoadResource(WebView view, String url) {
				Logs.i(Tag, "onLoadResource url == " + url);
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i(Tag, "errorCode == " + errorCode + ", description == " + description + ", failingUrl == " + failingUrl);
				Brasaria_Loading.stop_Loading();
				// Message 1002 carries the error description, which becomes the toast text.
				Message msg=new Message();
				msg.what=1002;
				msg.obj = description;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				Logs.i(Tag, "onReceivedSslError");
				//证书无效时不继续加载，按网络错误处理
				handler.cancel();
				Brasaria_Loading.stop_Loading();
				Message msg=new Message();
				msg.what=1002;
				// The SslError's string form becomes the toast text shown by the 1002 handler.
				msg.obj = String.valueOf(error);
				mHandler.sendMessage(msg);
			}
		});
		
		//设置JS对话框及进度回调
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			// The three JS dialog callbacks only log and keep the WebView's default behaviour.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
				Logs.i(Tag, "onJsAlert url == " + url);
				
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message,JsResult result) {
				Logs.i(Tag, "onJsConfirm url == " + url);
				
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, JsPromptResult result) {
				Logs.i(Tag, "onJsPrompt url == " + url);	
				
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
				
		});
		Logs.i(Tag, "gw webview url == " + url);
		// The headers from Brasaria_Statics.getHeader go only with this first load.
		mWebView.loadUrl(url, Brasaria_Statics.getHeader());
	}
	
	public void closeDialog(){
		dismiss();
	}

	@Override
	protected void onStop() {
		System.gc();
		super.onStop();
		// Dropped after stop; showDialog would build a fresh WebView through InitWebView.
		mWebView = null;
		Logs.i(Tag, "Brasaria_GW_ShowDialog is onStop!!!");
	}
	
	
	//1001：开始支付；1002：页面加载失败
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1001:
				Pay();
				break;
			case 1002:
				closeDialog();
				Brasaria_Toast.makeText(mContext, (String)msg.obj, 0);
				Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(300, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
				break;
			}
		}
	};
	
	private void Pay(){
		if(IsCharging){
			Logs.i(Tag, "Charging.......return.......");
		}else{
			Logs.i(Tag, "Charging.......");
			IsCharging = true;
			boolean iserror = false;
			int errorcode = 0;
			String errormsg =  Brasaria_GetResId.GetString(mContext, "brasaria_tip_gw_chargfail");
			// 7 is the length of "#&data=", so "...#&data=ABC " yields "ABC" after trim.
			String data = mUrl.substring(mUrl.indexOf("#&data=") + 7).trim();
			// Decrypted through the entry's brasaria_jni; the result must be a JSON object text.
			String data_ = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.DecryptByDESFromKey(data);
			Logs.i(Tag, "Brasaria_GW_ShowDialog, data_ = " + data_);
			
			try {
				// The object must have a "data" object and a "driverid" string. getJSONObject and
				// getString throw JSONException when either is missing, which is handled below as
				// 106.
				JSONObject j1 = new JSONObject(data_);
				JSONObject _data_ = j1.getJSONObject("data");
				String did = j1.getString("driverid");
				if(_data_ == null || did == null){
					iserror = true;
					errorcode = 106;
					errormsg = Brasaria_GetResId.GetString(mContext, "brasaria_tip_prasecharginfoerror");
				}else {
					String c_name = "";
					// driverid is matched by substring against the three constants in this order,
					// and the first match wins. If none match, c_name stays "", Class.forName
					// throws ClassNotFoundException, and the charge fails with 107.
					if(did.contains(DRIVERID_ALIPAY_SDK)){
						c_name = "brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_AlipaySDK";
					}else if(did.contains(DRIVERID_SMS)){
						c_name = "brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_Sms";
					}else if(did.contains(DRIVERID_WXPAY)){
						c_name = "brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_WXpay";
					}
					
					Class<?> pay_c = Class.forName(c_name);
					// The chosen class must declare Pay(JSONObject, Brasaria_GW_ShowDialog) and
					// have a no-argument constructor for newInstance. It receives the "data"
					// object and this dialog.
					Method pay_m = pay_c.getDeclaredMethod("Pay", JSONObject.class,Brasaria_GW_ShowDialog.class);
					pay_m.invoke(pay_c.newInstance(),_data_,this);
					// Set only after invoke returns without throwing; from then on, keys are
					// swallowed.
					IsThirdPay = true;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				errorcode = 106;
				errormsg = Brasaria_GetResId.GetString(mContext, "brasaria_tip_prasecharginfoerror");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				errorcode = 107;
				errormsg = Brasaria_GetResId.GetString(mContext, "brasaria_tip_gw_chargtype_disable");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				errorcode = 107;
				errormsg = Brasaria_GetResId.GetString(mContext, "brasaria_tip_gw_chargtype_disable");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				// Reflection call failures give -4 and keep the default brasaria_tip_gw_chargfail
				// message.
				errorcode = -4;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				errorcode = -4;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				errorcode = -4;
			} catch (InstantiationException e) {
				e.printStackTrace();
				Logs.e(Tag, "Brasaria_GW_ShowDialog, Pay :: e == " + e);
				iserror = true;
				errorcode = -4;
			}
			
			// Failures close the dialog and report through Brasaria_Statics.PaymentFail, not
			// through mChargingResult as the 1002 handler does.
			if(iserror){
				closeDialog();
				Brasaria_Toast.makeText(mContext, errormsg, 0);
				Brasaria_Statics.PaymentFail(errorcode);
			}
			
		}
	}
	
	
	private void SendResult(String url){
		// Markers are tried in order: page=index gives failure 103, page=success gives success
		// 101, page=ordersuccess gives order success 104, and page=fail gives failure 102. Any
		// other URL, including the initial "", gives order success 104.
		if(url.contains("page=index")){
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(103, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		}else if(url.contains("page=success")){
			Brasaria_Statics.mChargingResult.Brasaria_PaymentSuccess(101, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		}else if(url.contains("page=ordersuccess")){
			Brasaria_Statics.mChargingResult.Brasaria_OrderSuccess(104, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		}else if(url.contains("page=fail")){
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(102, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		}else{
			Brasaria_Statics.mChargingResult.Brasaria_OrderSuccess(104, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
		}
	}
	
	/**
	 * Driver ids that Pay looks for inside the decrypted "driverid" value to pick a payment class.
	 */
	public static final String DRIVERID_ALIPAY_SDK = "2103910000140134";
	public static final String DRIVERID_SMS = "2104310001110000";
	public static final String DRIVERID_WXPAY = "2105440000140000";
}
