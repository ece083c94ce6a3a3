/*
 * Shows one Sentence centred and highlights it left to right as reading time passes. start
 * schedules TickTask every 50 ms; each tick posts to the UI thread, adds 50 ms to elapsed and
 * redraws. onDraw turns elapsed into a fraction of the end time of the sentence's last ZiAudioTime
 * and clips a highlight-coloured second pass of the text to it. pause cancels and replaces the
 * timer so start can run again, while release ends it.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.ui.model.ZiAudioTime;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util.ScreenUtils;

public class ReadTextView extends View {
    public Paint paint;
    public TextView textView;
    public Sentence sentence;

    public int textColor = Color.BLACK;
    public int highlightColor = Color.RED;
    /**
     * Milliseconds read so far, advanced only on the UI thread; setSentence does not reset it.
     */
    public int elapsed = 0;
    public boolean running = false;
    public Timer timer = new Timer();
    public long startTime = 0;

    public ReadTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        iniPaint();
    }

    public ReadTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniPaint();
    }

    public ReadTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniPaint();
    }

    public ReadTextView(@NonNull Context context) {
        super(context);
        iniPaint();
    }

    /**
     * Text size is 30 sp converted to pixels, and the typeface is loaded from the assets font each
     * time a view is built.
     */
    public final void iniPaint() {
        paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿
        paint.setColor(textColor);
        paint.setStrokeWidth(1f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ScreenUtils.spToPx(getContext(), 30));
        paint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/hanzi.otf"));
    }


    // 停止、释放资源
    public void release() {
        pause();
        // The timer is null afterwards, so start and pause must not be called after release.
        timer.cancel();
        timer = null;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    // 开始读
    public void start() {
        // The first tick runs at once and later ones every 50 ms; each start call adds one more
        // task to the current timer.
        timer.schedule(new TickTask(), 0, 50);
    }

    // 暂停
    public void pause() {
        running = false;
        timer.cancel();
        // A cancelled Timer takes no new tasks, so the next start gets a fresh one.
        timer = new Timer();
        if (startTime != 0)
            elapsed += System.currentTimeMillis() - startTime;
        startTime = 0;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        if (sentence != null) {
            paint.setColor(textColor);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseLine = height / 2 - metrics.bottom / 2 - metrics.top / 2;
            float textWidth = paint.measureText(sentence.text);
            canvas.drawText(sentence.text, width / 2, baseLine, paint);

            // The share of the sentence read so far: the elapsed time over the end of its last
            // character.
            List<ZiAudioTime> times = sentence.ziAudioTimeList;
            // Example: last et 2000 ms and elapsed 500 give 0.25; past 2000 ms it stays at 1.
            float progress = times == null || times.isEmpty() ? 0 : Math.min(1f, elapsed / (float) times.get(times.size() - 1).et);

            canvas.save();
            // Example: width 400, textWidth 200, progress 0.25 give 100 + 50 = 150 pixels
            // highlighted from the left.
            int pw = (int) ((width - textWidth) / 2 + textWidth * progress);
            canvas.clipRect(new Rect(0, 0, pw, height));
            paint.setColor(highlightColor);
            canvas.drawText(sentence.text, width / 2, baseLine, paint);
            canvas.restore();
        }
    }

    public void setSentence(Sentence sentence) {
        this.sentence = sentence;
        invalidate();
    }

    public class TickTask extends TimerTask {
        @Override
        public void run() {
            // Timer tasks run on the timer's own thread; post moves the update of elapsed and the
            // redraw onto the view's UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    elapsed += 50;
                    invalidate();
                    startTime = System.currentTimeMillis();
                }
            });
        }
    }
}
