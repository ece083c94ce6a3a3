// Stand-in for the ViewAnimator library (not served here), under the names the code uses: a chain of
// view animations run one after another; each step may wait, change properties over its duration,
// and tell a listener when it ends.
package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AnimationChain {
    private final List<AnimationChain> steps;
    private final View view;
    private final List<PropertyValuesHolder> values = new ArrayList<>();
    private long delay;
    private long duration = 300;
    private AnimationListenerHost.AnimationListener stopListener;

    private AnimationChain(List<AnimationChain> steps, View view) {
        this.steps = steps;
        this.view = view;
        steps.add(this);
    }

    public static AnimationChain animate(View view) {
        return new AnimationChain(new ArrayList<>(), view);
    }

    public AnimationChain thenAnimate(View next) {
        return new AnimationChain(steps, next);
    }

    public AnimationChain startDelay(long ms) {
        delay = ms;
        return this;
    }

    public AnimationChain duration(long ms) {
        duration = ms;
        return this;
    }

    public AnimationChain scale(float... scale) {
        values.add(PropertyValuesHolder.ofFloat(View.SCALE_X, scale));
        values.add(PropertyValuesHolder.ofFloat(View.SCALE_Y, scale));
        return this;
    }

    public AnimationChain setStopListener(AnimationListenerHost.AnimationListener listener) {
        stopListener = listener;
        return this;
    }

    public void start() {
        run(0);
    }

    private void run(int index) {
        if (index >= steps.size()) return;
        AnimationChain step = steps.get(index);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(step.view,
                step.values.toArray(new PropertyValuesHolder[0]));
        if (step.values.isEmpty()) animator.setFloatValues(0f, 1f);
        animator.setStartDelay(step.delay);
        animator.setDuration(step.values.isEmpty() ? 0 : step.duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (step.stopListener != null) step.stopListener.onStop();
                run(index + 1);
            }
        });
        animator.start();
    }
}
