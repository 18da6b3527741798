/*
 * Base for full-screen pages drawn into a host activity: it inflates a layout into that activity,
 * sets logo padding and background by orientation, and hides the soft keyboard on touches and
 * clicks. Subclasses call setupViews first so the content view exists, then bindClick so button
 * clicks reach their own onClick, which calls this onClick first. openScreen hands navigation to
 * the host activity. LoginResultTask is a Runnable that turns a login JSON reply into either a
 * toast or a successful callback with saved state and a finished activity. The activity, progress
 * dialog and handler given to the constructor are shared by all these steps.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fendedex.sdk.r.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *Base screen.
 */
abstract class BaseScreen implements View.OnClickListener {
    /** Log. */
    private static final Logger log = LoggerFactory.getLogger(BaseScreen.class);
    /**
     * activity.
     */
    private Activity activity;
    /** Progress dialog. */
    private ProgressDialog progressDialog;

    /** Layout resource. */
    private int layoutRes;


    /**
     * Handler given by the caller; this class only stores it and returns it through getHandler.
     */
    private Handler handler;



    /**
     * Constructor.
     *
     * @param layoutRes         layout resource
     * @param activity          parent activity
     * @param progressDialog    progress dialog
     * @param handler           handler
     */
    public BaseScreen(final int layoutRes,final Activity activity, 
    		final ProgressDialog progressDialog,final Handler handler) {
        this.layoutRes = layoutRes;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.handler = handler;
    }

    /**
     * Get the activity.
     *
     * @return parent activity
     */
    protected final Activity getActivity() {
        return activity;
    }

    /**
     * Used to Initialize controls.
     */
    public void setupViews() {
        // A layout resource of zero or less skips everything, so no content view is set and later
        // findViewById calls in subclasses find nothing.
        if (layoutRes > 0) {
            final View loginPanel =
                    LayoutInflater.from(activity).inflate(layoutRes, null);

            // The panel is wrapped in a ViewFlipper so the whole page can fade in when shown.
            ViewFlipper flipper = new ViewFlipper(activity);
            flipper.addView(loginPanel);
            flipper.setAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

            // The layout must contain logo_p_layout and bg_view, or the calls on these views fail.
            final View view =loginPanel.findViewById(R.id.logo_p_layout);
            log.debug("view padding top:{}", view.getPaddingTop());

            // Top padding in dp: 20 in landscape and 150 in portrait; for example, 150 dp becomes
            // 300 px on a screen with density 2.0 after dpToPx.
            int logo_height;
            if(AppUtils.isLandscapeConfig()) {
            	logo_height = 20;
            } else {
            	logo_height = 150;
            }
            final int padding = DisplayUtils.dpToPx(activity, logo_height);
            view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), view.getPaddingBottom());
            log.debug("view padding top now:{}", view.getPaddingTop());

            //设置背景图片
            int bg_res;
            // The background drawable follows the same orientation check as the padding.
            if(AppUtils.isLandscapeConfig()) { //横屏
            	bg_res = R.drawable.fendedex_bg_lx;
			} else {
				bg_res = R.drawable.fendedex_bg_px;
			}

    		View bgView = loginPanel.findViewById(R.id.bg_view);
    		bgView.setBackgroundResource(bg_res);

            // The content view must be set before bindClick, because bindClick looks up buttons
            // through the activity.
            activity.setContentView(flipper);

