/*
 * Drives the sign-in and first-setup screens under Robolectric against the local StubServer, which
 * TestServer starts once for the class. Before each test, consent is stored and any user is signed
 * out. Login tests begin at SplashActivity and build LoginActivity from the intent the splash
 * starts. They then tap views and use TestServer.await to step the main looper until a server
 * round trip lands. QR tests play the phone's side by requesting the server's confirm URL for the
 * session they find in server.qrSessions. Profile, birthday and placement tests sign up a new
 * account through UserMgr and then start their screen directly.
 */
package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.games.aiword.ui.activity.LoginActivity;
import com.melnodex.games.aiword.ui.activity.SelectBirthdayActivity;
import com.melnodex.games.aiword.ui.activity.SettingUserinfoActivity;
import com.melnodex.games.aiword.ui.activity.SplashActivity;
import com.melnodex.games.aiword.ui.activity.TestThousandActivity;
import com.melnodex.games.aiword.ui.activity.TestThousandResultActivity;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import app.util.Prefs;

/** Sign-in and first setup, each job from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Held as a class name string and compared with getComponent().getClassName() of the next
     * started intent in the tests that end on the main screen.
     */
    private static final String MAIN = "com.melnodex.games.aiword.ui.activity.main.MainActivity";

    /**
     * Runs once per class; TestServer.start only starts a server while the stub.base property is
     * unset, so every test's requests go to the same base.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /**
     * UserMgr is a singleton and Prefs persists, so without this sign-out a user from an earlier
     * test would change where the splash routes and what assertNull(getUser()) sees.
     */
    @Before
    public void consentGiven() {
        Prefs.setAdmitPrivacyPolicy();
        UserMgr.getIns().logoutUser();
    }

    /**
     * getNextStartedActivity consumes the intent, unlike the peekNextStartedActivity used inside
     * await conditions, so a second call returns null when nothing else was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * setup() takes the activity through create, start, resume and becoming visible, so its views
     * are ready for findViewById and clicks.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A new account of the stand-in server, signed in through UserMgr as the login screen does. */
    private static User newUser() throws Exception {
        // nanoTime gives a new id on each call, so each test gets an account the server has not
        // seen; the same value is passed as both of login's first two arguments.
        String id = "t" + System.nanoTime();
        UserMgr.getIns().login(id, id, "", null);
        // login returns before the server answers; await steps the looper until UserMgr holds the
        // user, or throws after its step limit.
        await(() -> UserMgr.getIns().getUser() != null);
        return UserMgr.getIns().getUser();
    }

    private static LoginActivity loginFromTheStart() throws Exception {
        // The splash starts login only after time passes on the main looper, so the intent is
        // peeked for in await rather than read at once.
        SplashActivity splash = start(SplashActivity.class, null);
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent login = next(splash);
        // With consent stored and no user signed in, the splash must route to login; any other
        // screen fails here.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return start(LoginActivity.class, login);
    }

    @Test
    public void weChatLoginWaitsForThePolicyThenTakesANewUserToTheProfile() throws Exception {
        // Gives each run an ANDROID_ID not used before, so the WeChat login does not present a
        // device from an earlier run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device" + System.nanoTime());
        LoginActivity login = loginFromTheStart();

        // The first tap comes before the policy box is ticked, so it only raises the toast and
        // signs nobody in.
        login.findViewById(R.id.ll_wechat_login).performClick();
        assertEquals(login.getString(R.string.please_agreed_policy), ShadowToast.getTextOfLatestToast());
        assertNull(UserMgr.getIns().getUser());

        // Once the box is ticked, the same tap goes through; the new account comes back with isreg
        // 0, and login moves on to the profile screen and finishes.
        login.findViewById(R.id.view_check_box).performClick();
        login.findViewById(R.id.ll_wechat_login).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(SettingUserinfoActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        User user = UserMgr.getIns().getUser();
        assertNotNull(user.uid);
        assertEquals(0, user.isreg);
        // The saved current-user pref must contain the new uid.
        assertTrue(Prefs.getString("cur_user_key").contains(user.uid));
    }

    @Test
    public void notNowGoesToMainWithoutSigningIn() throws Exception {
        LoginActivity login = loginFromTheStart();
        login.findViewById(R.id.tv_not_login).performClick();
        assertEquals(MAIN, next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertNull(UserMgr.getIns().getUser());
    }

    /** The phone's part of a QR sign-in: the stand-in server's confirm page. */
    private static void phone(String uuid, String state) throws Exception {
        // stub.base comes from TestServer.start; the user parameter is derived from the uuid (uuid
        // abc gives user qrabc), and opening then closing the stream is enough to send the
        // request.
        new URL(System.getProperty("stub.base") + "/open.weixin.qq.com/connect/confirm?uuid=" + uuid
                + "&state=" + state + "&user=qr" + uuid).openStream().close();
    }

    /**
     * Finds this login's QR session by difference: before holds the session keys taken before the
     * tap, so after removeAll the one key left is the new session; this expects exactly one new
     * key.
     */
    private static String qrSession(LoginActivity login, Set<String> before) throws Exception {
        login.findViewById(R.id.view_check_box).performClick();
        login.findViewById(R.id.ll_wechat_code_login).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.cl_wx_code_login).getVisibility());
        // Waiting for the code image gives the login's request time to reach the server before the
        // session keys are read.
        await(() -> ((ImageView) login.findViewById(R.id.iv_wx_code)).getDrawable() != null);
        Set<String> sessions = new HashSet<>(TestServer.server.qrSessions.keySet());
        sessions.removeAll(before);
        return sessions.iterator().next();
    }

    @Test
    public void qrLoginShowsTheCodeAndSignsInAfterTheScan() throws Exception {
        LoginActivity login = loginFromTheStart();
        String uuid = qrSession(login, new HashSet<>(TestServer.server.qrSessions.keySet()));

        // The scan state must first show ll_code_scanned; only the later confirm signs in and
        // moves to the profile screen.
        phone(uuid, "scan");
        await(() -> login.findViewById(R.id.ll_code_scanned).getVisibility() == View.VISIBLE);
        phone(uuid, "confirm");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(SettingUserinfoActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(0, UserMgr.getIns().getUser().isreg);
    }

    @Test
    public void backClosesTheCodeAndALaterScanSignsNobodyIn() throws Exception {
        LoginActivity login = loginFromTheStart();
        String uuid = qrSession(login, new HashSet<>(TestServer.server.qrSessions.keySet()));
        // Back while the code panel is open hides the panel and leaves the activity running.
        login.onBackPressed();
        assertEquals(View.GONE, login.findViewById(R.id.cl_wx_code_login).getVisibility());

        phone(uuid, "scan");
        phone(uuid, "confirm");
        // The counter sits in an array so the lambda can change it; the condition first holds on
        // the 151st check, so await runs 150 steps of 20 ms, about 3 s of clock, for any late poll
        // to act.
        int[] steps = {0};
        await(() -> ++steps[0] > 150);
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(UserMgr.getIns().getUser());
    }

    @Test
    public void qrLoginCancelledOnThePhoneClosesTheCode() throws Exception {
        LoginActivity login = loginFromTheStart();
        String uuid = qrSession(login, new HashSet<>(TestServer.server.qrSessions.keySet()));

        // A cancel from the phone hides the code panel, shows the expected toast and leaves
        // loggingIn false with no user.
        phone(uuid, "cancel");
        await(() -> login.findViewById(R.id.cl_wx_code_login).getVisibility() == View.GONE);
        assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
        assertNull(UserMgr.getIns().getUser());
        assertFalse(login.loggingIn);
    }

    @Test
    public void profileNeedsAGenderAndANicknameTheServerAccepts() throws Exception {
        // The profile screen needs a signed-in user; the returned User is not used.
        newUser();
        SettingUserinfoActivity profile = start(SettingUserinfoActivity.class, null);
        EditText nickname = profile.findViewById(R.id.et_nickname);
        // At the length limit, typing over a selection counts the typed text in place of it.
        nickname.setText("小明小明小明");
        // Six characters fill the field; replacing indexes 2 to 6, which is four characters, with
        // one leaves the first two plus the typed one.
        nickname.getText().replace(2, 6, "红");
        assertEquals("小明红", nickname.getText().toString());
        nickname.setText("小明");
        // No gender has been chosen yet, so the click stops at a toast.
        profile.findViewById(R.id.bt_next_step).performClick();
        assertEquals(profile.getString(R.string.please_select_gender), ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.cl_girl).performClick();
        // With a gender chosen, this nickname reaches the server, which rejects it with the
        // awaited toast; no screen is started.
        nickname.setText("笨蛋");
        profile.findViewById(R.id.bt_next_step).performClick();
        await(() -> "昵称不合规！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(profile));

        nickname.setText("小明");
        profile.findViewById(R.id.bt_next_step).performClick();
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent birthday = next(profile);
        assertEquals(SelectBirthdayActivity.class.getName(), birthday.getComponent().getClassName());
        // The accepted name and the sex code go on as extras, and cl_girl gives 1.
        assertEquals("小明", birthday.getStringExtra("name"));
        assertEquals(1, birthday.getIntExtra("sex", -1));
    }

    @Test
    public void birthdayIsSavedThenThePlacementTestStarts() throws Exception {
        newUser();
        // Started directly with the same extras the profile screen passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectBirthdayActivity.class)
                .putExtra("name", "小红").putExtra("sex", 1);
        SelectBirthdayActivity birthday = start(SelectBirthdayActivity.class, intent);
        // The click comes without touching the picker, so the default date is saved; the
        // assertions show that default is three years ago, giving age 3.
        birthday.findViewById(R.id.bt_next_step).performClick();
        await(() -> shadowOf(birthday).peekNextStartedActivity() != null);

        Intent test = next(birthday);
        assertEquals(TestThousandActivity.class.getName(), test.getComponent().getClassName());
        assertTrue(test.getBooleanExtra("first_test", false));
        User user = UserMgr.getIns().getUser();
        assertEquals("小红", user.name);
        assertEquals(app.util.DateUtil.formatDate(app.util.DateUtil.getYearsAgo(3)), user.birth);
        assertEquals(3, user.age);
    }

    @Test
    public void placementTestSendsTheKnownCharactersAndShowsTheResult() throws Exception {
        newUser();
        TestThousandActivity test = start(TestThousandActivity.class, null);
        GridView grid = test.findViewById(R.id.gv_hanzi);
        // Item 0 is marked, then item 1 is marked and unmarked, then after next item 2 is marked;
        // that leaves 0 and 2, so know has 2 entries and the result screen shows 2.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 1, 1);
        test.findViewById(R.id.iv_next_zi).performClick();
        assertEquals("2/50", ((TextView) test.findViewById(R.id.tv_progress)).getText().toString());
        grid.performItemClick(null, 2, 2);
        // Finishing sends the marks to the server; await waits for the result screen's intent, by
        // which time istest is 1.
        test.findViewById(R.id.fl_finish_test).performClick();
        await(() -> shadowOf(test).peekNextStartedActivity() != null);

        User user = UserMgr.getIns().getUser();
        assertEquals(1, user.istest);
        assertEquals(2, user.know.size());
        // The result screen is built from the intent the test screen started.
        TestThousandResultActivity result = start(TestThousandResultActivity.class, next(test));
        assertEquals("2", ((TextView) result.findViewById(R.id.tv_known_hanzi_count)).getText().toString());
        result.findViewById(R.id.bt_next_step).performClick();
        assertEquals(MAIN, next(result).getComponent().getClassName());
    }

    @Test
    public void anUnfinishedPlacementTestGoesOnWhereItStopped() throws Exception {
        newUser();
        // The controller is kept so the first instance can be paused, stopped and destroyed the
        // way a user leaving would do it.
        ActivityController<TestThousandActivity> first = Robolectric.buildActivity(TestThousandActivity.class).setup();
        ((GridView) first.get().findViewById(R.id.gv_hanzi)).performItemClick(null, 0, 0);
        first.get().findViewById(R.id.iv_next_zi).performClick();
        // Destroying keeps the one mark and the page reached, so the next instance resumes at 2/50
        // and shows the saved-result toast.
        first.pause().stop().destroy();

        TestThousandActivity again = start(TestThousandActivity.class, null);
        assertEquals("2/50", ((TextView) again.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(again.getString(R.string.has_test_hanzi_result), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReturningUserGoesStraightToMain() throws Exception {
        // Signs up a user who has finished setup and knows one character, 1000.
        TestServer.signedUp(new java.util.ArrayList<>(java.util.Collections.singletonList(1000)));
        // The next start: App restores the saved user and signs in again.
        UserMgr.getIns().init();

        // With a restored, set-up user, the splash skips login and goes to main.
        SplashActivity splash = start(SplashActivity.class, null);
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MAIN, next(splash).getComponent().getClassName());
    }
}
