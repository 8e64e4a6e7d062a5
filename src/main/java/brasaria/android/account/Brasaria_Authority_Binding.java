/*
 * Presents a phone-binding form inside a LinearLayout. The user enters a phone number, requests a
 * verification code, then submits the number and code, or skips. Button clicks validate the input
 * and call Brasaria_LoginAuthority_Net, whose replies come back through mLogin_Net_callback,
 * tagged 103 for a code request and 104 for a bind. A successful code request starts a one-second
 * countdown on the code button, driven by handler, runnable and the static time field. setUserinfo
 * must be called before binding, since the bind path reads the token and password from the stored
 * user info.
 */
package brasaria.android.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

@SuppressLint("ViewConstructor")
public class Brasaria_Authority_Binding extends LinearLayout implements
		View.OnClickListener {


	private Context mContext;
	private EditText mPhonenum,mVerifynum;
	private Binding_callback mBinding_callback;
	private Button mSkip_btn,mbind_btn,mCountdown;
	/**
	 * Stays null until setUserinfo is called; the code-request path checks for null and shows a
	 * toast, but the bind path reads it directly.
	 */
	private Brasaria_UserInfo mBrasaria_UserInfo=null;
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;
	/**
	 * State values passed as the first argument of Binding_callback.callback.
	 */
	public static final int BindMobile_skip = 0x1;
	public static final int BindMobile_Fail = 0x2;
	public static final int BindMobile_Success = 0x3;
 
	/**
	 * Caller-supplied value from setUserinfo, returned unchanged as the second callback argument;
	 * stays 0 if setUserinfo is never called.
	 */
	private int mType;


	public Brasaria_Authority_Binding(Context context,Binding_callback callback) {
		super(context);
		mContext = context;
		mBinding_callback = callback;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views directly under this
		// LinearLayout, so v is this view and the lookups below search its children.
		View v = inflater.inflate(Brasaria_GetResId.GetId(mContext, "brasaria_binding_dialog", "layout"), this);
		// mLogin_Net_callback is a field initializer, so it is already assigned when the
		// constructor body calls init; assigning it any later would hand a null listener to the
		// network helper.
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(mContext,
				mLogin_Net_callback);

		mSkip_btn=(Button) v.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_binding_skip_btn", "id"));
		mSkip_btn.setOnClickListener(this);
		mbind_btn=(Button) v.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_binding_btn", "id"));
		mbind_btn.setOnClickListener(this);
		mPhonenum=(EditText) v.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_bind_phonenum_editText", "id"));
		mPhonenum.requestFocus();
		mVerifynum=(EditText) v.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_bind_verify_editText", "id"));
		mVerifynum.requestFocus();
		mCountdown=(Button) v.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_get_verifynum", "id"));
		mCountdown.setOnClickListener(this);

	}

	private void showLoading(String msg) {
		brasaria.android.view.Brasaria_Loading.show_Loading(mContext, msg, false);
	}

	private void CloseLoading() {
		brasaria.android.view.Brasaria_Loading.stop_Loading();
	}

	private Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback() {

		// Flag 103 answers GetValidatedCodes and flag 104 answers BingMobile; any other flag only
		// closes the loading dialog.
		@Override
		public void LoginSuccess(int flag,String token, JSONObject userinfo) {
			CloseLoading();
			if(flag==103){
				 
				// The first tick runs one second later, so time is still 60 until then.
				handler.postDelayed(runnable, 1000);
				brasaria.android.view.Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_getverifycode_toast_ok", "string")), Toast.LENGTH_SHORT);	
			
			}else if (flag==104) {
				// Writes the bound number into the shared Brasaria_Entry_Model user info before
				// notifying the caller, so the success handler already sees the new phone.
				Brasaria_Entry_Model.getInstance().userInfo.setUserPhone(mPhonenum.getText().toString());
				mBinding_callback.callback(BindMobile_Success, mType);
			}
	 
		}

		@Override
		public void LoginFail(int flag,int code, String msg) {
			CloseLoading();
			// Both request kinds show the same text, mapped from the server code by
			// GetToast_Ucenter; the msg argument is not used.
			String ErroeMsg=Brasaria_Statics.GetToast_Ucenter(mContext,code);
			if(flag==103){
				brasaria.android.view.Brasaria_Toast.makeText(mContext, ErroeMsg, Toast.LENGTH_SHORT); 
			}else if (flag==104) {
				brasaria.android.view.Brasaria_Toast.makeText(mContext, ErroeMsg, Toast.LENGTH_SHORT); 
			}
			 
		}
	};
	/**
	 * Created during construction with no looper argument, so it posts to the looper of the thread
	 * that builds the view, the thread that also owns mCountdown.
	 */
	private Handler handler = new Handler(); 
	Runnable runnable = new Runnable() {  
	    @Override  
	    public void run() {  
	       // Post-decrement shows the current value and then lowers it: starting at 60, the ticks
	       // show 60, 59 and so on. When a tick shows 1, time becomes 0 and the same tick replaces
	       // the label with the send-code text, so the visible count ends at 2.
	       String tem=String.format(Brasaria_GetResId.GetString(mContext, "brasaria_account_waitphonenum"), time--);
	       mCountdown.setText(tem);
	       // Resetting to 60 re-enables code requests in onClick, which accepts them only while
	       // time equals 60.
	       if(time==0){
	    	   time=60;
	    	   handler.removeCallbacks(runnable);
	    	   mCountdown.setText(Brasaria_GetResId.GetString(mContext, "brasaria_dialog_binding_sendcode"));
	       }else{
	    	   handler.postDelayed(this, 1000);
	       } 
	    }   
	}; 
	
	
	/**
	 * Static, so one countdown is shared by every instance of this view; a countdown running in
	 * one instance blocks code requests in another.
	 */
	private static int time=60;  

	/**
	 * state is one of the BindMobile_ constants and type is the mType value given to setUserinfo.
	 */
	public interface Binding_callback {
		void callback(int state,int type);
	}
	public void setUserinfo(Brasaria_UserInfo UserInfo,int type){
		mBrasaria_UserInfo=UserInfo;
		mType=type;
	}

	@Override
	public void onClick(View v) {
 
		// Skipping sends no network request and reports BindMobile_skip with the stored type.
		if (v==mSkip_btn) {
			mBinding_callback.callback(BindMobile_skip, mType);
		} else if (v==mbind_btn) {
			String phone=mPhonenum.getText().toString();
			String Verifynum=mVerifynum.getText().toString();
			// The phone checks run in order and stop at the first failure, each with its own
			// toast: empty, then not numeric or not exactly 11 characters, then the pattern below.
			if (Brasaria_Statics.IsNull(phone)) {
				brasaria.android.view.Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_binging_phonenum_null", "string")), Toast.LENGTH_SHORT);
			}else if (!Brasaria_Statics.isNumeric(phone)||phone.length()!=11) {
				brasaria.android.view.Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_binging_phonenum_error", "string")), Toast.LENGTH_SHORT);
			}else{
				 //验证手机号的正确性
				Pattern pattern = Pattern.compile("^[1]\\d{10}$");   
	            // The pattern adds the rule that the number starts with 1: "23456789012" passes
	            // the numeric and length checks but fails here.
	            Matcher isNum = pattern.matcher(phone);   
	            if (!isNum.matches()) {   
	            	brasaria.android.view.Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_binging_phonenum_error", "string")), Toast.LENGTH_SHORT);
	                return;
	            }else{
	            	// The code must be non-empty, numeric and exactly 6 characters; "12345" fails
	            	// the length test.
	            	if(Brasaria_Statics.IsNull(Verifynum)){
	            		brasaria.android.view.Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_binging_verify_null", "string")), Toast.LENGTH_SHORT);
	            	}else if (!Brasaria_Statics.isNumeric(Verifynum)||Verifynum.length()!=6) {
	            		brasaria.android.view.Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_binging_verify_error", "string")), Toast.LENGTH_SHORT);
	    				 
	    			}else{
		    			//绑定手机号
	    				showLoading(mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_binding_binding", "string")));
	    				// The loading dialog stays up until LoginSuccess or LoginFail closes it;
	    				// the reply arrives with flag 104.
	    				mLoginAuthority_Net.BingMobile(mBrasaria_UserInfo.getUserToken(),phone,Verifynum,mBrasaria_UserInfo.getUserPwd());
	    			}
	            }    
			 
			}
			
		} else if (v==mCountdown) {
			// While a countdown is running, time is below 60, so taps on the code button do
			// nothing.
			if(time==60){
				//获取验证码
				if(mBrasaria_UserInfo==null){
					brasaria.android.view.Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_regist_error_1", "string")), Toast.LENGTH_SHORT);
				}else{
					// The phone checks match the bind path, but no verification code is needed to
					// request one.
					String phone=mPhonenum.getText().toString();
					if(Brasaria_Statics.IsNull(phone)){
						brasaria.android.view.Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_binging_phonenum_null", "string")), Toast.LENGTH_SHORT);
					}else if (!Brasaria_Statics.isNumeric(phone)||phone.length()!=11) {
						brasaria.android.view.Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_binging_phonenum_error", "string")), Toast.LENGTH_SHORT);
					}else{
						 //验证手机号的正确性
						Pattern pattern = Pattern.compile("^[1]\\d{10}$");   
			            Matcher isNum = pattern.matcher(phone);   
			            if (!isNum.matches()) {   
			            	brasaria.android.view.Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_binging_phonenum_error", "string")), Toast.LENGTH_SHORT);
			                return; 
					}else{
						//发送验证码
						showLoading(mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_binding_sendcodeing", "string")));
						// The request carries the token, the phone and the literal "BindMobile"; a
						// successful reply comes back with flag 103 and starts the countdown.
						mLoginAuthority_Net.GetValidatedCodes(mBrasaria_UserInfo.getUserToken(),phone,"BindMobile");
					}
						
					}
				}
				
			}
		}
		
	}

 
}
