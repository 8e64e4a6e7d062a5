/*
 * Shows a title-less modal exit prompt whose style, layout and view ids are looked up by name at
 * runtime through Brasaria_GetResId. Confirm reports an "ExitConfirm" event to
 * Brasaria_Channels_Manage, closes the dialog and then calls Brasaria_Statics.exitGame. Cancel
 * only closes it.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

public class Brasaria_Exit extends Dialog {
	
	private Context mContext;

	public Brasaria_Exit(Context context, int theme) {
		super(context , Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		this.mContext = context;
		// Touches outside the dialog do not close it, so a choice is made through the buttons.
		this.setCanceledOnTouchOutside(false);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_exit", "layout"));
		
		ImageView img = (ImageView)this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_exit_title_img", "id"));
		// The title image reuses the host application's launcher icon, so no separate drawable is
		// needed.
		img.setBackgroundResource(this.mContext.getApplicationInfo().icon);
		
		Button confirm = (Button)this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_exit_confirm_btn", "id"));
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The event is sent before the dialog closes and the game exits.
				Brasaria_Channels_Manage.getInstance().Channel_Spreads("ExitConfirm");
				Brasaria_Exit.this.dismiss();
				Brasaria_Statics.exitGame();
			}
		});
		
		Button cancel = (Button)this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_exit_cancel_btn", "id"));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Brasaria_Exit.this.dismiss();
			}
		});
	}
}
