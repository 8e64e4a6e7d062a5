package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import brasaria.android.pay.Brasaria_GetResId;

public class Brasaria_Authority_Login_ex extends Dialog implements View.OnClickListener {

	private Context mContext;
	private Button mLogin_btn, mQuick_btn;
	private FrameLayout mViewPage;
	private Brasaria_Authority_Login mLogin;
	private Brasaria_Authority_Account.AfterLogin mAfterLogin;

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

		// 游客登录后直接打开注册帐号界面
		mAfterLogin = new Brasaria_Authority_Account.AfterLogin(mContext, mViewPage, false);
		mLogin = new Brasaria_Authority_Login(mContext, mAfterLogin);
	}

	public void Login_TouristQuick() {
		mLogin.Login_TouristQuick();
	}

	@Override
	public void onClick(View v) {
		if (v == mLogin_btn) {
			mLogin_btn.setVisibility(View.GONE);
			mQuick_btn.setVisibility(View.GONE);
			Brasaria_Authority_Account.showPanel(mViewPage, mLogin);
		} else if (v == mQuick_btn) {
			mLogin.Login_TouristQuick();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return mAfterLogin.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}
}
