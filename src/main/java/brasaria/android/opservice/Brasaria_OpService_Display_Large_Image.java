/*
 * Dialog that shows one image stretched to fill the screen. onCreate builds a LinearLayout with
 * 10dp top and bottom margins around a FIT_XY ImageView, then asks the image-update singleton to
 * load image mPos into it with the value 512. All views use the static service activity as
 * Context, so that activity must already exist.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Display_Large_Image extends Dialog {
	int mPos;
	public Brasaria_OpService_Display_Large_Image(Context context, int theme,int pos) {
		super(context, theme);
		mPos = pos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(Brasaria_OpService_Activity.mOpService_Activity);
		ImageView imageView = new ImageView(Brasaria_OpService_Activity.mOpService_Activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		int marginst = dip2px(Brasaria_OpService_Activity.mOpService_Activity, 10f);
		int marginend = dip2px(Brasaria_OpService_Activity.mOpService_Activity, 10f);
		lp.setMargins(0, marginst, 0, marginend);
		layout.setLayoutParams(lp);
		Logs.i("info", "Display_Large_Image onCreate mPos ="+mPos);
		// FIT_XY scales each axis on its own, so the aspect ratio is not kept.
		imageView.setScaleType(ScaleType.FIT_XY);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(lp1);
		Brasaria_OpService_Update_Image.getInstance().displayLargeImage(imageView,mPos,512);
		layout.addView(imageView);

		setContentView(layout);
	}
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 +
	 * 0.5 = 28.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
