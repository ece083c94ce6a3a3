package app.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder for one data row of a {@link BaseRecyclerAdapter}; subclasses look their views up with
 * findView and fill them in bind.
 */
public class BaseViewHolder<M> extends RecyclerView.ViewHolder {
    /** Header rows above this one, set by the adapter when it binds the row. */
    int headerCount;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    public void bind(M data) {
    }

    /** Position of the bound item in the adapter's data, headers not counted. */
    public int getItemPosition() {
        return getAdapterPosition() - headerCount;
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
