/*
 * Sends like and unlike requests for an item through Retrofit and routes the outcomes. A like is
 * refused locally once the user's count for that item reaches 3, and a static flag allows only one
 * like request in flight across every instance. Like results leave as EventBus events, and unlike
 * results come back through the record-book view. Both requests are asynchronous, so the outcome
 * arrives after the method returns. A successful unlike also removes one record book from the user
 * manager and deletes the item's audio files from storage.
 */
package app.likes;

import org.greenrobot.eventbus.EventBus;

import android.text.TextUtils;
import android.util.Log;

import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.ui.user.UserMgr;

import app.model.ModelHolder;
import app.model.TimedCount;

import app.net2.NetworkClient;
import app.net2.ApiService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.ui.ListPresenter;

import app.data.ErrorReporter;
import app.util.ToastUtil;
import app.util.JsonParser;
import app.util.BosStorage;

/**
 * Unlike results go to recordBookView, the same view handed to the superclass.
 */
public class LikePresenter extends ListPresenter implements LikeContract.LikeView {

    /**
     * The same object passed to super, kept with its narrower type so the callbacks can call the
     * unlike methods.
     */
    public LikeContract.RecordBookView recordBookView;

    public LikePresenter(LikeContract.RecordBookView view){
        super(view);
        this.recordBookView = view;
    }

    /**
     * Static, so it is shared by every presenter: while one like request is in flight, onLike on
     * any instance returns without doing anything.
     */
    public static boolean liking = false;

    /**
     * Returns the value it was given; the like callbacks use it to clear the flag.
     */
    public static boolean setLiking(boolean liking) {
        LikePresenter.liking = liking;
        return liking;
    }

    @Override
    public void onLike(final long itemId, final String authorUid) {
        // With no signed-in user the id is the empty string, so all anonymous likes share one
        // count in the check below.
        final String currentUid = UserMgr.getIns().getUser() != null ? UserMgr.getIns().getUser().uid : "";
        // Counts of 0, 1 and 2 go on; 3 or more stops with a toast before any request is made and
        // before the in-flight flag is touched.
        if (ErrorReporter.getLikeCount(currentUid, itemId) >= 3) {
            ToastUtil.showShortToast("点赞数量已达到上限");
            return;
        }
        Log.i("dianzan", "" + liking);
        if (liking) return;

        // Set before the request is queued. Both callbacks clear it first, so a failure, a null
        // body or an error code never leaves it stuck at true.
        liking = true;
        ApiService service = NetworkClient.getRetrofit().create(ApiService.class);
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("rid", itemId);
        service.likeItem(params).enqueue(new Callback<ApiResult>() {
            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                LikePresenter.setLiking(false);
                ToastUtil.showShortToast("网络异常，请重试");
            }

            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                LikePresenter.setLiking(false);
                if (response.body() != null) {
                    // Status code 0 means success. Any other code is appended to the toast with no
                    // separator, so code 5 ends it with "code5".
                    if (response.body().status.code == 0) {
                        // recordLike is called only on this success path, so failed likes do not
                        // count toward the limit of 3.
                        ErrorReporter.recordLike(currentUid, itemId);
                        // Carries the item id and the like count returned by the server.
                        EventBus.getDefault().post(new TimedCount(itemId, response.body().like));
                        // A null author is treated like the current user's own item, so both cases
                        // post the score-changed event.
                        if (authorUid == null || authorUid.equals(currentUid)){
                            EventBus.getDefault().post(new ModelHolder.LevelScoreChangedEvent());
                        }
                    } else {
                        ToastUtil.showShortToast("网络异常，请重试, code" + response.body().status.code);

                    }
                } else {
                    // Retrofit gives a null body for non-2xx HTTP replies, so those replies land
                    // here.
                    ToastUtil.showShortToast("网络异常，请重试");
                }
            }
        });
    }

    @Override
    public void onUnlike(final long itemId) {
        // Unlike onLike, this method has no limit check and no in-flight flag.
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("rid", itemId);
        NetworkClient.getRetrofit().create(ApiService.class).deleteItem(params).enqueue(new Callback<ApiResult>() {
            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                recordBookView.onUnlikeFailure(itemId);
            }

            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                // A null body and a non-zero code are both reported to the view as a failure for
                // this item id.
                if (response.body() == null || response.body().status.code != 0) {
                    recordBookView.onUnlikeFailure(itemId);
                    return;
                }
                // The view hears of success before the cleanup below runs.
                recordBookView.onUnlikeSuccess(itemId);
                UserMgr.getIns().removeOneRecordBook();
                // sen is parsed as a JSON array of sentences. A null or empty value skips file
                // deletion entirely.
                String sen = response.body().sen;
                if (!TextUtils.isEmpty(sen)) {
                    List<Sentence> senList = JsonParser.parseArray(sen, Sentence.class);
                    if (senList.size() > 0) {
                        List<String> urlList = new ArrayList<>();
                        for (Sentence sentence : senList) {
                            // Each path gets the /chineseAI prefix exactly once: /a/1.mp3 becomes
                            // /chineseAI/a/1.mp3, while /chineseAI/a/1.mp3 stays as it is.
                            if (sentence.audioUrl.startsWith("/chineseAI")) {
                                urlList.add(sentence.audioUrl);
                            } else {
                                urlList.add("/chineseAI" + sentence.audioUrl);
                            }
                        }
                        // A single call deletes all the collected files.
                        BosStorage.deleteFiles(urlList);
                    }
                }
            }
        });
    }
}
