/*
 * Shows five rows of text centred on the selected index and moves that index by whole rows as a
 * finger drags; items, selected and the drag remainder are shared by onTouchEvent and onDraw.
 * setData, setItems and setDefault change the rows or selection quietly, and only touch reaches
 * the listener: onItemChanged at each row step, onItemSelected on release or cancel. Row height is
 * the view's height over five, or 40dp before layout.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: five rows of text with the selected one in the middle. Dragging moves
 * the selection row by row; the listener hears each change and the final choice on release.
 */
public class WheelView extends View {
    /**
     * Splits the height into rows; onDraw runs i from -2 to 2, since 5 / 2 is 2 in integer
     * division.
     */
    private static final int VISIBLE_ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> items = new ArrayList<>();
    private int selected;
    /**
     * The finger's last Y, so each move adds only the new distance.
     */
    private float lastY;
    /**
     * Upward distance not yet turned into whole rows; the remainder carries into the next move.
     */
    private float dragged;
    private OnSelectListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public interface OnSelectListener {
        /** The choice once the user lets go. */
        void onItemSelected(int position, String text);

        /** Each row the selection passes while dragging. */
        void onItemChanged(int position, String text);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /** New rows, selecting the first. */
    public void setData(List<String> data) {
        // Copies data, so later changes to the caller's list do not reach the wheel.
        items = new ArrayList<>(data);
        selected = 0;
        invalidate();
    }

    /** New rows, keeping the selected index where it still exists. */
    public void setItems(List<String> data) {
        items = new ArrayList<>(data);
        // Clamps the old index: selected 7 with a new list of 4 gives min(7, 3) = 3; an empty list
        // gives max(0, -1) = 0.
        selected = Math.max(0, Math.min(selected, items.size() - 1));
        invalidate();
    }

    /** Selects the row at index without telling the listener. */
    public void setDefault(int index) {
        if (index >= 0 && index < items.size()) {
            selected = index;
            invalidate();
        }
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        // Guarded because selected is 0 even when there are no items.
        return items.isEmpty() ? "" : items.get(selected);
    }

    public int getListSize() {
        return items.size();
    }

    private float rowHeight() {
        // A 500px tall view gives 100px rows.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up makes dragged positive and raises the index.
                dragged += lastY - event.getY();
                lastY = event.getY();
                // The cast truncates toward zero: dragged 250 with 100px rows gives 2 rows and
                // keeps 50; dragged -150 gives -1 and keeps -50.
                int rows = (int) (dragged / rowHeight());
                if (rows != 0) {
                    dragged -= rows * rowHeight();
                    // Clamps to the list ends; on an empty list this gives 0, equal to selected,
                    // so nothing is reported.
                    int next = Math.max(0, Math.min(items.size() - 1, selected + rows));
                    if (next != selected) {
                        selected = next;
                        invalidate();
                        if (listener != null) listener.onItemChanged(selected, getSelectedText());
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports the current row on release even if the finger never moved.
                if (listener != null && !items.isEmpty()) listener.onItemSelected(selected, getSelectedText());
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centre = getHeight() / 2f;
        paint.setColor(Color.parseColor("#E8F6FF"));
        // A band one row tall behind the middle row.
        canvas.drawRect(0, centre - row / 2, getWidth(), centre + row / 2, paint);
        for (int i = -VISIBLE_ROWS / 2; i <= VISIBLE_ROWS / 2; i++) {
            int index = selected + i;
            if (index < 0 || index >= items.size()) continue;
            // The middle row's text is 55% of the row height, the others 45%.
            paint.setTextSize(row * (i == 0 ? 0.55f : 0.45f));
            paint.setColor(i == 0 ? Color.parseColor("#00AAFF") : Color.GRAY);
            // Each row sits i rows from the centre; adding a third of the text size lowers the
            // baseline so the text sits about centred on its row.
            canvas.drawText(items.get(index), getWidth() / 2f, centre + i * row + paint.getTextSize() / 3, paint);
        }
    }
}
