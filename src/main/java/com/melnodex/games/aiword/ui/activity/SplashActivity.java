/*
 * Shows a splash screen, asks for agreement to the privacy policy if it was not already given, and
 * after a short delay routes the user. A main-looper Handler does the delay: any message triggers
 * the routing. The delay is 1500 ms when the policy was already agreed, and 500 ms after agreeing
 * in the dialog. Routing picks login, profile setup, TestThousandActivity or the main screen from
 * the stored user, then finishes. onDestroy clears pending messages so routing cannot run after
 * the activity is gone.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.user.UserMgr;

import app.ui2.PrivacyDialog;
import app.util.Prefs;

public class SplashActivity extends BaseActivity {

    /**
     * The message contents are ignored; any message delivered to this handler starts routing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onSplashTimeout();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Prefs.isAdmitPrivacyPolicy())
            handler.sendEmptyMessageDelayed(0, 1500);
        else
            showPrivacyDialog();
    }

    private void showPrivacyDialog() {
        PrivacyDialog.show(this, new PrivacyDialog.PrivacyCallback() {
            @Override
            public void onAgree() {
                // In this path, App components are initialized only after the user agrees, before
                // the delayed routing is scheduled.
                App.getInstance().initComponents();
                handler.sendEmptyMessageDelayed(0, 500);
            }

            @Override
            public void onDisagree() {
                // On the "oppo" channel, disagreeing closes the splash; on other channels only a
                // toast appears and no routing is scheduled.
                if ("oppo".equals(App.getInstance().getUmengChannel()))
                    finish();
                else
                    Toast.makeText(SplashActivity.this, R.string.privacy_disagree, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onSplashTimeout() {
        goToNextScreen();
    }

    private void goToNextScreen() {
        // The order of checks matters: a user without a name goes to profile setup whatever istest
        // holds, and istest 0 is checked only once a name exists.
        if (UserMgr.getIns().getUser() != null) {
            // 已登录
            // 如果没有user_name，则证明用户没有填写完个人信息
            if (TextUtils.isEmpty(UserMgr.getIns().getUser().name)) {
                startActivity(new Intent(activity, SettingUserinfoActivity.class));
            } else if (UserMgr.getIns().getUser().istest == 0) {
                startActivity(new Intent(activity, TestThousandActivity.class));
            } else {
                // 跳转主页
                startActivity(new Intent(activity, MainActivity.class));
            }
        } else {
            startActivity(new Intent(activity, LoginActivity.class));
        }
        // Finishing keeps the splash out of the back stack for whichever screen was started.
        finish();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, so a delayed routing message
        // cannot fire after destruction.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }
}
