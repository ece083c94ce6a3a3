package app.option;

import b.o0_2;
import b.q0_2;

import java.security.MessageDigest;

/**
 * Identity is the key string alone, so two options with the same key but different defaults or
 * updaters are equal.
 */
public final class Option<T> {
    /**
     * Adds nothing to the digest, so options using it contribute nothing through update.
     */
    public static final Updater<Object> EMPTY_UPDATER = new Updater<Object>() {
        @Override
        public void updateCacheKey(@o0_2 byte[] message, @o0_2 Object object, @o0_2 MessageDigest messageDigest) {
        }
    };
    /**
     * Filled lazily by getKeyBytes. If two threads race, the key is only encoded twice, giving
     * arrays with equal content.
     */
    public volatile byte[] encodedKey;
    public final String key;
    public final T value;
    public final Updater<T> updater;

    @o0_2
    public static <T> Option<T> of(@o0_2 String key, @q0_2 T value, @o0_2 Updater<T> updater) {
        return new Option<>(key, value, updater);
    }

    @o0_2
    public static <T> Option<T> ofNullValue(@o0_2 String key, @o0_2 Updater<T> updater) {
        return new Option<>(key, null, updater);
    }

    @o0_2
    public static <T> Updater<T> emptyUpdater() {
        // This unchecked cast holds because the shared updater never reads its value.
        return (Updater<T>) EMPTY_UPDATER;
    }

    public Option(@o0_2 String key, @q0_2 T value, @o0_2 Updater<T> updater) {
        this.key = m3.m_2.c(key);
        this.value = value;
        this.updater = m3.m_2.e(updater);
    }

    @o0_2
    public static <T> Option<T> ofKeyOnly(@o0_2 String key) {
        return new Option<>(key, null, emptyUpdater());
    }

    @o0_2
    public static <T> Option<T> ofValue(@o0_2 String key, @o0_2 T value) {
        return new Option<>(key, value, emptyUpdater());
    }

    @q0_2
    public T getValue() {
        return this.value;
    }

    @o0_2
    public final byte[] getKeyBytes() {
        if (this.encodedKey == null) {
            this.encodedKey = this.key.getBytes(Key2.CHARSET);
        }
        return this.encodedKey;
    }

    @Override
    public boolean equals(Object result) {
        if (result instanceof Option) {
            return this.key.equals(((Option) result).key);
        }
        return false;
    }

    public void update(@o0_2 T value, @o0_2 MessageDigest messageDigest) {
        // The key bytes are handed to the updater so it can mix them in alongside the value.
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
        void updateCacheKey(@o0_2 byte[] bytes, @o0_2 T t, @o0_2 MessageDigest messageDigest);
    }
}
