/*
 * Shows a paged list of RecordBook entries for the picture book held in PictureBookHolder, and
 * lets the user open or like each entry. fetchList builds each page request with that book's bid.
 * onListLoaded takes the page JSON, with refresh marking a reload, appends the parsed items to
 * recordBooks and, on the first load only, creates the adapter, decoration, click handler and
 * layout manager. Rows are ranked by list position: the first three get medal icons and later ones
 * a zero-padded number. Liking a row goes through a LikePresenter.
 */
package ui.recordwall;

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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.BaseViewHolder;
import androidx.annotation.Nullable;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import app.likes.LikeContract;
import app.likes.LikePresenter;
import app.net2.ApiService;
import app.net2.NetworkClient;
import app.ui.BaseListFragment;
import app.util.FormatUtils;
import app.util.JsonParser;
import app.util.PictureBookHolder;
import app.util.ScreenUtils;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.PlayRecordBookActivity;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.ui.view.LevelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 跟读墙
 */

public class RecordWallFragment extends BaseListFragment implements LikeContract.RecordBookView {

    /**
     * Stays null until the first onListLoaded creates it; later pages are added to the same
     * adapter.
     */
    public RecordAdapter recordAdapter;
    /**
     * All loaded items across pages, in order; click positions index into this list, so it must
     * stay in step with the adapter's data.
     */
    public List<RecordBook> recordBooks = new ArrayList<>();


