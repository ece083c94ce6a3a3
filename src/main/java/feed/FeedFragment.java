/*
 * Shows a paged list loaded through ApiService.queryHistory, sending the common parameters plus
 * page number, page size and type "get". After each load it turns on time display in the adapter.
 */
package feed;

import android.os.Bundle;

import app.net2.ApiService;
import app.net2.NetworkClient;
import app.works.PictureBookListFragment;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class FeedFragment extends PictureBookListFragment {

    public static FeedFragment newInstance3(){
        Bundle args = new Bundle();
        FeedFragment fragment = new FeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onListLoaded(String errMsg, boolean bFromRefresh) {
        super.onListLoaded(errMsg, bFromRefresh);
        // Runs after the base class has handled the load; nothing is done when pictureBookAdapter is null.
        if(pictureBookAdapter!=null) {
            pictureBookAdapter.setShowTime(true);
        }
    }

    @Override
    public boolean isDelayed() {
        return false;
    }

    @Override
    public Call<ResponseBody> fetchList(int page, int pageSize, boolean isFromRefresh) {
        Map<String,Object> map = NetworkClient.buildCommonParams();
        // A refresh always requests page 0, whatever page is passed; for example, a refresh with
        // page 3 still sends pn=0.
        map.put("pn",isFromRefresh?0:page);
        map.put("pc",pageSize);
        map.put("type","get");
        return NetworkClient.getRetrofit().create(ApiService.class).queryHistory(map);
    }
}
