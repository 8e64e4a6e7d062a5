/*
 * Stand-in for Umeng game analytics' com.umeng.analytics.game.UMGameAgent (the Umeng SDK is not available
 * here): keeps and logs each call in MobclickAgent.calls.
 */
package com.umeng.analytics.game;

import android.content.Context;

import java.util.Map;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {

	public static void setDebugMode(boolean debug) {
		record("setDebugMode " + debug);
	}

	public static void init(Context context) {
		record("init");
	}

	public static void onPause(Context context) {
		record("onPause");
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void startLevel(String level) {
		record("startLevel " + level);
	}

	public static void finishLevel(String level) {
		record("finishLevel " + level);
	}

	public static void setPlayerLevel(int level) {
		record("setPlayerLevel " + level);
	}

	public static void use(String item, int amount, double price) {
		record("use " + item + " " + amount + " " + price);
	}

	public static void pay(double money, double coin, int source) {
		record("pay " + money + " " + coin + " " + source);
	}

	public static void buy(String item, int amount, double price) {
		record("buy " + item + " " + amount + " " + price);
	}

	public static void onEvent(Context context, String id) {
		record("onEvent " + id);
	}

	public static void onEvent(Context context, String id, Map<String, String> map) {
		record("onEvent " + id + " " + map);
	}
}
