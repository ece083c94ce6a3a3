/*
 * Turns each received broadcast into a high-importance reminder notification: onReceive logs and
 * passes the context to showNotification.
 */
package com.melnodex.games.aiword.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.melnodex.games.aiword.R;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 用于接收定时广播并触发通知
        Log.i("AlarmReceiver", "onReceive");
        showNotification(context);
    }

    public final void showNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and there a notification needs a registered channel, so
        // it is created first; repeating the call with the same id keeps the existing channel.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("alarm_channel", "Alarm Notifications", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "alarm_channel")
                .setSmallIcon(R.drawable.app_logo)
                .setContentTitle("定时提醒")
                .setContentText("时间到啦！")
                .setPriority(1)
                .setAutoCancel(true);

        // The id is the current time cut to int, so successive alarms usually get distinct ids and
        // stack instead of replacing each other.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
