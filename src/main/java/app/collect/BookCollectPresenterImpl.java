package app.collect;

import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.BookCollect;

import app.net2.ApiService;
import app.net2.NetworkClient;
import app.util.JsonParser;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads a tab's collections with act=collect (id = tab id). Any failure, an empty body, a nonzero
 * status code or a parse exception, goes to onError.
 */
public class BookCollectPresenterImpl implements BookCollectContract.BookCollectPresenter {

    public BookCollectContract.BookCollectView view;

    public BookCollectPresenterImpl(BookCollectContract.BookCollectView view) {
        this.view = view;
    }

    @Override
    public void fetchCollects(int tabId) {
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("id", tabId);
        NetworkClient.buildCacheRetrofit().create(ApiService.class).collectItem(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                view.onError();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Collection audio comes relative to baseUrl; the parser adds it.
                    BaseListModel<BookCollect> model = JsonParser.parseBaseListModel(response.body().string(), BookCollect.class);
                    if (model.status.code == 0) {
                        view.onCollectsLoaded(model.list);
                        return;
                    }
                } catch (Exception ignored) {
                }
                view.onError();
            }
        });
    }
}
