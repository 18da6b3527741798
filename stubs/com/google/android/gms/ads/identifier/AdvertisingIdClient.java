// Stand-in for Google Play services' advertising id (not rebuilt here): an id derived from the
// device (Settings.Secure.ANDROID_ID, else the build fingerprint).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class AdvertisingIdClient {
	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	private AdvertisingIdClient() {
	}

	public static Info getAdvertisingIdInfo(Context context) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (device == null) {
			device = Build.FINGERPRINT;
		}
		return new Info(UUID.nameUUIDFromBytes(("adid:" + device).getBytes(StandardCharsets.UTF_8)).toString());
	}
}
