/*
 * Drives the app's character-writing screens under Robolectric, on a tall phone-sized screen
 * unless a test sets its own qualifiers. The local test server is started once for the class, and
 * each test starts from the signed-up state set by BookPathTest. Activities are reached either
 * through the home screen's write shortcut or built straight from an intent. The tests cover the
 * writing page and its data on a local port, the marks handed to the result screen, the unpacked
 * writer files staying untouched, the tablet's own writing screen, and the two demo screens
 * animating.
 */
package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.MainScreenTest.mainFromTheStart;
import static com.melnodex.games.aiword.MainScreenTest.onPage;
import static com.melnodex.games.aiword.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.melnodex.games.aiword.ui.activity.FindZiActivity;
import com.melnodex.games.aiword.ui.activity.HanziWrite2Activity;
import com.melnodex.games.aiword.ui.activity.HanziWriteActivity;
import com.melnodex.games.aiword.ui.activity.Test2Activity;
import com.melnodex.games.aiword.ui.activity.TestActivity;
import com.melnodex.games.aiword.ui.activity.TestZiResultActivity;
import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.model.TestHanzi;
import com.melnodex.games.aiword.ui.view.GridHanziView;
import com.melnodex.games.aiword.ui.view.ReadTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.hanzi.HanziRepository;
import app.util.ScreenUtils;

