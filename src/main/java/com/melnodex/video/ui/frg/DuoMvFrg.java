/*
 * Plays the PlayerManager's current item: loadMvUrl resets the SystemVideoPlayer and asks
 * ObtaRexManager for a source, whose answers arrive through the ObtaRexListener callbacks
 * registered in onAttach and go to play(). Player events come in through PlayerListener and become
 * PlayState changes on the MvView overlay from the PlayHost. A main-thread task polls the position
 * every 500 ms; it is removed on completion, error, stop, surface loss and onDestroy. mvView is
 * null when the host is no PlayHost, so each overlay call checks it.
 */
package com.melnodex.video.ui.frg;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melnodex.video.player.impl.BasePlayer;
import com.melnodex.video.player.impl.SystemVideoPlayer;

import app.callback.Converter;
import app.callback.ObtaRexListener;
import app.model.DownloadRequest;
import app.model.SourceType;
import app.obtarex.ObtaRexManager;
import app.observer.ObserverCenter;
import app.observer.ObserverType;
import player.PlayerManager;
import player.state.PlayState;
import player.ui.MvView;
import player.ui.PlayHost;
import player.ui.VideoControl;
import soldaren.duovideolib.R;

/**
 * The part of the player screen that plays: it asks ObtaRexManager for a source for the queue's
 * current item (a downloaded or cached file, or the online URL through the local caching proxy),
 * plays it with SystemVideoPlayer on its SurfaceView and tells the overlay (MvView) what happens.
 */
public class DuoMvFrg extends Fragment implements VideoControl, ObtaRexListener, BasePlayer.PlayerListener {
    /**
     * Passed to every ObtaRexManager start and continue call.
     */
    public static final String QUALITY = "MP4";
    private static final int PROGRESS_INTERVAL = 500;

