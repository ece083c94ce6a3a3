/*
 * Robolectric tests that start TestServer once, call freshlySignedUp before each test and then
 * drive the book screens, waiting with await for asynchronous loads to land. The helpers find,
 * shows and list walk the view tree depth first to locate visible text or the shown RecyclerView;
 * firstStar reads a row's progress star. Tests cover the home pager's warning and quiz before a
 * hard book opens, paging, the library jump, collection tabs with progress, the history and
 * favourite screens reached from the mine page, and a single collection screen.
 */
package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.MainScreenTest.mainFromTheStart;
import static com.melnodex.games.aiword.MainScreenTest.onPage;
import static com.melnodex.games.aiword.TestServer.await;
import static com.melnodex.games.aiword.TestServer.freshlySignedUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.games.aiword.ui.activity.collect.CollectBookActivity;
import com.melnodex.games.aiword.ui.activity.favor.MyFavorBookActivity;
import com.melnodex.games.aiword.ui.activity.history.BookHistoryActivity;
import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.model.BookCollect;
import com.melnodex.games.aiword.ui.model.BookProgress;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.view.VerifyView;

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

import java.util.ArrayList;
import java.util.Map;

import app.model.BookPair;
import app.model.JumpLibraryEvent;
import app.net2.ApiService;
import app.net2.NetworkClient;

