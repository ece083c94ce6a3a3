/*
 * Draws a TextView's text tight against its glyph box, without the font's ascent and descent space
 * above and below. measureTextBounds fills the shared bounds rect from the paint. When fitContent
 * is set, onMeasure uses that rect to size the view to the ink width and height. drawText measures
 * again and shifts the drawing so the glyphs' top-left corner lands at (0,0).
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melnodex.games.aiword.R;

public class MyTextView extends AppCompatTextView {
    public Paint paint;
    public Rect bounds;
    /**
     * When true, onMeasure replaces TextView's size with the ink box; it is read from index 0 of
     * NoPaddingTextView and defaults to true.
     */
    public Boolean fitContent;

    /**
     * 去除文本上下padding的TextView（只去除设置文本尺寸部分）.
     */
    public MyTextView(Context context) {
        super(context);
        paint = getPaint();
        bounds = new Rect();
        fitContent = true;
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = getPaint();
        bounds = new Rect();
        fitContent = true;
        readAttributes(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = getPaint();
        bounds = new Rect();
        fitContent = true;
        readAttributes(context, attrs);
    }

    /**
     * bounds ends up relative to the baseline origin, so top is usually negative. For empty text
     * the width is forced to zero. The text is returned so callers measure and draw the same
     * string.
     */
    public final String measureTextBounds() {
        String text = getText().toString();
        int length = text.length();
        paint.getTextBounds(text, 0, length, bounds);
        if (length == 0) {
            bounds.right = bounds.left;
        }
        return text;
    }

    public final void drawText(Canvas canvas) {
        String text = measureTextBounds();
        int left = bounds.left;
        int bottom = bounds.bottom;
        // left and bottom are saved first because the offset erases them. Example: bounds
        // (2,-20,50,5) becomes (0,0,48,25); the text is drawn at x=-2 with baseline 25-5=20, so
        // the ink spans x 0..48 and y 0..25.
        bounds.offset(-bounds.left, -bounds.top);
        paint.setAntiAlias(true);
        paint.setColor(getCurrentTextColor());
        canvas.drawText(text, -left, bounds.bottom - bottom, paint);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NoPaddingTextView);
        fitContent = typedArray.getBoolean(0, true);
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // super.onDraw is not called, so padding, gravity and compound drawables are not painted;
        // only the tight text is.
        drawText(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so a measured size always exists; with fitContent false, TextView's own
        // size stands.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fitContent) {
            measureTextBounds();
            setMeasuredDimension(bounds.right - bounds.left, bounds.bottom - bounds.top);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
