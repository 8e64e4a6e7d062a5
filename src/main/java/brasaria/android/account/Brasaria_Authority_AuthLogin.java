/*
 * Runs an automatic login for the first saved user, showing a loading view and a floating
 * switch-account overlay for a fixed delay before going on. Login picks the tourist path or the
 * account path; both show the loading view and the overlay, then after Wait_time either start the
 * quick tourist login or send the credentials through Brasaria_LoginAuthority_Net, whose callback
 * finishes the flow. Tapping the overlay sets isSwittch, stops the network helper, closes both
 * views and opens the manual login. The delayed tourist task and both callbacks check isSwittch
 * and do nothing once it is set.
 */
package brasaria.android.account;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Authority_AuthLogin {
	private LinearLayout mLinearLayout;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private AnimationSet mAnimationSet1;
	

	/**
	 * Delay in milliseconds that the deferred tourist or network step waits, giving the user time
	 * to tap the overlay.
	 */
	private final int Wait_time = 3000;
	/**
	 * Password recorded when the request is sent, so LoginSuccess can store it on the shared user
	 * info.
	 */
	private String newPwd;
	/**
	 * Created on the first account login and reused afterwards; the overlay click also uses it to
	 * stop the request.
	 */
	private Brasaria_LoginAuthority_Net mLoginAuthority_Net = null;
	/**
	 * Set to true only by the overlay click, and reset at the start of each Login call.
	 */
	private boolean isSwittch = false;

	public void Login() {
		// Reset so that a switch made during an earlier attempt does not silence this attempt's
		// callbacks.
		isSwittch = false;
		List<Brasaria_UserInfo> mUserList = Brasaria_UserInfo.getUserInfoList(
				Brasaria_Entry_Model.mActivity, false, false);
		// A null or empty list means nothing is shown and no login starts.
		if (mUserList != null && mUserList.size() > 0) {

			Brasaria_UserInfo mUserInfo = mUserList.get(0);

			if (mUserInfo.getUserType() == Brasaria_UserInfo.USER_TYPE_Tourist) {
				Login_TouristAuth();
			} else {
				// A non-tourist user without the auto-login flag gets no login and no message.
				if (mUserInfo.getUserLoginFlag() == Brasaria_UserInfo.USER_LOGIN_AUTOM) {
					Login_auth(mUserInfo.getUserName(), mUserInfo.getUserPwd());
				}
			}
		}

	}

	private void Login_auth(final String mAccount, final String mPwd) {
		if (Brasaria_Statics.IsNull(mAccount)) {
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
					Brasaria_Entry_Model.mActivity,
					"brasaria_tip_regist_account_error"), Toast.LENGTH_SHORT);
			return;
		}
		// 密码检测
		if (Brasaria_Statics.IsNull(mPwd)) {
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
					Brasaria_Entry_Model.mActivity,
					"brasaria_tip_regist_pwd_error"), Toast.LENGTH_SHORT);
			return;
		}

		// Under Android's default UTF-8, character count equals byte count only for single-byte
		// characters: "abc" gives 3 and 3 and passes, while one Chinese character is 1 char but 3
		// bytes and is rejected.
		if (mPwd.length() != mPwd.getBytes().length) {
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
					Brasaria_Entry_Model.mActivity,
					"brasaria_tip_account_notchinese_error"), Toast.LENGTH_SHORT);
			return;
		}
		if (mAccount.length() != mAccount.getBytes().length) {
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
					Brasaria_Entry_Model.mActivity,
					"brasaria_tip_account_notchinese_error"), Toast.LENGTH_SHORT);
			return;
		}

		if (mLoginAuthority_Net == null) {
			mLoginAuthority_Net = new Brasaria_LoginAuthority_Net(
					Brasaria_Entry_Model.mActivity, mLogin_Net_callback);
		}

		// The loading view and overlay appear before the delay so the switch button can be tapped
		// during the wait.
		Brasaria_Authority_LoadingView.show_Loading(Brasaria_Entry_Model.mActivity, mAccount, false);
		show_swittch(Brasaria_Entry_Model.mActivity);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				Logs.i("info", "  mAccount = " + mAccount);
				// Assigned just before the request so the success handler saves the password that
				// was actually sent.
				newPwd = mPwd;

				mLoginAuthority_Net.Login(mAccount, mPwd);
			}
		}, Wait_time);
	}

	private void Login_TouristAuth() {
		Brasaria_Authority_LoadingView.show_Loading(
				Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(
						Brasaria_Entry_Model.mActivity,
						"brasaria_dialog_loading_tip_tourist"), false);
		show_swittch(Brasaria_Entry_Model.mActivity);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// If the overlay was tapped during the wait, the tourist login is skipped, because
				// the click handler has already opened the manual login.
				if (!isSwittch) {
					Close_loading();
					Brasaria_Authority.Login_TouristQuick(Brasaria_Entry_Model.mActivity);
				}

			}
		}, Wait_time);
	}

	/**
	 * Stops both the loading view and the overlay; every path that ends the automatic flow goes
	 * through here.
	 */
	private void Close_loading() {
		Brasaria_Authority_LoadingView.stop_Loading();
		Close_swittch();
	}

	private Brasaria_LoginAuthority_Net.Login_Net_callback mLogin_Net_callback = new Brasaria_LoginAuthority_Net.Login_Net_callback() {

		@Override
		public void LoginFail(int type, int retCode, String retDesc) {
			// After a switch the failure is ignored, so the manual login dialog is not opened a
			// second time.
			if (!isSwittch) {
				Close_loading();
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetString(
								Brasaria_Entry_Model.mActivity,
								"brasaria_net_login_fail"), Toast.LENGTH_SHORT);
				Brasaria_Authority.Login_NoQuick(Brasaria_Entry_Model.mActivity, null, null);
			}
		}

		@Override
		public void LoginSuccess(int type, String token, JSONObject jsonObject) {
			if (!isSwittch) {
				Close_loading();

				// If the response has no userInfo object, the exception is printed and userinfo
				// stays null.
				JSONObject userinfo = null;
				try {
					userinfo = jsonObject.getJSONObject("userInfo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only type 0 stores the account; any other type just closes the loading view.
				if (type == 0) {
					Brasaria_Toast.makeText(
							Brasaria_Entry_Model.mActivity,
							Brasaria_Entry_Model.mActivity.getString(Brasaria_GetResId.GetId(
									Brasaria_Entry_Model.mActivity,
									"brasaria_net_login_success", "string")),
							Toast.LENGTH_SHORT);
					// 存储账户信息
					Brasaria_Entry_Model.getInstance().userInfo.setUserPwd(newPwd);
					// Keeping the auto flag means the next Login call takes the account path again
					// with the stored password.
					Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(Brasaria_UserInfo.USER_LOGIN_AUTOM);
					Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity,
							Brasaria_Entry_Model.getInstance().userInfo);

					Brasaria_Authority_FloatFrame.getInstance().Show(
							Brasaria_Entry_Model.mActivity,
							Brasaria_Entry_Model.getInstance().userInfo.getUserName());

					// 统计登录情况
					Brasaria_Statics.LoginSuccess(token, userinfo.toString());

				}
			}
		}
	};

	private void show_swittch(final Context mCont) {

		// Removes any earlier overlay first, so repeated logins never stack two windows.
		Close_swittch();

		mWindowManager = (WindowManager) mCont
				.getSystemService(Context.WINDOW_SERVICE);
		mAnimationSet1 = new AnimationSet(true);
		// 将AlphaAnimation 追加到AnimationSet
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(0, 1);
		mAlphaAnimation.setDuration(1500);
		mAlphaAnimation.setStartOffset(0);
		mAnimationSet1.addAnimation(mAlphaAnimation);
		mAnimationSet1.setFillBefore(false);
		mAnimationSet1.setFillAfter(true);

		mLinearLayout = new LinearLayout(mCont);
		mLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mLinearLayout.setBackgroundResource(Brasaria_GetResId.GetId(mCont,
				"brasaria_authlogin_swittch", "drawable"));
		mLinearLayout.setVisibility(LinearLayout.VISIBLE);
		mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

		{
			ImageView logoimg = new ImageView(mCont);
			ViewGroup.MarginLayoutParams mp_img = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mp_img.setMargins(10, 5, 10, 5);
			LinearLayout.LayoutParams rllayout_imgview = new LinearLayout.LayoutParams(
					mp_img);

			logoimg.setLayoutParams(rllayout_imgview);
			logoimg.setImageDrawable(Brasaria_GetResId.GetDrawable(mCont,
					"brasaria_account_switch"));
			logoimg.setScaleType(ImageView.ScaleType.MATRIX);
			logoimg.setId(10);

			mLinearLayout.addView(logoimg);
		}

		TextView mTextView = new TextView(mCont);
		ViewGroup.MarginLayoutParams mp_text = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams rllayout_textview = new LinearLayout.LayoutParams(
				mp_text);
		mTextView.setLayoutParams(rllayout_textview);
		mTextView.setText(Brasaria_GetResId.GetString(mCont,
				"brasaria_account_swittch_name_tip"));
		mTextView.setTextColor(mCont.getResources().getColor(
				Brasaria_GetResId.GetId(mCont, "brasaria_color_white", "color")));
		mLinearLayout.addView(mTextView);

		mLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before closing the views so that a pending tourist task or network callback
				// returns without acting.
				isSwittch = true;
				if (mLoginAuthority_Net != null) {
					mLoginAuthority_Net.setNetStop(true);
				}

				Close_loading();
				Brasaria_Authority.Login_NoQuick(mCont, null, null);
			}
		});

		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.alpha = 1;
		mLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		// Not focusable, so key input keeps going to the activity underneath; with TOP|RIGHT
		// gravity, y moves the overlay 50 pixels down from the top edge.
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mLayoutParams.y = 50;
		mWindowManager.addView(mLinearLayout, mLayoutParams);
	}

	/**
	 * Removes the view only when both fields are set, then clears them, so a second call does
	 * nothing.
	 */
	public void Close_swittch() {
		if (mWindowManager != null) {
			if (mLinearLayout != null) {
				mWindowManager.removeView(mLinearLayout);
				mLinearLayout = null;
				mWindowManager = null;
			}
		}
	}

	/**
	 * Divides by screen density and adds 0.5 before truncating to round; for example, 45 px at
	 * density 2.0 gives 22.5 + 0.5 = 23.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
