/*
 * Shows a dialog whose layout and button ids are looked up by name at runtime; a tap on either
 * button closes the dialog and then reports Regist_skip or Regist_GO to the callback given at
 * construction.
 */
package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import brasaria.android.pay.Brasaria_GetResId;

public class Brasaria_Regist_Individual extends Dialog implements View.OnClickListener {

	public static final int Regist_skip = 1;
	public static final int Regist_GO = 2;

	private Context mContext;
	private Individual_Touch_callback mcallback;
	private Button mSkip;
	private Button mRegist;

	public Brasaria_Regist_Individual(Context context, int theme, Individual_Touch_callback call) {
		super(context, theme);
		this.mContext = context;
		this.mcallback = call;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_regist_individual_account", "layout"));
		this.mSkip = (Button)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_individual_skip_btn", "id"));
		this.mRegist = (Button)findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_individual_btn", "id"));
		this.mSkip.setOnClickListener(this);
		this.mRegist.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v == this.mSkip)
		{
			// The dialog is dismissed before onTouch runs, so the callback works with it already
			// closed; clicks from any other view are ignored.
			dismiss();
			this.mcallback.onTouch(Regist_skip);
		}
		else if (v == this.mRegist)
		{
			dismiss();
			this.mcallback.onTouch(Regist_GO);
		}
	}

	public interface Individual_Touch_callback
	{
		public void onTouch(int type);
	}
}
