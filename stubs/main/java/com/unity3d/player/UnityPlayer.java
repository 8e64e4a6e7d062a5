/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is not part of this build):
 * keeps and logs each message the Android layer sends to the game's C# objects.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	/** every message sent, as "object.method text", in order */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String object, String method, String text) {
		synchronized (messages) {
			messages.add(object + "." + method + " " + text);
		}
		Log.i("Unity", "UnitySendMessage " + object + "." + method + " " + text);
	}
}
