/*
 * Tests the settings area and the screens reached from it: the time-limit buttons and the alarm
 * they schedule, the policy web page, the device-id dialog, cache clearing, logout and account
 * removal, the privacy permission page, feedback, profile editing through the picture selector and
 * cropper, the rest lock and the reminder notification. The server is started once per class and a
 * new account is signed up before each test. OnePhoto is registered as the MediaStore provider in
 * the profile test so the selector lists exactly one image, whose bytes come from a supplier on
 * the content resolver's shadow.
 */
package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.BookListsTest.shows;
import static com.melnodex.games.aiword.MainScreenTest.mainFromTheStart;
import static com.melnodex.games.aiword.MainScreenTest.onPage;
import static com.melnodex.games.aiword.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;

import com.melnodex.games.aiword.receiver.AlarmReceiver;
import com.melnodex.games.aiword.ui.activity.FeedbackActivity;
import com.melnodex.games.aiword.ui.activity.LockActivity;
import com.melnodex.games.aiword.ui.activity.LoginActivity;
import com.melnodex.games.aiword.ui.activity.PrivacySettingActivity;
import com.melnodex.games.aiword.ui.activity.SettingActivity;
import com.melnodex.games.aiword.ui.activity.SettingUserEditActivity;
import com.melnodex.games.aiword.ui.activity.WebViewActivity;
import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.VerifyView;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import app.util.Prefs;

