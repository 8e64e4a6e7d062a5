/*
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (the Umeng SDK is not available here):
 * keeps and logs each call it is given.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

	/** every call, as "method arg…", in order */
	public static final List<String> calls = new ArrayList<String>();

	public static void record(String call) {
		synchronized (calls) {
			calls.add(call);
		}
		Log.i("Umeng", call);
	}

	public static void onEventValue(Context context, String id, Map<String, String> map, int value) {
		record("onEventValue " + id + " " + map + " " + value);
	}
}
