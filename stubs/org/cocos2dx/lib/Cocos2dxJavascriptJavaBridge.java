// Stand-in for the Cocos2d-x script engine's bridge (not rebuilt here): it logs every script it is
// handed and keeps them, in order, where a run can read them.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
	private static final List<String> scripts = new ArrayList<String>();

	public static int evalString(String script) {
		Log.i("Cocos2dxJavascriptJavaBridge", "evalString: " + script);
		synchronized (scripts) {
			scripts.add(script);
			scripts.notifyAll();
		}
		return 0;
	}

	/** The scripts handed over so far, oldest first. */
	public static List<String> evaluated() {
		synchronized (scripts) {
			return new ArrayList<String>(scripts);
		}
	}
}
