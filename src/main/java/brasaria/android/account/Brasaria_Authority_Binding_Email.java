/*
 * Shows a panel that asks the signed-in user for an email address, checks it locally, and sends it
 * to the server through Brasaria_LoginAuthority_Net. The owner learns the outcome through
 * BindingEmail_callback. A skip tap reports BindEmail_skip at once. A bind tap shows a loading
 * dialog, and the network callback closes it, then either saves the email on the shared user info
 * and reports BindEmail_Success, or shows a toast built from the error code. The value given to
 * setType is handed back unchanged as the second argument of every callback.
 */
package brasaria.android.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;

@SuppressLint("ViewConstructor")
public class Brasaria_Authority_Binding_Email extends LinearLayout implements View.OnClickListener{
	
	private Context mContext;
	private BindingEmail_callback mBinding_callback;
	/**
	 * These constants are the flag values handed to BindingEmail_callback.callback as its first
	 * argument.
	 */
	public static final int BindEmail_skip = 1;
	public static final int BindEmail_Fail = 2;
	public static final int BindEmail_Success = 3;
	
	private Button mSkip_btn;
	private Button mbind_btn;

	private EditText mEmail;
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;
	
	/**
	 * Holds an opaque value from the owner; this class only echoes it back in callbacks so the
	 * owner can tell which flow opened the panel.
	 */
	private int mType;
	
	public void setType(int type){
		this.mType = type;
	}
	
	public Brasaria_Authority_Binding_Email(Context context, BindingEmail_callback callback) {
		super(context);
		mContext =context;
		mBinding_callback = callback;
		init();
	}
	
	private void init(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(Brasaria_GetResId.GetId(mContext, "brasaria_binding_email_dialog", "layout"), this);
		
		// Responses to BingEmail arrive in mLogin_Net_callback below, not as a return value.
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(mContext,mLogin_Net_callback);
		
		mSkip_btn = (Button)v.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_binding_skip_btn", "id"));
		mSkip_btn.setOnClickListener(this);
		mbind_btn = (Button)v.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_binding_btn", "id"));
		mbind_btn.setOnClickListener(this);
		
		mEmail = (EditText)v.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_bind_email_editText", "id"));
		mEmail.requestFocus();
	}

	
	@Override
	public void onClick(View v) {
		if(v == mSkip_btn){
			mBinding_callback.callback(BindEmail_skip,mType);
		}else if(v ==mbind_btn){
			// The empty check runs before the format check, so an empty field gets the "null"
			// message rather than the format error; only text passing both reaches the network.
			String email = mEmail.getText().toString();
			if(Brasaria_Statics.IsNull(email)){
				Brasaria_Toast.makeText(mContext, 
						Brasaria_GetResId.GetString(mContext, "brasaria_binging_email_null"),
						Toast.LENGTH_SHORT);
			}else if(!Brasaria_Statics.isEmail(email)){
				Brasaria_Toast.makeText(mContext, 
						Brasaria_GetResId.GetString(mContext, "brasaria_binging_email_error"),
						Toast.LENGTH_SHORT);
			}else{
				Brasaria_Loading.show_Loading(mContext, 
						Brasaria_GetResId.GetString(mContext, "brasaria_dialog_binding_email"),
						false);
				// Token, user ID and password come from the shared Brasaria_Entry_Model user info,
				// so the user must already be logged in before this panel is used.
				mLoginAuthority_Net.BingEmail(
						Brasaria_Entry_Model.getInstance().userInfo.getUserToken(),
						Brasaria_Entry_Model.getInstance().userInfo.getUserID(),
						email,
						Brasaria_Entry_Model.getInstance().userInfo.getUserPwd());
			}
		}
	}
	
	
	private Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback() {
		
		@Override
		public void LoginSuccess(int flag, String token,JSONObject userinfo) {
			Brasaria_Loading.stop_Loading();
			// The loading dialog closes for any flag, but only flag 101 stores the email and
			// reports success; any other flag produces no callback to the owner.
			if(flag == 101){
				/**  绑定成功  **/
				Brasaria_Entry_Model.getInstance().userInfo.setUserEmail(mEmail.getText().toString());
			     mBinding_callback.callback(BindEmail_Success,mType);
			}
		}
		
		@Override
		public void LoginFail(int flag, int code, String msg) {
			Brasaria_Loading.stop_Loading();
			if(flag == 101){
				// Turns the numeric server code into a localized message; the msg string from the
				// server is not shown.
				String ErroeMsg = Brasaria_Statics.GetToast_Ucenter(mContext,code);
				Brasaria_Toast.makeText(mContext,ErroeMsg, Toast.LENGTH_SHORT);
			}
		}
	};
	
	
	public interface BindingEmail_callback{
		public void callback(int flag,int type);
	}

}
