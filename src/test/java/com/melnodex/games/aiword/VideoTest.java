package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.BookListsTest.list;
import static com.melnodex.games.aiword.BookListsTest.shows;
import static com.melnodex.games.aiword.MainScreenTest.mainFromTheStart;
import static com.melnodex.games.aiword.MainScreenTest.onPage;
import static com.melnodex.games.aiword.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.activity.main.video.NewVideoListActivity;
import com.melnodex.games.aiword.ui.user.UserMgr;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.model2.VideoRecord;
import app.util.Prefs;

/** The video tab: cartoon albums, the song album's videos, an album's own screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class VideoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void signedUpUser() throws Exception {
        Prefs.setAdmitPrivacyPolicy();
        // As App starts when consent was given on an earlier start (the video lists' requests
        // need AppSdk).
        App.getInstance().initComponents();
        UserMgr.getIns().logoutUser();
        TestServer.signedUp(new ArrayList<>());
    }

    private static MainActivity onTheVideoTab() throws Exception {
        MainActivity main = mainFromTheStart();
        main.getWindow().getDecorView().findViewWithTag(0).performClick();
        return main;
    }

    @Test
    public void theVideoTabShowsTheCartoonAlbumsAndTheSongAlbumsVideos() throws Exception {
        MainActivity main = onTheVideoTab();
        View tab = main.findViewById(R.id.main_pager);
        await(() -> shows(tab, "小熊的一天") && shows(tab, "数字王国"));
        ViewPager pages = onPage(main, R.id.view_pager, "VideoPageFragment");
        pages.setCurrentItem(1);
        await(() -> shows(tab, "小星星") && shows(tab, "两只老虎"));
    }

    @Test
    public void anAlbumOpensItsVideosAndThePlayedAlbumComesFirst() throws Exception {
        VideoRecord played = new VideoRecord();
        played.id = 2002L;
        played.name = "数字王国";
        played.timestamp = System.currentTimeMillis();
        App.mDaoSession.getVideoAlbumDao().insertOrReplace(played);

        MainActivity main = onTheVideoTab();
        View tab = main.findViewById(R.id.main_pager);
        await(() -> shows(tab, "小熊的一天"));
        RecyclerView albums = list(onPage(main, R.id.view_pager, "VideoPageFragment"));
        await(() -> albums.findViewHolderForAdapterPosition(0) != null);
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewVideoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("数字王国", ((VideoRecord) intent.getSerializableExtra("videoAlbum")).name);

        NewVideoListActivity album = Robolectric.buildActivity(NewVideoListActivity.class, intent).setup().get();
        await(() -> shows(album.getWindow().getDecorView(), "一二三"));
    }
}