    /**
     * The arguments bundle is empty; the book to show is read from PictureBookHolder instead.
     */
    public static RecordWallFragment newInstance() {

        Bundle args = new Bundle();

        RecordWallFragment fragment = new RecordWallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onListLoaded(String jsonStr, boolean refresh) {
        // A refresh empties both the adapter and the local list before the new page is added, so
        // the two stay aligned.
        if (refresh) {
            if (recordAdapter != null) {
                recordAdapter.clear();
            }
            recordBooks.clear();
        }

        // Parses the page into its items and a status whose hasmore flag decides whether paging
        // ends below.
        BaseListModel<RecordBook> model = JsonParser.parseBaseListModel(jsonStr, RecordBook.class);
        List<RecordBook> list = model.list;
        if (list != null) {
            recordBooks.addAll(list);
            Log.i("load list",model.list.size()+"");
        }

        // Decoration, click handling and layout are set up only on the first load, so they are not
        // added again for each later page.
        if (recordAdapter == null) {
            recyclerView.addItemDecoration(new RecordItemDecoration());
            // The adapter starts with the same parsed page that was just appended to recordBooks.
            setupAdapter(recordAdapter = new RecordAdapter(context, model.list));
            recordAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int positon) {
                    // Before the player opens, the tapped entry is given the title, bid, cover,
                    // audio and baseUrl of the current picture book, so it goes out with the
                    // recording.
                    Intent intent = new Intent(context,PlayRecordBookActivity.class);
                    RecordBook book = recordBooks.get(positon);
                    book.title = PictureBookHolder.getPictureBook().title;
                    book.bid = PictureBookHolder.getPictureBook().bid;
                    book.cover = PictureBookHolder.getPictureBook().cover;
                    book.audio = PictureBookHolder.getPictureBook().audio;
                    book.baseUrl = PictureBookHolder.getPictureBook().baseUrl;
                    intent.putExtra("record_book",book);
                    intent.putExtra("is_self_record",false);
                    startActivity(intent);
                }
            });
            // On tablets a two-column grid is used, and the span lookup is built with the same
            // count of 2.
            if (ScreenUtils.isPad(getContext())){
                GridLayoutManager layoutManager = new GridLayoutManager(context,2);
                recyclerView.setLayoutManager(layoutManager);
                layoutManager.setSpanSizeLookup(recordAdapter.getSpanSizeLookup(2));
            }else {

                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager
                        .VERTICAL, false));
            }

            // The empty state is shown only when the very first load brings no items.
            if (recordBooks.size()==0){
                showEmpty();
            }
        } else {
            recordAdapter.addData(model.list);
        }

        // showNoMore runs whenever a page reports no more items, including on a refresh.
        if (!model.status.hasmore) {
            recordAdapter.showNoMore();
        }
    }

    @Override
    public boolean isDelayed() {
        return false;
    }

    /**
     * Returns a new presenter on every call, including once for each like click in
     * RecordViewHolder.
     */
    @Override
    public LikePresenter createPresenter() {
        return new LikePresenter(this);
    }

    @Override
    public void onUnlikeSuccess(long id) {

    }

    @Override
    public void onUnlikeFailure(long reason) {

    }

    @Override
    public Call<ResponseBody> fetchList(int pageNo, int pageCount, boolean immediately) {
        // pn carries pageNo, pc carries pageCount, and bid limits the wall to the current picture
        // book.
        Map<String, Object> map = NetworkClient.buildCommonParams();
        map.put("pn", pageNo);
        map.put("pc", pageCount);
        map.put("bid", PictureBookHolder.getPictureBook().bid);
        ApiService service = NetworkClient.getRetrofit().create(ApiService.class);
        return service.queryWall(map);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Puts the rounded gray-white background on the fragment's root view once the activity
        // exists.
        View view = getView();
        view.setBackgroundResource(R.drawable.bg_gray_white_radius);
    }

    /**
     * Adds 13dp below every row, plus 30dp above the first row, or above the first two rows on
     * tablets.
     */
    public class RecordItemDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = ScreenUtils.dpToPx(context,13);
            int position = parent.getChildAdapterPosition(view);
            if (ScreenUtils.isPad(context)){
                // In the two-column grid, positions 0 and 1 make up the top row, so both get the
                // top gap.
                if (position==0||position==1){
                    outRect.top = ScreenUtils.dpToPx(context,30);
                }
            }else {
                if (position==0){
                    outRect.top = ScreenUtils.dpToPx(context,30);
                }
            }

        }
    }


    /**
     * Inflates item_record_wall for every row, whatever view type i is passed.
     */
    public class RecordAdapter extends BaseRecyclerAdapter<RecordBook> {

        public RecordAdapter(Context context, List<RecordBook> items) {
            super(context, items);
        }

        @Override
        public BaseViewHolder<RecordBook> onCreateItemViewHolder(ViewGroup parent, int i) {
            View view = LayoutInflater.from(RecordWallFragment.this.context).inflate(R.layout.item_record_wall,parent,false);
            return new RecordViewHolder(view);
        }
    }

    public class RecordViewHolder extends BaseViewHolder<RecordBook> {
        /**
         * These field initializers run right after super(itemView) in the constructor, so each
         * view is looked up once per holder.
         */
        public ImageView rankIcon = (ImageView) findView(R.id.iv_rank);
        public TextView rankText = (TextView) findView(R.id.tv_rank);
        public ImageView avatarView = (ImageView) findView(R.id.iv_avatar);
        public TextView nicknameView = (TextView) findView(R.id.tv_nickname);
        public TextView ageView = (TextView) findView(R.id.tv_age);
        public LevelView levelView = (LevelView) findView(R.id.level_view);
        public TextView uploadTimeView = (TextView) findView(R.id.tv_upload_time);
        public LinearLayout likeLayout = (LinearLayout) findView(R.id.ll_dianzan);
        public TextView likeCountView = (TextView) findView(R.id.tv_dianzan_count);

        public RecordViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(RecordBook recordBook) {
            // The rank comes from the adapter position, so it reflects list order and not a value
            // stored in the RecordBook.
            int position = getItemPosition();
            if (position < 3) {
                rankIcon.setVisibility(View.VISIBLE);
                rankText.setVisibility(View.GONE);
                if (position == 0) {
                    rankIcon.setImageResource(R.drawable.ic_record_rank1);
                } else if (position == 1) {
                    rankIcon.setImageResource(R.drawable.ic_record_rank2);
                } else if (position == 2) {
                    rankIcon.setImageResource(R.drawable.ic_record_rank3);
                }
            } else {
                rankIcon.setVisibility(View.GONE);
                rankText.setVisibility(View.VISIBLE);
                // Pads ranks below 10 with a zero: position 3 shows "04", position 8 shows "09",
                // and position 9 shows "10".
                if (position < 9) {
                    rankText.setText("0" + (position + 1));
                } else {
                    rankText.setText("" + (position + 1));
                }
            }

            // The avatar is cropped to a circle, with the default avatar shown until the image
            // loads.
            Glide.with(RecordWallFragment.this.context).load(recordBook.headpic).placeholder(R.drawable.default_avatar).transform(new CircleCrop()).into(avatarView);
            nicknameView.setText(recordBook.uname);
            // The _years string is a format with one argument, filled here with the age.
            ageView.setText(String.format(getString(R.string._years), recordBook.age));
            levelView.setLevel(recordBook.level);
            uploadTimeView.setText("录制于："+ FormatUtils.formatDate(recordBook.ctime));
            likeCountView.setText(""+recordBook.like);
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click builds a fresh LikePresenter for this fragment and asks it to
                    // like the entry by its rid and uid.
                    createPresenter().onLike(recordBook.rid, recordBook.uid);
                }
            });
        }
    }
}
