/*
 * Shows a paged list of picture books with each book's progress stars and a difficulty label, and
 * opens a book's progress screen when it is tapped. onListLoaded parses each JSON page. With a
 * user signed in, it adjusts every book against that user's known characters and saved step. It
 * then appends the books to books, and on the first page builds the adapter, click handler,
 * spacing and layout manager. Later pages go into the same adapter through addData. The click
 * handler and the view holder test difficulty the same way, so a book labelled hard is also one
 * that opens the warning instead of the book.
 */
package app.works;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

import app.util.AudioPlayer;
import app.util.JsonParser;
import app.util.ScreenUtils;

import com.bumptech.glide.Glide;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.user.UserMgr;
import com.melnodex.games.aiword.ui.activity.PictureBookProgressActivity;

import app.data.ErrorReporter;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.BaseViewHolder;

import java.util.Iterator;
import java.util.List;

/**
 * Reuses the parent's `books`, `loader` and `bookTypeId`, but builds its own adapter (kept in the
 * parent's `pictureBookAdapter`, which its event handlers update), layout and spacing. The click handler and the star row index into `books`, so it must stay in adapter
 * order.
 */
public class PictureBookListFragment2 extends PictureBookListFragment {


    public static PictureBookListFragment2 newInstance() {
        PictureBookListFragment2 fragment = new PictureBookListFragment2();
        return fragment;
    }

