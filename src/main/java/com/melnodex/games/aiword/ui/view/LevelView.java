/*
 * Badge that shows a user's level: it inflates its layout into itself, and setLevel picks the
 * background image and label text through FormatUtils for a given level.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;

import app.util.FormatUtils;

public class LevelView extends FrameLayout {

    public ImageView bgImage;
    public TextView levelText;

    public LevelView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public LevelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LevelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public LevelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_user_level, this, true);
        bgImage = findViewById(R.id.bg_level);
        levelText = findViewById(R.id.tv_user_level);
    }

    public void setLevel(int level) {
        // The background image resource comes from FormatUtils for this level.
        bgImage.setImageResource(FormatUtils.levelBackground(level));
        // E.g. level 3 gives "LV.3" followed directly by the level name, with no separator added.
        levelText.setText("LV." + level + FormatUtils.levelName(getContext(), level));
    }
}
