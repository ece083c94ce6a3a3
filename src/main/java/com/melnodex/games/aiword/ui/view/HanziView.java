/*
 * Composite cell that shows one Hanzi over a background image: it inflates its layout into itself,
 * keeps the image and text views for callers, and applies a font loaded from the app's assets.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;

public class HanziView extends ConstraintLayout {

    public ImageView bgImage;
    public TextView hanziText;

    public HanziView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public HanziView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HanziView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public HanziView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        // Attaching to this view puts the layout's children directly inside it, so the
        // findViewById calls below resolve.
        LayoutInflater.from(getContext()).inflate(R.layout.view_hanzi_item, this, true);
        bgImage = findViewById(R.id.iv_hanzi_bg);
        hanziText = findViewById(R.id.tv_hanzi);
        // Each instance loads its own Typeface from the asset file; if the file is absent,
        // createFromAsset throws.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/hanzi.otf");
        hanziText.setTypeface(typeface);
    }
}
