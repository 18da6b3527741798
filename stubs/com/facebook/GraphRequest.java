// Stand-in for the Facebook SDK's GraphRequest (not rebuilt here): it answers "me" and "my friends"
// for the token's user from the device settings (System properties) facebook.user.name and
// facebook.user.friends ("id:name,id:name"), on the main thread like the real call.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the Facebook SDK's class, which calls the Graph API over the network, this stub builds
 * each answer in memory on the main looper: "me" gives only id and name, friends come from a
 * System property, and requests take no fields parameters.
 */
public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken token;
	private final GraphJSONObjectCallback meCallback;
	private final GraphJSONArrayCallback friendsCallback;

	private GraphRequest(AccessToken token, GraphJSONObjectCallback meCallback, GraphJSONArrayCallback friendsCallback) {
		this.token = token;
		this.meCallback = meCallback;
		this.friendsCallback = friendsCallback;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(token, callback, null);
	}

	public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
		return new GraphRequest(token, null, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		});
	}

	private void execute() {
		JSONObject me = null;
		JSONArray friends = null;
		String error = null;
		if (token == null || token.isExpired()) {
			error = "no valid access token";
		} else {
			try {
				me = new JSONObject().put("id", token.getUserId()).put("name", System.getProperty("facebook.user.name"));
				friends = new JSONArray();
				for (String friend : System.getProperty("facebook.user.friends", "").split(",")) {
					int i = friend.indexOf(':');
					if (i > 0) {
						friends.put(new JSONObject().put("id", friend.substring(0, i)).put("name", friend.substring(i + 1)));
					}
				}
			} catch (JSONException e) {
				error = e.toString();
				me = null;
				friends = null;
			}
		}
		GraphResponse response = new GraphResponse(error);
		if (meCallback != null) {
			meCallback.onCompleted(me, response);
		} else {
			friendsCallback.onCompleted(friends, response);
		}
	}
}
