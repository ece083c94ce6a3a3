/*
 * Named, typed option with an optional default value and an Updater that writes the option into a
 * cache-key digest. Identity rests on the key string alone: equals and hashCode ignore the value
 * and the updater. The key's UTF-8 bytes are encoded on first use and reused by every later update
 * call.
 */
package app.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

public final class Option<T> {
    /**
     * No-op updater: an option that uses it adds nothing to a digest.
     */
    public static final Updater<Object> EMPTY_UPDATER = new Updater<Object>() {
        @Override
        public void updateCacheKey(@NonNull byte[] message, @NonNull Object object, @NonNull MessageDigest messageDigest) {
        }
    };
    /**
     * Lazily filled cache of the key bytes; volatile, so a reader sees either null or a complete
     * array, and threads that race here each encode an equal array.
     */
    public volatile byte[] encodedKey;
    public final String key;
    public final T value;
    public final Updater<T> updater;

    @NonNull
    public static <T> Option<T> of(@NonNull String key, @Nullable T value, @NonNull Updater<T> updater) {
        return new Option<>(key, value, updater);
    }

    @NonNull
    public static <T> Option<T> ofNullValue(@NonNull String key, @NonNull Updater<T> updater) {
        return new Option<>(key, null, updater);
    }

    @NonNull
    public static <T> Updater<T> emptyUpdater() {
        // Unchecked cast of the single shared no-op instance; it never reads its arguments, so one
        // instance serves every type.
        return (Updater<T>) EMPTY_UPDATER;
    }

    public Option(@NonNull String key, @Nullable T value, @NonNull Updater<T> updater) {
        // Construction rejects an empty key and a null updater.
        this.key = com.bumptech.glide.util.Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = com.bumptech.glide.util.Preconditions.checkNotNull(updater);
    }

    @NonNull
    public static <T> Option<T> ofKeyOnly(@NonNull String key) {
        // Has no default value and adds nothing to digests.
        return new Option<>(key, null, emptyUpdater());
    }

    @NonNull
    public static <T> Option<T> ofValue(@NonNull String key, @NonNull T value) {
        return new Option<>(key, value, emptyUpdater());
    }

    @Nullable
    public T getValue() {
        return this.value;
    }

    @NonNull
    public final byte[] getKeyBytes() {
        // The first call encodes and stores the bytes; later calls return the same array.
        if (this.encodedKey == null) {
            this.encodedKey = this.key.getBytes(Key2.CHARSET);
        }
        return this.encodedKey;
    }

    @Override
    public boolean equals(Object result) {
        if (result instanceof Option) {
            // Two options with the same key are equal even when their values or updaters differ,
            // so a map keyed by Option holds one entry per key.
            return this.key.equals(((Option) result).key);
        }
        return false;
    }

    public void update(@NonNull T value, @NonNull MessageDigest messageDigest) {
        // Hands the updater both the key bytes and the value, so the updater decides how the two
        // are mixed into the digest.
        this.updater.updateCacheKey(getKeyBytes(), value, messageDigest);
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{key='" + this.key + '\'' + '}';
    }

    public interface Updater<T> {
        void updateCacheKey(@NonNull byte[] bytes, @NonNull T t, @NonNull MessageDigest messageDigest);
    }
}