    /**
     * Called once per loaded page. When refresh is true, the adapter and books are emptied first,
     * so the new page replaces the old rows instead of being added after them.
     */
    @Override
    public void onListLoaded(String data, boolean refresh) {
        if (refresh) {
            if (pictureBookAdapter != null) {
                pictureBookAdapter.clear();
            }
            books.clear();
        }
        BaseListModel listModel = JsonParser.parseBaseListModel(data, PictureBook.class);

        if (listModel.list != null) {
            // Books are adjusted only when a user is signed in; otherwise they are added exactly
            // as parsed.
            if (UserMgr.getIns().getUser() != null) {
                for (Iterator iterator = listModel.list.iterator(); iterator.hasNext(); ) {
                    PictureBook book = (PictureBook) iterator.next();
                    // Each character ID the user knows is passed to filter on every book, one at a
                    // time. An empty know list leaves the book unchanged by this loop.
                    for (Integer zi : UserMgr.getIns().getUser().know) {
                        book.filter(zi);
                    }
                    // The larger value wins, so progress never drops below what getSavedStep
                    // returns for this user and book. For example, a server step of 1 and a saved
                    // step of 3 gives 3, while a server step of 3 and a saved step of 1 keeps 3.
                    int step = ErrorReporter.getSavedStep(UserMgr.getIns().getUser().uid, book.bid);
                    if (step > book.step)
                        book.step = step;
                }
            }

            // The adapter is handed this same parsed list, so the book objects it binds carry the
            // filter and step changes made above.
            books.addAll(listModel.list);
        }

        // The view setup is built only on the first page. Guarding it here also keeps the spacing
        // decoration from being added again on later pages, which would stack its offsets.
        if (pictureBookAdapter == null) {

            recyclerView.addItemDecoration(new PictureBookSpacingDecoration());

            pictureBookAdapter = new PictureBookAdapter(activity, listModel.list);
            setupAdapter(pictureBookAdapter);
            pictureBookAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // With no signed-in user there is no known-character count to compare against,
                    // so every book opens directly.
                    if (UserMgr.getIns().getUser() != null) {
                        // 生字数大于5且大于已认识字数的一半，或者生字数大于10，视为高难度
                        int unknownCount = books.get(position).getUnknownCount();
                        // The half uses integer division. With 9 known characters the half is 4,
                        // so 6 unknown is hard. With 30 known the half is 15, so 8 unknown passes
                        // but 11 is hard by the second test alone. bind repeats this rule and must
                        // change along with it.
                        if ((unknownCount > 5 && unknownCount > UserMgr.getIns().getUser().know.size() / 2)
                                || (unknownCount > 10)) {
                            showHardBookWarning(books.get(position));
                        } else {
                            Intent pictureBook = new Intent(contextForBack(PictureBookListFragment2.this), PictureBookProgressActivity.class);
                            pictureBook.putExtra("picture_book", books.get(position));
                            startActivity(pictureBook);
                        }
                    } else {
                        Intent pictureBook = new Intent(contextForDetail(PictureBookListFragment2.this), PictureBookProgressActivity.class);
                        pictureBook.putExtra("picture_book", books.get(position));
                        startActivity(pictureBook);
                    }

                }
            });

            // Tablets get a two-column grid, with the adapter supplying the span lookup for 2
            // columns; phones get a single vertical list. The spacing decoration makes the same
            // isPad test, so the two layouts and their offsets stay paired.
            if (ScreenUtils.isPad(getContext())) {
                final GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
                recyclerView.setLayoutManager(layoutManager);
                layoutManager.setSpanSizeLookup(pictureBookAdapter.getSpanSizeLookup(2));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
            }

            if (books.size() == 0) {
                showEmpty();
            }
        } else {
            // Later pages, and any refresh after the first load, reach the existing adapter. On a
            // refresh, the clear done at the top means this page becomes the whole list.
            pictureBookAdapter.addData(listModel.list);
            if (books.size() == 0) {
                showEmpty();
            }
        }

        // The end-of-list row appears once the server reports no more pages. status is read
        // without a check, so every parsed page must carry it.
        if (!listModel.status.hasmore) {
            pictureBookAdapter.showNoMore();
        }
    }

    /**
     * Has the same simple name as the adapter it extends, which is why the parent is written with
     * its package. Only view-holder creation changes, so rows use this file's item layout and
     * holder.
     */
    public class PictureBookAdapter extends app.works.PictureBookAdapter {

        public PictureBookAdapter(Context context, List<PictureBook> list) {
            super(context, list);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(adapterContextForList(PictureBookListFragment2.this))
                    .inflate(R.layout.item_leyuan_picture_book, parent, false);
            return new PictureBookListFragment2.PictureBookViewHolder(view);
        }
    }

    /**
     * bind fills every view on each call, because a holder is reused for different books as the
     * list scrolls.
     */
    public class PictureBookViewHolder extends BaseViewHolder<PictureBook> {

        public ImageView coverView;
        public ImageView audioView;
        public TextView titleView;
        public TextView totalCountView;
        public TextView newCountView;
        public LinearLayout progressLayout;
        public FrameLayout lockLayout;
        public TextView suitableView;

        public PictureBookViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) findView(R.id.iv_book_icon);
            audioView = (ImageView) findView(R.id.iv_audio);
            titleView = (TextView) findView(R.id.tv_book_name);
            totalCountView = (TextView) findView(R.id.tv_total_zi_count);
            newCountView = (TextView) findView(R.id.tv_new_zi_count);
            progressLayout = (LinearLayout) findView(R.id.ll_progress);
            lockLayout = (FrameLayout) findView(R.id.fl_lock);
            suitableView = (TextView) findView(R.id.tv_suitable);
        }

        @Override
        public void bind(final PictureBook book) {
            Glide.with(contextForCover(PictureBookListFragment2.this))
                    .load(book.cover)
                    .placeholder(R.drawable.ic_default_img)
                    .into(coverView);

            // Each child of progressLayout is one star and must be an ImageView. Stars before
            // book.step are marked passed and the rest normal. With step 2 and three stars, the
            // first two are passed and the third normal. Resetting every star matters, because a
            // recycled row may still show another book's stars.
            for (int i = 0; i < progressLayout.getChildCount(); i++) {
                ImageView img = (ImageView) progressLayout.getChildAt(i);
                if (i < book.step) {
                    img.setImageResource(R.drawable.ic_star_passed);
                } else {
                    img.setImageResource(R.drawable.ic_star_normal);
                }
            }

            titleView.setText(book.title);
            totalCountView.setText(String.format(getString(R.string._ge_zi), book.count));
            newCountView.setText(String.format(getString(R.string._ge_sheng_zi), book.getUnknownCount()));
            // A new listener is set on every bind, so the button plays the bound book's audio
            // rather than the audio of the book this row showed before.
            audioView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioPlayer.getInstance().play(book.audio, null);
                }
            });

            // Uses the same difficulty rule as the click handler: a hard book shows the lock
            // overlay and the hard label. Every branch sets both views, because a recycled row may
            // still hold the previous book's state.
            if (UserMgr.getIns().getUser() != null) {
                // 生字数大于5且大于已认识字数的一半，或者生字数大于10，视为高难度
                int unknownCount = book.getUnknownCount();
                if ((unknownCount > 5 && unknownCount > UserMgr.getIns().getUser().know.size() / 2)
                        || (unknownCount > 10)) {
                    lockLayout.setVisibility(View.VISIBLE);
                    suitableView.setText("难");
                } else {
                    lockLayout.setVisibility(View.GONE);
                    suitableView.setText("合适");
                }
            } else {
                lockLayout.setVisibility(View.GONE);
                suitableView.setText("合适");
            }
        }
    }

    /**
     * Puts 20dp below every row. On tablets, positions 0 and 1 (the top grid row) also get 13dp
     * above, and every item gets 13dp on the left. On phones only position 0 gets the top gap.
     * NO_POSITION (-1) matches neither top case.
     */
    public class PictureBookSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = ScreenUtils.dpToPx(contextForSpacing(PictureBookListFragment2.this), 20);

            int position = parent.getChildAdapterPosition(view);

            if (ScreenUtils.isPad(contextForGrid(PictureBookListFragment2.this))) {
                if (position == 0 || position == 1) {
                    outRect.top = ScreenUtils.dpToPx(contextForTop(PictureBookListFragment2.this), 13);
                }
                outRect.left = ScreenUtils.dpToPx(contextForLeft(PictureBookListFragment2.this), 13);
            } else {
                if (position == 0) {
                    outRect.top = ScreenUtils.dpToPx(contextForFirstRow(PictureBookListFragment2.this), 13);
                }
            }
        }
    }

    /**
     * This helper and the eight after it each return the fragment's activity field; they differ
     * only in name.
     */
    private static Context adapterContextForList(PictureBookListFragment2 pictureBookListFragment2) {
        return pictureBookListFragment2.activity;
    }

    private static Context contextForCover(PictureBookListFragment2 pictureBookListFragment2) {
        return pictureBookListFragment2.activity;
    }

    private static Context contextForFirstRow(PictureBookListFragment2 pictureBookListFragment2) {
        return pictureBookListFragment2.activity;
    }

    private static Context contextForLeft(PictureBookListFragment2 pictureBookListFragment2) {
        return pictureBookListFragment2.activity;
    }

    private static Context contextForTop(PictureBookListFragment2 pictureBookListFragment2) {
        return pictureBookListFragment2.activity;
    }

    private static Context contextForGrid(PictureBookListFragment2 pictureBookListFragment2) {
        return pictureBookListFragment2.activity;
    }

    private static Context contextForSpacing(PictureBookListFragment2 pictureBookListFragment2) {
        return pictureBookListFragment2.activity;
    }

    private static Context contextForDetail(PictureBookListFragment2 pictureBookListFragment2) {
        return pictureBookListFragment2.activity;
    }

    private static Context contextForBack(PictureBookListFragment2 pictureBookListFragment2) {
        return pictureBookListFragment2.activity;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.from(getContext()).inflate(R.layout.view_tiny_book_list, container, false);

    }

    @Override
    public boolean isDelayed() {
        return false;
    }

    /**
     * The 47dp right margin is set after the parent's handling, and the same is done for the
     * loading and error views below. The cast throws ClassCastException unless the view's layout
     * params are FrameLayout params.
     */
    @Override
    public void showEmpty() {
        super.showEmpty();
        ((FrameLayout.LayoutParams) emptyView.getLayoutParams()).rightMargin = ScreenUtils.dpToPx(activity, 47);
    }

    @Override
    public void showLoading() {
        super.showLoading();
        ((FrameLayout.LayoutParams) loadingView.getLayoutParams()).rightMargin = ScreenUtils.dpToPx(activity, 47);
    }

    @Override
    public void showError() {
        super.showError();
        ((FrameLayout.LayoutParams) errorView.getLayoutParams()).rightMargin = ScreenUtils.dpToPx(activity, 47);
    }

    /**
     * Stores the keyword as bookTypeId, then calls loader.load(true) so the list is fetched again
     * for the new value.
     */
    public void setKeyword(String keyword) {
        bookTypeId = keyword;
        loader.load(true);
    }
}
