/*
 * Transformation that hands every resource back unchanged.
 */
package app.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import app.option.Transformation;

import com.bumptech.glide.load.engine.Resource;

public final class IdentityTransformation<T> implements Transformation<T> {
    /**
     * One shared instance serves every type, and getInstance casts it to the caller's T, which
     * works because no member reads or builds a T.
     */
    public static final Transformation<?> INSTANCE = new IdentityTransformation<>();

    @NonNull
    @SuppressWarnings("unchecked")
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) INSTANCE;
    }

    /**
     * Adds nothing to the digest, so applying it leaves any digest-based key as it was.
     */
    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    @NonNull
    @Override
    public Resource<T> transform(
            @NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight) {
        // The very same resource object is returned, not a copy.
        return resource;
    }
}
