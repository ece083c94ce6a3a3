/*
 * Toolbar screen titled with the my_favor string. Its whole content is a FavorBookFragment placed
 * in the shared fragment container layout.
 */
package com.melnodex.games.aiword.ui.activity.favor;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;

import bookfavor.FavorBookFragment;

public class MyFavorBookActivity extends ToolbarActivity {

    public FavorBookFragment favorFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fragment_container);
        setTitle(R.string.my_favor);
        FrameLayout fragmentLayout = findViewById(R.id.fragment_container);
        // The fragment is kept in a public field so other code can reach it after it has been
        // added.
        favorFragment = FavorBookFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, favorFragment).commit();
    }

}
