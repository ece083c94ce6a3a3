package app.util;

import com.melnodex.games.aiword.ui.user.UserMgr;

import app.net2.Hosts;

/**
 * Plays one character's clip, baseUrl + "character/v1/find/<hanzi id>.m4a": the current book's
 * base, else the signed-in user's, else the default media host.
 */
public class SentencePlayer {
    private static final SentencePlayer INSTANCE = new SentencePlayer();

    public static SentencePlayer getInstance() {
        return INSTANCE;
    }

    public void playHanzi(int hanziId) {
        playHanzi(hanziId, null);
    }

    public void playHanzi(int hanziId, AudioPlayer.PlayerListener listener) {
        String base = PictureBookHolder.getPictureBook().baseUrl;
        if (base == null && UserMgr.getIns().getUser() != null) base = UserMgr.getIns().getUser().baseUrl;
        if (base == null) base = Hosts.resolve("https://cdn.example/chineseAI/");
        AudioPlayer.getInstance().play(base + "character/v1/find/" + hanziId + ".m4a", listener);
    }
}
