/*
 * Provides a login form with account and password fields, a login button, quick guest login, a
 * remember toggle, a find-password link and a drop-down of saved accounts. When built, it prefills
 * the account from the first stored user, and the password only if that user has the auto-login
 * flag. The login button checks the input and calls Brasaria_LoginAuthority_Net.Login, while quick
 * login calls RegistQuick. Both answers come back to mLogin_Net_callback, which closes the loading
 * dialog. For flags 0 and 10 it either forwards the result to Login_callback, together with the
 * remember state and typed password, or shows an error toast. Find-password opens a web view with
 * the account name base64-encoded in a JSON query parameter.
 */
package brasaria.android.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

@SuppressLint("ViewConstructor")
public class Brasaria_Authority_Login extends LinearLayout implements View.OnClickListener{


	private Context mContext;
	private EditText mAccount_edit;
	private EditText mPwd_edit;
	private Button mQuick_login_btn;
	private Button mLogin_btn;
	private RelativeLayout mRemember_layout;
	private RelativeLayout mFindpwd_layout;
	private ImageView mRememberBox;
	private ImageView mPullImag;
	
	/**
	 * Starts checked; the checkbox image set in init must match this initial value.
	 */
	private Boolean isRemember = true;
	private String mAccount;
	/**
	 * Set only by Login_auth, so a quick login passes whatever this last held to Login_Success,
	 * which is null if the user never pressed the login button.
	 */
	private String mPwd;
	
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;
	private View BaseView;
	/**
	 * Created once in init with a fullscreen theme and reused for every find-password tap.
	 */
	private Brasaria_Authority_Webview mWebview;
	private Login_callback mLogin_callback;

