/*
 * Fetches one page of an album's video list and hands the raw JSON to the list view. load asks for
 * page 0 on refresh and the current page otherwise, and shows a loading indicator only while page
 * is 0. On a reply, from cache or network, it dismisses the indicator, passes the JSON text to
 * onListLoaded and then advances the page; on error it reports the current page to onLoadFailed.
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

public class VideoListLoader extends ListPresenter {

    public long albumId;

    public VideoListLoader(ListContract.ListPageView view, long albumId) {
        super(view);

        this.albumId = albumId;
    }

    @Override
    public void load(final boolean isRefresh) {
        if (page == 0) {
            view.showLoading();
        }
        // albumId is narrowed to int for the request.
        RequestParams params = ApiUrls.buildAiWordList((int)albumId, isRefresh? 0 : page, pageSize);
        Log.i("url", params.getUrl());
        JsonRequests.newJsonRequest().executeWithCacheFlag(params,
                new HttpCallbacks.SuccessListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        view.dismissLoading();
                        view.onListLoaded(data.toString(), isRefresh);
                        // The page advances only after a delivered reply; errors leave page
                        // unchanged, so a retry asks for the same page.
                        advancePage(isRefresh);
                    }
                }, true,
                new HttpCallbacks.ParseListener<JSONObject>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onParsed(JSONObject data) {
                        view.dismissLoading();
                        view.onListLoaded(data.toString(), isRefresh);
                        advancePage(isRefresh);
                    }
                },
                new HttpCallbacks.ErrorListener() {
                    @Override
                    public void onError(ErrorResponse error) {
                        view.dismissLoading();
                        view.onLoadFailed(page, isRefresh);
                    }
                });
    }
}
