/*
 * Hosts the record-book fragment and switches it in and out of edit mode from two buttons.
 * onCreate inflates the layout, makes the back icon finish the activity and installs a new
 * RecordBookFragment in fragment_container. It then wires the edit and save buttons so that each
 * click hides the pressed button and shows the other while telling the fragment to change mode.
 * Finally it starts a raw audio clip through the shared AudioPlayer.
 */
package com.melnodex.games.aiword.ui.activity.myrecord;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import recordbook.RecordBookFragment;
import app.util.AudioPlayer;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;

public class MyRecordActivity extends BaseActivity {

    public LinearLayout llEdit, llSave;
    public RecordBookFragment recordFragment;
    public FrameLayout fragmentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_record);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        llEdit = findViewById(R.id.ll_edit);
        llSave = findViewById(R.id.ll_save);
        this.fragmentContainer = findViewById(R.id.fragment_container);

        recordFragment = RecordBookFragment.newInstance();
        // replace clears whatever fragment the container already holds, so recordFragment always
        // refers to the instance added here.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, recordFragment).commit();

        llEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button swap keeps the visible control in step with the fragment's mode:
                // entering edit shows save, and saving shows edit again.
                recordFragment.enterEditMode();
                llEdit.setVisibility(View.GONE);
                llSave.setVisibility(View.VISIBLE);
            }
        });

        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordFragment.exitEditMode();
                llEdit.setVisibility(View.VISIBLE);
                llSave.setVisibility(View.GONE);
            }
        });

        // BaseActivity.onPause pauses this clip, and onResume restarts it only if it was still
        // playing at the pause.
        AudioPlayer.getInstance().playRaw(R.raw.wodezuoping);
    }
}
