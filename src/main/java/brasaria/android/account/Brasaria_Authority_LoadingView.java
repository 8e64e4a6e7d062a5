/*
 * Shows at most one loading dialog at a time through a shared static field: show_Loading dismisses
 * any dialog still held there, then builds a new one from named layout, view, animation and style
 * resources and shows it. stop_Loading dismisses and clears it. The dialog displays the given
 * username beside an animated image.
 */
package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Authority_LoadingView {

	/**
	 * Holds the dialog currently shown, or null when none is, so both public methods check it
	 * before dismissing.
	 */
	private static Dialog mDialog = null;
	
	/**
	 * 得到自定义的progressDialog
	 */
	
	private static Dialog createLoadingDialog(Context context, String username,
			boolean flag) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(Brasaria_GetResId.GetId(context, "brasaria_account_loading", "layout"), null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_account_loading", "id"));// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loadingimg", "id"));
		TextView tipTextView = (TextView) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_username",
				"id"));// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, Brasaria_GetResId.GetId(context, "brasaria_loading_anim", "anim"));
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(username);// 设置加载信息

		Dialog loadingDialog = new Dialog(context,
				Brasaria_GetResId.GetId(context, "brasaria_account_loading_style", "style"));// 创建自定义样式dialog

		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();

		// Width uses integer division before multiplying, so a 1080 px wide display gives 108*5 =
		// 540 px in landscape and 108*8 = 864 px otherwise.
		int w = dm.widthPixels;
		int h = dm.heightPixels;

		Window win = loadingDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// y starts at 0 in fresh params, so this lifts the window by an eighth of the screen
		// height, e.g. 240 px on a 1920 px tall display.
		params.y -= h / 8;
		// 设置横屏显示
		if (Brasaria_Statics.IsLANDSCAPE())
			params.width = w / 10 * 5;
		else
			// 设置竖屏显示
			params.width = w / 10 * 8;

		win.setAttributes(params);
		loadingDialog.setCancelable(flag);// 是否可以用“返回键”取消
		// The content gets the same width as the window, with its height wrapping the text and
		// image.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				params.width, LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局

		return loadingDialog;

	}

	public static void show_Loading(Context con, String username,
			boolean isCanta) {
		// Dismissing first keeps a single dialog on screen; otherwise the old one would stay
		// visible with no reference left to close it.
		if(mDialog != null)
		{
			mDialog.dismiss(); 
			mDialog = null;
		}
		{
			Logs.i("info","username == "+username+", con == " + con);
			mDialog = createLoadingDialog(con,username,isCanta); 
			mDialog.show(); 
		}
	}

	/**
	 * Does nothing when no dialog is held, so repeated calls are harmless.
	 */
	public static void stop_Loading() {

		if(mDialog != null)
		{
			mDialog.dismiss(); 
			mDialog = null;
		}
	}
}
