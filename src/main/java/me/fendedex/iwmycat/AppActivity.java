/*
 * Starts the script-side helpers on create and forwards each lifecycle step, each activity result
 * and each key press to AppUtils; umeng is also told of resume and pause. On the way up the
 * superclass runs first. On the way down AppUtils and umeng run before the superclass, so the SDK
 * sees the activity while it is still live.
 */
package me.fendedex.iwmycat;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fendedex.model.AppUtils;

import net.ellelor.utils.fendedex;
import net.ellelor.utils.heyzap;
import net.ellelor.utils.sysUtils;
import net.ellelor.utils.umeng;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: it starts the glue the scripts call and passes its lifecycle on to the SDK.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context is set before the three init calls.
		sysUtils.context = this;
		fendedex.init(this);
		heyzap.init(this);
		umeng.init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.onResume(this);
		umeng.activityResume();
	}

	@Override
	protected void onPause() {
		AppUtils.onPause(this);
		umeng.activityPause();
		super.onPause();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppUtils.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// AppUtils gets the key first. Only when it returns false does Cocos2dxActivity handle the
		// key, for example back.
		return AppUtils.onKeyDown(this, keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
