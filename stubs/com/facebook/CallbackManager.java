// Stand-in for the Facebook SDK's CallbackManager (not rebuilt here): it hands each activity result
// to the login or dialog that started the screen with that request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
	public interface ResultHandler {
		void onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

	public void register(int requestCode, ResultHandler handler) {
		handlers.put(requestCode, handler);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ResultHandler handler = handlers.get(requestCode);
		if (handler == null) {
			return false;
		}
		handler.onActivityResult(resultCode, data);
		return true;
	}
}
