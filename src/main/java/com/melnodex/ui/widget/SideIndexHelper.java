/*
 * Draws a vertical strip of section labels at the right edge of a ListView and turns touches on it
 * into jumps in the list. setSize must run before draw, isInside, getSectionForY or touch
 * handling, because indexRect is only built there. setAdapter caches the labels from an adapter
 * that implements SectionIndexer. onTouchEvent maps the touch's Y to a label slot through
 * getSectionForY and moves the list to the position the indexer returns for that section. draw
 * paints the strip and its labels, plus a large centred bubble showing the selected label whenever
 * selectedIndex is non-negative.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class SideIndexHelper {

    /**
     * Pixels per dp; scales the column width, the paddings and the bubble corner radius.
     */
    public final float density;
    /**
     * Used for text sizes so the labels follow the user's font scale.
     */
    public final float scaledDensity;

    /**
     * The width of the index column
     */
    public final float columnWidth;
    /**
     * The padding around the index bar
     */
    public final float verticalPadding;
    /**
     * The padding of a single bubble
     */
    public final float bubblePadding;

    /**
     * Set by setState to 0 when hidden and 1 when shown; draw multiplies it into paint alpha
     * values.
     */
    public float alpha = 1f;

    /**
     * Indicates the height and width of the view
     */
    public int height, width;
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWN = 1;
    /**
     * Starts visible, so a new helper draws as soon as it has a size.
     */
    public int state = STATE_SHOWN;
    /**
     * Current selected index
     */
    public int selectedIndex = -1;

    /**
     * Labels use defaultTextColor while nothing is selected; during a selection the picked label
     * uses activeTextColor and the others use inactiveTextColor. The strip is filled with
     * trackColor when idle and with bubbleColor during a selection.
     */
    public int defaultTextColor;
    public int inactiveTextColor;
    public int activeTextColor;
    public int trackColor;
    public int bubbleColor;

    /**
     * Is user dragging?
     */
    public boolean dragging = false;

    /**
     * Total area of index
     */
    public RectF indexRect;

    /**
     * The list is needed for jumps and for invalidate calls. sectionIndexer and sections are both
     * null when the adapter does not implement SectionIndexer.
     */
    public ListView listView = null;
    public SectionIndexer sectionIndexer = null;
    public String[] sections = null;

    /**
     * Reads the list's adapter only once here, so an adapter set on the list later must be passed
     * to setAdapter. listView must not be null.
     */
    public SideIndexHelper(Context context, ListView listView) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        this.listView = listView;
        setAdapter(this.listView.getAdapter());

        // 15 dp wide; at density 2 this is 30 px.
        this.columnWidth = 15 * density;
        this.verticalPadding = 5 * density;
        this.bubblePadding = 5 * density;

        this.defaultTextColor = Color.GRAY;
        this.inactiveTextColor = Color.WHITE;
        this.activeTextColor = 0xFF004488;
        this.trackColor = Color.TRANSPARENT;
        this.bubbleColor = Color.BLACK;
    }

    /**
     * Hide indexbar
     */
    public void hide() {
        setState(STATE_HIDDEN);
    }

    /**
     * Show indexbar
     */
    public void show() {
        setState(STATE_SHOWN);
    }

    /**
     * To determine whether the XY coordinate point is within the translucent
     * index bar
     */
    public final boolean isInside(float x, float y) {
        // Only the left edge is tested on X, so any point right of the strip's left edge counts as
        // inside. Fails if setSize has not yet created indexRect.
        return x >= indexRect.left && y >= indexRect.top
                && y <= indexRect.top + indexRect.height();
    }

    /**
     * Drawing index bar
     */
    public void draw(Canvas canvas) {
        // A hidden bar draws nothing, not even the track.
        if (state == STATE_HIDDEN)
            return;

        Paint indexbarPaint = new Paint();
        // While a section is selected, the strip is filled with bubbleColor at alpha 64 scaled by
        // alpha; otherwise it uses trackColor, which is transparent by default.
        if (selectedIndex >= 0) {
            indexbarPaint.setColor(this.bubbleColor);
            indexbarPaint.setAlpha((int) (64.0f * this.alpha));
            canvas.drawRect(indexRect, indexbarPaint);
        } else {
            indexbarPaint.setColor(this.trackColor);
            indexbarPaint.setAntiAlias(true);
            canvas.drawRect(indexRect, indexbarPaint);
        }

        // Draw the sections only when there are any
        if (sections != null && sections.length > 0) {

            // Draw bubble if selected index is >= 0
            if (selectedIndex >= 0) {
                Paint backPaint = new Paint();
                backPaint.setColor(Color.BLACK);
                backPaint.setAlpha(96);
                backPaint.setAntiAlias(true);
                backPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

                Paint textPaint = new Paint();
                textPaint.setColor(Color.WHITE);
                textPaint.setAntiAlias(true);
                textPaint.setTextSize(50 * scaledDensity);

                float textWidth = textPaint.measureText(sections[selectedIndex]);
                // The bubble is a square whose side is the text's line height plus padding on both
                // sides. For example, a line height of 60 px with 10 px padding gives an 80 px
                // side, which in a 400×800 view spans x 160–240 and y 360–440.
                float bubbleSize = textPaint.descent() - textPaint.ascent() + 2
                        * bubblePadding;

                RectF bubbleRect = new RectF((width - bubbleSize) / 2,
                        (height - bubbleSize) / 2,
                        (width - bubbleSize) / 2 + bubbleSize,
                        (height - bubbleSize) / 2 + bubbleSize);
                canvas.drawRoundRect(bubbleRect, 5 * density, 5 * density,
                        backPaint);
                // The text is roughly centred horizontally. Its baseline sits bubblePadding below
                // the bubble top, because subtracting the negative ascent moves it down by the
                // text's ascent.
                canvas.drawText(sections[selectedIndex], bubbleRect.left
                        + (bubbleSize - textWidth) / 2 - 1, bubbleRect.top
                        + bubblePadding - textPaint.ascent() + 1,
                        textPaint);
            }

            Paint indexPaint = new Paint();
            indexPaint.setAlpha((int) (255 * this.alpha));
            indexPaint.setAntiAlias(true);
            indexPaint.setTextSize(11 * scaledDensity);

            // Each label gets an equal slot of the strip height minus both paddings. For example,
            // a height of 600 with 10 px padding and 26 sections gives 580/26 ≈ 22.3 px per slot.
            float sectionSize = (indexRect.height() - 2 * verticalPadding)
                    / sections.length;
            // Centres each label's line height vertically inside its slot.
            float paddingTop = (sectionSize - (indexPaint.descent() - indexPaint
                    .ascent())) / 2;
            for (int i = 0; i < sections.length; i++) {
                if (selectedIndex >= 0) {
                    if (selectedIndex == i) {
                        indexPaint.setColor(this.activeTextColor);
                    } else {
                        indexPaint.setColor(this.inactiveTextColor);
                    }
                } else {
                    indexPaint.setColor(this.defaultTextColor);
                }

                // Centres each label horizontally within the column width.
                float paddingLeft = (columnWidth - indexPaint.measureText(sections[i])) / 2;
                canvas.drawText(sections[i], indexRect.left + paddingLeft,
                        indexRect.top + verticalPadding + i * sectionSize
                                + paddingTop - indexPaint.ascent(), indexPaint);
            }
        }
    }

    /**
     * Gets the corresponding section based on the current Y coordinate
     */
    public final int getSectionForY(float y) {
        // Returns 0 when there are no labels; callers still pass that 0 to the indexer.
        if (sections == null || sections.length == 0)
            return 0;

        // Above index
        if (y < indexRect.top + verticalPadding) {
            return 0;
        }
        // Below index
        else if (y >= indexRect.top + indexRect.height() - verticalPadding) {
            // This clamp, together with the one above, keeps the result in 0..length-1, because
            // any Y strictly inside the padded range divides to less than length.
            return sections.length - 1;
        }

        // Within index
        int index = (int) ((y - indexRect.top - verticalPadding) / ((indexRect
                .height() - 2 * verticalPadding) / sections.length));

        return index;
    }

    /**
     * Set size
     */
    public void setSize(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;

        // The strip is columnWidth wide and sits verticalPadding in from the right, top and bottom
        // edges; w and h are in pixels.
        this.indexRect = new RectF(this.width - this.verticalPadding
                - columnWidth, this.verticalPadding, this.width
                - this.verticalPadding,
                this.height - this.verticalPadding);
    }

    /**
     * Handling touch-sensitive events
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true only for events that start or continue a drag on a visible bar, so other
        // touches remain with the list.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (state != STATE_HIDDEN
                        && isInside(event.getX(), event.getY())) {
                    this.dragging = true;
                    this.selectedIndex = this.getSectionForY(event.getY());

                    if(listView != null && sectionIndexer != null){
                        this.listView.setSelection(this.sectionIndexer.getPositionForSection(this.selectedIndex));
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    // A move outside the strip keeps the last selection but is still consumed
                    // while dragging.
                    if (isInside(event.getX(), event.getY())) {
                        this.selectedIndex = this.getSectionForY(event.getY());

                        if(listView != null && sectionIndexer != null){
                            this.listView.setSelection(this.sectionIndexer.getPositionForSection(this.selectedIndex));
                        }
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.dragging) {
                    this.dragging = false;
                    // Clearing the selection and invalidating the list removes the bubble and
                    // restores the default label colours on the next draw.
                    this.selectedIndex = -1;
                    this.listView.invalidate();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Set up sidebar index
     */
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            this.sectionIndexer = (SectionIndexer) adapter;
            // The cast requires getSections to return an actual String[] array; any other array
            // type throws ClassCastException.
            this.sections = (String[]) this.sectionIndexer.getSections();
        } else {
            this.sectionIndexer = null;
            this.sections = null;
        }
    }

    /**
     * Colors for indexbar and text
     */
    public void setColors(int defaultTextColor, int inactiveTextColor,
                          int activeTextColor, int trackColor, int bubbleColor) {
        // Colours are only stored and take effect on the next draw; no redraw is requested.
        this.defaultTextColor = defaultTextColor;
        this.inactiveTextColor = inactiveTextColor;
        this.activeTextColor = activeTextColor;
        this.trackColor = trackColor;
        this.bubbleColor = bubbleColor;
    }

    /**
     * Set index status
     */
    public final void setState(int state) {
        // Repeating the current state does nothing. A value other than the two constants is stored
        // without changing alpha or redrawing.
        if (this.state == state)
            return;

        this.state = state;
        switch (this.state) {
            case STATE_HIDDEN:
                this.alpha = 0f;
                listView.invalidate();
                break;
            case STATE_SHOWN:
                this.alpha = 1f;
                listView.invalidate();
                break;
        }
    }
}