    public final SystemVideoPlayer player = SystemVideoPlayer.newInstance();
    public final ObtaRexManager obtaRex = new ObtaRexManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    public SurfaceView videoView;
    private MvView mvView;
    /**
     * The request last loaded; onCachedFile needs it to continue the same item.
     */
    private DownloadRequest current;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The task keeps running while paused but only updates while playing.
            if (player.isPlaying() && mvView != null) {
                mvView.updatePlayProgress(player.getCurrentPosition());
            }
            // It reposts itself, so callers remove it before posting to keep a single copy queued.
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        player.setContext(context.getApplicationContext());
        // Set before any source can play, so the first events reach this fragment.
        player.playerListener = this;
        if (context instanceof PlayHost) {
            mvView = ((PlayHost) context).attachMvView(this, SourceType.Melnodex);
        }
        // From here until onDestroy unregisters it, ObtaRex reports come to this fragment.
        ObserverCenter.getInstance().register(ObserverType.OBSERVER_OBTAREX, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_duo_video_player, container, false);
        videoView = root.findViewById(R.id.mv_video_view);
        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
                handler.removeCallbacks(progressTask);
                handler.post(progressTask);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                handler.removeCallbacks(progressTask);
                // Detached so the player no longer holds the destroyed surface.
                player.setDisplay(null);
            }
        });
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressTask);
        ObserverCenter.getInstance().unregister(ObserverType.OBSERVER_OBTAREX, this);
        // The player stops before the source manager is released.
        player.stop();
        obtaRex.release();
    }

    /** Starts finding a source for the queue's current item. */
    public void loadMvUrl() {
        current = PlayerManager.getInstance().getCurrentItem();
        if (current == null) {
            // No item: the player is not reset and nothing is requested.
            return;
        }
        // Reset first, so notStarted() holds while the new source is looked for.
        player.reset();
        if (mvView != null) {
            mvView.setTitle(current.name);
        }
        obtaRex.startPlay(current, QUALITY);
    }

    public void onPauseFragment() {
        player.pause();
    }

    public void onResumeFragment() {
        // Skips a completed video, so coming back does not replay it.
        if (player.isInPlaybackState() && !player.isPlaying() && player.getTargetState() != SystemVideoPlayer.STATE_COMPLETED) {
            player.start();
        }
    }

    private void play(String link) {
        player.play(link);
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    // ObtaRexListener: the source found for the current item.

    @Override
    public void onPlayUrl(Uri uri) {
        play(uri.toString());
    }

    @Override
    public void onDownloadedFile(Uri uri) {
        play(uri.toString());
    }

    @Override
    public void onCachedFile(Uri uri, boolean finished) {
        if (finished) {
            // A complete cached file plays directly.
            play(uri.toString());
        } else {
            // The unfinished cache is played through the proxy, which sends the cached bytes first.
            obtaRex.continuePlay(current, QUALITY, 0);
        }
    }

    @Override
    public void onCacheFileReady(String path) {
        // Taken only if nothing started: once onPlayUrl has started playback, a later ready report
        // is ignored.
        if (notStarted()) {
            play(path);
        }
    }

    @Override
    public void onUrlFailed(int code) {
        // A URL failure is always shown, with its code as what.
        onError(player, code, 0);
    }

    @Override
    public void onCacheFailed(int code) {
        // Ignored when another source is already preparing or playing.
        if (notStarted()) {
            onError(player, code, 0);
        }
    }

    /** No source is being prepared or played: a cache report then decides what happens. */
    private boolean notStarted() {
        // A player in STATE_PREPARING counts as started here.
        return !player.isInPlaybackState() && player.playState != SystemVideoPlayer.STATE_PREPARING;
    }

    @Override
    public void onDownloadProgress(int progress) {
        if (mvView != null) {
            // Shares the overlay's secondary progress with buffering percent.
            mvView.setSecondaryProgress(progress);
        }
    }

    @Override
    public void onProxyChanged(boolean useProxy) {
    }

    @Override
    public void onCacheStart() {
    }

    @Override
    public void onCacheLength(long length) {
    }

    // BasePlayer.PlayerListener

    @Override
    public void onPrepared(BasePlayer p) {
        if (mvView == null) {
            // Without an overlay playback starts at once.
            player.start();
            return;
        }
        mvView.setDurationValue(player.getDuration());
        // Playback starts once the splash countdown is over.
        mvView.setAdCallback(new Converter<Object>() {
            @Override
            public Object convert(Object o, Object userData) {
                // Reports PLAYING only after start.
                player.start();
                mvView.onPlayStateChanged(PlayState.PLAYING);
                return null;
            }
        });
    }

    @Override
    public void onCompletion(BasePlayer p) {
        handler.removeCallbacks(progressTask);
        if (mvView != null) {
            mvView.onPlayStateChanged(PlayState.COMPLETED);
        }
    }

    @Override
    public boolean onError(BasePlayer p, int what, int extra) {
        handler.removeCallbacks(progressTask);
        if (mvView != null) {
            mvView.onPlayStateChanged(PlayState.ERROR);
        }
        // True marks the error as handled.
        return true;
    }

    @Override
    public void onBufferUpdate(BasePlayer p, int percent) {
        if (mvView != null) {
            mvView.setSecondaryProgress(percent);
        }
    }

    @Override
    public void onVideoSizeChanged(BasePlayer p, int width, int height) {
    }

    // VideoControl

    @Override
    public View getVideoView() {
        return videoView;
    }

    @Override
    public boolean isReady() {
        return player.isInPlaybackState();
    }

    @Override
    public boolean seekTo(int ms) {
        // Negative times seek to 0; the result tells whether a source is loaded to seek in.
        player.seekTo(Math.max(0, ms));
        return player.isInPlaybackState();
    }

    @Override
    public int getPlayProgress() {
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getOriTopMargin() {
        return 0;
    }

    @Override
    public int getOriLeftMargin() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void togglePlay() {
        if (player.isPlaying()) {
            player.pause();
            if (mvView != null) {
                mvView.onPlayStateChanged(PlayState.PAUSED);
            }
        } else if (player.isInPlaybackState()) {
            player.start();
            if (mvView != null) {
                mvView.onPlayStateChanged(PlayState.PLAYING);
            }
        }
    }

    @Override
    public void retry() {
        if (mvView != null) {
            mvView.onPlayStateChanged(PlayState.PREPAREING);
        }
        // Reloads whatever item is current now.
        loadMvUrl();
    }

    @Override
    public boolean showControlsOnStart() {
        return true;
    }

    @Override
    public void stop() {
        handler.removeCallbacks(progressTask);
        player.stop();
        // Paused rather than released, so the source manager stays usable for a later load.
        obtaRex.pause();
    }
}
