/*
 * Shows a paged list of recorded books from the queryRank endpoint with type "new", and opens a
 * tapped book in PlayRecordBookActivity. BaseListFragment drives paging through fetchList and
 * passes each JSON page to onListLoaded. onListLoaded builds the adapter on the first page and
 * appends on later pages. recordBooks keeps the same items for click lookup and like updates. A
 * like button sends the like through the presenter. TimedCount events from EventBus update the
 * like counts shown. The subscription is registered in onStart and removed in onDestroy.
 */
package app.works;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.PlayRecordBookActivity;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.RecordBook;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.BaseViewHolder;
import app.model.TimedCount;
import app.likes.LikeContract;
import app.likes.LikePresenter;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.ui.BaseListFragment;
import app.util.FormatUtils;
import app.util.JsonParser;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class RecordBookListFragment extends BaseListFragment implements LikeContract.RecordBookView {

    /**
     * Null until the first page arrives, and the layout manager and decoration are set up at that
     * moment.
     */
    public RecordBookAdapter recordAdapter;

    /**
     * Holds the same rows as the adapter. Its positions must stay aligned with adapter positions,
     * because clicks and like events index into it.
     */
    public List<RecordBook> recordBooks = new ArrayList<>();

    public static RecordBookListFragment newInstance() {
        RecordBookListFragment fragment = new RecordBookListFragment();
        return fragment;
    }

    @Override
    public void onListLoaded(String data, boolean isRefresh) {
        // A refresh empties both the adapter and this list so that page zero replaces the old rows
        // instead of adding to them.
        if (isRefresh) {
            if (recordAdapter != null)
                recordAdapter.clear();
            recordBooks.clear();
        }
        BaseListModel<RecordBook> baseListModel = JsonParser.parseBaseListModel(data, RecordBook.class);
        List<RecordBook> items = baseListModel.list;
        if (items != null)
            recordBooks.addAll(items);
        // The first page creates the adapter from the parsed list. Click, layout and decoration
        // setup happen only here, once.
        if (recordAdapter == null) {
            recyclerView.addItemDecoration(new TopSpacingDecoration());
            recordAdapter = new RecordBookAdapter(activity, baseListModel.list);
            setupAdapter(recordAdapter);
            recordAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(activity, PlayRecordBookActivity.class);
                    intent.putExtra("record_book", recordBooks.get(position));
                    intent.putExtra("is_self_record", false);
                    startActivity(intent);
                }
            });

            // Tablets get a two-column grid. The adapter's span lookup decides how many columns
            // each position spans.
            if (ScreenUtils.isPad(getContext())) {
                GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
                recyclerView.setLayoutManager(layoutManager);
                layoutManager.setSpanSizeLookup(recordAdapter.getSpanSizeLookup(2));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            }
            if (recordBooks.size() == 0) {
                showEmpty();
            }
        } else {
            recordAdapter.addData(baseListModel.list);
            // On later pages the empty state shows only after a refresh. An empty extra page
            // leaves the existing rows in place.
            if (isRefresh && recordBooks.size() == 0) {
                showEmpty();
            }
        }
        // When the server reports no further pages, the list shows its no-more footer.
        if (!baseListModel.status.hasmore)
            recordAdapter.showNoMore();
    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public LikePresenter createPresenter() {
        // Reuses the list's loader when it exists, so the like clicks below use the same presenter
        // as paging.
        return loader == null ? new LikePresenter(this) : (LikePresenter) loader;
    }

    @Override
    public Call<ResponseBody> fetchList(int pn, int pc, boolean fromRefresh) {
        final Map<String, Object> params = NetworkClient.buildCommonParams();
        // A refresh always asks for page 0, whatever page number is passed in.
        params.put("pn", fromRefresh ? 0 : pn);
        params.put("pc", pc);
        params.put("type", "new");
        Call<ResponseBody> call = NetworkClient.getRetrofit().create(ApiService.class).queryRank(params);
        return call;
    }

    @Override
    public void onUnlikeSuccess(long workId) {

    }

    @Override
    public void onUnlikeFailure(long workId) {

    }

    public class RecordBookAdapter extends BaseRecyclerAdapter<RecordBook> {

        public RecordBookAdapter(Context context, List<RecordBook> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_new_work, parent, false);
            return new RecordBookViewHolder(itemView);
        }
    }

    public class RecordBookViewHolder extends BaseViewHolder<RecordBook> {

        public ImageView avatarView;
        public ImageView coverView;
        public TextView nicknameView;
        public TextView titleView;
        public ImageView likeIcon;
        public TextView likeCountView;
        public LinearLayout likeLayout;
        public TextView timeView;

        public RecordBookViewHolder(View itemView) {
            super(itemView);
            avatarView = findView(R.id.iv_user_avatar);
            coverView = findView(R.id.iv_works_cover);
            nicknameView = findView(R.id.tv_nickname);
            titleView = findView(R.id.tv_work_name);
            likeIcon = findView(R.id.iv_dianzan);
            likeCountView = findView(R.id.tv_dianzan_count);
            likeLayout = findView(R.id.ll_dianzan);
            timeView = findView(R.id.tv_work_time);
        }

        @Override
        public void bind(RecordBook item) {
            super.bind(item);
            Glide.with(activity).load(item.headpic).placeholder(R.drawable.default_avatar).transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()).into(avatarView);
            nicknameView.setText(item.uname);
            Glide.with(activity).load(item.cover).placeholder(R.drawable.ic_default_img).into(coverView);
            titleView.setText(item.title);
            likeCountView.setText(""+item.like);
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through createPresenter, so a new LikePresenter is made only while no
                    // loader exists.
                    createPresenter().onLike(item.rid, item.uid);
                }
            });
            timeView.setText(FormatUtils.timeAgo(item.ctime));
        }
    }

    // Top spacing for the first row: two columns on tablets, one otherwise
    public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (ScreenUtils.isPad(activity)) {
                // Positions 0 and 1 form the first row of the two-column grid.
                if (position == 0 || position == 1) {
                    outRect.top = ScreenUtils.dpToPx(activity, 20);
                }
            } else {
                if (position == 0) {
                    outRect.top = ScreenUtils.dpToPx(activity, 20);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The event's timestamp is compared with each rid and its count is the new like total. Only
     * rows whose count really changes are redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordBookLikeChanged(TimedCount likeChanged) {
        if (recordAdapter == null)
            return;
        for (int i = 0; i < recordBooks.size(); i++) {
            final RecordBook recordBook = recordBooks.get(i);
            if (recordBook.rid == likeChanged.timestamp && recordBook.like != likeChanged.count) {
                recordBook.like = likeChanged.count;
                recordAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment starts. The check stops a second registration, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }
}
