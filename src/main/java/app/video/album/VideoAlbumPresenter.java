/*
 * Presenter that loads one page of the album list and hands the response to the view as JSON text.
 * A load shows the loading indicator for the first page, builds a paged request and runs it; the
 * success and parse listeners do the same three steps: dismiss loading, call onListLoaded, then
 * advancePage. Errors dismiss loading and report the page and refresh flag through onLoadFailed.
 */
package app.video.album;

import android.util.Log;

import org.json.JSONObject;

import app.http.ErrorResponse;
import app.network.ApiUrls;
import app.network.HttpCallbacks;
import app.network.JsonRequests;
import app.network.RequestParams;
import app.ui.ListContract;
import app.ui.ListPresenter;

public class VideoAlbumPresenter extends ListPresenter {
    public int categoryId;
    public VideoAlbumPresenter(ListContract.ListPageView view, int categoryId) {
        super(view);
        this.categoryId = categoryId;
    }

    @Override
    public void load(final boolean refresh) {
        // The loading indicator appears only while nothing has been loaded yet, at page 0.
        if (page == 0) {
            view.showLoading();
        }
        // A refresh always asks for page 0 whatever the current page; otherwise the current page
        // is requested with the inherited pageSize.
        RequestParams params = ApiUrls.buildV1List(categoryId, refresh ? 0 : page,pageSize);
        Log.i("album url", params.getUrl());
        JsonRequests.newJsonRequest().executeWithCacheFlag(
                params,
                new HttpCallbacks.SuccessListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject resp) {
                       view.dismissLoading();
                       view.onListLoaded(resp.toString(), refresh);
                       // advancePage runs only after the view has taken the data, and receives the
                       // refresh flag.
                       advancePage(refresh);
                    }
                },
                true,
                new HttpCallbacks.ParseListener<JSONObject>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onParsed(JSONObject parsedData) {
                        view.dismissLoading();
                        view.onListLoaded(parsedData.toString(), refresh);
                        advancePage(refresh);
                    }
                },
                new HttpCallbacks.ErrorListener() {
                    @Override
                    public void onError(ErrorResponse error) {
                        view.dismissLoading();
                        // The view gets the page that failed and whether it was a refresh, so it
                        // can decide how to show the failure.
                        view.onLoadFailed(page, refresh);
                    }
                }
        );
    }

}
