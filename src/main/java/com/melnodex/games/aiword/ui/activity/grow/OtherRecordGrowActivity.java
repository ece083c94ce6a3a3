/*
 * Fetches another user's full growth record, identified by the uid of a RecordBook, and hands the
 * parsed result to a fragment. onCreate validates the extra and then calls loadRecord. The
 * asynchronous callback either builds the fragment through showGrowFragment or shows the base
 * error view. onRetry hides that error view and repeats the same request.
 */
package com.melnodex.games.aiword.ui.activity.grow;

import android.os.Bundle;

import app.net2.ApiService;
import app.net2.NetworkClient;
import app.util.AudioPlayer;
import app.util.JsonParser;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ValmeLor;
import com.melnodex.games.aiword.ui.model.RecordBook;

import app.valmelor.OtherValmeLorFragment;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Full-screen growth record of another user, taken from the "record_book" extra. It shows the full
 * history in OtherValmeLorFragment.
 */
public class OtherRecordGrowActivity extends BaseActivity {

    @Override
    public boolean isFullScreen() {
        return true;
    }

    public RecordBook recordBook;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fragment_container);
        recordBook = (RecordBook) getIntent().getSerializableExtra("record_book");
        // Without the extra there is no uid to query, so the screen closes before any request is
        // sent.
        if (recordBook == null) {
            finish();
            return;
        }
        loadRecord();
        AudioPlayer.getInstance().playRaw(R.raw.chengzhangjilv);
    }

    @Override
    public void onRetry() {
        hideErrorView();
        loadRecord();
    }

    /**
     * The fragment gets the for_other flag and uid as arguments, while the parsed record and the
     * RecordBook are passed through setters. Calling this again replaces any fragment already in
     * the container.
     */
    public final void showGrowFragment(ValmeLor record) {
        OtherValmeLorFragment fragment = OtherValmeLorFragment.newInstance2();
        Bundle data = new Bundle();
        data.putBoolean("for_other", true);
        data.putString("uid", recordBook.uid);
        fragment.setArguments(data);
        fragment.setValmeLor(record);
        fragment.setRecord(recordBook);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public final void loadRecord() {
        // 获取指定用户的成长记录
        Map<String, Object> params = NetworkClient.buildCommonParams();
        // A day value of 0 asks for the whole history rather than a recent window.
        params.put("day", 0);
        params.put("uid", recordBook.uid);

        ApiService service = NetworkClient.getRetrofit().create(ApiService.class);
        service.queryGrow(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressView();
                showErrorView();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgressView();
                // The activity may be gone by the time the response arrives, so no fragment
                // transaction is attempted on a finishing or destroyed activity.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (response.body() != null) {
                    try {
                        ValmeLor record = JsonParser.parseObject(response.body().string(), ValmeLor.class);
                        // Only status code 0 counts as success. A non-zero code, a null body, or
                        // any exception thrown while reading or parsing the body all end in the
                        // error view.
                        if (record.status.code == 0) {
                            record.parse();
                            showGrowFragment(record);
                        } else {
                            showErrorView();
                        }
                    } catch (Exception e) {
                        showErrorView();
                    }
                } else {
                    showErrorView();
                }
            }
        });
    }
}
