/*
 * Adds playback fields to the shared video getters: picking a stream URL by an hd flag and a
 * progressive or HLS choice, a buy link, an exclusive flag, and the ad points. Missing strings
 * read as empty, so the has* checks test for a non-empty value.
 */
package com.dorvofen.funimation.android.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Set;
import java.util.TreeSet;

/**
 * Playback info of one video: stream URLs (progressive and HLS, SD and HD) and ad insertion points.
 */
public class FunimationVideo extends FunimationBaseVideo {
	public FunimationVideo(JSONObject json) {
		super(json);
	}

	public String getEpisodeNum() {
		return mJSON.optString("episode_number");
	}

	public String getFunimationID() {
		return mJSON.optString("funimation_id");
	}

	public String getBuyLink() {
		return mJSON.optString("buy_link");
	}

	public boolean hasBuyLink() {
		// An empty or absent "buy_link" counts as no link.
		return getBuyLink().length() > 0;
	}

	public boolean hasSD() {
		return mJSON.optString("sd_url").length() > 0;
	}

	public String getVideoURL(boolean hd) {
		// The progressive URL for the requested quality, or an empty string when that quality is
		// absent.
		return mJSON.optString(hd ? "hd_url" : "sd_url");
	}

	public String getHLSVideoURL(boolean hd) {
		// Same choice as getVideoURL, but reading the HLS keys instead.
		return mJSON.optString(hd ? "hls_hd_url" : "hls_sd_url");
	}

	/** Shown with ads even to subscribers. */
	public boolean isExclusiveStreaming() {
		return mJSON.optBoolean("exclusive");
	}

	/** Mid-roll ad points, in seconds. */
	public Set<Integer> getInsertionPoints() {
		// TreeSet sorts the points ascending and drops duplicates. For example, [600, 300, 600]
		// becomes {300, 600}.
		Set<Integer> points = new TreeSet<Integer>();
		JSONArray array = mJSON.optJSONArray("insertion_points");
		// optInt gives 0 for an entry that is not a number, so such an entry adds a point at 0.
		for (int i = 0; array != null && i < array.length(); i++) {
			points.add(array.optInt(i));
		}
		return points;
	}
}
