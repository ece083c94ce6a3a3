/*
 * Base for screens with a shared toolbar. setContentView wraps the given layout in a toolbar
 * template, stores the title, back and right controls, and routes their clicks to the overridable
 * onBackClick and onRightClick. Because getContentContainer returns the content frame,
 * BaseActivity overlays appear below the toolbar. The title, icon and right-view setters use views
 * found in setContentView, so they must be called after it.
 */
package com.melnodex.games.aiword.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.games.aiword.R;

public class ToolbarActivity extends BaseActivity {

    public FrameLayout contentContainer;
    public FrameLayout rightContainer;
    public ImageView backButton;
    public ImageView rightButton;
    public TextView titleView;

    @Override
    public boolean isImmersiveEnabled() {
        return true;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * A custom right view hides the default icon; each call adds another view without removing
     * earlier ones.
     */
    public void addRightView(View view) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rightContainer.addView(view, layoutParams);
        rightButton.setVisibility(View.GONE);
    }

    public void addRightViewWithParams(View view, FrameLayout.LayoutParams layoutParams) {
        rightContainer.addView(view, layoutParams);
        rightButton.setVisibility(View.GONE);
    }

    public void setRightIcon(int resource) {
        rightButton.setImageResource(resource);
    }

    /**
     * The default back action just finishes; override it to intercept.
     */
    public void onBackClick() {
        finish();
    }

    /**
     * Both the right icon and the right container call this, so a custom view added to the
     * container triggers it as well.
     */
    public void onRightClick() {

    }

    /**
     * Sends the resource to the toolbar text rather than the window title.
     */
    @Override
    public void setTitle(int resource) {
        titleView.setText(resource);
    }

    /**
     * The layout is inflated without a parent, so its root's own layout params are dropped and it
     * fills fl_container through the MATCH_PARENT params given here.
     */
    @Override
    public void setContentView(int layout) {
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.activity_base_toolbar, null);
        View view = LayoutInflater.from(this).inflate(layout, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentContainer = rootView.findViewById(R.id.fl_container);
        rightContainer = rootView.findViewById(R.id.fl_right_container);
        contentContainer.addView(view, layoutParams);
        // The lookups below come after super.setContentView so that findViewById searches the
        // installed hierarchy.
        super.setContentView(rootView);
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        rightButton = findViewById(R.id.iv_toolbar_right);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });

        rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRightClick();
            }
        });
    }

    /**
     * Returns null if called before setContentView.
     */
    @Override
    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
