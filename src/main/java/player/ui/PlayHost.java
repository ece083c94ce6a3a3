package player.ui;

import app.model.SourceType;

/** The screen that owns the play queue, as the overlay drives it. */
public interface PlayHost {
    void next();

    void playNext();

    void playPrevious();

    void playIndex(int index);

    void close();

    void setTipsVisible(boolean visible);

    void loadMore();

    void loadPlaylist(int id, boolean startNow);

    MvView attachMvView(VideoControl control, SourceType sourceType);
}
