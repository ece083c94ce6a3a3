package app.collect;

import com.melnodex.games.aiword.ui.model.BookCollect;

import java.util.List;

/**
 * The collections of one library tab: the presenter loads them, the view shows them.
 */
public class BookCollectContract {
    public interface BookCollectView {
        void onCollectsLoaded(List<BookCollect> collects);

        void onError();
    }

    public interface BookCollectPresenter {
        void fetchCollects(int tabId);
    }
}
