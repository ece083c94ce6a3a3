/*
 * Draws one centred line of text and paints a left-to-right share of it in a second colour. init
 * reads size and colours from the ProgressTextView styleable and builds the single paint with the
 * HanziRepository typeface. setText resets progress to 0, and setProgress redraws only when the
 * value changes. onDraw draws the text twice, clipping the second, coloured pass to the progress.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;

import app.hanzi.HanziRepository;

public class ProgressTextView extends View {
    public Paint paint;
    public String text;

    public int textColor = Color.BLACK;
    public int progressColor = Color.RED;
    public int textSize = 16;

    /**
     * Fraction of the text width to highlight: 0 highlights none and 1 all of it; no clamping is
     * applied.
     */
    public float progress;

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ProgressTextView(Context context) {
        super(context);
        init(context, null);
    }

    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressTextView);
            // Styleable indices 2, 1 and 0 are text size, text colour and progress colour; only
            // attributes present in XML replace the defaults.
            if (typedArray.hasValue(2)) {
                textSize = typedArray.getDimensionPixelSize(2, textSize);
            }
            if (typedArray.hasValue(1)) {
                textColor = typedArray.getInteger(1, textColor);
            }
            if (typedArray.hasValue(0)) {
                progressColor = typedArray.getInteger(0, progressColor);
            }
            typedArray.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setTypeface(HanziRepository.getTypeface());
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text))
            return;

        int width = getWidth();
        int height = getHeight();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres the glyph box vertically, since top is negative and bottom positive. Example:
        // height 100, top -40, bottom 10 gives 50 - 5 + 20 = 65.
        float baseLine = height / 2 - metrics.bottom / 2 - metrics.top / 2;
        float textWidth = paint.measureText(text);
        paint.setColor(textColor);
        canvas.drawText(text, width / 2, baseLine, paint);

        // save and restore limit the clip to the highlighted pass only.
        canvas.save();
        // Left edge of the centred text plus its highlighted share. Example: width 300, textWidth
        // 100, progress 0.5 gives 100 + 50 = 150, so the left half of the text is recoloured.
        int pw = (int) ((width - textWidth) / 2 + textWidth * progress);
        canvas.clipRect(new Rect(0, 0, pw, height));
        paint.setColor(progressColor);
        canvas.drawText(text, width / 2, baseLine, paint);
        canvas.restore();
    }

    public void setText(String text) {
        this.text = text;
        progress = 0;
        invalidate();
    }

    /**
     * Updates the paint in place without invalidating, so the new size shows at the next redraw.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        if (paint != null) {
            paint.setTextSize(textSize);
        }
    }

    public void setProgress(float progress) {
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }
}
