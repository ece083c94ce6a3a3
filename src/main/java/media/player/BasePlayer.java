package media.player;

/**
 * An audio player: its state, whether it starts playing once opened, and the listeners told about
 * it. States: 0 stopped, 1 opening, 2 prepared, 3 paused, 4 playing, 5 completed.
 */
public abstract class BasePlayer {
    public interface OnPreparedListener {
        void onPrepared(BasePlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(BasePlayer player);
    }

    public interface OnErrorListener {
        void onError(BasePlayer player, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(BasePlayer player, int what, int extra);
    }

    public interface OnBufferingListener {
        void onBuffering(BasePlayer player, int percent);
    }

    public OnPreparedListener preparedListener;
    public OnCompletionListener completionListener;
    public OnErrorListener errorListener;
    public OnInfoListener infoListener;
    public OnBufferingListener bufferingListener;
    /** Play as soon as open() has prepared; otherwise open() leaves the player paused. */
    public boolean autoPlay;

    private volatile int state;

    protected void setState(int state) {
        this.state = state;
    }

    /** Stopped or completed: nothing more is played. */
    public boolean isStopped() {
        return state == 0 || state == 5;
    }

    public boolean isPaused() {
        return state == 3;
    }

    public boolean isPlaying() {
        return state == 4;
    }

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract boolean prepare(String url);

    public abstract boolean open(String url);

    public abstract void play();

    public abstract void pause();

    public abstract void seekTo(int msec);

    public abstract void setLooping(boolean looping);

    public abstract void setMuted(boolean isMuted);

    public abstract void release();

    public abstract void stopPlayback();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getBufferedPosition();
}
