/*
 * Stand-in for ShareSDK's cn.sharesdk.unity3d.ShareSDKUtils (the ShareSDK is not available here):
 * records that the game prepared it.
 */
package cn.sharesdk.unity3d;

import android.content.Context;
import android.util.Log;

public class ShareSDKUtils {

	public static boolean prepared;

	public static void prepare(Context context) {
		prepared = true;
		Log.i("ShareSDK", "prepare");
	}
}
