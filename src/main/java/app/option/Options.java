package app.option;

import b.o0_2;
import b.q0_2;

import java.security.MessageDigest;

/**
 * Holds option-to-value entries. get falls back to the option's own default when an option was
 * never set.
 */
public final class Options implements Key2 {
    public final androidx.collection.a_2<Option<?>, Object> values = new m3.b_2<>();

    public static <T> void updateEntry(@o0_2 Option<T> option, @o0_2 Object value, @o0_2 MessageDigest messageDigest) {
        // This unchecked cast relies on set() only storing values typed to their option.
        option.update((T) value, messageDigest);
    }

    @Override
    public void updateDigest(@o0_2 MessageDigest messageDigest) {
        // Each entry goes through its own option's updater, in the map's index order.
        for (int i = 0; i < values.size(); i++) {
            updateEntry(values.k(i), values.o(i), messageDigest);
        }
    }


    @q0_2
    public <T> T get(@o0_2 Option<T> option) {
        // The code uses containsKey rather than a null check, so an explicitly stored null
        // overrides the default.
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }

    @o0_2
    public <T> Options set(@o0_2 Option<T> option, @o0_2 T value) {
        // This replaces any earlier value under an option with the same key, since Option equality
        // is by key.
        this.values.put(option, value);
        return this;
    }

    public Options remove(@o0_2 Option<?> option) {
        this.values.remove(option);
        return this;
    }

    public void putAll(@o0_2 Options options) {
        this.values.l(options.values);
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
