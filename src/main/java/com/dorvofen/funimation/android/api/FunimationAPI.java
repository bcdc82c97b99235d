/*
 * Every server call goes through request, which adds the session and name-value pairs to a path
 * under the base URL and parses the JSON reply. Session replies go to setSession, which stores the
 * session id in preferences and rebuilds the user and the cached NID sets of subscribed shows and
 * favorites. Subscribe and favorite calls change those sets only after a successful reply, so the
 * is-checks answer without a request. List calls go through getList and return an empty list on
 * any failure. Single-item calls return null on failure.
 */
package com.dorvofen.funimation.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.models.Clip;
import com.dorvofen.funimation.android.models.Episode;
import com.dorvofen.funimation.android.models.FavoriteVideo;
import com.dorvofen.funimation.android.models.FeaturedImage;
import com.dorvofen.funimation.android.models.FunimationNewsItem;
import com.dorvofen.funimation.android.models.FunimationUser;
import com.dorvofen.funimation.android.models.FunimationVideo;
import com.dorvofen.funimation.android.models.Movie;
import com.dorvofen.funimation.android.models.Product;
import com.dorvofen.funimation.android.models.Show;
import com.dorvofen.funimation.android.models.SignupResult;
import com.dorvofen.funimation.android.models.StreamingTitle;
import com.dorvofen.funimation.android.models.Trailer;
import com.dorvofen.libs.util.helpers.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.function.Function;

/**
 * Client of the app's server (base URL: the api_base_url string). Holds the session, the signed-in
 * user with their shows and favourite videos, and the user's viewing preferences.
 */
public class FunimationAPI {
	private static final String TAG = "FunimationAPI";
	/**
	 * Preferences file with the session id, hd_only, video_quality, country_code and one
	 * alerts_migrated_ flag per user id.
	 */
	private static final String PREFS = "funimation_api";
	/**
	 * Milliseconds, used both as the connect timeout and as the read timeout of every request.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * request sends constants by name, so Rating.TV_14 goes out as "TV_14" and Language.Dub as
	 * "Dub", and renaming a constant changes what the server receives. fromString falls back to
	 * the first constant, which here is the all value.
	 */
	public enum Rating { ALL, TV_Y, TV_PG, TV_14, TV_MA, PG, PG_13, R }
	public enum Genre { ALL, ACTION, ADVENTURE, COMEDY, DRAMA, FANTASY, HORROR, MECHA, ROMANCE, SCIFI, SPORTS }
	public enum Language { All, Sub, Dub }
	public enum Quality { ALL, SD, HD }
	public enum Sort { ASC, DESC }
	public enum SortType { ALPHA, DATE, VOTES }

	/**
	 * Read and replaced only inside the synchronized getInstance.
	 */
	private static FunimationAPI sInstance;

	private final Context mContext;
	private final SharedPreferences mPrefs;
	private final String mBaseUrl;
	/**
	 * Loaded from preferences at construction and sent with every request; setSession replaces and
	 * persists it.
	 */
	private String mSession;
	/**
	 * Starts from an empty JSON object and is always replaced by a new object, never set to null,
	 * so getUser never returns null.
	 */
	private FunimationUser mUser = new FunimationUser(new JSONObject());
	/**
	 * LinkedHashSet keeps the server's order. synchronizedSet makes single calls atomic but not
	 * iteration, which is why getFavoriteVideos copies the set before looping.
	 */
	private final Set<Integer> mMyShows = Collections.synchronizedSet(new LinkedHashSet<Integer>());
	private final Set<Integer> mFavorites = Collections.synchronizedSet(new LinkedHashSet<Integer>());

	private FunimationAPI(Context context) {
		mContext = context;
		mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mBaseUrl = mContext.getString(R.string.api_base_url);
		// A session stored by an earlier run is reused until a session reply replaces it.
		mSession = mPrefs.getString("session", null);
	}

