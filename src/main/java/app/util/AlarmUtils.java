package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melnodex.games.aiword.receiver.AlarmReceiver;

public class AlarmUtils {

    public static void scheduleAlarm(Context context, long atTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(context, AlarmReceiver.class);
        // The same target and request code 0 reuse one PendingIntent, so each call replaces the
        // pending alarm. atTime is wall-clock epoch milliseconds.
        alarmManager.set(AlarmManager.RTC_WAKEUP, atTime, PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** Removes the alarm that scheduleAlarm set, if one is pending. */
    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
