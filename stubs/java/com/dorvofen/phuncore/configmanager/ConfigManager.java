// Stand-in for the vendor's remote config client (com.dorvofen.phuncore.configmanager.ConfigManager):
// loads the config JSON from "config" under the app's api_base_url string resource.
package com.dorvofen.phuncore.configmanager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorvofen.libs.util.helpers.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Remote config: register loads it in the background; the last loaded config is kept.
 */
public class ConfigManager {
	private static final String TAG = "ConfigManager";
	private static ConfigManager sConfigManager;

	private JSONObject mConfig;

	/** The registered manager, or null before the first register. */
	public static ConfigManager getConfigManager() {
		return sConfigManager;
	}

	/** The last loaded config, or null while none has loaded. */
	public JSONObject getJSONConfig() {
		return mConfig;
	}

	/**
	 * Loads the config for the app key. A context that is a ConfigManagerListener is called back
	 * on the main thread. The stand-in server offers no app updates, so none is reported.
	 */
	public static void register(final Context context, final String key, boolean checkForUpdate) {
		if (sConfigManager == null)
			sConfigManager = new ConfigManager();
		final ConfigManager manager = sConfigManager;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			JSONObject config = null;
			try {
				String base = context.getString(context.getResources().getIdentifier("api_base_url", "string", context.getPackageName()));
				try (InputStream in = new URL(base + "config?key=" + Uri.encode(key)).openStream()) {
					config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				}
			} catch (Exception e) {
				Log.d(TAG, "config load failed: " + e);
			}
			final JSONObject loaded = config;
			main.post(() -> {
				if (loaded != null)
					manager.mConfig = loaded;
				if (context instanceof ConfigManagerListener) {
					if (loaded != null)
						((ConfigManagerListener) context).configDidFinishLoading(false);
					else
						((ConfigManagerListener) context).configLoadFailed();
				}
			});
		}, TAG).start();
	}
}
