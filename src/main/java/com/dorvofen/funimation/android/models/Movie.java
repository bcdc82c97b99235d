/*
 * Movie video model; every field is read by its video superclass.
 */
package com.dorvofen.funimation.android.models;

import org.json.JSONObject;

/**
 * A movie of a show.
 */
public class Movie extends FunimationBaseVideo {
	public Movie(JSONObject json) {
		super(json);
	}
}
