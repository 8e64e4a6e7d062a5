/*
 * Keeps at most one modal loading dialog on screen through a static field that both public methods
 * share. show_Loading dismisses any dialog already showing, then builds a new one from resources
 * looked up by name and shows it. stop_Loading dismisses the current dialog and clears the field.
 * Both methods are synchronized on the class, so a show and a stop cannot interleave their checks
 * and updates of the field.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Loading 
{
	/**
	 * The dialog currently showing, or null when none is; only show_Loading sets it and both
	 * public methods clear it.
	 */
	private static Dialog mDialog = null;
	
	/*loading*/
    private static Dialog createLoadingDialog(Context context, String msg, boolean flag) 
    {
        // Every resource id here is resolved at runtime from a name plus a resource type such as
        // "layout", "id", "anim" or "style".
        LayoutInflater inflater = LayoutInflater.from(context);
        //通过资源ID获取视图
        View v = inflater.inflate(Brasaria_GetResId.GetId(context, "brasaria_loading", "layout"), null);// 得到加载view
        //通过视图中的ID获取控件
        LinearLayout layout = (LinearLayout) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loading", "id"));
        ImageView spaceshipImage = (ImageView) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loadingimg", "id"));
        TextView tipTextView = (TextView) v.findViewById(Brasaria_GetResId.GetId(context, "brasaria_loadingmsg", "id"));// 提示文字
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,Brasaria_GetResId.GetId(context, "brasaria_loading_anim", "anim"));
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        // A null message hides the text line entirely; an empty string keeps it visible with no
        // text.
        if(msg == null)
        {
        	tipTextView.setVisibility(View.GONE);
        }else
        {
        	tipTextView.setText(msg);// 设置加载信息
        }
        Dialog loadingDialog = new Dialog(context, Brasaria_GetResId.GetId(context, "brasaria_loading_style", "style"));// 创建自定义样式dialog
        loadingDialog.setCancelable(flag);// 是否可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }
    
    /**
     * show loading dialog
     * @param con activity
     * @param msg text
     * @param flag cancelable
     */
    public synchronized static void show_Loading(Context con, String msg, boolean flag)
    {
    	// Dismissing the earlier dialog first is what keeps only one loading dialog visible.
    	if(mDialog != null)
    	{
    		mDialog.dismiss();
    		mDialog = null;
    	}
    	Logs.i("info", "msg == " + msg + ", con == " +con);
    	mDialog = createLoadingDialog(con, msg, flag);
    	mDialog.show();
    }
    
    /**
     * Has no effect when no dialog is showing, so it can be called repeatedly.
     */
    public synchronized static void stop_Loading()
    {
    	if(mDialog != null)
    	{
    		mDialog.dismiss();
    		mDialog = null;
    	}
    }
}
