/*
 * Lists ranked recorded works of type star. Each row shows the author's avatar, age, join days,
 * character counts and level, plus the work's cover, title, time and like count. fetchList asks
 * the rank endpoint for a page, and onListLoaded appends the parsed records and, on the first
 * page, builds the adapter, click handler, top spacing and layout manager. Tapping a row opens the
 * player with is_self_record false. Tapping the like area hands the record to the presenter from
 * createPresenter. Like totals shown in the list are updated by TimedCount events, which arrive
 * over EventBus between onStart and onDestroy and are matched to rows by rid.
 */
package app.works;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.likes.LikeContract;
import app.likes.LikePresenter;
import app.model.TimedCount;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.ui.BaseListFragment;
import app.util.FormatUtils;
import app.util.JsonParser;
import app.util.ScreenUtils;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.PlayRecordBookActivity;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.ui.view.LevelView;
import com.melnodex.games.aiword.ui.activity.grow.OtherRecordGrowActivity;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.BaseViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class RecordBookListFragment2 extends BaseListFragment implements LikeContract.RecordBookView {

    /**
     * Holds the records in adapter order. The click handler and the like-event handler both use an
     * index into this list as the adapter position, so it must be filled in the same order the
     * adapter receives rows.
     */
    public List<RecordBook> records = new ArrayList<>();
    public RecordBookAdapter recordAdapter;

    public static RecordBookListFragment2 newInstance() {
        RecordBookListFragment2 fragment = new RecordBookListFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    /**
     * Follows the same flow as the picture-book list. A refresh empties both the adapter and
     * records, each page is appended, and only the first page builds the views.
     */
    @Override
    public void onListLoaded(String data, boolean refresh) {
        if (refresh) {
            if (recordAdapter != null) {
                recordAdapter.clear();
            }
            records.clear();
        }
        BaseListModel listModel = JsonParser.parseBaseListModel(data, RecordBook.class);

        if (listModel.list != null){
            records.addAll(listModel.list);
            Log.i("load list", "" + listModel.list.size());
        }

        // The adapter and spacing decoration are created once, so later pages do not add a second
        // decoration and double the offsets.
        if (recordAdapter == null) {

            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new RecordBookSpacingDecoration());


            recordAdapter = new RecordBookAdapter(activity, listModel.list);

            setupAdapter(recordAdapter);
            recordAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    // getRecords returns a raw List, so the item comes back as Object and is cast
                    // to Serializable to select that putExtra overload. RecordBook must implement
                    // Serializable or the cast throws.
                    Intent recordBookIntent = new Intent(activityContext(RecordBookListFragment2.this), PlayRecordBookActivity.class);
                    recordBookIntent.putExtra("record_book", (Serializable) getRecords(RecordBookListFragment2.this).get(position));
                    recordBookIntent.putExtra("is_self_record", false);
                    startActivity(recordBookIntent);
                }
            });

            // Tablets get a two-column grid using the adapter's span lookup for 2.
            // RecordBookSpacingDecoration makes the same isPad test to decide which rows get the
            // top gap.
            if (ScreenUtils.isPad(getContext())) {
                final GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
                recyclerView.setLayoutManager(layoutManager);
                layoutManager.setSpanSizeLookup(recordAdapter.getSpanSizeLookup(2));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            }

            if (records.size() == 0) {
                showEmpty();
            }
        } else {
            recordAdapter.addData(listModel.list);
            // Here the empty state appears only when a refresh left no rows. The first-load branch
            // above checks emptiness whatever refresh is.
            if (refresh && records.size() == 0) {
                showEmpty();
            }
        }

        // The end-of-list row is shown once the server reports no more pages.
        if (!listModel.status.hasmore) {
            recordAdapter.showNoMore();
        }
    }

    /**
     * Once a loader exists it is returned as the presenter, so like taps from rows go to that same
     * object; the cast requires the loader to be a LikePresenter. Before a loader exists, every
     * call returns a new presenter bound to this view.
     */
    @Override
    public LikePresenter createPresenter() {
        return (loader == null) ? new LikePresenter(this) : (LikePresenter) loader;
    }

    @Override
    public void onUnlikeSuccess(long id) {

    }

    @Override
    public void onUnlikeFailure(long id) {

    }

    /**
     * A refresh always asks for page 0, whatever pn holds. type is fixed to star, and the request
     * goes to queryRank on the client built by buildCacheRetrofit.
     */
    @Override
    public Call<ResponseBody> fetchList(int pn, int pc, boolean refresh) {
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("pn", refresh ? 0 : pn); // 页码
        params.put("pc", pc); // 每页条数
        params.put("type", "star"); // 类型
        return NetworkClient.buildCacheRetrofit().create(ApiService.class).queryRank(params);
    }

    public class RecordBookAdapter extends BaseRecyclerAdapter<RecordBook> {

        public RecordBookAdapter(Context context, List<RecordBook> list) {
            super(context, list);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(adapterContext(RecordBookListFragment2.this))
                    .inflate(R.layout.item_user_works, parent, false);
            return new RecordBookViewHolder(view);
        }
    }

    /**
     * Holds the views of one work row. bind sets each of them on every call because holders are
     * reused.
     */
    public class RecordBookViewHolder extends BaseViewHolder<RecordBook> {

        public ImageView avatarView;
        public ImageView coverView;
        public TextView nicknameView;
        public TextView ageView;
        public ImageView growthCurveView;
        public TextView joinDaysView;
        public TextView knownCountView;
        public TextView readCountView;
        public TextView workNameView;
        public ImageView likeIconView;
        public TextView likeCountView;
        public LinearLayout likeLayout;
        public TextView workTimeView;
        public LevelView levelView;

        public RecordBookViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) findView(R.id.iv_avatar);
            coverView = (ImageView) findView(R.id.iv_works_cover);
            nicknameView = (TextView) findView(R.id.tv_nickname);
            ageView = (TextView) findView(R.id.tv_user_age);
            growthCurveView = (ImageView) findView(R.id.iv_growth_curve);
            joinDaysView = (TextView) findView(R.id.tv_join_days);
            knownCountView = (TextView) findView(R.id.tv_total_known_zi_count);
            readCountView = (TextView) findView(R.id.tv_total_read_count);
            workNameView = (TextView) findView(R.id.tv_work_name);
            likeIconView = (ImageView) findView(R.id.iv_dianzan);
            likeCountView = (TextView) findView(R.id.tv_dianzan_count);
            likeLayout = (LinearLayout) findView(R.id.ll_dianzan);
            workTimeView = (TextView) findView(R.id.tv_work_time);
            levelView = (LevelView) findView(R.id.level_view);
        }

        @Override
        public void bind(final RecordBook record) {
            super.bind(record);
            // The avatar is cropped to a circle and the cover keeps its shape. Both load through
            // Glide tied to the activity, each with its own placeholder.
            Glide.with(avatarContext(RecordBookListFragment2.this))
                    .load(record.headpic)
                    .placeholder(R.drawable.default_avatar)
                    .transform(new CircleCrop())
                    .into(avatarView);
            nicknameView.setText(record.uname);
            ageView.setText(String.format(getString(R.string._years), record.age));
            growthCurveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            Glide.with(coverContext(RecordBookListFragment2.this))
                    .load(record.cover)
                    .placeholder(R.drawable.ic_default_img)
                    .into(coverView);
            joinDaysView.setText(String.format(getString(R.string._days), record.days));
            knownCountView.setText(String.format(getString(R.string._zi), record.total));

            // Read counts under 1000 are shown exactly. From 1000 up, integer division shows whole
            // thousands with a K, dropping the remainder: 999 shows 999, while 2750 shows 2K.
            int read = record.read / 1000;
            if (read == 0) {
                readCountView.setText(String.format(getString(R.string._zi), record.read));
            } else {
                readCountView.setText(String.format(getString(R.string._zi2), read + "K"));
            }

            levelView.setLevel(record.level);
            workNameView.setText(record.title);
            workTimeView.setText(FormatUtils.timeAgo(record.ctime));
            likeCountView.setText("" + record.like);
            // A like tap passes the record's rid and uid to the presenter. The like count in this
            // row is changed only when onRecordBookLikeChanged updates the record and redraws the
            // row.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createPresenter().onLike(record.rid, record.uid);
                }
            });
            // Opens the author's growth screen, passing this record as record_book and using the
            // holder's own context.
            growthCurveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent growIntent = new Intent(RecordBookViewHolder.this.getContext(), OtherRecordGrowActivity.class);
                    growIntent.putExtra("record_book", record);
                    startActivity(growIntent);
                }
            });
        }
    }

    /**
     * Unregistering here ends the subscription started in onStart. Because nothing unregisters on
     * stop, like events still arrive while the fragment is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread for each posted TimedCount. timestamp is compared with rid, and
     * count is taken as the new like total. For example, with rid 42 at 5 likes, an event of 42
     * and 6 sets 6 and redraws that row, while a repeat of the same event changes nothing. The
     * handler does nothing until the first page has built the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordBookLikeChanged(TimedCount timedCount) {
        if (recordAdapter == null) return;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).rid == timedCount.timestamp) {
                if (records.get(i).like != timedCount.count) {
                    records.get(i).like = timedCount.count;
                    recordAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // EventBus rejects registering the same subscriber twice, so this check lets onStart run
        // again after the fragment is stopped and restarted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Adds top offsets only. Tablets get 12dp above positions 0 and 1, the first grid row; phones
     * get 12dp above position 0. Other rows sit flush.
     */
    public class RecordBookSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);

            if (ScreenUtils.isPad(getContext())) {
                if (position == 0 || position == 1) {
                    outRect.top = ScreenUtils.dpToPx(spacingContext(RecordBookListFragment2.this), 12);
                }
            } else {
                if (position == 0) {
                    outRect.top = ScreenUtils.dpToPx(emptySpacingContext(RecordBookListFragment2.this), 12);
                }
            }
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
    }

    /**
     * Returns records as a raw List, so callers get Object items and must cast them.
     */
    private static List getRecords(RecordBookListFragment2 recordBookListFragment2) {
        return recordBookListFragment2.records;
    }

    /**
     * This helper and the four after it each return the fragment's activity field.
     */
    private static Context adapterContext(RecordBookListFragment2 recordBookListFragment2) {
        return recordBookListFragment2.activity;
    }

    private static Context avatarContext(RecordBookListFragment2 recordBookListFragment2) {
        return recordBookListFragment2.activity;
    }

    private static Context activityContext(RecordBookListFragment2 recordBookListFragment2) {
        return recordBookListFragment2.activity;
    }

    private static Context coverContext(RecordBookListFragment2 recordBookListFragment2) {
        return recordBookListFragment2.activity;
    }

    private static Context spacingContext(RecordBookListFragment2 recordBookListFragment2) {
        return recordBookListFragment2.activity;
    }

    private static Context emptySpacingContext(RecordBookListFragment2 recordBookListFragment2) {
        return recordBookListFragment2.activity;
    }
}
