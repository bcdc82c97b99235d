/*
 * A read-only view over one banner's JSON. Every getter returns an empty string when its key is
 * missing, because optString is used here without a fallback.
 */
package com.dorvofen.funimation.android.models;

import org.json.JSONObject;

/**
 * A home screen banner. Its type ("show", "video", "link", "product", "news") says what a tap opens:
 * the show or video with its NID, or the link.
 */
public class FeaturedImage extends JSONModel {
	public FeaturedImage(JSONObject json) {
		super(json);
	}

	public String getType() {
		return mJSON.optString("type");
	}

	public String getDescription() {
		return mJSON.optString("description");
	}

	/** Handset image. */
	public String getImageURL() {
		return mJSON.optString("image");
	}

	/** Tablet image. */
	public String getImageTVURL() {
		return mJSON.optString("image_tv");
	}

	public String getLink() {
		return mJSON.optString("link");
	}
}
