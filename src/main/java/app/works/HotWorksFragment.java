/*
 * Shows the hot ranking of record books as a paged two-column grid, opens a book's player on tap
 * and lets the user like a card. fetchList builds the ranking request, and each loaded page comes
 * back through onListLoaded, which keeps recordBooks and the adapter in step. onListLoaded also
 * builds the grid, span rules and click handling, but only on the first call. HotWorkViewHolder
 * lays out each card by its position, and GridSpacingDecoration spaces the cells to match. Like
 * counts arrive as TimedCount events between onStart and onDestroy and are patched into
 * recordBooks in place.
 */
package app.works;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.PlayRecordBookActivity;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.RecordBook;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.BaseViewHolder;
import androidx.core.content.ContextCompat;
import app.model.TimedCount;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import app.likes.LikeContract;
import app.likes.LikePresenter;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.ui.BaseListFragment;
import app.util.FormatUtils;
import app.util.JsonParser;
import app.util.ScreenUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Overrides fetchList and onListLoaded from BaseListFragment for the list paging. It also takes
 * like results as a LikeContract.RecordBookView, but its unlike callbacks do nothing.
 */
public class HotWorksFragment extends BaseListFragment implements LikeContract.RecordBookView {

    /**
     * Created on the first onListLoaded call and null before that, which onRecordBookLikeChanged
     * checks for.
     */
    public HotWorksAdapter hotWorksAdapter;
    /**
     * Every record book loaded so far, in display order. Item clicks and like events use positions
     * as indexes into this list, so it must stay aligned with the adapter's data.
     */
    public List<RecordBook> recordBooks = new ArrayList<>();

    public static HotWorksFragment newInstance() {
        return new HotWorksFragment();
    }

