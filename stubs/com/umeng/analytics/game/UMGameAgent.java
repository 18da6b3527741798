// Stand-in for Umeng's game analytics SDK (not rebuilt here): each call is recorded through
// MobclickAgent's stand-in.
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Each call only appends a string through MobclickAgent's record and sends nothing, unlike Umeng's
 * SDK, which reports its events to Umeng's servers.
 */
public class UMGameAgent extends MobclickAgent {
	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		record("init:" + context.getPackageName() + " debug=" + debugMode);
	}

	public static void onResume(Context context) {
		record("resume");
	}

	public static void onPause(Context context) {
		record("pause");
	}

	public static void startLevel(String level) {
		record("startLevel:" + level);
	}

	public static void finishLevel(String level) {
		record("finishLevel:" + level);
	}

	public static void failLevel(String level) {
		record("failLevel:" + level);
	}

	public static void setPlayerLevel(int level) {
		record("playerLevel:" + level);
	}

	public static void pay(double cash, double coin, int source) {
		record("pay:" + cash + "," + coin + "," + source);
	}

	public static void buy(String item, int amount, double price) {
		record("buy:" + item + "," + amount + "," + price);
	}

	public static void use(String item, int amount, double price) {
		record("use:" + item + "," + amount + "," + price);
	}
}
