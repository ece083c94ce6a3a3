/*
 * Map from Option to the value chosen for it, used as a cache key. get falls back to the option's
 * own default when nothing is set. updateDigest passes each stored entry through its option's
 * updater. Equality and hash follow the map contents.
 */
package app.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

public final class Options implements Key2 {
    /**
     * Keys compare by their Option key string, so setting an option a second time replaces the
     * earlier value.
     */
    public final androidx.collection.ArrayMap<Option<?>, Object> values = new com.bumptech.glide.util.CachedHashCodeArrayMap<>();

    public static <T> void updateEntry(@NonNull Option<T> option, @NonNull Object value, @NonNull MessageDigest messageDigest) {
        // Unchecked cast; it holds because set only accepts a value of the option's own type.
        option.update((T) value, messageDigest);
    }

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        // Only explicitly set entries reach the digest, in the map's index order; defaults that
        // were never set do not.
        for (int i = 0; i < values.size(); i++) {
            updateEntry(values.keyAt(i), values.valueAt(i), messageDigest);
        }
    }


    @Nullable
    public <T> T get(@NonNull Option<T> option) {
        // The containsKey check lets a stored value win even when that value is null; otherwise
        // the option's default is returned, which may itself be null.
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }

    @NonNull
    public <T> Options set(@NonNull Option<T> option, @NonNull T value) {
        this.values.put(option, value);
        return this;
    }

    public Options remove(@NonNull Option<?> option) {
        this.values.remove(option);
        return this;
    }

    public void putAll(@NonNull Options options) {
        // Entries from the other Options overwrite entries here that share the same key.
        this.values.putAll((androidx.collection.SimpleArrayMap<Option<?>, Object>) options.values);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            return this.values.equals(((Options) o).values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{values=" + this.values + '}';
    }
}
