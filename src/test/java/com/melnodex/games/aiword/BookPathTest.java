/*
 * Robolectric tests drive one picture book's learning path against the local test server, which is
 * started once per class. Before each test a freshly signed-up user knows exactly twelve
 * characters. hub() opens the first Home book through its list row. next() rebuilds whichever
 * screen was started last, from a parcelled copy of its intent. To mark stages done, the tests
 * post BookPair events on the default EventBus and then poll the server's copy of the book until
 * its step count matches. Assertions read both the views and the server's reply to querySentence.
 */
package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.BookListsTest.list;
import static com.melnodex.games.aiword.BookListsTest.shows;
import static com.melnodex.games.aiword.MainScreenTest.mainFromTheStart;
import static com.melnodex.games.aiword.MainScreenTest.onPage;
import static com.melnodex.games.aiword.TestServer.await;
import static com.melnodex.games.aiword.TestServer.freshlySignedUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.games.aiword.ui.activity.BookProgressResultActivity;
import com.melnodex.games.aiword.ui.activity.BookQuestionActivity;
import com.melnodex.games.aiword.ui.activity.FindZiActivity;
import com.melnodex.games.aiword.ui.activity.LearnZiActivity;
import com.melnodex.games.aiword.ui.activity.PictureBookProgressActivity;
import com.melnodex.games.aiword.ui.activity.ReadPictureBookActivity;
import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.Hanzi;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.view.GridHanziView;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import app.data.ErrorReporter;
import app.hanzi.HanziRepository;
import app.model.BookPair;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.util.AudioPlayer;
import app.works.PictureBookListFragment;

