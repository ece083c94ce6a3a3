/*
 * Maps adapter positions to three bands, headers first, then data rows, then at most one footer,
 * and packs the band into the view type so onCreateViewHolder and onBindViewHolder can tell them
 * apart. Data rows are 0 or above, footers -1 to -3, and header i is -100 - i. Subclasses supply
 * the data-row holders. Each holder is given the current header count at bind, so its
 * getItemPosition returns a data index. The loading flag is set when the "more" footer is bound,
 * and only addData, setData, clear and the footer setters reset it, so each onLoadMore leads to
 * one more request only after one of those calls.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.games.aiword.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, with header rows, item clicks and a load-more footer
 * that shows "more" (and asks for the next page when it comes into view), "error" or "no more".
 * The footer is there only while a LoadMoreListener is set and the list holds data.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface LoadMoreListener {
        void onLoadMore();

        void onMoreClick();
    }

    public interface ErrorListener {
        void onErrorClick();

        void onErrorShow();
    }

    public interface HeaderCreator {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    /**
     * Footer and header types are negative, so they never collide with data rows, which
     * onCreateViewHolder takes as 0 or above. Header types count down from -100; for example the
     * third header (index 2) is -102.
     */
    private static final int TYPE_MORE = -1, TYPE_ERROR = -2, TYPE_NO_MORE = -3, TYPE_HEADER = -100;

    private final Context context;
    private final List<T> items;
    private final List<HeaderCreator> headers = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private LoadMoreListener loadMoreListener;
    private ErrorListener errorListener;
    /**
     * Inflated as given whenever the footer type is TYPE_NO_MORE, so it must be set with
     * setNoMoreView before showNoMore.
     */
    private int noMoreLayout;
    private int footerType = TYPE_MORE;
    /** True from asking for a page until it arrives or fails, so a rebound footer asks once. */
    private boolean loading;

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public abstract BaseViewHolder<T> onCreateItemViewHolder(ViewGroup parent, int viewType);

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public int getDataCount() {
        return items.size();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        // With an empty list there is no footer row, so the first page has to be requested by the
        // caller, not by the footer.
        return loadMoreListener != null && !items.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size())
            return TYPE_HEADER - position;
        // All data rows share type 0; the one row after them is the footer, typed by footerType.
        return position < headers.size() + items.size() ? 0 : footerType;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reverses the header encoding: type -101 gives index 1 in headers.
        if (viewType <= TYPE_HEADER)
            return new BaseViewHolder<T>(headers.get(TYPE_HEADER - viewType).onCreateView(parent));
        if (viewType >= 0)
            return onCreateItemViewHolder(parent, viewType);
        // Any other negative type is the "no more" footer.
        int layout = viewType == TYPE_MORE ? R.layout.view_more : viewType == TYPE_ERROR ? R.layout.view_more_error : noMoreLayout;
        View footer = LayoutInflater.from(context).inflate(layout, parent, false);
        // The click calls errorListener directly, so setErrorListener is needed before
        // showLoadMoreError.
        if (viewType == TYPE_ERROR)
            footer.setOnClickListener(v -> errorListener.onErrorClick());
        if (viewType == TYPE_MORE)
            footer.setOnClickListener(v -> loadMoreListener.onMoreClick());
        return new BaseViewHolder<T>(footer);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type <= TYPE_HEADER) {
            // A header's position equals its index, because headers come first.
            headers.get(position).onBindView(holder.itemView);
        } else if (type == TYPE_MORE) {
            // Binding the "more" footer is what requests the next page; scrolling or
            // notifyItemChanged can rebind it before that page arrives.
            if (!loading) {
                loading = true;
                loadMoreListener.onLoadMore();
            }
        } else if (type == TYPE_ERROR) {
            errorListener.onErrorShow();
        } else if (type >= 0) {
            // Set on every bind because headers can be added after the holder was created.
            holder.headerCount = headers.size();
            if (itemClickListener != null)
                holder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(holder.getItemPosition()));
            // With 2 headers, adapter position 5 binds items.get(3).
            holder.bind(items.get(position - headers.size()));
        }
    }

    /** Headers and the footer take a whole row of a grid with spanCount columns. */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup(final int spanCount) {
        return new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Data rows take one column; headers and footers (all negative types) take the
                // whole row.
                return getItemViewType(position) >= 0 ? 1 : spanCount;
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setNoMoreView(int layoutRes) {
        noMoreLayout = layoutRes;
    }

    public void addHeaderCreator(HeaderCreator creator) {
        headers.add(creator);
        // Full refresh, since every data and footer position moves down by one.
        notifyDataSetChanged();
    }

    /** Appends a page; a footer still in view asks for the next one. */
    public void addData(List<T> data) {
        items.addAll(data);
        loading = false;
        notifyDataSetChanged();
    }

    /** Replaces all items. */
    public void setData(List<T> data) {
        items.clear();
        // Goes through addData so that loading is reset as it is for an appended page.
        addData(data);
    }

    /** Empties the list; the footer goes back to "more" for the next first page. */
    public void clear() {
        items.clear();
        footerType = TYPE_MORE;
        loading = false;
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Position is a data index, not an adapter position; the whole list is refreshed.
        items.remove(position);
        notifyDataSetChanged();
    }

    public void updateItem(T item, int position) {
        items.set(position, item);
        // Converts the data index to an adapter position by skipping the headers.
        notifyItemChanged(headers.size() + position);
    }

    public void showNoMore() {
        setFooter(TYPE_NO_MORE);
    }

    public void showLoadMoreError() {
        setFooter(TYPE_ERROR);
    }

    public void resumeLoadMore() {
        setFooter(TYPE_MORE);
    }

    private void setFooter(int type) {
        footerType = type;
        loading = false;
        // The footer, when present, is always the last row. Rebinding it as TYPE_MORE requests a
        // page again, because loading was just cleared.
        if (getFooterCount() != 0)
            notifyItemChanged(getItemCount() - 1);
    }
}
