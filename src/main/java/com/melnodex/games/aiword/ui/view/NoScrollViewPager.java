/*
 * Turns off ViewPager's swipe paging while noScroll is true, which is the default. Both touch
 * hooks then return false, so the pager neither intercepts nor consumes touches, and its children
 * receive them; pages change only through code.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    public boolean noScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent intercepted) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(intercepted);
    }
}
