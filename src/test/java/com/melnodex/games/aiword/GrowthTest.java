/*
 * Robolectric tests open the growth chart, another author's growth page, honours and awards. Each
 * test runs on a user prepared by BookPathTest.knowingMostOfBook1 against the shared test server.
 * Screens are reached by clicks on MainActivity or on a work's player, picked up with
 * BookPathTest.next and checked once their asynchronous data has arrived.
 */
package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.MainScreenTest.mainFromTheStart;
import static com.melnodex.games.aiword.MainScreenTest.onPage;
import static com.melnodex.games.aiword.TestServer.await;
import static com.melnodex.games.aiword.TestServer.signedUp;
import static com.melnodex.games.aiword.BookListsTest.shows;
import static com.melnodex.games.aiword.BookPathTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.melnodex.games.aiword.ui.activity.MyAwardActivity;
import com.melnodex.games.aiword.ui.activity.MyHonorActivity;
import com.melnodex.games.aiword.ui.activity.PlayRecordBookActivity;
import com.melnodex.games.aiword.ui.activity.grow.OtherRecordGrowActivity;
import com.melnodex.games.aiword.ui.activity.grow.ValmeLorActivity;
import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.ui.user.UserMgr;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The growth chart, another user's growth, honours and awards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class GrowthTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void signedUpUser() throws Exception {
        BookPathTest.knowingMostOfBook1();
    }

    private static void tap(View view, float x, float y) {
        // The up event comes 50 ms after the down event at the same point, so the chart treats the
        // pair as a tap. Coordinates are relative to the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void homesGrowthEntryChartsTheServersFiguresForAllDaysAndThirty() throws Exception {
        MainActivity main = mainFromTheStart();
        onPage(main, R.id.cl_user_rank, "BooksFragment").performClick();
        ValmeLorActivity growth = next(main, ValmeLorActivity.class);
        LineChart chart = growth.findViewById(R.id.chart_month);
        await(() -> chart.getData() != null && chart.getData().getEntryCount() > 0);

        // A tap at the chart's centre selects a value and shows the popup with the known count.
        tap(chart, chart.getWidth() / 2f, chart.getHeight() / 2f);
        TextView known = growth.findViewById(R.id.tv_know_count);
        assertEquals(View.VISIBLE, growth.findViewById(R.id.cl_chart_pop).getVisibility());
        // The user knows twelve characters, so the popup reads 识字量：12.
        assertEquals("识字量：12", known.getText().toString());

        // Switching to all days loads allRecord and clears monthSelected. The chart then holds two
        // data sets.
        growth.findViewById(R.id.tv_chat_all).performClick();
        await(() -> growth.allRecord != null);
        assertEquals(false, growth.monthSelected);
        assertEquals(2, chart.getData().getDataSets().size());
    }

    @Test
    public void anAuthorsGrowthAndWorksOpenFromTheirWork() throws Exception {
        RecordBook work = WorksTest.published();
        // The author's name is saved before logging out, because the later check looks for it on
        // the other user's page.
        String author = UserMgr.getIns().getUser().name;
        UserMgr.getIns().logoutUser();
        // A second user with no known characters views the author's work.
        signedUp(new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayRecordBookActivity.class).putExtra("record_book", work);
        PlayRecordBookActivity player = Robolectric.buildActivity(PlayRecordBookActivity.class, intent).setup().get();
        // Clicking the player's view_event opens the author's growth page, which shows the
        // author's name and the work's book title.
        player.findViewById(R.id.view_event).performClick();
        OtherRecordGrowActivity other = next(player, OtherRecordGrowActivity.class);
        await(() -> shows(other.getWindow().getDecorView(), author) && shows(other.getWindow().getDecorView(), "小猫钓鱼"));
        LineChart chart = other.findViewById(R.id.chart_month);
        assertTrue(chart.getData().getEntryCount() > 0);
    }

    @Test
    public void honoursShowTheTasksOfTheNextLevel() throws Exception {
        MainActivity main = mainFromTheStart();
        // The view tagged with the Integer 4 is clicked first, so that the MineFragment page is
        // shown before its grid is used.
        main.getWindow().getDecorView().findViewWithTag(4).performClick();
        ((android.widget.GridView) onPage(main, R.id.gv_btns, "MineFragment")).performItemClick(null, 6, 6);
        MyHonorActivity honour = next(main, MyHonorActivity.class);
        // The next level lists a task to record one work, and this user has done 0 of 1.
        await(() -> shows(honour.getWindow().getDecorView(), "录制作品1篇"));
        assertTrue(shows(honour.getWindow().getDecorView(), "完成0/1"));
    }

    @Test
    public void awardsShowTheTwentyLevelCards() throws Exception {
        MainActivity main = mainFromTheStart();
        main.getWindow().getDecorView().findViewWithTag(4).performClick();
        onPage(main, R.id.ll_award_count, "MineFragment").performClick();
        MyAwardActivity awards = next(main, MyAwardActivity.class);
        await(() -> awards.awardList.getAdapter() != null);
        // The award list has twenty cards, one for each level.
        assertEquals(20, awards.awardList.getAdapter().getItemCount());
    }
}
