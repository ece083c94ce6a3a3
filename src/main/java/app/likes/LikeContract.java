/*
 * Declares the view-side callback interfaces for like and unlike actions, extending the shared
 * list contract's view and loader types.
 */
package app.likes;

import app.ui.ListContract;

public class LikeContract extends ListContract{
    public interface RecordBookView extends ListPageView{

        void onUnlikeSuccess(long listId);


        void onUnlikeFailure(long listId);
    }

    public interface LikeView extends PageLoader{
        void onLike(long listId, String creator);

        void onUnlike(long listId);
    }
}
