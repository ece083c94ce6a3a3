/*
 * Overlay that darkens everything except one target rectangle and swallows touches outside it.
 * setTargetView converts the target's screen position into this view's coordinates, stores the
 * rectangle and redraws. onDraw paints four mask strips around the rectangle. onTouchEvent returns
 * false inside it, so those touches reach views beneath.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;

import androidx.core.content.ContextCompat;

public class GuideView extends View {

    public Paint maskPaint;

    public Rect targetRect = null;

    public Paint borderPaint;

    public View targetView;

    public GuideView(Context context) {
        super(context);
        initPaint();
    }

    public GuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public GuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public GuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    public final void initPaint() {
        maskPaint = new Paint();
        maskPaint.setColor(ContextCompat.getColor(getContext(),R.color.mask3black));
    }

    public Rect getTargetRect() {
        return targetRect;
    }

    // masks everything around the target rectangle
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Drawing depends on targetView being set; a rectangle given only through setTargetRect is
        // not drawn.
        if (targetView==null) return;
        // Left column full height, top strip to the right, right side below that, and a bottom
        // strip between the edges. E.g. view 1000×2000 with target (100,200,300,400): x 0–100; x
        // 100–1000 by y 0–200; x 300–1000 by y 200–2000; x 100–300 by y 400–2000, covering
        // everything else once.
        canvas.drawRect(0,0,targetRect.left,getHeight(),maskPaint);
        canvas.drawRect(targetRect.left,0,getWidth(),targetRect.top,maskPaint);
        canvas.drawRect(targetRect.right,targetRect.top,getWidth(),getHeight(),maskPaint);
        canvas.drawRect(targetRect.left,targetRect.bottom,targetRect.right,getHeight(),maskPaint);
    }

    // touches inside the target pass through, all others are consumed
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x=event.getX();
        float y=event.getY();
        // With no target rectangle, every touch is consumed.
        if (targetRect==null) return true;
        if (targetRect.contains((int) x,(int) y)) {
            return false;
        }
        return true;
    }

    public void setTargetRect(Rect targetRect) {
        this.targetRect = targetRect;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
        int[] loc=new int[2];
        this.getLocationOnScreen(loc);
        int[] targetLoc = new int[2];
        targetView.getLocationOnScreen(targetLoc);
        // Both positions are screen coordinates, so their difference is the target's offset within
        // this view. Both views must be laid out first; the rectangle is not updated if the target
        // moves later.
        int left=targetLoc[0]-loc[0];
        int top=targetLoc[1]-loc[1];
        targetRect=new Rect(left,top,left+targetView.getWidth(),top+targetView.getHeight());
        invalidate();
    }
}
