package com.fendedex.model;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels for the account screens.
 */
final class DisplayUtils {

	static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
