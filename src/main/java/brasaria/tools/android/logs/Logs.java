/*
 * Passes messages to android.util.Log, printing warnings, debug, info and verbose only while the
 * shared isShowLog flag is true; errors always print.
 */
package brasaria.tools.android.logs;

import android.util.Log;

public class Logs{
	/**
	 * Starts false, so until a caller sets it only e() reaches logcat.
	 */
	public static boolean isShowLog=false;
	
	public static void w(String tag,String msg){
		if(isShowLog){
			Log.w(tag, msg);
		}
	}
	
	public static void e(String tag,String msg)
	{
		Log.e(tag, msg);
	}
	
	public static void d(String tag,String msg)
	{
		if(isShowLog){
			Log.d(tag, msg);
		}
	}
	
	public static void i(String tag,String msg){
		if(isShowLog){
			Log.i(tag, msg);
		}
	}
	
	public static void v(String tag,String msg){
		if(isShowLog){
			Log.v(tag, msg);
		}
	}
}
