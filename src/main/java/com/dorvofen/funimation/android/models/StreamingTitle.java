/*
 * Reads one streaming-start entry from its JSON, with missing keys giving empty text or false.
 * Unlike Show and Product it is not Parcelable. Equality and hash code use only the NID.
 */
package com.dorvofen.funimation.android.models;

import org.json.JSONObject;

/**
 * A show's run of episodes starting to stream on a date. Its JSON keeps the keys that alert meta
 * readers use ("title", "show_thumbnail").
 */
public class StreamingTitle extends JSONModel {
	public StreamingTitle(JSONObject json) {
		super(json);
	}

	/** e.g. "Season 2", or "". */
	public String getDetail() {
		return mJSON.optString("detail");
	}

	/** e.g. "Episodes 1-12". */
	public String getEpisodes() {
		return mJSON.optString("episodes");
	}

	public String getRating() {
		return mJSON.optString("rating");
	}

	/** Streaming start, MM/dd/yy. */
	public String getDate() {
		return mJSON.optString("date");
	}

	public String getThumbnail() {
		return mJSON.optString("show_thumbnail");
	}

	public boolean isSubbed() {
		// A title can be both subbed and dubbed; the two flags are read separately.
		return mJSON.optBoolean("subbed");
	}

	public boolean isDubbed() {
		return mJSON.optBoolean("dubbed");
	}

	/** Equal by NID: the adapter finds a page's repeated items with contains(). */
	@Override
	public boolean equals(Object o) {
		return o instanceof StreamingTitle && ((StreamingTitle) o).getNID() == getNID();
	}

	@Override
	public int hashCode() {
		// Consistent with equals, as hash sets and maps need.
		return getNID();
	}
}
