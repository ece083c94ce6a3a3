/*
 * Fragment that shows record books in a paged RecyclerView: the current user's own records, or
 * another user's records when the for_other argument is set. Each page is fetched, parsed into
 * RecordBook items, and appended to both the records list and the adapter; the adapter, the
 * spacing decoration and the layout manager are built when the first page arrives. Row actions go
 * through the like presenter: like, delete (sent as onUnlike) and share, and onUnlikeSuccess
 * removes the matching row. TimedCount events arriving on EventBus update like counts in place.
 */
package recordbook;

import android.content.Context;
import android.content.Intent;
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

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.PlayRecordBookActivity;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.ui.user.UserMgr;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.BaseViewHolder;

import app.ui2.CountdownDialog;

import app.model.TimedCount;

import app.likes.LikeContract;
import app.likes.LikePresenter;

import app.net2.ApiService;
import app.net2.NetworkClient;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import app.ui.BaseListFragment;

import app.util.JsonParser;
import app.util.ScreenUtils;
import app.util.ShareHelper;
import app.util.ToastUtil;

public class RecordBookFragment extends BaseListFragment implements LikeContract.RecordBookView, BaseRecyclerAdapter.OnItemClickListener {
    public RecordBookAdapter recordAdapter = null;
    /**
     * Kept in step with the adapter's items: item i here sits at adapter position header count +
     * i, and a reload clears both lists.
     */
    public java.util.List<RecordBook> records = new java.util.ArrayList();
    /**
     * When true, rows show only the delete action; enterEditMode and exitEditMode toggle it and
     * rebind every row.
     */
    public boolean editMode = false;
    /**
     * Set from the for_other argument: hides the delete and share actions, adds uid to fetches,
     * and marks an opened record as not the user's own.
     */
    public boolean forOther = false;
    public String userId;

    public class RecordBookViewHolder extends BaseViewHolder<RecordBook> {
        /**
         * Each view is looked up once, when the holder is constructed, and reused on every bind.
         */
        public ImageView coverView = (ImageView) findView(R.id.iv_book_cover);
        public TextView timeView = (TextView) findView(R.id.tv_record_time);
        public TextView nameView = (TextView) findView(R.id.tv_book_name);
        public LinearLayout likeLayout = (LinearLayout) findView(R.id.ll_dianzan);
        public TextView likeCountView = (TextView) findView(R.id.tv_dianzan_count);
        public LinearLayout shareLayout = (LinearLayout) findView(R.id.ll_share);
        public LinearLayout deleteLayout = (LinearLayout) findView(R.id.ll_delete);

