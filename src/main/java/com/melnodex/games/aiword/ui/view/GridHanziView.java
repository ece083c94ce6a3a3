/*
 * Lays out a sentence's characters as a grid of item views inside a lockable scroll view and
 * sweeps a reading highlight across them in time with audio. setSentence picks row and column
 * counts that fit maxHeight, and rebuildGrid fills the grid from a pool of reused item views and
 * wires clicks. startAutoScroll runs a 50 ms timer whose task works on the UI thread. Each tick
 * converts playTime into a fractional character index through per-character start and end times,
 * paints per-cell progress, and scrolls one row when the highlight passes mid-view. Entries of -1
 * in textIdArr mark non-Hanzi characters, which never get progress and are skipped when progress
 * is mapped to cells.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.ui.model.ZiAudioTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util.ScreenUtils;

public class GridHanziView extends ConstraintLayout {
    public OnHanziClickListener listener;
    public int rowCount = 1;
    public int columnCount = 5;
    public Sentence sentence;
    public String text;
    public List<Integer> knownIds;
    /**
     * Accumulated playback milliseconds: each timer tick adds 50, and stopAutoScroll adds the time
     * since the last tick.
     */
    public int playTime = 0;
    public boolean autoScrolling = false;
    public Timer timer = null;
    /**
     * Wall-clock time of the latest tick, or 0 when idle.
     */
    public long playStartTime = 0;
    /**
     * Count of Hanzi passed, with the fraction giving progress through the current one; e.g. 2.5
     * means halfway through the third Hanzi, not counting non-Hanzi.
     */
    public float progress = 0;
    /**
     * Number of -1 entries in the whole sentence, used by updatePlayProgress to detect the end;
     * some methods shadow it with a local count.
     */
    public int nonHanziCount = 0;
    public int maxColumnCount = 10;
    public int minColumnCount = 5;
    public int maxHeight = 200;
    public GridLayout gridLayout;
    public CustomScrollView scrollView;
    public float spacing = 8f;
    public int itemMarginDp = 8;
    public int textSizeBase = 36;
    /**
     * Pool of detached item views: getItemView takes from the front and rebuildGrid returns the
     * current cells to it.
     */
    public List<View> recycledItems = new ArrayList<>();
    public int lastScrollY = -1;
    /**
     * True from the start of a row scroll until ScrollTask sees the scroll position stop; while
     * true, checkAutoScroll does nothing.
     */
    public boolean scrollingToNext = false;

    public GridHanziView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public GridHanziView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GridHanziView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Side padding shrinks as columns are added: on phones 20 dp at minColumnCount minus 2 dp per
     * extra column (8 columns gives 14 dp), and on tablets twice that.
     */
    private float getPadding() {
        if (ScreenUtils.isPad(getContext())) {
            return ScreenUtils.dpToPx(getContext(), 40 - (4 * (columnCount - minColumnCount)));
        } else {
            return ScreenUtils.dpToPx(getContext(), 20 - (2 * (columnCount - minColumnCount)));
        }
    }

    public void setSentence(Sentence sentence, List<Integer> knownIds, GridHanziView.OnHanziClickListener listener) {
        this.sentence = sentence;
        this.knownIds = knownIds;
        this.listener = listener;
        nonHanziCount = 0;
        rowCount = 1;
        // calcItemRowAndColumn only grows the counts, so they are reset to one row of
        // minColumnCount first.
        columnCount = minColumnCount;
        calcItemRowAndColumn();
        for (int i = 0; i < sentence.textIdArr.length; i++) {
            if (sentence.textIdArr[i] == -1) {
                nonHanziCount++;
            }
        }
        text = sentence.text;
        rebuildGrid();
        // Stopping adds elapsed time to playTime, which the following line discards, so the new
        // sentence starts from zero.
        stopAutoScroll();
        playTime = 0;
        progress = 0;
        playStartTime = 0;
    }

    public Sentence getSentence() {
        return sentence;
    }


    public final void initViews(Context context) {
        if (ScreenUtils.isPad(context)) {
            textSizeBase = 50;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.view_grid_hanzi, this, true);
        gridLayout = v.findViewById(R.id.gl_hanzi);
        scrollView = v.findViewById(R.id.scroll_view);
        // pre-inflate item views for reuse
        for (int i = 0; i < 60; i++) {
            View recycledItem = LayoutInflater.from(context).inflate(R.layout.item_zi, null, false);
            recycledItems.add(recycledItem);
        }


    }

    public final void rebuildGrid() {
        if (sentence == null || gridLayout == null) return;

        // Current cells return to the pool in order before removal, so populateGrid reuses them.
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            View child = gridLayout.getChildAt(i);
            recycledItems.add(child);
        }
        gridLayout.removeAllViews();
        populateGrid();

        // Base 36 (50 on tablets) minus 2 per column above the minimum, e.g. 7 columns give 32.
        int finalTextSize = getTextSize();

        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            View child = gridLayout.getChildAt(i);
            ProgressTextView progressTextView = child.findViewById(R.id.tv_hanzi);
            ImageView bgImage = child.findViewById(R.id.iv_hanzi_bg);
            int index = i;
            progressTextView.setTextSize(ScreenUtils.spToPx(getContext(), finalTextSize));

            if (!TextUtils.isEmpty(text) && i < text.length()) {
                progressTextView.setText("" + text.charAt(i));
                // textIdArr is indexed by character position, so it must be at least as long as
                // text.
                int textId = sentence.textIdArr[index];
                if (isUnlearned(textId)) {
                    bgImage.setImageResource(R.drawable.bg_hanzi_known);
                } else {
                    bgImage.setImageResource(R.drawable.bg_hanzi_unknown);
                }
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on non-Hanzi cells do nothing. Otherwise, if playback has advanced,
                        // it is stopped and every cell is cleared before this cell is shown full
                        // and its id is reported.
                        if (textId != -1) {
                            if (progress > 0) {
                                stopAutoScroll();
                                resetProgress();
                            }
                            progressTextView.setProgress(1);
                            if (GridHanziView.this.listener != null) {
                                GridHanziView.this.listener.onHanziClick(textId);
                            }
                        }
                    }
                });
            } else {
                // Cells past the end of the text stay blank and cannot be clicked.
                progressTextView.setText(null);
                bgImage.setImageResource(R.drawable.bg_hanzi_known);
                child.setOnClickListener(null);
            }
        }
    }

    /**
     * True for -1, for a null or empty known list, and for any id absent from the list; the lookup
     * is a linear scan.
     */
    public final boolean isUnlearned(int textId) {
        if (textId == -1) return true;
        if (knownIds == null || knownIds.size() == 0) {
            return true;
        }
        for (int i = 0; i < knownIds.size(); i++) {
            if (knownIds.get(i) == textId) return false;
        }
        return true;
    }

    public void clearRecycledItems() {
        recycledItems.clear();
    }

    private View getItemView() {
        if (recycledItems.size() > 0) {
            View view = recycledItems.remove(0);
            return view;
        } else {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_zi, null, false);
        }
    }

    public final void populateGrid() {
        float itemSize = calcItemSize();

        float itemMargin = getItemMargin();
        float topMargin = getTopMargin();
        gridLayout.setColumnCount(columnCount);
        // rowCount × columnCount cells are made, which can exceed the text length; the extra cells
        // are blank.
        for (int i = 0; i < columnCount * rowCount; i++) {
            View child = getItemView();
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            gridLayout.addView(child, layoutParams);
            layoutParams.width = (int) itemSize;
            layoutParams.height = (int) itemSize;
            // The first cell of each row takes the side padding as its left margin instead of the
            // item gap; only rows after the first get a top margin.
            if (i % columnCount != 0) {
                layoutParams.leftMargin = (int) itemMargin;
            } else {
                layoutParams.leftMargin = (int) getPadding();
            }
            if (i >= columnCount) {
                layoutParams.topMargin = (int) topMargin;
            } else {
                layoutParams.topMargin = 0;
            }

            ProgressTextView progressTextView = child.findViewById(R.id.tv_hanzi);
            if (!TextUtils.isEmpty(text) && i < text.length()) {
                progressTextView.setText("" + text.charAt(i));
            } else {
                progressTextView.setText(null);
            }
        }
        int gridHeight = (int) calcGridHeight(itemSize, topMargin);
        // A grid shorter than maxHeight lets the scroll view wrap it; otherwise the scroll view is
        // capped at maxHeight and the rows scroll.
        if (maxHeight > gridHeight) {
            scrollView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        } else {
            scrollView.getLayoutParams().height = maxHeight;
        }

        scrollView.scrollTo(0, 0);
    }

    // grows rows while they fit in maxHeight, then columns up to maxColumnCount
    public final void calcItemRowAndColumn() {
        // Each recursive step recomputes the item size, which shrinks as columns grow, so a row
        // that did not fit may fit after widening. E.g. 12 characters with room: 1×5, then 2×5,
        // then 3×5 stops. At maxColumnCount the rows are forced to ceil(length/columns), e.g. 23
        // characters at 10 columns give 3 rows, even past maxHeight.
        int size = sentence.text.length();
        boolean cannotFilled = rowCount * columnCount < size;
        if (cannotFilled) {
            float topMargin = getTopMargin();
            float itemSize = calcItemSize();
            float gridHeight = calcGridHeight(itemSize, topMargin);
            // A further row and its top margin must fit strictly inside the space left under
            // maxHeight.
            boolean lessThanMax = maxHeight - gridHeight > itemSize + topMargin;
            if (lessThanMax) {
                rowCount++;
                calcItemRowAndColumn();
            } else {
                boolean reachMaxColumn = columnCount < maxColumnCount;
                if (reachMaxColumn) {
                    columnCount++;
                    calcItemRowAndColumn();
                } else {
                    rowCount = (int) Math.ceil((double) sentence.text.length() / (double) columnCount);
                }
            }

        }
        Log.i("calItemRowAndColumn", rowCount + "  " + columnCount);
    }

    public final float calcGridHeight(float itemSize, float topMargin) {
        // Rows of items plus the gaps between them; e.g. 3 rows of 100 px with 8 px gaps give 316.
        return itemSize * rowCount + topMargin * (rowCount - 1);
    }

    public final float calcItemSize() {
        float itemMargin = getItemMargin();
        int contentWidth = (int) (gridLayout.getWidth() - getPadding() * 2);
        // Gaps come out of the width left after padding. E.g. grid 1080 px, padding 60 px per
        // side, gap 24 px, 5 columns: 960 − 96 = 864, so items are 172.8 px.
        float itemSize = (contentWidth - (itemMargin * (columnCount - 1))) / columnCount;
        Log.i("calItemSize", itemMargin + "  " + itemSize + "  " + columnCount + "  " + gridLayout.getWidth());
        return itemSize;
    }

    private float getItemMargin() {
        // 8 dp minus 2 dp per extra column, never below 2 dp; e.g. 8 columns give 2 dp.
        float margin = itemMarginDp - 2 * (columnCount - minColumnCount);
        if (margin < 2) {
            margin = 2;
        }
        return ScreenUtils.dpToPx(getContext(), margin);
    }

    private float getTopMargin() {
        if (ScreenUtils.isPad(getContext())) {
            return ScreenUtils.dpToPx(getContext(), 16);
        } else {
            return ScreenUtils.dpToPx(getContext(), 8);
        }
    }

    private int getTextSize() {
        return textSizeBase - 2 * (columnCount - minColumnCount);
    }

    public final void scrollToNextRow() {
        float itemSize = calcItemSize();
        float topMargin = getTopMargin();
        // Scrolls down by one row pitch (item plus top margin) over 1000 ms.
        scrollView.scrollByAnimated(0, (int) (itemSize + topMargin), 1000);
    }


    private int getTopIndex() {
        float itemSize = calcItemSize();
        float topMargin = getTopMargin();
        // Index of the topmost visible row, found by integer division of the scroll offset by the
        // row pitch.
        return (int) (scrollView.getScrollY() / (itemSize + topMargin));
    }

    private int getVisualRowCount() {
        float itemSize = calcItemSize();
        float topMargin = getTopMargin();
        // Number of whole rows that fit in the scroll view's height.
        return (int) (scrollView.getHeight() / (itemSize + topMargin));
    }

    // scrolls one row down once the highlighted character passes the middle of the visible area
    public final void checkAutoScroll() {
        // Runs only when the grid is at least maxHeight tall.
        if (gridLayout.getHeight() >= maxHeight) {
            if (scrollingToNext) return;
            int highLightIndex = 0;
            int nonHanziCount = 0;
            // Finds the cell whose index equals the whole part of progress plus the non-Hanzi
            // cells before it. E.g. textIdArr [5,-1,7,9] with progress 1.4: cell 1 is non-Hanzi,
            // then cell 2 equals 1+1. If nothing matches, the index stays 0.
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                int zi = i < sentence.textIdArr.length ? sentence.textIdArr[i] : -1;
                if (zi == -1) {
                    nonHanziCount++;
                } else {
                    if (i == (int) progress + nonHanziCount) {
                        highLightIndex = i;
                        break;
                    }
                }
            }
            int rowIndex = highLightIndex / columnCount;
            int visualRowCount = getVisualRowCount();
            // E.g. 3 visible rows with the top row at 0: this triggers once the highlight reaches
            // row 2.
            if (rowIndex > getTopIndex() + visualRowCount / 2) {
                scrollingToNext = true;
                lastScrollY = -1;
                scrollToNextRow();
            }
        }
    }

    /**
     * Stops playback, marks every Hanzi cell full and every non-Hanzi cell empty; cells beyond
     * textIdArr count as non-Hanzi.
     */
    public void refreshProgress() {
        stopAutoScroll();
        if (gridLayout != null) {
            int nonHanziCount = 0;
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                View child = gridLayout.getChildAt(i);
                int zi = i < sentence.textIdArr.length ? sentence.textIdArr[i] : -1;
                ProgressTextView progressTextView = child.findViewById(R.id.tv_hanzi);
                if (zi == -1) {
                    progressTextView.setProgress(0);
                    nonHanziCount++;
                } else {
                    progressTextView.setProgress(1);
                }
            }
        }
    }

    // maps the elapsed play time onto a fractional character index using the per-character audio times
    public final void updatePlayProgress() {
        // E.g. times (0–300) and (400–700): playTime 550 gives 1 + 150/300 = 1.5, and playTime 350
        // falls in the gap, so it snaps to 1. Past the last end it gives the list size, and before
        // the first start it gives 0. An empty list leaves 0.
        float newProgress = 0;
        int et = 0;
        for (int i = 0; i < sentence.ziAudioTimeList.size(); i++) {
            ZiAudioTime ziAudioTime = sentence.ziAudioTimeList.get(i);
            if (i == 0 && ziAudioTime.st > playTime) {
                newProgress = 0;
                break;
            }
            if (ziAudioTime.st <= playTime && ziAudioTime.et >= playTime) {
                newProgress = i + (float) (playTime - ziAudioTime.st) / (float) (ziAudioTime.et - ziAudioTime.st);
                break;
            }
            if (i == sentence.ziAudioTimeList.size() - 1 && ziAudioTime.et < playTime) {
                newProgress = sentence.ziAudioTimeList.size();
                break;
            }
            if (ziAudioTime.st > playTime && et < playTime) {
                newProgress = i;
                break;
            }
            et = ziAudioTime.et;
        }
        progress = newProgress;
        // Playback ends once Hanzi progress plus non-Hanzi count reaches the text length.
        if (progress + nonHanziCount >= text.length()) {
            stopAutoScroll();
        }
    }

    /**
     * Cells before the current one are full, the current one gets the fraction, and later ones are
     * empty. E.g. [5,-1,7,9] with progress 1.5: cell 0 is 1, cell 1 is 0, cell 2 gets 1.5 − 2 + 1
     * = 0.5, and cell 3 is 0.
     */
    public final void updateProgressViewsByIndex() {
        if (gridLayout != null) {
            int nonHanziCount = 0;
            for (int i = 0; i < gridLayout.getChildCount(); i++) {
                View child = gridLayout.getChildAt(i);
                int zi = i < sentence.textIdArr.length ? sentence.textIdArr[i] : -1;
                ProgressTextView progressTextView = child.findViewById(R.id.tv_hanzi);
                if (zi == -1) {
                    progressTextView.setProgress(0);
                    nonHanziCount++;
                } else {
                    if (i < (int) progress + nonHanziCount) {
                        progressTextView.setProgress(1);
                    } else if (i == (int) progress + nonHanziCount) {
                        progressTextView.setProgress(progress - i + nonHanziCount);
                    } else {
                        progressTextView.setProgress(0);
                    }
                }
            }
        }
    }

    /**
     * Restarts the timer with its first tick after 50 ms, returns to the top and locks user
     * dragging. playTime is not cleared, so playback resumes unless resetProgress ran first.
     */
    public void startAutoScroll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new GridHanziView.ScrollTask(), 50, 50);
        scrollView.stopScroll();
        scrollView.scrollTo(0, 0);
        scrollView.setCanScroll(false);
        autoScrolling = true;
    }

    /**
     * Returns the first Hanzi cell, or the first cell if there is none, or null for an empty grid.
     */
    public View getHintItem() {
        if (gridLayout.getChildCount() > 0) {
            for (int i = 0; i < sentence.textIdArr.length; i++) {
                if (sentence.textIdArr[i] != -1) {
                    return gridLayout.getChildAt(i);
                }
            }
            return gridLayout.getChildAt(0);
        } else {
            return null;
        }
    }

    /**
     * Safe to call repeatedly: the timer is cancelled once, elapsed time is folded in only while
     * playStartTime is set, and dragging is unlocked.
     */
    public void stopAutoScroll() {
        autoScrolling = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (playStartTime != 0) {
            playTime += (System.currentTimeMillis() - playStartTime);
            playStartTime = 0;
        }
        scrollView.setCanScroll(true);
    }

    /**
     * Clears time and cell progress but leaves any running timer going.
     */
    public void resetProgress() {
        playTime = 0;
        progress = 0;
        playStartTime = 0;
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            View child = gridLayout.getChildAt(i);
            ProgressTextView progressTextView = child.findViewById(R.id.tv_hanzi);
            progressTextView.setProgress(0);
        }
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public class ScrollTask extends TimerTask {
        @Override
        public void run() {
            // Timer runs on a background thread, so the tick work is posted to the UI thread,
            // where the views are touched.
            GridHanziView.this.post(new Runnable() {
                @Override
                public void run() {
                    // the row scroll is finished once the scroll position stops changing
                    if (scrollingToNext) {
                        int top = scrollView.getScrollY();
                        if (lastScrollY == top) {
                            scrollingToNext = false;
                            lastScrollY = -1;
                        }
                        lastScrollY = top;
                    }
                    // Time advances by a fixed 50 ms per tick rather than by measured elapsed
                    // time.
                    playTime += 50;
                    playStartTime = System.currentTimeMillis();
                    updatePlayProgress();
                    updateProgressViewsByIndex();
                    checkAutoScroll();
                }
            });
        }
    }

    /**
     * Receives the id of the tapped Hanzi cell; taps on -1 cells are never reported.
     */
    public interface OnHanziClickListener {
        void onHanziClick(int textId);
    }
}
