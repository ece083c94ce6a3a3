/*
 * Every call goes through loader(), which initialises the ImageLoader singleton from the App
 * instance with the default configuration the first time, so callers never call init themselves.
 */
package app.constants;

import android.widget.ImageView;

import com.melnodex.games.aiword.App;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Shows network images through Universal-Image-Loader, set up on first use. */
public class ImageLoaderHelper {
    /**
     * Caches in memory and on disk; display uses these options.
     */
    private static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    private static ImageLoader loader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(App.getInstance()));
        }
        return loader;
    }

    /** defaultImage, when not 0, is shown for an empty URL and while loading. */
    public static void displayImage(String url, ImageView view, DisplayImageOptions options, int defaultImage) {
        if (defaultImage != 0) {
            // Builds a new options object, so the one the caller passed is not changed. A
            // defaultImage of 0 uses the options exactly as given.
            options = new DisplayImageOptions.Builder().cloneFrom(options)
                    .showImageForEmptyUri(defaultImage).showImageOnLoading(defaultImage).build();
        }
        loader().displayImage(url, view, options);
    }

    public static void display(String url, ImageView view) {
        loader().displayImage(url, view, DEFAULT_OPTIONS);
    }
}
