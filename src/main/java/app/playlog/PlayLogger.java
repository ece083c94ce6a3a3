/*
 * Reports a key-value log entry to a remote log endpoint, building the query string and sending it
 * from a new thread on each call so the caller is not blocked.
 */
package app.playlog;

import app.net2.Hosts;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.melnodex.games.aiword.App;
import app.constants.AppConstants;
import net.HttpSender;
import app.log.AppLogger;

public class PlayLogger {
    public static final String LOG_URL = "https://log.vendor.example/log.php?";

    /**
     * The key argument appears only in the local debug line. The URL's key is always the package
     * name and version joined by an underscore.
     */
    public static void sendLog(final String key, final String value, final String param) {
        AppLogger.debug("play_log", "send log, key:" + key + ", value:" + value + ", param:" + param);
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder stringBuilder = new StringBuilder();
                // Stays empty if encoding fails, so the request still goes out with an empty
                // value. Because UTF-8 is always supported, that does not happen in practice.
                String encodeValueStr = "";
                try {
                    encodeValueStr = URLEncoder.encode(value, AppConstants.ENCODING);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only value is URL-encoded: value "a b" with param "&x=1" gives "&param=a+b&x=1".
                String logUrl = Hosts.resolve(LOG_URL) + stringBuilder.append("type=keyvalue").append("&key=").
                        append(App.PACKAGE_NAME + "_" + App.VERSION).append("&param=").
                        append(encodeValueStr).append(param).toString();
                AppLogger.debug("play_log", "send log, url:" + logUrl);
                // Sent on this worker thread, which ends once the call returns.
                HttpSender.send(logUrl);
            }
        }).start();
    }
}
