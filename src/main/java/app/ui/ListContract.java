/*
 * Defines how a paged list screen, which fetches and shows pages, works with the loader that
 * drives paging.
 */
package app.ui;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ListContract {
    public interface ListPageView extends StateView {
        void onListLoaded(String jsonString,boolean refreshing);

        Call<ResponseBody> fetchList(int page, int pageSize, boolean refreshing);

        void onLoadFailed(int page, boolean refreshing);
    }

    public interface PageLoader {
        void load(boolean refreshing);

    }
}
