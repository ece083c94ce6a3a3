/*
 * These tests drive DownloadTask and CacheDownloader against bodies uploaded by HTTP PUT to the
 * test server's stub CDN path. served() uploads a body and returns its URL. request() builds a
 * DownloadRequest with its own save path. A DownloadTask writes into savePath + ".temp" and hands
 * a DownloadInfo to its done callback; the tests then check that the final file equals the
 * uploaded bytes. One test watches every message the task sends through its Handler, pauses it at
 * the first block and starts it again.
 */
package com.melnodex.games.aiword;

import static com.melnodex.games.aiword.TestServer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnodex.msg.utils.NetworkStateUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.download.DownloadInfo;
import app.download.DownloadState;
import app.download.DownloadTask;
import app.download.MessageType;
import app.download.PathUtil;
import app.model.DownloadRequest;
import app.proxy.CacheDownloader;

/** The resumable file download (DownloadTask) and the cache downloader thread, against the stub CDN. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void online() {
        // The network state is updated from the application before every test, ahead of any
        // download.
        NetworkStateUtil.updateNetworkState(RuntimeEnvironment.getApplication());
    }

    /** Puts the body on the stub CDN at the path; returns its URL. */
    private static String served(String path, byte[] body) throws Exception {
        // start() also returns the server's base URL, which is put in front of the stub CDN path.
        String url = TestServer.start() + "/cdn.example/" + path;
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(body);
        }
        // The stub must accept the upload with 200 before any download is tried.
        assertEquals(200, put.getResponseCode());
        return url;
    }

    private static byte[] body() {
        byte[] body = new byte[200_000];
        // The fixed seed gives the same 200,000 bytes on every run. Random content makes any
        // offset error show up in the byte comparison. 200,000 is three 65,536-byte blocks plus
        // 3,392 bytes.
        new Random(7).nextBytes(body);
        return body;
    }

    private static DownloadRequest request(String url) {
        DownloadRequest request = new DownloadRequest();
        request.name = "绘本";
        request.setDownUrl(url);
        // nanoTime gives each request its own save path, so no test sees another test's part file.
        request.savePath = PathUtil.getSavePath("book" + System.nanoTime(), "zip");
        return request;
    }

    @Test
    public void aDownloadPausedAfterItsFirstBlockResumesAndEndsWithTheWholeFile() throws Exception {
        byte[] body = body();
        DownloadRequest request = request(served("zip/301.zip", body));
        List<Message> messages = new CopyOnWriteArrayList<>();
        AtomicReference<DownloadInfo> done = new AtomicReference<>();
        DownloadTask[] task = new DownloadTask[1];
        // Messages are seen as they are sent; the user pauses at the first block's progress report.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                // Messages are copied because the originals are recycled after dispatch.
                messages.add(Message.obtain(msg));
                // The pause comes when exactly the first 65,536-byte block has been reported.
                if (msg.what == MessageType.PROGRESS_REPORT.ordinal() && ((DownloadInfo) msg.obj).downloaded == 65536)
                    task[0].pause();
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
        // The one-element array lets the handler above reach a task that is created after it.
        task[0] = new DownloadTask(request, handler, (info, data) -> {
            done.set(info);
            return info;
        });
        // Progress reports are let through at most once per 200 ms of the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        task[0].start();
        await(() -> messages.stream().anyMatch(m -> m.what == MessageType.STATE_CHANGED.ordinal()
                && m.arg1 == DownloadState.WAITING.ordinal()));
        assertEquals(65536, new File(request.savePath + ".temp").length());

        // Starting again resumes from the 65,536 bytes already on disk.
        task[0].start();
        await(() -> done.get() != null && task[0].getState() == DownloadState.COMPELETED);
        assertArrayEquals(body, Files.readAllBytes(new File(request.savePath).toPath()));
        // When the download completes, the part file is gone and only the final file remains.
        assertFalse(new File(request.savePath + ".temp").exists());
        assertEquals(body.length, done.get().downloaded);
        assertEquals(100, done.get().getProgress());
        // The file length message carries the whole body length, 200,000, in arg1.
        assertTrue(messages.stream().anyMatch(m -> m.what == MessageType.FILELENGTH_REPORT.ordinal() && m.arg1 == body.length));
    }

    /** Runs a download with no progress handler to its end; returns what it reported done. */
    private static DownloadInfo downloaded(DownloadRequest request) throws Exception {
        AtomicReference<DownloadInfo> done = new AtomicReference<>();
        // With a null handler the task must still run to its end and call back.
        new DownloadTask(request, null, (info, data) -> {
            done.set(info);
            return info;
        }).start();
        await(() -> done.get() != null);
        return done.get();
    }

    @Test
    public void aDownloadOfUnknownLengthReadsToTheEnd() throws Exception {
        byte[] body = body();
        // With ?chunked on the URL the body comes with no known length. The task must read until
        // the stream ends and still count all 200,000 bytes.
        DownloadRequest request = request(served("zip/302.zip", body) + "?chunked");
        DownloadInfo done = downloaded(request);
        assertArrayEquals(body, Files.readAllBytes(new File(request.savePath).toPath()));
        assertEquals(body.length, done.downloaded);
    }

    @Test
    public void aDownloadOverALongerLeftoverPartFileKeepsNoneOfItsTail() throws Exception {
        byte[] body = body();
        DownloadRequest request = request(served("zip/303.zip", body));
        File part = new File(request.savePath + ".temp");
        part.getParentFile().mkdirs();
        // A leftover part file of 250,000 zero bytes is longer than the body. The final file must
        // equal the 200,000-byte body, so nothing past its end may remain.
        Files.write(part.toPath(), new byte[250_000]);
        downloaded(request);
        assertArrayEquals(body, Files.readAllBytes(new File(request.savePath).toPath()));
    }

    @Test
    public void theCacheDownloaderFillsTheFile() throws Exception {
        byte[] body = body();
        String url = served("video/cache-401.mp4", body);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "401.mp4");
        // The downloader is told the expected length, 200,000, along with the URL and target path.
        CacheDownloader downloader = new CacheDownloader(url, file.getPath(), body.length);
        downloader.startDownload();
        // The downloader runs as a thread, and the join waits up to 10 seconds for it.
        downloader.join(10000);
        assertTrue(downloader.isFinished());
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void theCacheDownloaderGoesOnFromWhatThePartFileHolds() throws Exception {
        byte[] body = body();
        String url = served("video/cache-402.mp4", body);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "402.mp4");
        // The file already holds the first 70,000 bytes, which is not a multiple of 65,536. The
        // downloader must continue from there to the full 200,000 bytes.
        Files.write(file.toPath(), Arrays.copyOf(body, 70_000));
        CacheDownloader downloader = new CacheDownloader(url, file.getPath(), body.length);
        downloader.startDownload();
        downloader.join(10000);
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }
}
