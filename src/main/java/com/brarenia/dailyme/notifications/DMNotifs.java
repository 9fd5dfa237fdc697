/*
 * Static helpers for the daily reminders: setRecurringAlarm registers a daily RTC_WAKEUP broadcast
 * to AlarmReceiver, deleteAlarm cancels it, and push_notif_dailymize posts the notification that
 * opens Camera for a project. Both alarm methods use the notification id as the PendingIntent
 * request code, with the same receiver class. Since PendingIntent matching ignores extras, those
 * two alone decide which alarm is replaced or cancelled.
 */
package com.brarenia.dailyme.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.brarenia.dailyme.R;
import com.brarenia.dailyme.camera2.Camera;

import java.util.Calendar;

public class DMNotifs {

    public static final String TAG = "DMNotifs";


    public static void push_notif_dailymize(Context context, int NOT_id, int PRO_id, String name, int nbpic) {
        Intent intent = new Intent(context, Camera.class);
        intent.putExtra("PRO_id", PRO_id);
        // If Camera is already in the task, the activities above it are finished and it comes to
        // the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notif id as request code gives each notification its own PendingIntent, and the
        // update flag makes it carry this project id.
        PendingIntent pIntent = PendingIntent.getActivity(context, NOT_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // With nbpic 12 the text reads "12 " followed by the notif_taken string. The vibrate
        // pattern alternates off and on in milliseconds, starting with a 500 ms wait.
        Notification n = new NotificationCompat.Builder(context)
                .setContentTitle(context.getResources().getString(R.string.notif_title))
                .setContentText(nbpic + " " + context.getResources().getString(R.string.notif_taken))
                .setSmallIcon(R.drawable.icon_launcher4)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_launcher4))
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setVibrate(new long[]{500, 500, 500, 500, 500})
                .setLights(Color.GREEN, 0, 1)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Posting with the same id replaces the earlier notification that has that id.
        notificationManager.notify(NOT_id, n);

    }


    public static void deleteAlarm(Context context, int notifId, int proId, int old_hour, int old_minute) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent_for_notif = new Intent(context, AlarmReceiver.class);
        // These extras, including the old hour and minute, play no part in matching;
        // AlarmManager.cancel removes the alarm whose intent has the same receiver and request
        // code.
        intent_for_notif.putExtra("pi", proId);
        intent_for_notif.putExtra("i", notifId);
        intent_for_notif.putExtra("h", old_hour);
        intent_for_notif.putExtra("m", old_minute);

        PendingIntent recurringDownload = PendingIntent.getBroadcast(context, notifId, intent_for_notif, PendingIntent.FLAG_CANCEL_CURRENT);

        alarms.cancel(recurringDownload);
    }

    public static void setRecurringAlarm(Context context, int notifId, int proId, int hour, int minute) {

        // Only hour and minute change; a time already past today is first triggered tomorrow.
        Calendar updateTime = Calendar.getInstance();
        updateTime.set(Calendar.HOUR_OF_DAY, hour);
        updateTime.set(Calendar.MINUTE, minute);
        // Called at 10:00 with 8:30, the first trigger is 8:30 tomorrow; seconds and milliseconds
        // are those of now.
        if (updateTime.before(Calendar.getInstance()))
            updateTime.add(Calendar.DAY_OF_MONTH, 1);

        Intent intent_for_notif = new Intent(context, AlarmReceiver.class);
        intent_for_notif.putExtra("pi", proId);
        intent_for_notif.putExtra("i", notifId);
        intent_for_notif.putExtra("h", hour);
        intent_for_notif.putExtra("m", minute);

        PendingIntent recurringDownload = PendingIntent.getBroadcast(context, notifId, intent_for_notif, 0);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarms.setRepeating(AlarmManager.RTC_WAKEUP, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, recurringDownload);
    }
}
