/*
 * Full-screen screen that puts a new RecordWallFragment in fl_container, gives a back button that
 * finishes the activity and plays a raw audio clip on open.
 */
package com.melnodex.games.aiword.ui.activity.recrodwall;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.util.AudioPlayer;
import ui.recordwall.RecordWallFragment;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;

public class RecordWallActivity extends BaseActivity {


    public FrameLayout flContainer;
    public RecordWallFragment wallFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_wall);
        flContainer = findViewById(R.id.fl_container);
        wallFragment = RecordWallFragment.newInstance();
        // commit is asynchronous, so the fragment's views exist only once the transaction has run,
        // not right after this call.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, wallFragment).commit();
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        AudioPlayer.getInstance().playRaw(R.raw.zpphb);
    }




    /**
     * Returning true makes BaseActivity.setupStatusBar add the layout-fullscreen flag, so content
     * draws under the transparent status bar.
     */
    @Override
    public boolean isFullScreen() {
        return true;
    }
}
