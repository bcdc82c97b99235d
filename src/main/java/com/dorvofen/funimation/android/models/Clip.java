/*
 * Wraps a clip's JSON. getClipType falls back to "Clip" when "clip_type" is absent.
 */
package com.dorvofen.funimation.android.models;

import org.json.JSONObject;

/**
 * A clip of a show.
 */
public class Clip extends FunimationBaseVideo {
	public Clip(JSONObject json) {
		super(json);
	}

	/** "Clip", "Opening", "Preview", ... */
	public String getClipType() {
		return mJSON.optString("clip_type", "Clip");
	}
}
