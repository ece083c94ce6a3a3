/*
 * Shows a vertical list of book collects for the tab passed in the "book_tab" argument, with the
 * books of the selected collect in a child list fragment. The first onActivityCreated asks the
 * presenter for the collects, and the result comes back through onCollectsLoaded or onError. A
 * successful load checks the first collect, builds the row adapter and puts a
 * PictureBookListFragment2 into fl_container. Tapping a row moves the check mark, plays that
 * collect's audio and gives the existing child fragment a new keyword. The collects list,
 * selectedCollect and pictureFragment are shared between the row holders and the fragment.
 */
package app.works;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.easyrecyclerview.EasyRecyclerView;
import com.melnodex.games.aiword.ui.model.BookCollect;
import com.melnodex.games.aiword.ui.model.BookTab;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.model.PictureBookClassify;

import java.util.ArrayList;
import java.util.List;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.BaseViewHolder;
import app.ui.BaseFragment;
import app.util.AudioPlayer;
import app.util.ScreenUtils;

import app.collect.BookCollectContract;
import app.collect.BookCollectPresenterImpl;

public class BookCollectFragment extends BaseFragment implements BookCollectContract.BookCollectView {

    public RecyclerView classifyList;
    public EasyRecyclerView collectRecycler;

    public PictureBookListFragment2 pictureFragment;

    public BookCollectAdapter adapter;

    public BookCollectContract.BookCollectPresenter presenter;

    /**
     * The collect whose books the child fragment shows. It becomes the first entry after a load
     * and the tapped entry after a click, and stays null when the loaded list is empty.
     */
    public BookCollect selectedCollect;

    public List<PictureBookClassify> classifies = new ArrayList<>();
    public List<PictureBook> pictureBooks = new ArrayList<>();
    /**
     * Stops a second fetch when only the view is rebuilt and this fragment instance, with its
     * adapter and lists, is kept.
     */
    public boolean loaded = false;

    public List<BookCollect> collects = new ArrayList<>();
    public BookTab tab = null;

    public static BookCollectFragment newInstance() {
        BookCollectFragment fragment = new BookCollectFragment();
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picturebook_leyuan, container, false);
    }

    @Override
    public void onRetry() {
        hideError();
        loadCollects();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        classifyList = getView().findViewById(R.id.rv_picture_book_classify);
        classifyList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // Read before loading because loadCollects needs tab.id, so the "book_tab" argument must
        // be present.
        tab = (BookTab) getArguments().getSerializable("book_tab");
        if (!loaded) {
            loadCollects();
            loaded = true;
        } else if (adapter != null) {
            classifyList.addItemDecoration(new CollectSpacingDecoration());
            classifyList.setAdapter(adapter);
        }
    }

    /**
     * Replaces what is in fl_container with a new list fragment filtered by selectedCollect's cid,
     * passed as a string. It needs selectedCollect to be non-null.
     */
    public final void showPictureFragment() {
        pictureFragment = PictureBookListFragment2.newInstance();
        final Bundle args = new Bundle();
        args.putString("book_type_id_key", "" + selectedCollect.cid);
        args.putBoolean("for_collect_key", true);
        pictureFragment.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, pictureFragment).commit();
    }

    @Override
    public void onCollectsLoaded(List<BookCollect> cts) {
        // Only the first entry starts checked, so it is drawn highlighted and the child list opens
        // on it.
        if (cts != null && cts.size() > 0) {
            cts.get(0).checked = true;
            selectedCollect = cts.get(0);
        }
        collects.addAll(cts);
        adapter = new BookCollectAdapter(activity, collects);
        classifyList.addItemDecoration(new CollectSpacingDecoration());
        classifyList.setAdapter(adapter);
        if (selectedCollect != null) showPictureFragment(); else showEmpty();
    }

    /**
     * Creates the presenter once and reuses it on retries.
     */
    public void loadCollects() {
        if (presenter == null)
            presenter = new BookCollectPresenterImpl(this);
        presenter.fetchCollects(tab.id);
    }

    @Override
    public void onError() {
        showError();
    }

    public class BookCollectAdapter extends BaseRecyclerAdapter<BookCollect> {

        public BookCollectAdapter(Context context, List<BookCollect> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_simple_collect, parent, false);
            return new BookCollectViewHolder(itemView);
        }
    }

    public class BookCollectViewHolder extends BaseViewHolder<BookCollect> {

        public TextView titleView;

        public BookCollectViewHolder(View itemView) {
            super(itemView);
            titleView = findView(R.id.tv_classify);
        }

        @Override
        public void bind(final BookCollect item) {
            titleView.setText(item.title);
            if (item.checked) {
                titleView.setBackgroundResource(R.drawable.bg_classify);
                titleView.setTextColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                titleView.setBackground(null);
                titleView.setTextColor(ContextCompat.getColor(activity, R.color.c_5c5f66));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves exactly one row checked, the tapped position, then refilters the
                    // child fragment instead of replacing it.
                    final int position = getItemPosition();
                    for (int i = 0; i < collects.size(); i++) {
                        collects.get(i).checked = (i == position);
                        adapter.notifyDataSetChanged();
                    }
                    selectedCollect = item;
                    AudioPlayer.getInstance().play(selectedCollect.audio);
                    refreshPictureBooks();
                }
            });
        }
    }

    /**
     * Needs the fragment made by showPictureFragment. Rows exist only after a non-empty load, and
     * such a load has already created that fragment.
     */
    public final void refreshPictureBooks() {
        pictureFragment.setKeyword(""+selectedCollect.cid);
    }

    public class CollectSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Every row gets 20dp below it, and the first row also gets 13dp above it.
            outRect.bottom = ScreenUtils.dpToPx(activity, 20);
            int position = parent.getChildAdapterPosition(view);
            if (position == 0)
                outRect.top = ScreenUtils.dpToPx(activity, 13);
        }
    }
}
