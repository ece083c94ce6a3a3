package com.melnodex.games.aiword.ui.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-row list that snaps an item to the centre, and tells an ItemTransformer where each visible
 * item stands: its distance from the centre in item widths (0 at the centre, -1 one to the left).
 */
public class GalleryLayoutManager extends LinearLayoutManager {
    private ItemTransformer transformer;

    public interface ItemTransformer {
        void transformPage(GalleryLayoutManager manager, View view, float pos);
    }

    public GalleryLayoutManager(int orientation) {
        super(null, orientation, false);
    }

    public void attach(RecyclerView list) {
        list.setLayoutManager(this);
        new LinearSnapHelper().attachToRecyclerView(list);
    }

    public void setItemTransformer(ItemTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        transform();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transform();
        return scrolled;
    }

    private void transform() {
        if (transformer == null) return;
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childCentre = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            transformer.transformPage(this, child, (childCentre - centre) / Math.max(1, child.getWidth()));
        }
    }
}
