/*
 * Runs the bind-account network call off the UI thread. The JSON result is then posted to the
 * controller's Handler as a BindAccountResultTask.
 */
package com.fendedex.model;

import com.google.gson.JsonObject;

final class BindAccountRequestTask implements Runnable {
	
	final BindAccountController controller;
	
	private final String guestId;

	private final String username;
	
	private final String password;
	
	private final String email;

	BindAccountRequestTask(BindAccountController controller, String guestId, String username, String password, String email) {
		this.controller = controller;
		this.guestId = guestId;
		this.username = username;
		this.password = password;
		this.email = email;
	}

	@Override
	public final void run() {
		final JsonObject result = AccountApi.bindAccount(guestId, username, password, email);
		// The result is posted with the username and password so the UI-side task can store them
		// with the response.
		controller.getHandler().post(new BindAccountResultTask(this, username, password, result));
	}
}
