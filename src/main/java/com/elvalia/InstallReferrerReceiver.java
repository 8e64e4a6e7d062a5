/*
 * Handles an install broadcast that carries a "referrer" extra. The first referrer seen is kept in
 * the "FGOLNative" shared preferences and sent to the Unity object King, and later broadcasts are
 * ignored.
 */
package com.elvalia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReferrerReceiver";
        @Override
	public void onReceive(Context context, Intent intent) {
          // Any exception is swallowed. If it occurs after the commit, the referrer stays stored
          // and Unity is never told, because later broadcasts skip it.
          try{
            if (intent.hasExtra("referrer"))
		{ 
                        String referrer = intent.getStringExtra("referrer");
                        Log.d(TAG, "referrer: " + referrer);
            				SharedPreferences prefs = context.getSharedPreferences("FGOLNative", Context.MODE_MULTI_PROCESS);
				// commit writes synchronously before Unity is notified, so each referrer is stored
				// and sent at most once.
				if (!prefs.contains("referrer"))
				{
					SharedPreferences.Editor e = prefs.edit();
					e.putString("referrer", referrer);
					e.commit();	
										
					UnityPlayer.UnitySendMessage("King", "InstallReferrerReceiver", referrer);
				}
		}
            }
            catch (Exception e)
            {
            }
           
        }
}
