/*
 * Walks the app's first start as a new user under Robolectric, with native graphics on a 360×640
 * dp xhdpi screen. From SplashActivity it taps agree if the privacy dialog shows. It then loops:
 * act taps through the current screen, await waits for the next started intent, and that activity
 * is built and captured with show, for at most ten screens. show prints each screen's visible
 * texts and writes a numbered PNG, so the files follow the order the screens appeared. If the walk
 * ends on the main screen, it also captures the Mine tab and the first book's hub and reader.
 */
package com.melnodex.games.aiword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.games.aiword.ui.activity.PictureBookProgressActivity;
import com.melnodex.games.aiword.ui.activity.ReadPictureBookActivity;
import com.melnodex.games.aiword.ui.activity.SplashActivity;
import com.melnodex.games.aiword.ui.view.VerifyView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start command (see README): boots the app from its manifest, follows the start's
 * routing as a new user (consent, WeChat sign-in, profile, birthday, placement test, Main, then
 * Home's first book: its hub and its reader), and
 * for each screen prints its visible texts and saves a PNG under target/screens.
 * The app talks to the stand-in server (stubs/server), started here unless stub.base names one.
 * It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Created at the start of the walk; files take the running count in shot, so a run that shows
     * the dialog writes 01-SplashActivity, 02-PrivacyDialog, then 03-LoginActivity.
     */
    private final File dir = new File("target/screens");
    private int shot;

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("stand-in server: " + TestServer.start());
    }

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is tapped only if it is showing, so a run with no dialog goes straight into
        // the loop.
        if (dialog != null && dialog.isShowing()) {
            show(dialog.getWindow().getDecorView(), "PrivacyDialog");
            System.out.println("-> tapping 同意 (agree)");
            dialog.findViewById(R.id.bt_agree).performClick();
        }
        // Ten rounds bound the walk; it also ends when await times out because the current screen
        // started nothing, which happens on a screen for which act has no taps.
        for (int i = 0; i < 10; i++) {
            // A copy fixed for this round, because the lambda can only capture an effectively
            // final variable.
            Activity current = activity;
            act(current);
            try {
                TestServer.await(() -> shadowOf(current).peekNextStartedActivity() != null);
            } catch (AssertionError noNextScreen) {
                break;
            }
            // Takes the intent the peek found, consuming it.
            Intent next = shadowOf(activity).getNextStartedActivity();
            System.out.println("-> " + next.getComponent().getClassName());
            Class<?> type = Class.forName(next.getComponent().getClassName());
            // The class is loaded from the intent's component name, so whichever screen the app
            // routes to is built with that intent.
            activity = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().get();
            show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        }
        // Only the main screen has main_bottom_tab; its tabs are found by view tag, 4 for Mine
        // here and 1 for Home in openFirstBook.
        if (activity.findViewById(R.id.main_bottom_tab) != null) {
            System.out.println("-> tapping the Mine tab");
            activity.getWindow().getDecorView().findViewWithTag(4).performClick();
            show(activity.getWindow().getDecorView(), "MainActivity-Mine");
            openFirstBook(activity);
        }
    }

    /** Back on Home, the first book: its hub, then reading it. */
    private void openFirstBook(Activity main) throws Exception {
        System.out.println("-> tapping the Home tab, then its first book");
        main.getWindow().getDecorView().findViewWithTag(1).performClick();
        // Waits until BookListsTest.list finds a list in the Home pager, then clicks the item at
        // adapter position 0.
        TestServer.await(() -> BookListsTest.list(main.findViewById(R.id.view_pager)) != null);
        BookListsTest.list(main.findViewById(R.id.view_pager)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        // Only a showing dialog with a negativeButton is handled as the warning; its button opens
        // a popup quiz, which is answered by clicking the option whose index in options matches
        // answer.
        if (warning != null && warning.isShowing() && warning.findViewById(R.id.negativeButton) != null) {
            show(warning.getWindow().getDecorView(), "HardBookWarning");
            System.out.println("-> tapping the parent's button and answering the quiz");
            warning.findViewById(R.id.negativeButton).performClick();
            VerifyView quiz = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.verify_view);
            quiz.gvOptions.performItemClick(null, quiz.options.indexOf(quiz.answer), 0);
        }
        // The book click, or the answered quiz, has started the hub; it is captured only once
        // book.sen has loaded.
        Intent next = shadowOf(main).getNextStartedActivity();
        PictureBookProgressActivity hub = Robolectric.buildActivity(PictureBookProgressActivity.class, next).setup().get();
        TestServer.await(() -> hub.book.sen != null);
        show(hub.getWindow().getDecorView(), "PictureBookProgressActivity");
        System.out.println("-> tapping 读绘本 (read)");
        hub.findViewById(R.id.cl_book_progress_read).performClick();
        // The reader is built from the intent the read button started on the hub.
        Activity reader = Robolectric.buildActivity(ReadPictureBookActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        show(reader.getWindow().getDecorView(), "ReadPictureBookActivity");
    }

    /** What a user does on each screen of the first start: sign in with WeChat and set up. */
    private void act(Activity activity) {
        String name = activity.getClass().getSimpleName();
        // Taps are chosen by simple name, and any other screen gets none; login ticks the policy
        // box before the WeChat button, because the login tap does not go through until the box is
        // ticked.
        int[] taps = name.equals("LoginActivity") ? new int[]{R.id.view_check_box, R.id.ll_wechat_login}
                : name.equals("SettingUserinfoActivity") ? new int[]{R.id.cl_boy, R.id.bt_next_step}
                : name.equals("SelectBirthdayActivity") || name.equals("TestThousandResultActivity") ? new int[]{R.id.bt_next_step}
                : name.equals("TestThousandActivity") ? new int[]{R.id.fl_finish_test} : new int[0];
        // Grid positions 0 to 2 are marked before the finish tap.
        if (name.equals("TestThousandActivity")) {
            System.out.println("-> marking 3 characters as known");
            for (int i = 0; i < 3; i++)
                ((android.widget.GridView) activity.findViewById(R.id.gv_hanzi)).performItemClick(null, i, i);
        }
        for (int id : taps) {
            // Prints the id's resource entry name, for example bt_next_step.
            System.out.println("-> tapping " + activity.getResources().getResourceEntryName(id));
            activity.findViewById(id).performClick();
        }
    }

    private void show(View root, String name) throws Exception {
        // Runs pending main-looper work first, so the texts and image reflect what the last tap
        // changed.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + texts);
        // A root that has not been laid out reports 0, and 720×1280 pixels is used instead; that
        // matches the configured 360×640 dp at xhdpi's 2 px per dp.
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // shot is incremented before formatting, so the first file is 01.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, and Bitmap.compress ignores the quality value for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file.getPath());
    }

    private void collectTexts(View view, StringBuilder texts) {
        // A hidden or gone view skips its whole subtree, and empty texts are left out; children
        // are visited in order, so texts print in view-tree order.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n   ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
