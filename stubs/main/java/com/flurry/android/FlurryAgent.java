/*
 * Stand-in for Flurry analytics' com.flurry.android.FlurryAgent (the Flurry SDK is not available here):
 * keeps and logs the API key it was started with.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FlurryAgent {

	public static final List<String> apiKeys = new ArrayList<String>();

	public static void init(Context context, String apiKey) {
		apiKeys.add(apiKey);
		Log.i("Flurry", "init " + apiKey);
	}
}
