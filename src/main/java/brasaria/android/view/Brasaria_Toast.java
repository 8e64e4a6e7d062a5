/*
 * Shows toasts from a newly started worker thread. The context, text and duration are copied into
 * static fields, and one shared Runnable reads them. Both entry points do nothing while showToast
 * is false, and makeText_ex takes its context from Brasaria_Entry_Model.mActivity.
 */
package brasaria.android.view;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;

public class Brasaria_Toast {
	
	public static Context mContext = null;
	public static String mText = null;
	public static int mDuration = 0;
	
	public static boolean showToast = true;
	private static Runnable run = new Runnable() 
    {
		
		@Override
		public void run() {
			// Looper.prepare gives the worker thread the message queue that Toast requires, and
			// Looper.loop keeps the thread processing the toast's messages.
			Looper.prepare();
			Toast.makeText(mContext, mText, mDuration).show();
			Looper.loop();
		}
	};
    
    /**
     * custom toast
     * @param con
     * @param text
     * @param duration
     */
    public static void makeText(Context con, String text, int duration)
    {
    	if(showToast)
    	{
	    	mContext = con;
	    	mText = text;
	    	mDuration = duration;
			new Thread(run).start();
    	}
    }
    
    public static void makeText_ex(String text, int duration)
    {
    	if(showToast)
    	{
	    	mContext = Brasaria_Entry_Model.mActivity;
	    	mText = text;
	    	mDuration = duration;
			new Thread(run).start();
    	}
    }
}
