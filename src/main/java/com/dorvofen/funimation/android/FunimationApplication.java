package com.dorvofen.funimation.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.dorvofen.funimation.android.api.FunimationAPI;
import com.dorvofen.funimation.android.free.BuildConfig;
import com.dorvofen.funimation.android.free.R;
import com.dorvofen.funimation.android.util.alarms.ReminderManager;
import com.dorvofen.phuncore.configmanager.ConfigManager;
import com.dorvofen.pocketshare.PocketShareSession;

import org.json.JSONObject;

/**
 * The application: holds the API, the core preferences (first run, push registration, list
 * filters) and the remote config registration.
 */
public class FunimationApplication extends Application {
	/** Core preference: the next launch of the paid edition shows the "we're moving" notice. */
	public static final String PREF_MOVING_LAUNCH = "moving_launch";

	/** Push server the registration token is sent to; set from the API base URL on create. */
	public static String PUSH_API_URL;

	private static final String FILTER_ALL = "All";

	/** This build is the free edition. */
	private static boolean sPaidApp = false;

	private static FunimationApplication sInstance;

	private PocketShareSession mPocketShareSession;

	/**
	 * The remote config is missing or lacks the requested value.
	 */
	public static class PRAISEConfigurationException extends Exception {
		public PRAISEConfigurationException(String message) {
			super(message);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		PUSH_API_URL = getString(R.string.api_base_url) + "push";
		mPocketShareSession = new PocketShareSession(this);
		ReminderManager.init(this);
	}

	public static FunimationApplication getInstance() {
		return sInstance;
	}

	public static FunimationAPI getApi() {
		return FunimationAPI.getInstance(sInstance);
	}

	public static boolean isPaidApp() {
		return sPaidApp;
	}

	public static String getPRAISEKey() {
		return Config.PRAISE_KEY;
	}

	/** Registers the remote config again, without a listener, when it has been lost. */
	public void reregisterPRAISEConfigManager() {
		ConfigManager.register(this, getPRAISEKey(), false);
	}

	/** The push role email that the remote config names under "advanced". */
	public String getConfigurationRoleEmail() throws PRAISEConfigurationException {
		ConfigManager cm = ConfigManager.getConfigManager();
		JSONObject config = cm == null ? null : cm.getJSONConfig();
		if (config == null)
			throw new PRAISEConfigurationException("No remote config loaded.");
		JSONObject advanced = config.optJSONObject("advanced");
		String email = advanced == null ? "" : advanced.optString("roleEmail");
		if (email.length() == 0)
			throw new PRAISEConfigurationException("No role email in the remote config.");
		return email;
	}

	public SharedPreferences getCorePrefs() {
		return getSharedPreferences("Funimation_CORE", MODE_PRIVATE);
	}

	/** The sender email that the stored push token was registered with. */
	public static String getPushEmail() {
		return sInstance.getCorePrefs().getString("push_email", null);
	}

	public static String getPushToken() {
		return sInstance.getCorePrefs().getString("push_token", null);
	}

	/** Stores the push token with the sender it belongs to; null clears both. */
	public static void setPushToken(String token) {
		sInstance.getCorePrefs().edit().putString("push_token", token)
				.putString("push_email", token == null ? null : Config.C2DM_SENDER_ID).commit();
	}

	public String getDeviceID() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getDeviceType() {
		return sInstance.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "Tablet" : "Handset";
	}

	/** HTTP live streaming plays from Android 4.0 on. */
	public static boolean doesDeviceSupportHLS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public PocketShareSession getPocketShareSession() {
		return mPocketShareSession;
	}

	public boolean isProductionRelease() {
		return !BuildConfig.DEBUG;
	}

	public boolean isFirstRun() {
		return getCorePrefs().getBoolean("first_run", true);
	}

	public void setFirstRunFinished() {
		getCorePrefs().edit().putBoolean("first_run", false).commit();
	}

	/** "NO_CONNECTION", or the type name of the active network (e.g. "WIFI", "MOBILE"). */
	public String getNetworkType() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return "NO_CONNECTION";
		return info.getTypeName();
	}

	private String getFilter(String key) {
		return getCorePrefs().getString(key, FILTER_ALL);
	}

	private void setFilter(String key, String value) {
		getCorePrefs().edit().putString(key, value).commit();
	}

	public String getFilterShowMaturity() { return getFilter("filter_show_maturity"); }
	public String getFilterShowGenre() { return getFilter("filter_show_genre"); }
	public void setFilterShowMaturity(String value) { setFilter("filter_show_maturity", value); }
	public void setFilterShowGenre(String value) { setFilter("filter_show_genre", value); }
	public void setFilterShowLanguage(String value) { setFilter("filter_show_language", value); }
	public void resetFilterShowMaturity() { setFilter("filter_show_maturity", FILTER_ALL); }
	public void resetFilterShowGenre() { setFilter("filter_show_genre", FILTER_ALL); }

	public String getFilterVideosMaturity() { return getFilter("filter_videos_maturity"); }
	public String getFilterVideosGenre() { return getFilter("filter_videos_genre"); }
	public String getFilterVideosLanguage() { return getFilter("filter_videos_language"); }
	public void setFilterVideosMaturity(String value) { setFilter("filter_videos_maturity", value); }
	public void setFilterVideosGenre(String value) { setFilter("filter_videos_genre", value); }
	public void setFilterVideosLanguage(String value) { setFilter("filter_videos_language", value); }
}
