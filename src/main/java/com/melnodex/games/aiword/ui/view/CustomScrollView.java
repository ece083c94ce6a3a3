/*
 * A ScrollView whose touch dragging can be switched off, with its own Scroller for animated
 * programmatic scrolling. scrollToAnimated starts the Scroller and invalidates. Each computeScroll
 * then applies the Scroller's next position with scrollTo until the animation ends. canScroll
 * gates only the two touch handlers, so animated and direct scrolling still work while it is
 * false.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.Scroller;

public class CustomScrollView extends ScrollView {

    public boolean canScroll = true;
    public Scroller scroller;
    public CustomScrollView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    public void scrollByAnimated(int dx,int dy,int duration){
        scrollToAnimated(getScrollX()+dx,getScrollY()+dy,duration);
    }

    public void scrollToAnimated(int x,int y,int duration){
        int scrollX=getScrollX();
        int scrollY=getScrollY();
        // Scroller takes deltas, so the absolute target is converted relative to the current
        // position; duration is in milliseconds.
        scroller.startScroll(scrollX,scrollY,x-scrollX,y-scrollY,duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset turns false once the animation ends or is aborted, which stops the
        // postInvalidate loop.
        if(scroller.computeScrollOffset()){
            scrollTo(scroller.getCurrX(),scroller.getCurrY());
            postInvalidate();
        }
    }
    public void stopScroll(){
        scroller.abortAnimation();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, returning false neither intercepts children's touches nor consumes this
        // view's own, so the user cannot drag it.
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setCanScroll(boolean canScroll) {

        this.canScroll = canScroll;
    }
}
