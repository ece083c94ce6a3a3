/*
 * End-to-end Robolectric tests, run against the local TestServer, covering a recorded picture book
 * from recording through publishing and on to the result screen, playback, likes, the works wall,
 * the my-works list with deletion, and a book's record wall. The server starts once per class, and
 * before each test BookPathTest sets up a signed-up user who has progressed through book 1. The
 * static helpers call ApiService synchronously through Retrofit to seed and inspect server state.
 * published() stores an intro take in the app's storage and publishes a two-entry work, and
 * object() reads stored takes back. Asynchronous screen updates are polled with await rather than
 * assumed finished. The tall screen qualifier lets rows and cards far down the screen be laid out.
 */
package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.BookListsTest.list;
import static com.melnodex.games.aiword.BookListsTest.shows;
import static com.melnodex.games.aiword.BookPathTest.next;
import static com.melnodex.games.aiword.MainScreenTest.mainFromTheStart;
import static com.melnodex.games.aiword.MainScreenTest.onPage;
import static com.melnodex.games.aiword.TestServer.await;
import static com.melnodex.games.aiword.TestServer.signedUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.games.aiword.ui.activity.PictureBookProgressActivity;
import com.melnodex.games.aiword.ui.activity.PlayRecordBookActivity;
import com.melnodex.games.aiword.ui.activity.RecordBookActivity;
import com.melnodex.games.aiword.ui.activity.RecordResultActivity;
import com.melnodex.games.aiword.ui.activity.grow.OtherRecordGrowActivity;
import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.activity.myrecord.MyRecordActivity;
import com.melnodex.games.aiword.ui.activity.recrodwall.RecordWallActivity;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.RecordAudioController;

import org.greenrobot.eventbus.EventBus;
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

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import app.model.BookPair;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.ui.ListPresenter;
import app.util.Prefs;
import app.works.RecordBookListFragment2;
import app.works.WorksWallFragment;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import recordbook.RecordBookFragment;

