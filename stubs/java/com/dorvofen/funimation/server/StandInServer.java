// Stand-in for the app's own server (the backend that FunimationAPI talks to, which can't be had),
// plus the config, web pages and images that the other stand-ins and the app's URL strings point at.
// A small working HTTP server on loopback: every answer is computed from stubs/resources/standin/
// catalogue.json and the request (filters, sorts, pages, search, sessions, per-user shows,
// favourites and alerts, sign-in and sign-up). A user's paid subscription stays off unless a test
// calls setSubscribed.
package com.dorvofen.funimation.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Run standalone with {@link #main} (port: first argument or -Dstandin.port, default 8089); tests
 * call {@link #start} and {@link #stop}. Each start reloads the catalogue, so state starts fresh.
 */
public class StandInServer {
	public static final int DEFAULT_PORT = 8089;
	private static final int PAGE_SIZE = 5;
	private static final int MIN_SIGNUP_AGE = 13;
	private static final String KICKED_MESSAGE =
			"You have been automatically logged out because you logged in from another location.";

	/** A user with their shows, favourite videos and streaming alerts (show NID to "free" or "sub"). */
	private static class Account {
		JSONObject info;
		boolean subscribed;
		Set<Integer> shows = new LinkedHashSet<Integer>();
		Set<Integer> favorites = new LinkedHashSet<Integer>();
		Map<Integer, String> alerts = new HashMap<Integer, String>();
	}

	private static HttpServer sServer;
	private static JSONObject sData;
	private static String sBase;
	private static final Map<String, Account> sAccounts = new LinkedHashMap<String, Account>();
	/** Session id to its signed-in account (null: anonymous). */
	private static final Map<String, Account> sSessions = new HashMap<String, Account>();
	/** Sessions signed out by a sign-in elsewhere, with the note for their next start. */
	private static final Map<String, String> sSessionMessages = new HashMap<String, String>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", DEFAULT_PORT));
		System.out.println("Stand-in server at " + sBase + " (Ctrl-C stops it)");
	}

	public static synchronized void start(int port) throws IOException {
		stop();
		sBase = "http://127.0.0.1:" + port + "/";
		try (InputStream in = StandInServer.class.getResourceAsStream("/standin/catalogue.json")) {
			sData = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("${base}", sBase));
			sAccounts.clear();
			sSessions.clear();
			sSessionMessages.clear();
			for (JSONObject user : list("users")) {
				Account account = new Account();
				account.info = user;
				sAccounts.put(user.getString("name").toLowerCase(Locale.US), account);
			}
		} catch (JSONException e) {
			throw new IOException("bad catalogue", e);
		}
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		sServer.createContext("/", StandInServer::handle);
		sServer.start();
	}

	/** Stops outside the lock, which a request that is being answered waits for. */
	public static void stop() {
		HttpServer server;
		synchronized (StandInServer.class) {
			server = sServer;
			sServer = null;
		}
		if (server != null) {
			server.stop(0);
		}
	}

	/** Gives or takes a user's paid subscription: for tests only, the server never sets it itself. */
	public static synchronized void setSubscribed(String username, boolean subscribed) {
		sAccounts.get(username.toLowerCase(Locale.US)).subscribed = subscribed;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Object answer;
		try {
			synchronized (StandInServer.class) {
				answer = answer(exchange.getRequestURI().getPath().substring(1), query(exchange.getRequestURI().getRawQuery()));
			}
		} catch (Exception e) {
			answer = e;
		}
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (answer instanceof byte[]) {
			body = (byte[]) answer;
			type = "image/png";
		} else {
			if (answer instanceof String) {
				type = "text/html; charset=utf-8";
			}
			body = String.valueOf(answer == null ? "{\"error\":\"not found\"}" : answer).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(answer == null ? 404 : answer instanceof Exception ? 500 : 200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The answer to one request: JSON, an HTML page (String), a PNG (byte[]) or null (not found). */
	private static Object answer(String path, Map<String, String> q) throws Exception {
		String session = q.getOrDefault("session", "");
		Account user = sSessions.get(session);
		int page = Integer.parseInt(q.getOrDefault("page", "-1"));
		if (path.startsWith("pages/")) {
			String name = path.substring(6).replace('_', ' ');
			return "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1><p>This is the " + name
					+ " page.</p></body></html>";
		}
		if (path.startsWith("images/")) {
			return image(path.substring(7));
		}
		switch (path) {
		case "config":
			return sData.getJSONObject("config");
		case "session/start":
			if (!sSessions.containsKey(session)) {
				session = UUID.randomUUID().toString();
				sSessions.put(session, null);
			}
			return sessionAnswer(session, sSessionMessages.remove(session));
		case "session/renew":
			sSessions.remove(session);
			session = UUID.randomUUID().toString();
			sSessions.put(session, user);
			return sessionAnswer(session, null);
		case "login":
			if (session.isEmpty()) {
				session = UUID.randomUUID().toString();
			}
			Account account = sAccounts.get(q.getOrDefault("username", "").toLowerCase(Locale.US));
			if (account == null || !account.info.getString("password").equals(q.get("password"))) {
				return new JSONObject().put("success", false).put("message", "Wrong username or password.");
			}
			for (Map.Entry<String, Account> other : sSessions.entrySet()) {
				if (other.getValue() == account) {
					other.setValue(null);
					sSessionMessages.put(other.getKey(), KICKED_MESSAGE);
				}
			}
			sSessions.put(session, account);
			return sessionAnswer(session, null).put("success", true);
		case "logout":
			sSessions.put(session, null);
			return sessionAnswer(session, null).put("success", true);
		case "signup":
			return signup(q);
		case "featured":
			return sData.getJSONArray("featured");
		case "news":
			JSONArray news = new JSONArray();
			for (JSONObject item : list("news")) {
				news.put(copy(item).put("date", date(item.getInt("days"), "MM/dd/yyyy - hh:mma")));
			}
			return news;
		case "shows":
			return shows(q, user);
		case "show":
			JSONObject show = find("shows", Integer.parseInt(q.get("nid")));
			return show == null ? null : show(show, user, "true".equals(q.get("trailer")), "true".equals(q.get("product")));
		case "myshows":
			JSONArray myShows = new JSONArray();
			for (int nid : user == null ? new LinkedHashSet<Integer>() : user.shows) {
				myShows.put(show(find("shows", nid), user, false, false));
			}
			return myShows;
		case "favorites":
			return new JSONArray(user == null ? new LinkedHashSet<Integer>() : user.favorites);
		case "subscribe":
		case "unsubscribe":
		case "alerts":
		case "alerts/migrate":
		case "favorite":
		case "unfavorite":
			return new JSONObject().put("success", user != null && change(path, user, q));
		case "videos":
			return videos(q);
		case "video":
			JSONObject video = find("videos", Integer.parseInt(q.get("nid")));
			return video == null ? null : video(video);
		case "products":
		case "product":
			JSONArray products = new JSONArray();
			for (JSONObject product : sorted(list("products"), "days", !"soon".equals(q.get("when")))) {
				boolean available = product.getInt("days") <= 0;
				if (path.equals("products") ? available == "now".equals(q.get("when")) : product.getInt("nid") == Integer.parseInt(q.get("nid"))) {
					products.put(copy(product).put("available", available).put("date", date(product.getInt("days"), "MM/dd/yy"))
							.put("jacket small", sBase + "images/product-" + product.getInt("nid") + ".png"));
				}
			}
			return path.equals("products") ? schedulePage(products, page) : products.optJSONObject(0);
		case "streaming":
			JSONArray titles = new JSONArray();
			Set<Integer> showNids = new LinkedHashSet<Integer>();
			for (JSONObject title : sorted(list("streaming"), "days", !"soon".equals(q.get("when")))) {
				int showNid = title.getInt("show_nid");
				if ("soon".equals(q.get("when")) && title.getInt("days") > 0) {
					titles.put(copy(title).put("date", date(title.getInt("days"), "MM/dd/yy"))
							.put("show_thumbnail", sBase + "images/show-" + showNid + "-thumb.png"));
				} else if (!"soon".equals(q.get("when")) && title.getInt("days") <= 0 && showNids.add(showNid)) {
					titles.put(show(find("shows", showNid), user, false, false));
				}
			}
			return schedulePage(titles, page);
		default:
			return null;
		}
	}

	private static JSONObject sessionAnswer(String session, String message) throws JSONException {
		Account user = sSessions.get(session);
		JSONObject info = new JSONObject().put("uid", 0).put("message", message == null ? "" : message);
		if (user != null) {
			info.put("uid", user.info.getInt("uid")).put("name", user.info.getString("name"))
					.put("dob", user.info.getString("dob")).put("roles", user.info.getJSONArray("roles"))
					.put("subscribed", user.subscribed).put("shows", new JSONArray(user.shows))
					.put("favorites", new JSONArray(user.favorites));
		}
		return new JSONObject().put("session", session).put("user", info);
	}

	private static JSONObject signup(Map<String, String> q) throws Exception {
		String name = q.getOrDefault("username", "").trim();
		List<String> messages = new ArrayList<String>();
		if (name.isEmpty() || sAccounts.containsKey(name.toLowerCase(Locale.US))) {
			messages.add(name.isEmpty() ? "Please choose a username." : "The username " + name + " is already taken.");
		}
		if (q.getOrDefault("password", "").isEmpty() || !q.get("password").equals(q.get("password2"))) {
			messages.add("The passwords are empty or do not match.");
		}
		if (!q.getOrDefault("email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			messages.add("Please enter a valid email address.");
		}
		if (!"true".equals(q.get("terms"))) {
			messages.add("Please agree to the Terms of Use.");
		}
		Calendar latestDob = Calendar.getInstance();
		latestDob.add(Calendar.YEAR, -MIN_SIGNUP_AGE);
		if (!q.getOrDefault("dob", "").matches("\\d{4}-\\d{2}-\\d{2}")
				|| new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(q.get("dob")).after(latestDob.getTime())) {
			messages.add("You must be at least " + MIN_SIGNUP_AGE + " years old to sign up.");
		}
		if (messages.isEmpty()) {
			Account account = new Account();
			account.info = new JSONObject().put("uid", sAccounts.size() + 1).put("name", name).put("password", q.get("password"))
					.put("email", q.get("email")).put("dob", q.get("dob")).put("roles", new JSONArray().put("free"));
			sAccounts.put(name.toLowerCase(Locale.US), account);
		}
		return new JSONObject().put("success", messages.isEmpty()).put("messages", new JSONArray(messages));
	}

	/** Subscribes, unsubscribes, sets alerts or favourites for the signed-in user. */
	private static boolean change(String path, Account user, Map<String, String> q) {
		List<Integer> nids = new ArrayList<Integer>();
		for (String nid : q.getOrDefault(path.contains("favorite") ? "nid" : "nids", "").split(",")) {
			if (!nid.isEmpty()) {
				nids.add(Integer.parseInt(nid));
			}
		}
		switch (path) {
		case "subscribe":
			user.shows.addAll(nids);
			break;
		case "unsubscribe":
			user.shows.removeAll(nids);
			user.alerts.keySet().removeAll(nids);
			break;
		case "alerts":
			for (int nid : nids) {
				if ("true".equals(q.get("streaming"))) {
					user.alerts.put(nid, user.subscribed ? "sub" : "free");
				} else {
					user.alerts.remove(nid);
				}
			}
			break;
		case "alerts/migrate":
			user.alerts.replaceAll((nid, kind) -> "sub");
			break;
		case "favorite":
			user.favorites.addAll(nids);
			break;
		default:
			user.favorites.removeAll(nids);
			break;
		}
		return true;
	}

	private static JSONArray shows(Map<String, String> q, Account user) throws Exception {
		String rating = norm(q.get("rating")), genre = norm(q.get("genre")), search = q.getOrDefault("search", "").toLowerCase(Locale.US);
		List<JSONObject> shows = list("shows");
		if (q.containsKey("nids")) {
			shows = new ArrayList<JSONObject>();
			for (String nid : q.get("nids").split(",")) {
				if (!nid.isEmpty() && find("shows", Integer.parseInt(nid)) != null) {
					shows.add(find("shows", Integer.parseInt(nid)));
				}
			}
		} else {
			String key = "DATE".equals(q.get("sort")) ? "days" : "VOTES".equals(q.get("sort")) ? "votes" : "title";
			shows = sorted(shows, key, "DESC".equals(q.get("dir")));
		}
		JSONArray answer = new JSONArray();
		for (JSONObject show : shows) {
			if (matches(rating, show.getJSONArray("ratings")) && (genre.equals("all") || norm(show.getString("genre")).contains(genre))
					&& (!"true".equals(q.get("hd")) || show.optBoolean("hd"))
					&& show.getString("title").toLowerCase(Locale.US).contains(search)) {
				answer.put(show(show, user, false, false));
			}
		}
		return page(answer, Integer.parseInt(q.getOrDefault("page", "-1")), PAGE_SIZE);
	}

	/** A show as the app reads it: with its images, what it has, and the user's alerts. */
	private static JSONObject show(JSONObject show, Account user, boolean withTrailer, boolean withProduct) throws Exception {
		int nid = show.getInt("nid");
		JSONObject answer = copy(show).put("key_art", sBase + "images/show-" + nid + "-keyart.png")
				.put("banner", sBase + "images/show-" + nid + "-banner.png").put("thumbnail", sBase + "images/show-" + nid + "-thumb.png");
		for (JSONObject video : list("videos")) {
			if (video.getInt("show_nid") == nid) {
				String type = video.getString("type").toLowerCase(Locale.US);
				answer.put("has_" + type + "s", true);
				if (type.equals("trailer") && !answer.has("trailer_nid")) {
					answer.put("trailer_nid", video.getInt("nid"));
					if (withTrailer) {
						answer.put("trailer", video(video));
					}
				}
			}
		}
		if (withProduct && show.has("product")) {
			answer.put("featured_product", answer("product", Map.of("nid", show.getString("product"))));
		}
		if (user != null && user.alerts.containsKey(nid)) {
			answer.put("alerted_streaming", true);
		}
		return answer;
	}

	private static JSONArray videos(Map<String, String> q) throws JSONException {
		String type = q.getOrDefault("type", ""), order = q.getOrDefault("order", "all"), rating = norm(q.get("rating")),
				genre = norm(q.get("genre")), lang = norm(q.get("lang")), search = q.getOrDefault("search", "").toLowerCase(Locale.US);
		int showNid = Integer.parseInt(q.getOrDefault("show", "-1"));
		List<JSONObject> videos = order.equals("recent") ? sorted(list("videos"), "days", true)
				: order.equals("popular") ? sorted(list("videos"), "votes", true) : list("videos");
		JSONArray answer = new JSONArray();
		for (JSONObject video : videos) {
			JSONObject v = video(video);
			JSONObject show = find("shows", video.getInt("show_nid"));
			if (v.getString("type").equalsIgnoreCase(type) && (showNid == -1 || showNid == show.getInt("nid"))
					&& matches(rating, v.getJSONArray("ratings")) && (genre.equals("all") || norm(show.getString("genre")).contains(genre))
					&& (!lang.equals("sub") || v.optBoolean("subbed")) && (!lang.equals("dub") || v.optBoolean("dubbed"))
					&& (!"HD".equals(q.get("quality")) || v.optBoolean("hd"))
					&& (v.getString("title") + " " + v.getString("show")).toLowerCase(Locale.US).contains(search)
					&& ("true".equals(q.get("streaming")) || !v.optBoolean("exclusive"))) {
				answer.put(v);
			}
		}
		int limit = Integer.parseInt(q.getOrDefault("limit", "0"));
		return page(answer, Integer.parseInt(q.getOrDefault("page", "-1")), limit > 0 ? limit : PAGE_SIZE);
	}

	/** A video with its show's title, ratings and buy link, its thumbnail and its stream URLs. */
	private static JSONObject video(JSONObject video) throws JSONException {
		int nid = video.getInt("nid");
		JSONObject show = find("shows", video.getInt("show_nid"));
		JSONObject answer = copy(video).put("show", show.getString("title")).put("thumbnail", sBase + "images/video-" + nid + ".png")
				.put("buy_link", show.optString("buy_link")).put("funimation_id", "FUN" + nid)
				.put("sd_url", sBase + "media/" + nid + "-sd.mp4").put("hls_sd_url", sBase + "media/" + nid + "-sd.m3u8");
		if (!answer.has("ratings")) {
			answer.put("ratings", show.getJSONArray("ratings"));
		}
		if (video.optBoolean("hd")) {
			answer.put("hd_url", sBase + "media/" + nid + "-hd.mp4").put("hls_hd_url", sBase + "media/" + nid + "-hd.m3u8");
		}
		return answer;
	}

	/** A plain PNG, coloured after its name, for any image URL. */
	private static byte[] image(String name) throws IOException {
		BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 320, 180);
		g.setColor(Color.WHITE);
		g.drawString(name, 10, 90);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// - Helpers ------------------------------------------------------------------------------------

	private static List<JSONObject> list(String key) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = sData.getJSONArray(key);
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static JSONObject find(String key, int nid) throws JSONException {
		for (JSONObject item : list(key)) {
			if (item.getInt("nid") == nid) {
				return item;
			}
		}
		return null;
	}

	/** Sorted by a number or text field (stable: ties keep the catalogue's order). */
	private static List<JSONObject> sorted(List<JSONObject> items, String key, boolean descending) {
		Comparator<JSONObject> byKey = key.equals("title") ? Comparator.comparing(o -> o.optString(key).toLowerCase(Locale.US))
				: Comparator.comparingInt(o -> o.optInt(key));
		items.sort(descending ? byKey.reversed() : byKey);
		return items;
	}

	/** Page n (from 0) of size items; page -1 is everything. */
	private static JSONArray page(JSONArray items, int page, int size) {
		if (page < 0) {
			return items;
		}
		JSONArray answer = new JSONArray();
		for (int i = page * size; i < Math.min(items.length(), (page + 1) * size); i++) {
			answer.put(items.opt(i));
		}
		return answer;
	}

	/**
	 * Page n of a schedule list; a page past the end repeats the last one, as the app's schedule
	 * takes a repeated item for the end of its list.
	 */
	private static JSONArray schedulePage(JSONArray items, int page) {
		return page(items, Math.min(page, Math.max(0, (items.length() - 1) / PAGE_SIZE)), PAGE_SIZE);
	}

	private static boolean matches(String rating, JSONArray ratings) {
		for (int i = 0; i < ratings.length(); i++) {
			if (norm(ratings.optString(i)).equals(rating)) {
				return true;
			}
		}
		return rating.equals("all");
	}

	/** Lower case without punctuation: "TV-14" and "TV_14" are both "tv14"; null is "all". */
	private static String norm(String s) {
		return s == null ? "all" : s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
	}

	private static String date(int daysFromToday, String pattern) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, daysFromToday);
		return new SimpleDateFormat(pattern, Locale.US).format(day.getTime());
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return q;
	}
}
