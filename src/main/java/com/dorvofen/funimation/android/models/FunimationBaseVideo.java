package com.dorvofen.funimation.android.models;

import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fields shared by every kind of video, read from the server's JSON.
 */
public class FunimationBaseVideo {
	public enum VideoType { EPISODE, CLIP, MOVIE, TRAILER }

	protected final JSONObject mJSON;

	public FunimationBaseVideo(JSONObject json) {
		mJSON = json;
	}

	public JSONObject getJSON() {
		return mJSON;
	}

	public int getNID() {
		return mJSON.optInt("nid");
	}

	public String getTitle() {
		return mJSON.optString("title");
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
		return VideoType.valueOf(mJSON.optString("type", "episode").toUpperCase(Locale.US));
	}

	public boolean hasHD() {
		return mJSON.optBoolean("hd");
	}

	public boolean isSubbed() {
		return mJSON.optBoolean("subbed");
	}

	/** "Sub / ", "Dub / ", "Sub & Dub / " or "", to lead the ratings in a row's info line. */
	public String isSubbDubbString() {
		boolean dubbed = mJSON.optBoolean("dubbed");
		return isSubbed() && dubbed ? "Sub & Dub / " : isSubbed() ? "Sub / " : dubbed ? "Dub / " : "";
	}

	public String getRatingsString() {
		return ratingsString(mJSON);
	}

	/** Rated TV-MA or R. */
	public boolean isMature() {
		List<String> ratings = ratings(mJSON);
		return ratings.contains(Show.RATING_TV_MA) || ratings.contains(Show.RATING_R);
	}

	/** The "ratings" array of a model's JSON, comma separated. */
	static String ratingsString(JSONObject json) {
		return TextUtils.join(", ", ratings(json));
	}

	/** The "ratings" array of a model's JSON ("TV-14", "PG-13", ...). */
	static ArrayList<String> ratings(JSONObject json) {
		ArrayList<String> list = new ArrayList<String>();
		JSONArray ratings = json.optJSONArray("ratings");
		for (int i = 0; ratings != null && i < ratings.length(); i++) {
			list.add(ratings.optString(i));
		}
		return list;
	}

	/** A model's JSON parsed back from its parcel. */
	static JSONObject fromParcel(Parcel in) {
		try {
			return new JSONObject(in.readString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
