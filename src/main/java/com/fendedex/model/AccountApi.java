/*
 * Sends requests to a remote account, order and leaderboard service and returns each parsed reply.
 * Each method turns its arguments into form parameters, adds VERSION, passes them through
 * addSignature, posts them to BASE_URL plus a per-call endpoint through HttpHelper, and parses the
 * reply body with Gson into a JsonObject. addSignature is the one step all requests share: it
 * drops empty values, appends appid and a millisecond timestamp, and adds a hex digest from
 * AdLifecycleHelper.md5Hex taken over the app key, the kept values in name order, and that
 * timestamp. Exceptions inside each request are logged and the method returns null, so callers
 * must treat null as a failed call. All fields are static and final, so the methods can be called
 * in any order.
 */
package com.fendedex.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: executor for account api
 */
class AccountApi {

	private final static Logger LOGGER = LoggerFactory.getLogger(AccountApi.class);
	/**
	 * Sent as the version parameter on every request; it is non-empty, so it is also part of every
	 * signature.
	 */
	private final static String VERSION = "1.2.151019";
	/**
	 * Read once, when the class loads, from the fendedex.account.url system property, with a
	 * built-in default. Endpoint names are appended directly, so the value must end with a slash.
	 */
	private final static String BASE_URL = System.getProperty("fendedex.account.url", "https://accounts.example:8080/AccountServer/");
	/**
	 * One Gson instance parses every response.
	 */
	private final static Gson GSON = new Gson();

