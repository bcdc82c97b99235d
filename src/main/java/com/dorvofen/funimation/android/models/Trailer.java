package com.dorvofen.funimation.android.models;

import org.json.JSONObject;

/**
 * A trailer of a show.
 */
public class Trailer extends FunimationBaseVideo {
	public Trailer(JSONObject json) {
		super(json);
	}
}
