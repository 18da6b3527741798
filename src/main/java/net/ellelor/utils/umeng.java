/*
 * Static wrapper over the Umeng game analytics agents, tracking levels, player level, payments,
 * items and custom events. Call init first, because it stores the activity that the lifecycle and
 * event calls use. activityResume and activityPause pass that activity to the agent's resume and
 * pause hooks.
 */
package net.ellelor.utils;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class umeng {

	public static Activity context;
	private static Map<String, Object> params = new HashMap<String, Object>();

	public static void init(Activity c) {
		context = c;
		UMGameAgent.setDebugMode(true);
		UMGameAgent.init(context);
	}

	public static void activityResume() {
		UMGameAgent.onResume(context);
	}

	public static void activityPause() {
		UMGameAgent.onPause(context);
	}

	public static void recLevel(String level, int status) {
		// 0 starts the level, 1 finishes it and -1 fails it; any other status is ignored.
		if (status == 0)// start
			UMGameAgent.startLevel(level);
		else if (status == 1)// finish
			UMGameAgent.finishLevel(level);
		else if (status == -1)// fail
			UMGameAgent.failLevel(level);
	}

	public static void recUserLevel(int lv) {
		UMGameAgent.setPlayerLevel(lv);
	}

	public static void iapCoins(float cash, int coin) {
		// The third argument is fixed at 1 for every payment.
		UMGameAgent.pay(cash, coin, 1);
	}

	public static void buyItems(String item, int amount, int price) {
		UMGameAgent.buy(item, amount, price);
	}

	public static void useItems(String item, int amount, int price) {
		UMGameAgent.use(item, amount, price);
	}

	public static void recEvent(String evt, String label) {
		// With a label, the event carries one "type" attribute; with null, it is sent without
		// attributes.
		if (label != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", label);
			MobclickAgent.onEvent(context, evt, map);
		} else {
			MobclickAgent.onEvent(context, evt);
		}
	}
}