	/** The API of the context's application (one per application). */
	public static synchronized FunimationAPI getInstance(Context context) {
		// The application context outlives activities, so the singleton keeps no activity alive;
		// the given context is used only when getApplicationContext returns null.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A different context builds a fresh instance, which rereads the session from preferences
		// but starts with an empty user and empty NID sets.
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new FunimationAPI(app);
		}
		return sInstance;
	}

	// - Session and user ---------------------------------------------------------------------------

	/** Starts (or resumes) the server session; the user is anonymous unless the session was signed in. */
	public boolean startSession() {
		try {
			// Any failure, including a reply that is not a JSON object, is logged and reported as
			// false.
			setSession((JSONObject) request("POST", "session/start"));
			return true;
		} catch (Exception e) {
			Log.e(TAG, "startSession failed", e);
			return false;
		}
	}

	/** Asks the server for a new session id for the same user (used after a stream token expired). */
	public void renewTokenID() {
		try {
			// On failure the old session id stays in use.
			setSession((JSONObject) request("POST", "session/renew"));
		} catch (Exception e) {
			Log.e(TAG, "renewTokenID failed", e);
		}
	}

	public String getSession() {
		return mSession;
	}

	public FunimationUser getUser() {
		return mUser;
	}

	/** Signs in; false when the server refuses the name or password. */
	public boolean login(String username, String password) throws JSONException, IOException, URISyntaxException {
		// Unlike most calls here, network and parse errors reach the caller.
		JSONObject result = (JSONObject) request("POST", "login", "username", username, "password", password);
		// On a refusal the current session and user are left as they were.
		if (result.optBoolean("success")) {
			setSession(result);
		}
		return result.optBoolean("success");
	}

	public void logout() {
		try {
			setSession((JSONObject) request("POST", "logout"));
		} catch (Exception e) {
			Log.e(TAG, "logout failed", e);
			// When the request fails, the user is reset locally but the stored session id is kept.
			setUser(new JSONObject());
		}
	}

	public SignupResult signup(String username, String password, String password2, String email,
			boolean agreedToTerms, int dobMonth, int dobDay, int dobYear) {
		try {
			// The date goes out as year-month-day: 2001, 3, 7 becomes "2001-03-07". Locale.US
			// keeps the digits ASCII, and agreedToTerms is sent as "true" or "false".
			return new SignupResult((JSONObject) request("POST", "signup", "username", username,
					"password", password, "password2", password2, "email", email, "terms", agreedToTerms,
					"dob", String.format(Locale.US, "%04d-%02d-%02d", dobYear, dobMonth, dobDay)));
		} catch (Exception e) {
			Log.e(TAG, "signup failed", e);
			// A failure is turned into a result with one message instead of an exception, so the
			// caller gets a SignupResult either way.
			return new SignupResult(new JSONObject(Collections.singletonMap("messages",
					new JSONArray().put("The server could not be reached."))));
		}
	}

	private void setSession(JSONObject result) {
		// optString keeps the current id when the reply has no session field. commit writes
		// synchronously before the user is rebuilt.
		mSession = result.optString("session", mSession);
		mPrefs.edit().putString("session", mSession).commit();
		// A reply without a user object leaves an empty user.
		setUser(result.optJSONObject("user") != null ? result.optJSONObject("user") : new JSONObject());
	}

	private void setUser(JSONObject user) {
		mUser = new FunimationUser(user);
		// The sets are replaced, not merged, so one user's subscriptions and favorites never carry
		// over to the next sign-in or sign-out.
		mMyShows.clear();
		mMyShows.addAll(ints(user.optJSONArray("shows")));
		mFavorites.clear();
		mFavorites.addAll(ints(user.optJSONArray("favorites")));
	}

	// - Home ---------------------------------------------------------------------------------------

	public List<FeaturedImage> getFeaturedImages() {
		return getList(FeaturedImage::new, "featured");
	}

	public List<FunimationNewsItem> getNews() {
		return getList(FunimationNewsItem::new, "news");
	}

	// - Shows --------------------------------------------------------------------------------------

	/** The catalogue filtered and sorted; page -1 returns every match. */
	public List<Show> getShows(SortType sortBy, Sort direction, Rating rating, Genre genre, boolean hdOnly,
			int page, String search) {
		// A null search is left out of the query. The page, including -1, is always sent.
		return getList(Show::new, "shows", "sort", sortBy, "dir", direction, "rating", rating, "genre", genre,
				"hd", hdOnly, "page", page, "search", search);
	}

	public List<Show> getAllShowsByName(String query) {
		// Alphabetical, unfiltered and unpaged, matched against the query.
		return getShows(SortType.ALPHA, Sort.ASC, Rating.ALL, Genre.ALL, false, -1, query);
	}

	/** The first shows (up to limit) of the given NIDs, in that order. */
	public List<Show> getSimilarShows(List<Integer> nids, int limit) {
		StringBuilder ids = new StringBuilder();
		// With nids [4, 8, 15] and limit 2, ids becomes "4,8". A limit above the list size uses
		// the whole list.
		for (Integer nid : nids.subList(0, Math.min(limit, nids.size()))) {
			ids.append(ids.length() > 0 ? "," : "").append(nid);
		}
		// Page -1 asks for every match instead of one page.
		return getList(Show::new, "shows", "nids", ids, "page", -1);
	}

	public Show getShowById(int nid) {
		return getShowById(nid, false, false);
	}

	/** One show; the flags ask for its pending trailer and its featured product as well. */
	public Show getShowById(int nid, boolean withTrailer, boolean withFeaturedProduct) {
		try {
			// The flags are sent as "true" or "false". Any failure gives null.
			return new Show((JSONObject) request("GET", "show", "nid", nid, "trailer", withTrailer,
					"product", withFeaturedProduct));
		} catch (Exception e) {
			Log.e(TAG, "getShowById failed", e);
			return null;
		}
	}

	public List<Show> getMyShows() {
		// Rebuilds the subscription cache from the NIDs of the shows returned.
		List<Show> shows = getList(Show::new, "myshows");
		mMyShows.clear();
		for (Show show : shows) {
			mMyShows.add(show.getNID());
		}
		return shows;
	}

	public boolean isSubscribedToShow(int nid) {
		// Answers from the cache only, which setUser, getMyShows and the subscribe calls maintain.
		return mMyShows.contains(nid);
	}

	public boolean subscribeToShow(Show show) {
		// The cache is changed only after the server reports success.
		boolean success = post("subscribe", "nids", show.getNID());
		if (success) {
			mMyShows.add(show.getNID());
		}
		return success;
	}

	public boolean unsubscribeFromShows(int[] nids) {
		// nids {3, 7} are sent as "3,7". They are removed from the cache only on success.
		boolean success = post("unsubscribe", "nids", join(nids));
		if (success) {
			for (int nid : nids) {
				mMyShows.remove(nid);
			}
		}
		return success;
	}

	/** Turns the streaming alerts of the given shows on or off. */
	public boolean registerAlerts(int[] showNids, boolean streaming) {
		// Alert settings are not cached; the result is the server's success flag.
		return post("alerts", "nids", join(showNids), "streaming", streaming);
	}

	/** True once per signed-in user, until their free streaming alerts have been migrated. */
	public boolean shouldMigrateUserStreamingAlerts() {
		// For user id 42 the flag key is alerts_migrated_42. An anonymous user never needs
		// migration.
		return !mUser.isAnonymous() && !mPrefs.getBoolean("alerts_migrated_" + mUser.getUID(), false);
	}

	public void migrateFreeStreamingAlertsToSubStreamingAlerts() {
		if (post("alerts/migrate")) {
			// The flag is stored only after a successful reply, so a failed migration is tried
			// again on the next check.
			mPrefs.edit().putBoolean("alerts_migrated_" + mUser.getUID(), true).commit();
		}
	}

	// - Videos -------------------------------------------------------------------------------------

	public List<Episode> getShowDescriptionEpisodes(int nid, boolean streaming, int limit) {
		// Description sections ask for page 0 with a limit. The list calls below instead pass a
		// page with limit 0.
		return getVideos(Episode::new, "episode", "all", nid, Rating.ALL, Genre.ALL, Language.All, Quality.ALL, null, 0, limit, streaming);
	}

	public List<Clip> getShowDescriptionClips(int nid, int limit) {
		// Only episodes vary the streaming flag; clips, movies and trailers always send true.
		return getVideos(Clip::new, "clip", "all", nid, Rating.ALL, Genre.ALL, Language.All, Quality.ALL, null, 0, limit, true);
	}

	public List<Movie> getShowDescriptionMovies(int nid, int limit) {
		return getVideos(Movie::new, "movie", "all", nid, Rating.ALL, Genre.ALL, Language.All, Quality.ALL, null, 0, limit, true);
	}

	public List<Trailer> getShowDescriptionTrailers(int nid, int limit) {
		return getVideos(Trailer::new, "trailer", "all", nid, Rating.ALL, Genre.ALL, Language.All, Quality.ALL, null, 0, limit, true);
	}

	// The list calls below take a show NID (-1: every show), the filters, a search text (null: none)
	// and a page (from 0). Episodes of subscription-only streaming are included when streaming is set.

	public List<Episode> getRecentEpisodes(int nid, Rating r, Genre g, Language l, Quality q, String search, int page, boolean streaming) {
		return getVideos(Episode::new, "episode", "recent", nid, r, g, l, q, search, page, 0, streaming);
	}

	public List<Episode> getPopularEpisodes(int nid, Rating r, Genre g, Language l, Quality q, String search, int page, boolean streaming) {
		return getVideos(Episode::new, "episode", "popular", nid, r, g, l, q, search, page, 0, streaming);
	}

	public List<Episode> getAllEpisodes(int nid, Rating r, Genre g, Language l, Quality q, String search, int page, boolean streaming) {
		return getVideos(Episode::new, "episode", "all", nid, r, g, l, q, search, page, 0, streaming);
	}

	public List<Clip> getRecentClips(int nid, Rating r, Genre g, Language l, Quality q, String search, int page) {
		return getVideos(Clip::new, "clip", "recent", nid, r, g, l, q, search, page, 0, true);
	}

	public List<Clip> getPopularClips(int nid, Rating r, Genre g, Language l, Quality q, String search, int page) {
		return getVideos(Clip::new, "clip", "popular", nid, r, g, l, q, search, page, 0, true);
	}

	public List<Clip> getAllClips(int nid, Rating r, Genre g, Language l, Quality q, String search, int page) {
		return getVideos(Clip::new, "clip", "all", nid, r, g, l, q, search, page, 0, true);
	}

	public List<Movie> getRecentMovies(int nid, Rating r, Genre g, Language l, Quality q, String search, int page) {
		return getVideos(Movie::new, "movie", "recent", nid, r, g, l, q, search, page, 0, true);
	}

	public List<Movie> getPopularMovies(int nid, Rating r, Genre g, Language l, Quality q, String search, int page) {
		return getVideos(Movie::new, "movie", "popular", nid, r, g, l, q, search, page, 0, true);
	}

	public List<Movie> getAllMovies(int nid, Rating r, Genre g, Language l, Quality q, String search, int page) {
		return getVideos(Movie::new, "movie", "all", nid, r, g, l, q, search, page, 0, true);
	}

	public List<Trailer> getRecentTrailers(int nid, Rating r, Genre g, Language l, Quality q, String search, int page) {
		return getVideos(Trailer::new, "trailer", "recent", nid, r, g, l, q, search, page, 0, true);
	}

	public List<Trailer> getPopularTrailers(int nid, Rating r, Genre g, Language l, Quality q, String search, int page) {
		return getVideos(Trailer::new, "trailer", "popular", nid, r, g, l, q, search, page, 0, true);
	}

	public List<Trailer> getAllTrailers(int nid, Rating r, Genre g, Language l, Quality q, String search, int page) {
		return getVideos(Trailer::new, "trailer", "all", nid, r, g, l, q, search, page, 0, true);
	}

	private <T> List<T> getVideos(Function<JSONObject, T> maker, String type, String order, int nid, Rating r,
			Genre g, Language l, Quality q, String search, int page, int limit, boolean streaming) {
		// The show NID goes out as "show", and a null search is dropped by request.
		return getList(maker, "videos", "type", type, "order", order, "show", nid, "rating", r, "genre", g,
				"lang", l, "quality", q, "search", search, "page", page, "limit", limit, "streaming", streaming);
	}

	/** Playback info (stream URLs, ad points) of one video; null when the server has none. */
	public FunimationVideo getInfoForPendingVideo(int nid) {
		try {
			// Any failure, including a reply that is not a JSON object, gives null.
			return new FunimationVideo((JSONObject) request("GET", "video", "nid", nid));
		} catch (Exception e) {
			Log.e(TAG, "getInfoForPendingVideo failed", e);
			return null;
		}
	}

	// - Favourite videos (the server keeps the NIDs, FavoriteVideo.toDisk the video details) -------

	public List<FavoriteVideo> getFavoriteVideos() {
		List<FavoriteVideo> videos = new ArrayList<FavoriteVideo>();
		try {
			// The reply must be a JSON array of NIDs.
			JSONArray nids = (JSONArray) request("GET", "favorites");
			mFavorites.clear();
			mFavorites.addAll(ints(nids));
		} catch (Exception e) {
			// On failure the last known set is kept and still looked up on disk.
			Log.e(TAG, "getFavoriteVideos failed", e);
		}
		// Iterates a copy, because iterating the synchronized set directly is not guarded.
		for (int nid : new ArrayList<Integer>(mFavorites)) {
			FavoriteVideo video = FavoriteVideo.fromDisk(mContext, nid);
			// NIDs without saved details on disk are skipped, so the list can be shorter than the
			// set.
			if (video != null) {
				videos.add(video);
			}
		}
		return videos;
	}

	public boolean isFavoriteVideo(int nid) {
		return mFavorites.contains(nid);
	}

	public boolean favoriteVideo(int nid) {
		// The cache changes only on a successful reply; unfavoriteVideo below follows the same
		// rule.
		boolean success = post("favorite", "nid", nid);
		if (success) {
			mFavorites.add(nid);
		}
		return success;
	}

	public boolean unfavoriteVideo(int nid) {
		boolean success = post("unfavorite", "nid", nid);
		if (success) {
			mFavorites.remove(nid);
		}
		return success;
	}

	// - Schedule -----------------------------------------------------------------------------------

	public List<Product> getDVDsAvailableNow(int page) {
		// The "when" value picks the list: "now" here and "soon" in getDVDsComingSoon.
		return getList(Product::new, "products", "when", "now", "page", page);
	}

	public List<Product> getDVDsComingSoon(int page) {
		return getList(Product::new, "products", "when", "soon", "page", page);
	}

	public Product getProduct(int nid) {
		try {
			// Any failure gives null.
			return new Product((JSONObject) request("GET", "product", "nid", nid));
		} catch (Exception e) {
			Log.e(TAG, "getProduct failed", e);
			return null;
		}
	}

	/** Shows with titles streaming today or earlier. */
	public List<Show> getStreamingAvailableNow(int page) {
		return getList(Show::new, "streaming", "when", "now", "page", page);
	}

	public List<StreamingTitle> getStreamingComingSoon(int page) {
		// The same path with "soon" returns StreamingTitle models instead of shows.
		return getList(StreamingTitle::new, "streaming", "when", "soon", "page", page);
	}

	// - Preferences --------------------------------------------------------------------------------

	public boolean shouldShowHDShowsOnly() {
		return mPrefs.getBoolean("hd_only", false);
	}

	public void setShouldShowHDShowsOnly(boolean hdOnly) {
		mPrefs.edit().putBoolean("hd_only", hdOnly).commit();
	}

	public Quality getUserVideoQuality() {
		// valueOf throws for a stored name that is not a constant. setUserVideoQuality stores
		// name(), so values written through it read back correctly.
		return Quality.valueOf(mPrefs.getString("video_quality", Quality.ALL.name()));
	}

	public void setUserVideoQuality(Quality quality) {
		mPrefs.edit().putString("video_quality", quality.name()).commit();
	}

	public String getCountryCode() {
		return mPrefs.getString("country_code", "");
	}

	public void setCountryCode(String countryCode) {
		mPrefs.edit().putString("country_code", countryCode).commit();
	}

	// - Filter names -------------------------------------------------------------------------------

	public static Rating getRatingFromString(String rating) {
		return fromString(Rating.class, rating);
	}

	public static Genre getGenreFromString(String genre) {
		return fromString(Genre.class, genre);
	}

	public static Language getLanguageFromString(String language) {
		return fromString(Language.class, language);
	}

	/**
	 * Matches a filter name ignoring case and punctuation ("TV-14" is TV_14, "Subbed" is Sub); an
	 * unknown name is the first constant (all).
	 */
	private static <E extends Enum<E>> E fromString(Class<E> type, String value) {
		// "TV-14" becomes "tv14", and a null name matches nothing, so it falls back to the first
		// constant.
		String v = value == null ? "" : value.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "");
		E prefixMatch = null;
		for (E e : type.getEnumConstants()) {
			String name = e.name().toLowerCase(Locale.US).replace("_", "");
			// An exact match wins over an earlier prefix. For "PG-13" ("pg13"), PG is recorded as
			// a prefix, but PG_13 then matches exactly and is returned.
			if (v.equals(name)) {
				return e;
			}
			// Only the first prefix in declaration order is kept; "subbed" starts with "sub", so
			// it becomes Sub.
			if (prefixMatch == null && v.startsWith(name)) {
				prefixMatch = e;
			}
		}
		return prefixMatch != null ? prefixMatch : type.getEnumConstants()[0];
	}

	// - HTTP ---------------------------------------------------------------------------------------

	/** Sends path?session=..&params (name, value pairs; null values left out) and parses the JSON answer. */
	private Object request(String method, String path, Object... params) throws IOException, JSONException, URISyntaxException {
		// The session always comes first and is URL-encoded; a null session sends an empty value.
		StringBuilder query = new StringBuilder("session=").append(mSession == null ? "" : URLEncoder.encode(mSession, "UTF-8"));
		// params alternate name, value. A trailing name without a value is ignored. ("nid", 5,
		// "trailer", false) adds "&nid=5&trailer=false".
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				// Values go through String.valueOf, so enums are sent by constant name and
				// booleans as "true" or "false".
				query.append('&').append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
		}
		// The path is resolved against the base URL by URI rules, so a base without a trailing
		// slash has its last segment replaced.
		HttpURLConnection conn = (HttpURLConnection) new URI(mBaseUrl).resolve(path + "?" + query).toURL().openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any status other than 200 fails the call, with the method, path and status in
				// the message.
				throw new IOException(method + " " + path + ": HTTP " + conn.getResponseCode());
			}
			// The "\\A" delimiter makes the whole body a single token.
			Scanner body = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			// The result is a JSONObject or JSONArray that callers cast. A different shape
			// surfaces as ClassCastException, which the catching callers treat as a failure.
			return new JSONTokener(body.hasNext() ? body.next() : "").nextValue();
		} finally {
			// The body is fully parsed before the connection is released.
			conn.disconnect();
		}
	}

	private boolean post(String path, Object... params) {
		try {
			// A reply without a success field counts as false.
			return ((JSONObject) request("POST", path, params)).optBoolean("success");
		} catch (Exception e) {
			Log.e(TAG, path + " failed", e);
			return false;
		}
	}

	/** A JSON array answer as models; empty when the request fails. */
	private <T> List<T> getList(Function<JSONObject, T> maker, String path, Object... params) {
		List<T> list = new ArrayList<T>();
		try {
			JSONArray items = (JSONArray) request("GET", path, params);
			for (int i = 0; i < items.length(); i++) {
				// If a later element is not an object, the models built before it are still
				// returned.
				list.add(maker.apply(items.getJSONObject(i)));
			}
		} catch (Exception e) {
			Log.e(TAG, path + " failed", e);
		}
		return list;
	}

	private static List<Integer> ints(JSONArray array) {
		List<Integer> list = new ArrayList<Integer>();
		// A null array gives an empty list, and a non-numeric element becomes 0.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optInt(i));
		}
		return list;
	}

	private static String join(int[] nids) {
		StringBuilder s = new StringBuilder();
		for (int nid : nids) {
			// {3, 7, 9} becomes "3,7,9".
			s.append(s.length() > 0 ? "," : "").append(nid);
		}
		return s.toString();
	}
}
