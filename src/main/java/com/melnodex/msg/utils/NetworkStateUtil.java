/*
 * Keeps a static snapshot of connectivity (connected, on Wi-Fi, mobile network type and a display
 * name) and tells MessageDispatcher when the connected or Wi-Fi state changes. register attaches
 * the shared instance as a receiver for connectivity broadcasts and fills the snapshot once on the
 * calling thread; each broadcast then reruns updateNetworkState on a WorkerPool thread. Readers
 * use isConnected, isWifi, isNetworkAvailable and getNetworkName, which only read the volatile
 * fields.
 */
package com.melnodex.msg.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dispatch.MessageDispatcher;

import app.log.AppLogger;

import app.pool.WorkerPool;

import app.sdk.AppSdk;

public class NetworkStateUtil extends BroadcastReceiver {

    public static final int NETWORK_TYPE_GPRS = 1;
    public static final int NETWORK_TYPE_EDGE = 2;
    public static final int NETWORK_TYPE_UMTS = 3;
    public static final int NETWORK_TYPE_CDMA = 4;
    public static final int NETWORK_TYPE_EVDO_0 = 5;
    public static final int NETWORK_TYPE_EVDO_A = 6;
    public static final int NETWORK_TYPE_1xRTT = 7;
    public static final int NETWORK_TYPE_HSDPA = 8;
    public static final int NETWORK_TYPE_HSUPA = 9;
    public static final int NETWORK_TYPE_HSPA = 10;
    public static final int NETWORK_TYPE_IDEN = 11;
    public static final int NETWORK_TYPE_EVDO_B = 12;
    public static final int NETWORK_TYPE_LTE = 13;
    public static final int NETWORK_TYPE_EHRPD = 14;
    public static final int NETWORK_TYPE_HSPAP = 15;

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_2G = 1;
    public static final int TYPE_2_5G = 2;
    public static final int TYPE_2_75G = 3;
    public static final int TYPE_3G = 4;
    public static final int TYPE_3_5G = 5;
    public static final int TYPE_3G_3_5G = 6;
    public static final int TYPE_4G = 7;

    public static final int OPERATOR_UNKNOWN = 0;

    /**
     * Indexed by mobile subtype; column 0 holds the TYPE_ value for that subtype.
     */
    public static final int[][] SUBTYPE_TO_TYPE = new int[][] {
    };

    /**
     * Indexed by a TYPE_ value to give networkName.
     */
    public static final String[] NETWORK_TYPE_NAMES = new String[] {
        "", "", "",
        "", "", "",
        "", ""
    };

    public static NetworkStateUtil instance = new NetworkStateUtil();
    /**
     * Set only after registerReceiver returns without throwing; guards unregister.
     */
    public static boolean registered;
    /**
     * These are volatile because updateNetworkState writes them from worker threads while other
     * threads read them.
     */
    public static volatile boolean connected;
    public static volatile boolean wifi;
    public static volatile int networkType;
    public static volatile String networkName = "UNKNOWN";
    public static String TAG = "NetworkStateUtil";
    /**
     * When TRUE, isNetworkAvailable counts only Wi-Fi as available.
     */
    public static Boolean preferWifi = Boolean.FALSE;/*是否优先wifi请求*/

    /**
     * 获取当前连接状态
     */
    public static boolean isConnected() {
        return connected;
    }

    /**
     * 是否WIFI网络
     */
    public static boolean isWifi() {
        return wifi;
    }

    /**
     * 检查网络连接状态
     */
    public static void updateNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service the previous snapshot is kept unchanged.
        if (cm == null) {
            return;
        }
        // WIFI不需要检查类型
        NetworkInfo[] infos = null;

        // A failure is logged and handled like an empty list, which leaves connected and wifi
        // false.
        try {
            infos = cm.getAllNetworkInfo();
        } catch (Exception e) {
            AppLogger.error(TAG, e);
        }

        boolean isConnected = false;
        boolean isWifi = false;

        if (infos != null) {
            // Only the first connected network in the returned order is used; the break ends the
            // scan.
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].isConnected()) {
                    if (infos[i].getType() == ConnectivityManager.TYPE_WIFI) {
                        networkName = "WIFI";
                        isWifi = true;
                        isConnected = true;
                    } else {
                        // Type 0 is mobile; its subtype picks the generation through
                        // SUBTYPE_TO_TYPE.
                        if (infos[i].getType() == 0) {// TYPE_MOBILE
                            int subType = infos[i].getSubtype();
                            // A subtype at or past the table length maps to TYPE_UNKNOWN; e.g.
                            // subtype 13 with a table of fewer than 14 rows.
                            if (subType >= SUBTYPE_TO_TYPE.length) {
                                networkType = TYPE_UNKNOWN;
                                networkName = "UNKNOWN";
                            } else {
                                networkType = SUBTYPE_TO_TYPE[subType][0];
                                networkName = NETWORK_TYPE_NAMES[networkType];
                            }
                        } else {
                            // Other connected types keep the previous networkType and only reset
                            // the name.
                            networkName = "UNKNOWN";
                        }
                        isConnected = true;
                    }
                    break;
                }
            }
        }
        // connected and wifi are written once after the scan; when nothing is connected,
        // networkName and networkType keep their last values.
        connected = isConnected;
        wifi = isWifi;
    }

    /**
     * 网络名称。
     */
    public static String getNetworkName() {
        return networkName;
    }

    /**
     * 注册
     */
    public static void register() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            AppSdk.getApplication().getApplicationContext().registerReceiver(
                    instance, intentFilter);
            registered = true;
        } catch (Exception e) {
        }
        // Runs even if registration failed, so the snapshot is filled either way, on the calling
        // thread.
        updateNetworkState(AppSdk.getApplication());
    }

    /**
     * 获取当前网络连接状态
     */
    public static boolean isNetworkAvailable () {
        // Unboxes preferWifi, so only Wi-Fi counts when it is TRUE.
        if(preferWifi) {
            return wifi;
        }
        return connected;
    }

    /**
     * 反注册
     */
    public static void unregister() {
        if (registered) {
            try {
                AppSdk.getApplication().unregisterReceiver(instance);
            } catch (Exception _e) {
            }
            // Cleared even when unregisterReceiver throws.
            registered = false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onReceive(final Context context, Intent intent) {
        // The state update runs on a WorkerPool thread instead of the thread delivering the
        // broadcast.
        WorkerPool.execute(WorkerPool.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                // Taken before the update so the check below compares old and new states.
                boolean _connected = isConnected();
                boolean _wifi = isWifi();

                updateNetworkState(context);

                // Only a flip of connected or Wi-Fi notifies the dispatcher; a change of mobile
                // type or name alone does not.
                if (_connected != isConnected() || _wifi != isWifi()) {
                    MessageDispatcher.getInstance().onNetworkChanged();
                }
            }
        });
    }
}
