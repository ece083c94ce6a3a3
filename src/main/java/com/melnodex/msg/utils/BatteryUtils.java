/*
 * Tracks whether the device is charging by listening to the battery-changed broadcast and storing
 * the result in the static chargeState. registerReceiver creates a ChargeReceiver and registers it
 * with the given context; each broadcast rewrites chargeState to 1 or 0, and getChargeState reads
 * it. unregisterReceiver acts only after a broadcast has moved chargeState away from -1.
 */
package com.melnodex.msg.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * 获取充放电状态
 */
public class BatteryUtils {
    /**
     * -1 until the first broadcast arrives, then 1 for charging or full and 0 for any other
     * status.
     */
    public static int chargeState = -1;
    public static ChargeReceiver chargeReceiver;

    /**
     * Returns the value it just stored.
     */
    public static int setChargeState(int chargeState) {
        BatteryUtils.chargeState = chargeState;
        return chargeState;
    }


    public static int getChargeState() {
        return chargeState;
    }


    /**
     * 注册充电状态广播接收器
     */
    public static void registerReceiver(Context context) {
        try {
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // state at once; chargeReceiver is assigned before registration, and any exception is
            // swallowed, leaving chargeState unchanged.
            context.registerReceiver(chargeReceiver = new ChargeReceiver(), filter);
        } catch (Exception e) {
        }
    }

    /**
     * 反注册充电广播接收器
     */
    public static void unregisterReceiver(Context context) {
        // Requires a receiver, a context and at least one received broadcast; exceptions from
        // unregistering are swallowed.
        if ((chargeReceiver != null) && (context != null) && (chargeState != -1)) {
            try {
                context.unregisterReceiver(chargeReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 充电广播接收器
     */
    public static class ChargeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // -1 when the extra is missing, which counts as not charging.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery counts as charging, since it is still on external power.
                boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING)
                        || (status == BatteryManager.BATTERY_STATUS_FULL);
                setChargeState(isCharging ? 1 : 0);
            }
        }
    }
}
