/*
 * Holds the addresses of the legal documents and opens them either in the system browser or in the
 * app's WebViewActivity, depending on the install channel.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.ui.activity.WebViewActivity;

import app.net2.Hosts;

public class PrivacyLinks {
    public static final String PRIVACY_POLICY_URL = "https://privacy.example/app_privacy/chineseai/privacy.html";
    public static final String USER_POLICY_URL = "https://www.privacy.example/app_privacy/usr_policy_youliang.html?pkg=com.melnodex.games.aiword";
    public static final String CHILD_PRIVACY_URL = "https://privacy.example/app_privacy/chineseai/erge_ar_child.html";
    public static final String VIP_PRIVACY_URL = "https://privacy.example/app_privacy/chineseai/privacy_vip.html";


    /**
     * 打开链接，bbk渠道交给系统打开，其他打开webview
     */
    public static void openLink(Context context, String title, String url) {
        if ("bbk".equals(App.getInstance().getUmengChannel())) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets startActivity run from a context that is not an Activity; CLEAR_TASK
            // clears the task the viewer opens into before starting it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context,
                    WebViewActivity.class);
            // WebViewActivity receives the page through the "title" and "url" extras.
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    /**
     * Each getter passes its constant through Hosts.resolve instead of returning it directly;
     * openLink itself uses whatever URL it is given unchanged.
     */
    public static String getChildPrivacyUrl() {
        return Hosts.resolve(CHILD_PRIVACY_URL);
    }

    public static String getPrivacyUrl() {
        return Hosts.resolve(PRIVACY_POLICY_URL);
    }

    public static String getUserPolicyUrl() {
        return Hosts.resolve(USER_POLICY_URL);
    }

    public static String getVipPrivacyUrl() {
        return Hosts.resolve(VIP_PRIVACY_URL);
    }
}
