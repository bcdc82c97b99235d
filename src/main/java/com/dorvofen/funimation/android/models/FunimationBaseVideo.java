/*
 * Getters over the JSON fields every video shares. Strings read as empty and flags read as false
 * when their key is missing.
 */
package com.dorvofen.funimation.android.models;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Fields shared by every kind of video, read from the server's JSON.
 */
public class FunimationBaseVideo extends JSONModel {
	public enum VideoType { EPISODE, CLIP, MOVIE, TRAILER }

	public FunimationBaseVideo(JSONObject json) {
		super(json);
	}

	public String getShow() {
		return mJSON.optString("show");
	}

	public String getThumbnail() {
		return mJSON.optString("thumbnail");
	}

	public String getDuration() {
		return mJSON.optString("duration");
	}

	public VideoType getVideoType() {
		// A missing "type" reads as "episode". Upper-casing with Locale.US turns "clip" into
		// "CLIP" whatever the device language, and valueOf then maps it to CLIP.
		return VideoType.valueOf(mJSON.optString("type", "episode").toUpperCase(Locale.US));
	}

	public boolean hasHD() {
		return mJSON.optBoolean("hd");
	}

	public boolean isSubbed() {
		return mJSON.optBoolean("subbed");
	}

	/** "Sub / ", "Dub / ", "Sub & Dub / " or "", to lead the ratings in a row's info line. */
	public String getSubDubString() {
		boolean dubbed = mJSON.optBoolean("dubbed");
		// For example, subbed true and dubbed false gives "Sub / ", and both false gives "".
		return isSubbed() && dubbed ? "Sub & Dub / " : isSubbed() ? "Sub / " : dubbed ? "Dub / " : "";
	}

	/** Rated TV-MA or R. */
	public boolean isMature() {
		// Compares against the Show rating constants, so only those two exact strings count as
		// mature.
		List<String> ratings = getMaturityRatings();
		return ratings.contains(Show.RATING_TV_MA) || ratings.contains(Show.RATING_R);
	}
}
