/*
 * Shows the result screen after a reading recording: the user's avatar, the cover and title of the
 * recorded book, an animated star, and a list of the user's recorded works fetched from the
 * server. onCreate wires the back, share, read and cover buttons, starts the list request, runs
 * the bounce and star animations, stops any playing audio, and may prompt for an app-store rating.
 * The fetched list is drawn by the inner RecordBookAdapter. Its RecordBookViewHolder rows read the
 * adapter's item count from bookListView to decide whether to draw a divider.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.BaseViewHolder;

import anim.AnimationChain;
import anim.AnimationListenerHost;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.ui.user.UserMgr;

import app.ui2.CountdownDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.net2.ApiService;
import app.net2.NetworkClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import app.util.AudioPlayer;
import app.util.FormatUtils;
import app.util.JsonParser;
import app.util.PictureBookHolder;
import app.util.Prefs;
import app.util.ShareHelper;
import app.util.SystemUtils;

public class RecordResultActivity extends BaseActivity {
    public ImageView avatarView;
    public ImageView coverView;
    public TextView titleView;
    public LinearLayout shareLayout;
    public LinearLayout readLayout;
    public RecyclerView bookListView;
    public ImageView playRecordView;
    public ImageView starView;
    public RecordBook recordBook;

    public List<PictureBook> pictureBooks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_result);
        // The book just recorded, taken from the "record_book" extra. Its title is read below with
        // no null check, so the extra must be present. The same object is passed unchanged to
        // sharing and to playback.
        recordBook = (RecordBook) getIntent().getSerializableExtra("record_book");

        avatarView = findViewById(R.id.iv_user_icon);
        coverView = findViewById(R.id.iv_picture_cover);
        titleView = findViewById(R.id.tv_book_title);
        shareLayout = findViewById(R.id.ll_share);
        readLayout = findViewById(R.id.ll_to_read);
        bookListView = findViewById(R.id.rv_book_list);
        playRecordView = findViewById(R.id.iv_play_record_book);
        starView = findViewById(R.id.iv_progress_star4);

        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.shareReadingRecord(RecordResultActivity.this, recordBook, true);
            }
        });

        User user = UserMgr.getIns().getUser();
        com.bumptech.glide.Glide.with(RecordResultActivity.this).load(user.headpic)
                .placeholder(R.drawable.default_avatar).transform(new CircleCrop()).into(avatarView);
        // The cover comes from PictureBookHolder's current book, not from recordBook, while the
        // title on the next line comes from recordBook.
        com.bumptech.glide.Glide.with(RecordResultActivity.this).load(PictureBookHolder.getPictureBook().cover)
                .into(coverView);
        titleView.setText(recordBook.title);

        readLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen without finishing this activity.
                Intent main = new Intent(activity, MainActivity.class);
                startActivity(main);
            }
        });

        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the recording by passing the same RecordBook along with is_self_record
                // set to true.
                Intent intent = new Intent(activity, PlayRecordBookActivity.class);
                intent.putExtra("record_book", recordBook);
                intent.putExtra("is_self_record", true);
                startActivity(intent);
            }
        });

        loadRecordBooks();
        ShareHelper.bounceView(readLayout);
        playStarAnimation();
        // Stops the shared AudioPlayer so no earlier playback keeps running over this screen.
        AudioPlayer.getInstance().stop();
        // The rating prompt appears when the user's count is a multiple of 3 (for example 3, 6 or
        // 9, and also 0) and the rated flag is not yet set. Only the positive button sets that
        // flag, so cancelling lets the prompt come back on a later qualifying count.
        if ((UserMgr.getIns().getUser().count) % 3 == 0 &&
                !Prefs.isGotoPingjia()) {
            new CountdownDialog.Builder(RecordResultActivity.this).setShowClose(true)
                    .setCancelable(true)
                    .setAudioId(R.raw.pingjia)
                    .setTitle(R.string.hint)
                    .setMessage("小朋友，喜欢我们的APP吗？五星好评支持一下吧，我们会继续加油哦。")
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("去评价", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Prefs.setGotoPingjia();
                            SystemUtils.openMarket(RecordResultActivity.this);
                        }
                    })
                    .create().show();
        }
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Requests the first page of the user's works (begin 0, pc 30). When the status code is 0, it
     * attaches a vertical adapter holding model.list. A null body, a non-zero code, a parse
     * exception or a network failure all leave bookListView without an adapter and show no
     * message.
     */
    public final void loadRecordBooks() {
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("begin", 0);
        params.put("pc", 30);

        ApiService apiService = NetworkClient.getRetrofit().create(ApiService.class);
        apiService.queryMyWork(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        BaseListModel<RecordBook> model = JsonParser
                                .parseBaseListModel(response.body().string(),
                                        RecordBook.class);
                        if (model.status.code == 0) {
                            // The layout manager and adapter are set together here, only after a
                            // successful response. Until then the RecyclerView has no adapter, and
                            // the view holder's divider check relies on getAdapter() returning
                            // this adapter.
                            bookListView.setLayoutManager(new LinearLayoutManager(activity,
                                    RecyclerView.VERTICAL, false));
                            bookListView.setAdapter(new RecordBookAdapter(activity, model.list));
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Waits 500 ms. When that first step stops, the listener swaps the star to its checked image
     * and enlarges it to 1.3x. The chained step then shrinks it back to 1.0 over 500 ms, giving a
     * single pop.
     */
    public final void playStarAnimation() {
        AnimationChain.animate(starView)
                .startDelay(500)
                .setStopListener(new AnimationListenerHost.AnimationListener() {
                    @Override
                    public void onStop() {
                        starView.setImageResource(R.drawable.ic_result_star_checked);
                        starView.setScaleX(1.3f);
                        starView.setScaleY(1.3f);
                    }
                })
                .thenAnimate(starView)
                .scale(1.0f)
                .duration(500)
                .start();
    }

    /**
     * Adapter for the works list; each row inflates item_record_book and is filled by
     * RecordBookViewHolder.
     */
    public class RecordBookAdapter extends BaseRecyclerAdapter<RecordBook> {
        public RecordBookAdapter(Context context, List<RecordBook> list) {
            super(context, list);
        }

        @Override
        public BaseViewHolder<RecordBook> onCreateItemViewHolder(final ViewGroup parent, int layoutViewLayout) {
            // Inflates with the parent and attachToRoot false, so the RecyclerView itself sizes
            // and attaches the row.
            View view = LayoutInflater.from(RecordResultActivity.this.activity)
                    .inflate(R.layout.item_record_book, parent, false);
            return new RecordBookViewHolder(view);
        }
    }

    public class RecordBookViewHolder extends BaseViewHolder<RecordBook> {
        public TextView bookNameView;
        public TextView recordTimeView;
        public View lineView;

        public RecordBookViewHolder(View root) {
            super(root);
            bookNameView = (TextView) findView(R.id.tv_book_name);
            recordTimeView = (TextView) findView(R.id.tv_record_time);
            lineView = findView(R.id.view_line);
        }

        @Override
        public void bind(RecordBook t) {
            bookNameView.setText(t.title);
            recordTimeView.setText(FormatUtils.truncate(t.ctime));
            // The divider is hidden on the last row of the list, and shown on every other row.
            if (getItemPosition() == (bookListView.getAdapter().getItemCount() - 1)) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
        }
    }
}