/** Writing characters: the writing page over the local server, the test result, the tablet screen, the demo screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class WritingTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test, so every test can rely on the server already listening.
        TestServer.start();
    }

    @Before
    public void signedUpUser() throws Exception {
        // Runs before each test, so no test depends on what an earlier one changed in the user's
        // progress.
        BookPathTest.knowingMostOfBook1();
    }

    @After
    public void screenSizeForgotten() {
        // deviceType is a static field, so a value set under one test's screen would otherwise
        // carry over into the next test; the tablet test depends on a phone-sized value not being
        // reused.
        ScreenUtils.deviceType = -1;
    }

    private static String get(String url) throws Exception {
        // Reads the whole response body as UTF-8 text, and try-with-resources closes the stream
        // even when reading fails.
        try (java.io.InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static Intent writeShortcut() throws Exception {
        // Builds the home screen from scratch and taps the write icon on the books page. The
        // returned intent is the one that tap started, and the caller decides what to build from
        // it.
        MainActivity main = mainFromTheStart();
        onPage(main, R.id.iv_write_hanzi, "BooksFragment").performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homesWriteShortcutServesTheWritingPageAndAFinishedWritingShowsTheResult() throws Exception {
        Intent intent = writeShortcut();
        assertEquals(HanziWriteActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<HanziWriteActivity> controller = Robolectric.buildActivity(HanziWriteActivity.class, intent).setup();
        HanziWriteActivity write = controller.get();
        try {
            // The local server comes up after setup returns, so the test polls for it before
            // making any request.
            await(() -> write.localServer != null);
            // The page and the per-character data files are fetched over real HTTP from the
            // activity's fixed port, 30754.
            assertTrue(get("http://127.0.0.1:30754/index.html").contains("getWriteHanziArr"));

            JSONArray characters = JSON.parseArray(write.getWriteHanziArr());
            assertEquals(12, characters.size());
            String zi = characters.getJSONObject(0).getString("zi");
            assertTrue(get("http://127.0.0.1:30754/data/" + zi + ".json").contains("strokes"));
            // nextHanzi(3) must move the shared review write index forward by exactly 3, for
            // example from 10 to 13.
            int start = HanziRepository.reviewIndex.writeIndex;
            write.nextHanzi(3);
            assertEquals(start + 3, HanziRepository.reviewIndex.writeIndex);

            int first = characters.getJSONObject(0).getIntValue("id");
            // Passes a JSON array holding only the first character's id. The result screen must
            // then receive all 12 characters, with the first marked test=1 and the others, for
            // example the second, marked 0.
            write.finishWrite("[" + first + "]");
            Intent result = shadowOf(write).getNextStartedActivity();
            assertEquals(TestZiResultActivity.class.getName(), result.getComponent().getClassName());
            List<TestHanzi> marks = JSON.parseArray(result.getStringExtra("test_zi_json"), TestHanzi.class);
            assertEquals(12, marks.size());
            assertEquals(1, marks.get(0).test);
            assertEquals(0, marks.get(1).test);
        } finally {
            // Destroying in finally tears the activity down even when an assertion fails, so the
            // next test does not find it still running on the port.
            controller.destroy();
        }
    }

    @Test
    public void theWriterDataIsUnpackedOnceAndThenKept() throws Exception {
        await(() -> HanziRepository.dir != null);
        assertTrue(HanziRepository.isCacheValid());
        java.io.File page = new java.io.File(HanziRepository.dir, "index.html");
        // Back-dates index.html to 1000 ms. If isCacheValid() unpacked the files again, the
        // timestamp would change, so the last assertion shows the files were kept.
        assertTrue(page.setLastModified(1000));
        assertTrue(HanziRepository.isCacheValid());
        assertEquals(1000, page.lastModified());
    }

    @Test
    @Config(qualifiers = "w900dp-h1200dp-xlarge-port")
    public void aTabletOpensItsOwnWritingScreen() throws Exception {
        // Cleared here as well, so the device type is worked out under this test's xlarge tablet
        // qualifiers rather than taken from an earlier value.
        ScreenUtils.deviceType = -1;
        assertEquals(HanziWrite2Activity.class.getName(), writeShortcut().getComponent().getClassName());
    }

    /**
     * Builds a result screen for `of` characters with ids from 1000 up, the first `right` of them
     * marked 1. For example, (true, 7, 10) gives ids 1000–1009 with 1000–1006 right. The writeTest
     * flag selects the writing test or the finding test.
     */
    private static TestZiResultActivity result(boolean writeTest, int right, int of) {
        List<TestHanzi> marks = new ArrayList<>();
        for (int i = 0; i < of; i++) {
            TestHanzi mark = new TestHanzi();
            mark.id = 1000 + i;
            mark.word = HanziRepository.getHanziById(mark.id).zi;
            mark.test = i < right ? 1 : 0;
            marks.add(mark);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestZiResultActivity.class)
                .putExtra("test_zi_json", JSON.toJSONString(marks)).putExtra("for_test_write", writeTest);
        return Robolectric.buildActivity(TestZiResultActivity.class, intent).setup().get();
    }

    @Test
    public void theTestResultShowsItsStarsAndRetriesTheSameTest() {
        TestZiResultActivity write = result(true, 7, 10);
        // 7 of 10 right shows the second star but not the third, while 12 of 12 shows the third.
        assertEquals(View.VISIBLE, write.findViewById(R.id.iv_test_star2).getVisibility());
        assertEquals(View.GONE, write.findViewById(R.id.iv_test_star3).getVisibility());
        write.findViewById(R.id.ll_retry).performClick();
        assertEquals(HanziWriteActivity.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());

        TestZiResultActivity find = result(false, 12, 12);
        assertEquals(View.VISIBLE, find.findViewById(R.id.iv_test_star3).getVisibility());
        find.findViewById(R.id.ll_retry).performClick();
        Intent retry = shadowOf(find).getNextStartedActivity();
        // Retrying the finding test reopens FindZiActivity in review mode, while retrying the
        // writing test reopens HanziWriteActivity.
        assertEquals(FindZiActivity.class.getName(), retry.getComponent().getClassName());
        assertTrue(retry.getBooleanExtra("for_review", false));
    }

    @Test
    public void theDemoScreensPlayTheirSentence() throws Exception {
        TestActivity reading = Robolectric.buildActivity(TestActivity.class).setup().get();
        ReadTextView text = reading.findViewById(R.id.tv_test);
        reading.findViewById(R.id.iv_play).performClick();
        await(() -> text.sentence != null && text.elapsed > 0);
        // After the first play has started, two more taps must leave the sentence playing: elapsed
        // has to grow past the value read after them.
        reading.findViewById(R.id.iv_play).performClick();
        reading.findViewById(R.id.iv_play).performClick();
        int paused = text.elapsed;
        await(() -> text.elapsed > paused);

        Test2Activity grid = Robolectric.buildActivity(Test2Activity.class).setup().get();
        GridHanziView hanzi = grid.findViewById(R.id.grid_hanzi_view);
        // Waits for the grid's auto-scroll to start and then to finish, so both states are seen.
        await(() -> hanzi.autoScrolling);
        await(() -> !hanzi.autoScrolling);
    }
}
