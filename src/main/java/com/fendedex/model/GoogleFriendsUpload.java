package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Caches the friend list as JSON under a key built from the unid and the PlatformType.GOOGLE code. It then
 * uploads the list for the signed-in Google user.
 */
final class GoogleFriendsUpload implements Runnable{

	private final List friends;

	GoogleFriendsUpload(List friends) {
		this.friends = friends;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		try {
			final String friendsStr = new Gson().toJson(friends);
			AppUtils.logger.info("upload friends:{}", friendsStr);

			AppUtils.putPref("FRIEND_STATUS_" + AppUtils.getUnid()+"_"+PlatformType.GOOGLE.getCode(), friendsStr);
			// The user id is fetched after the cache write, so a failure here still leaves the
			// list stored. Exceptions are only logged.
			final String userId = AppUtils.googleCalls.loadMe().getId();
			final JsonObject data = AccountApi.uploadFriends(userId, friendsStr);
			AppUtils.logger.info("upload friend result:{}", data);
		} catch (Exception e) {
			AppUtils.logger.warn("Exception", e);
		}
	}

}
