// Stand-in for uCrop (com.yalantis.ucrop, lucksiege fork), which is not served here; written from the app's calls.
package com.yalantis.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/**
 * How the crop screen loads pictures. The app supplies it through {@link UCrop#setImageEngine}.
 */
public interface UCropImageEngine {

    /** Loads a picture into a view (kept for callers; the stand-in's crop screen does not use it). */
    void loadImage(Context context, String url, ImageView imageView);

    /**
     * Loads the picture at {@code url} as a bitmap no larger than maxWidth x maxHeight and hands it
     * to {@code call}; hands null when it cannot be loaded. The crop screen shows and crops this bitmap.
     */
    void loadImage(Context context, Uri url, int maxWidth, int maxHeight, OnCallbackListener<Bitmap> call);

    /** Result callback of {@link #loadImage(Context, Uri, int, int, OnCallbackListener)}. */
    interface OnCallbackListener<T> {
        void onCall(T data);
    }
}
