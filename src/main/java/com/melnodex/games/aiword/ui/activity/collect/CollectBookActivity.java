/*
 * Full-screen host that shows the picture-book list for the collection passed in the "collect"
 * extra and plays that collection's audio. It puts the collection's id and a collect-mode flag
 * into the arguments of a PictureBookListFragment.
 */
package com.melnodex.games.aiword.ui.activity.collect;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.util.AudioPlayer;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.BookCollect;

import app.works.PictureBookListFragment;

public class CollectBookActivity extends BaseActivity {

    @Override
    public boolean isFullScreen() {
        return true;
    }

    public BookCollect book;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.view_fragment_container);
        book = (BookCollect) getIntent().getSerializableExtra("collect");
        Fragment fragment = PictureBookListFragment.newInstance();
        Bundle data = new Bundle();
        // The numeric cid is turned into a string by concatenating it with an empty string,
        // because the fragment reads its book type id as a string.
        data.putString("book_type_id_key", book.cid + "");
        data.putBoolean("for_collect_key", true);
        data.putBoolean("is_delay", false);
        data.putSerializable("collect", book);
        fragment.setArguments(data);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        // Playback starts in the same onCreate pass. commit() only schedules the fragment
        // transaction, so audio may begin before the list is drawn.
        AudioPlayer.getInstance().play(book.audio);
    }

}
