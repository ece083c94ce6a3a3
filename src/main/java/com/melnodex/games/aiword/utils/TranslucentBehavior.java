/*
 * Fades a Toolbar in as a TextView sibling moves down. CoordinatorLayout pairs the toolbar with
 * any TextView dependency and calls back on each move of it; the alpha becomes the view's Y
 * divided by the toolbar's bottom edge, capped at 1.
 */
package com.melnodex.games.aiword.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class TranslucentBehavior extends CoordinatorLayout.Behavior<Toolbar>
{
    public int toolbarBottom = 0;

    public TranslucentBehavior(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, Toolbar child, View dependency)
    {
        return dependency instanceof TextView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, Toolbar toolbar, View dependency)
    {
        // The bottom edge is read on the first change only and reused afterwards.
        if (toolbarBottom==0) {
            toolbarBottom = toolbar.getBottom();
        }
        // Example: Y of 84 with a bottom of 168 gives alpha 0.5; a Y at or past 168 gives full
        // opacity.
        float percent = dependency.getY()/toolbarBottom;
        Log.i("dependency ",dependency.getY()+" percemt "+percent);
        toolbar.setAlpha(percent>=1?1:percent);
        return true;
    }
}
