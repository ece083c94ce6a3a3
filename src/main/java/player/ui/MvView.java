/*
 * Declares the overlay a player screen drives: the screen pushes position, buffering, duration,
 * title, playlist and PlayState changes in, and asks back whether controls are hidden, the screen
 * is locked or an ad is showing. PlayHost.attachMvView hands out an MvView for a given
 * VideoControl.
 */
package player.ui;

import android.view.View;

import java.util.List;

import app.callback.Converter;
import app.model.DownloadRequest;
import app.model.ItemList;
import player.state.PlayState;

/** The player's overlay: controls, playlist, splash and the state it shows. */
public interface MvView {
    boolean isLocked();

    void release();

    void setSecondaryProgress(int percent);

    void updatePlayProgress(int position);

    void setEpisodes(ItemList<DownloadRequest> items, boolean canLoadMore);

    void hideBufferingTips();

    boolean isAdShowing();

    void showAdCount(int count);

    void restoreVolume();

    void pauseAd();

    View getAdLogoView();

    void showStarList(ItemList<DownloadRequest> stars, int current);

    void setAdLogoVisible(boolean show);

    boolean isControlsHidden();

    void setAdCallback(Converter<Object> converter);

    boolean onAdError(int errorCode, int errorMsgId);

    void onAdProgress(int progress, int percent);

    void setTitle(String title);

    void resumeAd();

    void setVisible(boolean visible);

    /**
     * The overlay reaches the video only through this VideoControl, whose times are in
     * milliseconds.
     */
    void setPlayerController(VideoControl control);

    void setCurrentVideos(List<DownloadRequest> videos);

    void onPlayStateChanged(PlayState state);

    void setDurationValue(int duration);

    void setPlaylist(ItemList<DownloadRequest> items, int index, boolean canLoadMore);
}
