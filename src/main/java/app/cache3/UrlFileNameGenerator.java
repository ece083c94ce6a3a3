/*
 * Builds cache file names from a URL by passing the whole URL to AdManager.hashName and appending
 * a short extension taken from the URL's end when one is found.
 */
package app.cache3;

import android.text.TextUtils;

import app.ads.AdManager;

public class UrlFileNameGenerator implements FileNameGenerator {
    public static final int MAX_EXTENSION_LENGTH = 4;

    public final String getExtension(String url) {
        String extension = "";
        int dotIndex = url.lastIndexOf('.');
        int slashIndex = url.lastIndexOf('/');
        // The dot must lie in the final path segment and leave at most four characters after it:
        // for "a/b.jpeg" (length 8, dot at 3) 3+2+4=9 exceeds 8, so "jpeg" is kept, while ".mpeg4"
        // fails.
        if (dotIndex != -1 && dotIndex > slashIndex && dotIndex + 2 + MAX_EXTENSION_LENGTH > url.length()) {
            extension = url.substring(dotIndex + 1, url.length());
        }
        return extension;
    }

    @Override
    public String generate(String imageUri) {
        String extension = getExtension(imageUri);
        String name = AdManager.hashName(imageUri);
        // An empty extension, including a trailing dot, yields the bare name with no dot.
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }
}
