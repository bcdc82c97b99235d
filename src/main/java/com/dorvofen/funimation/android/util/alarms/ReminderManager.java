/*
 * Keeps the user's reminders in one static list, writes it to shared preferences as a JSON array
 * after every change, and schedules or cancels one wakeup alarm per reminder. init sets the
 * application context and reloads the list, so it must run before any other call. Alarms broadcast
 * to ReminderReceiver carrying the alert as both action and extra.
 */
package com.dorvofen.funimation.android.util.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvofen.libs.util.helpers.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's reminders: kept in shared preferences, each set as an alarm that fires into
 * ReminderReceiver at the alert's start time. init must run before the other calls.
 */
public class ReminderManager {
	private static final String TAG = "ReminderManager";
	private static final String PREFS = "reminders";
	private static final String KEY_REMINDERS = "reminders";

	/**
	 * Application context set by init; every helper below reads it.
	 */
	private static Context sContext;
	/**
	 * One list for the whole app: callers keep it and see later changes in it.
	 */
	private static final List<FunimationAlert> sReminders = new ArrayList<FunimationAlert>();

	/**
	 * Loads the stored reminders.
	 */
	public static void init(Context context) {
		sContext = context.getApplicationContext();
		sReminders.clear();
		try {
			// An empty JSON array is the default, so a first run loads nothing.
			JSONArray stored = new JSONArray(getPrefs().getString(KEY_REMINDERS, "[]"));
			for (int i = 0; i < stored.length(); i++)
				sReminders.add(new FunimationAlert(stored.getJSONObject(i)));
		} catch (JSONException e) {
			// A parse failure keeps whatever entries were read before it.
			Log.e(TAG, "stored reminders unreadable", e);
		}
	}

	public static List<FunimationAlert> getReminders() {
		// The live list, not a copy; changing it directly skips saving and alarms.
		return sReminders;
	}

	public static void setReminder(FunimationAlert alert) {
		// Equal alerts are not checked for, so the same alert set twice is stored twice.
		sReminders.add(alert);
		save();
		// RTC_WAKEUP wakes the device at the wall-clock start time; a start time already past
		// fires at once.
		getAlarmManager().set(AlarmManager.RTC_WAKEUP, alert.getStartDate().getTime(), getAlarmIntent(alert));
		Log.d(TAG, "reminder set: " + alert);
	}

	/**
	 * Removes the stored reminder equal to alert and its alarm; nothing happens if there is none.
	 */
	public static void cancelReminder(FunimationAlert alert) {
		// indexOf uses FunimationAlert.equals, so title and meta need not match.
		int index = sReminders.indexOf(alert);
		if (index >= 0) {
			// The alarm was set with the stored alert, whose title and meta may differ from alert's.
			getAlarmManager().cancel(getAlarmIntent(sReminders.remove(index)));
			save();
			Log.d(TAG, "reminder cancelled: " + alert);
		}
	}

	/**
	 * The alert travels as the action, which also keeps each alert's alarm apart, and as the
	 * "event" extra.
	 */
	private static PendingIntent getAlarmIntent(FunimationAlert alert) {
		Intent intent = new Intent(sContext, ReminderReceiver.class);
		// The action is the full JSON, title and meta included, so any change to them makes a
		// different alarm.
		intent.setAction(alert.toJSON().toString());
		intent.putExtra("event", alert);
		// FLAG_UPDATE_CURRENT puts the newest extra into a matching existing intent;
		// FLAG_IMMUTABLE stops holders of the PendingIntent from altering it.
		return PendingIntent.getBroadcast(sContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static void save() {
		JSONArray stored = new JSONArray();
		for (FunimationAlert alert : sReminders)
			stored.put(alert.toJSON());
		// commit writes synchronously, so the list is stored before any alarm is set.
		getPrefs().edit().putString(KEY_REMINDERS, stored.toString()).commit();
	}

	private static SharedPreferences getPrefs() {
		return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static AlarmManager getAlarmManager() {
		return (AlarmManager) sContext.getSystemService(Context.ALARM_SERVICE);
	}
}
