// Stand-in for the ViewAnimator library (not served here), under the names the code uses.
package anim;

public class AnimationListenerHost {
    /** Told when one step of an AnimationChain has ended. */
    public interface AnimationListener {
        void onStop();
    }
}
