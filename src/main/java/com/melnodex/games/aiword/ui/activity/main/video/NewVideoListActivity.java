/*
 * Shows the videos of one album. It reads a VideoRecord from the videoAlbum extra, titles the
 * screen with its name and fills fragment_container with a VideoListFragment set up for that
 * album.
 */
package com.melnodex.games.aiword.ui.activity.main.video;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;

import app.model2.VideoRecord;
import app.video.album.VideoListFragment;

public class NewVideoListActivity extends ToolbarActivity {
    public String tabAlbums;
    public VideoRecord album;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fragment);
        // A VideoRecord extra under videoAlbum is required, since album is dereferenced on the
        // next line.
        album = (VideoRecord) getIntent().getSerializableExtra("videoAlbum");
        setTitleText(album.name);

        VideoListFragment fragment = VideoListFragment.newInstance();
        fragment.autoLoad2 = false;
        fragment.showPlayCount = true;
        fragment.firstPageLoaded = true;
        // The album id is given twice: on the albumId field here and in the arguments as root_id.
        fragment.albumId = album.id;
        Bundle args = new Bundle();
        args.putSerializable("videoAlbum", album);
        args.putSerializable("tabAlbums", tabAlbums);
        args.putLong("root_id", album.id);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
