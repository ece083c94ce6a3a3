/*
 * Draws a filled rectangle whose bottom edge curves downward, shaded with a horizontal gradient
 * from the start color to the end color. The constructor reads the arc height and both colors from
 * styled attributes. onMeasure records the width and height, and onSizeChanged builds the gradient
 * shader from the measured width. onDraw then fills the rectangle and the curve with that one
 * shared paint.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;

public class ArcView extends View {
    public Paint paint;
    public Rect bounds = new Rect(0, 0, 0, 0);
    public Path path = new Path();
    public LinearGradient gradient;
    /**
     * Set only in onMeasure and only for EXACTLY specs; otherwise they keep earlier values, which
     * start at 0.
     */
    public int width, height;
    public int arcHeight;
    public int startColor;
    public int endColor;

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcView);
        // attribute indices: 0 = arc height, 1 = start color, 2 = end color
        arcHeight = typedArray.getDimensionPixelSize(0, 0);
        startColor = typedArray.getColor(1, Color.parseColor("#303F9F"));
        // Falls back to the start color, so without this attribute the gradient is one flat color.
        endColor = typedArray.getColor(2, startColor);
        paint = new Paint();
        paint.setAntiAlias(true);
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(startColor);
        // The rectangle stops arcHeight above the bottom; e.g. height 300 and arcHeight 40 give a
        // 260 px rectangle, leaving the lower 40 px for the curve.
        bounds.set(0, 0, width, height - arcHeight);
        canvas.drawRect(bounds, paint);
        // curved bottom edge below the rectangle
        path.reset();
        path.moveTo(0, height - arcHeight);
        // The control point sits at the bottom center, but a quadratic curve only reaches halfway
        // toward it, so with arcHeight 40 the lowest drawn point is 20 px above the view's bottom.
        path.quadTo(width >> 1, height, width, height - arcHeight);
        canvas.drawPath(path, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With AT_MOST or UNSPECIFIED the spec size is ignored and the stored value is reused.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader spans x from 0 to the measured width and clamps beyond it; once set, it
        // supplies the fill colors, so the setColor call in onDraw does not change the hue.
        gradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

}
