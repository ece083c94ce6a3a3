/*
 * Turns a stock SeekBar vertical by swapping width and height in the measure and size callbacks,
 * rotating the canvas before drawing, and working out progress from the touch's Y itself.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A SeekBar drawn turned -90 degrees: the bottom is 0 and the top is the maximum. */
public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the progress and lays the bar out again so the thumb moves with it. */
    public void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Re-sends the current size so the superclass recomputes the thumb's place for the new
        // progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass gets the height as its width, so its track runs along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps the measured size back to the view's real orientation.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 rotation, shifting by the height brings the drawing back inside the view
        // with the start at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int height = getHeight();
                if (height > 0) {
                    // Y counts from the top: max 100, height 400 and y 100 give 100 - 25 = 75.
                    setProgressAndThumb(getMax() - (int) (getMax() * event.getY() / height));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel is consumed without changing progress.
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
