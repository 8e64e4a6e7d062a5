/*
 * Registers an account by phone in stages inside a custom LinearLayout. The verify-code button
 * checks an 11-digit number and asks Brasaria_LoginAuthority_Net to send a code. A 103 success
 * stores the returned token, locks the number field, starts a once-a-second countdown and puts the
 * main button in verify mode. Verify mode checks a 6-digit code, and a 109 success turns the
 * second field into a password form. Register mode then checks the password and submits it with
 * the stored token, passing a 9 success to the caller's Regist_Phone_callback. All network results
 * come back through one callback that branches on flagCode, and the countdown state lives in a
 * static counter.
 */
package brasaria.android.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * The lint check is suppressed because the only constructor takes a callback, so the view cannot
 * be inflated from XML and must be built in code.
 */
@SuppressLint("ViewConstructor")
public class Brasaria_Authority_Regist_phone extends LinearLayout implements View.OnClickListener {
	
	private Context mContext;
	private LinearLayout mAgreement_layout;
	private RelativeLayout mRemember_layout;
	private ImageView mAgreement_img, mRemember_img,mTitleTipImage;

	private Button mRegist_btn,mButtonVerifynum;
	
	private EditText mAccount_edit, mPwd_edit;
	private TextView mAgreement_Tip,mPwdText,mTitleTip;
	private ImageView mPwdImage;

	/**
	 * When isRemember is true the password field shows plain text; when false it is masked.
	 */
	private Boolean isRemember = true;
	private Boolean isAgreement = true;
	/**
	 * Phone_Token stays null until a 103 success stores its uuid; both Verify_PhoneCode and Regist
	 * send it.
	 */
	private String mAccount, mPwd,Phone_Token;




	/**
	 * Static, so every instance shares one countdown; 60 means no countdown is running, and that
	 * is the value the verify-code click checks for.
	 */
	private static int time = 60;

	private Regist_Phone_callback mRegist_callback;
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;

	private final int Regist_btn_type_Verify = 1;
	private final int Regist_btn_type_Regist = 2;
	/**
	 * Mode of the main button: 0 at start, then 1 (verify code) or 2 (register).
	 */
	private int Regist_btn_type = 0;

	public Brasaria_Authority_Regist_phone(Context context, Regist_Phone_callback callback) {
		super(context);
		this.mContext = context;
		mRegist_callback = callback;
		init();
	}

	public interface Regist_Phone_callback {
		void Regist_Success(String uuid, JSONObject userInfo, boolean isRemember, String pwd);
	}

