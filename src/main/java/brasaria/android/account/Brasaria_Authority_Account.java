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
import brasaria.android.pay.Brasaria_ErrorCode;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

public class Brasaria_Authority_Account extends Dialog implements View.OnClickListener {

	private Context mContext;
	private View mLoginTitle, mLoginLine, mRegistTitle, mRegistLine;
	private FrameLayout mViewPage;
	private Brasaria_Authority_Login mLogin;
	private Brasaria_Authority_Regist_phone mRegist;
	private AfterLogin mAfterLogin;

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

		mAfterLogin = new AfterLogin(mContext, mViewPage, true, mLoginTitle, mLoginLine, mRegistTitle, mRegistLine);
		mLogin = new Brasaria_Authority_Login(mContext, mAfterLogin);
		mRegist = new Brasaria_Authority_Regist_phone(mContext, new Brasaria_Authority_Regist_phone.Regist_Phone_callback() {

			@Override
			public void Regist_Success(String uuid, JSONObject userInfo, boolean remember, String pwd) {
				mAfterLogin.Login_Success(9, uuid, userInfo, remember, pwd);
			}
		});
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
		showPanel(mViewPage, isLogin ? mLogin : mRegist);
		mLoginLine.setVisibility(isLogin ? View.VISIBLE : View.INVISIBLE);
		mRegistLine.setVisibility(isLogin ? View.INVISIBLE : View.VISIBLE);
	}

	static void showPanel(FrameLayout viewPage, View panel) {
		viewPage.removeAllViews();
		viewPage.addView(panel);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return mAfterLogin.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	/**
	 * 登录后的步骤（会员：绑定手机、绑定邮箱；游客：注册个人帐号），两个登录界面共用
	 */
	static class AfterLogin implements Brasaria_Authority_Login.Login_callback {

		private Context mContext;
		private FrameLayout mViewPage;
		private boolean isPrompt;
		private View[] mTitles;

		private boolean isBinding = false;
		private boolean isRemember;
		private String mToken;
		private JSONObject mUserInfo;

		/**
		 * @param prompt 游客登录后先询问是否注册个人帐号
		 * @param titles 绑定时隐藏
		 */
		AfterLogin(Context context, FrameLayout viewPage, boolean prompt, View... titles) {
			mContext = context;
			mViewPage = viewPage;
			isPrompt = prompt;
			mTitles = titles;
		}

		@Override
		public void Login_Success(int flag, String token, JSONObject userinfo, boolean remember, String pwd) {
			mToken = token;
			mUserInfo = userinfo.optJSONObject("userInfo");
			if (flag == 0 || flag == 9) {
				Login_Member(flag, remember, pwd);
			} else if (flag == 10) {
				Login_Tourist(userinfo);
			}
		}

		/**
		 * 会员登录：绑定手机、绑定邮箱，然后完成
		 */
		private void Login_Member(int flag, boolean remember, String pwd) {
			isRemember = remember;
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(pwd);
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(remember ? Brasaria_UserInfo.USER_LOGIN_AUTOM : Brasaria_UserInfo.USER_LOGIN_MANUAL);
			isBinding = true;
			for (View title : mTitles) {
				title.setVisibility(View.GONE);
			}
			if ("1".equals(Brasaria_Entry_Model.getInstance().netInitData.getMobileSwitch())
					&& Brasaria_Statics.IsNull(mUserInfo.optString("mobile"))) {
				Brasaria_Authority_Binding mBinding = new Brasaria_Authority_Binding(mContext,
						new Brasaria_Authority_Binding.Binding_callback() {

							@Override
							public void callback(int state, int type) {
								Binding_Email(type);
							}
						});
				mBinding.setUserinfo(Brasaria_Entry_Model.getInstance().userInfo, flag);
				showPanel(mViewPage, mBinding);
			} else {
				Binding_Email(flag);
			}
		}

		private void Binding_Email(int flag) {
			if ("1".equals(Brasaria_Entry_Model.getInstance().netInitData.getEmailSwitch())
					&& Brasaria_Statics.IsNull(mUserInfo.optString("email"))) {
				Brasaria_Authority_Binding_Email mBindingEmail = new Brasaria_Authority_Binding_Email(mContext,
						new Brasaria_Authority_Binding_Email.BindingEmail_callback() {

							@Override
							public void callback(int state, int type) {
								Finish_Member();
							}
						});
				mBindingEmail.setType(flag);
				showPanel(mViewPage, mBindingEmail);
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
			Finish(Brasaria_Entry_Model.getInstance().userInfo.getUserName(), mUserInfo);
		}

		private void Finish(String name, JSONObject userInfo) {
			Brasaria_Authority.hideDialog();
			Brasaria_Authority_FloatFrame.getInstance().Show(Brasaria_Entry_Model.mActivity, name);
			Brasaria_Statics.LoginSuccess(mToken, userInfo.toString());
		}

		/**
		 * 游客登录：询问是否注册个人帐号，或直接打开注册帐号界面
		 */
		private void Login_Tourist(final JSONObject reply) {
			Brasaria_Entry_Model.getInstance().userInfo.setUserPwd("");
			Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
			Brasaria_UserInfo.save(mContext, Brasaria_Entry_Model.getInstance().userInfo);
			if (!isPrompt) {
				Binding_Account(reply);
				return;
			}
			Brasaria_Regist_Individual mIndividual = new Brasaria_Regist_Individual(mContext,
					Brasaria_GetResId.GetId(mContext, "brasaria_LoginDialog", "style"),
					new Brasaria_Regist_Individual.Individual_Touch_callback() {

						@Override
						public void onTouch(int type) {
							if (type == Brasaria_Regist_Individual.Regist_GO) {
								Binding_Account(reply);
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
							Finish(jsonObject.optString("userName"), jsonObject);
						}
					}, Brasaria_GetResId.GetId(mContext, "brasaria_LoginDialog", "style"));
			mBindingAccount.setUserInfo(mToken, reply);
			mBindingAccount.show();
		}

		private void Finish_Tourist() {
			Finish(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_loginsuccess_tip_tourist"),
					mUserInfo);
		}

		/**
		 * 返回键：绑定中则完成登录，否则取消登录
		 */
		boolean dispatchKeyEvent(KeyEvent event) {
			if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
				return false;
			}
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (isBinding) {
					Finish_Member();
				} else {
					Brasaria_Authority.hideDialog();
					Brasaria_Statics.LoginFail(Brasaria_ErrorCode.Login_Cancel,
							Brasaria_GetResId.GetString(mContext, "brasaria_LoginFail_Login_Cancel"));
				}
			}
			return true;
		}
	}
}
