/*
 * Drives the main screen end to end under Robolectric: each test signs a user up on the test
 * server, starts the splash activity, follows the intent it launches into MainActivity, then taps
 * through the Home and Mine fragments. The server is started once per class, and every test begins
 * logged out with privacy consent given, so the splash's routing depends only on what the test
 * itself sets up. mainFromTheStart and onPage are shared with other test classes. The checks read
 * the next started intent, or the latest dialog or popup window recorded by Robolectric's shadows,
 * instead of running each target screen.
 */
package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.TestServer.await;
import static com.melnodex.games.aiword.TestServer.signedUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melnodex.games.aiword.ui.activity.LoginActivity;
import com.melnodex.games.aiword.ui.activity.SplashActivity;
import com.melnodex.games.aiword.ui.activity.TestThousandActivity;
import com.melnodex.games.aiword.ui.activity.TestThousandResultActivity;
import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.LevelView;
import com.melnodex.games.aiword.ui.view.VerifyView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.ModelHolder;
import app.util.Prefs;

/** The main screen with its tabs, Home and Mine, from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class; each test only changes the account it signs up.
        TestServer.start();
    }

    @Before
    public void consentGiven() {
        // Consent is set before every test so the splash goes on past the policy, and logging out
        // clears any user a previous test left signed in.
        Prefs.setAdmitPrivacyPolicy();
        UserMgr.getIns().logoutUser();
    }

    /** Main as the splash opens it. */
    static MainActivity mainFromTheStart() throws Exception {
        // setup() takes the splash through create, start and resume; await then waits until it
        // asks to start another activity, which it does only after its startup work.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so a later check on the same shadow sees
        // only activities started after this one.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Building MainActivity from the splash's own intent keeps whatever extras the splash put
        // on it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The condition is true from the start, so this call is here for the work await does
        // around checking it, not for the condition.
        await(() -> true);
        return activity;
    }

    /** The view with this id on the current fragment pages (Home and Mine share some ids). */
    static <T extends View> T onPage(MainActivity main, int id, String tag) {
        // Home and Mine both hold views with ids such as tv_nickname, so a plain findViewById
        // could return the wrong page's view; each fragment is searched and its simple class name
        // picks the page.
        for (androidx.fragment.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            // A fragment whose view has not been created yet is skipped instead of causing a
            // failure.
            View view = page.getView() == null ? null : page.getView().findViewById(id);
            if (view != null && page.getClass().getSimpleName().equals(tag))
                return (T) view;
        }
        // The message names the page, so a missing view or a renamed fragment class fails here
        // instead of as a null pointer later.
        throw new AssertionError(tag + " has no such view");
    }

    @Test
    public void afterSignInMainOpensOnHomeAndTheTabsShowTheUser() throws Exception {
        // An empty list, unlike the one-element list in the review tests, so no review prompt is
        // expected over the screen.
        signedUp(new ArrayList<>());
        MainActivity main = mainFromTheStart();
        ViewPager pager = main.findViewById(R.id.main_pager);
        // Five pages with page 1 shown first; the view tagged 4 anywhere in the window is the tab
        // that moves the pager to page 4, where the Mine fragment is checked.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("小明", ((TextView) onPage(main, R.id.tv_nickname, "BooksFragment")).getText().toString());
        LevelView badge = onPage(main, R.id.level_view, "BooksFragment");
        // A width above 1 shows layout has given the badge a real size, and its background image
        // must match that size exactly in both directions.
        assertTrue(badge.getWidth() > 1);
        assertEquals(badge.getWidth(), badge.bgImage.getWidth());
        assertEquals(badge.getHeight(), badge.bgImage.getHeight());

        // Tabs are found by their integer tag across the whole decor view, not by id.
        main.getWindow().getDecorView().findViewWithTag(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals("小明", ((TextView) onPage(main, R.id.tv_nickname, "MineFragment")).getText().toString());
    }

    @Test
    public void homeShortcutJumpsToTheLibraryTab() throws Exception {
        signedUp(new ArrayList<>());
        MainActivity main = mainFromTheStart();
        // The shortcut switches pages asynchronously, so the test waits for the pager to reach
        // page 3 instead of asserting at once.
        onPage(main, R.id.ll_poetry, "BooksFragment").performClick();
        await(() -> ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem() == 3);
    }

    @Test
    public void mineOpensItsEntriesAndAsksTheParentBeforeSettings() throws Exception {
        signedUp(new ArrayList<>());
        MainActivity main = mainFromTheStart();
        main.getWindow().getDecorView().findViewWithTag(4).performClick();
        GridView items = onPage(main, R.id.gv_btns, "MineFragment");

        // Position and id are passed equal; grid positions 3, 5 and 7 are the entries checked
        // below, in that order.
        items.performItemClick(null, 3, 3);
        assertEquals(TestThousandActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        items.performItemClick(null, 5, 5);
        // The started intent is fed into a real TestThousandResultActivity so its own ll_test
        // button can be tapped; the intent it starts must carry for_main set to true.
        TestThousandResultActivity achievement = Robolectric.buildActivity(TestThousandResultActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        achievement.findViewById(R.id.ll_test).performClick();
        assertTrue(shadowOf(achievement).getNextStartedActivity().getBooleanExtra("for_main", false));

        items.performItemClick(null, 7, 7);
        // Entry 7 opens a quiz in a popup window instead of an activity; the latest popup recorded
        // by the application's shadow is that quiz.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        VerifyView quiz = popup.getContentView().findViewById(R.id.verify_view);
        // (right + 1) % size is always a different option and wraps to 0 when the answer is last:
        // with 4 options and the answer at 3, the wrong tap goes to position 0.
        int right = quiz.options.indexOf(quiz.answer);
        quiz.gvOptions.performItemClick(null, (right + 1) % quiz.options.size(), 0);
        assertTrue(popup.isShowing());
        // A wrong answer must leave the popup open and start nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // Recomputed after the wrong tap, so the test does not rely on the options keeping their
        // order.
        right = quiz.options.indexOf(quiz.answer);
        quiz.gvOptions.performItemClick(null, right, 0);
        assertFalse(popup.isShowing());
        assertEquals("com.melnodex.games.aiword.ui.activity.SettingActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void knownCharactersBringTheDailyReviewPromptOnce() throws Exception {
        // One element, 1000, in the list and a last-shown review time of 0 make the review prompt
        // due as main opens.
        signedUp(new ArrayList<>(Collections.singletonList(1000)));
        Prefs.setLastShowReviewTime(0);
        MainActivity main = mainFromTheStart();
        Dialog review = ShadowDialog.getLatestDialog();
        assertTrue(review.isShowing());
        // Confirming the prompt must start FindZiActivity with for_review set to true.
        review.findViewById(R.id.positiveButton).performClick();
        Intent find = shadowOf(main).getNextStartedActivity();
        assertEquals("com.melnodex.games.aiword.ui.activity.FindZiActivity", find.getComponent().getClassName());
        assertTrue(find.getBooleanExtra("for_review", false));

        // reset clears the recorded dialogs, so the second start through the splash can be checked
        // for showing none: the prompt appears once, not on every start.
        ShadowDialog.reset();
        mainFromTheStart();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void levelUpShowsThePopupAfterTheReviewPromptIsClosedAndLogoutLeadsToLogin() throws Exception {
        signedUp(new ArrayList<>(Collections.singletonList(1000)));
        Prefs.setLastShowReviewTime(0);
        MainActivity main = mainFromTheStart();
        // The review prompt is closed first; the level-up popup is expected only after that.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        // postSticky keeps the event for subscribers that register later, so it still reaches a
        // screen that subscribes after the post.
        EventBus.getDefault().postSticky(new ModelHolder.LevelUpEvent());
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // Logging out while main is open must make main itself start LoginActivity; await waits
        // for that start because it does not happen synchronously.
        UserMgr.getIns().logoutUser();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        signedUp(new ArrayList<>());
        MainActivity main = mainFromTheStart();
        // Back opens a confirm dialog; its positive button must close the dialog and leave main
        // not finishing.
        main.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.positiveButton).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void anExpiredVipIsOfferedTheOrderScreen() throws Exception {
        signedUp(new ArrayList<>());
        // viptime is set to a past day before main starts, so the expiry dialog shows on opening
        // and its positive button leads to OrderActivity.
        UserMgr.getIns().getUser().viptime = "2020-01-01";
        MainActivity main = mainFromTheStart();
        Dialog expired = ShadowDialog.getLatestDialog();
        assertTrue(expired.isShowing());
        expired.findViewById(R.id.positiveButton).performClick();
        assertEquals("com.melnodex.games.aiword.ui.activity.OrderActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutSignInMineSendsToLogin() throws Exception {
        // No sign-up and no splash: main is built directly with the user logged out by
        // consentGiven.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getWindow().getDecorView().findViewWithTag(4).performClick();
        ((GridView) onPage(main, R.id.gv_btns, "MineFragment")).performItemClick(null, 0, 0);
        // Entry 0 on Mine with nobody signed in must start LoginActivity with for_main set to
        // true.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("for_main", false));
    }
}