/** The book lists: home pager, library tab, collections, history and favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class BookListsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void signedUpUser() throws Exception {
        freshlySignedUp(new ArrayList<>());
    }

    /**
     * Depth first, returns the first TextView whose text equals text exactly; only each view's own
     * visibility is checked, and a view that is not VISIBLE hides its whole subtree from the
     * search.
     */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /**
     * Unlike find, uses isShown, which also requires every ancestor to be visible, and returns the
     * first such RecyclerView in depth-first order.
     */
    static RecyclerView list(View view) {
        if (view instanceof RecyclerView && view.isShown())
            return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void homePagerListsTheServerBooksAndAHardBookAsksFirst() throws Exception {
        MainActivity main = mainFromTheStart();
        View root = main.getWindow().getDecorView();
        await(() -> shows(root, "小猫钓鱼") && shows(root, "静夜思"));

        RecyclerView books = list(onPage(main, R.id.view_pager, "BooksFragment"));
        // Position 0 of the books list is the book that brings up the warning dialog; its negative
        // button leads on to the quiz popup.
        books.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.findViewById(R.id.negativeButton).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        VerifyView quiz = popup.getContentView().findViewById(R.id.verify_view);
        // Clicks the option at the index of the quiz's own answer, which must close the popup and
        // start the book screen.
        quiz.gvOptions.performItemClick(null, quiz.options.indexOf(quiz.answer), 0);
        assertFalse(popup.isShowing());
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals("com.melnodex.games.aiword.ui.activity.PictureBookProgressActivity", book.getComponent().getClassName());
        assertTrue(book.hasExtra("picture_book"));
    }

    @Test
    public void laterPagesOfABookListAreAppended() throws Exception {
        MainActivity main = mainFromTheStart();
        await(() -> shows(main.getWindow().getDecorView(), "静夜思"));
        androidx.fragment.app.Fragment home = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals("BooksFragment")).findFirst().get();
        app.works.PictureBookListFragment list = (app.works.PictureBookListFragment) home.getChildFragmentManager()
                .getFragments().stream().filter(f -> f instanceof app.works.PictureBookListFragment && f.getUserVisibleHint())
                .findFirst().get();
        ((app.ui.ListPresenter) list.loader).pageSize = 2;
        // With the page size cut to 2, six books in both the list and the adapter can only come
        // from later pages appended to the first, and the first title must stay in front.
        list.loader.load(true);
        await(() -> list.books.size() == 6 && list.pictureBookAdapter.getDataCount() == 6);
        assertEquals("小猫钓鱼", list.books.get(0).title);
    }

    @Test
    public void libraryTabShowsTheServerTabsAndFollowsTheJump() throws Exception {
        MainActivity main = mainFromTheStart();
        EventBus.getDefault().post(new JumpLibraryEvent(105));
        // The jump event must move main_pager to item 3, the page that hosts LibraryTabFragment.
        await(() -> ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem() == 3);
        View library = onPage(main, R.id.view_pager, "LibraryTabFragment");
        await(() -> shows(library, "静夜思"));
    }

    /** The drawable of the first progress star on the row that holds this view. */
    static int firstStar(View view) {
        // Climbs parent by parent from the matched text until it reaches a view containing
        // ll_progress, the star row of that book.
        while (view.findViewById(R.id.ll_progress) == null)
            view = (View) view.getParent();
        ImageView star = (ImageView) ((ViewGroup) view.findViewById(R.id.ll_progress)).getChildAt(0);
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void collectionsListTheirBooks() throws Exception {
        MainActivity main = mainFromTheStart();
        // The view tagged 3 opens the library page; the first collection and its books load there.
        main.getWindow().getDecorView().findViewWithTag(3).performClick();
        View library = onPage(main, R.id.view_pager, "LibraryTabFragment");
        await(() -> shows(library, "动物") && shows(library, "小猫钓鱼"));
        // A book of another collection must not show until its tab is chosen.
        assertFalse(shows(library, "大山和小河"));
        PictureBook read = new PictureBook();
        read.bid = 1;
        // A READ BookPair for bid 1 must turn that book's first star into ic_star_passed; the
        // awaited row is found by its title.
        EventBus.getDefault().post(new BookPair(BookProgress.READ, read));
        await(() -> firstStar(find(library, "小猫钓鱼")) == R.drawable.ic_star_passed);

        // Choosing the second collection's label brings its book into the list.
        find(library, "自然").performClick();
        await(() -> shows(library, "大山和小河"));
    }

    @Test
    public void historyAndFavouritesOpenFromMineWithTheirBooks() throws Exception {
        // Reading a book and liking it are the book screens' jobs ([G]); here the server is told
        // through the same API.
        ApiService api = NetworkClient.getRetrofit().create(ApiService.class);
        Map<String, Object> history = NetworkClient.buildCommonParams();
        history.put("bid", 1);
        history.put("type", "add");
        // execute runs synchronously, so the server holds the history entry before the main screen
        // starts.
        api.queryHistory(history).execute();
        Map<String, Object> favor = NetworkClient.buildCommonParams();
        favor.put("bid", 1);
        favor.put("favor", 1);
        api.queryFavor(favor).execute();

        MainActivity main = mainFromTheStart();
        // The view tagged 4 opens the page hosting MineFragment, whose grid gv_btns holds the
        // entries tried below.
        main.getWindow().getDecorView().findViewWithTag(4).performClick();
        GridView items = onPage(main, R.id.gv_btns, "MineFragment");
        for (int item : new int[]{4, 1}) {
            // Grid item 4 must start BookHistoryActivity and item 1 MyFavorBookActivity; each
            // started intent is then built into that screen so it loads its list.
            items.performItemClick(null, item, item);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(item == 4 ? BookHistoryActivity.class.getName() : MyFavorBookActivity.class.getName(),
                    next.getComponent().getClassName());
            Class<? extends Activity> type = item == 4 ? BookHistoryActivity.class : MyFavorBookActivity.class;
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            await(() -> shows(screen.getWindow().getDecorView(), "小猫钓鱼"));
            // Only history rows are checked for a background on the label reading 刚刚.
            if (item == 4)
                assertNotNull(find(screen.getWindow().getDecorView(), "刚刚").getBackground());
        }
    }

    @Test
    public void aCollectionOpensAsItsOwnList() throws Exception {
        BookCollect collect = new BookCollect();
        // The collection is passed as the collect extra with only its cid set, so the screen must
        // load the books from the server by that id.
        collect.cid = 31;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectBookActivity.class).putExtra("collect", collect);
        Activity screen = Robolectric.buildActivity(CollectBookActivity.class, intent).setup().get();
        await(() -> shows(screen.getWindow().getDecorView(), "小马过河"));
    }
}