/** Settings, privacy, feedback, profile editing, the rest lock and the reminder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SettingsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class.
        TestServer.start();
    }

    @Before
    public void signedUpUser() throws Exception {
        // Runs before each test, so each one begins with a newly signed-up account.
        TestServer.freshlySignedUp(new ArrayList<>());
    }

    /**
     * Each call builds a new SettingActivity through create, start and resume; tests that need two
     * settings screens call it twice.
     */
    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void settingsKeepTheTimeLimitOpenThePoliciesAndShowTheDeviceIdAfterTenTaps() {
        SettingActivity settings = settings();
        // The twenty-minute button stores 1, not 20, as the time limit.
        settings.findViewById(R.id.rb_twenty_mins).performClick();
        assertEquals(1, Prefs.getTimeLimit());
        // 不限 takes back the reminder set for the limit.
        settings.findViewById(R.id.rb_infinite).performClick();
        assertNull(shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        settings.findViewById(R.id.menu_private_policy).performClick();
        Intent policy = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, policy).setup().get();
        // The policy page must load a URL beginning with the base address held in the stub.base
        // system property.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith(System.getProperty("stub.base")));

        // Ten taps on the top area open a dialog; shows searches its whole decor view for
        // App.ANDROID_ID.
        for (int tap = 0; tap < 10; tap++)
            settings.findViewById(R.id.cl_top).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), App.ANDROID_ID));
    }

    @Test
    public void clearingTheCacheEmptiesThePlayCache() throws Exception {
        // The file for this URL is created empty where the play cache keeps it; confirming the
        // clear must delete it and show the success toast.
        File cached = App.getComponent().getCacheFile("https://cdn.example/a.m4a");
        cached.getParentFile().mkdirs();
        // Opening the stream creates the file and closing it at once leaves it empty.
        new FileOutputStream(cached).close();
        SettingActivity settings = settings();
        settings.findViewById(R.id.menu_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        await(() -> "清除缓存成功。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
    }

    @Test
    public void loggingOutAndUnregisteringReturnToLogin() throws Exception {
        // main is opened first so the LoginActivity it starts after logout can be read from main's
        // shadow.
        MainActivity main = mainFromTheStart();
        settings().findViewById(R.id.menu_log_out).performClick();
        // The negative button is the one that goes ahead here; after logout the user is gone at
        // once, while unregistering is awaited because it finishes asynchronously.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertNull(UserMgr.getIns().getUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A new sign-up is needed because the logout above removed the user.
        TestServer.signedUp(new ArrayList<>());
        settings().findViewById(R.id.menu_log_off).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        await(() -> UserMgr.getIns().getUser() == null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyRowsOpenTheSystemPermissionPage() {
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        // The storage and microphone row must open the app details page in system settings; only
        // the intent action is checked.
        privacy.findViewById(R.id.cl_storage_microphone).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(privacy).getNextStartedActivity().getAction());
    }

    @Test
    public void feedbackReachesTheLogServer() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_fb_content)).setText("希望多一些绘本");
        feedback.findViewById(R.id.tv_btn_submit).performClick();
        // The toast shows at once on submit, while the text reaches the server's logs later, hence
        // the await.
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        await(() -> TestServer.server.logs.stream().anyMatch(log -> log.toString().contains("希望多一些绘本")));
    }

    /** MediaStore as the gallery asks it: one photo, each asked column filled from it. */
    public static class OnePhoto extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, not the test; the test sets
         * the file before the gallery queries.
         */
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle query, CancellationSignal cancel) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The pages after the first are empty.
            if (query != null && !query.getString(ContentResolver.QUERY_ARG_SQL_LIMIT, "").endsWith(" 0"))
                return cursor;
            // Reached with a null bundle or with a limit ending in " 0"; every requested column
            // gets a value so the selector can read any column it asks for.
            Object[] row = new Object[projection.length];
            // _ID is 1, matching the id registered with the input stream supplier; DATA is the
            // path, MIME_TYPE is jpeg, any column containing display_name is the file name, SIZE
            // is the file length, and every other column reads 64.
            for (int i = 0; i < projection.length; i++)
                row[i] = projection[i].equals(MediaStore.MediaColumns._ID) ? 1
                        : projection[i].equals(MediaStore.MediaColumns.DATA) ? photo.getPath()
                        : projection[i].equals(MediaStore.MediaColumns.MIME_TYPE) ? "image/jpeg"
                        : projection[i].contains("display_name") ? photo.getName()
                        : projection[i].equals(MediaStore.MediaColumns.SIZE) ? photo.length() : 64;
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With a null bundle the limit check is skipped, so this form always returns the
            // single row.
            return query(uri, projection, (Bundle) null, null);
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider was created.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes change nothing: insert returns null, and delete and update below report zero
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aNewNameGenderAndAvatarAreSavedAndShowOnMine() throws Exception {
        MainActivity main = mainFromTheStart();
        // Opened after main so Mine's nickname can be checked once the edit is saved.
        SettingUserEditActivity edit = Robolectric.buildActivity(SettingUserEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_user_name)).setText("小红");
        edit.findViewById(R.id.tv_sex).performClick();
        // The female option is expected to store sex as 1, checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_textview_femal).performClick();
        edit.findViewById(R.id.user_head).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(PictureSelectorSupporterActivity.class.getName(), pick.getComponent().getClassName());
        // The gallery lists the one photo in MediaStore; it is ticked, cropped and handed back.
        OnePhoto.photo = new File(edit.getSandboxDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(OnePhoto.photo)) {
            // A real 512 by 512 JPEG is written so the selector and cropper get an image they can
            // decode.
            Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Registered under MediaStore's authority so the selector's queries reach OnePhoto.
        Robolectric.setupContentProvider(OnePhoto.class, MediaStore.AUTHORITY);
        byte[] bytes = Files.readAllBytes(OnePhoto.photo.toPath());
        // Opening the image URI for id 1 returns a fresh stream over the photo's bytes on every
        // call, so the file can be read more than once.
        shadowOf(edit.getContentResolver()).registerInputStreamSupplier(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                () -> new ByteArrayInputStream(bytes));
        // Both the newer image permission and the older storage permission are granted, so
        // whichever one the selector checks is held.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        PictureSelectorSupporterActivity gallery = Robolectric.buildActivity(PictureSelectorSupporterActivity.class, pick).setup().get();
        RecyclerView grid = gallery.findViewById(com.luck.picture.lib.R.id.recycler);
        // Waits until row 0 of the grid is bound before tapping its check button.
        await(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(com.luck.picture.lib.R.id.tvCheck).isSelected());
        gallery.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
        Intent crop = shadowOf(gallery).getNextStartedActivity();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // The done button is found by its visible text and is awaited until enabled, after the
        // cropper has loaded the image.
        TextView done = BookListsTest.find(cropper.getWindow().getDecorView(), "完成");
        await(done::isEnabled);
        done.performClick();
        // Results are not delivered on their own here; receiveResult hands the cropper's result
        // code and intent back to the gallery, after which edit is expected to get
        // localAvatarPath.
        shadowOf(gallery).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        await(() -> edit.localAvatarPath != null);
        edit.findViewById(R.id.btn_save).performClick();
        // Saving is asynchronous; once the screen is finishing, the user must hold the new name,
        // sex 1 and a headpic path containing headpic/.
        await(edit::isFinishing);

        assertEquals("小红", UserMgr.getIns().getUser().name);
        assertEquals(1, UserMgr.getIns().getUser().sex);
        assertTrue(UserMgr.getIns().getUser().headpic.contains("headpic/"));
        main.getWindow().getDecorView().findViewWithTag(4).performClick();
        assertEquals("小红", ((TextView) onPage(main, R.id.tv_nickname, "MineFragment")).getText().toString());
    }

    @Test
    public void theRestLockComesWhenTheLimitIsReachedAndOnlyARightAnswerLiftsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The limit is set to 3 and scheduled, then the twenty-minute button replaces it; 20
        // minutes of main-looper time must start LockActivity from the application and set the
        // lock flag in Prefs.
        Prefs.setTimeLimit(3);
        App.getInstance().scheduleLockScreen();
        settings().findViewById(R.id.rb_twenty_mins).performClick();
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(Prefs.isLock());

        LockActivity screen = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        VerifyView quiz = screen.verifyView;
        // A wrong option, picked with the same wrap-around as on the main screen, must keep the
        // lock open; only the index of answer finishes it.
        quiz.gvOptions.performItemClick(null, (quiz.options.indexOf(quiz.answer) + 1) % quiz.options.size(), 0);
        assertFalse(screen.isFinishing());
        quiz.gvOptions.performItemClick(null, quiz.options.indexOf(quiz.answer), 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theReminderAlarmPostsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is called directly with an empty intent, without any alarm; exactly one
        // notification must be posted, with the expected title.
        new AlarmReceiver().onReceive(app, new Intent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("定时提醒", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }
}
