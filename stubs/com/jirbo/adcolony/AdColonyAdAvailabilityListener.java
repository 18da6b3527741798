// Stand-in for the AdColony SDK (not rebuilt here): told when a zone's ad becomes available or not.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
	void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
