/*
 * Handles a reminder alarm broadcast. It rebuilds the alert from JSON carried in the intent's
 * action string and cancels that reminder through the reminder manager. It then posts an
 * auto-cancelling notification, titled with the alert, that opens the startup activity with the
 * goToSchool extra set.
 */
package com.dorvofen.funimation.android.util.alarms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.debug.hv.R;
import com.dorvofen.funimation.android.activity.StartupActivity;
import com.dorvofen.libs.util.helpers.Log;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderReceiver extends BroadcastReceiver {
    private final static String TAG = "ReminderReceiver";

    NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive");
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The parcelable extra only feeds the log lines, unless parsing the action below fails;
        // then it stays the event used.
        FunimationAlert event = intent.getExtras().getParcelable("event");
        Log.d(TAG, "Event: " + event);
        if (event != null) {
            Log.d(TAG, "event title: " + event.title);
        }
        try {
            event = new FunimationAlert(new JSONObject(intent.getAction()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ReminderManager.init(context);
        ReminderManager.cancelReminder(event);

        Intent eventIntent = new Intent(context, StartupActivity.class);
        // A time-based action makes each intent distinct, so PendingIntent.getActivity creates a
        // new one rather than matching an earlier notification's.
        eventIntent.setAction(Long.toString(System.currentTimeMillis()));
        eventIntent.putExtra("goToSchool", true);

        PendingIntent eventNotification = PendingIntent.getActivity(context, 0, eventIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Notification notification = new Notification(R.drawable.icon, event.title,
            System.currentTimeMillis());
        notification.setLatestEventInfo(context.getApplicationContext(),
                context.getString(R.string.app_name), event.title, eventNotification);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The current time in milliseconds, cast to int, serves as the id, so a new notification
        // does not replace an earlier one.
        nm.notify((int)System.currentTimeMillis(), notification);

        Calendar cal = Calendar.getInstance();
        cal.setTime(event.getStartDate());
        long startTime = cal.getTimeInMillis();
        long currentTime = event.getStartDate().getTime();
    }
}
