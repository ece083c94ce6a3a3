package pool;

import android.util.Log;

import androidx.annotation.NonNull;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;
import androidx.core.util.Pools.SynchronizedPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 各种默认{@code Pool}实现
 * Provides various default {@link Pool} implementations.
 */
public final class Pools {
    public static final String TAG = "FactoryPools";
    public static final int POOL_SIZE = 20;

    /**
     * {@code Pool}实现
     * <p>传递一个{@code Factory}实例来用于创建新对象
     * <p>实现{@link Poolable}接口的后对象将获得更强更严格的约束
     * An implementation of {@link Pool}.
     * <p>
     * An {@link Factory} is passed in to create new objects when the pool
     * is empty.
     * <p>
     * Objects that implement {@link Poolable} will get stricter validation to
     * help identify bugs in the state management.
     *
     * @param <T> The type of object to pool. 池中的对象类型
     */
    @NonNull
    public static <T extends Poolable> Pool<T> createPool(@NonNull Pool<T> pool,@NonNull Factory<T> factory) {
        // Uses the shared no-op resetter, so released objects return to the pool with their state
        // untouched; only the Poolable release flag changes.
        return createPool(pool, factory, Pools.<T>getNoOpResetter());
    }

    /**
     * {@code Pool}实现
     * <p>传递{@code Factory}实例来创建新对象
     * <p>传递{@code Resetter}实例来重置对象旧状态
     * An implementation of {@link Pool}.
     * <p>
     * {@link Factory} is passed in to create new objects when the pool
     * is empty.
     * <p>
     * {@link Resetter} is passed in to clear state and return objects to
     * the desired default state.
     *
     * @param <T> The type of object to pool.  池中的对象类型
     */
    @NonNull
    public static <T> Pool<T> createPool(@NonNull Pool<T> pool,
            @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
        return new FactoryPool<>(pool, factory, resetter);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static <T> Resetter<T> getNoOpResetter() {
        // The unchecked cast holds because NO_OP_RESETTER never reads or stores its argument, so
        // one instance serves every T.
        return (Resetter<T>) NO_OP_RESETTER;
    }

    /**
     * 创建一个新对象
     * Creates new instances of the given type of object.
     *
     * @param <T> The type of object that will be created. 被创建的对象实例
     */
    public interface Factory<T> {
        T create();
    }

    /**
     * 重置对象旧状态来准备重复使用
     * Allows clearing and resetting of state in objects that will be put into
     * pools to make it possible to reuse the object.
     *
     * @param <T> The type of object to pool.  池中的对象
     */
    public interface Resetter<T> {
        public void reset(@NonNull T instance);
    }

    /**
     * Objects whose released state is tracked by the pool on acquire and release.
     */
    public interface Poolable {
        @NonNull ReleaseGuard getStateVerifier();
    }

    /**
     * Wraps another pool and falls back to the factory when it has nothing to hand out; release
     * always resets before passing the object on.
     */
    public static final class FactoryPool<T> implements Pool<T> {
        public final Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public FactoryPool(@NonNull Pool<T> pool, @NonNull Factory<T> factory,
                @NonNull Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // A null from the wrapped pool means it is empty, so a fresh object is made. The
            // factory must not return null: with verbose logging on, getClass() would throw.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Runs for reused and newly created objects alike, so throwIfReleased passes from here
            // until the next release.
            if (result instanceof Poolable) {
                ((Poolable) result).getStateVerifier().setReleased(false);
            }
            return result;
        }

        @Override
        public boolean release(@NonNull T instance) {
            // Marked released before reset, so the object is flagged even if reset throws.
            if (instance instanceof Poolable) {
                ((Poolable) instance).getStateVerifier().setReleased(true);
            }
            resetter.reset(instance);
            // The wrapped pool's result is passed through; when it is false the object was still
            // marked released and reset.
            return pool.release(instance);
        }
    }

    public static <T extends Poolable> Pool<T> createSimplePool(int maxPoolSize, Factory<T> alloc) {
        return createPool(new SimplePool<T>(maxPoolSize), alloc);
    }
    /**
     * No resetter is given, so the no-op resetter is used and pooled objects keep their old state.
     */
    public static <T extends Poolable> Pool<T> createSynchronizedPool(int maxPoolSize, Factory<T> alloc) {
        return createPool(new SynchronizedPool<T>(maxPoolSize), alloc);
    }
    public static <T extends Poolable> Pool<T> createSynchronizedPool(int maxPoolSize, Factory<T> alloc,Resetter<T> resetter) {
        return createPool(new SynchronizedPool<T>(maxPoolSize), alloc, resetter);
    }


    public static <T> Pool<List<T>> createListPool() {
        // Holds at most POOL_SIZE (20) lists.
        return createListPoolOfSize(POOL_SIZE);
    }

    public static <T> Pool<List<T>> createListPoolOfSize(int maxPoolSize) {
        return createPool(new SynchronizedPool<List<T>>(maxPoolSize),
                new Pools.Factory<List<T>>() {
                    @Override
                    @NonNull
                    public List<T> create() {
                        return new ArrayList<>();
                    }
                },
                new Resetter<List<T>>() {
                    @Override
                    public void reset(@NonNull List<T> object) {
                        // Clearing on release means every list handed out by acquire starts empty.
                        object.clear();
                    }
                }
        );
    }
    /**
     * Shared by every element type; see getNoOpResetter.
     */
    public static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(@NonNull Object object) {
            // Do nothing.
        }
    };
}
