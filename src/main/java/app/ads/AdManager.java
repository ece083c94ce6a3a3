package app.ads;

import app.net2.AesCipher;
import app.util.MarketLauncher;

/** Names for cached ad and image files. */
public class AdManager {
    /** The MD5 of the text as 32 lower-case hex digits. */
    public static String hashName(String text) {
        return MarketLauncher.toHex(AesCipher.digestOfString("MD5", text));
    }
}
