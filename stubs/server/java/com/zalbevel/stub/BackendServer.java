/*
 * Stands in for the app's backend, which can't be had, and for Twitter's OAuth and status routes
 * (under /twitter/, for twitter4j). Experts, topics and insights come from /backend/data.json on
 * the class path; consumers, devices, actions, likes, favourites and tweets live in memory.
 * Errors come as {"type":"error","code":N,"description":...} in an HTTP 200 reply, with the codes
 * the app's ErrorHandler maps. Relative links ("/media/...") are handed out against the address
 * the request was sent to.
 */
package com.zalbevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Reached by calling start, then getBaseUrl for the address the client should use, and stop to end
 * it; all state is lost with the object. handle splits each path on "/" and routes on the first
 * segment, sending "media" to class-path files, "twitter" to the OAuth and status routes, and the
 * rest to api. api builds a route key from the method plus the non-numeric segments, and takes the
 * first numeric segment as the id, so "PATCH /consumers/7" becomes "PATCH consumers" with id 7.
 */
public class BackendServer {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private final HttpServer server;
	private final JsonArray experts, topics, insights;
	private final Map<Integer, JsonObject> consumers = new LinkedHashMap<Integer, JsonObject>();
	private final Map<String, Integer> devices = new HashMap<String, Integer>();
	private final List<JsonObject> actions = new ArrayList<JsonObject>();
	private final Map<Integer, Integer> plays = new HashMap<Integer, Integer>();
	private final Map<Integer, Set<Integer>> likes = new HashMap<Integer, Set<Integer>>();
	/** Favourite id to {consumer id, insight id}. */
	private final Map<Integer, int[]> favorites = new LinkedHashMap<Integer, int[]>();
	private int nextConsumerId = 1, nextFavoriteId = 1;
	/** Request token to {secret, callback, verifier}; access token to secret; posted texts. */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	/**
	 * One set shared by every access token, so a text posted through one token is a duplicate for
	 * all others; Twitter's duplicate check works per account.
	 */
	private final Set<String> tweets = new HashSet<String>();
	private long nextTweetId = 1;

	private BackendServer() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json");
		JsonObject data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		in.close();
		experts = data.getAsJsonArray("experts");
		topics = data.getAsJsonArray("topics");
		insights = data.getAsJsonArray("insights");
		// Ages in days become dates, so "newest" stays true to the data on any day.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		long now = System.currentTimeMillis();
		for (JsonElement e : insights) {
			JsonObject insight = e.getAsJsonObject();
			long age = insight.remove("created_days_ago").getAsLong() * DAY;
			insight.addProperty("created_at", format.format(new Date(now - age)));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
	}

