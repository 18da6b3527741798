// Stand-in for the SDK's account server (not rebuilt here): an in-memory HTTP server on 127.0.0.1 serving the .json endpoints AccountApi posts to.
package com.fendedex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Form-encoded requests in, JSON {code, codeValue, data, signedData} out; code 1000 is success.
 * Each request carries the settings' app id and a sign made as AccountApi.addSignature makes it:
 * the MD5 hex of the app key, the other values sorted by name, and ts. State (accounts, guests,
 * bindings, orders, saves, scores, events, used CD keys) lives in memory; app id and key,
 * products, payConfig, appConfig, CD keys, res_data/res_size, the cipher keys of the encrypted
 * pay results and the RSA keys come from stubs/account-server.json (or -Dfendedex.account.settings).
 * Orders stay unpaid until a test calls setOrderPaid, and a paid order is finished once. A finish*order call finds its order in what
 * the client sent (decrypted first where the client encrypts it): any value that is an order id
 * or a MyCard AuthCode of this server, i.e. Google's developerPayload, Amazon's order_txid,
 * MOL's referenceId, MyCard's AuthCode. A paid answer carries the order and signedData, Base64 of
 * the order JSON encrypted in 117-byte blocks with the RSA private key (appinfo's pub_key reads it).
 * start(0) takes a free port, and the same one again on later calls in one JVM, since AccountApi
 * reads its base URL once.
 */
public class AccountServer {

	private static final Gson GSON = new Gson();
	private static int lastPort;

	private final HttpServer http;
	private final JsonObject settings;
	private final String appId;
	private final String appKey;
	private final Map<String, JsonObject> accounts = new HashMap<String, JsonObject>();
	// "acc:" + account id, "dev:" + device id, third type + ":" + third id -> unid
	private final Map<String, String> logins = new HashMap<String, String>();
	private final Map<String, String> stores = new HashMap<String, String>();
	private final Map<String, JsonObject> orders = new HashMap<String, JsonObject>();
	private final Set<String> paid = new HashSet<String>();
	private final Set<String> finished = new HashSet<String>();
	private final Map<String, String> authCodes = new HashMap<String, String>();
	private final Map<String, Map<String, Integer>> boards = new HashMap<String, Map<String, Integer>>();
	private final Map<String, JsonObject> events = new HashMap<String, JsonObject>();
	private final Set<String> usedCdkeys = new HashSet<String>();
	private final Map<String, Integer> acks = new HashMap<String, Integer>();
	private String lastOrderId;
	private int seq;

	private static final class Fail extends Exception {
		final JsonObject reply;

		Fail(int code, String codeValue) {
			reply = reply(code, codeValue, null);
		}

		Fail(int code, String codeValue, Object data) {
			reply = reply(code, codeValue, data);
		}
	}

	private AccountServer(int port) throws IOException {
		String path = System.getProperty("fendedex.account.settings", "stubs/account-server.json");
		settings = JsonParser.parseString(new String(Files.readAllBytes(new File(path).toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		appId = settings.get("app_id").getAsString();
		appKey = settings.get("app_key").getAsString();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/AccountServer/", exchange -> handle(exchange));
		http.start();
	}

	public static synchronized AccountServer start(int port) {
		try {
			if (port == 0 && lastPort != 0) {
				try {
					return new AccountServer(lastPort);
				} catch (BindException e) {
					// still taken: a new free port
				}
			}
			AccountServer server = new AccountServer(port);
			if (port == 0) {
				lastPort = server.http.getAddress().getPort();
			}
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/AccountServer/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		AccountServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("account server at " + server.baseUrl());
	}

	public synchronized void setOrderPaid(String orderId) {
		paid.add(orderId);
	}

	public synchronized String lastOrderId() {
		return lastOrderId;
	}

	/** Test hook (payments): while away every call is refused (HTTP 503); what the server holds stays. */
	public void setAway(boolean away) {
		http.removeContext("/AccountServer/");
		http.createContext("/AccountServer/", away ? exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		} : exchange -> handle(exchange));
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring("/AccountServer/".length());
			byte[] body = null;
			if (name.endsWith(".json") && "POST".equals(exchange.getRequestMethod())) {
				JsonObject reply;
				synchronized (this) {
					reply = call(name.substring(0, name.length() - 5), readForm(exchange.getRequestBody()));
				}
				body = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			} else if (name.equals(settings.get("res_data").getAsString())) {
				body = new byte[settings.get("res_size").getAsInt()];
				for (int i = 0; i < body.length; i++) {
					body[i] = (byte) name.charAt(i % name.length());
				}
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			out.write(chunk, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(out.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private JsonObject call(String endpoint, Map<String, String> p) {
		try {
			checkSign(p);
			switch (endpoint) {
				case "ack":
					Integer count = acks.get(need(p, "ack"));
					acks.put(p.get("ack"), count == null ? 1 : count + 1);
					return ok(acks.get(p.get("ack")));
				case "querytime":
					return ok(System.currentTimeMillis());
				case "appinfo":
					return ok(appInfo());
				case "anonymity":
					return login(account("dev:" + need(p, "deviceid"), true));
				case "signup":
					return login(newAccount(need(p, "accountid"), need(p, "pwd"), p.get("email"), null));
				case "signin":
					return login(checkPassword(need(p, "accountid"), need(p, "pwd")));
				case "bindingaccount":
					return login(newAccount(need(p, "accountid"), need(p, "pwd"), p.get("email"), need(p, "deviceid")));
				case "editpwd":
					checkPassword(need(p, "accountid"), need(p, "opwd")).addProperty("pwd", need(p, "npwd"));
					return ok(p.get("accountid"));
				case "forgetpwd":
					JsonObject user = account("acc:" + need(p, "accountid"), false);
					if (!need(p, "email").equalsIgnoreCase(text(user, "email"))) {
						throw new Fail(1104, "EMAIL_ERROR");
					}
					return ok(p.get("email"));
				case "fbsignin":
					need(p, "token");
					return login(account("1:" + need(p, "fbid"), true));
				case "gplussignin":
					return login(account("4:" + need(p, "gplusid"), true));
				case "amazonlogin":
					return login(account("amazon:" + need(p, "accountid"), true));
				case "bindthirdparty":
					return bindThirdParty(need(p, "unid"), need(p, "third_type"), need(p, "third_id"), "true".equals(p.get("force")));
				case "unbindthirdparty":
					unbind(accountByUnid(need(p, "unid")).get("unid").getAsString(), need(p, "third_type"));
					return ok(null);
				case "uploadfriends":
					return uploadFriends(need(p, "friend_data"));
				case "storedata":
					stores.put(storeKey(p), need(p, "store"));
					return ok(p.get("store").length());
				case "restoredata":
					String store = stores.get(storeKey(p));
					if (store == null) {
						throw new Fail(1301, "STORE_NOT_FOUND");
					}
					return ok(store);
				case "startorder":
					return startOrder(need(p, "unid"), need(p, "product"), p.get("pay_load"));
				case "finishdebugorder":
					return finishOrder(GSON.toJsonTree(need(p, "tx_orderid")));
				case "finishgoogleorder":
					return finishOrder(parse(need(p, "google_data")));
				case "finishamazonorder":
				case "finishmolorder":
					return finishOrder(parse(decrypt(need(p, "json_result"), settings.getAsJsonObject("cipher_keys").get(endpoint).getAsString())));
				case "startmycardoder":
					return startMyCardOrder(need(p, "tx_orderid"));
				case "finishmycardorder":
					return finishOrder(parse(need(p, "json_result")));
				case "usecdkey":
					JsonElement cdkeyData = settings.getAsJsonObject("cdkeys").get(need(p, "cdkey"));
					if (cdkeyData == null) {
						throw new Fail(1401, "CDKEY_NOT_FOUND");
					}
					if (!usedCdkeys.add(need(p, "unid") + ":" + p.get("cdkey"))) {
						throw new Fail(1402, "CDKEY_USED");
					}
					return ok(cdkeyData.getAsString());
				case "putlboard":
					return putBoard(need(p, "bid"), need(p, "unid"), Integer.parseInt(need(p, "score")));
				case "querylboard":
					return queryBoard(p);
				case "logevent":
					JsonObject event = new JsonObject();
					event.addProperty("targetid", need(p, "targetid"));
					event.addProperty("eventkey", need(p, "eventkey"));
					event.addProperty("eventvalue", p.get("eventvalue"));
					event.addProperty("time", System.currentTimeMillis());
					events.put(p.get("targetid") + "\n" + p.get("eventkey"), event);
					return ok(event);
				case "querylastevent":
					JsonObject last = events.get(need(p, "targetid") + "\n" + need(p, "eventkey"));
					if (last == null) {
						throw new Fail(1501, "EVENT_NOT_FOUND");
					}
					return ok(last);
				default:
					return null;
			}
		} catch (Fail f) {
			return f.reply;
		} catch (Exception e) {
			return reply(1001, "FAIL", null);
		}
	}

	private static JsonObject reply(int code, String codeValue, Object data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("codeValue", codeValue);
		if (data != null) {
			reply.add("data", GSON.toJsonTree(data));
		}
		return reply;
	}

	private static JsonObject ok(Object data) {
		return reply(1000, "SUCCESS", data);
	}

	private static String need(Map<String, String> p, String name) throws Fail {
		String value = p.get(name);
		if (value == null || value.trim().length() == 0) {
			throw new Fail(1004, "PARAM_ERROR");
		}
		return value;
	}

	private static String text(JsonObject json, String name) {
		return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
	}

	private static JsonElement parse(String json) throws Fail {
		try {
			return JsonParser.parseString(json);
		} catch (RuntimeException e) {
			throw new Fail(1004, "PARAM_ERROR");
		}
	}

	private void checkSign(Map<String, String> p) throws Fail {
		if (!appId.equals(p.get("appid"))) {
			throw new Fail(1003, "APP_ERROR");
		}
		TreeMap<String, String> signed = new TreeMap<String, String>(p);
		signed.remove("appid");
		String ts = signed.remove("ts");
		String sign = signed.remove("sign");
		StringBuilder buffer = new StringBuilder(appKey);
		for (String value : signed.values()) {
			buffer.append(value);
		}
		if (ts == null || !md5Hex(buffer.append(ts).toString()).equals(sign)) {
			throw new Fail(1002, "SIGN_ERROR");
		}
	}

	private static String md5Hex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private JsonObject appInfo() {
		JsonObject info = new JsonObject();
		info.addProperty("app_id", appId);
		String res = settings.get("res_data").getAsString();
		info.addProperty("res_data", res.startsWith("http") ? res : baseUrl() + res);
		for (String key : new String[] { "res_size", "pub_key", "vungle_free_currency", "plugin_flag" }) {
			info.add(key, settings.get(key));
		}
		info.add("productMap", settings.get("products"));
		info.add("payConfig", settings.get("payConfig"));
		JsonObject appConfig = new JsonObject();
		for (Map.Entry<String, JsonElement> item : settings.getAsJsonObject("appConfig").entrySet()) {
			JsonObject prop = new JsonObject();
			prop.addProperty("prop_key", item.getKey());
			prop.add("prop_value", item.getValue());
			appConfig.add(item.getKey(), prop);
		}
		info.add("appConfig", appConfig);
		return info;
	}

	// the account a login key names; create makes a new one for a key not seen yet
	private JsonObject account(String key, boolean create) throws Fail {
		String unid = logins.get(key);
		if (unid == null) {
			if (!create) {
				throw new Fail(1101, "ACCOUNT_NOT_FOUND");
			}
			unid = String.valueOf(10000000 + (++seq));
			JsonObject account = new JsonObject();
			account.addProperty("unid", unid);
			account.addProperty("location", settings.get("location").getAsString());
			accounts.put(unid, account);
			logins.put(key, unid);
		}
		return accounts.get(unid);
	}

	private JsonObject accountByUnid(String unid) throws Fail {
		JsonObject account = accounts.get(unid);
		if (account == null) {
			throw new Fail(1101, "ACCOUNT_NOT_FOUND");
		}
		return account;
	}

	// signup (no device) or bindingaccount (the device's guest gets the account id)
	private JsonObject newAccount(String accountId, String pwd, String email, String deviceId) throws Fail {
		if (logins.containsKey("acc:" + accountId)) {
			throw new Fail(1103, "ACCOUNT_EXISTS");
		}
		JsonObject account = account(deviceId == null ? "acc:" + accountId : "dev:" + deviceId, true);
		if (account.has("accountid")) {
			throw new Fail(1105, "ALREADY_BOUND");
		}
		account.addProperty("accountid", accountId);
		account.addProperty("pwd", pwd);
		account.addProperty("email", email);
		logins.put("acc:" + accountId, account.get("unid").getAsString());
		return account;
	}

	private JsonObject checkPassword(String accountId, String pwd) throws Fail {
		JsonObject account = account("acc:" + accountId, false);
		if (!pwd.equals(text(account, "pwd"))) {
			throw new Fail(1102, "PASSWORD_ERROR");
		}
		return account;
	}

	private static JsonObject login(JsonObject account) {
		JsonObject data = new JsonObject();
		for (String key : new String[] { "unid", "location", "accountid" }) {
			if (account.has(key)) {
				data.add(key, account.get(key));
			}
		}
		return ok(data);
	}

	private JsonObject bindThirdParty(String unid, String type, String thirdId, boolean force) throws Fail {
		accountByUnid(unid);
		String owner = logins.get(type + ":" + thirdId);
		if (owner != null && !owner.equals(unid) && !force) {
			throw new Fail(1105, "ALREADY_BOUND");
		}
		unbind(unid, type);
		logins.put(type + ":" + thirdId, unid);
		JsonObject data = new JsonObject();
		data.addProperty("unid", unid);
		data.addProperty("third_type", type);
		data.addProperty("third_id", thirdId);
		return ok(data);
	}

	private void unbind(String unid, String type) {
		for (Iterator<Map.Entry<String, String>> it = logins.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> login = it.next();
			if (login.getKey().startsWith(type + ":") && login.getValue().equals(unid)) {
				it.remove();
			}
		}
	}

	// each friend comes back with the unid bound to its third-party id, where there is one
	private JsonObject uploadFriends(String friendData) throws Fail {
		JsonArray friends = new JsonArray();
		for (JsonElement element : parse(friendData).getAsJsonArray()) {
			JsonObject friend = element.getAsJsonObject().deepCopy();
			String unid = logins.get(text(friend, "third_party") + ":" + text(friend, "id"));
			if (unid != null) {
				friend.addProperty("unid", unid);
			}
			friends.add(friend);
		}
		return ok(friends);
	}

	private static String storeKey(Map<String, String> p) throws Fail {
		return p.containsKey("unid") ? "unid:" + p.get("unid") : "dev:" + need(p, "deviceid");
	}

	private JsonObject startOrder(String unid, String productId, String payload) throws Fail {
		accountByUnid(unid);
		if (!settings.getAsJsonObject("products").has(productId)) {
			throw new Fail(1201, "PRODUCT_NOT_FOUND");
		}
		String orderId = "ORD" + System.currentTimeMillis() + (++seq);
		JsonObject order = new JsonObject();
		order.addProperty("orderId", orderId);
		order.addProperty("productId", productId);
		order.addProperty("payload", payload);
		order.addProperty("userId", unid);
		order.addProperty("token", md5Hex(appKey + orderId));
		orders.put(orderId, order);
		lastOrderId = orderId;
		return ok(order);
	}

	private JsonObject startMyCardOrder(String orderId) throws Fail {
		JsonObject order = orders.get(orderId);
		if (order == null) {
			throw new Fail(1202, "ORDER_NOT_FOUND");
		}
		String authCode = md5Hex(orderId + (++seq));
		authCodes.put(authCode, orderId);
		JsonObject data = new JsonObject();
		data.addProperty("ReturnCode", "1");
		data.addProperty("AuthCode", authCode);
		data.add("Amount", settings.getAsJsonObject("products").getAsJsonObject(order.get("productId").getAsString()).get("price"));
		data.addProperty("TradeSeq", orderId);
		return ok(data);
	}

	// the order named anywhere in what the client sent; unpaid unless a test set it paid
	private JsonObject finishOrder(JsonElement sent) throws Exception {
		String orderId = findOrder(sent);
		if (orderId == null) {
			throw new Fail(1202, "ORDER_NOT_FOUND");
		}
		if (!paid.contains(orderId)) {
			throw new Fail(1203, "ORDER_UNPAID");
		}
		if (!finished.add(orderId)) {
			// paid out once already: the client may drop what it kept of it
			throw new Fail(1204, "ORDER_FINISHED", JsonParser.parseString("{\"clearData\":true}"));
		}
		JsonObject order = orders.get(orderId);
		byte[] plain = order.toString().getBytes(StandardCharsets.UTF_8);
		byte[] key = Base64.getDecoder().decode(settings.get("priv_key").getAsString());
		PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, privateKey);
		ByteArrayOutputStream signed = new ByteArrayOutputStream();
		for (int off = 0; off < plain.length; off += 117) {
			signed.write(rsa.doFinal(plain, off, Math.min(117, plain.length - off)));
		}
		JsonObject reply = ok(order);
		reply.addProperty("signedData", Base64.getEncoder().encodeToString(signed.toByteArray()));
		return reply;
	}

	private String findOrder(JsonElement sent) {
		if (sent.isJsonPrimitive()) {
			String value = sent.getAsString();
			return orders.containsKey(value) ? value : authCodes.get(value);
		}
		List<JsonElement> children = new ArrayList<JsonElement>();
		if (sent.isJsonObject()) {
			children.addAll(sent.getAsJsonObject().asMap().values());
		} else if (sent.isJsonArray()) {
			children.addAll(sent.getAsJsonArray().asList());
		}
		for (JsonElement child : children) {
			String orderId = findOrder(child);
			if (orderId != null) {
				return orderId;
			}
		}
		return null;
	}

	// as the client's CipherUtil: AES/CBC/PKCS5Padding, key = SHA-256 of the key string, IV first
	private static String decrypt(String base64, String key) throws Exception {
		byte[] data = Base64.getMimeDecoder().decode(base64);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
				.digest(key.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(data, 0, 16));
		return new String(aes.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
	}

	private JsonObject putBoard(String bid, String unid, int score) throws Fail {
		accountByUnid(unid);
		Map<String, Integer> board = boards.get(bid);
		if (board == null) {
			board = new HashMap<String, Integer>();
			boards.put(bid, board);
		}
		Integer best = board.get(unid);
		board.put(unid, best == null ? score : Math.max(best, score));
		JsonObject data = new JsonObject();
		data.addProperty("b_id", bid);
		data.addProperty("score", board.get(unid));
		return ok(data);
	}

	// lboard_type: most entries, load_status: 1 world, 2 same location, 3 friends, time_index: first rank shown
	private JsonObject queryBoard(Map<String, String> p) throws Fail {
		String bid = need(p, "b_id");
		String unid = need(p, "unid");
		String location = text(accountByUnid(unid), "location");
		int max = Integer.parseInt(need(p, "lboard_type"));
		int type = Integer.parseInt(need(p, "load_status"));
		int start = Integer.parseInt(need(p, "time_index"));
		Set<String> friends = new HashSet<String>();
		friends.add(unid);
		JsonElement friendStatus = parse(p.containsKey("friend_status") ? p.get("friend_status") : "null");
		if (friendStatus.isJsonObject()) {
			for (Map.Entry<String, JsonElement> third : friendStatus.getAsJsonObject().entrySet()) {
				for (JsonElement id : third.getValue().getAsJsonArray()) {
					if (logins.containsKey(third.getKey() + ":" + id.getAsString())) {
						friends.add(logins.get(third.getKey() + ":" + id.getAsString()));
					}
				}
			}
		}
		List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>();
		Map<String, Integer> board = boards.containsKey(bid) ? boards.get(bid) : new HashMap<String, Integer>();
		for (Map.Entry<String, Integer> entry : board.entrySet()) {
			String where = text(accounts.get(entry.getKey()), "location");
			if (type == 1 || (type == 2 && location.equals(where)) || (type == 3 && friends.contains(entry.getKey()))) {
				ranked.add(entry);
			}
		}
		ranked.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue().compareTo(a.getValue()));
		JsonObject data = new JsonObject();
		data.addProperty("b_id", bid);
		data.addProperty("total", ranked.size());
		data.addProperty("start_index", start);
		data.addProperty("my_rank", 0);
		JsonArray scores = new JsonArray();
		for (int i = 0; i < ranked.size(); i++) {
			Map.Entry<String, Integer> entry = ranked.get(i);
			if (entry.getKey().equals(unid)) {
				data.addProperty("my_rank", i + 1);
				data.addProperty("my_score", entry.getValue());
			}
			if (i >= start && i < start + max) {
				JsonObject score = new JsonObject();
				score.addProperty("rank", i + 1);
				score.addProperty("unid", entry.getKey());
				score.addProperty("score", entry.getValue());
				score.addProperty("location", text(accounts.get(entry.getKey()), "location"));
				scores.add(score);
			}
		}
		data.add("scores", scores);
		return ok(data);
	}
}
