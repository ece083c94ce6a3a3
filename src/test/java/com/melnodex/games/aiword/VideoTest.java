/*
 * Exercises the video tab and the video player under Robolectric on a tall 360×2400 dp screen,
 * each test starting from a newly signed-up user with the app's components initialised. List tests
 * reach the tab through MainScreenTest.mainFromTheStart, tap list items through await-driven
 * helpers, and follow started intents into NewVideoListActivity and VideoPlayActivity. Player
 * tests give the VideoView the surface a device would create and one-minute media, then check that
 * SystemVideoPlayer plays through ObtaRexManager's cache proxy on 127.0.0.1. Cache tests either
 * write a part file by hand or point the proxy's upstream at a local socket server that sends a
 * chosen part of a random body.
 */
package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.BookListsTest.list;
import static com.melnodex.games.aiword.BookListsTest.shows;
import static com.melnodex.games.aiword.MainScreenTest.mainFromTheStart;
import static com.melnodex.games.aiword.MainScreenTest.onPage;
import static com.melnodex.games.aiword.TestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.games.aiword.ui.activity.main.MainActivity;
import com.melnodex.games.aiword.ui.activity.main.video.NewVideoListActivity;
import com.melnodex.video.player.impl.SystemVideoPlayer;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import app.cache2.FileCacheController;
import app.download.CacheManager;
import app.model2.VideoRecord;
import app.obtarex.ObtaRexManager;
import app.storage.StoragePaths;
import app.util.Prefs;