	/**
	 * Views are found by resource name through Brasaria_GetResId, so every name here must exist in
	 * the inflated layout or the following calls fail on a null view.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_phone_dialog", "layout"), this);
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(mContext, mLogin_Net_callback);

		mAgreement_Tip = (TextView) v.findViewById(Brasaria_GetResId.GetId(mContext,
						"brasaria_regist_agreement_http",
						"id"));
		mAgreement_Tip.setOnClickListener(this);

		mAgreement_layout = (LinearLayout) v.findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_regist_agreement_layout", "id"));
		mAgreement_layout.setOnClickListener(this);

		mRemember_layout = (RelativeLayout) v.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_regist_remember_layout", "id"));
		mRemember_layout.setOnClickListener(this);


		mAgreement_img = (ImageView) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_agreement_box", "id"));
		mRemember_img = (ImageView) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_remember_box", "id"));
		mRemember_img
				.setImageDrawable(mContext
						.getResources()
						.getDrawable(
								isRemember ? Brasaria_GetResId.GetId(mContext,
										"brasaria_checkbox_on", "drawable")
										: Brasaria_GetResId.GetId(mContext,
												"brasaria_checkbox_off",
												"drawable")));

		mAccount_edit = (EditText) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_editText", "id"));
        mAccount_edit.requestFocus(); 

		mPwd_edit = (EditText) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_pwd_editText", "id"));
		mPwd_edit.setInputType(isRemember ? InputType.TYPE_CLASS_TEXT
				: InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Focus is requested for the account field and then for this field, so this field ends up
        // focused.
        mPwd_edit.requestFocus(); 

		mRegist_btn = (Button) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_btn", "id"));
		mRegist_btn.setOnClickListener(this);
		mPwdImage = (ImageView) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_pwdimg", "id"));
		mPwdText = (TextView) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_pwd", "id"));
		mTitleTip = (TextView) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_phone_tip", "id"));


		mTitleTipImage = (ImageView) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_phone_tip_image", "id"));

		mRegist_btn.setBackgroundDrawable(Brasaria_GetResId.GetDrawable(
				mContext, "brasaria_button_black_background")); 

		mButtonVerifynum = (Button) v.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_get_verifynum", "id"));
		mButtonVerifynum.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One button does three jobs, chosen by Regist_btn_type.
		if (v == this.mRegist_btn) {
			if(Regist_btn_type == Regist_btn_type_Regist){
				onClick_Regist();
			}else if(Regist_btn_type == Regist_btn_type_Verify){
				onClick_Verify();
			}else{
				// In the starting mode 0, a click switches straight to the password form without
				// any phone verification.
				Regist_btn_type = Regist_btn_type_Regist;
				UpdateUI(Regist_btn_type);
			}
		} else if (v == this.mAgreement_layout) {
			isAgreement = !isAgreement ? true : false;
			mAgreement_img.setImageDrawable(mContext
					.getResources()
					.getDrawable(
							isAgreement ? Brasaria_GetResId.GetId(mContext,
									"brasaria_checkbox_on", "drawable")
									: Brasaria_GetResId.GetId(mContext,
											"brasaria_checkbox_off", "drawable")));
		} else if (v == this.mRemember_layout) {
			isRemember = !isRemember ? true : false;
			// Same mapping as in init: isRemember true gives plain text, false gives masked input.
			mPwd_edit.setInputType(!isRemember ? InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD
					: InputType.TYPE_CLASS_TEXT);
			mRemember_img.setImageDrawable(mContext
					.getResources()
					.getDrawable(
							isRemember ? Brasaria_GetResId.GetId(mContext,
									"brasaria_checkbox_on", "drawable")
									: Brasaria_GetResId.GetId(mContext,
											"brasaria_checkbox_off", "drawable")));
			
		} else if (v == this.mAgreement_Tip) {
			Brasaria_Authority_Webview mWebview = new Brasaria_Authority_Webview(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			// The agreement page URL is the user URL from the init data with the agreement path
			// appended.
			mWebview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + Brasaria_Statics.Account_Agreement);
		
		}else if(v == this.mButtonVerifynum){
			
			// Clicks during a countdown (time below 60) are ignored, so a code cannot be requested
			// twice at once.
			if (time == 60) {
				String Phone_num = mAccount_edit.getText().toString();
				if (Brasaria_Statics.IsNull(Phone_num)) {
					Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_binging_phonenum_null", "string")),Toast.LENGTH_SHORT);
					return;
				}
				
				
				// The number must be all digits and exactly 11 long, so "1380013800" (10 digits)
				// is rejected.
				if (!Brasaria_Statics.isNumeric(Phone_num) || Phone_num.length() != 11) {
					Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_binging_phonenum_error", "string")), Toast.LENGTH_SHORT);
					return;
				}
				Brasaria_Loading.show_Loading(mContext,mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_binding_sendcodeing", "string")),false);
				// The answer arrives in mLogin_Net_callback with flagCode 103.
				mLoginAuthority_Net.GetValidatedCodes("", Phone_num, "mobileReg");
				mButtonVerifynum.setBackgroundDrawable(Brasaria_GetResId.GetDrawable(mContext, "brasaria_button_black_background"));

			}
		
		}
	}

	private void showLoading(String tip) {
		Brasaria_Loading.show_Loading(mContext,Brasaria_GetResId.GetString(mContext, tip),false);
	}

	private void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}



	/**
	 * Only the register mode changes anything. The same second field is reused for the password,
	 * so it is cleared and given a new label and hint, and the code-only widgets are hidden.
	 */
	private void UpdateUI(int Type) {
		if (Type == Regist_btn_type_Regist) {
			mPwdImage.setImageDrawable(Brasaria_GetResId.GetDrawable(mContext, "brasaria_login_input_pwdimag"));
			mPwdText.setText(Brasaria_GetResId.GetString(mContext, "brasaria_dialog_pwd_string"));
			mPwd_edit.setText("");
			mPwd_edit.setHint(Brasaria_GetResId.GetString(mContext, "brasaria_dialog_pwd_hint_string"));
			mRemember_layout.setVisibility(View.VISIBLE);
			mTitleTip.setVisibility(View.GONE);
			mTitleTipImage.setVisibility(View.GONE);
			mAgreement_layout.setVisibility(View.VISIBLE);
			mAgreement_Tip.setVisibility(View.VISIBLE);
			mRegist_btn.setText(Brasaria_GetResId.GetString(mContext, "brasaria_dialog_regist_button"));
			mButtonVerifynum.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Checks run in order, and each failure shows a toast and returns before the loading dialog
	 * appears. The account field still holds the phone number because it was disabled after the
	 * code was sent.
	 */
	private void onClick_Regist() {
		if (isAgreement) {

			mPwd = mPwd_edit.getText().toString();
			mAccount = mAccount_edit.getText().toString();

			if (Brasaria_Statics.IsNull(mAccount)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(
						mContext, "brasaria_regist_tip_null_username"),
						Toast.LENGTH_SHORT);
				return;
			}
			
			if (Brasaria_Statics.IsNull(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_regist_tip_null_pwd"), Toast.LENGTH_SHORT);
				return;
			}
			
			// Passwords must be at least 6 characters, so "abc12" fails here.
			if (mPwd.length() < 6) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(
						mContext, "brasaria_regist_tip_pwd_error"),
						Toast.LENGTH_SHORT);
				return;
			}
			
			if (Brasaria_Statics.isSpaces(mAccount)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(
						mContext, "brasaria_regist_tip_username_spaces"),
						Toast.LENGTH_SHORT);
				return;
			}
			
			if (Brasaria_Statics.isSpaces(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(
						mContext, "brasaria_regist_tip_pwd_spaces"),
						Toast.LENGTH_SHORT);
				return;
			}
			
			if (!Brasaria_Statics.isAccount(mPwd)) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(
						mContext, "brasaria_regist_tip_pwd_formaterror"),
						Toast.LENGTH_SHORT);
				return;
			}

			// Any character that takes more than one byte in the default charset (UTF-8 on
			// Android), such as a Chinese character, makes the byte count exceed the character
			// count.
			if (mPwd.length() != mPwd.getBytes().length
					|| mAccount.length() != mAccount.getBytes().length) {
				Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(
						mContext, "brasaria_tip_account_notchinese_error"),
						Toast.LENGTH_SHORT);
				return;
			}



			showLoading("brasaria_net_Regist_loading");
			// The result arrives with flagCode 9.
			mLoginAuthority_Net.Regist(Phone_Token,mAccount, mPwd, "");

			
		} else {
			Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId
					.GetId(mContext, "brasaria_dialog_regist_readagreement", "string")), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Here the second field holds the SMS code, which must be exactly 6 digits, so "12345" or
	 * "12a456" is rejected.
	 */
	private void onClick_Verify(){
		String Phone_num = mAccount_edit.getText().toString();
		String Verifynum = mPwd_edit.getText().toString();
		
		if (Brasaria_Statics.IsNull(Phone_num)) {
			Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_binging_phonenum_null", "string")),Toast.LENGTH_SHORT);
			return;
		}

		if (Brasaria_Statics.IsNull(Verifynum)) {
			Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_binging_verify_null", "string")),Toast.LENGTH_SHORT);
			return;
		}

		if (!Brasaria_Statics.isNumeric(Verifynum) || Verifynum.length() != 6) {
			Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_binging_verify_error", "string")),Toast.LENGTH_SHORT);
			return;
		}
	
		showLoading("brasaria_dialog_regist_phone_verifying");
		// The result arrives with flagCode 109.
		mLoginAuthority_Net.Verify_PhoneCode(Phone_Token, Phone_num, Verifynum, "mobileReg");

		
	}

	/**
	 * flagCode says which request answered: 9 is register, 103 is send code and 109 is verify
	 * code. Each branch closes the loading dialog first.
	 */
	private Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback() {
		
		@Override
		public void LoginSuccess(int flagCode, String uuid, JSONObject resultInfo) {
			CloseLoading();
			if (flagCode == 9) {
				// mPwd holds the password checked in onClick_Regist.
				mRegist_callback.Regist_Success(uuid, resultInfo, true,
						 mPwd);
			}else if(flagCode == 103){
				// The first countdown tick runs one second later.
				handler.postDelayed(runnable, 1000);
				Phone_Token = uuid;
				mAccount_edit.setEnabled(false);
				Logs.i("info", " LOGINFLAG_ValidatedCodes  Phone_Token received");
				// From now on the main button submits the code instead of opening the password
				// form.
				Regist_btn_type = Regist_btn_type_Verify;
				mRegist_btn.setBackgroundDrawable(Brasaria_GetResId.GetDrawable(mContext, "brasaria_button_green_background"));

			}else if(flagCode == 109){
				Regist_btn_type = Regist_btn_type_Regist;
				UpdateUI(Regist_btn_type);
			}
		
		}

		@Override
		public void LoginFail(int flagCode, int errorCode, String errorMsg) {
			CloseLoading();
			String ErroeMsg = Brasaria_Statics.GetToast_Ucenter(mContext, errorCode);
			if (flagCode == 9) {
				Brasaria_Toast.makeText(mContext, ErroeMsg, Toast.LENGTH_SHORT);
			}else if(flagCode == 103){
				// With errorCode above 100, time is set to 2. The first tick shows 2, and the next
				// tick brings time to 0, which restores the send-code label and resets time to 60.
				// At or below 100, time stays 60, so a new request is allowed at once.
				if(errorCode > 100){
					time = 2;
					handler.postDelayed(runnable, 1000);
				}
				Brasaria_Toast.makeText(mContext, ErroeMsg, Toast.LENGTH_SHORT);
			}else if(flagCode == 109){
				Brasaria_Toast.makeText(mContext, ErroeMsg, Toast.LENGTH_SHORT);
			}
		}
	};
	
	 /**
	  * The Handler is bound to the thread that builds the view, normally the UI thread, so the
	  * runnable can update the button.
	  */
	 private Handler handler = new Handler();  
	   
	 Runnable runnable = new Runnable() {  
	      @Override  
	      public void run() {  
	          // handler自带方法实现定时器  
	          String s = Brasaria_GetResId.GetString(mContext, "brasaria_account_waitphonenum") ;
	          // The post-decrement shows the value before it drops. Starting from 60, the ticks
	          // show 60 down to 1, and on the tick showing 1 time reaches 0, so a full run takes
	          // 60 seconds.
	          String value = String.format(s, time--);
	          mButtonVerifynum.setText(value);
	          if(time == 0){
	        	  time = 60;
	        	  // Clearing pending posts and not reposting stops the timer; the reset to 60 lets
	        	  // the verify-code button send again.
	        	  handler.removeCallbacks(runnable);
	        	  mButtonVerifynum.setText(Brasaria_GetResId.GetString(mContext, "brasaria_dialog_binding_sendcode"));
	        	  mButtonVerifynum.setBackgroundDrawable(Brasaria_GetResId.GetDrawable(mContext, "brasaria_button_orange_background"));
	          }else{
	             handler.postDelayed(runnable, 1000);  
	          }
	      }  
	 }; 
}
