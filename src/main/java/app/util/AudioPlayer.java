/*
 * Wraps one MediaPlayer behind a lazily created shared instance and plays either packaged raw
 * resources or string sources, which are remote URLs or local paths. Each play call resets the
 * player, sets a new data source, registers callbacks and starts asynchronous preparation.
 * Playback begins in the prepared callback. The optional PlayerListener hears completion and setup
 * failures, and also preparation for string sources. A static prepared flag tells callers whether
 * the latest string source has started.
 */
package app.util;

import android.media.MediaPlayer;
import android.net.Uri;

import com.melnodex.games.aiword.App;

public class AudioPlayer {

    /**
     * Created on the first getInstance call; the public constructor can also make further
     * instances, each with its own MediaPlayer but all sharing the static prepared flag.
     */
    public static AudioPlayer instance = null;
    public MediaPlayer player;
    /**
     * Only playSource clears this flag and only its prepared callback sets it; playRaw leaves it
     * untouched.
     */
    public static boolean prepared = false;

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public AudioPlayer() {
        player = new MediaPlayer();
    }

    /**
     * Builds an android.resource URI from the package name and the numeric resource id itself, not
     * the resource name; setDataSource resolves it to the packaged file.
     */
    public Uri getRawUri(int rawId) {
        return Uri.parse("android.resource://com.melnodex.games.aiword/raw/" + rawId);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void playRaw(int rawId) {
        playRaw(rawId, null);
    }

    public void playRaw(int rawId, PlayerListener listener) {
        try {
            // reset returns the player to the idle state, which setDataSource requires, and drops
            // whatever was loaded before.
            player.reset();
            player.setDataSource(App.getInstance(), getRawUri(rawId));
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Preparation runs in the background and start happens only in the prepared callback,
            // so playback begins once the source is ready, not when this method returns.
            player.prepareAsync();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener, and PlayerListener hears nothing of playback
                    // errors.
                    return true;
                }
            });
        } catch (Exception ex) {
            // Only exceptions thrown synchronously during setup, such as an unusable data source,
            // reach the listener here.
            if (listener != null) {
                listener.onError(ex);
            }
        }
    }

    public void play(String url) {
        play(url, null);
    }

    public void play(String url, PlayerListener listener) {
        playSource(url, true, listener);
    }

    public void playSource(String source, boolean isUrl, final PlayerListener listener) {
        try {
            player.reset();
            // URLs go through the component's getPlayUrl before use; paths are passed unchanged.
            player.setDataSource(isUrl ? App.getComponent().getPlayUrl(source) : source);
            // Cleared before preparation so that isPrepared reports false until this source's
            // prepared callback runs.
            prepared = false;
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    if (listener != null) {
                        listener.onPrepared(mp);
                    }
                    // Set after start and after the listener's onPrepared, so a listener that
                    // checks isPrepared inside onPrepared still sees false.
                    AudioPlayer.setPrepared(true);
                }
            });
            player.prepareAsync();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onCompletion(mp);
                    }
                }
            });
        } catch (Exception ex) {
            if (listener != null) {
                listener.onError(ex);
            }
        }
    }

    public void playPath(String path) {
        playSource(path, false, null);
    }

    public void playPath(String path, PlayerListener listener) {
        playSource(path, false, listener);
    }

    public void start() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    public static interface PlayerListener {
        public void onCompletion(MediaPlayer player);

        public void onPrepared(MediaPlayer player);

        public void onError(Exception ex);
    }

    public static boolean setPrepared(boolean prepared) {
        return AudioPlayer.prepared = prepared;
    }
}
