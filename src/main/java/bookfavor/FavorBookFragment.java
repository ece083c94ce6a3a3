/*
 * Fills in the hooks of the shared picture-book list screen for the favourites list: a factory, an
 * immediate load, and the paged favourites request built on the common request parameters.
 */
package bookfavor;

import android.os.Bundle;

import app.net2.ApiService;
import app.net2.NetworkClient;
import app.works.PictureBookListFragment;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * The picture books the user has marked as favourites (act=favorlist), loaded as soon as the
 * screen opens.
 */
public class FavorBookFragment extends PictureBookListFragment {

    public static FavorBookFragment newInstance() {
        FavorBookFragment fragment = new FavorBookFragment();
        // An empty bundle means getArguments() returns a bundle rather than null.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public boolean isDelayed() {
        return false;
    }

    @Override
    public Call<ResponseBody> fetchList(int page, int pageSize, boolean refreshing) {
        Map<String, Object> params = NetworkClient.buildCommonParams();
        // A refresh always asks for page 0, whatever page is current; otherwise the given page
        // goes out as pn, with pageSize as pc.
        params.put("pn", refreshing ? 0 : page);
        params.put("pc", pageSize);
        return NetworkClient.getRetrofit().create(ApiService.class).queryFavorList(params);
    }
}
