/*
 * Builds a modal prompt with a message, a confirm button and an optional cancel button, and
 * reports the choice through OnTipClickListener. The constructor only stores the settings, and
 * onCreate applies them to views found by name through Brasaria_GetResId. Each button dismisses
 * the dialog first and then calls the listener. dispatchKeyEvent swallows the back, search and
 * menu keys so that those keys cannot close the prompt.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Tip extends Dialog {
	private Context mContext;
	private boolean mHideCancel = false;
	private String mConfirmText = null;
	private String mCancelText = null;
	private String mTipText = null;
	private OnTipClickListener mOnTipClickListener;
	
	

	/**
	 * Null confirm or cancel text keeps the label defined in the layout, and hidecancel removes
	 * the cancel button.
	 */
	public Brasaria_Tip(Context context, boolean hidecancel, String confirm, String cancel, String tiptext, OnTipClickListener ClickListener) {
		super(context , Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
		this.mContext = context;
		this.mHideCancel = hidecancel;
		this.mConfirmText = confirm;
		this.mCancelText = cancel;
		this.mTipText = tiptext;
		this.mOnTipClickListener = ClickListener;
		this.setCanceledOnTouchOutside(false);
		
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		this.setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_tip", "layout"));
		
		
		ImageView img = (ImageView)this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_title_img", "id"));
		img.setBackgroundResource(this.mContext.getApplicationInfo().icon);
		
		Button confirm = (Button)this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_confirm_btn", "id"));
		if(mConfirmText != null)
		{
			confirm.setText(mConfirmText);
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Brasaria_Tip.this.dismiss();
				// Because the dialog is dismissed before the callback runs, any dialog the
				// listener opens appears after this one is gone.
				mOnTipClickListener.onClickConfirm();
			}
		});
		
		Button cancel = (Button)this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_cancel_btn", "id"));
		if(mCancelText != null)
		{
			cancel.setText(mCancelText);
		}
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Brasaria_Tip.this.dismiss();
				mOnTipClickListener.onClickCancel();
			}
		});
		if(mHideCancel)
		{
			// GONE rather than INVISIBLE frees the button's space, so the layout closes up around
			// confirm.
			cancel.setVisibility(View.GONE);			
		}
		TextView view = (TextView)this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_tip_msg", "id"));
		view.setText(mTipText);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info", "dispatchKeyEvent, KEYCODE == " + event.getKeyCode());
		// Returning true marks these keys as consumed, so the base Dialog never sees back and
		// cannot cancel the prompt. All other keys pass through to the default handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_MENU){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	public interface OnTipClickListener
	{
		public void onClickConfirm();
		public void onClickCancel();
	}
	
}
