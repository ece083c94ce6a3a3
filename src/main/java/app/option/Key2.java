/*
 * Cache-key contract: an implementation writes its identity into a MessageDigest and defines
 * equals and hashCode to match.
 */
package app.option;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface Key2 {
    String STRING_CHARSET_NAME = "UTF-8";
    /**
     * Shared UTF-8 charset, which Option uses to encode its key into bytes.
     */
    Charset CHARSET = Charset.forName(STRING_CHARSET_NAME);


    @Override
    boolean equals(Object o);

    void updateDigest(@NonNull MessageDigest messageDigest);

    @Override
    int hashCode();
}
