/*
 * Chains several transformations into one. transform feeds each step's output into the next step
 * and returns the last output. Resources produced between steps are recycled once the next step
 * replaces them. The digest, equality and hash all cover the whole ordered collection, so two
 * chains with the same steps in a different order count as different keys.
 */
package app.option;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import com.bumptech.glide.load.engine.Resource;

public class MultiTransformation<T> implements Transformation<T> {
    /**
     * Never empty, because both constructors reject empty input; the reference is stored as given,
     * and the array form is a list backed by the caller's array.
     */
    public final Collection<? extends Transformation<T>> transformations;

    @SafeVarargs
    public MultiTransformation(@NonNull Transformation<T>... transformationArray) {
        if (transformationArray.length == 0) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        this.transformations = Arrays.asList(transformationArray);
    }

    public MultiTransformation(@NonNull Collection<? extends Transformation<T>> transformationList) {
        if (transformationList.isEmpty()) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        this.transformations = transformationList;
    }

    @Override
    public void updateDigest(@NonNull MessageDigest md) {
        // Each step writes into the same digest in iteration order, so reordering the steps
        // changes the resulting key.
        for (Transformation<T> transformation : transformations) {
            transformation.updateDigest(md);
        }
    }

    /**
     * Worked case with steps A then B: A(resource) gives r1, which is kept because it is still
     * needed; B(r1) gives r2, and r1 is then recycled because it is neither the input nor r2.
     */
    @Override
    @NonNull
    public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight) {
        // With a single transformation the loop runs once and recycle() is never called, since previous
        // is still resource.
        Resource<T> previous = resource;
        Iterator<? extends Transformation<T>> it = transformations.iterator();
        while (it.hasNext()) {
            Resource<T> transformed = (it.next()).transform(context, previous, outWidth, outHeight);
            // Release intermediate results that are neither the input nor the new output
            if (!(previous == null || previous.equals(resource) || previous.equals(transformed))) {
                previous.recycle();
            }
            previous = transformed;
        }
        // May be the original input, when every step returned its argument unchanged.
        return previous;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MultiTransformation) {
            // Delegates to the collections' own equals, so for lists both the order and the
            // elements must match.
            return transformations.equals(((MultiTransformation) o).transformations);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return transformations.hashCode();
    }
}
