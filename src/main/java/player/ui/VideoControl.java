package player.ui;

import android.view.View;

/** What the overlay asks of the part that plays the video. Times are in milliseconds. */
public interface VideoControl {
    View getVideoView();

    boolean isReady();

    boolean seekTo(int ms);

    /** The play position. */
    int getPlayProgress();

    int getDuration();

    int getOriTopMargin();

    int getOriLeftMargin();

    boolean isPlaying();

    void togglePlay();

    void retry();

    boolean showControlsOnStart();

    void stop();
}
