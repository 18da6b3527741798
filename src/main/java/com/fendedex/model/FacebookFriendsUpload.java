/*
 * Runnable that turns a friend list into JSON with Gson, caches it in preferences and then uploads
 * it for the given account. The preference key joins the unid and the Facebook platform code. Any
 * exception is logged and swallowed, so a failed upload leaves the cached copy in place.
 */
package com.fendedex.model;

import com.google.gson.Gson;

import java.util.List;

final class FacebookFriendsUpload implements Runnable {

	private final List friends;
	private final String accountId;
	FacebookFriendsUpload(List friends,String accountId) {
		this.friends = friends;
		this.accountId = accountId;
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		try {
			final String friendsStr = new Gson().toJson(friends);
			AppUtils.putPref("FRIEND_STATUS_" + AppUtils.getUnid()+"_"+PlatformType.FACEBOOK.getCode(),friendsStr);
			AccountApi.uploadFriends(accountId, friendsStr);
		} catch (Exception e) {
			AppUtils.logger.warn("Exception", e);
		}
	}

}
