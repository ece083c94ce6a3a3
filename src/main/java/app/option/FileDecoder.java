package app.option;

import b.o0_2;

import java.io.File;

public interface FileDecoder<T> {

    /**
     * Returns whether the operation on file succeeded; ResourceEncoder reuses this signature for
     * encoding.
     */
    boolean decode(@o0_2 T dataInput, @o0_2 File file, @o0_2 Options options);
}
