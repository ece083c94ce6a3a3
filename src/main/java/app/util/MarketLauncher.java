package app.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.melnodex.games.aiword.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MarketLauncher {
    /**
     * Store package names that launchMarket probes with SystemUtils.isPackageInstalled and sets as
     * the intent's target package.
     */
    public static final String OPPO_MARKET = "com.oppo.market";
    public static final String HEYTAP_MARKET = "com.heytap.market";
    public static final String VIVO_MARKET = "";
    public static final String XIAOMI_MARKET = "";
    public static final String MEIZU_MARKET = "";
    public static final String LENOVO_MARKET = "com.lenovo.leos.appstore";
    public static final String JINLI_MARKET = "com.gionee.aora.market";
    public static final String SAMSUNG_MARKET = "";
    public static final String LETV_MARKET = "com.letv.app.appstore";
    public static final String TENCENT_MARKET = "com.tencent.android.qqdownloader";
    public static final String BAIDU_MARKET = "com.baidu.appsearch";
    public static final String SMARTISAN_MARKET = "";
    public static final String WANDOUJIA_MARKET = "com.wandoujia.phoenix2";
    public static final String PP_MARKET = "com.pp.assistant";
    public static final String MI_MARKET = "";
    public static final String GOOGLE_PLAY_MARKET = "com.android.vending";
    public static final String HONOR_MARKET = "com.hihonor.appmarket";

    /**
     * Filled by the first successful loadPrivateKey call; later calls return it at once, whatever
     * stream and password they pass.
     */
    public static PrivateKey privateKey;


    public static final int RSA_KEY_SIZE = 2048;
    /**
     * PKCS#1 v1.5 padding takes 11 bytes of each block, so a 2048-bit key (256-byte blocks)
     * accepts at most 245 plaintext bytes per doFinal.
     */
    public static final int RSA_BLOCK_SIZE = RSA_KEY_SIZE / 8 - 11;
    public static final int RSA_OUTPUT_SIZE = RSA_KEY_SIZE / 8;

    /**
     * Masks each byte to 0..255 and pads it to two digits; for example byte -1 gives "ff" and 10
     * gives "0a". A null array gives "".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                ret.append('0');
            }
            ret.append(hex);
        }
        return ret.toString().toLowerCase();
    }

    /**
     * Each chunk goes through its own doFinal, and the outputs are concatenated. With 500 bytes
     * and a chunk size of 245, the chunks are 245, 245 and 10 bytes, giving three 256-byte RSA
     * blocks, or 768 bytes. Empty data gives an empty array.
     */
    public static byte[] cipherInChunks(byte[] data, Cipher cipher, int chunkSize) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        while (data.length - offSet > 0) {
            if (data.length - offSet > chunkSize) {
                cache = cipher.doFinal(data, offSet, chunkSize);
            } else {
                cache = cipher.doFinal(data, offSet, data.length - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * chunkSize;
        }
        byte[] encryptedData = out.toByteArray();
        return encryptedData;
    }

    //使用私钥进行加密
    public static byte[] rsaEncrypt(byte[] content, PrivateKey privateKey) throws Exception {
        // RSA in ECB mode handles a single block per doFinal, hence the chunking; output made with
        // the private key is recovered with the matching public key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        return cipherInChunks(content, cipher, RSA_BLOCK_SIZE);
    }


    /**
     * The 64-character hex digest fits in one RSA block, so the output is 256 bytes, which is 344
     * Base64 characters. Base64.DEFAULT inserts line breaks, and URL-encoding keeps those breaks
     * and the '+', '/' and '=' characters intact inside a query string.
     */
    public static String sign(String data) throws Exception {
        String digest = hmacSha256(data, "");
        InputStream tmp = App.getInstance().getAssets().open("");
        PrivateKey privateKey = loadPrivateKey(tmp, "");
        byte[] bytePrivateChallenge = rsaEncrypt(digest.getBytes(), privateKey);
        String challenge = Base64.encodeToString(bytePrivateChallenge, Base64.DEFAULT);
        return URLEncoder.encode(challenge, "utf-8");
    }

    /**
     * The same param string is both signed and appended, so the signature covers exactly the
     * parameters sent, in the same order.
     */
    public static String buildMarketUri(String packageName) {
        StringBuilder sb = new StringBuilder();
        sb.append("mimarket://details?");
        StringBuilder param = new StringBuilder();
        param.append("").append(packageName);
        param.append("&nonce=").append(generateNonce());
        param.append("&senderPackageName=").append(App.getInstance().getPackageName());
        try {
            String sign = sign(param.toString());
            // If signing throws, nothing is appended here and the returned URI is only the fixed
            // prefix.
            sb.append(param).append("&sign=").append(sign);
        } catch (
                Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    //生成nonce：随机数加分钟级时间戳
    public static String generateNonce() {
        SecureRandom sr = new SecureRandom();
        long rd = sr.nextLong();
        int ts = (int) (System.currentTimeMillis() / (60 * 1000));
        return rd + ":" + ts;
    }

    //加载私钥
    public static PrivateKey loadPrivateKey(InputStream in, String storePwd) throws Exception {
        if (privateKey != null) {
            return privateKey;
        }
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] chStorePwd = null;
            if (storePwd != null && !storePwd.trim().equals("")) {
                chStorePwd = storePwd.toCharArray();
            }
            ks.load(in, chStorePwd);
            Enumeration<String> aliases = ks.aliases();
            String keyAlias = null;
            if (aliases.hasMoreElements()) {
                keyAlias = aliases.nextElement();
            }
            privateKey = (PrivateKey) ks.getKey(keyAlias, chStorePwd);
            return privateKey;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The fallback opens the store page through SystemUtils.openMarketFor for the same package;
     * the callback's return value is ignored.
     */
    static public boolean openMarketDetail(final String packageName) {
        return launchMarket(packageName, new ResultCallback<Object>() {
            @Override
            public Object onResult(Object code, Object response) {
                SystemUtils.openMarketFor(packageName);
                return null;
            }
        });
    }

    /**
     * Returns true whenever no exception occurs, including when only the fallback ran. It returns
     * false when something throws, such as startActivity when no activity handles the intent.
     */
    static public boolean launchMarket(String packageName, ResultCallback<Object> callbackIfFail) {
        try {
            String manu = android.os.Build.MANUFACTURER;
            boolean implicitIntent = true;


            Intent intent = new Intent("android.intent.action.VIEW");
            // The default implicit intent; setPackage in the branches below only narrows which app
            // may handle it.
            Uri uri = Uri.parse("market://details?id=" + packageName);
            intent.setData(uri);

            Map<String, String> paramsMap = new HashMap<>();

            // This branch starts the signed-URI intent itself and never consults implicitIntent or
            // the callback.
            if ((XIAOMI_MARKET.equalsIgnoreCase(manu) && SystemUtils.isPackageInstalled(XIAOMI_MARKET))) {
                Intent intentNew = new Intent("android.intent.action.VIEW");
                intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentNew.setData(Uri.parse(buildMarketUri(packageName)));
                App.getInstance().startActivity(intentNew);
            } else {
                // Branches are checked in order and the first match wins. Stores matched to the
                // device manufacturer come first, then installed stores in a fixed priority.
                if ("oppo".equalsIgnoreCase(manu) && SystemUtils.isPackageInstalled(OPPO_MARKET)) {
                    paramsMap.put("market", "oppo");
                    intent.setPackage(OPPO_MARKET);
                } else if ("vivo".equalsIgnoreCase(manu) && SystemUtils.isPackageInstalled(VIVO_MARKET)) {
                    paramsMap.put("market", "vivo");
                    intent.setPackage(VIVO_MARKET);
                } else if (XIAOMI_MARKET.equalsIgnoreCase(manu) && SystemUtils.isPackageInstalled(XIAOMI_MARKET)) {
                    paramsMap.put("market", "");
                    intent.setPackage(XIAOMI_MARKET);
                } else if (SystemUtils.isPackageInstalled(HONOR_MARKET)) {
                    paramsMap.put("market", "oppo");
                    intent.setPackage(HONOR_MARKET);
                } else if (SystemUtils.isPackageInstalled(OPPO_MARKET)) {
                    paramsMap.put("market", "oppo");
                    intent.setPackage(OPPO_MARKET);
                } else if (SystemUtils.isPackageInstalled(HEYTAP_MARKET)) {
                    paramsMap.put("market", "oppo10");
                    intent.setPackage(HEYTAP_MARKET);
                } else if (SystemUtils.isPackageInstalled(VIVO_MARKET)) {
                    paramsMap.put("market", "vivo");
                    intent.setPackage(VIVO_MARKET);
                } else if (SystemUtils.isPackageInstalled(XIAOMI_MARKET)) {
                    paramsMap.put("market", "");
                    intent.setPackage(XIAOMI_MARKET);
                } else if (SystemUtils.isPackageInstalled(MEIZU_MARKET)) {
                    paramsMap.put("market", "");
                    intent.setPackage(MEIZU_MARKET);
                } else if (SystemUtils.isPackageInstalled(LENOVO_MARKET)) {
                    paramsMap.put("market", "lenovo");
                    intent.setPackage(LENOVO_MARKET);
                } else if (SystemUtils.isPackageInstalled(LETV_MARKET)) {
                    paramsMap.put("market", "letv");
                    intent.setPackage(LETV_MARKET);
                } else if (SystemUtils.isPackageInstalled(JINLI_MARKET)) {
                    paramsMap.put("market", "jinli");
                    intent.setPackage(JINLI_MARKET);
                } else if (SystemUtils.isPackageInstalled(SMARTISAN_MARKET)) {
                    paramsMap.put("market", "");
                    intent.setPackage(SMARTISAN_MARKET);
                } else if (SystemUtils.isPackageInstalled(TENCENT_MARKET)) {
                    paramsMap.put("market", "");
                    intent.setPackage(TENCENT_MARKET);
                } else {
                    // Reached when none of the listed stores is installed; the implicit intent is
                    // then not started.
                    paramsMap.put("market", "others");
                    Map<String, String> deviceMap = new HashMap<>();
                    deviceMap.put("brand", android.os.Build.BRAND);
                    Map<String, String> marketPkgMap = new HashMap<>();
                    if (SystemUtils.isPackageInstalled(BAIDU_MARKET)) {
                        marketPkgMap.put("market", "baidu");
                    } else if (SystemUtils.isPackageInstalled(SAMSUNG_MARKET)) {
                        marketPkgMap.put("market", "");
                    } else if (SystemUtils.isPackageInstalled(WANDOUJIA_MARKET)) {
                        marketPkgMap.put("market", "");
                    } else if (SystemUtils.isPackageInstalled(PP_MARKET)) {
                        marketPkgMap.put("market", "pp");
                    } else if (SystemUtils.isPackageInstalled(MI_MARKET)) {
                        marketPkgMap.put("market", "");
                    } else {
                        marketPkgMap.put("market", "other");
                    }
                    implicitIntent = false;
                }
                // Starting an activity from the application context rather than an Activity
                // requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (implicitIntent) {
                    App.getInstance().startActivity(intent);
                } else if (callbackIfFail != null) {
                    callbackIfFail.onResult(null,null);
                }

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Both strings are encoded with the platform default charset. Any exception is printed and an
     * empty string is returned, so callers such as sign never see it thrown. On success the result
     * is 64 lowercase hex characters.
     */
    static public String hmacSha256(String value, String secret) {
        String keyAlgo = "HmacSHA256";
        String digest = "";
        try {
            Mac sha256_HMAC = Mac.getInstance(keyAlgo);
            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes(), keyAlgo);
            sha256_HMAC.init(secret_key);
            digest = toHex(sha256_HMAC.doFinal(value.getBytes()));
        } catch (Exception e) {
            System.out.println("Error HmacSHA256 ===========" + e.getMessage());
        }
        return digest;
    }


}
