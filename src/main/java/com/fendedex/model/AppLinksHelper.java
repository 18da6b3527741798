package com.fendedex.model;

import android.content.Context;

import com.facebook.applinks.AppLinkData;

/**
 * Keeps the deferred app link of this install, if it came from one, under fendedex_applinks_cb,
 * as ShareActivity keeps an inbound one; AppUtils.initial acks it. Asked once per install.
 */
final class AppLinksHelper {

	static void init(Context context) {
		if (AppUtils.getPref("fendedex_applinks_fetched", null) != null) {
			return;
		}
		AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
			@Override
			public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
				AppUtils.putPref("fendedex_applinks_fetched", "1");
				if (appLinkData != null && appLinkData.getTargetUri() != null) {
					AppUtils.logger.info("deferred applink:{}", appLinkData.getTargetUri());
					AppUtils.putPref("fendedex_applinks_cb", appLinkData.getTargetUri().toString());
				}
			}
		});
	}
}
