/*
 * Wraps AES in CBC mode with PKCS5 padding to turn UTF-8 strings into Base64 ciphertext and back.
 * Each instance builds its key and IV from text by hashing. MD5 gives a 16-byte AES-128 key unless
 * 256 bits are asked for, in which case SHA-256 gives 32 bytes. The IV is the MD5 of the IV text,
 * or all zeros when none is given. One Cipher is kept per instance and re-initialised in the
 * needed mode before every call, so concurrent use of one instance would interleave init and
 * doFinal. The static helpers decrypt with a first fixed key pair and fall back to decryptPage's
 * second pair.
 */
package app.net2;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.util.FormatUtils;

public class AesCipher {

    public static final String ALGORITHM = "AES";
    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final IvParameterSpec ZERO_IV = new IvParameterSpec(
            new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });

    public Key key;
    public IvParameterSpec iv;
    public Cipher cipher;

    /**
     * Returns null for null or empty input. Otherwise it tries the first key pair. Any failure,
     * such as bad Base64 or bad padding, is swallowed and the text goes to decryptPage, which
     * itself returns null if that fails too.
     */
    public static String decryptSafely(String text) {
        if (FormatUtils.isNullOrEmpty(text)) {
            return null;
        }
        try {
            AesCipher aes = new AesCipher("AES_KEY_PLACEHOLDER_1", 128, "AES_IV_PLACEHOLDER_1");
            return aes.decrypt(text);
        } catch (Exception e) {
        }
        return AesCipher.decryptPage(text);
    }

    public static String encryptDefault(String text) {
        AesCipher aes = new AesCipher("AES_KEY_PLACEHOLDER_1", 128, "AES_IV_PLACEHOLDER_1");
        return aes.encrypt(text);
    }

    public AesCipher(String keyText) {
        this(keyText, 128);
    }

    public AesCipher(String keyText, int keyBits) {
        this(keyText, keyBits, null);
    }

    /**
     * Any keyBits other than 256, 192 included, gets an MD5 key. For example, 256 hashes keyText
     * to 32 bytes for AES-256, while 128 or 100 both yield 16 bytes for AES-128.
     */
    public AesCipher(String keyText, int keyBits, String ivText) {
        if (keyBits == 256) {
            key = new SecretKeySpec(digestOfString("SHA-256", keyText), ALGORITHM);
        }
        else {
            key = new SecretKeySpec(digestOfString("MD5", keyText), ALGORITHM);
        }
        if (ivText != null) {
            iv = new IvParameterSpec(digestOfString("MD5", ivText));
        }
        else {
            iv = ZERO_IV;
        }
        initCipher();
    }

    /**
     * Expects the output of encryptBytes. Every error is rethrown unchecked with only its message
     * kept, so decryptSafely can catch it.
     */
    public String decrypt(String text) {
        try {
            return decryptBytes(Base64.decode(text, Base64.DEFAULT));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decryptBytes(byte[] bytes) {
        try {
            // Re-initialising on every call is what lets one instance alternate between decrypting
            // and encrypting with the same key and IV.
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] rawByte = cipher.doFinal(bytes);
            return new String(rawByte, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(String text) {
        try {
            return encryptBytes(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encryptBytes(byte[] text) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encryptedByte = cipher.doFinal(text);
            // Base64.DEFAULT wraps lines and adds a trailing newline, so the returned string can
            // contain line breaks.
            byte[] encrypted = Base64.encode(encryptedByte, Base64.DEFAULT);
            return new String(encrypted, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public final void initCipher() {
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static byte[] digestOfString(String algorithm, String s) {
        try {
            byte[] bytes = s.getBytes("UTF-8");
            return digest(algorithm, bytes);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Hashes the bytes in one update. An unknown algorithm name surfaces as a RuntimeException.
     */
    public static byte[] digest(String algorithm, byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(bytes);
            return digest.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Treats the response as ciphertext followed by an HTML script tag and decrypts only the text
     * before the first "<script", using the second key pair. For example, "abc<script>x" decrypts
     * "abc". Null is returned for null text, for text with no tag, for text starting with the tag
     * (index 0), and for any decrypt failure.
     */
    public static String decryptPage(String responseText) {
        String rtnData = null;
        if (responseText != null) {
            try {
                int index = responseText.indexOf("<script");
                if (index > 0) {
                    String encrypted = responseText.substring(0, index);
                    AesCipher aes = new AesCipher("AES_KEY_PLACEHOLDER_2", 128, "AES_IV_PLACEHOLDER_2");
                    rtnData = aes.decrypt(encrypted);
                }
            } catch (Exception e) {
            }
        }
        return rtnData;
    }

}
