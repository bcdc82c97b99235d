/*
 * Reads the outcome of a sign-up from the server's JSON; a missing success key counts as failure.
 */
package com.dorvofen.funimation.android.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's answer to a sign-up: success, or the messages saying what to correct.
 */
public class SignupResult {
	private final JSONObject mJSON;

	public SignupResult(JSONObject json) {
		mJSON = json;
	}

	public boolean isSuccess() {
		return mJSON.optBoolean("success");
	}

	/** The messages, one a line ("<br/>" between them). */
	public String getMessagesAsHTMLString() {
		StringBuilder s = new StringBuilder();
		JSONArray messages = mJSON.optJSONArray("messages");
		for (int i = 0; messages != null && i < messages.length(); i++) {
			// The separator goes before every message but the first, e.g. ["a", "b"] gives
			// "a<br/>b"; with no array the result has no text.
			s.append(i > 0 ? "<br/>" : "").append(messages.optString(i));
		}
		return s.toString();
	}
}
