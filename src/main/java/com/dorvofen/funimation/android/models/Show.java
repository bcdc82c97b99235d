/*
 * Reads a show's catalogue fields from its JSON and lets a few be set in place: the NID and the
 * streaming alert flag are written straight into the shared JSON object. Nested objects such as
 * the trailer and featured product become new model instances on every call, and list fields are
 * rebuilt each time. Equality and hash code use only the NID, and shows cross processes as their
 * JSON text through CREATOR.
 */
package com.dorvofen.funimation.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A show of the catalogue. For the signed-in user's shows it also tells which alerts are on.
 */
public class Show extends JSONModel implements Parcelable {
	/**
	 * Rating labels that can be compared against the entries of getMaturityRatings.
	 */
	public static final String RATING_TV_PG = "TV-PG";
	public static final String RATING_TV_14 = "TV-14";
	public static final String RATING_TV_MA = "TV-MA";
	public static final String RATING_PG = "PG";
	public static final String RATING_PG_13 = "PG-13";
	public static final String RATING_R = "R";

	/** A null json makes an empty show, to be given its NID (setNID). */
	public Show(JSONObject json) {
		// Guarding here keeps mJSON non-null, so every getter works on an empty show, reading 0,
		// false or empty text.
		super(json != null ? json : new JSONObject());
	}

	public void setNID(int nid) {
		try {
			// Writes into the shared JSON, so the new NID also changes equals and hashCode; don't
			// call this while the show sits in a hash set. A failure here is rethrown unchecked.
			mJSON.put("nid", nid);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setAlertedStreaming(boolean alerted) {
		try {
			// Read back by isAlertedStreaming, and carried along when the show is parcelled.
			mJSON.put("alerted_streaming", alerted);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getDescription() {
		return mJSON.optString("description");
	}

	/** Display genres, e.g. "Action, Comedy". */
	public String getGenre() {
		return mJSON.optString("genre");
	}

	/** Votes score: 1000 per star, 5000 at most. */
	public int getVotes() {
		// e.g. 3500 means three and a half stars.
		return mJSON.optInt("votes");
	}

	public String getKeyArt() {
		return mJSON.optString("key_art");
	}

	public String getBannerURL() {
		return mJSON.optString("banner");
	}

	public String getThumbnail() {
		return mJSON.optString("thumbnail");
	}

	public String getBuyLink() {
		return mJSON.optString("buy_link");
	}

	public boolean hasBuyLink() {
		return getBuyLink().length() > 0;
	}

	/** Product code of the show's home video release, or null. */
	public String getUPC() {
		// isNull is true both for a missing key and for a JSON null, so either gives null rather
		// than the text "null".
		return mJSON.isNull("upc") ? null : mJSON.optString("upc");
	}

	public boolean hasEpisodes() {
		return mJSON.optBoolean("has_episodes");
	}

	public boolean hasClips() {
		return mJSON.optBoolean("has_clips");
	}

	public boolean hasMovies() {
		return mJSON.optBoolean("has_movies");
	}

	public boolean hasTrailers() {
		return mJSON.optBoolean("has_trailers");
	}

	/** The show's own trailer, played from its button bar. */
	public boolean hasTrailer() {
		// Relies on getTrailerNID giving 0 when the key is missing.
		return getTrailerNID() > 0;
	}

	public int getTrailerNID() {
		return mJSON.optInt("trailer_nid");
	}

	/** The trailer itself, when the show was loaded with it (FunimationAPI.getShowById). */
	public Trailer getPendingTrailer() {
		JSONObject trailer = mJSON.optJSONObject("trailer");
		// Null when the show's JSON has no "trailer" object.
		return trailer == null ? null : new Trailer(trailer);
	}

	/** The featured product, when the show was loaded with it and has one. */
	public Product getFeaturedProduct() {
		JSONObject product = mJSON.optJSONObject("featured_product");
		// Null when the show's JSON has no "featured_product" object.
		return product == null ? null : new Product(product);
	}

	public ArrayList<Integer> getSimilarShowNIDs() {
		ArrayList<Integer> nids = new ArrayList<Integer>();
		JSONArray similar = mJSON.optJSONArray("similar");
		// A missing array gives an empty list; an entry that is not a number becomes 0.
		for (int i = 0; similar != null && i < similar.length(); i++) {
			nids.add(similar.optInt(i));
		}
		return nids;
	}

	public boolean isAlertedStreaming() {
		return mJSON.optBoolean("alerted_streaming");
	}

	public boolean isAlertedDVD() {
		return mJSON.optBoolean("alerted_dvd");
	}

	/** Equal by NID: the adapters find a page's repeated items with contains(). */
	@Override
	public boolean equals(Object o) {
		// Equal by NID alone, so two shows with different alert flags still match.
		return o instanceof Show && ((Show) o).getNID() == getNID();
	}

	@Override
	public int hashCode() {
		return getNID();
	}

	public static final Parcelable.Creator<Show> CREATOR = new Parcelable.Creator<Show>() {
		public Show createFromParcel(Parcel in) {
			// Restores the JSON text written by JSONModel.writeToParcel.
			return new Show(fromParcel(in));
		}

		public Show[] newArray(int size) {
			return new Show[size];
		}
	};
}
