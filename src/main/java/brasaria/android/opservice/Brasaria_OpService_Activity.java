/*
 * Hosts the service web page: onCreate stores this activity in a static field, builds a
 * Brasaria_OpService_Webview with a style resource looked up by name, sets the network singleton's
 * URL to SERVICE_Init, and shows that URL. If the view is null or any step throws, the loading
 * indicator is stopped and the activity finishes.
 */
package brasaria.android.opservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;

public class Brasaria_OpService_Activity extends Activity {
	/**
	 * Holds the most recently created instance; other classes, such as the large-image dialog,
	 * read it directly as their Context.
	 */
	public static Brasaria_OpService_Activity mOpService_Activity;

	public static Brasaria_OpService_Activity getOpServiceActivity() {
		return mOpService_Activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before the web view is built, since the constructor below receives this
		// field.
		mOpService_Activity = this;
		try {
			Brasaria_OpService_Entry.getInstance().mWebView = new Brasaria_OpService_Webview(mOpService_Activity,
					Brasaria_GetResId.GetId(mOpService_Activity, "brasaria_service_webview_style", "style"));
			Brasaria_OpService_Net.getInstance(mOpService_Activity).setServiceHttpUrl(Brasaria_OpService_Net.SERVICE_Init);
			if (Brasaria_OpService_Entry.getInstance().mWebView != null) {
				Brasaria_OpService_Entry.getInstance().mWebView
						.show_webview(Brasaria_OpService_Net.getInstance(mOpService_Activity).getServiceHttpUrl());
			} else {
				Brasaria_Loading.stop_Loading();
				mOpService_Activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Brasaria_Loading.stop_Loading();
			mOpService_Activity.finish();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results, such as picked images, go to the image-update singleton, and super is not
		// called.
		Brasaria_OpService_Update_Image.getInstance().serviceActivityResult(requestCode, resultCode, data);
	}
}
