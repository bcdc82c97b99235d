/*
 * Reads a home video release's fields from its JSON, with missing keys giving empty text, false or
 * 0. Equality and hash code rest on the NID alone, so two Products built from different pages
 * count as one in lists and sets. CREATOR rebuilds a Product from the JSON text that writeToParcel
 * stores.
 */
package com.dorvofen.funimation.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A home video release (DVD, Blu-ray) of a show. Its JSON keeps the keys that alert meta readers use
 * ("title", "show title", "jacket small").
 */
public class Product extends JSONModel implements Parcelable {
	public Product(JSONObject json) {
		super(json);
	}

	public String getShow() {
		return mJSON.optString("show title");
	}

	public String getImageURL() {
		return mJSON.optString("jacket small");
	}

	/** "DVD", "Blu-ray", ... */
	public String getType() {
		return mJSON.optString("type");
	}

	/** Release date, MM/dd/yy. */
	public String getDate() {
		return mJSON.optString("date");
	}

	/** Released by today. */
	public boolean isAvailable() {
		return mJSON.optBoolean("available");
	}

	/** e.g. "Episodes 1-13", or "Movie". */
	public String getEpisodeRange() {
		return mJSON.optString("episode_range");
	}

	public String getDescription() {
		return mJSON.optString("description");
	}

	public String getBuyLink() {
		return mJSON.optString("buy_link");
	}

	public boolean hasBuyLink() {
		// Empty text, which optString gives for a missing key, means no link.
		return getBuyLink().length() > 0;
	}

	public int getTrailerNID() {
		return mJSON.optInt("trailer_nid");
	}

	public boolean hasTrailer() {
		// A missing or zero trailer_nid reads as 0, so there is no trailer.
		return getTrailerNID() > 0;
	}

	/** Equal by NID: the adapters find a page's repeated items with contains(). */
	@Override
	public boolean equals(Object o) {
		return o instanceof Product && ((Product) o).getNID() == getNID();
	}

	@Override
	public int hashCode() {
		// Matches equals: equal NIDs give equal hashes.
		return getNID();
	}

	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		public Product createFromParcel(Parcel in) {
			// Reads the JSON text back; text that does not parse throws IllegalArgumentException
			// from fromParcel.
			return new Product(fromParcel(in));
		}

		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
}
