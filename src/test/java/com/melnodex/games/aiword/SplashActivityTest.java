/*
 * Checks the splash screen's privacy consent dialog under Robolectric. Each test starts with no
 * user signed in, finds the dialog through ShadowDialog, and clicks its buttons. It then moves the
 * main looper's clock forward by hand to see which activity, if any, the splash starts and whether
 * it finishes.
 */
package com.melnodex.games.aiword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melnodex.games.aiword.ui.activity.LoginActivity;
import com.melnodex.games.aiword.ui.activity.SplashActivity;
import com.melnodex.games.aiword.ui.user.UserMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * UserMgr is a singleton shared by all tests, so a user left behind by another test would
     * change where the splash routes.
     */
    @Before
    public void noUser() {
        UserMgr.getIns().logoutUser();
    }

    @Test
    public void consentThenRoutesANewUserToLogin() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // Nothing is scheduled before consent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Agreeing stores consent and dismisses the dialog; 500 ms of looper time later the splash
        // has started login and is finishing.
        dialog.findViewById(R.id.bt_agree).performClick();
        assertTrue(Prefs.isAdmitPrivacyPolicy());
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // With no user signed in, the login screen's tv_test_hanzi shows the not-signed-in string.
        assertEquals(login.getString(R.string.no_login),
                ((TextView) login.findViewById(R.id.tv_test_hanzi)).getText().toString());
    }

    @Test
    public void disagreeStaysExceptOnOppo() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // On the default channel, disagreeing only shows a toast; the dialog stays open and no
        // consent is stored.
        dialog.findViewById(R.id.bt_disagree).performClick();
        assertEquals(splash.getString(R.string.privacy_disagree), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertTrue(dialog.isShowing());
        assertFalse(Prefs.isAdmitPrivacyPolicy());

        // With the channel set to this value, the same click finishes the splash, and three
        // seconds of looper time start nothing after it.
        App.UMENG_CHANNEL = "oppo";
        dialog.findViewById(R.id.bt_disagree).performClick();
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
