// Stand-in for the AdColony SDK (not rebuilt here): a rewarded video of one zone.
package com.jirbo.adcolony;

public class AdColonyV4VCAd {
	private final String zoneId;

	public AdColonyV4VCAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public boolean isReady() {
		return AdColony.isReady(zoneId);
	}

	public void show() {
		AdColony.play(zoneId);
	}
}
