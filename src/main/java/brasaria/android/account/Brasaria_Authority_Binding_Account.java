/*
 * A dialog that lets the holder of an existing session token bind an account name and password to
 * it, or carry on without binding. The caller must call setUserInfo first: it supplies the token
 * and the nested user object that the bind request, the skip button and the back key all read. The
 * bind button checks the inputs and sends them through Brasaria_LoginAuthority_Net. The reply
 * comes back through mLogin_Net_callback: success saves the new credentials into the shared user
 * model and passes the user JSON to the caller's BindingAccount_callback, and failure shows a
 * toast.
 */
package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Authority_Binding_Account extends Dialog implements
		View.OnClickListener {

	private Button mRegist_btn, mBindSkip;
	private RelativeLayout mRemember_layout;
	private LinearLayout mAgreement_layout;
	private TextView mAgreement_Tip;
	private EditText mAccount_edit, mPwd_edit;
	/**
	 * isRemember decides whether the password shows as plain text, and isAgreement must be true
	 * before a bind is sent. Both start true, so the dialog opens with the password visible and
	 * the agreement already ticked.
	 */
	private Boolean isRemember = true, isAgreement = true;
	private ImageView mRemember_img, mAgreement_img;
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net;
	private static final String Log_Tag = "Authority_Binding_Account  ==>";
	private BindingAccount_callback mBindingAccount_callback;
	private TextView mTextTitle;
	/**
	 * mUserInfo holds the whole object given to setUserInfo, and mTemUserInfo holds its "userInfo"
	 * child. Only the child is reported on skip or back, or handed to the caller after a bind.
	 */
	private JSONObject mUserInfo, mTemUserInfo;
	private String mToken;
	private Context mContext;
	public static final int BindAccount_Success = 0x3;
	/**
	 * These are copied from the fields when the bind button is pressed, so the success callback
	 * saves the values that were sent, even if the fields are edited while the request runs.
	 */
	private String mAccount;
	private String mPwd;

	public Brasaria_Authority_Binding_Account(Context context,
			BindingAccount_callback mCallback, int theme) {
		super(context, theme);
		mContext = context;
		mBindingAccount_callback = mCallback;
	}

	/**
	 * If the object has no "userInfo" key, the exception is only printed and mTemUserInfo keeps
	 * its previous value, which is null on the first call.
	 */
	public void setUserInfo(String token, JSONObject userinfo) {
		mToken = token;
		mUserInfo = userinfo;
		try {
			Logs.i("info", Log_Tag + " info =＝＝＝＝ 　" + userinfo.toString());
			mTemUserInfo = mUserInfo.getJSONObject("userInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		// The layout and every view id are looked up by resource name at runtime through
		// Brasaria_GetResId, not through generated R constants.
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_binding_account",
				"layout"));
		// A touch outside the dialog does not close it, so the user can leave only by binding,
		// skipping or pressing back.
		setCanceledOnTouchOutside(false);
		mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(mContext,
				mLogin_Net_callback);
		// Most views are looked up inside this root container, but the title view is looked up on
		// the whole dialog.
		View v = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_binding_account", "id"));
		mAgreement_Tip = (TextView) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_agreement_http", "id"));
		mAgreement_Tip.setOnClickListener(this);
		mAgreement_layout = (LinearLayout) v.findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_regist_agreement_layout", "id"));
		mAgreement_layout.setOnClickListener(this);
		mRemember_layout = (RelativeLayout) v.findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_regist_remember_layout", "id"));
		mRemember_layout.setOnClickListener(this);
		mAgreement_img = (ImageView) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_agreement_box", "id"));
		mRemember_img = (ImageView) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_remember_box", "id"));
		mAccount_edit = (EditText) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_editText", "id"));
		mAccount_edit.requestFocus();
		mPwd_edit = (EditText) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_pwd_editText", "id"));
		// The password field asks for focus after the account field, so the password field has
		// focus when the dialog opens.
		mPwd_edit.requestFocus();
		mRegist_btn = (Button) v.findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_regist_btn", "id"));

		// When the server's login/register type is 0, the button gets the plain "bind now" label.
		// Any other value gets the "bind now regist" label, and the title is also replaced further
		// down.
		if (Brasaria_Entry_Model.getInstance().netInitData.getInitLoginAndRegistType() == 0) {
			mRegist_btn.setText(Brasaria_GetResId.GetString(mContext, "brasaria_dialog_binding_now"));
		} else {
			mRegist_btn.setText(Brasaria_GetResId.GetString(mContext, "brasaria_dialog_binding_now_regist"));
		}

		mRegist_btn.setOnClickListener(this);
		mBindSkip = (Button) v.findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_regist_skip_btn", "id"));
		mBindSkip.setOnClickListener(this);
		mBindSkip.setVisibility(View.VISIBLE);
		mTextTitle = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_login_title_textView", "id"));

		if (Brasaria_Entry_Model.getInstance().netInitData
				.getInitLoginAndRegistType() != 0) {
			mTextTitle.setText(Brasaria_GetResId.GetString(mContext,
					"brasaria_dialog_bind_title_ex"));
		}

		// These three calls make the password field and both checkbox images match the starting
		// flag values.
		mPwd_edit
				.setInputType(isRemember ? InputType.TYPE_CLASS_TEXT
						: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mRemember_img
				.setImageDrawable(mContext
						.getResources()
						.getDrawable(
								isRemember ? Brasaria_GetResId.GetId(mContext,
										"brasaria_checkbox_on", "drawable")
										: Brasaria_GetResId.GetId(mContext,
												"brasaria_checkbox_off",
												"drawable")));
		mAgreement_img
				.setImageDrawable(mContext
						.getResources()
						.getDrawable(
								isAgreement ? Brasaria_GetResId.GetId(mContext,
										"brasaria_checkbox_on", "drawable")
										: Brasaria_GetResId.GetId(mContext,
												"brasaria_checkbox_off",
												"drawable")));

	}

	@Override
	public void onClick(View v) {

		// The checks run in a fixed order: account empty, account shorter than 6, account format,
		// non-ASCII in either field, then password empty, shorter than 6, and format. Only the
		// first failure is shown, and the request is sent only when every check passes.
		if (v == mRegist_btn) {
			if (isAgreement) {

				mPwd = mPwd_edit.getText().toString();
				mAccount = mAccount_edit.getText().toString();

				if (Brasaria_Statics.IsNull(mAccount)) {

					Brasaria_Toast.makeText(
							mContext,
							Brasaria_GetResId.GetString(mContext,
									"brasaria_tip_regist_account_error"),
							Toast.LENGTH_SHORT);

				} else if (mAccount.length() < 6) {

					Brasaria_Toast.makeText(
							mContext,
							Brasaria_GetResId.GetString(mContext,
									"brasaria_regist_tip_username_error"),
							Toast.LENGTH_SHORT);

				} else if (!Brasaria_Statics.isAccount(mAccount)) {

					Brasaria_Toast.makeText(
							mContext,
							Brasaria_GetResId.GetString(mContext,
									"brasaria_regist_tip_username_formaterror"),
							Toast.LENGTH_SHORT);

				} else {

					// Android's default charset is UTF-8, which encodes any non-ASCII character in
					// more than one byte. For example, "ab中" has length 3 but 5 bytes, so this
					// test rejects every non-ASCII character, not only Chinese ones.
					if (mPwd.length() != mPwd.getBytes().length
							|| mAccount.length() != mAccount.getBytes().length) { // 判断是否有汉字

						Brasaria_Toast.makeText(
								mContext,
								Brasaria_GetResId.GetString(mContext,
										"brasaria_tip_account_notchinese_error"),
								Toast.LENGTH_SHORT);

					} else { // 判断密码

						if (Brasaria_Statics.IsNull(mPwd)) {

							Brasaria_Toast.makeText(
									mContext,
									Brasaria_GetResId.GetString(mContext,
											"brasaria_tip_regist_pwd_error"),
									Toast.LENGTH_SHORT);

						} else if (mPwd.length() < 6) {

							Brasaria_Toast.makeText(
									mContext,
									Brasaria_GetResId.GetString(mContext,
											"brasaria_regist_tip_pwd_error"),
									Toast.LENGTH_SHORT);

						} else if (!Brasaria_Statics.isAccount(mPwd)) {

							Brasaria_Toast.makeText(
									mContext,
									Brasaria_GetResId.GetString(mContext,
											"brasaria_regist_tip_pwd_formaterror"),
									Toast.LENGTH_SHORT);

						} else {

							// The loading indicator stays up until one of the two network
							// callbacks closes it.
							showLoading();
							mLoginAuthority_Net.BindAccount(mToken, mAccount,
									mPwd);

						}

					}
				}
			} else {
				// With the agreement unticked, pressing bind only shows a reminder to read the
				// agreement, and no input is checked or sent.
				brasaria.android.view.Brasaria_Toast.makeText(mContext, mContext
						.getString(Brasaria_GetResId.GetId(mContext,
								"brasaria_dialog_regist_readagreement", "string")),
						Toast.LENGTH_SHORT);
			}
		}else if (v == mBindSkip) {
			// Skipping hides the parent authority dialog, closes this dialog, shows the floating
			// frame with the tourist tip and reports a login with the original token and the user
			// object from before the bind. The back key does the same steps.
			Brasaria_Authority.hideDialog();
			dismiss();
			Brasaria_Authority_FloatFrame.getInstance().Show(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_loginsuccess_tip_tourist"));
			 Brasaria_Statics.LoginSuccess(mToken, mTemUserInfo.toString()); 
		} else if (v == mAgreement_layout) {
			// This flips the agreement flag and then redraws its checkbox so the image matches the
			// flag.
			isAgreement = isAgreement ? false : true;
			mAgreement_img
					.setImageDrawable(mContext
							.getResources()
							.getDrawable(
									isAgreement ? Brasaria_GetResId.GetId(mContext,
											"brasaria_checkbox_on", "drawable")
											: Brasaria_GetResId.GetId(mContext,
													"brasaria_checkbox_off",
													"drawable")));

		} else if (v == mRemember_layout) {
			// When remember is ticked, the field uses plain TYPE_CLASS_TEXT and the password
			// shows. When it is unticked, the password variation masks the input.
			isRemember = isRemember ? false : true;
			mPwd_edit
					.setInputType(isRemember ? InputType.TYPE_CLASS_TEXT
							: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			mRemember_img
					.setImageDrawable(mContext
							.getResources()
							.getDrawable(
									isRemember ? Brasaria_GetResId.GetId(mContext,
											"brasaria_checkbox_on", "drawable")
											: Brasaria_GetResId.GetId(mContext,
													"brasaria_checkbox_off",
													"drawable")));
		} else if (v == mAgreement_Tip) {
			// The agreement page opens full screen, at the server's user URL with the agreement
			// path from Brasaria_Statics appended.
			Brasaria_Authority_Webview mWebview = new Brasaria_Authority_Webview(
					mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			mWebview.show_webview(Brasaria_Entry_Model.getInstance().netInitData
					.getUser_url()
					+ Brasaria_Statics.Account_Agreement);
		}

	}

	private void showLoading() {
		brasaria.android.view.Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId
				.GetString(mContext, "brasaria_net_Regist_loading"), false);
	}

	private void CloseLoading() {
		brasaria.android.view.Brasaria_Loading.stop_Loading();
	}

	private Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback() {

		@Override
		public void LoginSuccess(int flag, String token, JSONObject userinfo) {
			// The order is: stop the loading indicator, close the dialog, save the member
			// credentials to the shared model, and only then notify the caller. The caller gets
			// the object from setUserInfo with "userName" set to the account that was just bound,
			// not the object from the reply.
			CloseLoading();
			dismiss();
			SaveNewUserinfo();
			try {
				mTemUserInfo.put("userName", mAccount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logs.i("info", Log_Tag + " mLogin_Net_callback =＝＝＝＝ 　"
					+ mTemUserInfo.toString());
			mBindingAccount_callback.callback(mTemUserInfo);
		}

		@Override
		public void LoginFail(int flag, int code, String msg) {
			CloseLoading();
			// The numeric error code is turned into a display message by
			// Brasaria_Statics.GetToast_Ucenter, and the dialog stays open so the user can retry.
			String ErroeMsg = Brasaria_Statics.GetToast_Ucenter(mContext, code);
			Brasaria_Toast.makeText(mContext, ErroeMsg, Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Back, search and menu are all taken on key down, so only back's key-up does anything. That
	 * key-up runs the same steps as the skip button. This also stops the default Dialog behaviour
	 * of cancelling on back.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Brasaria_Authority.hideDialog();
				dismiss();
				Brasaria_Authority_FloatFrame.getInstance().Show(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_loginsuccess_tip_tourist"));
				 Brasaria_Statics.LoginSuccess(mToken, mTemUserInfo.toString()); 
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Marks the shared user as a member with the auto-login flag, stores the bound name and
	 * password on it and saves it through Brasaria_UserInfo.save. It runs before the caller is
	 * notified, so the caller already sees the updated model.
	 */
	private void SaveNewUserinfo() {
		Brasaria_Entry_Model.getInstance().userInfo.setUserType(Brasaria_UserInfo.USER_TYPE_Member);
		Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
		Brasaria_Entry_Model.getInstance().userInfo.setUserName(mAccount);
		Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(mPwd);
		Brasaria_UserInfo.save(mContext, Brasaria_Entry_Model.getInstance().userInfo);
	}

	/**
	 * The success path calls this once with the user object after the bind is saved.
	 */
	public interface BindingAccount_callback {
		void callback(JSONObject jsonObject);
	}
}
