/*
 * Sets and clears a single wake-up alarm that is delivered as a broadcast to AlarmReceiver. Both
 * methods build their PendingIntent through alarmIntent, so they always address the same alarm.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melnodex.games.aiword.receiver.AlarmReceiver;

public class AlarmUtils {

    /**
     * atTime is wall-clock time in epoch milliseconds, because RTC_WAKEUP is used, and the alarm
     * wakes the device. Scheduling again with the matching PendingIntent replaces the earlier
     * alarm rather than adding a second one.
     */
    public static void scheduleAlarm(Context context, long atTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, atTime, alarmIntent(context));
    }

    /** Removes the alarm that scheduleAlarm set, if one is pending. */
    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }

    /**
     * Request code 0 and a fixed target make every call return a matching PendingIntent, which is
     * what lets cancel find the alarm that set registered. FLAG_IMMUTABLE is combined with
     * FLAG_UPDATE_CURRENT.
     */
    private static PendingIntent alarmIntent(Context context) {
        Intent intentAlarm = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
