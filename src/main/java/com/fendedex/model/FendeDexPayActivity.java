/*
 * Hosts the purchase screen for one PayOrder taken from the intent and drives it through several
 * payment channels. onCreate checks the orientation and that the server knows the product, hides
 * every pay button, shows a shared loading dialog and reveals only the channels that are supported
 * and available. GoogleCheckCallback cancels that dialog, and onCreate calls it directly with
 * false when Google billing is not supported. A button click maps to a pay type and runs
 * PayOrderTask off the UI thread. The helper classes post back through runOnUiThread and read this
 * activity's progressDialog, payOrder, billingHelper and pendingOrders fields. External payment
 * apps report back through onActivityResult, keyed by request code, and outcomes end in
 * AppUtils.notifyChargeResult or showOrderError.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.fendedex.sdk.r.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tw.com.mycard.paymentsdk.baseLib.Config;
import tw.com.mycard.sdk.libs.PSDKApplication;

/**
 * All pay buttons share this activity as their click listener and are told apart by view id in
 * onClick.
 */
public class FendeDexPayActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Used by PayOrderSuccessRunnable for PayVerifyTask and by PurchaseListener for
	 * VerifyPurchaseTask; because core and maximum size are both 10 and the queue is unbounded, at
	 * most 10 tasks run at once and the rest wait in the queue.
	 */
	static final ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 10, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
	
	/**
	 * Read from the "payOrder" intent extra in onCreate; its product id and payload go into order
	 * requests and into failure reports such as the back key's.
	 */
	PayOrder payOrder;
	
	/**
	 * Stays null unless Google pay is supported; onActivityResult and PurchaseListener check for
	 * null before using it.
	 */
	BillingHelper billingHelper;
	/**
	 * Single loading dialog shared with the helper runnables, which cancel it through
	 * activity.progressDialog; startPaymentByType shows it again for each payment attempt.
	 */
	ProgressDialog progressDialog;

	// Amazon purchase request id -> order id
	protected Map<String, String> pendingOrders = new TreeMap<String, String>();




	/**
	 * Package-visible so the helper classes in this package log through the same logger.
	 */
	static final Logger logger = LoggerFactory.getLogger(FendeDexPayActivity.class);
	
	/**
	 * Matches case 0 in PayOrderSuccessRunnable, which completes the order through
	 * AccountApi.finishDebugOrder in PayVerifyTask.
	 */
	private static final int PAY_TYPE_DEBUG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.checkApkSignature(this);
		
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		int orientation = AppUtils.isLandscapeConfig() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		logger.info("FendeDexActivity orientation:{} test for {}", orientation, getRequestedOrientation());
		// Translate the current Configuration into the same ActivityInfo constants so it can be
		// compared with orientation; a configuration that is neither landscape nor portrait stays
		// UNSPECIFIED and cannot match.
		int configOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			configOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			configOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		logger.info("FendeDexActivity config.orientation:{} {}", orientation, configOrientation);
		// Setup runs only when the target orientation is already the requested or the current one;
		// otherwise the else branch only requests the target orientation and this call builds no
		// UI.
		if (orientation == getRequestedOrientation() || orientation == configOrientation) {
			AppUtils.initLang(this);
			AppUtils.onCreate(this);
			
			payOrder = (PayOrder) getIntent().getSerializableExtra("payOrder");
			
			// A product is valid only if the order names one that the server product map contains;
			// a missing order, id or map all end with an "initFail" report.
			boolean productValid = false;
			if (payOrder != null && payOrder.getProductId() != null) {
				if (AppUtils.getServerProducts() != null) {
					if (AppUtils.getServerProducts().containsKey(payOrder.getProductId())) {
						productValid = true;
					}
				}
			}
			
			if (!productValid) {
				AppUtils.notifyChargeResult(this, false, "initFail", null, null);
				return;
			}
			setContentView(R.layout.fendedex_payment);
			FlowLayout flowLayout = (FlowLayout)findViewById(R.id.pay_flowLayout);
			if (AppUtils.isLandscapeConfig()) {
				flowLayout.setCellsize(2);
			} else {
				flowLayout.setCellsize(1);
			}
			
			TextView textView = (TextView) findViewById(R.id.fendedex_contact_id);
			String contact = AppUtils.getOnlineConfig(ServerAppInfo.fendedexContactKey, AppUtils.getServerAppInfo().payConfig.get(ServerAppInfo.fendedexContactKey));
			// A blank or missing contact hides the line; otherwise the contact fills the {0}
			// placeholder of the view's own text, used as a MessageFormat pattern.
			if (contact == null || contact.trim().length() == 0) {
				// 移除联系客服
				textView.setVisibility(View.GONE);
			} else {
				textView.setText(MessageFormat.format(textView.getText().toString(), contact));
			}
			
			findViewById(R.id.payment_back).setOnClickListener(this);
			findViewById(R.id.payment_info).setOnClickListener(this);
			// Hidden here in every case; showOtherPayButton may show it again.
			findViewById(R.id.payment_info).setVisibility(View.GONE);
			
			TextView priceView = (TextView) findViewById(R.id.fendedex_payment_price);
			// The server price fills the price view's own pattern; the product entry exists
			// because of the validity check above.
			priceView.setText(MessageFormat.format(priceView.getText().toString(), AppUtils.getServerAppInfo().productMap.get(payOrder.getProductId()).price));
			
			// 隐藏所有支付按钮
			int count = flowLayout.getChildCount();
			for (int i = 0 ; i < count; i++) {
				flowLayout.getChildAt(i).setVisibility(View.GONE);
			}
			
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			progressDialog = new TimedProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.loading_status));
			// Not cancelable, so the user waits for the channel checks; GoogleCheckCallback or
			// GoogleButtonRunnable closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();

			if (AppUtils.isDebugable()) {
				ImageButton btn = (ImageButton) findViewById(R.id.fendedex_pay_debug);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(this);
			}
			
			// MOL needs the supported flag and the server's enabled value; MyCard needs the host
			// Application to be a PSDKApplication.
			if (AppUtils.isPayTypeSupported(R.string.pay_type_mol) && isMolAvailable()) {
				ImageButton btn = (ImageButton) this.findViewById(R.id.fendedex_pay_mol);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(this);
			}
			if (AppUtils.isPayTypeSupported(R.string.pay_type_mycard) && isMyCardAvailable()) {
				ImageButton btn = (ImageButton) this.findViewById(R.id.fendedex_pay_mycard);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(this);
			}

			// The Amazon button is not shown here; it appears only when the listener registered by
			// initAmazon reports true.
			if (AppUtils.isPayTypeSupported(R.string.pay_type_amazon)) {
				initAmazon();
			}
			
			if (AppUtils.isPayTypeSupported(R.string.pay_type_otherpay)) {
				showOtherPayButton();
			}

			if (AppUtils.isPayTypeSupported(R.string.pay_type_google)){

				billingHelper = new BillingHelper(this);
				billingHelper.enableDebugLogging(AppUtils.isDebugable());

				logger.debug("Starting setup.");
				billingHelper.startSetup(new BillingHelper.SetupFinishedListener(this));
			} else {
				// Reporting false directly is what cancels the loading dialog when Google billing
				// is not offered.
				googleCheckCallback.callback(false);
			}
		} else {
			setRequestedOrientation(orientation);
		}
	}
	
	/**
	 * Registers the Amazon purchasing listener with the loading dialog as it is at this moment, so
	 * this must run after progressDialog is created. The callback attaches this activity as click
	 * handler and shows the Amazon button only for Boolean.TRUE; null or false hides it, and an
	 * exception from the view lookup is only logged.
	 */
	public void initAmazon()
    {
        //订阅回调
        logger.info("onCreate: registering PurchasingListener");
        PurchasingService.registerListener(this.getApplicationContext(), new AmazonPurchaseListener(this, progressDialog, new ArgCallback<Boolean>() {
			@Override
			public void callback(Boolean b) {
				try {
	        		ImageButton btn = (ImageButton) FendeDexPayActivity.this.findViewById(R.id.fendedex_pay_amazon);
	        		btn.setOnClickListener(FendeDexPayActivity.this);
	        		if (Boolean.TRUE.equals(b)) {
	            		btn.setVisibility(View.VISIBLE);
	        		} else {
	        			btn.setVisibility(View.GONE);
	        		}
				} catch (Exception ex) {
					logger.warn("Exception", ex);
				}
			}
        	
        }));
        logger.info("IS_SANDBOX_MODE:{}", PurchasingService.IS_SANDBOX_MODE);
    }

	/**
	 * Runs from onCreate and from onResume, so returning after installing the other-pay app
	 * reveals its button; both views are hidden first and shown again only by the branches below.
	 */
	private void showOtherPayButton() {
		View otherPay = findViewById(R.id.fendedex_pay_other);
		View tipView = findViewById(R.id.payment_info);
		if (otherPay != null) {
			otherPay.setVisibility(View.GONE);
		}
		if (tipView != null) {
			tipView.setVisibility(View.GONE);
		}
		if (otherPay != null && tipView != null) {
			// When a bundled sign_paybox resource exists, copy it once per app version:
			// FENDEDEX_APP_VERSION (default 0) is updated only after a successful copy, so a
			// failed copy is tried again next time. For example, stored 5 with versionCode 6
			// copies and stores 6, and the next call with 6 skips the copy.
			if (AppUtils.getSignPayboxResId() > 0) {
				try {
					PackageManager pm = this.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
					String tmpPrefKey = "FENDEDEX_APP_VERSION";
					int lastVersionCode = Integer.valueOf(AppUtils.getPref(tmpPrefKey, "0"));
					if (pi.versionCode > lastVersionCode) {
						if (AppUtils.copyRawResource(AppUtils.getSignPayboxResId(), AppUtils.getSaveFilePath(this.getApplicationContext()), "sign_paybox")) {
							AppUtils.putPref(tmpPrefKey, String.valueOf(pi.versionCode));
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					logger.warn("Exception", e);
				}				
			}
			// An installed other-pay package shows its button; otherwise, with the server's
			// pluginFlag set, the info view appears only if the copied archive exists, and its
			// dialog offers to install it.
			if (this.findOtherPayPackage() != null) {
				otherPay = (ImageButton) findViewById(R.id.fendedex_pay_other);
				otherPay.setVisibility(View.VISIBLE);
				otherPay.setOnClickListener(this);
			} else if (AppUtils.getServerAppInfo().pluginFlag) {
				try {
					String saveFilePath = AppUtils.getSaveFilePath(this.getApplicationContext());
					File apk = new File(saveFilePath, "sign_paybox");
					if (apk.exists()) {
						findViewById(R.id.payment_info).setVisibility(View.VISIBLE);
					}
				} catch (Throwable t) {
					logger.warn("Exception", t);
				}
			}
		}
	}

	/**
	 * The cast throws ClassCastException when the host Application is not a PSDKApplication; that
	 * is caught and reported as unavailable.
	 */
	private boolean isMyCardAvailable() {
		try {
			PSDKApplication app = (PSDKApplication) this.getApplication();
			logger.info("application:{}", app);
			return true;
		} catch (Exception ex) { 
			logger.warn("Exception", ex);
		} 
		return false;
	}

	/**
	 * Also switches the MOL SDK to test mode when AppUtils.isDebugable() is true. Availability
	 * requires the payConfig value under molEnabledKey to equal "true", ignoring case; an Error
	 * from these calls is logged and counts as unavailable.
	 */
	private static boolean isMolAvailable() {
		try {
			MOLPayment.setTestMode(AppUtils.isDebugable());
			logger.info("payConfig:{}", AppUtils.getServerAppInfo().payConfig);
			String configValue = AppUtils.getServerAppInfo().payConfig.get(ServerAppInfo.molEnabledKey);
			if ("true".equalsIgnoreCase(configValue)) {
				return true;
			}
		} catch (final Error ex) {
			logger.warn("Exception", ex);
		}
		return false;
	}

	/**
	 * Dismisses the loading dialog before finishing so it does not outlive the activity's window.
	 */
	@Override
	public void finish() {
		if (progressDialog != null){
			progressDialog.dismiss();
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.debug("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Request code 10002 is the one startOtherPay uses; a missing intent, a non-OK result or
		// an empty pay_other_result shows the order error.
		if (requestCode == 10002) {
			if (data == null || resultCode != RESULT_OK) {
				showOrderError();
			} else {
				String payResult = data.getStringExtra("pay_other_result");
				if (!StringUtil.isNotEmpty(payResult)) {
					showOrderError();
				} else {
					try {
						logger.info("pay result:{}", payResult);
						// The result is Base64 text that is decoded, RSA-decrypted with the
						// server's pubKey and parsed as JSON into a LoginResult.
						String decrypted = new String(AdLifecycleHelper.rsaDecrypt(Base64Codec.decode(payResult), AppUtils.getServerAppInfo().pubKey));
						logger.info("result:{}", decrypted);
						Gson gson = new Gson();
						JsonObject ret = gson.fromJson(decrypted, JsonObject.class);
						LoginResult loginResult = LoginResult.fromJson(ret);
						// A pref keyed by otherPayLogPrefix plus the order id marks an order
						// already credited: a second result for the same order id reports failure
						// instead of crediting it twice, while a first one is recorded before
						// success is reported.
						String tmpPrefKey = AppUtils.otherPayLogPrefix + loginResult.orderId;
						if (StringUtil.isNotEmpty(AppUtils.getPref(tmpPrefKey, null))) {
							AppUtils.notifyChargeResult(this, false, payOrder.getProductId(), payOrder.getPayload(), null);
						} else {
							progressDialog.cancel();
							AppUtils.putPref(tmpPrefKey, loginResult.orderId);
							AppUtils.notifyChargeResult(this, true, loginResult.productId, loginResult.payload, null);
						}
					} catch (Exception ex) {
						logger.warn("Exception", ex);
						// Any decode, decrypt or parse failure reports failure for the current
						// order.
						AppUtils.notifyChargeResult(this, false, payOrder.getProductId(), payOrder.getPayload(), null);
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 9999) {
			logger.info("mycardsdk onActivityResult:{}", resultCode);
			if (Activity.RESULT_OK == resultCode) {
				try {
					String msg = data.getStringExtra(Config.PaySDK_Result);
					logger.info("mycard result:{}", msg);
					Gson gson = new Gson();
					JsonObject ret = gson.fromJson(msg, JsonObject.class);
					if (ret.get("returnCode").getAsString().equals("1")
							&& ret.get("payResult").getAsString().equals("3")) {
						AppUtils.queryServerAsyncAlt(ret.toString(), AppUtils.isDebugable(), new MyCardCallback(this));
					} else {
						showOrderError();
					}
				} catch (final Error e) {
					logger.warn("Exception", e);
				}
			} else {
				showOrderError();
			}
		} else if (requestCode == BillingHelper.REQUEST_CODE) {
			// Without a helper, Google billing was never set up, so the result is not passed on.
			if (billingHelper == null) {
				return;
			}
				
			// Pass on the activity result to the helper for handling
			if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				logger.debug("onActivityResult handled by IABUtil.");
			}
        } else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Returns null when the package is not installed; the lookup exception is only logged.
	 */
	private PackageInfo findPackageInfo(String packageName) {
		PackageManager pm = getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			logger.warn("Exception", e);
		}
		return pi;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.onPause(this);
	}
	
	@Override
	protected void onResume() {
		if (AppUtils.isLandscapeConfig()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
		AppUtils.onResume(this);
		
		
		// Refresh the other-pay button so that an install done while paused shows up.
		try {
			if (AppUtils.isPayTypeSupported(R.string.pay_type_otherpay)) {
				showOtherPayButton();
			}
		} catch (Exception ex) {
			logger.warn("Exception", ex);
		}
		
		try {
			// Three Amazon requests are sent; their responses arrive asynchronously at the
			// listener registered in initAmazon, and the product data request covers every server
			// product id. A failure is logged and does not stop the resume.
			if (AppUtils.isPayTypeSupported(R.string.pay_type_amazon)) {
		        RequestId requestId = PurchasingService.getUserData();
		        logger.info("onResume: call getUserData:{}", requestId);
		        requestId = PurchasingService.getPurchaseUpdates(false);
		        logger.info("onResume: getPurchaseUpdates:{}", requestId);
		        requestId = PurchasingService.getProductData(AppUtils.getServerProducts().keySet());
		        logger.info("onResume getProductData:{}", requestId);
			}
		} catch (Exception ex) {
			logger.warn("Exception", ex);
    } 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.onDestroy(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.onStart(this);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		AppUtils.onStop(this);
	}
	
	@Override  
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	
	/**
	 * Receives the MOL payment outcome; only a result of "A10000" (ignoring case) goes to the
	 * server for confirmation, and anything else shows the order error on the UI thread.
	 */
	final class PaymentResultListener implements PaymentListener {
		/**
		 * The outer activity, read by ServerPayTask and ServerPayResultRunnable through
		 * listener.activity.
		 */
		final FendeDexPayActivity activity = FendeDexPayActivity.this;

		@Override
		public void onBack(int statusCode, Bundle response) {
			if ("A10000".equalsIgnoreCase(response.getString("result"))) {
				Map input = new TreeMap();
				// Copy each non-empty string entry into a key-sorted TreeMap; Bundle.getString
				// gives null for values that are not strings, so those are skipped, and a debug
				// flag is added before ServerPayTask sends the map.
				for(String key : response.keySet()) {
					String val = response.getString(key);
					if (StringUtil.isNotEmpty(val)) {
						input.put(key, val);
					}
				}
				input.put("debug", String.valueOf(AppUtils.isDebugable()));
				AppUtils.getExecutor().execute(new ServerPayTask(this, input));
			} else {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						showOrderError();
					}
				});
			}
		}
	}

	/**
	 * Ids without a branch here, such as the Google, MOL, MyCard and Amazon buttons, fall through
	 * to startPaymentByType.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.payment_back) {
			// The back button reports a failed charge with no product or payload.
			AppUtils.notifyChargeResult(this, false, null, null, null);
		} else if (v.getId() == R.id.payment_info) {
			final ProgressDialogBase progressDialog = new ProgressDialogBase(this);
			progressDialog.setTitle(R.string.fendedex_info);
			// The info text names MOL and MyCard, and its positive button installs the bundled
			// other-pay archive through InstallClickListener.
			String payTypeNames = getString(R.string.pay_type_mol) + "," + getString(R.string.pay_type_mycard);
			progressDialog.setMessage(MessageFormat.format(getString(R.string.fendedex_info_des), payTypeNames));
			progressDialog.setNegativeButton(android.R.string.cancel, new DismissDialogListener(progressDialog));
			progressDialog.setPositiveButton(R.string.otherpay_install, new InstallClickListener(this));
			progressDialog.show();
		} else if (v.getId() == R.id.fendedex_pay_debug) {
			// Debug-only confirmation that back cannot dismiss: yes runs the debug pay type and no
			// shows the order error.
			AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.debug_title)
					.setMessage(R.string.debug_charge_status)
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, final int which) {
							startPaymentByType(R.id.fendedex_pay_debug);
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showOrderError();
						}
					})
					.create();
			alertDialog.show();
		} else if (v.getId() == R.id.fendedex_pay_other) {
			PackageInfo pi = findOtherPayPackage();
			if (pi == null) {
				// 提示安全控件未安装
				Toast toast = Toast.makeText(this, R.string.otherpay_not_install, Toast.LENGTH_LONG);
				toast.show();
			} else {
				String saveFilePath = AppUtils.getSaveFilePath(this.getApplicationContext());
				File file = new File(saveFilePath, "sign_paybox");
				// When a copied archive newer than the installed package exists, the user is asked
				// first: archive versionCode 12 against installed 10 shows the prompt, while 10
				// against 10 goes straight to startOtherPay. If the archive cannot be read, the
				// exception is logged and payment starts with the installed app.
				if (file.exists()) {
					try {
						PackageInfo fi = this.getApplicationContext().getPackageManager().getPackageArchiveInfo(file.toString(), 0);
						if (fi.versionCode > pi.versionCode) {
							// 提示安装新的sign_paybox
							final ProgressDialogBase progressDialog = new ProgressDialogBase(this);
							progressDialog.setMessage(R.string.paybox_install_msg);
							progressDialog.setNegativeButton(android.R.string.cancel, new InstallClickListener(this));
							progressDialog.setPositiveButton(android.R.string.ok, new StartOtherPayListener(this));
							progressDialog.show();
							// Returning keeps startOtherPay from running until the user picks a
							// button.
							return;
						}
					} catch (Exception ex) {
						logger.warn("Exception", ex);
					}
				}
				startOtherPay();
			}
		} else {
			startPaymentByType(v.getId());
		}
	}
	
	/**
	 * Looks up the package named by the otherpay_pkname string; null means it is not installed.
	 */
	private PackageInfo findOtherPayPackage() {
		String payPackage = getString(R.string.otherpay_pkname);
		return this.findPackageInfo(payPackage);
	}
	
	/**
	 * Packs the app, user, product, payload, language, debug flag and server app info into JSON
	 * under keys taken from string resources, encrypts and Base64-encodes it, and sends it in a
	 * VIEW intent bound to the other-pay package. The result comes back to onActivityResult under
	 * request code 10002; any exception is only logged and leaves the screen as it was.
	 */
	final void startOtherPay() {
		try {
			JsonObject ja = new JsonObject();
			ja.addProperty(getString(R.string.otherpay_param_appid), AppUtils.getAppId());
			ja.addProperty(getString(R.string.otherpay_param_appkey), AppUtils.getAppKey());
			ja.addProperty(getString(R.string.otherpay_param_unid), AppUtils.getUnid());
			ja.addProperty(getString(R.string.otherpay_param_product), payOrder.getProductId());
			ja.addProperty(getString(R.string.otherpay_param_payload), payOrder.getPayload());
			ja.addProperty(getString(R.string.otherpay_param_lang), AppUtils.getLanguageCode());
			ja.addProperty(getString(R.string.otherpay_param_debug), AppUtils.isDebugable());
			ja.add(getString(R.string.otherpay_param_jsonAppInfo), AppUtils.getServerAppInfo().jsonAppInfo);
			byte[] payJson = ja.toString().getBytes();
			String payParam = Base64Codec.encode(CipherUtil.encrypt(payJson, "YOUR_KEY"));
			String payPackage = getString(R.string.otherpay_pkname);
			
			Intent payintent = new Intent();
			payintent.putExtra(getString(R.string.otherpay_param), payParam);
			payintent.putExtra(getString(R.string.otherpay_param_landscape), AppUtils.isLandscapeConfig());
	        payintent.setAction(Intent.ACTION_VIEW);
	        payintent.addCategory(Intent.CATEGORY_BROWSABLE);
	        payintent.addCategory(Intent.CATEGORY_DEFAULT);
	        payintent.setPackage(payPackage);
	        StringBuffer uri = new StringBuffer(getString(R.string.otherpay_scheme));
				uri.append("://").append(payPackage);
	        payintent.setData(Uri.parse(uri.toString()));
	        startActivityForResult(payintent, 10002);
	        logger.info("start otherpay!");
		} catch (Exception ex) {
			logger.warn("Exception", ex);
		}
	}
	
	/**
	 * Maps a button id to the pay type passed to AccountApi.startOrder and switched on in
	 * PayOrderSuccessRunnable: debug 0, Google 1, MOL 3, MyCard 4, Amazon 8. The loading dialog is
	 * shown first so it covers the order request; an unknown id gives -1, which cancels it and
	 * shows the order error.
	 */
	private void startPaymentByType(int type) {
		//打开充值进度条对话框  
	    progressDialog.show();
		int payType = -1;
		if (R.id.fendedex_pay_debug == type) {
			payType = PAY_TYPE_DEBUG;
		} else if (R.id.fendedex_pay_google == type) {
			payType = 1;
		} else if (R.id.fendedex_pay_mol == type) {
			payType = 3;
		} else if (R.id.fendedex_pay_mycard == type) {
			payType = 4;
		} else if (R.id.fendedex_pay_amazon == type) {
			//亚马逊
			payType = 8;
		} else {
			progressDialog.cancel();
		}
		if (payType == -1) {
			progressDialog.cancel();
			showOrderError();
		} else {
			// The order request runs off the UI thread on the AppUtils executor.
			AppUtils.getExecutor().execute(new PayOrderTask(this, payType));
		}
	}
	
	
	/**
	 * Passed to launchPurchaseFlow for Google purchases in PayOrderSuccessRunnable.
	 */
	BillingHelper.PurchaseCallback purchaseListener = new PurchaseListener(this);

	
	/**
	 * Cancels the loading dialog only if it exists and is showing, then toasts the generic order
	 * error; helpers on worker threads post it through runOnUiThread.
	 */
	protected final void showOrderError() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		Toast toast = Toast.makeText(this, getString(R.string.CODE_ORDER_ERROR), Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Back is consumed: it cancels the dialog and reports a failed charge for this order in place
	 * of the default back handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			progressDialog.cancel();
			AppUtils.notifyChargeResult(this, false, payOrder.getProductId(), payOrder.getPayload(), null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	


	/**
	 * onCreate calls this with false when Google is not supported; true shows the Google button.
	 */
	ArgCallback<Boolean> googleCheckCallback = new GoogleCheckCallback(this);

	BillingHelper.InventoryListener queryListener = new BillingHelper.InventoryListener(this);

	BillingHelper.ConsumeListener consumeListener = new BillingHelper.ConsumeListener(this);
	
	/**
	 * Holds the activity explicitly; true posts GoogleButtonRunnable, which shows the button and
	 * cancels the dialog, while false cancels the dialog directly.
	 */
	static final class GoogleCheckCallback implements ArgCallback<Boolean> {
		
		GoogleCheckCallback(FendeDexPayActivity a) {
			activity = a;
		}

		final FendeDexPayActivity activity;

		@Override
		public void callback(Boolean enabled) {
			if(Boolean.TRUE.equals(enabled)){
				activity.runOnUiThread(new GoogleButtonRunnable(this, enabled));
			} else {
				activity.progressDialog.cancel();
			}
		}
	}

	static final class StartOtherPayListener implements View.OnClickListener {
		private FendeDexPayActivity activity;

		StartOtherPayListener(FendeDexPayActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(View v) {
			// Every click goes straight to startOtherPay; the clicked view is ignored.
			activity.startOtherPay();
		}
	}
}
