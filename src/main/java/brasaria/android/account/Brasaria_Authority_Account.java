package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

public class Brasaria_Authority_Account extends Dialog implements View.OnClickListener {

	private Context mContext;
	private View mLoginTitle, mLoginLine, mRegistTitle, mRegistLine;
	private FrameLayout mViewPage;
	private Brasaria_Authority_Login mLogin;
	private Brasaria_Authority_Regist_phone mRegist;

	private boolean isBinding = false;
	private boolean isRemember;
	private String mToken;
	private JSONObject mUserInfo;

	public Brasaria_Authority_Account(Context context, int theme) {
		super(context, theme);
		mContext = context;
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_account_login", "layout"));
		setCanceledOnTouchOutside(false);
		mLoginTitle = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_title", "id"));
		mLoginLine = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_title_line", "id"));
		mRegistTitle = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_title", "id"));
		mRegistLine = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_regist_title_line", "id"));
		mViewPage = (FrameLayout) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_account_viewpage", "id"));
		mLoginTitle.setOnClickListener(this);
		mRegistTitle.setOnClickListener(this);

		mLogin = new Brasaria_Authority_Login(mContext, mLogin_callback);
		mRegist = new Brasaria_Authority_Regist_phone(mContext, mRegist_callback);
		showTab(true);
	}

	public void setUserName_Pwd(String name, String pwd) {
		mLogin.setUserName_Pwd(name, pwd);
	}

	public void Login_TouristQuick() {
		mLogin.Login_TouristQuick();
	}

	@Override
	public void onClick(View v) {
		if (v == mLoginTitle || v == mRegistTitle) {
			showTab(v == mLoginTitle);
		}
	}

	private void showTab(boolean isLogin) {
		showPanel(isLogin ? mLogin : mRegist);
		mLoginLine.setVisibility(isLogin ? View.VISIBLE : View.INVISIBLE);
		mRegistLine.setVisibility(isLogin ? View.INVISIBLE : View.VISIBLE);
	}

	private void showPanel(View panel) {
		mViewPage.removeAllViews();
		mViewPage.addView(panel);
	}

	private Brasaria_Authority_Login.Login_callback mLogin_callback = new Brasaria_Authority_Login.Login_callback() {

		@Override
		public void Login_Success(int flag, String token, JSONObject userinfo, boolean remember, String pwd) {
			if (flag == 0) {
				Login_Member(flag, token, userinfo, remember, pwd);
			} else if (flag == 10) {
				Login_Tourist(token, userinfo);
			}
		}
	};

	private Brasaria_Authority_Regist_phone.Regist_Phone_callback mRegist_callback = new Brasaria_Authority_Regist_phone.Regist_Phone_callback() {

		@Override
		public void Regist_Success(String uuid, JSONObject userInfo, boolean remember, String pwd) {
			Login_Member(9, uuid, userInfo, remember, pwd);
		}
	};

	/**
	 * 会员登录：绑定手机、绑定邮箱，然后完成
	 */
	private void Login_Member(int flag, String token, JSONObject userinfo, boolean remember, String pwd) {
		mToken = token;
		mUserInfo = userinfo.optJSONObject("userInfo");
		isRemember = remember;
		Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(pwd);
		Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(remember ? 1 : 0);
		isBinding = true;
		mLoginTitle.setVisibility(View.GONE);
		mLoginLine.setVisibility(View.GONE);
		mRegistTitle.setVisibility(View.GONE);
		mRegistLine.setVisibility(View.GONE);
		if ("1".equals(Brasaria_Entry_Model.getInstance().netInitData.getMobileSwitch())
				&& Brasaria_Statics.IsNull(mUserInfo.optString("mobile"))) {
			Brasaria_Authority_Binding mBinding = new Brasaria_Authority_Binding(mContext, mBinding_callback);
			mBinding.setUserinfo(Brasaria_Entry_Model.getInstance().userInfo, flag);
			showPanel(mBinding);
		} else {
			Binding_Email(flag);
		}
	}

