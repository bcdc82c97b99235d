/*
 * Describes one reminder by item NID, type, start text, title and optional meta JSON, and moves it
 * through three forms: a JSONObject for storage, a Parcel for intents, and a Date parsed from
 * startDate for scheduling. equals and hashCode ignore title and meta, so a list can find a stored
 * alert from a newly built one. The fields are public and mutable; startDate must match
 * START_DATE_FORMAT before getStartDate or getDisplayDate is called.
 */
package com.dorvofen.funimation.android.util.alarms;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reminder that an item (a streaming title or a product) becomes available. Two alerts are equal
 * when they are for the same item, type and start time, whatever their title and meta.
 */
public class FunimationAlert implements Parcelable {
	/**
	 * Format of startDate: the item's date, a space, then the local alert time, e.g.
	 * "03/15/14 10:00 AM".
	 */
	public static final String START_DATE_FORMAT = "MM/dd/yy h:mm a";

	/**
	 * Changing nid, startDate or type while the alert sits in a hash set changes its hash.
	 */
	public String title;
	public int nid;
	public String startDate;
	/**
	 * 0 for a streaming title, 1 for a product.
	 */
	public int type;
	/**
	 * The item's JSON, for showing the alert in a list.
	 */
	public String meta;

	public FunimationAlert(String title, int nid, String startDate, int type) {
		this.title = title;
		this.nid = nid;
		this.startDate = startDate;
		this.type = type;
	}

	/**
	 * A missing title, nid, startDate or type throws JSONException; meta is optional and stays
	 * null when absent.
	 */
	public FunimationAlert(JSONObject json) throws JSONException {
		this(json.getString("title"), json.getInt("nid"), json.getString("startDate"), json.getInt("type"));
		meta = json.optString("meta", null);
	}

	public JSONObject toJSON() {
		try {
			// putOpt skips a null meta, so the JSON constructor reads it back as null.
			return new JSONObject().put("title", title).put("nid", nid).put("startDate", startDate)
					.put("type", type).putOpt("meta", meta);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public Date getStartDate() {
		try {
			// Parsed in English so the AM/PM marker matches whatever the device locale is. The
			// default time zone applies, so "03/15/14 10:00 AM" means 10:00 local time.
			return new SimpleDateFormat(START_DATE_FORMAT, Locale.ENGLISH).parse(startDate);
		} catch (ParseException e) {
			// Unchecked, so a malformed start date only surfaces when the alert is scheduled or
			// displayed.
			throw new IllegalArgumentException("bad alert start date: " + startDate, e);
		}
	}

	/**
	 * The start time in the device's locale, e.g. "Mar 15, 2014 10:00 AM".
	 */
	public String getDisplayDate() {
		// Formats in the device's locale, unlike the English parse.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(getStartDate());
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FunimationAlert)) return false;
		FunimationAlert that = (FunimationAlert) o;
		// startDate must be non-null, here and in hashCode.
		return nid == that.nid && type == that.type && startDate.equals(that.startDate);
	}

	@Override
	public int hashCode() {
		// e.g. nid 5 and type 1 give (31 * 5 + 1) * 31 = 4836, plus the string's hash.
		return (31 * nid + type) * 31 + startDate.hashCode();
	}

	@Override
	public String toString() {
		return toJSON().toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match createFromParcel exactly.
		dest.writeString(title);
		dest.writeInt(nid);
		dest.writeString(startDate);
		dest.writeInt(type);
		dest.writeString(meta);
	}

	public static final Parcelable.Creator<FunimationAlert> CREATOR = new Parcelable.Creator<FunimationAlert>() {
		@Override
		public FunimationAlert createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads follow the written order:
			// title, nid, startDate, type, then meta.
			FunimationAlert alert = new FunimationAlert(in.readString(), in.readInt(), in.readString(), in.readInt());
			alert.meta = in.readString();
			return alert;
		}

		@Override
		public FunimationAlert[] newArray(int size) {
			return new FunimationAlert[size];
		}
	};
}
