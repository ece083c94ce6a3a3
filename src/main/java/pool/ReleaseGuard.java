package pool;

import androidx.annotation.NonNull;

/**
 * 检查池中对象在释放后是否仍被使用
 * Verifies that pooled objects are not used after they have been released.
 */
public abstract class ReleaseGuard{

    /**
     * DEBUG is a compile-time constant, so with false create() always returns SimpleGuard and
     * DebugGuard is never built.
     */
    public static final boolean DEBUG = false;


    @NonNull
    public static ReleaseGuard create() {
        if(DEBUG) {
            return new DebugGuard();
        } else {
            return new SimpleGuard();
        }
    }

    public ReleaseGuard(){ }

    public abstract void setReleased(boolean released);

    /**
     * 如果对象已被释放，则抛出异常
     * Throws an {@link IllegalStateException} if the object has been released.
     */
    public abstract void throwIfReleased();


    public static class SimpleGuard extends ReleaseGuard{
        /**
         * volatile so a flag set on the releasing thread is seen by throwIfReleased on another
         * thread.
         */
        public volatile boolean released;

        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }

        @Override
        public void throwIfReleased() {
            if(released){
                throw new IllegalStateException("Already released");
            }
        }
    }

    public static class DebugGuard extends ReleaseGuard{
        // Records where the object was released, used as the cause of the error
        public volatile RuntimeException releaseStack;

        @Override
        public void setReleased(boolean released) {
            if(released){
                // Building the exception records the stack of this release call; it is never
                // thrown itself, only attached as the cause.
                releaseStack = new RuntimeException("Released");
            }else {
                // Clearing on acquire is what lets throwIfReleased pass again.
                releaseStack = null;
            }
        }

        @Override
        public void throwIfReleased() {
            if(releaseStack!=null) {
                throw new IllegalStateException("Already released", releaseStack);
            }
        }

    }
}
