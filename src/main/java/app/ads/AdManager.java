package app.ads;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.MarketLauncher;

/** Names for cached ad and image files. */
public class AdManager {
    /** The MD5 of the text as 32 lower-case hex digits. */
    public static String hashName(String text) {
        try {
            return MarketLauncher.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
