/*
 * Wraps an already loaded object as a Glide Resource that has nothing to release.
 */
package app.resource;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

public class DirectResource<T> implements Resource<T> {
    public final T value;

    public DirectResource(@NonNull T data) {
        // Null is rejected at construction, so get never returns null.
        this.value = Preconditions.checkNotNull(data);
    }

    @Override
    public void recycle() {
        // Do nothing.
    }

    @Override
    public final int getSize() {
        // The reported size is a constant 1, whatever the value actually holds.
        return 1;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Class<T> getResourceClass() {
        // Uses the runtime class, which may be a subclass of T.
        return (Class<T>) value.getClass();
    }

    @NonNull
    @Override
    public final T get() {
        return value;
    }
}
