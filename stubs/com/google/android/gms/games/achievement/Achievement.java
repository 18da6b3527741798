// Stand-in for Google Play Games services (not rebuilt here): one player's achievement. With no
// achievement definitions here, an achievement is known once a call names it, and its id is its name.
package com.google.android.gms.games.achievement;

public final class Achievement {
	final String id;
	String state = "HIDDEN";
	int steps;

	Achievement(String id) {
		this.id = id;
	}

	public String getName() {
		return id;
	}

	@Override
	public String toString() {
		return id + ":" + state + ":" + steps;
	}
}
