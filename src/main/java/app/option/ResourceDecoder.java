/*
 * Decoder contract: handles tests whether an input can be decoded with the given options, and
 * decode turns the input into a resource for the requested width and height, or returns null.
 */
package app.option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceDecoder<T, Z> {

    @Nullable
    Resource<Z> decode(@NonNull T dataInput, int width, int height, @NonNull Options options) throws IOException;

    boolean handles(@NonNull T dataInput, @NonNull Options options) throws IOException;
}
