/*
 * Account settings page whose buttons lead to the home, forgotten password, password edit and
 * account binding pages, plus a Facebook logout. setupViews builds the base layout, binds all five
 * buttons, then hides the binding button when no guest id is stored and the logout button when no
 * Facebook access token is present. onClick closes the keyboard through the base class, then picks
 * a target page by view id.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.fendedex.sdk.r.R;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 个人中心.
 */
class SettingScreen extends BaseScreen {
    /** Log. */
    private static final Logger log = LoggerFactory.getLogger(SettingScreen.class);

    /**
     * Constructor.
     *
     * @param activity        activity
     * @param progressDialog  progress dialog
     * @param handler          handler
     */
    public SettingScreen(final Activity activity, final ProgressDialog progressDialog,
                         final Handler handler) {
        // The setting layout is fixed; callers supply only the activity, dialog and handler.
        super(R.layout.fendedex_setting, activity, progressDialog,
                handler);
    }

    /**
     *Used for initialization.
     */
    @Override
    public final void setupViews() {
        // Must come first, since binding clicks and finding views need the content view it sets.
        super.setupViews();
        final int[] buttonIds =new int[] {
        		R.id.cannel_login, R.id.edit_pwd_btn, R.id.forget_pwd_btn,
        		R.id.binding, R.id.logout_fb
        };

        for (int eachButton  : buttonIds) {
            bindClick(eachButton);
        }
        final String guestId = AppUtils.getPref("guest_login", "");
        // An empty guest_login preference, the default "", hides the binding button.
        if(!StringUtil.isNotEmpty(guestId)){
        	final View bindView = getActivity().findViewById(R.id.binding);
        	if(bindView != null)
				bindView.setVisibility(View.GONE);
        }

		// With no current Facebook token there is nothing to log out, so the logout button is
		// hidden.
		if(AccessToken.getCurrentAccessToken() == null){
			final View fbLogoutView = getActivity().findViewById(R.id.logout_fb);
			if(fbLogoutView != null){
				fbLogoutView.setVisibility(View.GONE);
			}
		}
    }


    /**
     *on click event.
     *
     * @param view view
     */
	@Override
    public void onClick(final View view) {
        super.onClick(view);
		// Pages are opened by the fully qualified class name of their controller.
		if(view.getId() == R.id.cannel_login){
			openScreen(HomePage.class.getName());
		}else if(view.getId() == R.id.forget_pwd_btn){
			openScreen(ForgetPasswordPage.class.getName());
		}else if(view.getId() == R.id.edit_pwd_btn){
			openScreen(PasswordEditPage.class.getName());
		}else if(view.getId() == R.id.binding){
			openScreen(BindAccountController.class.getName());
		}else if(view.getId() == R.id.logout_fb){
			log.info("facebook status:{}", AccessToken.getCurrentAccessToken());
			// Ends the Facebook session, shows a success toast, then returns to the home page.
			LoginManager.getInstance().logOut();
			Toast.makeText(getActivity(), R.string.CODE_SUCCESS, Toast.LENGTH_LONG).show();
			openScreen(HomePage.class.getName());
		}
    }



}
