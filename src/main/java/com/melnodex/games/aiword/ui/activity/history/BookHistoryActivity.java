/*
 * Hosts a recently-read screen: it sets the shared single-container layout, titles it with the
 * recently_read string and fills fragment_container with the FeedFragment made by newInstance3.
 */
package com.melnodex.games.aiword.ui.activity.history;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;

import feed.FeedFragment;

public class BookHistoryActivity extends ToolbarActivity {
    public FrameLayout fragmentContainer;
    public FeedFragment historyFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fragment_container);
        setTitle(R.string.recently_read);
        fragmentContainer = findViewById(R.id.fragment_container);
        historyFragment = FeedFragment.newInstance3();
        // This runs on every onCreate, so after recreation the replace swaps out any restored
        // fragment for this new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, historyFragment).commit();
    }
}
