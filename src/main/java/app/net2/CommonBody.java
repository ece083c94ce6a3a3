/*
 * Holds the fields shared by requests. sysVersion is filled from Build.VERSION.RELEASE when an
 * instance is created, and isAr defaults to 1.
 */
package app.net2;

import android.os.Build;

public class CommonBody {

    /**
     * 用户id
     */
    public String uid;

    /**
     * 设备ID
     */
    public String deviceId;

    /**
     * app 包名
     */
    public String packageName;

    public int isAr = 1;

    /**
     * 渠道号
     */
    public String channel;

    /**
     * 系统版本号
     */
    public String sysVersion = Build.VERSION.RELEASE;

    public String token;
}