/** The video tab: cartoon albums, the song album's videos, an album's own screen, the player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class VideoTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per class; the CDN URL in the proxy test is built from the same base.
        TestServer.start();
    }

    @Before
    public void signedUpUser() throws Exception {
        // Consent is stored before initComponents runs; freshlySignedUp then signs out any user
        // and signs up a new one who knows no characters.
        Prefs.setAdmitPrivacyPolicy();
        // As App starts when consent was given on an earlier start (the video lists' requests
        // need AppSdk).
        App.getInstance().initComponents();
        TestServer.freshlySignedUp(new ArrayList<>());
    }

    private static MainActivity onTheVideoTab() throws Exception {
        MainActivity main = mainFromTheStart();
        // Tag 0 is the video tab's button.
        main.getWindow().getDecorView().findViewWithTag(0).performClick();
        return main;
    }

    @Test
    public void theVideoTabShowsTheCartoonAlbumsAndTheSongAlbumsVideos() throws Exception {
        MainActivity main = onTheVideoTab();
        View tab = main.findViewById(R.id.main_pager);
        // The albums arrive by server reply, hence await; page 1 of the video pager holds the song
        // album's videos.
        await(() -> shows(tab, "小熊的一天") && shows(tab, "数字王国"));
        ViewPager pages = onPage(main, R.id.view_pager, "VideoPageFragment");
        pages.setCurrentItem(1);
        await(() -> shows(tab, "小星星") && shows(tab, "两只老虎"));
    }

    @Test
    public void anAlbumOpensItsVideosAndThePlayedAlbumComesFirst() throws Exception {
        // A record for album 2002 stamped now puts that album at position 0, which is why the tap
        // on 0 opens it.
        MainActivity main = onTheVideoTabAfter2002WasPlayed(System.currentTimeMillis());
        tap(list(onPage(main, R.id.view_pager, "VideoPageFragment")), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewVideoListActivity.class.getName(), intent.getComponent().getClassName());
        // The album is passed as a Serializable VideoRecord extra.
        assertEquals("数字王国", ((VideoRecord) intent.getSerializableExtra("videoAlbum")).name);

        NewVideoListActivity album = Robolectric.buildActivity(NewVideoListActivity.class, intent).setup().get();
        await(() -> shows(album.getWindow().getDecorView(), "一二三"));
    }

    @Test
    public void aVideoPlaysThroughTheCachingProxyThenTheNextAndItsAlbumComesFirst() throws Exception {
        // Stamped a minute ago, album 2002 still comes first, so position 1 opens video 201's
        // album; the record written while 201 plays is newer, so that album ends at position 0.
        MainActivity main = onTheVideoTabAfter2002WasPlayed(System.currentTimeMillis() - 60000);
        tap(list(onPage(main, R.id.view_pager, "VideoPageFragment")), 1);
        NewVideoListActivity album = Robolectric.buildActivity(NewVideoListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        tap(list(album.getWindow().getDecorView()), 0);
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());

        VideoPlayActivity player = playerWithItsSurface(play);
        SystemVideoPlayer video = player.mvFragment.player;
        await(() -> video.mediaPlayer != null && video.uri.getPath().endsWith("/video/201.mp4"));
        String source = video.uri.toString();
        // The MediaPlayer's data source is the uri itself, and that uri points at the cache
        // proxy's local port.
        assertEquals(DataSource.toDataSource(player.getApplicationContext(), video.uri), shadowOf(video.mediaPlayer).getDataSource());
        assertTrue(source, source.startsWith("http://127.0.0.1:" + player.mvFragment.obtaRex.cacheProxy.localPort + "/"));
        // Bytes read through the proxy must equal those fetched straight from the server's CDN
        // path.
        byte[] expected = read(new URL(TestServer.start() + "/cdn.example/video/201.mp4"));
        assertArrayEquals(expected, read(new URL(source)));
        await(video::isPlaying);
        // Waits until the server's logs hold a request whose params carry rid 201.
        await(() -> TestServer.server.logs.stream().anyMatch(l -> "201".equals(l.getJSONObject("params").getString("rid"))));

        // Next moves from 201 to 202.
        player.findViewById(soldaren.duovideolib.R.id.mv_btnnext).performClick();
        await(() -> video.uri.getPath().endsWith("/video/202.mp4") && video.mediaPlayer != null);
        // The album's last video: the queue goes round to its first, and back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        player.findViewById(soldaren.duovideolib.R.id.mv_btnnext).performClick();
        await(() -> video.uri.getLastPathSegment().startsWith("201") && video.mediaPlayer != null);
        // From 201, previous wraps back to 202.
        player.playPrevious();
        await(() -> video.uri.getLastPathSegment().startsWith("202") && video.mediaPlayer != null);

        // Reopening the tab reloads the played albums, and the one holding 201 is now first.
        MainActivity again = onTheVideoTab();
        RecyclerView history = list(onPage(again, R.id.view_pager, "VideoPageFragment"));
        await(() -> history.findViewHolderForAdapterPosition(0) != null && shows(history.findViewHolderForAdapterPosition(0).itemView, "小熊的一天"));
    }

    /**
     * Writes the played record into the DAO before the tab opens, so the first load already orders
     * by it.
     */
    private static MainActivity onTheVideoTabAfter2002WasPlayed(long when) throws Exception {
        VideoRecord played = new VideoRecord();
        played.id = 2002L;
        played.name = "数字王国";
        played.timestamp = when;
        App.mDaoSession.getVideoAlbumDao().insertOrReplace(played);
        MainActivity main = onTheVideoTab();
        await(() -> shows(main.findViewById(R.id.main_pager), "小熊的一天"));
        return main;
    }

    private static void tap(RecyclerView list, int position) throws Exception {
        // The list fills after a server reply, so the holder may not exist yet.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The player screen, with the surface a device would create and media of one minute. */
    private static VideoPlayActivity playerWithItsSurface(Intent play) {
        // Every data source reports a duration of 60000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        SurfaceHolder surface = player.mvFragment.videoView.getHolder();
        // Each surface callback is called by hand with the view's holder, as a device does on
        // creating the surface.
        shadowOf(player.mvFragment.videoView).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(surface));
        return player;
    }

    /** The player screen opened on video 201, once its player has the proxy's address for it. */
    private static VideoPlayActivity playerOfVideo201ThroughTheProxy() throws Exception {
        // cid 2001 and vid 201 open video 201 of album 2001.
        VideoPlayActivity player = playerWithItsSurface(new Intent(App.getInstance(), VideoPlayActivity.class).putExtra("cid", 2001).putExtra("vid", 201));
        SystemVideoPlayer video = player.mvFragment.player;
        await(() -> video.mediaPlayer != null && video.uri.getPath().endsWith("/video/201.mp4"));
        return player;
    }

    private static byte[] read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            // readAllBytes reads until the stream ends, so the sender must finish or close it.
            return in.readAllBytes();
        }
    }

    @Test
    public void aPartlyCachedVideoGoesOnFromItsCacheAndThePlayerAndTheCacheGetTheWholeVideo() throws Exception {
        // Seed 201 gives the same body on every run.
        byte[] whole = new byte[200_000];
        new Random(201).nextBytes(whole);
        // Video 201 of no file size caches as 201-0: an unfinished file holding its first 50 KB.
        new File(StoragePaths.getDir(StoragePaths.DIR_OBTAREX), "201-0.mp4").delete();
        // Deleting any 201-0.mp4 first means the proxy finds only the 50,000-byte .cat part for
        // this video.
        Files.write(new File(StoragePaths.getDir(StoragePaths.DIR_OBTAREX), "201-0.cat").toPath(), Arrays.copyOf(whole, 50_000));

        VideoPlayActivity player = playerOfVideo201ThroughTheProxy();
        SystemVideoPlayer video = player.mvFragment.player;
        ObtaRexManager obtaRex = player.mvFragment.obtaRex;
        try (ServerSocket cdn = cdnSendingEachHeaderWithItsBody(whole, whole.length)) {
            // Points the proxy's upstream at the local server, which sends the whole body; the
            // bytes read through the proxy must equal all 200,000.
            obtaRex.cacheProxy.upstreamAddress = cdn.getLocalSocketAddress();
            assertArrayEquals(whole, read(new URL(video.uri.toString())));
        }
        // Once the download completes, CacheManager lists an MP4 for the current video, and its
        // content must equal the whole body.
        await(() -> CacheManager.getInstance().findCache(obtaRex.currentVideo, "MP4") != null);
        assertArrayEquals(whole, Files.readAllBytes(Paths.get(CacheManager.getInstance().findCache(obtaRex.currentVideo, "MP4").getPath())));
    }

    @Test
    public void leavingAVideoWhileItCachesSavesAndClosesItsPartFile() throws Exception {
        byte[] whole = new byte[200_000];
        new Random(201).nextBytes(whole);
        new File(StoragePaths.getDir(StoragePaths.DIR_OBTAREX), "201-0.mp4").delete();
        new File(StoragePaths.getDir(StoragePaths.DIR_OBTAREX), "201-0.cat").delete();
        VideoPlayActivity player = playerOfVideo201ThroughTheProxy();
        SystemVideoPlayer video = player.mvFragment.player;
        FileCacheController cache = (FileCacheController) player.mvFragment.obtaRex.proxyCache;
        // This server sends only the first 50,000 bytes and then holds the connection open, so the
        // cache stays mid-download.
        try (ServerSocket cdn = cdnSendingEachHeaderWithItsBody(whole, 50_000)) {
            player.mvFragment.obtaRex.cacheProxy.upstreamAddress = cdn.getLocalSocketAddress();
            try (InputStream in = new URL(video.uri.toString()).openStream()) {
                assertArrayEquals(Arrays.copyOf(whole, 50_000), in.readNBytes(50_000));
                // Waits until the part file holds exactly the 50,000 bytes read.
                await(() -> cache.cacheFile != null && cache.cacheFile.length() == 50_000);
                // Back comes while the stream is still open; the cache must then drop its
                // RandomAccessFile and record 50,000 bytes in its node.
                player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                assertNull(cache.randomAccessFile);
                assertEquals(50_000, cache.cacheNode.cacheFileSize);
            }
        }
    }

    /**
     * A CDN serving the body up to sentTo, from a "Range: bytes=FROM-" request's FROM with 206, whose
     * every response comes in one write, so its first packet brings the header and the body's first
     * bytes. Short of the body's end it holds the connection open, as a slow network does.
     */
    private static ServerSocket cdnSendingEachHeaderWithItsBody(byte[] body, int sentTo) throws Exception {
        // Port 0 picks a free port; the socket has a backlog of 50 and listens on loopback only.
        ServerSocket cdn = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Serves one connection at a time until the test closes the socket; accept then
            // throws, and the loop ends on the isClosed check.
            while (!cdn.isClosed()) {
                try (Socket s = cdn.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    int from = 0;
                    // Reads header lines up to the blank one; a Range start is parsed from just
                    // after "Range: bytes=", 13 characters, up to the dash, so "Range:
                    // bytes=50000-" gives 50000.
                    for (String line; !(line = request.readLine()).isEmpty(); ) {
                        if (line.startsWith("Range: bytes=")) from = Integer.parseInt(line.substring(13, line.indexOf('-')));
                    }
                    ByteArrayOutputStream response = new ByteArrayOutputStream();
                    // From 0 the reply is 200, otherwise 206 with Content-Range; Content-Length
                    // always counts to the body's end, for example 150000 from 50000 of 200000,
                    // even when sentTo stops earlier.
                    response.writeBytes(("HTTP/1.1 " + (from == 0 ? "200 OK" : "206 Partial Content\r\nContent-Range: bytes " + from + "-" + (body.length - 1) + "/" + body.length)
                            + "\r\nContent-Length: " + (body.length - from) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    response.write(body, from, sentTo - from);
                    s.getOutputStream().write(response.toByteArray());
                    s.setSoTimeout(10000);
                    // Short of the end, the server blocks on a read for up to 10 s or until the
                    // peer closes, which keeps the connection open.
                    if (sentTo < body.length) s.getInputStream().read();
                } catch (Exception e) {
                    // On a resume the proxy hangs up on the first response once it has its header.
                }
            }
        }).start();
        return cdn;
    }

    @Test
    public void theLockHoldsBackAndTapsAndAnErrorMovesOnToTheNextAfterItsCountdown() throws Exception {
        Intent play = new Intent(App.getInstance(), VideoPlayActivity.class).putExtra("cid", 2001).putExtra("vid", 201);
        VideoPlayActivity player = playerWithItsSurface(play);
        SystemVideoPlayer video = player.mvFragment.player;
        await(video::isPlaying);

        player.findViewById(soldaren.duovideolib.R.id.video_lock_op).performClick();
        // With the lock on, back is consumed, so onKeyDown returns true, and the play button does
        // not pause.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        player.findViewById(soldaren.duovideolib.R.id.mv_btnplay).performClick();
        assertTrue(video.isPlaying() && !player.isFinishing());
        player.findViewById(soldaren.duovideolib.R.id.video_lock_op).performClick();
        // Once unlocked, the same tap pauses.
        player.findViewById(soldaren.duovideolib.R.id.mv_btnplay).performClick();
        assertFalse(video.isPlaying());

        // An IO error shows the end page; the video is still 201 after ten seconds of looper time,
        // and await's further steps see it move to 202, playing, with the end page hidden.
        shadowOf(video.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        View endPage = player.findViewById(soldaren.duovideolib.R.id.layout_endpage);
        assertEquals(View.VISIBLE, endPage.getVisibility());
        assertTrue(video.uri.getPath().endsWith("/video/201.mp4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(video.uri.getPath().endsWith("/video/201.mp4"));
        await(() -> video.uri.getPath().endsWith("/video/202.mp4") && video.isPlaying());
        assertEquals(View.GONE, endPage.getVisibility());
    }
}