	private void Binding_Email(int flag) {
		if ("1".equals(Brasaria_Entry_Model.getInstance().netInitData.getEmailSwitch())
				&& Brasaria_Statics.IsNull(mUserInfo.optString("email"))) {
			Brasaria_Authority_Binding_Email mBindingEmail = new Brasaria_Authority_Binding_Email(mContext, mBindingEmail_callback);
			mBindingEmail.setType(flag);
			showPanel(mBindingEmail);
		} else {
			Finish_Member();
		}
	}

	private void Finish_Member() {
		isBinding = false;
		if (!isRemember) {
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd("");
		}
		Brasaria_UserInfo.save(mContext, Brasaria_Entry_Model.getInstance().userInfo);
		Brasaria_Authority.hideDialog();
		Brasaria_Authority_FloatFrame.getInstance().Show(Brasaria_Entry_Model.mActivity,
				Brasaria_Entry_Model.getInstance().userInfo.getUserName());
		Brasaria_Statics.LoginSuccess(mToken, mUserInfo.toString());
	}

	private Brasaria_Authority_Binding.Binding_callback mBinding_callback = new Brasaria_Authority_Binding.Binding_callback() {

		@Override
		public void callback(int state, int type) {
			Binding_Email(type);
		}
	};

	private Brasaria_Authority_Binding_Email.BindingEmail_callback mBindingEmail_callback = new Brasaria_Authority_Binding_Email.BindingEmail_callback() {

		@Override
		public void callback(int flag, int type) {
			Finish_Member();
		}
	};

	/**
	 * 游客登录：先询问是否注册个人帐号
	 */
	private void Login_Tourist(String token, final JSONObject userinfo) {
		mToken = token;
		mUserInfo = userinfo.optJSONObject("userInfo");
		Brasaria_Entry_Model.getInstance().userInfo.setUserPwd("");
		Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(1);
		Brasaria_UserInfo.save(mContext, Brasaria_Entry_Model.getInstance().userInfo);

		Brasaria_Regist_Individual mIndividual = new Brasaria_Regist_Individual(mContext,
				Brasaria_GetResId.GetId(mContext, "brasaria_LoginDialog", "style"),
				new Brasaria_Regist_Individual.Individual_Touch_callback() {

					@Override
					public void onTouch(int type) {
						if (type == Brasaria_Regist_Individual.Regist_GO) {
							Binding_Account(userinfo);
						} else {
							Finish_Tourist();
						}
					}
				});
		mIndividual.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				Finish_Tourist();
			}
		});
		mIndividual.show();
	}

	private void Binding_Account(JSONObject reply) {
		Brasaria_Authority_Binding_Account mBindingAccount = new Brasaria_Authority_Binding_Account(mContext,
				new Brasaria_Authority_Binding_Account.BindingAccount_callback() {

					@Override
					public void callback(JSONObject jsonObject) {
						Brasaria_Authority.hideDialog();
						Brasaria_Authority_FloatFrame.getInstance().Show(Brasaria_Entry_Model.mActivity,
								jsonObject.optString("userName"));
						Brasaria_Statics.LoginSuccess(mToken, jsonObject.toString());
					}
				}, Brasaria_GetResId.GetId(mContext, "brasaria_LoginDialog", "style"));
		mBindingAccount.setUserInfo(mToken, reply);
		mBindingAccount.show();
	}

	private void Finish_Tourist() {
		Brasaria_Authority.hideDialog();
		Brasaria_Authority_FloatFrame.getInstance().Show(Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_loginsuccess_tip_tourist"));
		Brasaria_Statics.LoginSuccess(mToken, mUserInfo.toString());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (isBinding) {
					Finish_Member();
				} else {
					Brasaria_Authority.hideDialog();
					Brasaria_Statics.LoginFail(11, Brasaria_GetResId.GetString(mContext, "brasaria_LoginFail_Login_Cancel"));
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
