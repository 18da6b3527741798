package com.fendedex.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 * Licence check with Google Play's licensing service. An answer of licensed (0, or 2 for an old
 * key) whose signed data verifies with publicKey and names this nonce and package is allowed: the
 * files its extras list go into the expansion set and onStepStarted follows. Not licensed, or a
 * licensed answer that does not verify, is refused (onStepFinished). Any other answer, or no
 * service, is an error (onStepFailed).
 */
final class ObbDownloader {

	private static final int LICENSED = 0;
	private static final int NOT_LICENSED = 1;
	private static final int LICENSED_OLD_KEY = 2;
	private static final int ERROR_NO_SERVICE = -1;

	private final Context context;
	private final ExpansionFileSet expansionFiles;
	private final String publicKey;
	private final long nonce = new SecureRandom().nextLong();
	private StepListener listener;
	private boolean bound;
	private volatile boolean stopped;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				ILicensingService.Stub.asInterface(service).checkLicense(nonce,
						context.getPackageName(), new ILicenseResultListener.Stub() {
							@Override
							public void verifyLicense(int code, String signedData, String signature) {
								answer(code, signedData, signature);
							}
						});
			} catch (Exception e) {
				DownloadActivity.logger.warn("Exception", e);
				answer(ERROR_NO_SERVICE, null, null);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	ObbDownloader(Context context, ExpansionFileSet expansionFiles, String publicKey) {
		this.context = context;
		this.expansionFiles = expansionFiles;
		this.publicKey = publicKey;
	}

	void start(StepListener listener) {
		this.listener = listener;
		Intent intent = new Intent("com.android.vending.licensing.ILicensingService")
				.setPackage("com.android.vending");
		bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		if (!bound) {
			answer(ERROR_NO_SERVICE, null, null);
		}
	}

	void stop() {
		stopped = true;
		if (bound) {
			bound = false;
			context.unbindService(connection);
		}
	}

	private void answer(int code, String signedData, String signature) {
		DownloadActivity.logger.info("licence answer:{}", code);
		if (stopped) {
			return;
		}
		if (code == LICENSED || code == LICENSED_OLD_KEY) {
			Map<String, String> extras = verify(code, signedData, signature);
			if (extras != null) {
				try {
					expansionFiles.update(extras);
					listener.onStepStarted(code);
					return;
				} catch (Exception e) {
					DownloadActivity.logger.warn("Exception", e);
				}
			}
			listener.onStepFinished(NOT_LICENSED);
		} else if (code == NOT_LICENSED) {
			listener.onStepFinished(code);
		} else {
			listener.onStepFailed(code);
		}
	}

	/**
	 * Gives the extras of signed data "code|nonce|package|...[:k=v&k=v]" that verifies with
	 * publicKey (SHA1withRSA) and names this code, nonce and package; null otherwise.
	 */
	private Map<String, String> verify(int code, String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64Codec.decode(publicKey))));
			sig.update(signedData.getBytes(StandardCharsets.UTF_8));
			if (!sig.verify(Base64Codec.decode(signature))) {
				return null;
			}
			int colon = signedData.indexOf(':');
			String[] f = (colon < 0 ? signedData : signedData.substring(0, colon)).split("\\|");
			if (Integer.parseInt(f[0]) != code || Long.parseLong(f[1]) != nonce
					|| !context.getPackageName().equals(f[2])) {
				return null;
			}
			Map<String, String> extras = new HashMap<String, String>();
			if (colon >= 0) {
				for (String kv : signedData.substring(colon + 1).split("&")) {
					int eq = kv.indexOf('=');
					if (eq > 0) {
						extras.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"),
								URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
					}
				}
			}
			return extras;
		} catch (Exception e) {
			DownloadActivity.logger.warn("licence answer not verified", e);
			return null;
		}
	}
}
