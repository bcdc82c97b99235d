/*
 * Wraps the session JSON and reads fields on demand, so nothing is cached or parsed up front.
 * isAnonymous and canWatchMatureContent build on getUID and getDob. The age check compares the
 * parsed birth date with today minus MATURE_AGE years.
 */
package com.dorvofen.funimation.android.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The session's user; anonymous (UID 0) until signed in.
 */
public class FunimationUser {
	/** Age from which mature (TV-MA, R) videos may be watched. */
	private static final int MATURE_AGE = 17;

	private final JSONObject mJSON;

	public FunimationUser(JSONObject json) {
		mJSON = json;
	}

	public int getUID() {
		return mJSON.optInt("uid");
	}

	public boolean isAnonymous() {
		return getUID() == 0;
	}

	public String getName() {
		return mJSON.optString("name");
	}

	/** Date of birth, yyyy-MM-dd. */
	public String getDob() {
		return mJSON.optString("dob");
	}

	/** Holds a paid subscription. */
	public boolean isSubscribed() {
		return mJSON.optBoolean("subscribed");
	}

	public List<String> getRoles() {
		List<String> roles = new ArrayList<String>();
		JSONArray array = mJSON.optJSONArray("roles");
		// The null check lets a missing "roles" key produce an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			roles.add(array.optString(i));
		}
		return roles;
	}

	/** The server's note on the session, e.g. why it was signed out. */
	public String getSessionMessage() {
		return mJSON.optString("message");
	}

	/** Signed in and at least MATURE_AGE years old. */
	public boolean canWatchMatureContent() {
		Calendar latestDob = Calendar.getInstance();
		// latestDob is the current moment minus 17 years, the latest birth date that still
		// qualifies.
		latestDob.add(Calendar.YEAR, -MATURE_AGE);
		try {
			// A birth date on or before latestDob is not after it, so it passes, while a birth
			// date one day later fails. Anonymous users are refused before the date matters.
			return !isAnonymous() && !new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(getDob()).after(latestDob.getTime());
		} catch (ParseException e) {
			// An empty or malformed "dob" fails to parse and is treated as not old enough.
			return false;
		}
	}
}
