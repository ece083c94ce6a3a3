package playback;

import java.util.AbstractList;
import java.util.List;

import app.model.DownloadRequest;
import app.model.ItemList;

/**
 * The play queue: the items of one collection (mParentBook), the index of the one playing and
 * whether the server has more. An index outside the items has no current item.
 */
public class PlayList extends AbstractList<DownloadRequest> {
    public final DownloadRequest mParentBook;
    private final ItemList<DownloadRequest> items = new ItemList<>();
    private int curIndex;
    private PlayMode playMode = PlayMode.CIRCLE;
    private boolean hasMore;

    public PlayList(DownloadRequest parent, List<DownloadRequest> list, int startIndex) {
        this.mParentBook = parent;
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
        return mParentBook != null ? mParentBook.id : -1;
    }

    public int getCurIndex() {
        return curIndex;
    }

    /** In CIRCLE, once the server has no further page, a step past either end goes to the other end. */
    public void setCurIndex(int index) {
        if (playMode == PlayMode.CIRCLE && !hasMore && !items.isEmpty()) {
            if (index == items.size())
                index = 0;
            else if (index == -1)
                index = items.size() - 1;
        }
        curIndex = index;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean HasMore() {
        return hasMore;
    }

    @Override
    public DownloadRequest get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
