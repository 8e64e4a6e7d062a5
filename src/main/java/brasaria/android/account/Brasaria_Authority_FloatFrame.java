/*
 * Shows a short login-success banner as a panel window on top of an activity, built entirely in
 * code. The banner has a background drawable, a logo pinned left, and white text formatted with
 * the user name. Show first removes any current banner and cancels its pending timer. It then
 * schedules Close after the given number of seconds (2 through the public overload), builds the
 * views and adds them through WindowManager. Close removes the view and clears mWindowManager and
 * mRelativeLayout, which makes further Close calls do nothing until the next Show.
 */
package brasaria.android.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;

public class Brasaria_Authority_FloatFrame {
	/**
	 * Created lazily by getInstance and shared by all callers, so every caller works with the same
	 * banner and timer state.
	 */
	private static Brasaria_Authority_FloatFrame mBrasaria_ShowFloatFrame;
	private RelativeLayout mRelativeLayout;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayoutParams;
	private AnimationSet mAnimationSet1;
	private Handler mHandler;
	/**
	 * Used as the logo's view id so the text can be placed RIGHT_OF it inside the RelativeLayout.
	 */
	private static final int FloatFrame_TOP = 10;
	/**
	 * 实例化 mBrasaria_ShowFloatFrame 变量
	 */
	public static Brasaria_Authority_FloatFrame getInstance() {
		if (mBrasaria_ShowFloatFrame == null) {
			mBrasaria_ShowFloatFrame = new Brasaria_Authority_FloatFrame();
		}
		return mBrasaria_ShowFloatFrame;
	}

	public void Show(final Activity context,String UserName) {
		// Fixes the display time at 2 seconds, which becomes a 2 * 1000 = 2000 ms delay before
		// Close runs.
		Show(context, 2,UserName);
	}

	// 公用显示逻辑
	private void Show(final Activity context, int times,String userName) {
		// Removing the old banner first keeps at most one banner in the window at a time.
		Close();
		if (mHandler != null) {
			// Cancels the previous banner's delayed Close, so it cannot remove this new banner
			// early.
			mHandler.removeCallbacksAndMessages(null);
		}
		// When times is zero or negative, no timer is set and the banner stays until Close is
		// called.
		if (times > 0) {
			(mHandler = new Handler()).postDelayed(new Runnable() {

				@Override
				public void run() {
					Close();
				}
			}, times * 1000);
		}
		// The window manager is taken from the given activity, and the TYPE_APPLICATION_PANEL
		// window below sits on that activity's window.
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mAnimationSet1 = new AnimationSet(true);
		// 透明度渐变效果
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		mAlphaAnimation.setDuration(1500);
		mAlphaAnimation.setStartOffset(0);
		mAnimationSet1.addAnimation(mAlphaAnimation);
		mAnimationSet1.setFillBefore(false);
		mAnimationSet1.setFillAfter(true);
		// 整体布局
		mRelativeLayout = new RelativeLayout(context);
		android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mRelativeLayout.setLayoutParams(layoutParams);
		mRelativeLayout.setBackgroundResource(Brasaria_GetResId.GetId(context, "brasaria_loginsuccess_tip", "drawable"));// 设置背景图片
		mRelativeLayout.setVisibility(View.VISIBLE);
		
		//logo 图标显示
		ImageView logoimg = new ImageView(context);
		// Gives the logo the id that the text view's RIGHT_OF rule points at; without it the text
		// would not line up beside the logo.
		logoimg.setId(FloatFrame_TOP);
		ViewGroup.MarginLayoutParams mp_img = new ViewGroup.MarginLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		mp_img.setMargins(10, 0, 10, 0);
		RelativeLayout.LayoutParams rllayout_imgview = new RelativeLayout.LayoutParams(mp_img);
		rllayout_imgview.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rllayout_imgview.addRule(RelativeLayout.CENTER_IN_PARENT);
		logoimg.setLayoutParams(rllayout_imgview);
		logoimg.setImageDrawable(Brasaria_GetResId.GetDrawable(context, "brasaria_logo"));
		mRelativeLayout.addView(logoimg);
		//文本显示
		TextView mTextView = new TextView(context);
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		mp.setMargins(10, 0, 10, 0);
		RelativeLayout.LayoutParams rllayout_textview = new RelativeLayout.LayoutParams(mp);
		rllayout_textview.addRule(RelativeLayout.CENTER_VERTICAL);
		rllayout_textview.addRule(RelativeLayout.RIGHT_OF, FloatFrame_TOP);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setTextSize(15);
		mTextView.setLayoutParams(rllayout_textview);
		mTextView.setGravity(Gravity.CENTER);
		String tip_tem = Brasaria_GetResId.GetString(context, "brasaria_loginsuccess_tip");
		// The resource string is a format template, and userName fills its placeholder.
		String tip = String.format(tip_tem, userName);
		mTextView.setText(tip);
		mRelativeLayout.addView(mTextView);
		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.alpha = 0.9f;
		// Places the banner at the top of the screen, centered horizontally and 10 pixels down.
		mLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		mLayoutParams.y = 10;
		// Not focusable and not touch-modal, so the banner never takes keyboard focus and touches
		// outside it still reach the activity.
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mWindowManager.addView(mRelativeLayout, mLayoutParams);
	}

	/**
	 * 关闭浮动框
	 */
	public void Close() {
		// Guards against a second removal, for example when the timer fires after a manual Close
		// or after Show already closed the banner.
		if (mWindowManager == null || mRelativeLayout == null) {
			return;
		}
		mWindowManager.removeView(mRelativeLayout);
		// Clearing both references marks the banner as gone, which is what the guard above checks.
		mRelativeLayout = null;
		mWindowManager = null;
	}
}
