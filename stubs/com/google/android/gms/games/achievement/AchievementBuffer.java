// Stand-in for Google Play Games services (not rebuilt here): the achievements one load returned.
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer {
	private List<Achievement> items;

	AchievementBuffer(List<Achievement> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Achievement get(int position) {
		return items.get(position);
	}

	public void release() {
		items = java.util.Collections.emptyList();
	}
}
