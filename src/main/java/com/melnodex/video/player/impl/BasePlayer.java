package com.melnodex.video.player.impl;

import android.view.SurfaceHolder;

/** A video player: what it plays on, the states it notifies and the listener told about it. */
public abstract class BasePlayer {
    /** Told when the player is prepared, completes, fails, buffers or learns the video's size. */
    public interface PlayerListener {
        void onPrepared(BasePlayer player);

        void onCompletion(BasePlayer player);

        /** True when the error was handled. */
        boolean onError(BasePlayer player, int what, int extra);

        void onBufferUpdate(BasePlayer player, int percent);

        void onVideoSizeChanged(BasePlayer player, int width, int height);
    }

    public PlayerListener playerListener;

    /** Told each state the player enters; the base keeps none of them. */
    public void notifyPlayState(int state) {
    }

    /** Back to the idle state, notified when notify is set. */
    public void clearState(boolean notify) {
        if (notify) {
            notifyPlayState(0);
        }
    }

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void resume();

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract boolean play(String link);

    public abstract void stop();

    public abstract void reset();
}
