package app.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Small view helpers shared by the screens.
 */
public class ShareHelper {

    /**
     * Bounces the view once (scale up and back) to show the user where to tap, and returns the
     * started animator.
     */
    public static ObjectAnimator buildBounceAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.3f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.3f, 1f));
        animator.setDuration(400);
        animator.start();
        return animator;
    }
}
