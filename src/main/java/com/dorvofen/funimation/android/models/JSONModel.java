/*
 * Wraps a server JSON object and reads common fields from it with the opt getters, which give 0 or
 * empty text when a key is missing. Subclasses add their own getters on the shared mJSON.
 * Parcelable subclasses get describeContents and writeToParcel here and rebuild through
 * fromParcel, so a parcel holds just the JSON text.
 */
package com.dorvofen.funimation.android.models;

import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A model read from the server's JSON. The parcel methods serve the Parcelable models, which are
 * parcelled as their JSON text.
 */
public class JSONModel {
	/**
	 * Never reassigned; subclass setters change this object in place, so every holder of the model
	 * sees the change.
	 */
	protected final JSONObject mJSON;

	public JSONModel(JSONObject json) {
		mJSON = json;
	}

	public JSONObject getJSON() {
		return mJSON;
	}

	public int getNID() {
		// 0 when the key is absent or not a number.
		return mJSON.optInt("nid");
	}

	public String getTitle() {
		return mJSON.optString("title");
	}

	/** The "ratings" array ("TV-14", "PG-13", ...). */
	public ArrayList<String> getMaturityRatings() {
		ArrayList<String> list = new ArrayList<String>();
		JSONArray ratings = mJSON.optJSONArray("ratings");
		// A missing array yields an empty list rather than null.
		for (int i = 0; ratings != null && i < ratings.length(); i++) {
			list.add(ratings.optString(i));
		}
		return list;
	}

	/** The ratings, comma separated. */
	public String getRatingsString() {
		// e.g. ["TV-14", "PG"] gives "TV-14, PG".
		return TextUtils.join(", ", getMaturityRatings());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// Only the JSON text is written, and fromParcel reads it back with a single readString.
		dest.writeString(mJSON.toString());
	}

	/** A model's JSON parsed back from its parcel. */
	static JSONObject fromParcel(Parcel in) {
		try {
			return new JSONObject(in.readString());
		} catch (JSONException e) {
			// A parse failure surfaces as an unchecked exception, so the CREATOR methods need no
			// throws clause.
			throw new IllegalArgumentException(e);
		}
	}
}
