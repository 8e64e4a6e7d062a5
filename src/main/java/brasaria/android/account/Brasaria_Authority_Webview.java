/*
 * Shows a full-screen dialog that holds a WebView, loads a given URL with the shared request
 * headers, and reacts to event strings in each finished page's URL. show_webview sets the keyboard
 * mode, calls init to build the layout, the WebView and its callbacks, and then shows the dialog.
 * onStop destroys the WebView. A finished URL with event=close dismisses the dialog. A
 * password-change event clears the stored password and saves the account, and an updateUserInfo
 * event parses JSON after "&userInfo=" and stores the new username. The back key steps back
 * through the page history before it closes the dialog.
 */
package brasaria.android.account;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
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
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

@SuppressLint("NewApi")
public class Brasaria_Authority_Webview extends Dialog {
	private WebView mWebView;
	private Context mContext;

	/**
	 * The theme argument is ignored, so the dialog always uses the platform's black no-title
	 * theme. The context is kept for building views, loading strings and saving the user record.
	 */
	public Brasaria_Authority_Webview(Context context, int theme) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init(String url) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView = new WebView(mContext);
		mWebView.setVisibility(View.VISIBLE);
		mWebView.requestFocus(View.FOCUS_DOWN);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(mWebView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(layout);
		
		WebViewClient wvc = new WebViewClient() {
			@Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                    SslError error) {
				// Any certificate error cancels the load instead of proceeding, so such pages
				// never display.
				handler.cancel();
            }
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logs.i("info", "shouldOverrideUrlLoading, url == " + url);
				// Every navigation loads in this same WebView, and returning true keeps the system
				// from handing the link to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logs.i("info", "onPageStarted, url == " + url);
				// The loading indicator shown here is stopped at the end of onPageFinished, so
				// each page start is paired with a stop.
				Brasaria_Loading.show_Loading(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_loading", "string")), false);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				Logs.i("info", "onPageFinished, url == " + url);
				// Events are matched as substrings anywhere in the URL and checked in this order.
				// A URL containing both event=close and another event only closes the dialog.
				if(url.indexOf("event=close") != -1){
					Logs.i("info", "event=close");
					closeDialog();
					
				}else if(url.indexOf("event=ourplam_change_password_success") != -1){
					//修改密码成功,清除密码并保存账号记录
					Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_MANUAL);
					Brasaria_Entry_Model.getInstance().userInfo.setUserPwd("");
					// Saved with the shared activity, not this dialog's context as SaveNewUserinfo
					// does, and the record keeps the account with an empty password and a manual
					// login flag.
					Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity, Brasaria_Entry_Model.getInstance().userInfo);
					
					Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "ourplam_change_password_success"), Toast.LENGTH_SHORT);
					
				}else if(url.indexOf("event=updateUserInfo") != -1){
					// Everything after the first "&userInfo=" is parsed. For
					// ...?event=updateUserInfo&userInfo={"username":"ann"}, urls[1] is
					// {"username":"ann"} and "ann" is saved. If the marker is absent, urls has one
					// element and the ArrayIndexOutOfBoundsException is not caught by the
					// JSONException handler.
					String[] urls = url.split("&userInfo=");
					JSONObject JsonUserInfo;
					try {
						JsonUserInfo = new JSONObject(urls[1]);
						String newName = JsonUserInfo.getString("username");
						SaveNewUserinfo(newName);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs for every finished page, including after closeDialog, so the indicator is
				// cleared whatever event matched.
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
		
		// Each override only calls the superclass, so JavaScript alerts, confirms, prompts and
		// progress keep their default handling.
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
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
				return super.onJsPrompt(view, url, message, defaultValue,
						result);
			}
		};
		mWebView.setWebChromeClient(wvcc);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// With LOAD_NO_CACHE, every page load goes to the network instead of the cache.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		Logs.i("info", "Brasaria_Authority_Webview url == " + url);
		// Only this first load sends the headers from Brasaria_Statics.getHeader(). Links followed
		// in shouldOverrideUrlLoading are loaded without them.
		mWebView.loadUrl(url, Brasaria_Statics.getHeader());
	}
	
	//保存新的用户名
	private void SaveNewUserinfo(String newName){

		// Marks the account as a member with a manual login flag and sets the new name. It then
		// saves the whole shared user record with this dialog's context.
		Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
		Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_MANUAL);
		Brasaria_Entry_Model.getInstance().userInfo.setUserName(newName);

		Brasaria_UserInfo.save(mContext, Brasaria_Entry_Model.getInstance().userInfo);
		
	}
	

	public void show_webview(String url) {
		// The keyboard starts hidden, and the window resizes when the keyboard opens instead of
		// being covered by it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		init(url);
		show();
	}

	public void closeDialog() {
		dismiss();
	}

	@Override
	protected void onStop() {
		System.gc();
		super.onStop();
		// The WebView is destroyed and the field is nulled, so showing this dialog again needs
		// init, which show_webview calls first.
		mWebView.destroy();
		mWebView = null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back, menu and search are consumed on both down and up. Only the back key's up event
		// acts: it goes back one page if history allows, otherwise it closes the dialog.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return true;
				} else {
					Logs.i("info", "1234567890-0987654321");
					closeDialog();
				}
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}
		// Down and repeat events for these three keys are swallowed, so the dialog's default key
		// handling never sees them.
		if ((event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						|| event.getKeyCode() == KeyEvent.KEYCODE_MENU || event
						.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
