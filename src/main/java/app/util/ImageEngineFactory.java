/*
 * Gives PictureSelector an ImageEngine that loads pictures through Glide. Each method first checks
 * the context with assertValidRequest and does nothing when the check fails, so no Glide request
 * starts for that context. Grid thumbnails and album covers are scaled to fixed squares,
 * center-cropped and shown with a placeholder. The two general loads use either the size Glide
 * picks or the given bounds.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * Makes the picture loader PictureSelector uses for its gallery grid, album covers and preview,
 * backed by Glide.
 */
public class ImageEngineFactory {

    /**
     * Each call builds a new engine, and engines share no state.
     */
    public static ImageEngine create() {
        return new GlideImageEngine();
    }

    private static final class GlideImageEngine implements ImageEngine {

        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            if (!ActivityCompatHelper.assertValidRequest(context)) {
                return;
            }
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
            if (!ActivityCompatHelper.assertValidRequest(context)) {
                return;
            }
            // The picture is decoded at the given bounds rather than the view's size.
            Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
        }

        @Override
        public void loadAlbumCover(Context context, String url, ImageView imageView) {
            if (!ActivityCompatHelper.assertValidRequest(context)) {
                return;
            }
            // Because of asBitmap, an animated cover is decoded as one still frame.
            Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .override(180, 180)
                    .centerCrop()
                    .placeholder(R.drawable.ps_image_placeholder)
                    .into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            if (!ActivityCompatHelper.assertValidRequest(context)) {
                return;
            }
            Glide.with(context)
                    .load(url)
                    .override(200, 200)
                    .centerCrop()
                    .placeholder(R.drawable.ps_image_placeholder)
                    .into(imageView);
        }

        @Override
        public void pauseRequests(Context context) {
            // This pauses every Glide request tied to this context, not only requests made here.
            if (ActivityCompatHelper.assertValidRequest(context)) {
                Glide.with(context).pauseRequests();
            }
        }

        @Override
        public void resumeRequests(Context context) {
            if (ActivityCompatHelper.assertValidRequest(context)) {
                Glide.with(context).resumeRequests();
            }
        }
    }
}
