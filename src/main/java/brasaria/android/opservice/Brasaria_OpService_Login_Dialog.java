/*
 * Shows a prompt asking the player to log in, opened by the service entry when no user ID is set.
 * Both its single button and a touch outside the dialog dismiss it.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Login_Dialog extends Dialog implements View.OnClickListener {
	private Button mClose_btn;
	private static final String Log_Tag = "Service_Login ==>";
	private Context mContext;
	public Brasaria_OpService_Login_Dialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag+"onCreate");
		// The layout and button are found by resource name at runtime, so they must keep these
		// names.
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_login_dialog", "layout"));
		 setCanceledOnTouchOutside(true);
		mClose_btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_login_btn", "id"));
		mClose_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v == mClose_btn) {
			this.dismiss();
		}
	}



}
