/*
 * Holds one current PlayList behind a static instance: startPlay replaces it, while appendList
 * creates it on first use or extends it. The play mode is kept in the static mPlayMode and pushed
 * to the list whenever one is created or the mode changes, so a mode chosen before playback still
 * applies. Getters return null or -1 while no list exists.
 */
package player;

import playback.PlayList;
import playback.PlayMode;

import app.model.ItemList;
import app.model.DownloadRequest;

public class PlayerManager {
    public static PlayerManager instance=new PlayerManager();
    public static PlayerManager getInstance() {
        return instance;
    }

    /**
     * Without a current list, a new one starts at index 0; otherwise the items are added to the
     * existing list.
     */
    public void appendList(ItemList<DownloadRequest> list, boolean reset){
        if(player == null) {
            player = new PlayList(new DownloadRequest(), list, 0);
            player.setPlayMode(mPlayMode);
        } else {
            player.appendList(list);
        }
    }

    public final boolean isAvailable() {
        return true;
    }

    public DownloadRequest getCurrentBean() {
        PlayList player = getPlayerInstance();
        if(player != null)
            return player.getCurBean();
        return null;
    }

    /**
     * 获取当前播放列表ID
     * @return 当前播放列表ID
     */
    public int getCollectionId() {
        PlayList player = getPlayerInstance();
        if (null!=player) {
            return player.getCollectionId();
        }
        return -1;
    }



    public DownloadRequest getCurrentItem() {
        PlayList player = getPlayerInstance();
        if(player != null)
            return player.getCurBean();
        return null;
    }

    public int getCurrentIndex() {
        PlayList player = getPlayerInstance();
        if(player != null)
            return player.getCurIndex();
        return -1;
    }

    /**
     * 获取当前的播放模式
     */
    public PlayMode getPlayMode() {
        return mPlayMode;
    }

    public PlayList getPlayerInstance()
    {

        return player;
    }

    public void setCurrentIndex(int index)
    {
        if(player != null)
            player.setCurIndex(index);
    }

    /**
     * Stores the mode even when no list exists, so the next list created picks it up.
     */
    public void setPlayMode2(PlayMode playMode)
    {
        mPlayMode = playMode;
        if (null!=player)
            player.setPlayMode(playMode);
    }

    /**
     * Static, so the mode is shared process-wide and starts as CIRCLE.
     */
    public static PlayMode mPlayMode = PlayMode.CIRCLE;


    public boolean startPlay(ItemList<DownloadRequest> list, int startIndex)
    {
        // Discards any previous list, including items added through appendList.
        player = new PlayList(new DownloadRequest(), list, startIndex);
        player.setPlayMode(mPlayMode);

        return true;
    }




    public PlayList player = null;
}
