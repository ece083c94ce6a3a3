/*
 * Robolectric tests that drive the widget library's components inside one set-up Activity: a
 * builder-made CustomDialog, a DuoDialog inflated from attributes and shown through
 * DuoDialogUtils, the pull-to-refresh LatestListView, and a SideIndexHelper that jumps a ListView
 * to a section. Callbacks append to the shared calls list, and the tests compare its string form,
 * so the order in which callbacks fire is part of what is checked. Work that the widgets post to
 * the main looper only runs when a test idles the Robolectric looper. That includes load-more,
 * delayed header hiding and list jumps.
 */
package com.melnodex.games.aiword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melnodex.lib.R;
import com.melnodex.ui.widget.LatestListView;
import com.melnodex.ui.widget.SideIndexHelper;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dialog.CustomDialog;
import dialog.DialogButton;
import dialog.DuoDialogUtils;

/** The widget library: CustomDialog, DuoDialog through DuoDialogUtils, LatestListView, SideIndexHelper. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh resumed Activity
     * and an empty calls list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    /**
     * The helper gives down time, event time and meta state all 0, and only the action and
     * position vary. The events are never recycled.
     */
    private static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void customDialogShowsItsMessageAndThePositiveButtonCallsTheListener() {
        // No negative button is set, so the dialog is expected to hide that button.
        new CustomDialog.Builder(activity).setTitle("提示").setMessage("要退出吗？")
                .setPositiveButton("退出", (d, which) -> calls.add("positive " + which)).create().show();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("要退出吗？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.negativeButton).getVisibility());
        dialog.findViewById(R.id.positiveButton).performClick();
        // The listener receives DialogInterface.BUTTON_POSITIVE (-1) as which, so the list reads
        // "[positive -1]".
        assertEquals("[positive " + DialogInterface.BUTTON_POSITIVE + "]", calls.toString());
    }

    @Test
    public void duoDialogFromAttributesShowsThroughDuoDialogUtilsAndItsButtonCallsBack() {
        // The ddlg_buttons value "ok" shows only the OK button, which is why cancelButton is
        // expected to be GONE.
        DuoDialog dialog = new DuoDialog(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ddlg_buttons, "ok").addAttribute(R.attr.ddlg_content, "内容").build());
        assertEquals(View.GONE, dialog.cancelButton.getVisibility());
        assertEquals("内容", dialog.contentView.getText().toString());
        // The dialog gets id 7 and becomes the content view so that
        // DuoDialogUtils.attach(activity, 7) can find it by id. It is dismissed first, so the
        // isShowing check below proves that showDefault showed it.
        dialog.setId(7);
        dialog.dismiss();
        activity.setContentView(dialog);

        DuoDialogUtils.attach(activity, 7).showDefault("提示", "要退出吗？", new DialogButton("退出", v -> calls.add("exit")));
        assertTrue(dialog.isShowing());
        assertEquals("提示", dialog.titleView.getText().toString());
        assertEquals("退出", dialog.okButton.getText().toString());
        dialog.okButton.performClick();
        assertEquals("[exit]", calls.toString());
        // One OK click both runs the DialogButton's action and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void latestListViewRefreshesWhenPulledAndAsksForMoreAtTheEnd() {
        LatestListView list = new LatestListView(activity);
        list.setOnRefreshListener(() -> calls.add("refresh"));
        list.setOnLoadMoreListener(() -> calls.add("more"));
        list.setCanLoadMore(true);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"一", "二"}));
        activity.setContentView(list);
        // Idling runs the first layout. With both rows on screen the list's end is reached, so
        // load-more fires once before any touch.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[more]", calls.toString());

        // A drag from y 0 to 3 × headerHeight + 30 is followed by release. With a 60 px header,
        // for example, the finger ends at y 210, a pull well past the header's height, so
        // releasing starts a refresh.
        list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 0));
        list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10));
        list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 3 * list.headerHeight + 30));
        list.onTouchEvent(touch(MotionEvent.ACTION_UP, 10, 3 * list.headerHeight + 30));
        assertEquals("[more, refresh]", calls.toString());
        // The header handed out for customising is the one the list shows.
        assertEquals("正在刷新...", ((TextView) list.getHeaderLayout().findViewById(R.id.head_tipsTextView)).getText().toString());
        // Another list does not reset this one's state.
        new LatestListView(activity);
        // Constructing a second LatestListView must leave this list's state at STATE_REFRESHING.
        assertEquals(LatestListView.STATE_REFRESHING, list.state);
        list.finishRefresh(true);
        // A refresh that ends at once keeps its header 700 ms more, without holding the UI thread.
        assertEquals(0, list.headerLayout.getPaddingTop());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // After 700 ms the top padding returns to -headerHeight, which hides the header above the
        // first row.
        assertEquals(-list.headerHeight, list.headerLayout.getPaddingTop());
    }

    /** An adapter of 60 rows in three sections of 20. */
    static class Sections extends ArrayAdapter<String> implements SectionIndexer {
        /**
         * The adapter holds rows 0 to 59, and the index methods below split them into sections of
         * 20.
         */
        Sections(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1);
            for (int i = 0; i < 60; i++) add("row " + i);
        }
        @Override public Object[] getSections() { return new String[]{"A", "B", "C"}; }
        /**
         * Section 2 ("C") starts at 2 × 20 = 40.
         */
        @Override public int getPositionForSection(int section) { return section * 20; }
        /**
         * Integer division puts position 45 in section 45 / 20 = 2.
         */
        @Override public int getSectionForPosition(int position) { return position / 20; }
    }

    @Test
    public void sideIndexJumpsTheListToTheTouchedSection() {
        ListView list = new ListView(activity);
        list.setAdapter(new Sections(activity));
        activity.setContentView(list);
        SideIndexHelper index = new SideIndexHelper(activity, list);
        index.setSize(480, 600, 0, 0);
        // The touch is near the bottom-right corner of the 480 × 600 area and is expected to pick
        // the last of the three sections, C. Its first row is getPositionForSection(2) = 40.
        assertTrue(index.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 470, 590)));
        // The jump only shows in getFirstVisiblePosition after the looper has run the list's
        // pending layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, list.getFirstVisiblePosition());
    }
}