            // Touching the logo area hides the soft keyboard of whichever view has focus.
            loginPanel.findViewById(R.id.logo_p_layout).setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					log.info("onTouchEvent()");
					// Only the press starts the hide; move and up events pass through untouched.
					if(event.getAction() == MotionEvent.ACTION_DOWN) {
						log.info("onTouchEvent() ACTION_DOWN");
						if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
							((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											getActivity().getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
					// Returning false leaves the event unconsumed, so child views still get their
					// own touches.
					return false;
				}

            });

        }
    }

    /**
     * Binding button click listener.
     *
     * @param id button id
     */
    protected final void bindClick(final int id) {
        // Routes the view's clicks to onClick; the id must exist in the current content view.
        activity.findViewById(id).setOnClickListener(this);
    }

    /**
     * On click event.
     *
     * @param view view
     */
    @Override
    public void onClick(final View view) {
        // Each click first clears focus and closes the keyboard; subclasses call this before their
        // own handling.
        View v = activity.getCurrentFocus();
        if (v != null) {
            v.clearFocus();
            ((InputMethodManager) activity.
                    getSystemService(Activity.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Get progress dialog.
     *
     * @return progress dialog
     */
    protected final ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     *Used to open the page.
     *@param screenName page name
     */
    protected final void openScreen(final String screenName) {
        ((FendeDexActivity)activity).switchPage(screenName);
    }

    /**
     * The host activity must be a FendeDexActivity for openScreen's cast to succeed.
     */
    protected final Handler getHandler() {
        return handler;
    }

    /**
     * Empty hook that subclasses override to receive activity results.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {}


    
    /**
     * Empty hook that subclasses override to react when the activity stops.
     */
    protected void onActivityStop(){
    	
    }

    /**
     * After the success of the deal to store account information.
     * @param userName  user name
     * @param passWord  password
     * @param result    login result
     */
    protected static void saveCredentials(final String userName, final String passWord, final JsonObject result) {
        // Account id and password are stored only when the reply has code 1000; a null reply or
        // any other code stores nothing.
        if (result != null && result.has("code")   //判断是否返回成功
                && result.get("code").getAsInt() == 1000) {
            AppUtils.putPref("accountid", userName);
            AppUtils.putPref("password", passWord);
        }
    }

    /**
     * Internal Task for callback API.
     *
     */
    final class LoginResultTask implements Runnable {
        /** Result. */
        private JsonObject result;

        /**
         * Value written to the AUTO_LOGIN_STATUS preference, only after a successful login.
         */
        private int auto_login_status;

        /**
         * Constructor.
         *
         * @param result result of login
         * @param auto_login_status auto login status to store
         */
        LoginResultTask(final JsonObject result,int auto_login_status) {
            this.result = result;
            this.auto_login_status=auto_login_status;
        }

        @Override
        public void run() {
            // Closes the progress dialog first, so it never stays over the toast or the finished
            // activity.
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            boolean callbackResult = false;
            // A null reply and a reply without code both mean a network failure.
            if (result == null) {
                Toast.makeText(activity, R.string.network_fail, Toast.LENGTH_LONG).show();
            } else {
                if (!result.has("code")) {
                    Toast.makeText(activity, R.string.network_fail, Toast.LENGTH_LONG).show();
                } else if (result.has("code")  && result.get("code").getAsInt() == 1000) { //成功
                    Bundle data = new Bundle();
                    final JsonObject jsonData = result.get("data").getAsJsonObject();
                    AppUtils.setUnid(jsonData.get("unid").getAsString());
                    AppUtils.setLocation(jsonData.has("location") ? jsonData.get("location").getAsString() : null);
                    // Copies each data field into the Bundle as a string, leaving out any key
                    // equal to pwd in any letter case.
                    for (Map.Entry<String ,JsonElement> entry : jsonData.entrySet()) {
                        if(!entry.getKey().equalsIgnoreCase("pwd")){
                            data.putString(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                    // The login callback runs before the auto-login status is saved and before the
                    // activity finishes.
                    AppUtils.getLoginCallback().callback(true, data);
                    //写入自动登陆状态值
                    AppUtils.putPref("AUTO_LOGIN_STATUS", String.valueOf(auto_login_status));
                    callbackResult = true;
                } else {
                    //登錄失敗
                    if (!result.has("codeValue")) {
                        Toast.makeText(activity, R.string.unknown_fail, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, AppUtils.lookupCodeString(result.get("codeValue").getAsString()) + "(" + result.get("code").getAsInt() + ")", Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Only a successful login closes the activity; every failure leaves it open so the
            // user can retry.
            if (callbackResult) {
                activity.finish();
            }
        }
    }
}
