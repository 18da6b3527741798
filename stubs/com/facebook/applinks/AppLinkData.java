// Stand-in for the Facebook SDK's AppLinkData (not rebuilt here): the deferred app link of this
// install is the one the device setting (System property) facebook.deferred.applink names, if any.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private final Uri targetUri;

	private AppLinkData(Uri targetUri) {
		this.targetUri = targetUri;
	}

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
		String link = System.getProperty("facebook.deferred.applink");
		handler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(Uri.parse(link)));
	}

	public Uri getTargetUri() {
		return targetUri;
	}
}