	/** Starts a server on 127.0.0.1 and a free port. */
	public static BackendServer start() throws IOException {
		BackendServer backend = new BackendServer();
		backend.server.start();
		return backend;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// Requests run one at a time on the server's thread, so the state needs no locks.
	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String[] p = path.substring(1).split("/");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (p[0].equals("media")) {
				sendFile(ex, path);
			} else if (p[0].equals("twitter")) {
				twitter(ex, path.substring("/twitter".length()), body);
			} else {
				JsonElement reply = api(ex.getRequestMethod(), p, body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body));
				int status = reply == null ? 404 : 200;
				if (reply == null) {
					reply = error(104, "No route for " + ex.getRequestMethod() + " " + path);
				}
				String base = "http://" + ex.getRequestHeaders().getFirst("Host");
				send(ex, status, "application/json; charset=utf-8", linked(reply, base).toString());
			}
		} catch (Exception e) {
			send(ex, 500, "application/json; charset=utf-8", error(104, String.valueOf(e)).toString());
		} finally {
			ex.close();
		}
	}

	private JsonElement api(String method, String[] p, JsonElement body) {
		JsonObject b = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
		String route = method + " " + p[0] + (p.length > 1 && !p[1].matches("\\d+") ? "/" + p[1] : "") + (p.length > 2 && !p[2].matches("\\d+") ? "/" + p[2] : "");
		int id = p.length > 1 && p[1].matches("\\d+") ? Integer.parseInt(p[1]) : 0;
		switch (route) {
		case "POST consumers/signup":
			return signUp(b);
		case "POST consumers/signin":
			return signIn(b);
		case "PUT consumers/password_recovery":
			return findByEmail(str(b, "email_id")) == null ? error(108, "Email not registered")
					: success("Password recovery mail sent to " + str(b, "email_id"));
		case "POST consumers/register_device":
			return registerDevice(b);
		case "PATCH consumers":
			return patchConsumer(id, b);
		case "PUT consumers/record_action":
			return recordAction(id, body);
		case "GET experts":
			return list("experts", experts);
		case "GET topics":
			return list("topics", topics);
		case "GET insights":
			return insightDetails(id);
		case "POST playlist":
			return playlist(b);
		case "POST likes":
			return like(num(b, "consumer_id"), num(b, "insight_id"));
		case "DELETE likes":
			return p.length == 3 ? unlike(id, Integer.parseInt(p[2])) : null;
		case "GET favorites":
			return favoriteList(id);
		case "POST favorites":
			return addFavorite(num(b, "consumer_id"), num(b, "insight_id"));
		case "DELETE favorites":
			return removeFavorite(id);
		default:
			return null;
		}
	}

	// ---- consumers

	private JsonElement signUp(JsonObject b) {
		if (findByEmail(str(b, "email_id")) != null) {
			return error(109, "Email already in use");
		}
		if (str(b, "password").length() < 6) {
			return error(213, "Password must be at least 6 characters");
		}
		return consumerReply(newConsumer(b));
	}

	private JsonElement signIn(JsonObject b) {
		JsonObject consumer = findByEmail(str(b, "email_id"));
		if (consumer == null) {
			return error(108, "Email not registered");
		}
		if (!str(consumer, "password").equals(str(b, "password"))) {
			return error(116, "Wrong password");
		}
		copyDevice(b, consumer);
		return consumerReply(consumer);
	}

	/** One consumer per device id: a known device gets its consumer back. */
	private JsonElement registerDevice(JsonObject b) {
		Integer id = devices.get(str(b, "device_id"));
		if (id == null) {
			JsonObject consumer = newConsumer(b);
			devices.put(str(b, "device_id"), num(consumer, "id"));
			return consumerReply(consumer);
		}
		copyDevice(b, consumers.get(id));
		return consumerReply(consumers.get(id));
	}

	private JsonElement patchConsumer(int id, JsonObject b) {
		JsonObject consumer = consumers.get(id);
		if (consumer == null) {
			return error(103, "Unknown consumer " + id);
		}
		copyDevice(b, consumer);
		return consumerReply(consumer);
	}

	/**
	 * Stores each action. A play counts for "popular" when the insight was heard to the end (action
	 * 5) or half of it or more was heard before moving on (action 2 with the listened percentage).
	 */
	private JsonElement recordAction(int id, JsonElement body) {
		if (!consumers.containsKey(id) || !body.isJsonArray()) {
			return error(103, "Unknown consumer " + id);
		}
		for (JsonElement e : body.getAsJsonArray()) {
			JsonObject action = e.getAsJsonObject().deepCopy();
			action.addProperty("consumer_id", id);
			actions.add(action);
			int actionId = num(action, "action_id");
			String data = str(action, "action_data");
			if (actionId == 5 || (actionId == 2 && data.matches("[0-9.]+") && Float.parseFloat(data) >= 50)) {
				plays.merge(num(action, "receiver_id"), 1, Integer::sum);
			}
		}
		return success("Recorded");
	}

	private JsonObject newConsumer(JsonObject b) {
		JsonObject consumer = new JsonObject();
		consumer.addProperty("id", nextConsumerId++);
		consumer.addProperty("email_id", str(b, "email_id"));
		consumer.addProperty("password", str(b, "password"));
		copyDevice(b, consumer);
		consumers.put(num(consumer, "id"), consumer);
		return consumer;
	}

	private static void copyDevice(JsonObject from, JsonObject consumer) {
		for (String key : new String[] { "device_id", "platform_id", "notification_id" }) {
			if (from.has(key)) {
				consumer.add(key, from.get(key));
			}
		}
	}

	private JsonObject findByEmail(String email) {
		for (JsonObject consumer : consumers.values()) {
			if (str(consumer, "email_id").equalsIgnoreCase(email)) {
				return consumer;
			}
		}
		return null;
	}

	private static JsonObject consumerReply(JsonObject consumer) {
		JsonObject reply = success(null);
		reply.add("id", consumer.get("id"));
		reply.add("email_id", consumer.get("email_id"));
		return reply;
	}

	// ---- experts, topics, insights, playlist

	private static JsonObject list(String key, JsonArray items) {
		JsonObject reply = success(null);
		reply.add(key, items);
		return reply;
	}

	private JsonElement insightDetails(int id) {
		JsonObject insight = find(insights, id);
		if (insight == null) {
			return error(104, "Unknown insight " + id);
		}
		JsonArray reply = new JsonArray();
		reply.add(insightJson(insight, 0));
		return reply;
	}

	/**
	 * Insights of the given topics or experts (none given: all), in the mode's order: 1 as the
	 * data lists them, 2 newest first, 3 most played first.
	 */
	private JsonElement playlist(JsonObject b) {
		JsonArray topicIds = b.has("topic_ids") ? b.getAsJsonArray("topic_ids") : new JsonArray();
		JsonArray expertIds = b.has("expert_ids") ? b.getAsJsonArray("expert_ids") : new JsonArray();
		int consumerId = num(b, "consumer_id"), mode = num(b, "mode");
		List<JsonObject> chosen = new ArrayList<JsonObject>();
		for (JsonElement e : insights) {
			JsonObject insight = e.getAsJsonObject();
			boolean topicMatch = topicIds.isEmpty();
			for (JsonElement topicId : insight.getAsJsonArray("topic_ids")) {
				topicMatch |= topicIds.contains(topicId);
			}
			if (topicMatch && (expertIds.isEmpty() || expertIds.contains(insight.get("expert_id")))) {
				chosen.add(insight);
			}
		}
		if (chosen.isEmpty()) {
			return error(322, "No insights match");
		}
		if (mode == 2) {
			chosen.sort(Comparator.comparing((JsonObject i) -> str(i, "created_at")).reversed());
		} else if (mode == 3) {
			chosen.sort(Comparator.comparing((JsonObject i) -> -plays.getOrDefault(num(i, "id"), 0)));
		}
		JsonObject reply = success(null);
		reply.add("experts", byId(experts));
		reply.add("topics", byId(topics));
		JsonArray items = new JsonArray();
		for (JsonObject insight : chosen) {
			items.add(insightJson(insight, consumerId));
		}
		reply.add("insights", items);
		reply.add("likeList", likeJson(consumerId));
		reply.add("favoritesList", favoritesJson(consumerId));
		return reply;
	}

	/** The insight with its expert, its topics and this consumer's like and favourite. */
	private JsonObject insightJson(JsonObject insight, int consumerId) {
		int id = num(insight, "id");
		JsonObject json = insight.deepCopy();
		json.add("expert", find(experts, num(insight, "expert_id")));
		JsonArray topicList = new JsonArray();
		for (JsonElement topicId : insight.getAsJsonArray("topic_ids")) {
			topicList.add(find(topics, topicId.getAsInt()));
		}
		json.add("topics", topicList);
		json.addProperty("likeId", likes(consumerId).contains(id) ? 1 : 0);
		json.addProperty("favouriteId", findFavorite(consumerId, id));
		return json;
	}

	private static JsonObject byId(JsonArray items) {
		JsonObject map = new JsonObject();
		for (JsonElement item : items) {
			map.add(item.getAsJsonObject().get("id").getAsString(), item);
		}
		return map;
	}

	private static JsonObject find(JsonArray items, int id) {
		for (JsonElement item : items) {
			if (item.getAsJsonObject().get("id").getAsInt() == id) {
				return item.getAsJsonObject();
			}
		}
		return null;
	}

	// ---- likes and favourites

	private Set<Integer> likes(int consumerId) {
		return likes.computeIfAbsent(consumerId, k -> new LinkedHashSet<Integer>());
	}

	private JsonElement like(int consumerId, int insightId) {
		if (!consumers.containsKey(consumerId) || find(insights, insightId) == null || !likes(consumerId).add(insightId)) {
			return error(323, "Could not like insight " + insightId);
		}
		return likeReply(consumerId);
	}

	private JsonElement unlike(int consumerId, int insightId) {
		if (!likes(consumerId).remove(insightId)) {
			return error(324, "Insight " + insightId + " is not liked");
		}
		return likeReply(consumerId);
	}

	/** The consumer's likes in the shape of InsightManager.Like. */
	private JsonObject likeJson(int consumerId) {
		JsonObject like = new JsonObject();
		like.addProperty("consumer_id", consumerId);
		JsonArray ids = new JsonArray();
		for (int id : likes(consumerId)) {
			ids.add(id);
		}
		like.add("insight_ids", ids);
		return like;
	}

	private JsonObject likeReply(int consumerId) {
		JsonObject reply = likeJson(consumerId);
		reply.addProperty("type", "success");
		return reply;
	}

	private JsonElement favoriteList(int consumerId) {
		JsonArray list = favoritesJson(consumerId);
		return list.isEmpty() ? error(321, "Playlist is empty") : list;
	}

	private JsonArray favoritesJson(int consumerId) {
		JsonArray list = new JsonArray();
		for (Map.Entry<Integer, int[]> favorite : favorites.entrySet()) {
			if (favorite.getValue()[0] == consumerId) {
				list.add(favoriteJson(favorite.getKey()));
			}
		}
		return list;
	}

	/** Adding an insight that is a favourite already gives the existing favourite. */
	private JsonElement addFavorite(int consumerId, int insightId) {
		if (!consumers.containsKey(consumerId) || find(insights, insightId) == null) {
			return error(104, "Could not add insight " + insightId);
		}
		int id = findFavorite(consumerId, insightId);
		if (id == 0) {
			id = nextFavoriteId++;
			favorites.put(id, new int[] { consumerId, insightId });
		}
		JsonObject reply = favoriteJson(id);
		reply.addProperty("type", "success");
		return reply;
	}

	private JsonElement removeFavorite(int id) {
		if (favorites.remove(id) == null) {
			return error(104, "Unknown favourite " + id);
		}
		JsonObject reply = success(null);
		reply.addProperty("id", id);
		return reply;
	}

	private JsonObject favoriteJson(int id) {
		int[] favorite = favorites.get(id);
		JsonObject json = new JsonObject();
		json.addProperty("id", id);
		json.add("insight", insightJson(find(insights, favorite[1]), favorite[0]));
		return json;
	}

	private int findFavorite(int consumerId, int insightId) {
		for (Map.Entry<Integer, int[]> favorite : favorites.entrySet()) {
			if (favorite.getValue()[0] == consumerId && favorite.getValue()[1] == insightId) {
				return favorite.getKey();
			}
		}
		return 0;
	}

	// ---- Twitter

	/**
	 * OAuth 1.0a as Twitter runs it: request token (remembering the callback), authorize (the one
	 * stand-in account approves at once and is sent back to the callback with a verifier), access
	 * token, then status updates signed with it. Signatures are not checked.
	 */
	private void twitter(HttpExchange ex, String path, String body) throws IOException {
		// Form and OAuth header parameters together; the header wins.
		Map<String, String> oauth = form(body);
		oauth.putAll(oauthParams(ex));
		if (path.equals("/oauth/request_token")) {
			String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
			requestTokens.put(token, new String[] { secret, oauth.get("oauth_callback"), null });
			send(ex, 200, "text/html; charset=utf-8", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize")) {
			String token = form(ex.getRequestURI().getRawQuery()).get("oauth_token");
			String[] request = requestTokens.get(token);
			if (request == null) {
				send(ex, 401, "text/html; charset=utf-8", "<html><body>Invalid request token.</body></html>");
				return;
			}
			request[2] = UUID.randomUUID().toString();
			ex.getResponseHeaders().set("Location", request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + request[2]);
			send(ex, 302, "text/html; charset=utf-8", "");
		} else if (path.equals("/oauth/access_token")) {
			String[] request = requestTokens.get(oauth.get("oauth_token"));
			if (request == null || request[2] == null || !request[2].equals(oauth.get("oauth_verifier"))) {
				send(ex, 401, "text/html; charset=utf-8", "Invalid request token or verifier.");
				return;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			// Every access token is issued for the same user id 1001 and screen name, whatever was
			// authorized, where Twitter answers with the account that approved the request token.
			String token = "1001-" + UUID.randomUUID(), secret = UUID.randomUUID().toString();
			accessTokens.put(token, secret);
			send(ex, 200, "text/html; charset=utf-8", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=1001&screen_name=zalbevel_listener");
		} else if (!accessTokens.containsKey(oauth.get("oauth_token"))) {
			sendTwitterError(ex, 401, 89, "Invalid or expired token.");
		} else if (path.equals("/1.1/statuses/update.json") && ex.getRequestMethod().equals("POST")) {
			String status = oauth.get("status");
			if (status == null || status.isEmpty()) {
				sendTwitterError(ex, 400, 170, "Missing required parameter: status.");
			} else if (!tweets.add(status)) {
				sendTwitterError(ex, 403, 187, "Status is a duplicate.");
			} else {
				// The tweet holds only id, id_str, text, created_at and a short user object, far
				// fewer fields than Twitter returns for a posted status.
				JsonObject tweet = new JsonObject();
				long id = nextTweetId++;
				tweet.addProperty("id", id);
				tweet.addProperty("id_str", String.valueOf(id));
				tweet.addProperty("text", status);
				tweet.addProperty("created_at", twitterDate(new Date()));
				tweet.add("user", twitterUser());
				send(ex, 200, "application/json; charset=utf-8", tweet.toString());
			}
		} else {
			sendTwitterError(ex, 404, 34, "Sorry, that page does not exist.");
		}
	}

	private static JsonObject twitterUser() {
		JsonObject user = new JsonObject();
		user.addProperty("id", 1001);
		user.addProperty("id_str", "1001");
		user.addProperty("name", "Zalbevel Listener");
		user.addProperty("screen_name", "zalbevel_listener");
		user.addProperty("created_at", twitterDate(new Date(0)));
		return user;
	}

	private static String twitterDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static void sendTwitterError(HttpExchange ex, int status, int code, String message) throws IOException {
		send(ex, status, "application/json; charset=utf-8", "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}");
	}

	/** The parameters of an "Authorization: OAuth k="v", ..." header, decoded. */
	private static Map<String, String> oauthParams(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		Map<String, String> params = new HashMap<String, String>();
		if (header != null && header.startsWith("OAuth ")) {
			for (String part : header.substring(6).split(",")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2) {
					params.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> params = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String part : text.split("&")) {
				String[] kv = part.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	// ---- replies and files

	private static JsonObject success(String description) {
		JsonObject reply = new JsonObject();
		reply.addProperty("type", "success");
		if (description != null) {
			reply.addProperty("description", description);
		}
		return reply;
	}

	private static JsonObject error(int code, String description) {
		JsonObject reply = new JsonObject();
		reply.addProperty("type", "error");
		reply.addProperty("code", code);
		reply.addProperty("description", description);
		return reply;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static int num(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
	}

	/** A copy in which every string starting with "/" is a link on base. */
	private static JsonElement linked(JsonElement e, String base) {
		if (e.isJsonObject()) {
			JsonObject copy = new JsonObject();
			for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
				copy.add(entry.getKey(), linked(entry.getValue(), base));
			}
			return copy;
		}
		if (e.isJsonArray()) {
			JsonArray copy = new JsonArray();
			for (JsonElement item : e.getAsJsonArray()) {
				copy.add(linked(item, base));
			}
			return copy;
		}
		if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
			return new JsonPrimitive(base + e.getAsString());
		}
		return e;
	}

	private static void sendFile(HttpExchange ex, String path) throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend" + path);
		if (in == null) {
			send(ex, 404, "text/plain", "Not found: " + path);
			return;
		}
		byte[] data = in.readAllBytes();
		in.close();
		String ext = path.substring(path.lastIndexOf('.') + 1);
		String type = ext.equals("png") ? "image/png" : ext.equals("wav") ? "audio/wav" : ext.equals("mp3") ? "audio/mpeg"
				: ext.equals("m3u8") ? "application/vnd.apple.mpegurl" : "application/octet-stream";
		send(ex, 200, type, data);
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
	}
}