        public RecordBookViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Listeners are reattached on every bind, so each one captures the record currently shown
         * in this recycled holder.
         */
        @Override
        public void bind(final RecordBook record) {
            com.bumptech.glide.Glide.with(RecordBookFragment.this.context).load(record.cover).placeholder(R.drawable.ic_default_img).into(coverView);

            timeView.setText(record.ctime);

            nameView.setText(record.title);

            // Concatenating with "" passes a String; passing a bare int to setText would be read
            // as a resource id.
            likeCountView.setText("" + record.like);

            if (isEditMode(RecordBookFragment.this)) {
                deleteLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                likeLayout.setVisibility(View.GONE);
            } else {
                deleteLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
                likeLayout.setVisibility(View.VISIBLE);
            }
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends an empty uid when no user is logged in.
                    String uid = "";
                    if (UserMgr.getIns().getUser() != null) {
                        uid = UserMgr.getIns().getUser().uid;
                    }
                    createPresenter().onLike(record.rid, uid);
                }
            });
            // Runs after the edit-mode branch, so it overrides that branch's visibility. -1
            // (UNSET) clears the left constraint and 0 (PARENT_ID) pins the like action to the
            // parent's right edge.
            if (isForOther(RecordBookFragment.this)) {
                deleteLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                androidx.constraintlayout.widget.ConstraintLayout.LayoutParams lp = (androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) likeLayout.getLayoutParams();
                lp.leftToLeft = -1;
                lp.rightToRight = 0;
            }
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete sits on the negative button and cancel on the positive one.
                    // Confirming sends onUnlike for this record's rid; the row is only removed
                    // later, in onUnlikeSuccess.
                    new CountdownDialog.Builder(RecordBookFragment.this.context).setMessage("\u786e\u5b9a\u8981\u5220\u9664\u4f60\u7684\u4f5c\u54c1\u5417\uff1f").setNegativeButton(R.string.delete, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            dialog.dismiss();
                            createPresenter().onUnlike(record.rid);
                        }
                    }).setPositiveButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setShowClose(true).create().show();
                }
            });
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareHelper.shareReadingRecord(RecordBookFragment.this.getActivity(), record, true);
                }
            });
        }
    }

    /**
     * Static accessors that the inner holder and decoration classes use to read the fragment's
     * flags.
     */
    public static boolean isEditMode(RecordBookFragment fragment) {
        return fragment.editMode;
    }

    public static boolean isForOther(RecordBookFragment fragment) {
        return fragment.forOther;
    }

    public static RecordBookFragment newInstance() {
        return new RecordBookFragment();
    }

    /**
     * The event's timestamp is matched against rid and its count becomes the like value; only rows
     * whose count changed are redrawn. With a header count of 1 and a match at i = 3, position 4
     * is notified. The loop does not stop at the first match, so duplicate rids are all updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordBookLikeChanged(TimedCount event) {
        if (this.recordAdapter != null) {
            for (int i = 0; i < this.records.size(); i++) {
                if (this.records.get(i).rid == event.timestamp && this.records.get(i).like != event.count) {
                    this.records.get(i).like = event.count;
                    this.recordAdapter.notifyItemChanged(this.recordAdapter.getHeaderCount() + i);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps a repeated onStart from registering twice, which EventBus would reject;
        // because removal happens only in onDestroy, events still arrive while the fragment is
        // stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        // Arguments are read before super.onActivityCreated, so forOther and userId are already
        // set during that call.
        if (getArguments() != null) {
            this.forOther = getArguments().getBoolean("for_other");
            this.userId = getArguments().getString("uid");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean isDelayed() {
        return false;
    }

    /**
     * Returns loader when it is set; otherwise a new LikePresenter bound to this view is built on
     * each call.
     */
    @Override
    public LikeContract.LikeView createPresenter() {
        if (loader == null) {
            return new LikePresenter(this);
        }
        return (LikeContract.LikeView) loader;
    }

    /**
     * The begin argument is not used; the offset comes from records.
     */
    @Override
    public Call<ResponseBody> fetchList(int begin, int pc, boolean isReload) {
        java.util.Map<String, Object> params = NetworkClient.buildCommonParams();
        // The offset is the count already held, or 0 on a reload; e.g. 20 loaded records give begin 20.
        params.put("begin", Integer.valueOf(isReload || this.records == null ? 0 : this.records.size()));
        params.put("pc", Integer.valueOf(pc));
        // uid is sent only when viewing another user whose id is non-empty.
        if (this.forOther && !android.text.TextUtils.isEmpty(this.userId)) {
            params.put("uid", this.userId);
        }
        return NetworkClient.getRetrofit().create(ApiService.class).queryMyWork(params);
    }

    @Override
    public void onListLoaded(String data, boolean isReload) {
        // A reload empties both the adapter and records before the new page is added.
        if (isReload) {
            if (this.recordAdapter != null) {
                this.recordAdapter.clear();
            }
            this.records.clear();
        }
        BaseListModel result = JsonParser.parseBaseListModel(data, RecordBook.class);
        if (result.list != null) {
            this.records.addAll(result.list);
            Log.i("load list", "" + result.list.size());
        }
        // First page only: the decoration is added once here, and the adapter is built directly
        // from this page's items.
        if (this.recordAdapter == null) {
            this.recyclerView.addItemDecoration(createItemDecoration());
            setupAdapter(this.recordAdapter = new RecordBookAdapter(this.context, result.list));
            this.recordAdapter.setOnItemClickListener(this);
            if (ScreenUtils.isPad(getContext())) {
                // Tablets get a two-column grid, whose span lookup comes from the adapter.
                GridLayoutManager layoutManager = new GridLayoutManager(this.context, 2);
                recyclerView.setLayoutManager(layoutManager);
                layoutManager.setSpanSizeLookup(this.recordAdapter.getSpanSizeLookup(2));
            } else {
                // Orientation 1 is vertical, without reversed layout.
                recyclerView.setLayoutManager(new LinearLayoutManager(this.context, 1, false));
            }
            // The empty state is checked here only on the first page; later pages never show it.
            if (this.records.size() == 0) {
                showEmpty();
            }
        } else {
            this.recordAdapter.addData(result.list);
        }
        // recordAdapter is never null here, since the branch above creates it on the first page.
        if (!result.status.hasmore) {
            this.recordAdapter.showNoMore();
        }
    }

    public RecyclerView.ItemDecoration createItemDecoration() {
        return new SpacingDecoration();
    }

    public void enterEditMode() {
        this.editMode = true;
        if (this.recordAdapter != null) {
            this.recordAdapter.notifyDataSetChanged();
        }
    }

    public void exitEditMode() {
        this.editMode = false;
        if (this.recordAdapter != null) {
            this.recordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear search by rid that removes the first match from records and the adapter at the same
     * index; with rids [5, 8, 9] and rid 8, index 1 is removed from both. An empty list then shows
     * the empty state.
     */
    @Override
    public void onUnlikeSuccess(final long rid) {
        Log.i("deleteSuccess", "" + rid);
        int i = 0;
        while (i < this.records.size()) {
            if (this.records.get(i).rid == rid) {
                this.records.remove(i);
                this.recordAdapter.removeItem(i);
                break;
            } else {
                i++;
            }
        }
        if (this.records.size() == 0) {
            showEmpty();
        }
    }

    /**
     * Only shows a short toast; the record stays in the list.
     */
    @Override
    public void onUnlikeFailure(long rid) {
        ToastUtil.showShortToast("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u91cd\u8bd5");
    }

    // Drops from newRecords every entry that is already held in records.
    public final void removeExisting(java.util.List<RecordBook> newRecords) {
        // Entries are matched by reference, not by rid. After a removal, i-- re-examines the
        // element that shifted into slot i; with newRecords [a, b] and a already held, a is
        // dropped and b is then checked at index 0.
        for (int i = 0; i < newRecords.size(); i++) {
            for (int j = 0; j < this.records.size(); j++) {
                if (newRecords.get(i) == this.records.get(j)) {
                    newRecords.remove(i);
                    i--;
                    break;
                }
            }
        }
    }

    /**
     * position is used directly as an index into records.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this.context, PlayRecordBookActivity.class);
        intent.putExtra("record_book", this.records.get(position));
        intent.putExtra("is_self_record", !this.forOther);
        startActivity(intent);
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Every item gets a 20dp bottom gap. A 20dp top gap goes on positions 0 and 1 for the
         * tablet grid's first row, or only on position 0 on phones, and only when the list shows
         * the user's own records.
         */
        @Override
        public void getItemOffsets(android.graphics.Rect outRect, android.view.View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = ScreenUtils.dpToPx(RecordBookFragment.this.context, 20.0f);
            int position = parent.getChildAdapterPosition(view);
            if (ScreenUtils.isPad(RecordBookFragment.this.context)) {
                if (position == 0 || position == 1) {
                    outRect.top = ScreenUtils.dpToPx(RecordBookFragment.this.context, 20.0f);
                }
            } else if (position == 0 && !RecordBookFragment.isForOther(RecordBookFragment.this)) {
                outRect.top = ScreenUtils.dpToPx(RecordBookFragment.this.context, 20.0f);
            }
        }
    }

    public class RecordBookAdapter extends BaseRecyclerAdapter<RecordBook> {
        public RecordBookAdapter(Context context, java.util.List<RecordBook> items) {
            super(context, items);
        }

        @Override
        public BaseViewHolder<RecordBook> onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, so the RecyclerView attaches the view itself.
            return new RecordBookViewHolder(LayoutInflater.from(RecordBookFragment.this.context).inflate(R.layout.item_my_record_work, parent, false));
        }
    }
}