    /**
     * When success is true, the adapter and recordBooks are both emptied first, so this response
     * replaces the list instead of extending it. The page is then appended to recordBooks. After
     * that, the grid is either built (first call) or the page is appended to the adapter.
     */
    @Override
    public void onListLoaded(String data, boolean success) {
        if (success){
            if (hotWorksAdapter != null) {
                hotWorksAdapter.clear();
            }
            recordBooks.clear();
        }
        BaseListModel<RecordBook> baseListModel =  JsonParser.parseBaseListModel(data, RecordBook.class);
        if (baseListModel.list != null) {
            recordBooks.addAll(baseListModel.list);
            Log.i("load list",""+baseListModel.list.size());
        }
        //第一次加载
        if (hotWorksAdapter == null) {
            // Two spans per row: a normal card takes one span and a full-width row takes two.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(new GridSpacingDecoration());
            // The adapter starts from the first page's list object, while recordBooks holds the
            // same items in a separate list.
            hotWorksAdapter = new HotWorksAdapter(context, baseListModel.list);
            setupAdapter(hotWorksAdapter);
            // Footer rows fill the whole row: with no header, 10 items and a footer, position 10
            // gives 10 - 0 - 10 = 0, so it spans 2. On tablets every data cell spans 1. On phones
            // position 0 spans 2, so the top card is full width and later cards pair up.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //有底部视图且position在表头和数据之后时  占满一行
                    if (hotWorksAdapter.getFooterCount() != 0 && position-hotWorksAdapter.getHeaderCount()-hotWorksAdapter.getDataCount() >= 0){
                        return 2;
                    }else {
                        if (ScreenUtils.isPad(context)){
                            return 1;
                        }else {
                            if (position == 0){
                                return 2;
                            }else {
                                return 1;
                            }
                        }

                    }

                }
            });
            hotWorksAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The click position is used directly as an index into recordBooks.
                    Intent intent = new Intent(context, PlayRecordBookActivity.class);
                    intent.putExtra("record_book", recordBooks.get(position));
                    intent.putExtra("is_self_record", false);
                    startActivity(intent);
                }
            });

            // An empty first page shows the empty state instead of a blank grid.
            if (recordBooks.size() == 0) {
                showEmpty();
            }

        } else {
            //追加数据
            hotWorksAdapter.addData(baseListModel.list);
            // A replacing load (success true) that returned nothing has left the list empty, so
            // the empty state is shown.
            if (success && recordBooks.size() == 0) {
                showEmpty();
            }
        }

        //如果是最后一页 则加载完成
        if (!baseListModel.status.hasmore) {
            // When the response reports no further page, the adapter shows its no-more state, on
            // the first page and on appended pages alike.
            hotWorksAdapter.showNoMore();
        }

    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    /**
     * Builds the hot-ranking request through the caching Retrofit instance and returns the call
     * without executing it. A pull refresh always asks for pn 0. Otherwise pn is the caller's
     * offset and pc the page size, e.g. offset 20 with limit 20 sends pn 20 and pc 20.
     */
    @Override
    public Call<ResponseBody> fetchList(int offset, int limit, boolean isPullRefresh) {
        Map<String, Object> params = NetworkClient.buildCommonParams();
        params.put("pn",isPullRefresh? 0: offset);
        params.put("pc",limit);
        params.put("type","hot");
        Retrofit retrofit = NetworkClient.buildCacheRetrofit();
        ApiService apiService = retrofit.create(ApiService.class);
        return apiService.queryRank(params);
    }

    @Override
    public void onUnlikeSuccess(long id) {

    }

    @Override
    public void onUnlikeFailure(long id) {

    }


    /**
     * Reuses the existing loader when there is one and otherwise returns a new LikePresenter bound
     * to this view. Each like tap calls this, so with no loader every tap gets a fresh presenter.
     */
    @Override
    public LikePresenter createPresenter() {
        if (loader == null) {
            return new LikePresenter(this);
        } else {
            return (LikePresenter) loader;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.c_f0f5fb));
    }

    /**
     * Unregistering in onDestroy rather than in onStop keeps like updates arriving while the
     * fragment is stopped. The isRegistered check pairs this with the guarded registration in
     * onStart.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread, so it may update the adapter. The event's timestamp is matched
     * against each book's rid, and count is the new like total. Only rows whose count actually
     * differs are updated and redrawn, using their index in recordBooks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordBookLikeChanged(TimedCount event) {
        if (hotWorksAdapter == null) {
            return;
        }
        for (int i = 0; i < recordBooks.size(); i++) {
            if (recordBooks.get(i).rid == event.timestamp && recordBooks.get(i).like != event.count) {
                recordBooks.get(i).like = event.count;
                hotWorksAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * onStart can run many times in the fragment's life, and EventBus rejects a second
     * registration of the same subscriber, so registration is checked first.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Supplies only the card layout. Data storage and header/footer bookkeeping come from
     * BaseRecyclerAdapter.
     */
    public class HotWorksAdapter extends BaseRecyclerAdapter<RecordBook> {

        public HotWorksAdapter(Context context, List<RecordBook> list) {
            super(context, list);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_hot_works, viewGroup, false);
            return new HotWorkViewHolder(view);
        }
    }


    /**
     * The view lookups are field initializers, which run after super(itemView) returns, so the
     * view passed to the base constructor is in place before any lookup.
     */
    public class HotWorkViewHolder extends BaseViewHolder<RecordBook> {

        public ImageView rankIcon = (ImageView) findView(R.id.iv_rank_icon);


        public ImageView avatar1 = (ImageView) findView(R.id.iv_user_avatar1);
        public ImageView avatar2 = (ImageView) findView(R.id.iv_user_avatar2);
        public ImageView rankBg = (ImageView) findView(R.id.iv_bg_avatar_rank);
        public LinearLayout nicknameLayout = (LinearLayout) findView(R.id.ll_nickname);
        public ImageView cover = (ImageView) findView(R.id.iv_works_cover);

        public TextView nicknameView = (TextView) findView(R.id.tv_nickname);
        public TextView workNameView = (TextView) findView(R.id.tv_work_name);
        public ImageView likeIcon = (ImageView) findView(R.id.iv_dianzan);
        public TextView likeCount = (TextView) findView(R.id.tv_dianzan_count);
        public LinearLayout likeLayout = (LinearLayout) findView(R.id.ll_dianzan);
        public TextView timeView = (TextView) findView(R.id.tv_work_time);

        public ConstraintLayout headTitleLayout = (ConstraintLayout) findView(R.id.cl_head_title);
        public TextView workName1View = (TextView) findView(R.id.tv_work_name1);

        public ConstraintLayout userInfoLayout = (ConstraintLayout) findView(R.id.cl_user_info);

        public HotWorkViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Holders are recycled across positions, so every position-dependent branch below sets
         * both the shown and the hidden state of each view it touches.
         */
        @Override
        public void bind(RecordBook recordBook) {
            super.bind(recordBook);

            int position = getItemPosition();
            // Position 0 shows the title in the head layout and anchors the user info row below
            // the cover. Other positions show the plain title line and anchor the user info below
            // it.
            if (position == 0){
                headTitleLayout.setVisibility(View.VISIBLE);
                workNameView.setVisibility(View.GONE);
                workName1View.setText(recordBook.title);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) userInfoLayout.getLayoutParams();
                layoutParams.topToBottom = R.id.iv_works_cover;
            }else {
                headTitleLayout.setVisibility(View.GONE);
                workNameView.setVisibility(View.VISIBLE);
                workNameView.setText(recordBook.title);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) userInfoLayout.getLayoutParams();
                layoutParams.topToBottom = R.id.tv_work_name;
            }

            //top 3
            if (position < 3){
                // Positions 0 to 2 use the ranked avatar with its background and the rank icon,
                // and anchor the nickname to that avatar. Later positions switch to the plain
                // avatar and reset the cover's top margin to 0.
                avatar1.setVisibility(View.VISIBLE);
                rankBg.setVisibility(View.VISIBLE);
                avatar2.setVisibility(View.GONE);

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) nicknameLayout.getLayoutParams();
                layoutParams.topToTop = R.id.iv_user_avatar1;
                layoutParams.bottomToBottom = R.id.iv_user_avatar1;
                layoutParams.leftToRight = R.id.iv_user_avatar1;
                nicknameLayout.setLayoutParams(layoutParams);

                Glide.with(context)
                        .load(recordBook.headpic)
                        .placeholder(R.drawable.default_avatar)
                        .transform(new CircleCrop()).into(avatar1);
                rankIcon.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams coverLayoutParams = (ConstraintLayout.LayoutParams) cover.getLayoutParams();
                coverLayoutParams.topMargin = ScreenUtils.spToPx(context,6F);

            }else {
                avatar1.setVisibility(View.GONE);
                rankBg.setVisibility(View.GONE);
                avatar2.setVisibility(View.VISIBLE);

                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) nicknameLayout.getLayoutParams();
                layoutParams.topToTop = R.id.iv_user_avatar2;
                layoutParams.bottomToBottom = R.id.iv_user_avatar2;
                layoutParams.leftToRight = R.id.iv_user_avatar2;
                nicknameLayout.setLayoutParams(layoutParams);

                Glide.with(context)
                        .load(recordBook.headpic)
                        .placeholder(R.drawable.default_avatar)
                        .transform(new CircleCrop()).into(avatar2);
                rankIcon.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams coverLayoutParams = (ConstraintLayout.LayoutParams) cover.getLayoutParams();
                coverLayoutParams.topMargin = ScreenUtils.spToPx(context,0F);
            }
            //比较前面三名是第几名 设置角标
            if (position == 0){
                // Badge images are chosen by rank. Positions after 2 keep whatever images these
                // views last had, but those views were hidden above.
                rankBg.setImageResource(R.drawable.ic_avatar_golden);
                rankIcon.setImageResource(R.drawable.ic_hot1);
            }else if (position == 1){
                rankBg.setImageResource(R.drawable.ic_avatar_silver);
                rankIcon.setImageResource(R.drawable.ic_hot2);
            }else if (position == 2){
                rankBg.setImageResource(R.drawable.ic_avatar_brass);
                rankIcon.setImageResource(R.drawable.ic_hot3);
            }

            nicknameView.setText(recordBook.uname);



            Glide.with(context).load(recordBook.cover).placeholder(R.drawable.ic_default_img)
                    .into(cover);
            workNameView.setText(recordBook.title);
            likeCount.setText(""+recordBook.like);
            // Tapping the like area passes the book's rid and uid to the presenter's onLike.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPresenter().onLike(recordBook.rid,recordBook.uid);
                }
            });
            timeView.setText(FormatUtils.timeAgo(recordBook.ctime));
        }
    }


    /**
     * Every cell gets 6.5dp below it. On tablets the outer edges get 13dp and each side of the
     * middle gap gets 6.5dp, making the gap 13dp too; the first row also gets 6.5dp on top.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = ScreenUtils.dpToPx(context, 6.5F);

            int position = parent.getChildAdapterPosition(view);
            if (ScreenUtils.isPad(context)){
                if (position == 0 || position == 1){
                    outRect.top = ScreenUtils.dpToPx(context, 6.5F);
                }
                if (position % 2 == 0){
                    outRect.right = ScreenUtils.dpToPx(context, 6.5F);
                    outRect.left = ScreenUtils.dpToPx(context, 13);
                }else {
                    outRect.left = ScreenUtils.dpToPx(context, 6.5F);
                    outRect.right = ScreenUtils.dpToPx(context, 13);
                }
            }else {
                // On phones position 0 is full width, with 6.5dp on top and at both sides. After
                // it, odd positions sit in the left column (6.5dp left, 3.25dp right) and even
                // positions in the right column. So 3.25 + 3.25 gives a 6.5dp middle gap that
                // matches the edges.
                if (position == 0){
                    outRect.top = ScreenUtils.dpToPx(context, 6.5F);
                    outRect.right = ScreenUtils.dpToPx(context, 6.5F);
                    outRect.left = ScreenUtils.dpToPx(context, 6.5F);
                }else {
                    if (position % 2 == 1){
                        outRect.right = ScreenUtils.dpToPx(context, 3.25F);
                        outRect.left = ScreenUtils.dpToPx(context, 6.5F);
                    }else {
                        outRect.left = ScreenUtils.dpToPx(context, 3.25F);
                        outRect.right = ScreenUtils.dpToPx(context, 6.5F);
                    }
                }
            }

        }
    }
}
