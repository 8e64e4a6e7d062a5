package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;

public class Brasaria_Authority_Login_ex extends Dialog implements View.OnClickListener {

	private Context mContext;
	private Button mLogin_btn, mQuick_btn;
	private FrameLayout mViewPage;
	private Brasaria_Authority_Login mLogin;

	private boolean isBinding = false;
	private boolean isRemember;
	private String mToken;
	private JSONObject mUserInfo;

	public Brasaria_Authority_Login_ex(Context context, int theme) {
		super(context, theme);
		mContext = context;
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_account_login_ex", "layout"));
		setCanceledOnTouchOutside(false);
		mLogin_btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_ex_login", "id"));
		mQuick_btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_login_ex_quick", "id"));
		mViewPage = (FrameLayout) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_account_viewpage", "id"));
		mLogin_btn.setOnClickListener(this);
		mQuick_btn.setOnClickListener(this);

		mLogin = new Brasaria_Authority_Login(mContext, mLogin_callback);
	}

	public void Login_TouristQuick() {
		mLogin.Login_TouristQuick();
	}

	@Override
	public void onClick(View v) {
		if (v == mLogin_btn) {
			mLogin_btn.setVisibility(View.GONE);
			mQuick_btn.setVisibility(View.GONE);
			showPanel(mLogin);
		} else if (v == mQuick_btn) {
			mLogin.Login_TouristQuick();
		}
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
	 * 游客登录：直接打开注册帐号界面
	 */
	private void Login_Tourist(String token, JSONObject userinfo) {
		mToken = token;
		Brasaria_Entry_Model.getInstance().userInfo.setUserPwd("");
		Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(1);
		Brasaria_UserInfo.save(mContext, Brasaria_Entry_Model.getInstance().userInfo);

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
		mBindingAccount.setUserInfo(token, userinfo);
		mBindingAccount.show();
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