	/** ack **/
	protected static JsonObject sendAck(String ack) {
		// Stays null unless the reply parses; a failure anywhere in the try is logged and this
		// null is returned.
		JsonObject jResult = null;
		try {

			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();

			param_arr.add(new BasicNameValuePair("ack", ack));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "ack.json";

			// Signing must be the last step. Anything added to the list afterwards would be posted
			// but would not be covered by sign. The list is reassigned because addSignature
			// returns a new list, with empty values removed and appid, ts and sign appended.
			param_arr = addSignature(param_arr);

			// The raw body must be a single JSON object. Any other shape makes Gson throw, which
			// ends in the catch below.
			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	/** querytime **/
	protected static JsonObject queryServerTime() {
		JsonObject jResult = null;
		try {

			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();

			// Only version is supplied here; appid, ts and sign come from addSignature.
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "querytime.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// startmycardoder
	protected static JsonObject startMyCardOrder(String txOrderId, boolean debug) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("tx_orderid", txOrderId));
			// debug is sent as the text true or false, which is never empty, so it is always sent
			// and signed.
			param_arr.add(new BasicNameValuePair("debug", String.valueOf(debug)));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "startmycardoder.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// finishmycardorder
	protected static JsonObject finishMyCardOrder(String jsonResult, boolean debug) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			// jsonResult travels as one opaque string parameter and is not parsed on this side.
			param_arr.add(new BasicNameValuePair("json_result", jsonResult));
			param_arr.add(new BasicNameValuePair("debug", String.valueOf(debug)));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "finishmycardorder.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// store data
	protected static JsonObject storeData(String unid, String deviceId, String store) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("unid", unid));
			param_arr.add(new BasicNameValuePair("deviceid", deviceId));
			// addSignature drops any of these values that StringUtil.isNotEmpty rejects, so the
			// request goes out without that key rather than with a blank value.
			param_arr.add(new BasicNameValuePair("store", store));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "storedata.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// restoredata
	protected static JsonObject restoreData(String unid, String deviceId, boolean fetch) {
		JsonObject jResult = null;
		try {

			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();

			param_arr.add(new BasicNameValuePair("unid", unid));
			param_arr.add(new BasicNameValuePair("deviceid", deviceId));
			// limit is true on every call; only fetch varies with the caller.
			param_arr.add(new BasicNameValuePair("limit", "true"));
			param_arr.add(new BasicNameValuePair("fetch", String.valueOf(fetch)));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "restoredata.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// start order
	protected static JsonObject startOrder(String unid, String product, int payChannel, String payLoad) {
		JsonObject jResult = null;
		try {

			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("unid", unid));
			param_arr.add(new BasicNameValuePair("product", product));
			param_arr.add(new BasicNameValuePair("pay_channel", String.valueOf(payChannel)));
			// A payLoad rejected as empty at signing never reaches the server; the other three
			// keys are still sent.
			param_arr.add(new BasicNameValuePair("pay_load", payLoad));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "startorder.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}
	
	// debug order, only sent when the app is debuggable
	protected static JsonObject finishDebugOrder(String txOrderId) {
		// Outside a debuggable app nothing is sent and null is returned. That is the same result a
		// failed request gives, so callers cannot tell the two apart.
		if (AppUtils.isDebugable()) {
			try {
				List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
				param_arr.add(new BasicNameValuePair("tx_orderid", txOrderId));
				param_arr.add(new BasicNameValuePair("version", VERSION));
				final String urlAddr = BASE_URL + "finishdebugorder.json";

				param_arr = addSignature(param_arr);

				String result = HttpHelper.post(urlAddr, param_arr);
				// Returns from inside the try, so only a caught exception falls through to the
				// null below.
				return GSON.fromJson(result, JsonObject.class);
			} catch (Exception e) {
				LOGGER.error("Exception", e);
			}
		}
		return null;
	}

	// amazon channel
	protected static JsonObject finishAmazonOrder(String jsonResult) {
		JsonObject jResult = null;
		// Sends the same two keys as finishMolOrder; only the endpoint differs.
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("json_result", jsonResult));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "finishamazonorder.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	protected static JsonObject finishMolOrder(String jsonResult) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("json_result", jsonResult));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "finishmolorder.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// usecdkey 使用兑换码
	protected static JsonObject useCdKey(String unid, String cdKey) {
		JsonObject jResult = null;
		try {

			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();

			// List order sets only the order of fields in the posted body. The signature sorts by
			// name, so putting cdkey before unid here does not change it.
			param_arr.add(new BasicNameValuePair("cdkey", cdKey));
			param_arr.add(new BasicNameValuePair("unid", unid));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "usecdkey.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// google channel
	protected static JsonObject finishGoogleOrder(String googleData, String googleSignature) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			// The purchase data and its signature go as two separate plain parameters and are
			// signed together with version, like any other values.
			param_arr.add(new BasicNameValuePair("google_data", googleData));
			param_arr.add(new BasicNameValuePair("google_signature", googleSignature));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "finishgoogleorder.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// forgetpwd 忘记密码
	protected static JsonObject forgetPassword(String accountId, String email) {
		JsonObject jResult = null;
		try {

			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();

			param_arr.add(new BasicNameValuePair("accountid", accountId));
			param_arr.add(new BasicNameValuePair("email", email));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "forgetpwd.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// bindingaccount 注册绑定帐号
	protected static JsonObject bindAccount(String deviceId, String accountId, String pwd, String email) {
		JsonObject jResult = null;
		try {

			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();

			param_arr.add(new BasicNameValuePair("accountid", accountId));
			param_arr.add(new BasicNameValuePair("pwd", pwd));
			param_arr.add(new BasicNameValuePair("email", email));
			param_arr.add(new BasicNameValuePair("deviceid", deviceId));
			// client is a fixed value, also used by anonymousLogin, and it is signed like every
			// other non-empty parameter.
			param_arr.add(new BasicNameValuePair("client", "3"));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "bindingaccount.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// editpwd 修改密码
	protected static JsonObject editPassword(String accountId, String oldPwd, String newPwd) {
		JsonObject jResult = null;
		try {

			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();

			param_arr.add(new BasicNameValuePair("accountid", accountId));
			// The old and new passwords go as opwd and npwd. Sorted by name, the signed values run
			// accountid, npwd, opwd, version.
			param_arr.add(new BasicNameValuePair("opwd", oldPwd));
			param_arr.add(new BasicNameValuePair("npwd", newPwd));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "editpwd.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// signin 账号密码登入
	protected static JsonObject signIn(String accountId, String pwd) {
		JsonObject jResult = null;
		try {

			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();

			param_arr.add(new BasicNameValuePair("accountid", accountId));
			param_arr.add(new BasicNameValuePair("pwd", pwd));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "signin.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// appinfo
	protected static JsonObject getAppInfo() {
		JsonObject jResult = null;
		try {

			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();

			// The reply comes back as raw JSON; ServerAppInfo.fromJson takes a JsonObject of this
			// kind and maps it into typed fields.
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "appinfo.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// anonymity 游客登入
	protected static JsonObject anonymousLogin(String deviceId) {
		JsonObject jResult = null;
		try {

			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();

			// The device id is the only caller-supplied identifier in this request.
			param_arr.add(new BasicNameValuePair("deviceid", deviceId));
			param_arr.add(new BasicNameValuePair("client", "3"));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "anonymity.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// facebook登入
	protected static JsonObject facebookSignIn(String fbId, String fbName, String token) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("fbid", fbId));
			param_arr.add(new BasicNameValuePair("fbname", fbName));
			param_arr.add(new BasicNameValuePair("token", token));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "fbsignin.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// amazonlogin 亚马逊登入
	protected static JsonObject amazonSignIn(String accountId, String alias, String imgUrl) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("accountid", accountId));
			param_arr.add(new BasicNameValuePair("alias", alias));
			// An imgUrl rejected as empty is dropped at signing, so the request then carries only
			// accountid, alias and version.
			param_arr.add(new BasicNameValuePair("imgurl", imgUrl));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "amazonlogin.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// gplussignin google登入
	protected static JsonObject googlePlusSignIn(String gplusId, String gplusName, String email, String deviceId) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();

			param_arr.add(new BasicNameValuePair("gplusid", gplusId));
			param_arr.add(new BasicNameValuePair("gplusname", gplusName));
			param_arr.add(new BasicNameValuePair("email", email));
			param_arr.add(new BasicNameValuePair("deviceid", deviceId));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "gplussignin.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// uploadfriends 上传好友列表
	protected static JsonObject uploadFriends(String me, String friendData) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();

			param_arr.add(new BasicNameValuePair("me", me));
			// friendData is sent as one string value, so the caller must already have encoded any
			// structure it has.
			param_arr.add(new BasicNameValuePair("friend_data", friendData));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "uploadfriends.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// signup
	protected static JsonObject signUp(String accountId, String pwd, String email) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("accountid", accountId));
			param_arr.add(new BasicNameValuePair("pwd", pwd));
			param_arr.add(new BasicNameValuePair("email", email));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "signup.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// bindthirdparty
	protected static JsonObject bindThirdParty(String unid, int thirdType, String thirdId, String displayName, boolean force) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("unid", unid));
			param_arr.add(new BasicNameValuePair("third_type", String.valueOf(thirdType)));
			// String.valueOf on a String argument yields the text "null" for null, so a null
			// thirdId is sent and signed as that word instead of being dropped.
			param_arr.add(new BasicNameValuePair("third_id", String.valueOf(thirdId)));
			// force is sent as true or false, so it is always present in the body and the
			// signature.
			param_arr.add(new BasicNameValuePair("force", String.valueOf(force)));
			// display_name is added only when not null, so a null displayName leaves it out of
			// both the body and the signature.
			if (displayName != null) {
				param_arr.add(new BasicNameValuePair("display_name", displayName));
			}
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "bindthirdparty.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// unbindthirdparty
	protected static JsonObject unbindThirdParty(String unid, int thirdType) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("unid", unid));
			param_arr.add(new BasicNameValuePair("third_type", String.valueOf(thirdType)));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "unbindthirdparty.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// querylboard
	protected static JsonObject queryLeaderboard(String bId, String unid, int lboardType, int loadStatus, int timeIndex, String friendStatus) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("b_id", bId));
			param_arr.add(new BasicNameValuePair("unid", unid));
			// The three int arguments become decimal strings. A value of 0 becomes "0", which is
			// not empty, so it is still sent and signed.
			param_arr.add(new BasicNameValuePair("lboard_type", String.valueOf(lboardType)));
			param_arr.add(new BasicNameValuePair("load_status", String.valueOf(loadStatus)));
			param_arr.add(new BasicNameValuePair("time_index", String.valueOf(timeIndex)));
			param_arr.add(new BasicNameValuePair("friend_status", friendStatus));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "querylboard.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// putlboard
	protected static JsonObject putLeaderboard(String unid, String bid, int score, long putTime) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("unid", unid));
			param_arr.add(new BasicNameValuePair("bid", bid));
			param_arr.add(new BasicNameValuePair("score", String.valueOf(score)));
			// putTime is written out in full, for example 1000L as "1000". It is separate from the
			// ts that addSignature adds.
			param_arr.add(new BasicNameValuePair("put_time", String.valueOf(putTime)));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "putlboard.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}

	// keeps the accepted params, appends appid and ts, and signs the values sorted by param name
	private static List<BasicNameValuePair> addSignature(List<BasicNameValuePair> orgin) {
		// newList keeps the caller's order for the posted body; params exists only to sort the
		// signed values by name.
		List<BasicNameValuePair> newList = new ArrayList<BasicNameValuePair>();
		TreeMap<String, String> params = new TreeMap<String, String>();
		// On an empty input the loop is skipped, and the result holds only appid, ts and sign,
		// with sign taken over the app key plus the timestamp.
		if (orgin.size() > 0) {
			for (BasicNameValuePair item : orgin) {
				// A pair whose value StringUtil.isNotEmpty rejects is left out of both the body
				// and the signature, which keeps the two in step.
				if (!StringUtil.isNotEmpty(item.getValue())) {
					continue;
				}
				// For a repeated name, params keeps only the last value while newList keeps every
				// pair; no request in this class repeats a name.
				params.put(item.getName(), item.getValue());
				newList.add(item);
			}
		}
		// A single millisecond epoch value is used both as the ts parameter and at the end of the
		// signed text, so both carry the same number.
		long gmtTs = System.currentTimeMillis();
		// appid and ts are appended after the filter, so they are sent even if empty. appid is not
		// among the signed values.
		newList.add(new BasicNameValuePair("appid", AppUtils.getAppId()));
		newList.add(new BasicNameValuePair("ts", String.valueOf(gmtTs)));

		// The signed text is the app key, then each kept value in name order, then ts, with no
		// names or separators. For example, unid=u1 and version=V at ts 5 give key + "u1" + "V" +
		// "5".
		StringBuffer buffer = new StringBuffer();
		buffer.append(AppUtils.getAppKey());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			buffer.append(entry.getValue());
		}
		buffer.append(gmtTs);
		// getBytes() uses the platform default charset, so non-ASCII values are hashed as that
		// charset's bytes.
		String sign = AdLifecycleHelper.md5Hex(buffer.toString().getBytes());
		// sign is appended last and is not itself part of the signed text.
		newList.add(new BasicNameValuePair("sign", sign));
		return newList;
	}

	// log event 
	protected static JsonObject logEvent(String targetId, String eventKey, String eventValue) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("targetid", targetId));
			param_arr.add(new BasicNameValuePair("eventkey", eventKey));
			// If eventValue is rejected as empty at signing, only targetid, eventkey and version
			// are sent for the event.
			param_arr.add(new BasicNameValuePair("eventvalue", eventValue));
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "logevent.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}
	
	// query last log event
	protected static JsonObject queryLastEvent(String targetId, String eventKey) {
		JsonObject jResult = null;
		try {
			List<BasicNameValuePair> param_arr = new ArrayList<BasicNameValuePair>();
			param_arr.add(new BasicNameValuePair("targetid", targetId));
			param_arr.add(new BasicNameValuePair("eventkey", eventKey));
			// Uses the same keys as logEvent minus eventvalue, so the signed values run eventkey,
			// targetid, version.
			param_arr.add(new BasicNameValuePair("version", VERSION));
			final String urlAddr = BASE_URL + "querylastevent.json";

			param_arr = addSignature(param_arr);

			String result = HttpHelper.post(urlAddr, param_arr);
			jResult = GSON.fromJson(result, JsonObject.class);
		} catch (Exception e) {
			LOGGER.error("Exception", e);
		}
		return jResult;
	}
	
}
