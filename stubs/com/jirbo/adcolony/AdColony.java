// Stand-in for the AdColony SDK (not rebuilt here): configured with a non-blank app id, each of its zones has a
// rewarded video ready; a video watched to the end earns its viewer one unit and the zone is ready again.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {
	private static final Set<String> readyZones = new HashSet<String>();
	private static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
	private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		if (appId == null || appId.trim().length() == 0) {
			return;
		}
		for (String zone : zoneIds) {
			setReady(zone, true);
		}
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		v4vcListeners.add(listener);
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		availabilityListeners.add(listener);
	}

	public static void pause() {}

	public static void resume(Activity activity) {}

	static boolean isReady(String zone) {
		return readyZones.contains(zone);
	}

	static void play(String zone) {
		if (!readyZones.contains(zone)) {
			return;
		}
		setReady(zone, false);
		for (AdColonyV4VCListener l : new ArrayList<AdColonyV4VCListener>(v4vcListeners)) {
			l.onAdColonyV4VCReward(new AdColonyV4VCReward(true, 1));
		}
		setReady(zone, true);
	}

	private static void setReady(String zone, boolean ready) {
		if (ready) {
			readyZones.add(zone);
		} else {
			readyZones.remove(zone);
		}
		for (AdColonyAdAvailabilityListener l : new ArrayList<AdColonyAdAvailabilityListener>(availabilityListeners)) {
			l.onAdColonyAdAvailabilityChange(ready, zone);
		}
	}
}
