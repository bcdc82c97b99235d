/*
 * Adds the type and episode-number getters to the shared video fields, plus a save and load of the
 * raw JSON through private SharedPreferences. toDisk writes an entry and fromDisk reads it back by
 * the same NID key.
 */
package com.dorvofen.funimation.android.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video the user marked as favourite. Its details are kept on the device (toDisk), since the
 * server keeps only the NIDs.
 */
public class FavoriteVideo extends FunimationBaseVideo {
	private static final String PREFS = "favorite_videos";

	public FavoriteVideo(JSONObject json) {
		super(json);
	}

	/** "Episode", "Clip", "Movie" or "Trailer". */
	public String getVideoTypeAsString() {
		return mJSON.optString("type");
	}

	public String getEpisodeNumber() {
		return mJSON.optString("episode_number");
	}

	public void toDisk(Context context) {
		// The key is the NID as text, so saving the same video again replaces its entry. commit
		// writes synchronously before returning.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(String.valueOf(getNID()), mJSON.toString()).commit();
	}

	/** The video stored by toDisk, or null. */
	public static FavoriteVideo fromDisk(Context context, int nid) {
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(String.valueOf(nid), null);
		try {
			// A missing key gives null without any parsing. Stored text that no longer parses as
			// JSON also gives null, through the catch.
			return json == null ? null : new FavoriteVideo(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}
}
