// Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here): an Activity whose
// runOnGLThread runs each task in order on one engine thread.
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
	private static final ExecutorService glThread = Executors.newSingleThreadExecutor();

	public void runOnGLThread(Runnable runnable) {
		glThread.execute(runnable);
	}
}
