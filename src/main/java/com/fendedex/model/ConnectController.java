package com.fendedex.model;

import android.app.Activity;

/**
 * Starts a multiplayer connection and hands out its session once it is up.
 */
interface ConnectController {
	void connect(Activity activity, ClientConnCallback callback, Object... client);

	ConnectSession getSession();
}
