/*
 * Copies a URL's content, in the background, into the cache file that the app component assigns to
 * that URL, unless that file already exists.
 */
package app.util;

import android.util.Log;

import com.melnodex.games.aiword.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PreDownloader {


    public static void download(final String url) {
        final File file = App.getComponent().getCacheFile(url);
        // An existing regular file counts as cached; no size or freshness check is made.
        if (file.exists() && file.isFile()) {
            return;
        }
        Log.i("preDownload", file.getAbsolutePath());
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                InputStream inStream = null;
                FileOutputStream fs = null;
                try {
                    URL localUrl = new URL(url);
                    URLConnection conn = localUrl.openConnection();
                    inStream = conn.getInputStream();
                    fs = new FileOutputStream(file);
                    byte[] buffer = new byte[1024 * 10];
                    int byteread;
                    // Streams in 10 KB chunks until read returns -1 at the end of the stream.
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();
                    fs.close();
                } catch (Exception e) {
                    // A non-null fs means the output file was opened, so a failure after that
                    // point deletes the partial file; a failure before it leaves nothing on disk.
                    if (fs != null) {
                        IoUtil.closeQuietly(fs);
                        file.delete();
                    }
                } finally {
                    IoUtil.closeQuietly(inStream);
                    IoUtil.closeQuietly(fs);
                }
            }
        });

    }
}
