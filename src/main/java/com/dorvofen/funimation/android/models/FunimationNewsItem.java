/*
 * Reads a news post's date, author, link and thumbnail as strings from the wrapped JSON object;
 * optString gives an empty string for any missing key.
 */
package com.dorvofen.funimation.android.models;

import org.json.JSONObject;

/**
 * A news post.
 */
public class FunimationNewsItem extends JSONModel {
	public FunimationNewsItem(JSONObject json) {
		super(json);
	}

	/** MM/dd/yyyy - hh:mma */
	public String getDate() {
		return mJSON.optString("date");
	}

	/** Author's name. */
	public String getUser() {
		return mJSON.optString("user");
	}

	public String getLink() {
		return mJSON.optString("link");
	}

	public String getThumbnail() {
		return mJSON.optString("thumbnail");
	}
}
