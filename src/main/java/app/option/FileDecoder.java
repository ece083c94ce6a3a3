/*
 * Contract that takes a data value, a target file and options, and returns a boolean result.
 */
package app.option;

import androidx.annotation.NonNull;

import java.io.File;

public interface FileDecoder<T> {

    boolean decode(@NonNull T dataInput, @NonNull File file, @NonNull Options options);
}
