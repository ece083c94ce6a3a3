// Stand-in for the Umeng analytics SDK (an outside analytics service that can't be had here): events go to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId, String value) {
        Log.i("MobclickAgent", eventId + ": " + value);
    }
}
