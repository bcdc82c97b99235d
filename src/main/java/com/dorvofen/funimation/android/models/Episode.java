/*
 * Wraps an episode's JSON. A missing "episode_type" reads as "Episode", and a missing
 * "episode_number" reads as an empty string.
 */
package com.dorvofen.funimation.android.models;

import org.json.JSONObject;

/**
 * An episode of a show.
 */
public class Episode extends FunimationBaseVideo {
	public Episode(JSONObject json) {
		super(json);
	}

	/** "Episode", "OVA", ... */
	public String getEpisodeType() {
		return mJSON.optString("episode_type", "Episode");
	}

	public String getEpisodeNumber() {
		return mJSON.optString("episode_number");
	}
}
