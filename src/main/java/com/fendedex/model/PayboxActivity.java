/*
 * Starts a payment for data passed in the launching intent, once the screen faces the way the
 * intent asks. The landscape flag picks a target orientation, and the target is compared with both
 * the requested orientation and the current configuration. If neither matches, the activity only
 * requests the target orientation in that pass. Otherwise AppUtils loads the config, sets pay
 * types and starts the payment with payCallback, which runs the app's PayCallback on the UI thread
 * and then finishes. Each lifecycle hook calls AppUtils before super.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.fendedex.sdk.r.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayboxActivity extends Activity {
    static final Logger logger = LoggerFactory.getLogger(PayboxActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Light_NoTitleBar);


        // The extra's key comes from a string resource, and a missing extra defaults to false, so
        // the target is portrait.
        boolean landscape = getIntent().getBooleanExtra(
                getString(R.string.otherpay_param_landscape), false);

        int ori;
        if (landscape) {
            ori = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            ori = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        logger.info("FendeDexActivity orientation:{} test for {}", ori, this.getRequestedOrientation());


        // Maps Configuration's orientation to ActivityInfo constants so it can be compared with
        // ori. Any other value stays UNSPECIFIED and never matches.
        int configOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        Configuration config = this.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            configOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            configOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        logger.info("FendeDexActivity config.orientation:{} {}", ori, configOrientation);

        // Either match is enough. For example, if landscape is true and the configuration is
        // already landscape, the payment starts even if the requested orientation differs.
        if (ori == this.getRequestedOrientation() || ori == configOrientation) {
            String param = getIntent().getStringExtra(getString(R.string.otherpay_param));
            // A missing or whitespace-only param shows "not support" and closes the activity
            // without starting anything.
            if (param != null && param.trim().length() != 0) {
                try {
                    // The config must be loaded before AppUtils.onCreate, and the pay types must
                    // be set before the payment starts. Any exception in these steps shows a toast
                    // and finishes the activity.
                    AppUtils.loadAppConfig(this, param, landscape);
                    AppUtils.onCreate(this);

                    AppUtils.setPayTypes(this, new int[]{R.string.pay_type_mol, R.string.pay_type_mycard});
                    AppUtils.startPayFromEncoded(this, param, payCallback);
                } catch (Exception e) {
                    logger.warn("Exception", e);
                    Toast.makeText(this, "not support", Toast.LENGTH_LONG).show();
                    finish();
                }
            } else {
                logger.warn("finish paybox on not data");
                Toast.makeText(this, "not support", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            // This call is the only action when neither orientation matches, so no payment starts
            // in that pass.
            this.setRequestedOrientation(ori);
        }

    }

    /**
     * The charge result may arrive off the main thread. The activity finishes after the callback
     * whether or not a PayCallback was returned.
     */
    private ChargeMessageCallback payCallback = new ChargeMessageCallback() {
        @Override
        public void callback(final boolean success, final String productId, final String payId, final String result) {
            runOnUiThread(new Runnable() {
                public void run() {

                    PayCallback callback = AppUtils.getPayCallback(PayboxActivity.this, success, productId, payId, result);
                    if (callback != null) {
                        callback.run();
                    }
                    PayboxActivity.this.finish();
                }
            });
        }
    };

    /**
     * Activity results go to AppUtils before super, so payment flows started from this activity
     * receive them.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onResume() {
        AppUtils.onResume(this);
        super.onResume();
    }

    protected void onStart() {
        AppUtils.onStart(this);
        super.onStart();
    }

    protected void onStop() {
        AppUtils.onStop(this);
        super.onStop();
    }

    protected void onDestroy() {
        AppUtils.onDestroy(this);
        super.onDestroy();
    }

    protected void onPause() {
        AppUtils.onPause(this);
        super.onPause();
    }


}