	public Brasaria_Authority_Login(Context context,Login_callback callback) {
		super(context);
		mContext = context;
		mLogin_callback = callback;
		init();
	}
	private void init(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		BaseView = inflater.inflate(Brasaria_GetResId.GetId(mContext,  "brasaria_login_dialog", "layout"), this);
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(mContext,mLogin_Net_callback);
		mAccount_edit = (EditText)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_editText", "id"));
		mAccount_edit.requestFocus();
		mPwd_edit = (EditText)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_pwd_editText", "id"));
		// Both fields call requestFocus one after the other; the later call leaves the password
		// field focused.
		mPwd_edit.requestFocus();
		
		mQuick_login_btn = (Button)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_quick_btn", "id"));
		mLogin_btn = (Button)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_btn", "id"));
		mRemember_layout = (RelativeLayout)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_remember_layout", "id"));
		mFindpwd_layout = (RelativeLayout)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_findpwd_layout", "id"));
		mRememberBox = (ImageView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_remember_box", "id"));
		mPullImag =(ImageView)BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_input_pull", "id"));
		
		mQuick_login_btn.setOnClickListener(this);
		mLogin_btn.setOnClickListener(this);
		mRemember_layout.setOnClickListener(this);
		mFindpwd_layout.setOnClickListener(this);
		mPullImag.setOnClickListener(this);
		
		mWebview = new Brasaria_Authority_Webview(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		
		mRememberBox.setImageDrawable(mContext.getResources().getDrawable(isRemember?Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable"):Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
		//获取上次保存的帐号信息
		List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(mContext, false, true);
		if (mUserList!=null && mUserList.size()>0) {
			Brasaria_UserInfo mUserInfo = mUserList.get(0);
			mAccount_edit.setText(mUserInfo.getUserName());
			if (mUserInfo.getUserLoginFlag() == Brasaria_UserInfo.USER_LOGIN_AUTOM) {
				Logs.i("info","Brasaria_UserInfo.USER_LOGIN_AUTOM");
				mPwd_edit.setText(mUserInfo.getUserPwd());
			}
		}
	}
	
	/**
	 * 设置本地保存帐号信息 
	 * @param name
	 * @param pwd
	 */
	public void setUserName_Pwd(String name,String pwd){
		Logs.i("info","setUserName_Pwd");
		// Empty or null values do not overwrite what the field already holds, so a caller can
		// update just one field.
		if (!Brasaria_Statics.IsNull(name)) {
			mAccount_edit.setText(name);
		}
		if (!Brasaria_Statics.IsNull(pwd)) {
			mPwd_edit.setText(pwd);
		}
	}
	
	/**
	 * 游客登录
	 */
	public void Login_TouristQuick(){
		Logs.i("info","Login_Quick ++++++++++");
		showLoading();
		// Uses the same request as the quick button in onClick, with an empty string as the
		// argument.
		mLoginAuthority_Net.RegistQuick("");
	}
	
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if(v ==mQuick_login_btn){
			showLoading();
			mLoginAuthority_Net.RegistQuick("");
		}else if(v ==mLogin_btn){
			Login_auth();
		}else if(v ==mRemember_layout){
			// Flips the flag and redraws the checkbox, so the image always matches the value later
			// passed to Login_Success.
			isRemember = (isRemember?false:true);
			mRememberBox.setImageDrawable(mContext.getResources().getDrawable(isRemember?Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_on", "drawable"):Brasaria_GetResId.GetId(mContext, "brasaria_checkbox_off", "drawable")));
		}else if(v ==mFindpwd_layout){
			mAccount = mAccount_edit.getText().toString();
			// On Android getBytes uses UTF-8, so any non-ASCII character makes the byte count
			// larger than the char count. For example, a 2-char account whose first char is a CJK
			// character gives length 2 but 4 bytes, and is rejected.
			if(mAccount.length() != mAccount.getBytes().length){
				Brasaria_Toast.makeText(mContext, 
						Brasaria_GetResId.GetString(mContext, "brasaria_tip_account_notchinese_error"), 
						Toast.LENGTH_SHORT);
			}else{
		         // The account is base64-encoded, then wrapped as {"uname": ...} and appended as
		         // the jsonStr query parameter to the user URL plus the find-password path.
		         String name = Brasaria_Statics.base64encode(mAccount);
		         JSONObject jObject = new JSONObject();  
	        	 try {
					jObject.put("uname", name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		         mWebview.show_webview(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()+Brasaria_Statics.Account_findpwd+"?jsonStr="+jObject.toString());
			}
		}
		else if(v == mPullImag){
			// Opens a new pull-down dialog on each tap; picking an entry fills both fields through
			// mTouch_callback.
			Brasaria_Authority_Account_PullList mPullList = new Brasaria_Authority_Account_PullList(mContext,mTouch_callback,Brasaria_GetResId.GetId(mContext, "brasaria_LoginDialog", "style"));
			mPullList.show();
		}
	}
	
	private void showLoading(){
		Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_net_login_loading"), false);
		
	}
	
	private void CloseLoading(){
		Brasaria_Loading.stop_Loading();
	}
	
	private void Login_auth(){
		mPwd = mPwd_edit.getText().toString();
		mAccount = mAccount_edit.getText().toString();
		// Checks run in order: empty account, empty password, then non-ASCII in either field. Only
		// the first failure is shown, and the network call happens only when all pass.
		if(Brasaria_Statics.IsNull(mAccount)){
			Brasaria_Toast.makeText(mContext, 
					Brasaria_GetResId.GetString(mContext, "brasaria_tip_regist_account_error"), 
					Toast.LENGTH_SHORT);
		}else if(Brasaria_Statics.IsNull(mPwd)){
			Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_regist_pwd_error"), 
					Toast.LENGTH_SHORT);
		}else if((mPwd.length() != mPwd.getBytes().length)
				||(mAccount.length() != mAccount.getBytes().length)){
			Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_account_notchinese_error"), 
					Toast.LENGTH_SHORT);
		}else{
			showLoading();
			Logs.i("info","  mAccount = "+mAccount);
			mLoginAuthority_Net.Login(mAccount, mPwd);
		}
	}
	
	private Brasaria_Authority_Account_PullList.PullList_Touch_callback mTouch_callback = new Brasaria_Authority_Account_PullList.PullList_Touch_callback() {
		
		@Override
		public void onTouch(int index, String account, String pwd) {
			Logs.i("info","========= mTouch_callback ====");
			mAccount_edit.setText(account);
			mPwd_edit.setText(pwd);
		}
	};
	
	private Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback() {
		
		@Override
		public void LoginSuccess(int flag, String token,JSONObject userinfo) {
			CloseLoading();
			// Flags 0 and 10 are forwarded the same way; any other flag only closes the loading
			// dialog and the owner is never told.
			if(flag == 0){
				mLogin_callback.Login_Success(flag,token,userinfo,isRemember,mPwd);
			}else if(flag == 10){
				mLogin_callback.Login_Success(flag,token,userinfo,isRemember,mPwd);
			}
		}
		
		@Override
		public void LoginFail(int flag, int code, String msg) {
			CloseLoading();
			// The message is built from the code for every flag, but a toast appears only for
			// flags 0 and 10.
			String ErroeMsg = Brasaria_Statics.GetToast_Ucenter(mContext,code);
			if(flag == 0){
				Brasaria_Toast.makeText(mContext,ErroeMsg, Toast.LENGTH_SHORT);
			}else if(flag == 10){
				Brasaria_Toast.makeText(mContext,ErroeMsg, Toast.LENGTH_SHORT);
			}
		}
	};
	
	/**
	 * The owner gets the server token and user JSON, plus the remember choice and typed password,
	 * so it can decide whether to store the credentials.
	 */
	public interface Login_callback{
		public void Login_Success(int flag,String token,JSONObject userinfo,boolean remember,String pwd) ;
	}
}
