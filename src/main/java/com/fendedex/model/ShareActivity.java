/*
 * Carries out a Facebook share or app invite, chosen by the "facebook_op" preference, and tracks
 * progress in "facebook_status" so that a re-created activity can tell where the flow stopped. An
 * app-link launch is handled first: the target URL is stored and the app's launch activity is
 * started instead. With status 0, the activity fixes its orientation, sets status 1, logs in when
 * needed and then calls runFacebookOperation, which sets status 2. Results reach the app through
 * the callbacks of ShareContentRef or AppInviteRef, followed by finish. A non-zero status at
 * creation reports failure, shows a toast or closes.
 */
package com.fendedex.model;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareActivity extends Activity {

    static final Logger logger = LoggerFactory.getLogger(ShareActivity.class);

    /**
     * Created only in the status-0 path of onCreate. It stays null otherwise, which is why
     * onActivityResult checks it.
     */
    private FacebookCalls facebook;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.w("ShareActivity", "onActivityResult()");
        logger.info("onActivityResult() do");
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to FacebookCalls so that its login and dialog flows get their outcome.
        if (this.facebook != null) {
            facebook.onActivityResult(requestCode, resultCode, data);
        }
    }

    AppInviteRef appInvite;

    ShareContentRef shareContent;

    /**
     * Status values as used here: 0 means not started, 1 is set just before login, and 2 is set
     * when the operation is dispatched. The stored string is parsed and defaults to "0".
     */
    private static int getFacebookStatus() {
        return Integer.valueOf(AppUtils.getPref("facebook_status", "0"));
    }

    /**
     * Op 1 selects a share and op 2 an invite. onCreate treats any other value as unknown.
     */
    private static int getFacebookOp() {
        return Integer.valueOf(AppUtils.getPref("facebook_op", "0"));
    }

    private static void setFacebookStatus(int i) {
        AppUtils.putPref("facebook_status", String.valueOf(i));
    }

    /**
     * Status 2 is stored before dispatch, so a later onCreate sees that the operation already ran.
     * An op other than 1 or 2 dispatches nothing.
     */
    private void runFacebookOperation() {
        setFacebookStatus(2);
        int op = getFacebookOp();
        if (op == 1) {
            Log.w("ShareActivity", "share()");
            logger.debug("share to do");
            facebook.share(this, this.shareContent.getContent(), new FacebookCalls.ShareCallback() {
                public void status(boolean success) {
                    logger.info("share status callback");

                    // The activity finishes only when a share callback exists. Otherwise it stays
                    // open after the dialog returns.
                    if (shareContent != null && shareContent.getCallback() != null) {
                        logger.info("share start to callback app");
                        shareContent.callback(success);
                        Log.w("ShareActivity", "share start to callback app");
                        ShareActivity.this.finish();
                    }
                }
            });
        } else if (op == 2) {
            Log.w("ShareActivity", "invate()");

            // The invite link is passed through AppUtils.makeRefLink before it reaches the dialog.
            // The preview image URL is passed as is.
            String appLinkUrl = AppUtils.makeRefLink(appInvite.getAppLinkUrl());
            String previewImageUrl = appInvite.getPreviewImageUrl();

            facebook.appInvites(this, appLinkUrl, previewImageUrl, new FacebookCalls.AppInviteCallback() {
                public void status(boolean success) {
                    logger.info("invate status callback");

                    if (appInvite != null && appInvite.getCallback() != null) {
                        logger.info("invate start to callback app");
                        appInvite.callback(success);
                        Log.w("ShareActivity", "invate start to callback app");
                        ShareActivity.this.finish();
                    }
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri targetUrl = AppLinks.getTargetUrl(getIntent());
        boolean cont = true;
        // A non-null target URL means the intent carried app-link data. In that case none of the
        // Facebook logic below runs.
        if (targetUrl != null) {
            // started through an app link: remember it and relaunch the app
            Log.d("AppLinks", "start by applink:" + targetUrl);
            SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
            SharedPreferences.Editor editor = pre.edit();
            // commit writes synchronously, so the stored URL is in place before the launch
            // activity starts.
            editor.putString("fendedex_applinks_cb", targetUrl.toString());
            editor.commit();
            Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            this.startActivity(mStartActivity);
            this.finish();
            cont = false;
        }

        if (!cont) {
            Log.w("ShareActivity", "handleApplinks() return");
            return;
        }

        // Runs on every creation that is not an app-link launch, before the refs or the status are
        // used.
        AppUtils.checkApkSignature(this);

        logger.info("onCreate() {}", getFacebookStatus());


        // Both refs are read again on each creation, so the branches below use whatever AppUtils
        // holds at that moment.
        appInvite = AppUtils.getAppInviteRef();
        shareContent = AppUtils.getShareContentRef();
        if (getFacebookStatus() == 0) {
            setTheme(android.R.style.Theme_Light_NoTitleBar);


            boolean landscape = AppUtils.isLandscapeConfig();

            int ori;
            if (landscape) {
                ori = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                ori = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            logger.info("ShareActivity orientation:{} test for {}", ori, this.getRequestedOrientation());


            int configOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            Configuration config = this.getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                configOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                configOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            logger.info("ShareActivity config.orientation:{} {}", ori, configOrientation);

            // With no orientation match, only the orientation is requested. Status stays 0, so the
            // next onCreate takes this branch again.
            if (ori != this.getRequestedOrientation() && ori != configOrientation) {
                logger.info("reset view");
                this.setRequestedOrientation(ori);
                return;
            }
            AppUtils.initLang(this);
            AppUtils.onCreate(this);

            // Status is read again here, after the AppUtils calls above.
            if (getFacebookStatus() >= 2) {
                Log.w("ShareActivity", "shareContent.callback(false) return");
                shareContent.callback(false);
                this.finish();
            } else {
                facebook = new FacebookCalls(getApplicationContext());

                // Set before login starts, so a re-creation during login takes the non-zero
                // branch.
                setFacebookStatus(1);

                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                // A new login with the listed permissions happens only when there is no token or
                // it has expired. A valid token goes straight to the operation.
                if (accessToken == null || accessToken.isExpired()) {
                    facebook.login(this, Arrays.asList("email", "public_profile", "user_friends"), new FacebookCalls.LoginCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            runFacebookOperation();
                        }
                        @Override
                        public void onCancel() {
                            logger.info("facebook login cannel:{}", ShareActivity.getFacebookOp());
                            // A cancelled login reports false to the callback of the pending op.
                            // With any other op the activity just finishes.
                            switch (ShareActivity.getFacebookOp()) {
                                case 1:
                                    Log.w("ShareActivity", "shareContent.callback(false) x");
                                    shareContent.callback(false);
                                    break;
                                case 2:
                                    Log.w("ShareActivity", "appInviteRef.callback(false) x");
                                    appInvite.callback(false);
                                    break;
                            }
                            Log.w("ShareActivity", "finish x");
                            finish();
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            logger.warn("Exception", exception);
                            logger.info("facebook login onError");
                            // Handled like a cancel, but the exception is logged first.
                            switch (ShareActivity.getFacebookOp()) {
                                case 1:
                                    Log.w("ShareActivity", "shareContent.callback(false) y");
                                    shareContent.callback(false);
                                    break;
                                case 2:
                                    Log.w("ShareActivity", "appInviteRef.callback(false) y");
                                    appInvite.callback(false);
                                    break;
                            }
                            Log.w("ShareActivity", "finish y");
                            finish();
                        }

                    });
                } else {
                    Log.w("ShareActivity", "do logic action");
                    runFacebookOperation();
                }
            }

        } else {
            // Reached when status was non-zero at creation, that is, after login started.
            if (getFacebookOp() == 1) {
                // With nothing to share, failure is reported when a ShareContentRef exists, and
                // the activity closes.
                if (shareContent == null || shareContent.getContent() == null) {
                    if (shareContent != null) {
                        Log.w("ShareActivity", "shareContent.callback(false) z");
                        shareContent.callback(false);
                    }
                    this.finish();
                } else {
                    // Status 2 means the share was already dispatched, so it reports false and
                    // closes. Status 1 only shows a toast and leaves the activity open.
                    if (getFacebookStatus() == 2) {
                        if (shareContent != null) {
                            Log.w("ShareActivity", "shareContent.callback(false z");
                            shareContent.callback(false);
                        }
                        Log.w("ShareActivity", "finish z");
                        this.finish();
                    } else {
                        Toast.makeText(this, "op error 1", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (getFacebookOp() == 2) {
                // Invites go as shares do: without appInvite the activity closes.
                if (appInvite == null) {
                    if (appInvite != null) {
                        Log.w("ShareActivity", "appInviteRef.callback(false) a");
                        appInvite.callback(false);
                    }
                    Log.w("ShareActivity", "finish a");
                    this.finish();
                } else {
                    // The invite counterpart: status 2 reports false and closes, while status 1
                    // shows a toast and stays open.
                    if (getFacebookStatus() == 2) {
                        if (appInvite != null) {
                            Log.w("ShareActivity", "appInviteRef.callback(false) b");
                            appInvite.callback(false);
                        }
                        Log.w("ShareActivity", "finish b");
                        this.finish();
                    } else {
                        Toast.makeText(this, "op error 1", Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Any op other than 1 or 2 shows a toast and closes without calling a callback.
                Toast.makeText(this, "op error unknown", Toast.LENGTH_LONG).show();
                this.finish();
            }
        }
    }

    @Override
    protected void onPause() {
        AppUtils.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        logger.info("onstart");
        AppUtils.onStart(this);
        super.onStart();
        // The window is made visible on each start, after AppUtils and super have run.
        this.setVisible(true);
    }

    @Override
    protected void onStop() {
        AppUtils.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AppUtils.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The orientation from AppUtils config is requested again on every resume, whatever
        // onCreate decided.
        boolean landscape = AppUtils.isLandscapeConfig();
        if (landscape) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        AppUtils.onResume(this);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (logger.isInfoEnabled()) logger.info("onConfigurationChanged(Configuration)");
        Log.w("ShareActivity", "onConfigurationChanged(Configuration)");
        super.onConfigurationChanged(newConfig);
    }

}
