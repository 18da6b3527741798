/*
 * A static facade that a game calls for setup, login, payments, cloud saves, leaderboards, ads,
 * social sharing and device-to-device connections. Slow work runs on one shared 30-thread
 * executor, and results come back through callbacks that run either on that executor or on the UI
 * thread. Almost all state lives in the default SharedPreferences through getPref and putPref.
 * Those two do nothing until appContext is set by initial, setAppContext or initLang, so initial
 * must run before the other entry points. Server replies are JsonObjects in which code 1000 means
 * success, and lookupCodeString turns their codeValue into localized text. The lifecycle methods
 * forward each activity event to Chartboost, Facebook and every registered AdLifecycleHelper.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.player.AGSignedInListener;
import com.amazon.ags.api.player.Player;
import com.amazon.ags.api.player.RequestPlayerResponse;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.fendedex.sdk.r.R;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import dalvik.system.DexClassLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.impl.AndroidLogger;

public class AppUtils {
	/**
	 * Gravity values for the gravity argument of addAdmobBanner. Each one ORs a vertical flag with
	 * a horizontal flag, so a banner can be pinned to a corner or to the middle of an edge.
	 */
	public static final int gravity_bottom_center = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	public static final int gravity_bottom_left = Gravity.BOTTOM | Gravity.LEFT;
	public static final int gravity_bottom_right = Gravity.BOTTOM | Gravity.RIGHT;
	public static final int gravity_center = Gravity.CENTER;
	public static final int gravity_top_center = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
	public static final int gravity_top_left = Gravity.TOP | Gravity.LEFT;
	public static final int gravity_top_right = Gravity.TOP | Gravity.RIGHT;
	/**
	 * The only locales the language helpers recognise. getLanguageCode and loadAppConfig map them
	 * to the codes 1, 2 and 3, in the order English, simplified Chinese, traditional Chinese.
	 */
	public static final Locale SIMPLIFIED_CHINESE = Locale.SIMPLIFIED_CHINESE;
	public static final Locale TRADITIONAL_CHINESE = Locale.TRADITIONAL_CHINESE;
	public static final Locale ENGLISH = Locale.ENGLISH;
	/**
	 * Application context behind every resource and preference access. While it is null, getPref
	 * returns null and putPref and removePref do nothing.
	 */
	private static Context appContext;
	/**
	 * Cached app id and key. initial and loadAppConfig fill them, and the getters fall back to the
	 * FENDEDEX_APPID and FENDEDEX_APPKEY preferences that initial saves.
	 */
	private static String appId;
	private static String appKey;
	/**
	 * Names of the supported pay types, kept sorted because isPayTypeSupported looks them up with
	 * a binary search.
	 */
	private static String[] payTypes;
	private static VoidCallback backDownCallback;
	/**
	 * Has three states. Null means nobody has chosen yet, and initial then turns the check on.
	 * checkApkSignature acts only when the value is true.
	 */
	private static Boolean signCodeCheckEnabled = null;
	static GoogleCalls googleCalls;
	static final Logger logger = LoggerFactory.getLogger(AppUtils.class);
	private static AppInviteRef appInviteRef;
	private static RecDownloadCallback recDownloadCallback;
	private static ShareContentRef shareContentRef;
	static LoginCallback loginCallback;
	/**
	 * Shared monitor that guards every preference read and write and the payResults map. Because
	 * Java monitors are reentrant, the pay-result methods can nest calls to getPref and putPref
	 * while holding it.
	 */
	private static Object lock = new Object();
	private static ServerAppInfo serverAppInfo;
	private static boolean debugable;
	protected static String otherPayLogPrefix = "OTHERPAY_LOG_FIX_";
	/**
	 * Google purchase receipts that the server has not yet accepted, keyed by payment id. Every
	 * change is written back to the GOOGLE_PAY_RESULT preference as JSON, so the receipts survive
	 * a restart.
	 */
	private static Map<String, String> payResults = new TreeMap<String, String>();
	/**
	 * Fixed pool of 30 threads with an unbounded queue. The pool never rejects a task: once 30
	 * tasks are running, later ones wait in FIFO order. Every background server call in this class
	 * shares it.
	 */
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(30, 30, 60, TimeUnit.SECONDS,
	        new LinkedBlockingQueue<Runnable>());
	/**
	 * Ad lifecycle listeners keyed by an int. The TreeMap makes lifecycle forwarding visit them in
	 * ascending key order, and registering a key that already exists replaces its listener.
	 */
	private static Map<Integer, AdLifecycleHelper> adCallbacks = new TreeMap<Integer, AdLifecycleHelper>();
	/**
	 * Facebook friend-list handler. It turns each friend into {id, name, third_party}, uploads the
	 * list, and on code 1000 caches the server's array under FRIEND_STATUS_<unid>_<facebook code>.
	 * loadFriendDataByType and queryForLBoardFriends read that cache.
	 */
	private static final GraphRequest.GraphJSONArrayCallback friendsCallback = new GraphRequest.GraphJSONArrayCallback() {
		@Override
		public void onCompleted(JSONArray array, GraphResponse response) {
			logger.info("facebook friend start load");
			if (array == null) {
				logger.warn("facebook load data fail!");
			} else {
				try {
					List<JsonObject> jsonList = new ArrayList<JsonObject>();
					// The Facebook user id is taken from the current token while still on the
					// callback thread. If there is no token, the resulting exception is caught
					// below and nothing is uploaded.
					String fbId = AccessToken.getCurrentAccessToken().getUserId();
					for (int i = 0; i < array.length(); i++) {
						JsonObject json = new JsonObject();
						JSONObject data = array.getJSONObject(i);
						json.addProperty("id", data.getString("id"));
						json.addProperty("name", data.getString("name"));
						json.addProperty("third_party", PlatformType.FACEBOOK.getCode());
						jsonList.add(json);
					}
					// The upload runs on the executor so that the Facebook callback thread never
					// waits for the server.
					executor.execute(new Runnable() {
						@Override
						public void run() {
							logger.info("facebook friend start call server");
							try {
								JsonObject json = AccountApi.uploadFriends(fbId,
								        new Gson().toJson(jsonList));
								if (json != null && json.has("code") && json.get("code").getAsInt() == 1000) {
									String arrayData = json.getAsJsonArray("data").toString();
									putPref("FRIEND_STATUS_" + getUnid() + "_" + PlatformType.FACEBOOK.getCode(),
									        arrayData);
								} else {
									logger.error("query friend status fail!");
								}
							} catch (Exception e) {
								logger.warn("Exception", e);
							}
						}
					});
				} catch (Exception ex) {
					logger.warn("Exception", ex);
				}
			}
		}
	};
	/**
	 * Name of the raw resource that holds the ads code, and also the file name of its copy in the
	 * app's files directory.
	 */
	private static String adsFileName = "fendedex_ads";
	/**
	 * Amazon game-service objects. amazonLogin creates them once on first use, and later logins
	 * reuse them.
	 */
	private static AmazonGamesCallback amazonGamesCallback;
	private static AmazonGamesClient amazonGamesClient;
	private static AGSignedInListener signedInListener;
	private static AGResponseCallback<RequestPlayerResponse> playerCallback;
	private static ChartboostEventDelegate chartboostDelegate = new ChartboostEventDelegate();

	private AppUtils() {
	}

	/**
	 * Returns the cached key, or else the saved preference. If both are missing the field stays
	 * null, so the next call looks in the preferences again.
	 */
	protected static String getAppKey() {
		if (appKey != null) {
			return appKey;
		} else {
			appKey = AppUtils.getPref("FENDEDEX_APPKEY", null);
			return appKey;
		}
	}

	protected static String getAppId() {
		if (appId != null) {
			return appId;
		} else {
			AppUtils.appId = AppUtils.getPref("FENDEDEX_APPID", null);
			return appId;
		}
	}

	/**
	 * Null callbacks are ignored, so hasAdCallback stays false for that key. A second registration
	 * under the same key replaces the first.
	 */
	protected static void registerAdCallback(int key, AdLifecycleHelper callback) {
		if (callback != null) {
			AppUtils.adCallbacks.put(key, callback);
		}
	}

	protected static boolean hasAdCallback(int key) {
		return AppUtils.adCallbacks.containsKey(key);
	}

	/**
	 * Returns 0 when the app package has no raw resource named sign_paybox. initial adds the
	 * otherpay pay type only when this id is positive.
	 */
	protected static int getSignPayboxResId() {
		return appContext.getResources().getIdentifier("sign_paybox", "raw", appContext.getPackageName());
	}

	/**
	 * Maps a server code to the string resource CODE_<code> in the app package, so "FAIL" looks up
	 * CODE_FAIL. If no such resource exists or the lookup throws, the code itself comes back
	 * unchanged, so a non-null input always gives a non-null result.
	 */
	protected static String lookupCodeString(String codeString) {
		logger.info("findString key:{}", codeString);
		try {
			int str_res = appContext.getResources().getIdentifier("CODE_" + codeString, "string",
			        appContext.getPackageName());
			if (str_res > 0) {
				String str = appContext.getResources().getString(str_res);
				if (str != null) {
					codeString = str;
				}
			}
		} catch (Exception ex) {
			logger.warn("Exception", ex);
		}
		return codeString;
	}

	/**
	 * Hashes the first signing certificate with MD5, formats it as colon-separated hex, and
	 * compares it with the apk_sign_code resource, ignoring case. Returns true when no context is
	 * set yet. Returns false when the package info, the certificate or the digest cannot be
	 * obtained.
	 */
	private static boolean isApkSignatureValid() {
		if (appContext == null) {
			return true;
		}
		PackageManager pm = appContext.getPackageManager();
		if (pm == null) {
			return false;
		}
		String appName = appContext.getPackageName();

		try {
			PackageInfo packageInfo = pm.getPackageInfo(appName,
			        PackageManager.GET_SIGNATURES);
			Signature[] signs = packageInfo.signatures;
			// Only the first signature is compared; any further signers are not looked at.
			Signature sign = signs[0];
			InputStream inputStream = new ByteArrayInputStream(sign.toByteArray());
			try {
				CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
				X509Certificate cret = (X509Certificate) certificateFactory.generateCertificate(inputStream);
				MessageDigest messageDigest = MessageDigest.getInstance("md5");
				String apkMd5 = bytesToColonHex(messageDigest.digest(cret.getEncoded()));
				if (StringUtil.isNotEmpty(apkMd5)) {
					return apkMd5.equalsIgnoreCase(appContext.getResources().getString(R.string.apk_sign_code));
				}
			} catch (Exception ex) {
				logger.warn("Exception", ex);
				return false;
			} finally {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.warn("Exception", e);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}

	/**
	 * Formats bytes as two-digit lowercase hex joined by colons, so {0x0A, 0xFF} becomes "0a:ff".
	 * Null or empty input gives null, which isApkSignatureValid counts as a mismatch.
	 */
	private static String bytesToColonHex(final byte[] bytes) {
		String display = null;
		if (bytes != null && bytes.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < bytes.length; ++j) {
				if (sb.length() > 0) {
					sb.append(":");
				}
				// Masking to 0..255 stops negative bytes from becoming eight hex digits: the byte
				// -1 becomes "ff" rather than "ffffffff".
				int i = bytes[j] & 0xff;
				String value = Integer.toHexString(i);
				// A single hex digit gets a leading zero, so 0x0A is written as "0a" and every
				// byte takes exactly two characters.
				if (value.length() < 2) {
					sb.append(0);
				}
				sb.append(value);
			}
			display = sb.toString();
		}
		return display;
	}

	/**
	 * A null key or value is dropped without a write, so writing null cannot clear a preference;
	 * removePref is the way to clear one. commit() writes to disk synchronously while holding
	 * lock.
	 */
	protected static void putPref(String key, String value) {
		if (appContext != null) {
			synchronized (lock) {
				if (key == null || value == null) {
					return;
				}
				logger.info("save key:{}", key);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(key, value);
				editor.commit();
			}
		}
	}

	protected static void removePref(String key) {
		if (appContext != null) {
			synchronized (lock) {
				logger.info("remove key:{}", key);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove(key);
				editor.commit();
			}
		}
	}

	/**
	 * Restores with forceReload false; fetchStore below is the same call with true.
	 */
	public static void reloadStore(final Activity activity, final ResultCallback<String> resultCallback) {
		loadStoreData(activity, false, resultCallback);
	}

	public static void fetchStore(final Activity activity, final ResultCallback<String> resultCallback) {
		loadStoreData(activity, true, resultCallback);
	}

	/**
	 * Shows a progress dialog and asks the server for the saved archive on the executor. It
	 * Base64-decodes the archive and unzips it into the app data directory, which is the parent of
	 * the files directory, so restored files overwrite local ones. It then reports on the
	 * activity's UI thread and dismisses the dialog there.
	 */
	private static void loadStoreData(final Activity activity, final boolean forceReload,
	        final ResultCallback<String> callback) {
		final ProgressDialog dialog = new TimedProgressDialog(activity);
		dialog.show();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				ByteArrayInputStream inputStream = null;
				JsonObject jsonObject = AccountApi.restoreData(getUnid(), deviceUid(), forceReload);
				boolean success = false;
				String result = lookupCodeString("SUCCESS");
				try {
					if (jsonObject != null && jsonObject.get("code").getAsInt() == 1000) {
						success = true;
						try {
							// The data field holds the Base64 zip that buildStoreBackup produced
							// when the store was uploaded.
							byte[] data = Base64Codec.decode(jsonObject.get("data").getAsString());
							inputStream = new ByteArrayInputStream(data);
							File destDir = appContext.getFilesDir().getParentFile();
							ZipUtils.unzip(destDir, inputStream);
						} catch (StoreException e) {
							logger.warn("Exception", e);
							success = false;
							result = lookupCodeString("FAIL");
						}
					} else {
						success = false;
						if (jsonObject != null && jsonObject.has("codeValue")) {
							result = lookupCodeString(jsonObject.get("codeValue").getAsString());
						} else {
							result = lookupCodeString("FAIL");
						}
					}
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							logger.warn("Exception", e);
						}
					}
				}
				final boolean finalSuccess = success;
				final String finalResult = result;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (finalSuccess) {
							// onSuccess receives the whole server reply, not the list of restored
							// files.
							callback.onSuccess(jsonObject);
						} else {
							callback.onError(finalResult);
						}
						// dismiss() can throw IllegalArgumentException when the dialog's window is
						// no longer attached, for example after the activity has finished. The
						// exception is swallowed so the callback above still counts as delivered.
						if (dialog != null && dialog.isShowing()) {
							try {
								dialog.dismiss();
							} catch (IllegalArgumentException ex) {

							}
						}
					}
				});
			}
		});
	}

	/**
	 * Starts a MyCard order on the server. The callback runs on an executor thread and receives
	 * null or the raw reply.
	 */
	protected static void queryServerAsync(final String orderId, final boolean debug,
	        final ArgCallback<JsonObject> callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JsonObject jsonObject = AccountApi.startMyCardOrder(orderId, debug);
				callback.callback(jsonObject);
			}
		});
	}

	/**
	 * Finishes a MyCard order with the given result JSON. As with queryServerAsync, the callback
	 * runs on the executor thread.
	 */
	protected static void queryServerAsyncAlt(final String jsonResult, final boolean debug,
	        final ArgCallback<JsonObject> callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JsonObject jsonObject = AccountApi.finishMyCardOrder(jsonResult, debug);
				callback.callback(jsonObject);
			}
		});
	}

	/**
	 * Collects files under the app data directory whose names appear in names or match the default
	 * preferences file. It zips them in memory and returns the zip as Base64, or null if zipping
	 * fails.
	 */
	private static String buildStoreBackup(String... names) {
		if (names == null) {
			names = new String[] { appContext.getPackageName() + "_preferences.xml" };
		} else {
			// The preferences file is appended to the caller's names, so every backup includes the
			// SharedPreferences. With names {"save.dat"}, both "save.dat" and
			// "<package>_preferences.xml" are matched.
			names = Arrays.copyOf(names, names.length + 1);
			names[names.length - 1] = appContext.getPackageName()
			        + "_preferences.xml";
		}
		// The name list is sorted before it is handed to collectMatchingFiles.
		Arrays.sort(names);
		logger.info("file dir:{}", appContext.getFilesDir());
		TreeMap<String, File> files = new TreeMap<String, File>();
		File[] appFiles = appContext.getFilesDir().getParentFile().listFiles();
		for (File file : appFiles) {
			if (file.isDirectory()) {
				logger.info("files:{}", Arrays.toString(file.list()));
			} else {
				logger.info("file data:{}", file);
			}
			ZipUtils.collectMatchingFiles("", file, files, names);
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			ZipUtils.zip(files, outputStream);
		} catch (IOException e) {
			logger.warn("Exception", e);
			return null;
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				logger.warn("Exception", e);
			}
		}
		byte[] data = outputStream.toByteArray();
		logger.info("fileSize:{}", data.length);
		return Base64Codec.encode(data);
	}

	/**
	 * The backup is built on the calling thread, so the disk and zip work happen before the upload
	 * is queued. In foreground mode a dialog that cannot be cancelled is shown, followed by a
	 * toast with the localized result. In both modes the callback runs on the executor thread and
	 * reports true only for code 1000.
	 */
	public static void uploadStore(final Activity activity, final String[] names,
	        final ArgCallback<Boolean> callback, final boolean isBackground) {
		final ProgressDialog dialog = new TimedProgressDialog(activity);
		if (!isBackground) {
			dialog.setMessage(activity.getString(R.string.http_status_none));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}

		final String payload = buildStoreBackup(names);
		executor.execute(new Runnable() {

			@Override
			public void run() {
				String result = lookupCodeString("SUCCESS");
				// A backup that could not be built is not sent, so it cannot replace the server's copy.
				JsonObject jsonObject = payload == null ? null : AccountApi.storeData(getUnid(), deviceUid(), payload);
				boolean success = true;
				if (jsonObject == null || jsonObject.get("code").getAsInt() != 1000) {
					success = false;
					if (jsonObject != null && jsonObject.has("codeValue")) {
						result = lookupCodeString(jsonObject.get("codeValue").getAsString());
					} else {
						result = lookupCodeString("FAIL");
					}
				}
				if (result == null) {
					result = appContext.getString(R.string.network_fail);
				}

				if (!isBackground) {
					final String message = result;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (message != null) {
								Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
							}
							if (dialog != null && dialog.isShowing()) {
								try {
									dialog.dismiss();
								} catch (IllegalArgumentException ex) {

								}
							}
						}
					});
				}
				callback.callback(success);
			}
		});
	}

	public static void uploadStore(final Activity activity, final String[] names,
	        final ArgCallback<Boolean> callback) {
		uploadStore(activity, names, callback, false);
	}

	/**
	 * Replaces the in-memory map with the saved JSON, then resubmits every receipt whose
	 * completion marker is not yet stored. initial calls it, so receipts left over from a run that
	 * failed to sync are retried on each launch.
	 */
	private static void loadGooglePayResults() {
		synchronized (lock) {
			String saveValue = AppUtils.getPref("GOOGLE_PAY_RESULT", null);
			if (saveValue != null) {
				TypeToken<TreeMap<String, String>> payResultType = new TypeToken<TreeMap<String, String>>() {
				};
				payResults = new Gson().fromJson(saveValue, payResultType.getType());
			}
			for (Map.Entry<String, String> element : payResults.entrySet()) {
				// hasPendingPayResult returns true once removeGooglePayResult has written the
				// marker for this id, and such entries are skipped.
				if (!hasPendingPayResult(element.getKey())) {
					// syncPendingPay puts the same key back through savePayResult while this loop
					// iterates. On a TreeMap, replacing the value of an existing key is not a
					// structural change, so the iteration continues.
					syncPendingPay(executor, element.getKey(), element.getValue());
				}
			}
		}
	}

	public static void setGoogleAccountEnabled(boolean enabled) {
		AppUtils.putPref("GOOGLE_ACCOUNT_ENABLED", String.valueOf(enabled));
	}

	protected static boolean isGoogleAccountEnabled() {
		return "true".equalsIgnoreCase(AppUtils.getPref("GOOGLE_ACCOUNT_ENABLED", "false"));
	}

	/**
	 * Drops the receipt and records completion. The completion is stored as a preference whose key
	 * is the MD5 hex of the id and whose value is the id itself. hasPendingPayResult checks for
	 * that key, so a completed id is never resubmitted.
	 */
	protected static void removeGooglePayResult(String productId) {
		synchronized (lock) {
			payResults.remove(productId);
			AppUtils.putPref("GOOGLE_PAY_RESULT", new Gson().toJson(payResults));
			AppUtils.putPref(AdLifecycleHelper.md5Hex(productId.getBytes()), productId);
		}
	}

	/**
	 * Sends the product's configured price, formatted to two decimals, as an AppsFlyer purchase
	 * event: 1.5 is sent as "1.50". An unknown product, or server info that has not loaded, ends
	 * in the caught exception and no event is sent.
	 */
	@Deprecated
	protected static void trackPurchase(String productId) {
		try {
			ProductInfo info = serverAppInfo.productMap.get(productId);
			DecimalFormat df = new DecimalFormat("0.00");
			AppsFlyerLib.sendTrackingWithEvent(appContext, "purchase", df.format(info.price));
		} catch (Exception ex) {
			logger.warn("Exception", ex);
		}

	}

	/**
	 * True once removeGooglePayResult has stored the MD5-keyed marker for this id.
	 */
	static boolean hasPendingPayResult(String productId) {
		synchronized (lock) {
			return AppUtils.getPref(AdLifecycleHelper.md5Hex(productId.getBytes()), null) != null;
		}
	}

	/**
	 * Adds or replaces the receipt for this id and rewrites the whole map to GOOGLE_PAY_RESULT.
	 */
	protected static void savePayResult(String productId, String object) {
		synchronized (lock) {
			payResults.put(productId, object);
			AppUtils.putPref("GOOGLE_PAY_RESULT", new Gson().toJson(payResults));
		}
	}

	/**
	 * Null until a login or loadAppConfig stores an id through setUnid.
	 */
	public static String getUnid() {
		return AppUtils.getPref("fendedex_unid", null);
	}


	/**
	 * Appends a dreamskyack parameter whose value is the JSON of the known ids (unid, did, aid,
	 * fbid), encrypted with the fixed key, then Base64- and URL-encoded. Ids that are empty are
	 * left out of the JSON. If encryption or encoding throws, the link comes back unchanged.
	 */
	public static String makeRefLink(String link) {
		String url = link;
		// A link without "?" gets one; a link that already has parameters and does not end in "&"
		// or "?" gets "&". The new parameter is therefore always appended as a separate query
		// parameter.
		if (!url.contains("?")) {
			url += "?";
		}
		if (!url.endsWith("&") && !url.endsWith("?")) {
			url += "&";
		}

		String unid = getUnid();
		String did = deviceUid();
		String aid = getAppId();
		String fbid = AccessToken.getCurrentAccessToken() == null ? null : AccessToken.getCurrentAccessToken().getUserId();

		JsonObject json = new JsonObject();
		if (StringUtil.isNotEmpty(unid)) {
			json.addProperty("unid", unid);
		}
		if (StringUtil.isNotEmpty(did)) {
			json.addProperty("did", did);
		}
		if (StringUtil.isNotEmpty(aid)) {
			json.addProperty("aid", aid);
		}
		if (StringUtil.isNotEmpty(fbid)) {
			json.addProperty("fbid", fbid);
		}
		try {
			String encode = Base64Codec.encode(CipherUtil.encrypt(json.toString().getBytes(), "CIPHER_KEY_PLACEHOLDER"));
			encode = URLEncoder.encode(encode, "UTF-8");
			String refLink = url + "dreamskyack=" + encode;
			Uri.parse(refLink);
			logger.debug("genlink:{}", refLink);
			link = refLink;
		} catch (Exception ex) {
			logger.warn("Exception", ex);
		}

		return link;
	}

	public static String getUserLocation() {
		return AppUtils.getPref("fendedex_location", null);
	}

	/**
	 * When the server info has not loaded yet, this starts a background load and returns an empty
	 * map, so a caller sees no products until a later call.
	 */
	protected static Map<String, ProductInfo> getServerProducts() {
		if (serverAppInfo == null) {
			startServerAppLoad();
			return new TreeMap<String, ProductInfo>();
		} else {
			return serverAppInfo.productMap;
		}
	}

	protected static GraphRequest.GraphJSONArrayCallback getFriendsCallback() {
		return AppUtils.friendsCallback;
	}

	/**
	 * Delivers the server time from the data field as a Long, or null when the request fails, the
	 * reply lacks code 1000 or data, or parsing throws. The callback runs on the executor thread.
	 */
	public static void queryTime(final ArgCallback<Long> callback) {
		executor.execute(new Runnable() {
			public void run() {
				logger.info("queryTime:nowtime");
				JsonObject json = null;
				try {
					json = AccountApi.queryServerTime();
					if (json == null) {
						callback.callback(null);
						return;
					}
					if (json != null && json.has("code") && json.getAsJsonPrimitive("code").getAsInt() == 1000
					        && json.has("data")) {
						callback.callback(json.get("data").getAsLong());
						return;
					}
				} catch (Exception ex) {
					logger.warn("Exception", ex);
				}
				callback.callback(null);
				logger.warn("nowtime error:{}", json);
			}
		});
	}

	/**
	 * Returns the friend array cached by the Facebook or Google friend upload for the current user
	 * and the given platform code, or null if there is none.
	 */
	public static String loadFriendDataByType(int type) {
		String uid = getUnid();
		return AppUtils.getPref("FRIEND_STATUS_" + uid + "_" + type, null);
	}

	/**
	 * Returns false, and reports nothing, when initAdBuyCallback has not stored a callback.
	 */
	protected static boolean notifyAdBuyResult(int result) {
		if (adBuyCallback != null) {
			adBuyCallback.buyResultCallback(result);
			return true;
		} else {
			logger.warn("Ads config not have callback...");
			return false;
		}
	}

	protected static void notifyContentShow() {
		if (adBuyCallback != null) {
			adBuyCallback.onContentShow();
		} else {
			logger.warn("Ads config not have callback...");
		}
	}

	protected static void notifyContentDismiss() {
		if (adBuyCallback != null) {
			adBuyCallback.onContentDismiss();
		} else {
			logger.warn("Ads config not have callback...");
		}
	}

	/**
	 * Walks up the class chain from clz until a class declares the field. The search stops at
	 * Object, whose own fields are never checked, and returns null if nothing matches.
	 */
	private static Field findDeclaredField(Class<?> clz, String name) {
		if (clz != null) {
			while (true) {
				try {
					return clz.getDeclaredField(name);
				} catch (NoSuchFieldException e) {
					clz = clz.getSuperclass();
					if (clz.equals(Object.class)) {
						break;
					}
				}
			}

		}
		return null;
	}

	/**
	 * Makes the field accessible and assigns it. Returns false when no class in the chain declares
	 * the field or when the assignment throws.
	 */
	private static boolean setFieldValue(Object obj, String name, Object value) {
		boolean hasField = false;
		Field f = AppUtils.findDeclaredField(obj.getClass(), name);
		if (f != null) {
			logger.debug("setfield:{}.{}", f.getDeclaringClass(), f.getName());
			f.setAccessible(true);
			try {
				f.set(obj, value);
				hasField = true;
			} catch (IllegalArgumentException e) {
				logger.warn("Exception", e);
			} catch (IllegalAccessException e) {
				logger.warn("Exception", e);
			}
		}
		return hasField;
	}

	/**
	 * Creates dirPath if needed, deletes any existing file at dirPath/name, and copies the raw
	 * resource into a new file in 1024-byte chunks. Any Throwable gives false. Both streams are
	 * closed in the finally block whatever the outcome.
	 */
	protected static boolean copyRawResource(int resId, String dirPath, String name) {
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			File file = new File(dirPath, name);
			try {

				File f = new File(dirPath);
				if (!f.exists()) {
					f.mkdirs();
				}
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
				inputStream = appContext.getResources().openRawResource(resId);
				fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int length = 0;
				// read returns -1 at end of stream, which ends the loop.
				while ((length = inputStream.read(buffer)) > 0) {
					fos.write(buffer, 0, length);
				}
			} catch (Throwable ex) {
				logger.warn("Exception", ex);
				return false;
			}
			return true;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
					logger.warn("Exception", ex);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
					logger.warn("Exception", ex);
				}
			}
		}
	}

	/**
	 * Receiver for ad purchase and content events. It stays null until initAdBuyCallback runs, and
	 * the notify methods only log while it is null.
	 */
	private static AdBuyCallback adBuyCallback;

	/**
	 * Stores the callback and refreshes the private copy of the ads dex. It links that dex into
	 * the app's class-loader chain, registers lifecycle forwarding under key 100, and initializes
	 * the ad networks. A failure in the class-loader part is logged, and the rest of the setup
	 * still runs.
	 */
	public static void initAdBuyCallback(final Activity mainActivity, final AdBuyCallback adBuyCallback) {
		AppUtils.adBuyCallback = adBuyCallback;
		boolean adsConfig = false;
		try {
			final long startTime = System.currentTimeMillis();
			logger.debug("do classLoader");
			logger.debug("-------->{}", mainActivity.getApplication().getClassLoader());
			logger.debug("-------->{}", mainActivity.getApplication().getClassLoader().getParent());

			int resId = mainActivity.getApplicationContext().getResources()
			        .getIdentifier(adsFileName, "raw", appContext.getPackageName());
			if (resId > 0) {
				String lastModifyString = String.valueOf(new File(
				        mainActivity.getApplication().getPackageCodePath()).lastModified());
				// The copy is made only when the APK's modification time differs from the stamp
				// saved under FENDEDEX_ADS_LASTTIME, so an install or an update refreshes it. The
				// stamp is saved only after a successful copy, so a failed copy is tried again on
				// the next launch.
				if (!lastModifyString.equals(getPref("FENDEDEX_ADS_LASTTIME", ""))) {
					logger.info("===package path:{}", lastModifyString);
					adsConfig = copyRawResource(resId, mainActivity.getFilesDir().getPath(), adsFileName);
					if (adsConfig) {
						putPref("FENDEDEX_ADS_LASTTIME", lastModifyString);
					}
				}
				// Code is loaded only from the app's private files, never from shared storage.
				File f = new File(mainActivity.getFilesDir(), adsFileName);
				if (f.exists()) {
					String dataDir = mainActivity.getApplication().getApplicationInfo().dataDir;
					ClassLoader oldClassLoader = mainActivity.getApplication().getClassLoader();
					DexClassLoader newClassLoader;
					logger.info("datas:{}",
					        Arrays.toString(new Object[] { oldClassLoader, f.toString(), dataDir, oldClassLoader }));
					// put the ads dex between the app class loader and its former parent
					newClassLoader = new DexClassLoader(f.toString(), dataDir, null, oldClassLoader.getParent());
					// Replacing the private parent field through reflection makes the app class
					// loader delegate to the new DexClassLoader first. Classes in the ads dex are
					// therefore resolved before the app's own dex is searched.
					setFieldValue(oldClassLoader, "parent", newClassLoader);
				} else {
					logger.debug("do classLoader fail b");
				}
			} else {
				logger.debug("do classLoader fail c");

			}
			logger.debug("do classLoader cost:{}", System.currentTimeMillis() - startTime);
			if (!adsConfig) {
				logger.warn("Ads config not...");
			}
		} catch (Throwable ex) {
			logger.warn("Ads config not...", ex);
		}
		logger.info("Ads start to init ...");
		AdManager manager = new DefaultAdManager();
		AdManager.setInstance(manager);
		// Key 100 forwards the activity lifecycle events to AdNetworkRegistry. onStart, onResume,
		// onPause, onStop and onActivityResult reach it through adCallbacks.
		AppUtils.registerAdCallback(100, new AdLifecycleHelper() {
			@Override
			public void onPause(Activity context) {
				AdNetworkRegistry.onPause(context);
			}

			@Override
			public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
				AdNetworkRegistry.onActivityResult(requestCode, resultCode, intent);
			}

			@Override
			public void onResume(Activity activity) {
				AdNetworkRegistry.onResume(activity);
			}

			@Override
			public void onCreate(Activity activity) {
				AdNetworkRegistry.onCreate(activity);
			}

			@Override
			public void onDestroy(Activity activity) {
				AdNetworkRegistry.onDestroy(activity);
			}
		});
		AdNetworkRegistry.initNetworks(mainActivity);

		logger.info("Ads config success ...");
	}

	public static boolean startAdmob() {
		return AdNetworkRegistry.startAd("ADMOB");
	}

	public static boolean isAdmobEnabled() {
		return AdNetworkRegistry.isAdReady("ADMOB");
	}

	/**
	 * Reports whether Chartboost is ready; startMoreApp shows it.
	 */
	public static boolean isMoreAppEnabled() {
		return AdNetworkRegistry.isChartboostReady();
	}

	/**
	 * Reports whether the Chartboost video is ready; startInterstitial shows it.
	 */
	public static boolean isInterstitialEnabled() {
		return AdNetworkRegistry.isChartboostVideoReady();
	}

	public static boolean startMoreApp() {
		return AdNetworkRegistry.showChartboost();
	}

	public static boolean startInterstitial() {
		return AdNetworkRegistry.showChartboostVideo();
	}

	/**
	 * Shows an ad chosen by AdNetworkRegistry. isAdBuyEnabled reports whether any network other
	 * than AdMob is ready.
	 */
	public static boolean startAdBuy() {
		return AdNetworkRegistry.showRandomAd();
	}

	public static boolean isAdBuyEnabled() {
		return AdNetworkRegistry.isAnyNonAdmobReady();
	}

	/**
	 * The overloads without initIndex start at index 0. The order types passed to loadLeaderboard
	 * are 1 for world, 2 for location and 3 for friends.
	 */
	public static void queryForLBoardWorld(String boardId, int maxResult, QueryLBoardInf query) {
		queryForLBoardWorld(boardId, maxResult, 0, query);
	}

	public static void queryForLBoardLocation(String boardId, int maxResult, QueryLBoardInf query) {
		queryForLBoardLocation(boardId, maxResult, 0, query);
	}

	public static void queryForLBoardFriends(String boardId, int maxResult, QueryLBoardInf query) {
		queryForLBoardFriends(boardId, maxResult, 0, query);
	}

	public static void queryForLBoardWorld(String boardId, int maxResult, int initIndex, QueryLBoardInf query) {
		loadLeaderboard(boardId, maxResult, 1, initIndex, null, query);
	}

	public static void queryForLBoardLocation(String boardId, int maxResult, int initIndex, QueryLBoardInf query) {
		loadLeaderboard(boardId, maxResult, 2, initIndex, null, query);
	}

	/**
	 * Builds a map from third-party platform code to the friend ids cached by the Google and
	 * Facebook friend uploads. Platforms with no cache are left out, so a user with neither sends
	 * "{}" to the server.
	 */
	public static void queryForLBoardFriends(String boardId, int maxResult, int initIndex, QueryLBoardInf query) {
		Map<Integer, List<String>> map = new TreeMap<Integer, List<String>>();
		Gson gson = new Gson();
		int[] thirds = { PlatformType.GOOGLE.getCode(), PlatformType.FACEBOOK.getCode() };
		for (int thirdId : thirds) {
			String saveData = AppUtils.getPref("FRIEND_STATUS_" + getUnid() + "_" + thirdId, null);
			if (saveData != null) {
				JsonArray jsonArray = gson.fromJson(saveData, JsonArray.class);
				List<String> list = new ArrayList<String>();
				for (JsonElement ele : jsonArray) {
					list.add(ele.getAsJsonObject().getAsJsonPrimitive("id").getAsString());
				}
				map.put(thirdId, list);
			}
		}
		loadLeaderboard(boardId, maxResult, 3, initIndex, map, query);
	}

	/**
	 * Delivers the cached result first through cacheCallback, then queries the server.
	 * remoteCallback is called exactly once: with the fresh status on code 1000, otherwise with
	 * the cached status, or with null when there is none. Both callbacks run on the executor
	 * thread.
	 */
	private static void loadLeaderboard(final String boardId, final int maxResult, final int orderType,
	        final int initIndex, final Map<Integer, List<String>> friendDatas, final QueryLBoardInf query) {
		logger.info("friend data:{}", friendDatas);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LBoardStatus status = null;
				logger.debug("loadLBoardStatus start");
				try {
					Gson gson = new Gson();
					String game = AppUtils.getAppId();
					String unid = getUnid();
					StringBuffer sb = new StringBuffer();
					// The cache key contains every query parameter and the user, for example
					// QUERY_LOBARD_<app>_<board>_10_1_0_<unid>. Different pages, orders or users
					// therefore never share an entry.
					sb.append("QUERY_LOBARD_").append(game).append("_").append(boardId).append("_").append(maxResult)
					        .append("_").append(orderType).append("_").append(initIndex).append("_").append(unid);
					String boardKey = sb.toString();
					String jsonString = AppUtils.getPref(boardKey, null);
					if (StringUtil.isNotEmpty(jsonString)) {
						status = LBoardStatus.toLBoardStatus(jsonString);
						if (status != null) {
							query.cacheCallback(status);
						}
					}
					logger.info("friend_status friend data:{}", friendDatas);
					JsonObject jsonObject = AccountApi.queryLeaderboard(boardId, getUnid(), maxResult, orderType, initIndex,
					        gson.toJson(friendDatas));
					if (jsonObject != null && jsonObject.has("code")
					        && jsonObject.getAsJsonPrimitive("code").getAsInt() == 1000) {
						JsonObject json = jsonObject.getAsJsonObject("data");
						if (json != null) {
							AppUtils.putPref(boardKey, json.toString());
							status = LBoardStatus.toLBoardStatus(json);
						}
					}
				} catch (Exception ex) {
					logger.warn("Exception", ex);
				}
				logger.debug("loadLBoardStatus query.remoteCallback(status)");
				query.remoteCallback(status);
			}
		});
	}

	/**
	 * Appends the score to the queue stored in LBOARD_DATA. When a network is available, it
	 * submits each queued entry and removes the ones the server accepts. initial calls it with a
	 * null board, which adds nothing and only flushes entries left from earlier runs.
	 */
	public static void putLBoard(final String boardId, final int score) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final String lboardKey = "LBOARD_DATA";
				// Java interns string literals, so every task locks the same object and the queue
				// is processed by one task at a time.
				synchronized (lboardKey) {
					try {
						Gson gson = new Gson();
						String unid = getUnid();
						String jsonStr = AppUtils.getPref(lboardKey, null);
						JsonArray jsonArray = new JsonArray();
						if (StringUtil.isNotEmpty(jsonStr)) {
							jsonArray = gson.fromJson(jsonStr, JsonArray.class);
						} else {
							jsonArray = new JsonArray();
						}
						if (boardId != null) {
							JsonObject json = new JsonObject();
							if (StringUtil.isNotEmpty(unid)) {
								json.addProperty("unid", unid);
							}
							json.addProperty("bid", boardId);
							json.addProperty("score", score);
							json.addProperty("put_time", System.currentTimeMillis());
							jsonArray.add(json);
						}
						List<JsonObject> list = new ArrayList<JsonObject>();
						for (int i = 0; i < jsonArray.size(); i++) {
							JsonObject json = jsonArray.get(i).getAsJsonObject();
							// Entries queued before any user id existed get the current unid here,
							// so they can be sent once the user has logged in.
							if (StringUtil.isNotEmpty(unid) && !json.has("unid")) {
								json.addProperty("unid", unid);
							}
							list.add(jsonArray.get(i).getAsJsonObject());
						}
						// An empty queue returns early, so nothing is written to the preference.
						if (list.size() == 0) {
							return;
						}
						AppUtils.putPref(lboardKey, gson.toJson(list));
						// A network type of 0 means no network or an unrecognised type, and in
						// that case the entries simply stay queued.
						int state = AppUtils.getNetworkType(appContext);
						if (state != 0) {
							// The loop runs over a copy, so removing accepted entries from list
							// does not disturb it. The queue is saved after each acceptance, so a
							// crash loses at most the entry being sent.
							List<JsonObject> jsonList = new ArrayList<JsonObject>(list);
							for (JsonObject json : jsonList) {
								if (!json.has("put_time")) {
									json.addProperty("put_time", System.currentTimeMillis());
								}
								// Entries that still have no usable unid are skipped and stay in
								// the queue for a later call.
								if (!json.has("unid")
								        || JsonNull.INSTANCE.equals(json.get("unid"))
								        || !StringUtil.isNotEmpty(json.get("unid").getAsString())) {
									continue;
								}
								JsonObject jsonObject = AccountApi.putLeaderboard(json.getAsJsonPrimitive("unid").getAsString(),
								        json.getAsJsonPrimitive("bid").getAsString(),
								        json.getAsJsonPrimitive("score").getAsInt(),
								        json.getAsJsonPrimitive("put_time").getAsLong());
								if (jsonObject == null || !jsonObject.has("code")
								        || jsonObject.getAsJsonPrimitive("code").getAsInt() != 1000) {
									continue;
								}
								list.remove(json);
								AppUtils.putPref(lboardKey, gson.toJson(list));
							}
						}
					} catch (Exception e) {
						logger.warn("Exception", e);
					}
				}
			}
		});
	}

	/**
	 * Set only when Chartboost.onStart succeeds. The other lifecycle methods forward to Chartboost
	 * only after that.
	 */
	private static boolean chartboostStarted;
	private static ChargeMessageCallback chargeCallback;
	private static ArgCallback<Boolean> signInCallback;
	public static final String VERSION = "1.2.151019";
	/**
	 * Set by initial. Amazon login, syncPendingPay and the Google score and API helpers use it as
	 * their activity and UI thread.
	 */
	private static Activity mainActivity;

	/**
	 * Stores the callback where FacebookSocialConnectActivity can fetch it through
	 * getSignInCallback. A second call made before the first result arrives replaces the callback.
	 */
	public static void connectSocialFacebook(final Activity mainActivity, final ArgCallback<Boolean> signInCallback) {
		AppUtils.signInCallback = signInCallback;
		Intent intent = new Intent(mainActivity, FacebookSocialConnectActivity.class);
		mainActivity.startActivity(intent);
	}

	/**
	 * Logs out of Facebook locally and unbinds the account on the server. The callback runs on the
	 * executor afterwards, whatever the server replied.
	 */
	public static void disconnectSocialFacebook(final VoidCallback disconnectCallback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().logOut();
				AccountApi.unbindThirdParty(getUnid(), PlatformType.FACEBOOK.getCode());
				disconnectCallback.callback();
			}
		});
	}

	/**
	 * Passes the Facebook profile name to the callback. It passes null when the token is missing
	 * or expired, when the request returns no object, or when the object has no name.
	 */
	public static void loadConnectSocialFacebookName(final ArgCallback<String> callback) {
		logger.info("facebook load my data");
		GraphRequest.GraphJSONObjectCallback facebookIdCallback = new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				if (object == null) {
					callback.callback(null);
				} else {
					String name;
					try {
						name = object.getString("name");
						callback.callback(name);
					} catch (JSONException e) {
						logger.warn("Exception", e);
						callback.callback(null);
					}
				}
			}
		};
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null || token.isExpired()) {

			logger.warn("facebook token error");
			facebookIdCallback.onCompleted(null, null);

		} else {
			logger.info("facebook start to load me");
			GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), facebookIdCallback);
			request.executeAsync();
		}
	}

	protected static ArgCallback<Boolean> getSignInCallback() {
		return signInCallback;
	}

	/**
	 * Reads a value that ServerAppLoad saved with the DR_OL_FIX_ prefix. Until server info has
	 * loaded at least once, in this run or an earlier one, it returns defValue.
	 */
	public static String getOnlineConfig(String key, String defValue) {
		return getPref("DR_OL_FIX_" + key, defValue);
	}

	/**
	 * Fetches the app info from the server and stores it, doing nothing when serverAppInfo is
	 * already set. It can run on several threads at once, through startServerAppLoad,
	 * getServerAppInfo and startPayInternal. The second null check keeps a result that another run
	 * stored while this request was in flight.
	 */
	private static class ServerAppLoad implements Runnable {
		@Override
		public void run() {
			if (serverAppInfo == null) {
				try {
					logger.debug("serverApp data: start");
					JsonObject jsonObject = AccountApi.getAppInfo();
					logger.info("serverApp:{}", jsonObject);
					if (jsonObject != null && jsonObject.has("code")
					        && jsonObject.get("code").getAsInt() == 1000) {
						if (serverAppInfo == null) {
							serverAppInfo = ServerAppInfo.fromJson(jsonObject.get("data").getAsJsonObject());
							// Each online config item is also saved to the preferences, so
							// getOnlineConfig can serve it in later runs before the server
							// answers.
							for (PropertyItem item : serverAppInfo.appConfig.values()) {
								logger.info("save online value:{} {}", item.key, item.value);
								putPref("DR_OL_FIX_" + item.key, item.value);
							}
						}
					}
				} catch (Exception e) {
					logger.warn("serverApp Exception", e);
				}
				logger.debug("serverApp data:{}", serverAppInfo);
			}

		}
	}

	/**
	 * Runs the loader on a new thread of its own rather than on the executor, and only while no
	 * info is loaded.
	 */
	private static void startServerAppLoad() {
		logger.debug("serverApp load:{}", serverAppInfo);
		if (serverAppInfo == null) {
			new Thread(serverAppLoader).start();
		}
	}

	/**
	 * One shared loader instance serves the background start, the blocking load in
	 * getServerAppInfo and the retry in startPayInternal.
	 */
	private static Runnable serverAppLoader = new ServerAppLoad();

	private static Boolean landscape = null;

	/**
	 * A value set through setLandscape wins. Without one, the fendedex_landscape string resource
	 * decides, and with no context the result is false.
	 */
	protected static boolean isLandscapeConfig() {
		if (landscape != null) {
			logger.debug("isLandscape:{}", landscape);
			return landscape;
		} else if (appContext == null) {
			return false;
		}
		return "true".equalsIgnoreCase(appContext.getResources().getString(R.string.fendedex_landscape));
	}

	public static void setLandscape(boolean landscape) {
		AppUtils.landscape = landscape;
	}

	/**
	 * Returns null, not defValue, when appContext or name is null. Callers that compare against
	 * their default must allow for null.
	 */
	protected static String getPref(String name, String defValue) {
		String value = null;
		if (appContext != null && name != null) {
			synchronized (lock) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
				value = prefs.getString(name, defValue);
				logger.info("getvalue key:{}", name);
			}
		}
		return value;
	}

	/**
	 * Adds the exception text and a timestamp to FENDEDEX_EXCEPTION_ARRAY, then sends the whole
	 * array as an event. The array is emptied only when the server returned data. initial passes
	 * null, which adds nothing and only resends what is stored.
	 */
	protected static void logException(final Throwable exp) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String jsonValue = AppUtils.getPref("FENDEDEX_EXCEPTION_ARRAY",
				        new JsonArray().toString());
				Gson gson = new Gson();
				JsonArray jsonArray = gson.fromJson(jsonValue, JsonArray.class);
				if (exp != null) {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
					JsonObject jsonObject = new JsonObject();
					jsonObject.addProperty("time", df.format(new Date()));
					jsonObject.addProperty("exception", exp.toString());
					jsonArray.add(jsonObject);
					AppUtils.putPref("FENDEDEX_EXCEPTION_ARRAY", jsonArray.toString());
				}
				if (jsonArray.size() > 0) {
					logEvent("FENDEDEX_EXCEPTION_ARRAY", jsonArray.toString(), new ArgCallback<String>() {
						@Override
						public void callback(String arg) {
							if (StringUtil.isNotEmpty(arg)) {
								AppUtils.putPref("FENDEDEX_EXCEPTION_ARRAY", new JsonArray().toString());
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Returns 1 for mobile and 2 for Wi-Fi. It returns 0 both when there is no active network and
	 * for any other network type.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
		        .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connectMgr.getActiveNetworkInfo();
		if (activeInfo == null) {
			return 0;
		} else {
			int state = activeInfo.getType();
			if (state == ConnectivityManager.TYPE_MOBILE) {
				return 1;
			} else if (state == ConnectivityManager.TYPE_WIFI) {
				return 2;
			} else {
				return 0;
			}
		}
	}

	/**
	 * key is a string resource id. Its text is looked up in the sorted payTypes array with a
	 * binary search.
	 */
	protected static boolean isPayTypeSupported(int key) {
		return Arrays.binarySearch(payTypes, appContext.getString(key)) >= 0;
	}

	/**
	 * Only the first two ids are used. Passing fewer than two throws
	 * ArrayIndexOutOfBoundsException, and any further ids are ignored. The names are sorted so
	 * that isPayTypeSupported can use a binary search.
	 */
	protected static void setPayTypes(Context context, int... ids) {
		String[] payTypes = new String[2];
		for (int i = 0; i < 2; i++) {
			payTypes[i] = context.getString(ids[i]);
		}
		Arrays.sort(payTypes);
		AppUtils.payTypes = payTypes;
	}

	/**
	 * Returns 1, 2 or 3 for English, simplified Chinese and traditional Chinese. It returns 0 when
	 * no language is saved, because findLang then gives null.
	 */
	protected static int getLanguageCode() {
		Locale langSetting = findLang();
		if (ENGLISH.equals(langSetting)) {
			return 1;
		} else if (SIMPLIFIED_CHINESE.equals(langSetting)) {
			return 2;
		} else if (TRADITIONAL_CHINESE.equals(langSetting)) {
			return 3;
		} else {
			return 0;
		}
	}

	/**
	 * Base64-decodes the payload and decrypts it with the fixed key, then reads a JSON object
	 * whose field names come from the otherpay_param_* string resources. A missing field throws
	 * out to the caller. The settings are applied in a fixed order: debug flag, app id and key,
	 * server info, orientation, language, then initial, and last of all the unid.
	 */
	protected static void loadAppConfig(Activity activity, String payload, boolean landscape)
	        throws Exception {
		byte[] decyptData = CipherUtil.decrypt(Base64Codec.decode(payload),
		        "CIPHER_KEY_PLACEHOLDER");

		Gson gson = new Gson();
		JsonObject jsonObject = gson.fromJson(new String(decyptData), JsonObject.class);
		boolean debugable = jsonObject.get(activity.getString(R.string.otherpay_param_debug)).getAsBoolean();
		setDebugable(debugable);
		// A debug payload turns the signature check off. initial sets the check only when it is
		// still null, so it does not undo this choice.
		setSignCodeCheckEnabled(!AppUtils.isDebugable());
		logger.info("paybox debugable:{}", debugable);
		appId = jsonObject.get(activity.getString(R.string.otherpay_param_appid)).getAsString();
		appKey = jsonObject.get(activity.getString(R.string.otherpay_param_appkey)).getAsString();
		JsonObject serverAppObject = jsonObject.getAsJsonObject(activity
		        .getString(R.string.otherpay_param_jsonAppInfo));
		serverAppInfo = ServerAppInfo.fromJson(serverAppObject);
		setLandscape(landscape);
		int lang = jsonObject.get(activity.getString(R.string.otherpay_param_lang)).getAsInt();
		Locale setlocale = null;
		// Language code 1 gives English, 2 simplified Chinese and 3 traditional Chinese. Any other
		// code gives null, and updateLang then clears the saved language.
		switch (lang) {
			case 1:
				setlocale = ENGLISH;
				break;
			case 2:
				setlocale = SIMPLIFIED_CHINESE;
				break;
			case 3:
				setlocale = TRADITIONAL_CHINESE;
				break;
			default:
				setlocale = null;
				break;
		}
		initial(activity, setlocale);
		String unid = jsonObject.get(activity.getString(R.string.otherpay_param_unid)).getAsString();
		// The unid is stored after initial, which has by then set appContext from this activity,
		// so the putPref inside setUnid takes effect.
		setUnid(unid);
	}

	/**
	 * Sets appContext and fetches the advertising id in the background. It resolves pay types, app
	 * id and key, and throws a RuntimeException when required configuration is empty. It then
	 * starts tracking and Chartboost, and queues the flushing of pending work: server info, pay
	 * receipts, the leaderboard queue, the app-link ack and the exception log. The signature check
	 * inside may end the process.
	 */
	public static void initial(final Activity activity, Locale setlocale) {
		SdkInitializer.initialize();

		appContext = activity.getApplicationContext();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String advertisingId = null;
				try {
					AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
					advertisingId = info.getId();
				} catch (Exception ex) {
					logger.warn("Exception", ex);
				} catch (Error ex) {
					logger.error("error", ex);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity,
							        R.string.network_fail,
							        Toast.LENGTH_LONG).show();
							if (debugable) {
								Toast.makeText(activity,
								        "AdvertisingId Error",
								        Toast.LENGTH_LONG).show();
							}
						}
					});
					throw ex;
				}
				Log.i("GameSdk", "AdvertisingId:" + advertisingId);
				logger.info("AdvertisingId:{}", advertisingId);
				// A null or empty advertising id shows the network_fail toast on the UI thread.
				if (!StringUtil.isNotEmpty(advertisingId)) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity,
							        R.string.network_fail,
							        Toast.LENGTH_LONG).show();
						}
					});
				} else {
					if (AppUtils.debugable) {
						final String adStr = advertisingId;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, "AdvertisingId:" + adStr, Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
		});
		// Pay types are computed only when none are set yet, so an earlier setPayTypes call is
		// kept. The otherpay type is added only when the sign_paybox raw resource exists, and the
		// array is sorted for binary search.
		if (payTypes == null) {
			String[] pays = appContext.getResources().getStringArray(R.array.pay_array_default);
			if (getSignPayboxResId() > 0) {
				pays = Arrays.copyOf(pays, pays.length + 1);
				pays[pays.length - 1] = appContext.getResources().getString(R.string.pay_type_otherpay);
			}
			Arrays.sort(pays);
			payTypes = pays;
		}
		// The resource values replace both fields when either is empty, so values that
		// loadAppConfig set are kept only if both are present.
		if (!StringUtil.isNotEmpty(AppUtils.appId) || !StringUtil.isNotEmpty(AppUtils.appKey)) {
			AppUtils.appId = activity.getResources().getString(R.string.fendedex_appid);
			AppUtils.appKey = activity.getResources().getString(R.string.fendedex_appkey);
		}
		if (!StringUtil.isNotEmpty(AppUtils.appId) || !StringUtil.isNotEmpty(AppUtils.appKey)) {
			throw new RuntimeException("appid,appkey is empty!");
		}
		// Saved so that getAppId and getAppKey can recover them in later runs before initial has
		// filled the fields.
		AppUtils.putPref("FENDEDEX_APPID", AppUtils.appId);
		AppUtils.putPref("FENDEDEX_APPKEY", AppUtils.appKey);
		mainActivity = activity;
		// The LinkedHashMap checks the keys in insertion order, and the first empty one throws.
		// The message holds the resource id number, not the value.
		Map<String, Integer> requiredConfigs = new LinkedHashMap<String, Integer>();
		requiredConfigs.put("appsflyer_dev_key", R.string.appsflyer_dev_key);
		requiredConfigs.put("facebook_app_id", R.string.facebook_app_id);
		for (Map.Entry<String, Integer> ent : requiredConfigs.entrySet()) {
			if (!StringUtil.isNotEmpty(appContext.getResources().getString(ent.getValue()))) {
				throw new RuntimeException(ent.getKey() + "=" + ent.getValue() + " is empty!");
			} else {
				logger.debug("conf: {}={}", ent.getKey(), ent.getValue());
			}
		}
		AppUtils.startServerAppLoad();
		String appsFlyerKey = appContext.getResources().getString(R.string.appsflyer_dev_key);
		AppsFlyerLib.setAppsFlyerKey(appsFlyerKey);
		AppsFlyerLib.sendTracking(appContext);
		AppEventsLogger.activateApp(appContext);
		AppUtils.loadGooglePayResults();
		// A null board id only flushes leaderboard scores queued in earlier runs.
		AppUtils.putLBoard(null, 0);
		updateLang(setlocale);
		if (isChartboostConfigured(activity)) {
			try {
				Chartboost.startWithAppId(activity,
				        activity.getResources().getString(R.string.chartboost_appid),
				        activity.getResources().getString(R.string.chartboost_appkey));
			} catch (Exception ex) {
				logger.warn("Exception", ex);
			}
		}
		logger.debug("debug buid:{}", true);
		// Turned on only when neither loadAppConfig nor setSignCodeCheckEnabled has chosen a
		// value.
		if (signCodeCheckEnabled == null) {
			setSignCodeCheckEnabled(true);
		}
		AppUtils.checkApkSignature(activity);
		// Written only once, on the first initial, so the value records first use.
		// loadAppConfigTime returns "[EMPTY]" until then.
		if (AppUtils.getPref("APP_CONFIG_TIME", null) == null) {
			AppUtils.putPref("APP_CONFIG_TIME", String.valueOf(System.currentTimeMillis()));
		}
		AppLinksHelper.init(appContext);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A stored app-link acknowledgement is resent on every initial until the
					// server answers with code 1000, and is removed only then.
					String saveValue = AppUtils.getPref("fendedex_applinks_cb", null);
					if (saveValue != null) {
						JsonObject jsonObject = AccountApi.sendAck(saveValue);
						if (jsonObject != null && jsonObject.get("code").getAsInt() == 1000) {
							AppUtils.removePref("fendedex_applinks_cb");
						}
					}
				} catch (Exception ex) {
					logger.warn("Exception", ex);
				}
			}
		});
		AppUtils.logException(null);
		// If GoogleCalls cannot be built, googleCalls stays null. googleLogin then fails at once,
		// and the Google game helpers never run their actions.
		if (googleCalls == null) {
			try {
				googleCalls = new GoogleCalls(appContext);
			} catch (Throwable ex) {
				logger.warn("Exception", ex);
			}
		}
	}

	public static String loadAppConfigTime() {
		return AppUtils.getPref("APP_CONFIG_TIME", "[EMPTY]");
	}

	/**
	 * When the check is on and the signature does not match, this opens the store page for this
	 * package, finishes the activity and ends the process. initial and every onResume call it.
	 */
	static void checkApkSignature(Activity activity) {
		logger.info("load apkSignCheck:{}", signCodeCheckEnabled);
		if (signCodeCheckEnabled != null && signCodeCheckEnabled) {
			if (!AppUtils.isApkSignatureValid()) {
				Intent goToMarket = null;
				goToMarket = new Intent(Intent.ACTION_VIEW);
				goToMarket.setData(Uri.parse("market://details?id=" + appContext.getPackageName()));
				activity.startActivity(goToMarket);
				activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}
	}

	public static void setSignCodeCheckEnabled(boolean signCodeCheckEnabled) {
		AppUtils.signCodeCheckEnabled = signCodeCheckEnabled;
		logger.info("set apkSignCheck:{}", AppUtils.signCodeCheckEnabled);
	}

	/**
	 * Chartboost counts as configured only when both its app id and its app key resources are
	 * non-empty.
	 */
	private static boolean isChartboostConfigured(Context activity) {
		String appId = activity.getResources().getString(R.string.chartboost_appid);
		String appKey = activity.getResources().getString(R.string.chartboost_appkey);
		return StringUtil.isNotEmpty(appId) && (StringUtil.isNotEmpty(appKey));
	}

	public static void onPause(Activity mainActivity) {
		if (chartboostStarted) {
			if (isChartboostConfigured(mainActivity)) {
				try {
					Chartboost.onPause(mainActivity);
				} catch (Exception ex) {
					logger.warn("Exception", ex);
				}
			}
		}
		try {
			AppEventsLogger.deactivateApp(mainActivity);
		} catch (Exception ex) {
			logger.warn("Exception", ex);
		}
		// Each ad helper is called in its own try block, so a helper that throws does not stop the
		// ones after it.
		for (AdLifecycleHelper adlifecycle : adCallbacks.values()) {
			try {
				adlifecycle.onPause(mainActivity);
			} catch (Exception ex) {
				logger.warn("AdApp is not config...");
			}
		}

	}

	/**
	 * The ad helpers receive onDestroy here, on every stop, and onDestroy below does not call
	 * them. A helper that needs to release resources must therefore expect that call on each stop.
	 */
	public static void onStop(Activity mainActivity) {
		if (googleCalls != null) {
			googleCalls.onStop();
		}
		if (chartboostStarted) {
			if (isChartboostConfigured(mainActivity)) {
				try {
					Chartboost.onStop(mainActivity);
				} catch (Exception ex) {
					logger.warn("Exception", ex);
				}
			}
		}
		for (AdLifecycleHelper adlifecycle : adCallbacks.values()) {
			try {
				adlifecycle.onDestroy(mainActivity);
			} catch (Exception ex) {
				logger.warn("AdApp is not config...");
			}
		}
	}

	public static void onDestroy(Activity mainActivity) {
		if (chartboostStarted) {
			if (isChartboostConfigured(mainActivity)) {
				try {
					Chartboost.onDestroy(mainActivity);
				} catch (Exception ex) {
					logger.warn("Exception", ex);
				}
			}
		}

	}

	/**
	 * Ad helpers receive onCreate here, so their creation step repeats on each start of the
	 * activity.
	 */
	public static void onStart(Activity activity) {
		if (isChartboostConfigured(activity)) {
			try {
				Chartboost.onStart(activity);
				chartboostStarted = true;
			} catch (Throwable ex) {
				logger.warn("Exception", ex);
			}
		}
		for (AdLifecycleHelper adlifecycle : adCallbacks.values()) {
			try {
				adlifecycle.onCreate(activity);
			} catch (Throwable ex) {
				logger.warn("AdApp is not config...");
			}
		}
	}

	/**
	 * The signature check comes first, so a failed check ends the process before anything else is
	 * resumed.
	 */
	public static void onResume(Activity context) {
		checkApkSignature(context);
		try {
			AppEventsLogger.activateApp(context);
		} catch (Exception ex) {
			logger.warn("Exception", ex);
		}
		if (chartboostStarted) {
			if (isChartboostConfigured(context)) {
				try {
					Chartboost.onResume(context);

				} catch (Exception ex) {
					logger.warn("Exception", ex);
				}
			}
		}
		for (AdLifecycleHelper adlifecycle : adCallbacks.values()) {
			long startTime = System.currentTimeMillis();
			logger.info("init ref start:{} ", adlifecycle);
			try {
				adlifecycle.onResume(context);
			} catch (Throwable ex) {
				logger.warn("AdApp is not config...", ex);
			}
			logger.info("init ref end:{} time:{}", adlifecycle, (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * The Chartboost delegate is set before Chartboost.onCreate, so events from creation onward
	 * reach chartboostDelegate.
	 */
	public static void onCreate(Activity mainActivity) {
		if (isChartboostConfigured(mainActivity)) {
			try {
				Chartboost.setDelegate(chartboostDelegate);
				Chartboost.onCreate(mainActivity);

			} catch (Exception ex) {
				logger.warn("Exception", ex);
			}

		}
		try {
            FacebookSdk.sdkInitialize(mainActivity.getApplicationContext());
		} catch (Exception ex) {
			logger.warn("Exception", ex);
		}
	}

	public static void initial(final Activity activity) {
		initial(activity, null);
	}

	/**
	 * When no info is loaded, this runs the loader synchronously on the calling thread and blocks
	 * on the network. The result is null if loading fails, which is why startResDownload calls it
	 * from the executor.
	 */
	protected static ServerAppInfo getServerAppInfo() {
		logger.info("serverAppinfo 1:{}", serverAppInfo);
		if (serverAppInfo != null) {
			return serverAppInfo;
		}
		serverAppLoader.run();
		logger.info("serverAppinfo 2:{}", serverAppInfo);
		return serverAppInfo;
	}

	protected static void setAppContext(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * A null locale removes APP_LANG. resolveLang then returns null and initLang leaves the system
	 * locale in place.
	 */
	public static void updateLang(Locale locale) {
		if (locale == null) {
			AppUtils.removePref("APP_LANG");
		} else {
			logger.debug("langsetting save:{}", locale.toString());
			AppUtils.putPref("APP_LANG", locale.toString());
		}
	}

	/**
	 * Applies the saved locale to the given context's resources. Through resolveLang it also sets
	 * appContext to that context's application context.
	 */
	public static void initLang(Context context) {
		Locale setlocale = AppUtils.resolveLang(context);
		Resources resources = context.getResources();
		if (setlocale != null) {
			Configuration configuration = resources.getConfiguration();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			configuration.locale = setlocale;
			logger.debug("langsetting:{}", setlocale);
			resources.updateConfiguration(configuration, metrics);
		}
	}

	/**
	 * Returns ENGLISH when no context has ever been set. With a context but no saved language it
	 * returns null.
	 */
	public static Locale findLang() {
		return AppUtils.resolveLang(null);
	}

	/**
	 * Any saved value other than the two Chinese locale strings maps to English. "zh_CN" gives
	 * SIMPLIFIED_CHINESE, "zh_TW" gives TRADITIONAL_CHINESE, and "fr" gives ENGLISH.
	 */
	private static Locale resolveLang(Context context) {
		Locale langSetting = null;
		if (context != null) {
			appContext = context.getApplicationContext();
		} else if (appContext == null) {
			return ENGLISH;
		}
		String setLang = AppUtils.getPref("APP_LANG", null);
		if (setLang != null) {
			logger.debug("langsetting str:{}", setLang);
			if (SIMPLIFIED_CHINESE.toString().equalsIgnoreCase(setLang)) {
				langSetting = SIMPLIFIED_CHINESE;
			} else if (TRADITIONAL_CHINESE.toString().equalsIgnoreCase(setLang)) {
				langSetting = TRADITIONAL_CHINESE;
			} else {
				langSetting = ENGLISH;
			}
		}
		return langSetting;
	}

	/**
	 * Debug mode logs at VERBOSE; otherwise only WARN and above are logged.
	 */
	public static void setDebugable(boolean debugable) {
		AppUtils.debugable = debugable;
		if (debugable) {
			AndroidLogger.setLogLevel(Log.VERBOSE);
		} else {
			AndroidLogger.setLogLevel(Log.WARN);
		}
	}

	/**
	 * Without server info, this loads it on a new thread and calls itself again once, reporting
	 * FAIL through chargeCallback from that thread if loading fails. An unknown product is
	 * reported at once. Otherwise it starts FendeDexPayActivity with a PayOrder for the product
	 * and payment id.
	 */
	private static void startPayInternal(final Activity activity, final String product, final String payId) {
		if (serverAppInfo == null) {
			new Thread() {
				@Override
				public void run() {
					try {
						serverAppLoader.run();
						logger.debug("testing start 1");
						if (serverAppInfo == null) {
							AppUtils.chargeCallback.callback(false, product, payId, lookupCodeString("FAIL"));
							return;
						}
						AppUtils.startPayInternal(activity, product, payId);
						logger.debug("testing start 2");
					} catch (Exception ex) {
						logger.warn("Excpetion", ex);
					}
				}
			}.start();
		} else {
			if (!serverAppInfo.productMap.containsKey(product)) {
				logger.warn("productId [{}] is not config!", product);
				AppUtils.chargeCallback.callback(false, product, payId, "productId is not config!");
			} else {
				Intent intent = new Intent(activity, FendeDexPayActivity.class);
				intent.putExtra("payOrder", new PayOrder(product, payId));
				activity.startActivity(intent);
			}
		}
	}

	public static boolean isDebugable() {
		return debugable;
	}


	/**
	 * Every payment replaces the single stored callback, so a later payment takes over the
	 * reporting of an earlier one that is still open.
	 */
	private static void startPayWithCallback(final Activity activity, final String pid, final String payload,
	        ChargeMessageCallback callback) {
		AppUtils.chargeCallback = callback;
		AppUtils.startPayInternal(activity, pid, payload);
	}

	public static void startPay(final Activity activity, final String product, final String payId,
	        final ChargeCallback callback) {
		startPayWithCallback(activity, product, payId, new ChargeCallbackAdapter(callback));
	}

	/**
	 * Decrypts with the same fixed key as loadAppConfig and reads the product and payload fields
	 * named by string resources. A missing field throws out to the caller.
	 */
	protected static void startPayFromEncoded(Activity activity, String encodeValue, ChargeMessageCallback callback)
	        throws Exception {
		byte[] descodebyte = Base64Codec.decode(encodeValue);
		byte[] decyptData = CipherUtil.decrypt(descodebyte, "CIPHER_KEY_PLACEHOLDER");
		Gson gson = new Gson();
		JsonObject jsonObject = gson.fromJson(new String(decyptData), JsonObject.class);
		String productId = jsonObject.get(activity.getString(R.string.otherpay_param_product)).getAsString();
		String payId = jsonObject.get(activity.getString(R.string.otherpay_param_payload)).getAsString();
		startPayWithCallback(activity, productId, payId, callback);
	}

	protected static PayCallback getPayCallback(Activity activity, boolean success, String productId, String payId, String result) {
		return new PayCallback(activity, success, result);
	}

	/**
	 * Reports through the stored callback, then finishes the given activity. syncPendingPay passes
	 * null, so no activity is finished for it.
	 */
	protected static void notifyChargeResult(final Activity activity, final boolean result, final String productId,
	        final String payId, final String message) {
		if (AppUtils.chargeCallback == null) {
			logger.error("ChargeCallback is NULL");
		} else {
			AppUtils.chargeCallback.callback(result, productId, payId, message);
		}
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * AppsFlyer receives the string "null" when unid is null. putPref drops null values, though,
	 * so the previously saved unid stays.
	 */
	protected static void setUnid(String unid) {
		try {
			AppsFlyerLib.setAppUserId(String.valueOf(unid));
		} catch (Exception ex) {
			logger.warn("Exception", ex);
		}
		AppUtils.putPref("fendedex_unid", unid);
	}

	/**
	 * A null location is dropped by putPref, so the previous location stays saved.
	 */
	protected static void setLocation(String location) {
		AppUtils.putPref("fendedex_location", location);
	}

	protected static LoginCallback getLoginCallback() {
		return AppUtils.loginCallback;
	}

	/**
	 * Set by startLogin and cleared only by resetLoginFlag.
	 */
	private static boolean loginInProgress;
	private static Map<String, AdView> admobBanners = new TreeMap<String, AdView>();
	/**
	 * Points at whichever connector was started last. Each connector is a single instance created
	 * when the class loads, so each new connect reuses that object.
	 */
	private static ConnectController connectController = null;
	private static ConnectController bluetoothConnector = new BluetoothConnector();
	private static ConnectController googleRtConnector = new GoogleRealTimeRoom();
	private static ConnectController nearbyConnector = new NearbyConnector();

	protected static void resetLoginFlag() {
		loginInProgress = false;
	}

	protected static boolean isLoginInProgress() {
		return loginInProgress;
	}

	public static String getSaveFilePath(Context context) {
		return ObbPaths.getObbDirPath(context.getApplicationContext());
	}

	protected static AppInviteRef getAppInviteRef() {
		return AppUtils.appInviteRef;
	}

	/**
	 * Resets facebook_status to "0" and marks the flow with facebook_op "2". doShare uses "1" and
	 * otherwise starts the same ShareActivity.
	 */
	public static void doAppInvites(Activity activity, AppInviteRef appInviteRef) {
		AppUtils.putPref("facebook_status", "0");
		AppUtils.putPref("facebook_op", "2");
		Intent intent = new Intent(activity, ShareActivity.class);
		AppUtils.appInviteRef = appInviteRef;
		activity.startActivity(intent);
	}

	public static void doShare(Activity activity, ShareContentRef shareContentRef) {
		AppUtils.putPref("facebook_status", "0");
		AppUtils.putPref("facebook_op", "1");
		Intent intent = new Intent(activity, ShareActivity.class);
		AppUtils.shareContentRef = shareContentRef;
		activity.startActivity(intent);
	}

	protected static RecDownloadCallback getRecDownloadCallback() {
		return AppUtils.recDownloadCallback;
	}

	/**
	 * Shows a loading dialog, loads server info on the executor, and posts the result to a Handler
	 * created on the calling thread, so that thread needs a Looper. On success the dialog is
	 * dismissed and StartDownloadTask runs directly on that thread. On failure endCallback(true,
	 * null) is called and a toast is shown.
	 */
	public static void startResDownload(final Activity activity, final RecDownloadCallback resDownloadCallback) {
		final ProgressDialog dialog = new TimedProgressDialog(activity);
		AppUtils.recDownloadCallback = resDownloadCallback;
		dialog.setMessage(appContext.getResources().getText(R.string.loading_status));
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		logger.info("serverAppinfo start to load");
		final Handler handler = new Handler();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				logger.info("serverAppinfo:{}", "start");
				ServerAppInfo info = getServerAppInfo();
				logger.info("serverAppinfo:{}", "end");
				handler.post(new Runnable() {
					@Override
					public void run() {
						resDownloadCallback.loadCallback(info);
						if (info != null) {
							if (dialog != null && dialog.isShowing()) {
								try {
									dialog.dismiss();
								} catch (IllegalArgumentException ex) {

								}
							}
							new StartDownloadTask(info, dialog, resDownloadCallback, activity).run();
						} else {
							resDownloadCallback.endCallback(true, null);
							Toast.makeText(activity, R.string.fendedex_notctive, Toast.LENGTH_LONG).show();
						}
					}
				});

			}
		});

		// Independently of the load, the dialog is cancelled if it is still showing after 10 ×
		// 1000 ms = 10 seconds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		}, 1000 * 10);
	}

	protected static ShareContentRef getShareContentRef() {
		return AppUtils.shareContentRef;
	}

	/**
	 * An empty key fails at once on the caller's thread with CODE_FAIL. Otherwise the server's
	 * answer arrives on the executor thread: the data string on code 1000, the localized codeValue
	 * on other codes, and CODE_CDKEY_NETWORK_ERROR when there is no reply or no code.
	 */
	public static synchronized void useCdkey(final String cdkey, final CdkeyCallback cdkeyCallback) {
		if (!StringUtil.isNotEmpty(cdkey)) {
			cdkeyCallback.cdkeyCallback(false, null, appContext.getResources().getString(R.string.CODE_FAIL));
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JsonObject jsonObject = AccountApi.useCdKey(getUnid(), cdkey);
				if (jsonObject != null && jsonObject.has("code")) {
					if (jsonObject.get("code").getAsInt() == 1000) {
						cdkeyCallback.cdkeyCallback(true, jsonObject.get("data").getAsString(), null);
					} else {
						cdkeyCallback.cdkeyCallback(false, null,
						        AppUtils.lookupCodeString(jsonObject.get("codeValue").getAsString()));
					}
				} else {
					cdkeyCallback.cdkeyCallback(false, null,
					        appContext.getResources().getString(R.string.CODE_CDKEY_NETWORK_ERROR));
				}
			}
		});
	}

	protected static GoogleCalls getGoogleCalls() {
		return googleCalls;
	}

	/**
	 * Sends the Amazon player id, alias and avatar to the server. Then, on the main activity's UI
	 * thread, it stores unid and location, copies every reply field except pwd into the Bundle,
	 * and saves the player JSON under AMAZON_LOGIN so later logins can skip the Amazon client.
	 * Every outcome reaches loginCallback.
	 */
	private static class AmazonLoginTask implements Runnable {
		private JsonObject json;

		public AmazonLoginTask(JsonObject json) {
			this.json = json;
		}

		@Override
		public void run() {
			final JsonObject jsonObject = AccountApi.amazonSignIn(json.get("playerId").getAsString(), json.get("alias")
			        .getAsString(), json.get("avatarUrl").getAsString());
			try {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Bundle bundle = new Bundle();
						try {
							if (jsonObject == null) {
								loginCallback.callback(false, bundle);
								Toast.makeText(mainActivity, R.string.network_fail, Toast.LENGTH_LONG).show();
							} else if (!jsonObject.has("code")) {
								loginCallback.callback(false, bundle);
								Toast.makeText(mainActivity, R.string.network_fail, Toast.LENGTH_LONG).show();
							} else if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 1000) {
								JsonObject data = jsonObject.get("data").getAsJsonObject();
								AppUtils.setUnid(data.get("unid").getAsString());
								AppUtils.setLocation(data.has("location") ? data.get("location").getAsString() : null);
								for (Map.Entry<String, JsonElement> ent : data.entrySet()) {
									if (!ent.getKey().equalsIgnoreCase("pwd")) {
										// getAsString throws for nested objects or arrays. The
										// catch below then reports a failed login and shows
										// unknown_fail.
										bundle.putString(ent.getKey(), ent.getValue().getAsString());
									}
								}
								AppUtils.putPref("AMAZON_LOGIN", json.toString());
								loginCallback.callback(true, bundle);
							} else if (!jsonObject.has("codeValue")) {
								loginCallback.callback(false, bundle);
								Toast.makeText(mainActivity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
							} else {
								loginCallback.callback(false, bundle);
								int code = jsonObject.get("code").getAsInt();
								String codeValue = AppUtils.lookupCodeString(jsonObject.get("codeValue").getAsString());
								Toast.makeText(mainActivity, codeValue + "(" + code + ")", Toast.LENGTH_LONG)
								        .show();
							}
						} catch (Exception ex) {
							loginCallback.callback(false, bundle);
							logger.warn("Exception", ex);
							Toast.makeText(mainActivity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
						}
					}
				});
			} catch (Exception ex) {
				logger.warn("Exception", ex);
				Toast.makeText(mainActivity, R.string.network_fail, Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * A saved player goes straight to the server without the Amazon client. Otherwise the
	 * listener, the player callback and the service callback are created once, and initAmazonGames
	 * starts the client.
	 */
	public static synchronized void amazonLogin(Activity activity, LoginCallback loginCallback) {
		AppUtils.loginCallback = loginCallback;
		String saveData = AppUtils.getPref("AMAZON_LOGIN", null);
		if (saveData != null) {
			try {
				Gson gson = new Gson();
				JsonObject jsonObject = gson.fromJson(saveData, JsonObject.class);
				executor.execute(new AmazonLoginTask(jsonObject));
				return;
			} catch (Exception ex) {
				logger.warn("Exception", ex);
			}
		}

		// These objects must exist before initAmazonGames, because onServiceReady attaches
		// signedInListener and the sign-in path uses playerCallback.
		if (AppUtils.signedInListener == null) {
			AppUtils.signedInListener = new AGSignedInListener() {
				@Override
				public void onSignedInStateChange(boolean isSignedIn) {
					logger.info("onSignedInStateChange:{}", isSignedIn);
					if (isSignedIn) {
						AGResponseHandle<RequestPlayerResponse> localPlayerHandle = AppUtils.amazonGamesClient
						        .getPlayerClient().getLocalPlayer();
						localPlayerHandle.setCallback(AppUtils.playerCallback);
					} else {
						executor.execute(new Runnable() {
							@Override
							public void run() {
								AppUtils.loginCallback.callback(false, new Bundle());
							}
						});
					}

				}
			};
		}
		if (AppUtils.playerCallback == null) {
			AppUtils.playerCallback = new AGResponseCallback<RequestPlayerResponse>() {
				@Override
				public void onComplete(RequestResponse response) {
					RequestPlayerResponse playerResponse = (RequestPlayerResponse) response;
					logger.info("onComplete:{}", playerResponse);
					Player player = playerResponse.getPlayer();
					JsonObject json = new JsonObject();
					json.addProperty("playerId", player.getPlayerId());
					json.addProperty("alias", player.getAlias());
					json.addProperty("avatarUrl", player.getAvatarUrl());
					executor.execute(new AmazonLoginTask(json));
				}
			};
		}
		if (AppUtils.amazonGamesCallback == null) {
			AppUtils.amazonGamesCallback = new AmazonGamesCallback() {
				@Override
				public void onServiceNotReady(AmazonGamesStatus status) {
					logger.warn("onServiceNotReady:{}", status);
				}

				@Override
				public void onServiceReady(AmazonGamesClient amazonGamesClient) {
					AppUtils.amazonGamesClient = amazonGamesClient;
					AppUtils.amazonGamesClient.getPlayerClient().setSignedInListener(AppUtils.signedInListener);
					AppUtils.initAmazonGames();
					logger.info("onServiceReady:{}", amazonGamesClient);
					logger.debug("onServiceReady:{}", AppUtils.amazonGamesClient.getPlayerClient());
					logger.debug("onServiceReady:{}",
					        AppUtils.amazonGamesClient.getPlayerClient().isSignedIn());
				}
			};
		}
		initAmazonGames();
	}

	/**
	 * The first call initializes the client asynchronously. onServiceReady stores it and calls
	 * this method again, which then asks for the local player if signed in, or shows the sign-in
	 * page.
	 */
	private static void initAmazonGames() {
		if (AppUtils.amazonGamesClient == null) {
			try {
				EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of(
				        AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards,
				        AmazonGamesFeature.Whispersync);
				AmazonGamesClient.initialize(mainActivity, AppUtils.amazonGamesCallback, myGameFeatures);
			} catch (Throwable ex) {
				logger.warn("Excpetion", ex);
			}
		} else {
			if (AppUtils.amazonGamesClient.getPlayerClient().isSignedIn()) {
				AGResponseHandle<RequestPlayerResponse> localPlayerHandle = AppUtils.amazonGamesClient.getPlayerClient()
				        .getLocalPlayer();
				localPlayerHandle.setCallback(AppUtils.playerCallback);
			} else {
				AppUtils.amazonGamesClient.showSignInPage();
			}
		}
	}

	/**
	 * Receives the results of a Google connection. A signed-in account is turned into a server
	 * login, and the friend list is uploaded and cached the same way as for Facebook.
	 */
	static class GoogleLoginHelper implements GoogleCalls.GoogleAccountCallback,
	        GoogleCalls.FriendsCallback {
		Activity activity;

		public GoogleLoginHelper(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void postFriends(List<GoogleCalls.GoogleAccount> googleFriends) {
			// A null or empty list uploads nothing and leaves any earlier cache in place.
			if (googleFriends != null && !googleFriends.isEmpty()) {
				final List<JsonObject> jsonList = new ArrayList<JsonObject>();
				for (GoogleCalls.GoogleAccount friendData : googleFriends) {
					JsonObject json = new JsonObject();
					json.addProperty("id", friendData.getId());
					json.addProperty("name", friendData.getDisplayName());
					json.addProperty("third_party", PlatformType.GOOGLE.getCode());
					jsonList.add(json);
				}
				executor.execute(new Runnable() {
					@Override
					public void run() {
						logger.info("google friend start call server");
						try {
							JsonObject object = AccountApi.uploadFriends(getUnid(),
							        new Gson().toJson(jsonList));
							if (object == null) {

								return;
							}
							if (!object.has("code") || object.getAsJsonPrimitive("code").getAsInt() != 1000) {

								return;
							}
							JsonArray array = object.getAsJsonArray("data");
							String jsonData = array.toString();
							AppUtils.putPref("FRIEND_STATUS_" + getUnid() + "_" + PlatformType.GOOGLE.getCode(),
							        jsonData);
						} catch (Exception ex) {
							logger.warn("Exception", ex);
						}
					}
				});
			}
		}

		@Override
		public void postGoogleAccount(final GoogleCalls.GoogleAccount googleAccount) {
			// A missing account reports a failed login and the CODE_GPLUS_LOGIN_FAIL toast on the
			// activity's UI thread.
			if (googleAccount == null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loginCallback.callback(false, new Bundle());
						Toast.makeText(activity, R.string.CODE_GPLUS_LOGIN_FAIL,
						        Toast.LENGTH_LONG).show();
					}
				});
			} else {
				executor.execute(new Runnable() {

					@Override
					public void run() {
						final JsonObject jsonObject = AccountApi.googlePlusSignIn(googleAccount.getId(),
						        googleAccount.getDisplayName(), googleAccount.getEmail(), AppUtils.buildDeviceId());
						try {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Bundle bundle = new Bundle();
									try {
										if (jsonObject == null) {
											loginCallback.callback(false, bundle);
											Toast.makeText(activity, R.string.network_fail,
											        Toast.LENGTH_LONG).show();
										} else if (!jsonObject.has("code")) {
											loginCallback.callback(false, bundle);
											Toast.makeText(activity, R.string.network_fail,
											        Toast.LENGTH_LONG).show();
										} else if (jsonObject.has("code")
										        && jsonObject.get("code").getAsInt() == 1000) {
											JsonObject data = jsonObject.get("data").getAsJsonObject();
											AppUtils.setUnid(data.get("unid").getAsString());
											AppUtils.setLocation(data.has("location") ? data.get("location").getAsString()
											        : null);
											for (Map.Entry<String, JsonElement> ent : data.entrySet()) {
												if (!ent.getKey().equalsIgnoreCase("pwd")) {
													bundle.putString(ent.getKey(), ent.getValue().getAsString());
												}
											}
											loginCallback.callback(true, bundle);
										} else if (!jsonObject.has("codeValue")) {
											loginCallback.callback(false, bundle);
											Toast.makeText(activity, R.string.unknown_fail,
											        Toast.LENGTH_LONG).show();
										} else {
											loginCallback.callback(false, bundle);
											int code = jsonObject.get("code").getAsInt();
											String codeValue = AppUtils.lookupCodeString(jsonObject.get("codeValue").getAsString());
											Toast.makeText(activity, codeValue + "(" + code + ")",
											        Toast.LENGTH_LONG).show();
										}
									} catch (Exception ex) {
										loginCallback.callback(false, bundle);
										logger.warn("Exception", ex);
										Toast.makeText(activity, R.string.unknown_fail,
										        Toast.LENGTH_LONG).show();
									}
								}
							});
						} catch (Exception ex) {
							logger.warn("Exception", ex);
							Toast.makeText(activity, R.string.network_fail, Toast.LENGTH_LONG)
							        .show();
						}
					}
				});
			}
		}
	}

	/**
	 * With no googleCalls, the callback gets (false, null) at once on the caller's thread. An
	 * account saved under google_plus_account_save is used without connecting. Otherwise a
	 * connection starts, with one helper serving as both the account callback and the friends
	 * callback.
	 */
	public static synchronized void googleLogin(Activity activity, LoginCallback loginCallback) {
		AppUtils.loginCallback = loginCallback;
		if (googleCalls == null) {
			loginCallback.callback(false, null);
		} else {
			GoogleLoginHelper loginHelper = new GoogleLoginHelper(activity);
			String saveValue = AppUtils.getPref("google_plus_account_save", null);
			if (saveValue != null) {
				GoogleCalls.GoogleAccount account = GoogleCalls.GoogleAccount.toGoogleAccount(saveValue);
				if (account != null) {
					loginHelper.postGoogleAccount(account);
					return;
				}
			}
			googleCalls.startConnect(activity, loginHelper, loginHelper);
		}
	}

	/**
	 * Google handles the result first, then each ad helper in key order. A helper that throws is
	 * logged and does not stop the helpers after it.
	 */
	public static void onActivityResult(Activity mainActivity, int requestCode, int resultCode, Intent data) {
		if (googleCalls != null) {
			googleCalls.onActivityResult(requestCode, resultCode, data);
		}
		for (Map.Entry<Integer, AdLifecycleHelper> adlifecycle : adCallbacks.entrySet()) {
			logger.info("AcrMap:{}", adlifecycle.getKey());
			try {
				adlifecycle.getValue().onActivityResult(mainActivity, requestCode, resultCode, data);
			} catch (Throwable ex) {
				logger.warn("AcrError:" + adlifecycle.getKey(), ex);
			}
		}
	}

	/**
	 * Logs the event against the device id; logEventByUnid logs it against the user id instead.
	 */
	public static void logEvent(String eventName, String eventValue, final ArgCallback<String> callback) {
		logEvent(buildDeviceId(), eventName, eventValue, callback);
	}

	public static void logEventByUnid(String eventName, String eventValue, final ArgCallback<String> callback) {
		logEvent(getUnid(), eventName, eventValue, callback);
	}

	public static void queryLastEvent(String eventName, final ArgCallback<String> callback) {
		queryLastEvent(buildDeviceId(), eventName, callback);
	}

	public static void queryLastEventByUnid(String eventName, final ArgCallback<String> callback) {
		queryLastEvent(getUnid(), eventName, callback);
	}

	/**
	 * The callback gets null for an empty id or a failed request, and otherwise the data field as
	 * JSON text. It runs on the executor thread.
	 */
	public static void logEvent(final String unid, final String eventName, final String eventValue,
	        final ArgCallback<String> callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				String resultData = null;
				if (!StringUtil.isNotEmpty(unid)) {
					callback.callback(null);
				} else {
					JsonObject jsonObject = AccountApi.logEvent(unid, eventName, eventValue);
					logger.debug("log event result:{}", jsonObject);
					if (jsonObject != null && jsonObject.has("code")
					        && jsonObject.get("code").getAsInt() == 1000
					        && jsonObject.has("data")) {
						resultData = jsonObject.get("data").toString();
					}
					callback.callback(resultData);
				}
			}
		});
	}

	public static void queryLastEvent(final String unid, final String eventName, final ArgCallback<String> callback) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String resultData = null;
				if (!StringUtil.isNotEmpty(unid)) {
					callback.callback(null);
				} else {
					JsonObject jsonObject = AccountApi.queryLastEvent(unid, eventName);
					logger.debug("query event result:{}", jsonObject);
					if (jsonObject != null && jsonObject.has("code")
					        && jsonObject.get("code").getAsInt() == 1000
					        && jsonObject.has("data")) {
						resultData = jsonObject.get("data").toString();
					}
					callback.callback(resultData);
				}
			}
		});
	}

	/**
	 * Marks a login as in progress, stores the callback and opens FendeDexActivity. In debug mode
	 * it also applies the saved language and shows a notice.
	 */
	public static synchronized void startLogin(Activity activity, LoginCallback callback) {
		loginInProgress = true;
		AppUtils.loginCallback = callback;
		if (debugable) {
			initLang(activity);
			Toast.makeText(activity, R.string.debug_login, Toast.LENGTH_LONG).show();
		}
		Intent intent = new Intent(activity, FendeDexActivity.class);
		activity.startActivity(intent);

	}

	/**
	 * Saves the receipt first so it survives a failure, then makes up to three immediate attempts
	 * to finish the order, stopping at the first reply. Code 1000 marks the order done, tracks it
	 * and reports success on the main UI thread. Other codes drop the receipt only when
	 * data.clearData is true; otherwise the next initial retries it.
	 */
	protected static void syncPendingPay(ThreadPoolExecutor executor, final String payId, final String receipt) {
		savePayResult(payId, receipt);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Ids already marked as completed are not sent again.
				if (hasPendingPayResult(payId)) {
					return;
				}
				JsonObject json = null;
				int retry = 3;
				// The post-decrement runs the loop body with retry at 3, 2 and 1, so there are
				// exactly three attempts and no delay between them.
				while (retry-- > 0) {
					json = AccountApi.finishGoogleOrder(payId, receipt);
					if (json != null) {
						break;
					}
				}
				if (json == null || json.has("code") == false) {
					return;
				}
				if (json.get("code").getAsInt() == 1000) {
					AppUtils.removeGooglePayResult(payId);
					final LoginResult payResult = LoginResult.fromJson(json.get("data").getAsJsonObject());
					AppUtils.trackPurchase(payResult.productId);
					AppUtils.mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							notifyChargeResult(null, true, payResult.productId, payResult.payload,
							        AppUtils.lookupCodeString("PAYMENT_SUCCESS"));
						}
					});
				} else {
					try {
						boolean clearData = false;
						if (json.has("data")) {
							final JsonObject data = json.getAsJsonObject("data");
							if (data.has("clearData") && data.get("clearData").getAsBoolean()) {
								clearData = true;
							}
						}
						if (clearData) {
							AppUtils.removeGooglePayResult(payId);
						}
					} catch (Exception ex) {
						logger.warn("Exception", ex);
					}
				}
			}
		});
	}

	protected static ThreadPoolExecutor getExecutor() {
		return executor;
	}

	public static String deviceUid() {
		return buildDeviceId();
	}

	/**
	 * Concatenates the telephony device id and ANDROID_ID, skipping whichever is null. The result
	 * can be an empty string, and getDeviceId throws SecurityException without the phone-state
	 * permission.
	 */
	protected static String buildDeviceId() {
		TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		StringBuffer sb = new StringBuffer();
		if (deviceId != null) {
			sb.append(deviceId);
		}
		if (androidId != null) {
			sb.append(androidId);
		}
		return sb.toString();

	}

	/**
	 * Without a unid, a guest login runs first. On success startPay is then called from the
	 * executor thread; on failure the callback gets (false, product, null).
	 */
	public static void asynStartPay(final Activity activity, final String product, final String payId,
	        final ChargeCallback callback) {
		if (getUnid() == null) {
			new Thread() {
				@Override
				public void run() {
					guestLogin(new LoginCallback() {
						@Override
						public void callback(boolean success, Bundle bundle) {
							if (success) {
								startPay(activity, product, payId, callback);
							} else {
								callback.callback(false, product, null);
							}
						}
					});
				}
			}.start();

		} else {
			startPay(activity, product, payId, callback);
		}
	}

	public static void asynLogin(Context context) {
		guestLogin(new LoginCallback() {

			@Override
			public void callback(boolean success, Bundle bundle) {
				logger.info("login status:{} bundle:{}", success, bundle);
			}
		});
	}

	/**
	 * Reuses the id saved under guest_login, or the device id on the first call, and saves it so
	 * later calls send the same id. An empty device id saves "", and the next call builds it
	 * again. The reply is handled like the other logins, with no toasts, and the callback runs on
	 * the executor thread.
	 */
	private static void guestLogin(final LoginCallback callback) {
		String unid;
		String value = AppUtils.getPref("guest_login", "");
		if ("".equals(value)) {
			value = buildDeviceId();
		}
		AppUtils.putPref("guest_login", value);
		unid = value;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JsonObject jsonObject = AccountApi.anonymousLogin(unid);
				if (jsonObject == null || !jsonObject.has("code")) {
					logger.warn("network_fail");
					callback.callback(false, null);
					return;
				}
				if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 1000) {
					JsonObject data = jsonObject.get("data").getAsJsonObject();
					AppUtils.setUnid(data.get("unid").getAsString());
					AppUtils.setLocation(data.has("location") ? data.get("location").getAsString() : null);
					Bundle bundle = new Bundle();
					for (Map.Entry<String, JsonElement> ent : data.entrySet()) {
						if (!ent.getKey().equalsIgnoreCase("pwd")) {
							bundle.putString(ent.getKey(), ent.getValue().getAsString());
						}
					}
					callback.callback(true, bundle);
					return;
				} else if (!jsonObject.has("codeValue")) {
					logger.warn("unknown_fail");
					callback.callback(false, null);
				} else {
					String strBuffer = jsonObject.get("codeValue").getAsString() + "("
					        + jsonObject.get("code").getAsInt() + ")";
					logger.warn(strBuffer);
					callback.callback(false, null);
				}
			}
		});
	}

	public static void addAdmobBanner(Activity activity, String unitId, int gravity) {
		addAdmobBanner(activity, unitId, gravity, AdSize.BANNER);
	}

	/**
	 * Creates a hidden banner, starts loading it, overlays it on the activity at the given
	 * gravity, and records it by unit id. The view id is the unit id's hashCode. In debug mode the
	 * device becomes a test device, keyed by the uppercase MD5 hex of ANDROID_ID.
	 */
	public static void addAdmobBanner(Activity activity, String unitId, int gravity, AdSize admobSize) {

		if (logger.isInfoEnabled()) {
			logger.info("addAdmobBanner(Activity, String, int, AdSize) - unitid={}, gravity={}, adSize={}", unitId,
			        gravity, admobSize);
		}
		AdView adView = new AdView(activity);
		adView.setAdSize(admobSize != null ? admobSize : AdSize.BANNER);
		adView.setAdUnitId(unitId);
		adView.setId(unitId.hashCode());
		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT);
		adParams.gravity = gravity;
		AdRequest.Builder builder = new AdRequest.Builder();
		if (debugable) {
			String android_id = Settings.Secure.getString(activity.getContentResolver(),
			        Settings.Secure.ANDROID_ID);
			builder.addTestDevice(AdLifecycleHelper.md5Hex(android_id.getBytes()).toUpperCase(Locale.US));
		}
		adView.loadAd(builder.build());
		adView.setVisibility(View.GONE);
		activity.addContentView(adView, adParams);
		// Adding the same unit id again replaces the map entry, but the earlier view stays in the
		// layout.
		admobBanners.put(unitId, adView);
	}

	public static boolean isHadAdmobBanner(String unitId) {
		AdView adView = admobBanners.get(unitId);
		return adView != null;
	}

	/**
	 * Unit ids that were never added are ignored.
	 */
	public static void showAdmobBanner(String unitId) {
		if (isHadAdmobBanner(unitId)) {
			AdView adView = admobBanners.get(unitId);
			adView.setVisibility(View.VISIBLE);
		}

	}

	public static void hiddenAdmobbanner(String unitId) {
		if (isHadAdmobBanner(unitId)) {
			AdView adView = admobBanners.get(unitId);
			adView.setVisibility(View.GONE);
		}
	}

	/**
	 * Switches the active controller to Bluetooth before connecting. An exception reports false
	 * through the callback.
	 */
	public static void startBluethoothConnect(Activity activity, ClientConnCallback callback) {
		try {
			connectController = bluetoothConnector;
			connectController.connect(activity, callback);
		} catch (Exception e) {
			logger.warn("Exception", e);
			callback.connectCallback(false);
		}
	}

	public static void startNearbyConnect(Activity activity, ClientConnCallback callback) {
		logger.info("startNearbyConnect..........");
		try {
			connectController = nearbyConnector;
			connectController.connect(activity, callback);
		} catch (Exception e) {
			logger.warn("Exception", e);
			callback.connectCallback(false);
		}
	}

	/**
	 * Shows a dialog whose cancel message reports failure only when connecting is false. A cancel
	 * that follows a successful handoff to googleRtConnector therefore reports nothing. With no
	 * googleCalls it fails at once; when already connected it hands off directly; otherwise it
	 * connects first.
	 */
	public static void startGoogleRtConnect(final Activity activity, final ClientConnCallback callback) {
		logger.info("startGoogleRtConnect");
		final AtomicBoolean connecting = new AtomicBoolean(true);
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.loading_status));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelMessage(Message.obtain(new Handler(), new Runnable() {
			@Override
			public void run() {
				if (!connecting.get()) {
					callback.connectCallback(false);
				}
			}
		}));
		dialog.show();
		if (googleCalls == null) {
			logger.info("googleCalls is null");
			connecting.set(false);
			dialog.cancel();

		} else if (googleCalls.getGoogleApiClient().isConnected()) {
			logger.warn("login success and start");
			dialog.cancel();
			connectController = googleRtConnector;
			connectController.connect(activity, callback, googleCalls.getGoogleApiClient());
		} else {
			logger.info("start googleCall");
			googleCalls.startConnect(activity, new GoogleCalls.GoogleAccountCallback() {
				@Override
				public void postGoogleAccount(GoogleCalls.GoogleAccount googleAccount) {
					logger.debug("postGoogleAccount() {}", googleAccount);
					try {
						// The handoff happens only while connecting is still true and the client
						// reports connected. Any other outcome clears the flag, so the dialog's
						// cancel message reports the failure.
						if (connecting.get() && googleCalls.getGoogleApiClient().isConnected()) {
							logger.warn("login success and start");
							dialog.cancel();
							connectController = googleRtConnector;
							connectController.connect(activity, callback, googleCalls.getGoogleApiClient());
						} else {
							connecting.set(false);
							logger.info("login fail and callback gac status:{} {}",
							        googleCalls.getGoogleApiClient().isConnected(),
							        googleCalls.getGoogleApiClient().isConnecting());
							dialog.cancel();
							Toast.makeText(activity,
							        activity.getString(R.string.network_fail),
							        Toast.LENGTH_LONG).show();
						}
					} catch (Throwable ex) {
						connecting.set(false);
						logger.warn("Exception", ex);
						try {
							dialog.cancel();
						} catch (Throwable ex2) {
							logger.warn("Exception", ex2);
							// connectCallback is called directly only when cancel itself threw,
							// because without the cancel the cancel message cannot report the
							// failure.
							callback.connectCallback(false);
						}
					}
				}
			}, null);
		}
	}

	/**
	 * Runs the action at once when connected. Otherwise it connects first and runs the action only
	 * if an account arrives. With no googleCalls, or a failed connection, the action never runs
	 * and nothing reports it.
	 */
	private static void runWithGoogleConnection(final Activity activity, final Runnable runnable) {
		if (googleCalls != null) {
			if (googleCalls.getGoogleApiClient().isConnected()) {
				runnable.run();
			} else {
				googleCalls.startConnect(activity, new GoogleCalls.GoogleAccountCallback() {
					@Override
					public void postGoogleAccount(GoogleCalls.GoogleAccount googleAccount) {
						if (googleAccount != null) {
							runnable.run();
						}
					}
				}, null);
			}
		}
	}

	public static void achievements_show(final Activity activity, final VoidCallback voidCallback) {
		runWithGoogleConnection(activity, new Runnable() {
			@Override
			public void run() {
				googleCalls.achievements_show(activity, voidCallback);
			}
		});
	}

	public static void submitGoogleScore(final Activity activity, final String boardId, final long score) {
		runWithGoogleConnection(activity, new Runnable() {
			@Override
			public void run() {
				googleCalls.submitScore(boardId, score);
			}
		});
	}

	public static void submitGoogleScoreImmediate(final Activity activity, final String boardId, final long score,
	        final ArgCallback<Leaderboards.SubmitScoreResult> scoreArgCallback) {
		runWithGoogleConnection(activity, new Runnable() {
			@Override
			public void run() {
				googleCalls.submitScoreImmediate(boardId, score, scoreArgCallback);
			}
		});
	}

	public static void submitGoogleScore(final Activity activity, final String id, final long score,
	        final String nameTag) {
		runWithGoogleConnection(activity, new Runnable() {
			@Override
			public void run() {
				googleCalls.submitScore(id, score, nameTag);
			}
		});
	}

	public static void submitGoogleScoreImmediate(final Activity activity, final String id, final long score,
	        final String nameTag, final ArgCallback<Leaderboards.SubmitScoreResult> scoreArgCallback) {
		runWithGoogleConnection(activity, new Runnable() {
			@Override
			public void run() {
				googleCalls.submitScoreImmediate(id, score, nameTag, scoreArgCallback);
			}
		});
	}

	public static void showGoogleScoreView(final String boardId, final VoidCallback voidCallback) {
		runWithGoogleConnection(mainActivity, new Runnable() {
			@Override
			public void run() {
				googleCalls.displayLeaderBoard(boardId, voidCallback);
			}
		});
	}

	public static void callGoogleApi(final ArgCallback<GoogleApiClient> argCallback) {
		runWithGoogleConnection(mainActivity, new Runnable() {
			@Override
			public void run() {
				argCallback.callback(googleCalls.getGoogleApiClient());
			}
		});
	}

	public static void achievements_increment(final Activity activity, final String id, final int num) {
		runWithGoogleConnection(activity, new Runnable() {
			@Override
			public void run() {
				googleCalls.achievements_increment(id, num);
			}
		});
	}

	public static void achievements_reveal(final Activity activity, final String id) {
		runWithGoogleConnection(activity, new Runnable() {
			@Override
			public void run() {
				googleCalls.achievements_reveal(id);
			}
		});
	}

	public static void achievements_setSteps(final Activity activity, final String key, final int steps) {
		runWithGoogleConnection(activity, new Runnable() {
			@Override
			public void run() {
				googleCalls.achievements_setSteps(key, steps);
			}
		});
	}

	public static void achievements_unlock(final Activity activity, final String key) {
		runWithGoogleConnection(activity, new Runnable() {
			@Override
			public void run() {
				googleCalls.achievements_unlock(key);
			}
		});
	}

	/**
	 * With no googleCalls the callback gets "[]" at once. Otherwise it gets nothing if the
	 * connection fails.
	 */
	public static void ahievements_load(final Activity activity, final ArgCallback<String> arg) {
		if (googleCalls == null) {
			arg.callback(new JsonArray().toString());
		} else {
			runWithGoogleConnection(activity, new Runnable() {
				@Override
				public void run() {
					googleCalls.ahievements_load(arg);
				}
			});
		}
	}

	public static void initBackDownCallback(VoidCallback backDownCallback) {
		AppUtils.backDownCallback = backDownCallback;
	}

	/**
	 * The back key is consumed only when a callback is registered; every other key, or no
	 * callback, returns false so the activity handles it.
	 */
	public static boolean onKeyDown(final Activity activity, int keyCode, KeyEvent event) {
		if (backDownCallback != null && keyCode == KeyEvent.KEYCODE_BACK) {
			backDownCallback.callback();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends the bytes to the current session. It does nothing, apart from logging, when no
	 * controller or session exists.
	 */
	public static synchronized void writeDataToConnect(byte[] sendData) {
		if (connectController == null) {
			logger.info("not connect");
		} else {
			try {
				ConnectSession session = connectController.getSession();
				if (session != null) {
					session.broadcast(sendData);
				}
			} catch (Throwable ex) {
				logger.error("Exception", ex);
			}
		}
	}

	/**
	 * Returns false when there is no controller or session, or when asking the session throws.
	 */
	public static boolean isConnectHost() {
		boolean isHost = false;
		if (connectController != null) {
			try {
				ConnectSession session = connectController.getSession();
				if (session != null) {
					isHost = session.isHost();
				}
			} catch (Throwable ex) {
				logger.warn("Exception", ex);
			}
		}
		return isHost;
	}

	public static boolean isAppConnected() {
		if (connectController == null) {
			logger.warn("connectOp is null");
			return false;
		}
		boolean connect = false;
		try {
			ConnectSession session = connectController.getSession();
			if (session == null) {
				logger.warn("ConnectController is null");
			} else {
				connect = session.isReady();
			}
		} catch (Throwable ex) {
			logger.warn("Exception", ex);
		}
		return connect;
	}

	/**
	 * A controller without a session returns early from inside the try, so connectController stays
	 * set. After leave(), or after an exception, it is cleared.
	 */
	public static void disAppConnect() {
		if (connectController != null) {
			try {
				ConnectSession session = connectController.getSession();
				if (session == null) {
					return;
				}
				session.leave();
				connectController = null;
			} catch (Exception ex) {
				logger.warn("Exception", ex);
			}
		}
		connectController = null;
	}
}
