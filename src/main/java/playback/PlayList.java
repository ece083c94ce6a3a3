package playback;

import java.util.AbstractCollection;
import java.util.Iterator;

import app.model.DownloadRequest;
import app.model.ItemList;

/**
 * The play queue: the items of one collection and the index of the one playing. An index outside
 * the items has no current item.
 */
public class PlayList extends AbstractCollection<DownloadRequest> {
    private final DownloadRequest collection;
    private final ItemList<DownloadRequest> items = new ItemList<>();
    private int curIndex;
    private PlayMode playMode = PlayMode.CIRCLE;

    public PlayList(DownloadRequest collection, ItemList<DownloadRequest> list, int startIndex) {
        this.collection = collection;
        if (list != null) {
            items.addAll(list);
        }
        curIndex = startIndex;
    }

    public void appendList(ItemList<DownloadRequest> list) {
        if (list != null) {
            items.addAll(list);
        }
    }

    public DownloadRequest getCurBean() {
        return curIndex >= 0 && curIndex < items.size() ? items.get(curIndex) : null;
    }

    public int getCollectionId() {
        return collection != null ? collection.id : -1;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int index) {
        curIndex = index;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    @Override
    public Iterator<DownloadRequest> iterator() {
        return items.iterator();
    }

    @Override
    public int size() {
        return items.size();
    }
}