/** Recording a book and the works: publish, result, playback and likes, the works wall, my works, the record wall. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class WorksTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, so works published by earlier tests may still be on
        // the server.
        TestServer.start();
    }

    @Before
    public void signedUpUser() throws Exception {
        // Each test begins from the signed-in state and book 1 progress that
        // BookPathTest.knowingMostOfBook1 sets up.
        BookPathTest.knowingMostOfBook1();
    }

    static ApiService api() {
        // A new Retrofit proxy is made on each call, using the shared client's base URL and
        // settings.
        return NetworkClient.getRetrofit().create(ApiService.class);
    }

    static JSONObject call(retrofit2.Call<okhttp3.ResponseBody> call) {
        try {
            // The request runs synchronously on the test thread, and the whole body is parsed as
            // one JSON object. An IOException is rethrown as an AssertionError so that a network
            // failure fails the test directly.
            return JSON.parseObject(call.execute().body().string());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static JSONArray myWorks() {
        Map<String, Object> params = NetworkClient.buildCommonParams();
        // begin 0 asks for the first page of the signed-in user's works. The caller gets the
        // "list" array.
        params.put("begin", 0);
        return call(api().queryMyWork(params)).getJSONArray("list");
    }

    /** Where the app's storage keeps the object at this path. */
    private static String storageUrl(String path) throws java.io.IOException {
        // The storage endpoint comes from the server's token response, and the path is appended
        // as-is.
        return api().queryBosToken(NetworkClient.buildCommonParams()).execute().body().endpoint + path;
    }

    /** The stored object at this storage path, or null when the server has none. */
    private static String object(String path) {
        try {
            try (okhttp3.Response response = NetworkClient.okHttpClient.newCall(new Request.Builder().url(storageUrl(path)).build()).execute()) {
                String body = response.body().string();
                // Only bodies starting with "take " count as a stored take, since both published()
                // and the recording test write that prefix. Any other response body is treated as
                // no object and gives null.
                return body.startsWith("take ") ? body : null;
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A work of book 1 by the signed-in user, published through the API, its intro take stored. */
    static RecordBook published() throws Exception {
        // nanoTime keeps each published take at its own path, so works from different tests never
        // share a stored object.
        String take = "/record/t" + System.nanoTime() + ".m4a";
        // The take is uploaded with a PUT under "/chineseAI" plus the path. Its content is "take "
        // + path, which object() recognises.
        NetworkClient.okHttpClient.newCall(new Request.Builder().url(storageUrl("/chineseAI" + take))
                .put(RequestBody.create(MediaType.parse("audio/mp4"), "take " + take)).build()).execute().close();
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("bid", 1);
        // The first sen entry is the intro with only audio, and the second is one page with image,
        // text and text ids. Both entries point at the same take. The audio URLs leave out the
        // "/chineseAI" storage prefix.
        params.put("sen", "[{\"audioUrl\":\"" + take + "\"},{\"audioUrl\":\"" + take + "\",\"imgUrl\":\"/p1.png\",\"text\":\"小猫。\",\"textIdArr\":[1,2,-1]}]");
        api().queryRecord(params).execute();
        // The publish response is not checked, and the work is read back as entry 0 of my works.
        // Tests pass that RecordBook to activities as "record_book".
        return JSON.parseObject(myWorks().getString(0), RecordBook.class);
    }

    @Test
    public void everyPageIsRecordedThenUploadedAndPublished() throws Exception {
        PictureBookProgressActivity hub = BookPathTest.hub();
        // The READ, LEARN and FIND stages are posted on the default EventBus for the hub's book
        // before the record card is clicked.
        for (BookProgress stage : new BookProgress[]{BookProgress.READ, BookProgress.LEARN, BookProgress.FIND})
            EventBus.getDefault().post(new BookPair(stage, hub.book));
        // Granting RECORD_AUDIO beforehand lets the first record click start recording without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        hub.findViewById(R.id.cl_record_book).performClick();
        RecordBookActivity recorder = next(hub, RecordBookActivity.class);
        RecordAudioController controller = recorder.audioController;
        // One take is recorded per sentence plus one more for index 0, so for two sentences the
        // loop records pages 0, 1 and 2. Only the last page clicks iv_book_read_ok instead of
        // iv_next_page.
        for (int page = 0; page <= hub.book.sen.size(); page++) {
            controller.findViewById(R.id.iv_record_audio).performClick();
            // The microphone's take, long enough for the page.
            Files.write(new File(recorder.recordPaths[page]).toPath(), ("take " + page).getBytes());
            // The recording start is moved 10 000 ms back, so the stop click measures a ten-second
            // take.
            recorder.recordStartTime -= 10_000;
            controller.findViewById(R.id.iv_record_audio).performClick();
            // Stopping finishes asynchronously, and moving on before recordStopping clears would
            // interrupt the take.
            await(() -> !recorder.recordStopping);
            controller.findViewById(page < hub.book.sen.size() ? R.id.iv_next_page : R.id.iv_book_read_ok).performClick();
        }
        recorder.findViewById(R.id.fl_save_and_publish).performClick();
        // Saving uploads the takes in the background, and the result screen is started only once
        // publishing is done, so the test waits for that start.
        await(() -> shadowOf(recorder).peekNextStartedActivity() != null);

        RecordResultActivity result = next(recorder, RecordResultActivity.class);
        assertFalse(recorder.uploadDialog.isShowing());
        assertEquals(1, myWorks().size());
        // The take written for page 2 must be in storage under its local file name with its exact
        // content, "take 2".
        assertEquals("take 2", object("/chineseAI/record/" + new File(recorder.recordPaths[2]).getName()));
        await(() -> shows(result.getWindow().getDecorView(), "小猫钓鱼"));

        result.findViewById(R.id.iv_picture_cover).performClick();
        PlayRecordBookActivity player = next(result, PlayRecordBookActivity.class);
        await(() -> shows(player.findViewById(R.id.cl_record_introduce), "小明"));
        // The greeting lines stand on the screen below the card, not under a stretched card.
        assertTrue(player.findViewById(R.id.tv_read_info).getGlobalVisibleRect(new Rect()));
        player.findViewById(R.id.ll_share).performClick();
        // Sharing starts a chooser, and the real share intent with the text is its EXTRA_INTENT.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("小明朗读了绘本《小猫钓鱼》，快来听听吧！", share.getStringExtra(Intent.EXTRA_TEXT));
        // The card opens the child's own growth record, with the child's age.
        player.findViewById(R.id.view_event).performClick();
        OtherRecordGrowActivity grow = next(player, OtherRecordGrowActivity.class);
        // The growth screen is expected to show the signed-in user's age followed by "岁".
        await(() -> shows(grow.getWindow().getDecorView(), UserMgr.getIns().getUser().age + "岁"));
    }

    @Test
    public void theResultListsMyWorksAndAsksForARatingOnEveryThirdWork() throws Exception {
        RecordBook work = published();
        // A work count of 3 is what makes the result screen ask for a rating, matching the
        // every-third-work rule the test name states.
        UserMgr.getIns().getUser().count = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordResultActivity.class).putExtra("record_book", work);
        RecordResultActivity result = Robolectric.buildActivity(RecordResultActivity.class, intent).setup().get();
        await(() -> ((RecyclerView) result.findViewById(R.id.rv_book_list)).getAdapter() != null);
        // Only the one work published by this test is listed, since the signed-up user is new for
        // the test.
        assertEquals(1, ((RecyclerView) result.findViewById(R.id.rv_book_list)).getAdapter().getItemCount());

        result.findViewById(R.id.ll_share).performClick();
        assertTrue(shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT).toString().contains("text/plain"));
        // The rating dialog's positive button is expected to open the app's store page and to
        // record in Prefs that the user went to rate.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals("market://details?id=" + result.getPackageName(), shadowOf(result).getNextStartedActivity().getDataString());
        assertTrue(Prefs.isGotoPingjia());
    }

    @Test
    public void aWorkPlaysPageByPageAndTakesAtMostThreeLikesFromOneUser() throws Exception {
        RecordBook work = published();
        UserMgr.getIns().logoutUser();
        // The likes come from a newly signed-up user, not from the work's author.
        signedUp(new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayRecordBookActivity.class).putExtra("record_book", work);
        PlayRecordBookActivity player = Robolectric.buildActivity(PlayRecordBookActivity.class, intent).setup().get();
        // The player loads the work's sentences itself, and the published work has two entries:
        // the intro and one page.
        await(() -> player.recordBook.sen != null && player.recordBook.sen.size() == 2);
        assertEquals(View.VISIBLE, player.findViewById(R.id.cl_record_introduce).getVisibility());
        // Going on from the intro shows the page view and moves pageIndex from 0 to 1.
        player.findViewById(R.id.iv_next_page).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.cl_record_page).getVisibility());
        assertEquals(1, player.pageIndex);

        for (int like = 1; like <= 3; like++) {
            player.findViewById(R.id.iv_dianzan).performClick();
            // Each like is awaited before the next one, so the count goes 1, 2, 3 in order.
            // expected is a per-iteration copy because the lambda needs an effectively final
            // value.
            int expected = like;
            await(() -> player.recordBook.like == expected);
        }
        // A fourth like is refused with a toast, and the "new" ranking on the server still shows 3
        // likes for the newest work.
        player.findViewById(R.id.iv_dianzan).performClick();
        assertEquals("点赞数量已达到上限", ShadowToast.getTextOfLatestToast());
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("type", "new");
        assertEquals(3, call(api().queryRank(params)).getJSONArray("list").getJSONObject(0).getIntValue("like"));
    }

    @Test
    public void theWorksWallListsStarHotAndNewWorks() throws Exception {
        published();
        MainActivity main = mainFromTheStart();
        // The bottom bar item tagged 2 opens the works wall.
        main.getWindow().getDecorView().findViewWithTag(2).performClick();
        View wall = main.findViewById(R.id.main_pager);
        ViewPager lists = onPage(main, R.id.view_pager, "WorksWallFragment");
        // Tabs 0 to 2 are the star, hot and new lists, and each is expected to show the published
        // book's title.
        for (int tab = 0; tab < 3; tab++) {
            lists.setCurrentItem(tab);
            await(() -> shows(wall, "小猫钓鱼"));
        }
        // A second author, so the stars list has a second page of one.
        UserMgr.getIns().logoutUser();
        signedUp(new ArrayList<>());
        published();
        // The stars list is the worksFragment of the WorksWallFragment that is currently attached.
        RecordBookListFragment2 stars = ((WorksWallFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WorksWallFragment).findFirst().get()).worksFragment;
        // The expected row count is the number of authors the server's star ranking returns. With
        // a page size of 1, two authors need two page loads.
        int authors = call(api().queryRank(params("type", "star"))).getJSONArray("list").size();
        ((ListPresenter) stars.loader).pageSize = 1;
        // load(true) reloads from the first page, so records and the adapter must both reach one
        // entry per author through paging.
        stars.loader.load(true);
        await(() -> stars.records.size() == authors && stars.recordAdapter.getDataCount() == authors);
        await(() -> list(lists) != null && list(lists).findViewHolderForAdapterPosition(0) != null);
        // Tapping the first star row is expected to open the player for that work.
        list(lists).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PlayRecordBookActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myWorksOpenFromMineAndDeletingOneRemovesItsTakes() throws Exception {
        RecordBook work = published();
        // The take's storage path is the "/chineseAI" prefix plus the audioUrl of the work's first
        // sentence entry, as the server returns it.
        String take = "/chineseAI" + JSON.parseArray(call(api().querySentence(params("rid", work.rid))).getString("sen")).getJSONObject(0).getString("audioUrl");
        MainActivity main = mainFromTheStart();
        // The bottom bar item tagged 4 opens the mine page, and its first grid item opens my
        // works.
        main.getWindow().getDecorView().findViewWithTag(4).performClick();
        GridView items = onPage(main, R.id.gv_btns, "MineFragment");
        items.performItemClick(null, 0, 0);
        MyRecordActivity mine = next(main, MyRecordActivity.class);
        RecordBookFragment list = mine.recordFragment;
        await(() -> list.records.size() == 1);

        // Edit mode gives each row a delete control.
        mine.findViewById(R.id.ll_edit).performClick();
        RecyclerView rows = list(mine.getWindow().getDecorView());
        await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_delete).performClick();
        // In this confirmation dialog the deletion goes ahead on the negative button.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        await(() -> list.records.isEmpty());
        assertEquals(0, myWorks().size());
        // Deleting the work also removes its take from storage, which may happen after the list
        // updates, so the test polls for it.
        await(() -> object(take) == null);
    }

    /**
     * Builds the common request parameters plus one extra key.
     */
    private static Map<String, Object> params(String key, Object value) {
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put(key, value);
        return params;
    }

    @Test
    public void aBooksRecordWallListsItsWorks() throws Exception {
        published();
        PictureBookProgressActivity hub = BookPathTest.hub();
        // The hub's record wall is expected to list the published work under its author's name and
        // to stay open.
        hub.findViewById(R.id.ll_record_wall).performClick();
        RecordWallActivity wall = next(hub, RecordWallActivity.class);
        await(() -> shows(wall.getWindow().getDecorView(), "小明"));
        assertFalse(wall.isFinishing());
    }
}
