/*
 * Shows customer-service web pages in a full-screen translucent dialog and turns some page events
 * into app actions. `show_webview` stores the URL before `show()`, and `onCreate` then builds the
 * WebView in `init()` and loads that URL. Each finished page URL is checked for event markers, and
 * a match posts a message to `mHandler`, which opens the question submit or reply flow on
 * `Brasaria_OpService_Entry`. A load error posts a message that shows a toast and closes.
 * `closeDialog` and `onStop` both finish the static host activity.
 */
package brasaria.android.opservice;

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
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

// 客服webview框管理
@SuppressLint("NewApi")
public class Brasaria_OpService_Webview extends Dialog {
	/**
	 * Static, so every instance shares it and the latest constructor call sets it; the handler's
	 * toast uses it.
	 */
	private static Context mContext;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the Looper of the thread that built the dialog, receiving 1001 (submit page),
		// 1002 (reply page) and 1003 (load error) from the WebViewClient callbacks.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:// 问答提交
				String url = (String) msg.obj;
				// the event follows '#', or '?' or '&' in a query
				String tmpStr = "event=openquestionsdkpage";
				int index = url.indexOf(tmpStr);
				// Drops the event text and the separator before it, e.g.
				// "page?a=1&event=openquestionsdkpage" gives "page?a=1".
				String strReload = url.substring(0, index - 1);
				// 发起问答提交
				Brasaria_OpService_Entry.getInstance().SubmitQuestion(
						Brasaria_OpService_Activity.mOpService_Activity,
						strReload);
				break;
			case 1002:// 问答回复
				String url1 = (String) msg.obj;
				String tmpStr1 = "event=openmyquestionsdkpage&qid=";
				int index1 = url1.indexOf(tmpStr1);
				String strReload1 = url1.substring(0, index1 - 1);
				// Keeps only the text after "qid=", e.g. "42&qStatus=3&x=y"; `endIndex` is then 2
				// there.
				tmpStr1 = url1.substring(tmpStr1.length() + index1);
				int endIndex = tmpStr1.indexOf("&qStatus=");
				// The qid runs up to the next '&' or the end, so "42&qStatus=3&x=y" gives "42" and
				// `qStatus` becomes "3".
				String qid = tmpStr1.split("&")[0];
				// no status, or not a number: an open question (3 is a closed one)
				String qStatus = endIndex < 0 ? "0" : tmpStr1.substring(endIndex
						+ "&qStatus=".length()).split("&")[0];
				Logs.i("info", "ReplayQuestion qid =" + qid + " qStatus="
						+ qStatus);
				// 回复问答提交
				Brasaria_OpService_Entry.getInstance().ReplayQuestion(
						Brasaria_OpService_Activity.mOpService_Activity, qid,
						Integer.valueOf(qStatus.matches("\\d+") ? qStatus : "0"), strReload1);
				// Hides rather than dismisses, so the dialog and its WebView stay alive and can be
				// shown again.
				hide();
				break;
			case 1003:// 开启网络
				Brasaria_Toast.makeText(
						mContext,
						Brasaria_GetResId.GetString(
								Brasaria_OpService_Activity.mOpService_Activity,
								"brasaria_tip_opennetwork_ex"), Toast.LENGTH_SHORT);
				// Closing also finishes the host activity, so a load error ends the whole service
				// screen.
				closeDialog();
				break;
			default:
				break;
			}
		}
	};
	private WebView mWebView;
	private String mUrl;

	public Brasaria_OpService_Webview(Context context, int dialogTheme) {
		// The theme is fixed here and `dialogTheme` is not passed on; the WebView stays null until
		// `onCreate`.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		mWebView = null;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", "Brasaria_Service_Webview onCreate");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_service_webview", "layout"));
		setCanceledOnTouchOutside(true);
		// `onCreate` runs on the first `show()`, so `mUrl` must already be set by `show_webview`
		// for `init` to load it.
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		mWebView = (WebView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_service_webview", "id"));
		mWebView.setBackgroundResource(Brasaria_GetResId.GetId(
				Brasaria_OpService_Activity.mOpService_Activity,
				"brasaria_service_transparent", "color"));
		// A zero colour and zero alpha make the page background see-through over the translucent
		// theme.
		mWebView.setBackgroundColor(0);
		mWebView.getBackground().setAlpha(0);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus(View.FOCUS_DOWN);
		WebViewClient wvc = new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i("info", "errorCode == " + errorCode + ", description == "
						+ description + ", failingUrl == " + failingUrl);
				// The loading indicator started in `onPageStarted` would otherwise stay up, since
				// the dialog is then closed by message 1003.
				Brasaria_Loading.stop_Loading();
				 Message msg = new Message();
				 msg.what = 1003;
				 msg.obj = description;
				 mHandler.sendMessage(msg);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels that load instead of proceeding.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logs.i("info", "shouldOverrideUrlLoading, url == " + url);
				// Keeps every link inside this WebView; these loads do not pass the `getHeader()`
				// headers.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logs.i("info", "onPageStarted, url == " + url);
				// Shown on every page start and stopped in `onPageFinished` or `onReceivedError`.
				Brasaria_Loading.show_Loading(
						mContext,
						mContext.getString(Brasaria_GetResId.GetId(mContext,
								"brasaria_tip_loading", "string")), false);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Logs.i("info", "onPageFinished, url == " + url);
				// Only the first matching marker acts; the handler, not this callback, runs the
				// follow-up.
				if(url.contains("event=openquestionsdkpage")){//问答提交页
					 Message msg = new Message();
					 msg.what = 1001;
					 msg.obj = url;
					 mHandler.sendMessage(msg);
				}else if(url.contains("event=openmyquestionsdkpage&qid=")){//问答回复提交页
					 Message msg = new Message();
					 msg.what = 1002;
					 msg.obj = url;
					 mHandler.sendMessage(msg);
				}else if(url.contains("event=close")){//关闭客服
					closeDialog();
					}
				 	// Runs for every finished page, including one that closed the dialog.
				 	Brasaria_Loading.stop_Loading();
					super.onPageFinished(view, url);
			}


			@Override
			public void onLoadResource(WebView view, String url) {
				Logs.i("info", "onLoadResource, url == " + url);
				super.onLoadResource(view, url);
			}
		};
		mWebView.setWebViewClient(wvc);
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		};
		mWebView.setWebChromeClient(wvcc);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Sends the `Brasaria_OpService_Net` headers with the first load.
		mWebView.loadUrl(mUrl, Brasaria_OpService_Net.getHeader());
	}

	public void show_webview(String url) {
		// Set before `show()` so the keyboard starts hidden and the layout resizes when it opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Logs.i("info", "service show_webview url=" + url);
		mUrl = url;
		// Only once `onCreate` has built the WebView; before that, `init` loads `mUrl` itself.
		if (null != mWebView)
			mWebView.loadUrl(mUrl, Brasaria_OpService_Net.getHeader());
		show();
	}

	public void closeDialog() {
		Logs.i("info", "closeDialog()!!!");
		// Dismisses first, then finishes the host activity if one is registered.
		this.dismiss();

		if (Brasaria_OpService_Activity.mOpService_Activity != null) {
			Brasaria_OpService_Activity.mOpService_Activity.finish();
		}
	}

	public void reloadWebView() {
		Logs.i("info", "reloadWebView()!!!");
		// Usable only between `onCreate` and `onStop`, since `mWebView` is null outside that span.
		mWebView.reload();
	}

	public void hideWebView() {
		Logs.i("info", "hideWebView()!!!");
	}

	@Override
	protected void onStop() {
		System.gc();
		super.onStop();
		if (mWebView != null) {
			// Frees the WebView and nulls the field, so the null checks in `show_webview` and
			// `dispatchKeyEvent` take over afterwards.
			mWebView.destroy();
		}
		mWebView = null;
		Logs.i("info", "onStopWebView()!!!");
		if (Brasaria_OpService_Activity.mOpService_Activity != null) {
			Brasaria_OpService_Activity.mOpService_Activity.finish();
		}
	}

	/***
	 * 处理键盘回退
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back, menu and search are swallowed on key down so they act only on key up: back steps
		// through page history, then closes, and menu and search do nothing.
		boolean result = true;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (mWebView != null) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					} else {
						Logs.i("info", "1234567890-0987654321");
						closeDialog();
						return true;
					}
				} else {
					Logs.i("info", "1234567890-0987654321");
					closeDialog();
					return true;
				}
			} else if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
					|| (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					|| (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
					|| (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
				return result;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