/** A book's learning path: hub, reading, questions, stage results, learning and finding characters. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class BookPathTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void signedUpUser() throws Exception {
        knowingMostOfBook1();
    }

    /** A signed-up user who knows all but 5 characters of 小猫钓鱼 (book 1), so it is not a hard book. */
    static void knowingMostOfBook1() throws Exception {
        // Every media source reports a 1000 ms duration with no preparation delay, so played clips
        // end quickly. The grid test below replaces this with 5000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The string holds twelve characters, so the user starts with twelve known ids. The tests
        // that count 12 known characters rely on that number.
        List<Integer> known = new ArrayList<>();
        // Each character must be present in hanziByZi, or the id lookup fails before sign-up
        // happens.
        for (char c : "小猫去河边钓鱼蜻蜓飞来了".toCharArray())
            known.add(HanziRepository.hanziByZi.get(String.valueOf(c)).id);
        freshlySignedUp(known);
    }

    /** Home's first book, as the list opens it. */
    static PictureBookProgressActivity hub() throws Exception {
        MainActivity main = mainFromTheStart();
        // The Home list loads asynchronously, so the title must appear before row 0 can be
        // clicked.
        await(() -> shows(main.getWindow().getDecorView(), "小猫钓鱼"));
        // Row 0 of the list on the BooksFragment page is expected to be book 1, 小猫钓鱼. The server
        // assertions that use bid 1 depend on this.
        list(onPage(main, R.id.view_pager, "BooksFragment")).findViewHolderForAdapterPosition(0).itemView.performClick();
        // next() fails if the click started anything other than the hub. loaded() then blocks
        // until the hub's book has its sentence data.
        return loaded(next(main, PictureBookProgressActivity.class));
    }

    private static PictureBookProgressActivity loaded(PictureBookProgressActivity hub) throws Exception {
        // Sentence data arrives after the hub's own request returns. The reading and question
        // screens read it from the same book.
        await(() -> hub.book.sen != null);
        return hub;
    }

    /** The screen started last, with its extras copied as the system hands them on. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Robolectric removes the intent from the started-activity queue here. A second call
        // without a new start returns null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Writing the intent to a Parcel and reading it back turns its extras into unparcelled
        // copies, as they would be on a device. The new activity therefore does not share objects
        // with the sender through its extras.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // setup() takes the activity through create, start and resume, so its views exist as soon
        // as it is returned.
        return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /** The book as the server now has it for the signed-in user. */
    private static JSONObject serverBook(long bid) {
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("bid", bid);
        try {
            // The call runs synchronously on the calling thread with the user's common parameters
            // plus bid. Only the "info" object of the reply is returned.
            String reply = NetworkClient.getRetrofit().create(ApiService.class).querySentence(params).execute().body().string();
            return JSON.parseObject(reply).getJSONObject("info");
        } catch (java.io.IOException e) {
            // Checked I/O failures are rethrown unchecked, so this helper can run inside await
            // lambdas and fail the test.
            throw new AssertionError(e);
        }
    }

    private static void stageDone(PictureBookProgressActivity hub, BookProgress... stages) throws Exception {
        // Stages are posted in the order given, each paired with the hub's own book.
        for (BookProgress stage : stages)
            EventBus.getDefault().post(new BookPair(stage, hub.book));
        // The wait ends only when the server's step equals the number of stages posted. For
        // example, READ gives 1 and READ, LEARN gives 2, so stages must be passed in order from
        // the first.
        await(() -> serverBook(hub.book.bid).getIntValue("step") == stages.length);
    }

    @Test
    public void aBookPickedOnHomeOpensItsHubWhereStagesWaitForTheirStep() throws Exception {
        PictureBookProgressActivity hub = hub();
        assertTrue(shows(hub.getWindow().getDecorView(), "小猫钓鱼"));
        // Learning is the second stage. With no step done, the click must show only the toast and
        // start no screen.
        hub.findViewById(R.id.cl_learn_zi).performClick();
        assertEquals("请先完成前面的步骤", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hub).getNextStartedActivity());

        // The right-hand title action marks the book as a favourite, and the server then reports
        // favor as true.
        hub.onRightClick();
        await(() -> serverBook(1).getBooleanValue("favor"));
        stageDone(hub, BookProgress.READ);
        // After READ, the step saved locally for this user and book 1 is 1.
        assertEquals(1, ErrorReporter.getSavedStep(UserMgr.getIns().getUser().uid, 1));
    }

    @Test
    public void readingGoesPageByPagePlaysATappedCharacterAddsHistoryAndEndsAtTheQuestions() throws Exception {
        PictureBookProgressActivity hub = hub();
        hub.findViewById(R.id.cl_book_progress_read).performClick();
        ReadPictureBookActivity reader = next(hub, ReadPictureBookActivity.class);
        ViewPager pages = reader.findViewById(R.id.vp_book);
        // Book 1 has three pages in the pager.
        assertEquals(3, pages.getAdapter().getCount());
        GridHanziView grid = reader.findViewById(R.id.grid_hanzi_view);
        // The hint item is 小, the first character of the book. Its clip URL is baseUrl +
        // "character/v1/find/" + that character's id + ".m4a".
        grid.getHintItem().performClick();
        String clip = hub.book.baseUrl + "character/v1/find/" + HanziRepository.hanziByZi.get("小").id + ".m4a";
        assertEquals(DataSource.toDataSource(clip), shadowOf(AudioPlayer.getInstance().player).getDataSource());
        reader.findViewById(R.id.iv_next_page).performClick();
        assertEquals(1, pages.getCurrentItem());
        // Turning a page uses one free read and makes the server record a read time. Both happen
        // asynchronously, hence the wait.
        await(() -> UserMgr.getIns().getUser().free.cur == 1 && serverBook(1).getString("rtime") != null);

        reader.findViewById(R.id.iv_book_read_ok).performClick();
        next(reader, BookQuestionActivity.class);
    }

    @Test
    public void theCharacterGridStopsAtTheEndOfASentenceWithPunctuation() throws Exception {
        // The longer clip duration keeps the grid auto-scrolling long enough for the test to see
        // it start and stop.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        PictureBookProgressActivity hub = hub();
        hub.findViewById(R.id.cl_book_progress_read).performClick();
        ReadPictureBookActivity reader = next(hub, ReadPictureBookActivity.class);
        reader.findViewById(R.id.iv_next_page).performClick();
        GridHanziView grid = reader.findViewById(R.id.grid_hanzi_view);
        await(() -> grid.autoScrolling);
        // When auto-scrolling ends, the pager must still be on page 1, so the grid has not turned
        // the page past the sentence end.
        await(() -> !grid.autoScrolling);
        assertEquals(1, ((ViewPager) reader.findViewById(R.id.vp_book)).getCurrentItem());
    }

    @Test
    public void theAnswerIsRecordedToAFileAndTheLastQuestionReportsTheReadStep() throws Exception {
        PictureBookProgressActivity hub = hub();
        // Without this grant the record button would not start recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The questions screen is built with no extras, yet it writes into hub.book. hub() must
        // therefore have run first.
        BookQuestionActivity questions = Robolectric.buildActivity(BookQuestionActivity.class).setup().get();
        questions.findViewById(R.id.iv_record_audio).performClick();
        // The first click starts recording. The second click stops it and stores a path ending in
        // .m4a on the first question.
        assertTrue(questions.recording);
        questions.findViewById(R.id.iv_record_audio).performClick();
        assertTrue(hub.book.ques.get(0).record.endsWith(".m4a"));

        questions.findViewById(R.id.iv_book_read_ok).performClick();
        // OK on the only question opens the result for step 1, and the server then reports step 1.
        assertEquals(1, next(questions, BookProgressResultActivity.class).getIntent().getIntExtra("step", 0));
        await(() -> serverBook(1).getIntValue("step") == 1);
    }

    @Test
    public void aStageResultShowsTheKnownCharactersAndOnlyTheNextStage() throws Exception {
        hub();
        Intent step1 = new Intent(RuntimeEnvironment.getApplication(), BookProgressResultActivity.class).putExtra("step", 1);
        BookProgressResultActivity result = Robolectric.buildActivity(BookProgressResultActivity.class, step1).setup().get();
        // The result lists the user's twelve known characters.
        assertEquals(12, ((RecyclerView) result.findViewById(R.id.rv_hanzi_list)).getAdapter().getItemCount());
        // For step 1 only ll_to_read is shown, and clicking it opens learning. The find and record
        // links stay hidden.
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_to_read).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.ll_to_find).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.ll_to_record).getVisibility());
        Spanned text = (Spanned) ((TextView) result.findViewById(R.id.tv_result)).getText();
        // The first bold span must cover exactly "1篇".
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals("1篇", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());

        result.findViewById(R.id.ll_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(result).getNextStartedActivity().getAction());
        result.findViewById(R.id.ll_to_read).performClick();
        next(result, LearnZiActivity.class);
    }

    @Test
    public void learningShowsTheBooksNewCharactersAndReportsTheLearnStep() throws Exception {
        PictureBookProgressActivity hub = hub();
        stageDone(hub, BookProgress.READ);
        hub.findViewById(R.id.cl_learn_zi).performClick();
        LearnZiActivity learn = next(hub, LearnZiActivity.class);
        // The learning screen takes the book's unknown ids unchanged: the five characters the user
        // does not know.
        assertEquals(hub.book.unknow, learn.ziIds);
        assertEquals(5, learn.ziIds.size());

        learn.findViewById(R.id.iv_learn_ok).performClick();
        // OK on learning opens the result for step 2 and reports step 2 to the server.
        assertEquals(2, next(learn, BookProgressResultActivity.class).getIntent().getIntExtra("step", 0));
        await(() -> serverBook(1).getIntValue("step") == 2);
    }

    @Test
    public void reviewLearningShowsTwelveKnownCharacters() {
        // Review mode needs no book or hub. It is built straight from the for_review extra.
        Intent review = new Intent(RuntimeEnvironment.getApplication(), LearnZiActivity.class).putExtra("for_review", true);
        LearnZiActivity learn = Robolectric.buildActivity(LearnZiActivity.class, review).setup().get();
        assertEquals(12, learn.ziIds.size());
        // Every review id must already be in the user's known set.
        assertTrue(UserMgr.getIns().getUser().know.containsAll(learn.ziIds));
    }

    /** Taps the right character for each question, then next or, on the last, OK. */
    private static void answerAll(FindZiActivity find) {
        answer(find, find.ziIds.size());
    }

    /** Answers the first count questions as answerAll does. */
    private static void answer(FindZiActivity find, int count) {
        for (int i = 0; i < count; i++) {
            // Only the option whose tagged Hanzi matches the current question is clicked.
            for (View option : find.optionViews)
                if (((Hanzi) option.getTag()).id == find.currentHanzi.id)
                    option.performClick();
            // Next is clicked on every question but the last, which gets OK. With 5 ids and a
            // count of 4, i runs from 0 to 3, so OK at index 4 is never clicked.
            find.findViewById(i == find.ziIds.size() - 1 ? R.id.iv_find_zi_ok : R.id.iv_next_zi).performClick();
        }
    }

    /** The find step of the first book's hub, opened from the hub once reading and learning are done. */
    private static FindZiActivity findingAfterReadingAndLearning() throws Exception {
        PictureBookProgressActivity hub = hub();
        // Finding is the third stage, so steps 1 and 2 must be on the server before the hub lets
        // it open.
        stageDone(hub, BookProgress.READ, BookProgress.LEARN);
        hub.findViewById(R.id.cl_find_zi).performClick();
        return next(hub, FindZiActivity.class);
    }

    @Test
    public void findingSendsTheRightAnswersToTheServerThenTheFindStep() throws Exception {
        FindZiActivity find = findingAfterReadingAndLearning();
        answerAll(find);
        // The result starts only after the answers are submitted. Peeking leaves the intent queued
        // for next().
        await(() -> shadowOf(find).peekNextStartedActivity() != null);
        assertEquals(3, next(find, BookProgressResultActivity.class).getIntent().getIntExtra("step", 0));
        JSONObject book = serverBook(1);
        // With every answer right, the server's list of unknown characters for the book becomes
        // empty.
        assertTrue(book.getJSONArray("unknow").isEmpty());
        await(() -> serverBook(1).getIntValue("step") == 3);
    }

    @Test
    public void okAgainAfterAWrongLastAnswerSubmitsWithoutTheWaitingAutoSubmit() throws Exception {
        FindZiActivity find = findingAfterReadingAndLearning();
        // Every question but the last is answered, so the first OK below is clicked without the
        // right option.
        answer(find, find.ziIds.size() - 1);
        find.findViewById(R.id.iv_find_zi_ok).performClick();
        find.findViewById(R.id.iv_find_zi_ok).performClick();
        // The second OK must submit directly and leave no message with what 0 pending on
        // delayHandler.
        assertFalse(find.delayHandler.hasMessages(0));
    }

    @Test
    public void reviewFindingEndsAtTheTestResult() throws Exception {
        Intent review = new Intent(RuntimeEnvironment.getApplication(), FindZiActivity.class).putExtra("for_review", true);
        FindZiActivity find = Robolectric.buildActivity(FindZiActivity.class, review).setup().get();
        answerAll(find);
        Intent result = shadowOf(find).getNextStartedActivity();
        // The result class is named as a string, and its test_zi_json extra must parse to one
        // entry per review question, twelve in all.
        assertEquals("com.melnodex.games.aiword.ui.activity.TestZiResultActivity", result.getComponent().getClassName());
        assertEquals(12, JSON.parseArray(result.getStringExtra("test_zi_json")).size());
    }

    /** The hub of the first book on Home that passes the test, opened as the list opens it. */
    private static PictureBookProgressActivity hubOf(Predicate<PictureBook> which) throws Exception {
        MainActivity main = mainFromTheStart();
        // The BooksFragment is found by its simple class name. Its visible child list is then
        // taken as Home's current list.
        PictureBookListFragment home = (PictureBookListFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals("BooksFragment")).findFirst().get()
                .getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PictureBookListFragment && f.getUserVisibleHint()).findFirst().get();
        // The wait ends only when the list has more than one book, because the tests look past
        // book 1.
        await(() -> home.books.size() > 1);
        // findFirst().get() throws if no loaded book passes the test. The predicate may also
        // change each book it looks at.
        PictureBook book = home.books.stream().filter(which).findFirst().get();
        // The book goes to the hub directly as the picture_book extra, without going through a
        // list click or parcel copy.
        Intent intent = new Intent(main, PictureBookProgressActivity.class).putExtra("picture_book", book);
        return loaded(Robolectric.buildActivity(PictureBookProgressActivity.class, intent).setup().get());
    }

    @Test
    public void aHardBookLeavesTheHubUnlessTheParentPassesTheQuiz() throws Exception {
        // The user knows only book 1's twelve characters, so another book with more than ten
        // unknown characters is expected to exist.
        PictureBookProgressActivity hub = hubOf(book -> book.getUnknownCount() > 10);
        // The negative button of the hard-book dialog leads to the parent's quiz popup rather than
        // closing the hub.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        PopupWindow quiz = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(quiz.isShowing());
        quiz.dismiss();
        // Dismissing the quiz without passing it finishes the hub.
        assertTrue(hub.isFinishing());
    }

    @Test
    public void aUserPastTheFreeReadsWithoutVipIsStoppedBeforeAPaidBook() throws Exception {
        // Three free reads are used up one at a time. Each increment is awaited, so the count
        // reaches 1, 2 and 3 in order.
        for (int i = 1; i <= 3; i++) {
            UserMgr.getIns().updateFreeCount();
            // The lambda needs an effectively final copy of the loop counter.
            int used = i;
            await(() -> UserMgr.getIns().getUser().free.cur == used);
        }
        PictureBookProgressActivity hub = hubOf(book -> {
            // Every book the predicate looks at is marked verified. Only the first book that is
            // not free is chosen.
            book.isVerify = true;
            return !book.forFree;
        });

        hub.findViewById(R.id.cl_book_progress_read).performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip.isShowing());
        assertTrue(shows(vip.getWindow().getDecorView(), hub.getString(R.string.vip_buy_hint)));
        // The VIP dialog replaces the reader, so no screen is started.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }
}
