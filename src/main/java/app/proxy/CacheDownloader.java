/*
 * Downloads a URL into a file on its own thread and resumes from whatever bytes the file already
 * holds. The constructor uses the existing file length as the start offset. download asks for the
 * rest with a Range header, copies until totalLength is reached, the stream ends or cancel is set,
 * and removes the file if it is left empty. Other threads poll progress through the volatile
 * fields.
 */
package app.proxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CacheDownloader extends Thread {
    public String path;
    public String url;
    public volatile long downloadedLength;
    public volatile boolean cancelled;
    public volatile boolean downloading;
    public boolean threadStarted;
    // set when the download stops on an error
    public volatile boolean completed;
    public int totalLength;

    public CacheDownloader(String url, String filepath, int filesize) {
        this.url = url;
        this.path = filepath;
        File f = new File(filepath);
        if (f.exists())
            downloadedLength = f.length();
        else
            downloadedLength = 0;

        this.totalLength = filesize;
        cancelled = downloading = threadStarted = completed = false;
    }

    public final void download() {

        if (isFinished() || cancelled)
            return;

        URL httpUrl;

        FileOutputStream fos = null;
        InputStream in = null;

        try {
            httpUrl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setInstanceFollowRedirects(true);
            // The request asks for bytes from the current length onwards. For example, a 4096-byte
            // file gives "bytes=4096-".
            if (downloadedLength > 0)
                conn.setRequestProperty("Range", "bytes=" + downloadedLength + "-");

            in = conn.getInputStream();
            // If the server ignores the range and does not answer 206, the offset drops to 0, so
            // the file is truncated below and the whole body is written from the start.
            if (downloadedLength > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                downloadedLength = 0;

        } catch (Exception e) {
            completed = true;

            downloading = false;

            File f = new File(path);
            // A zero-length file left by a failed connect is removed.
            if (f.exists() && f.length() == 0) {
                f.delete();
            }
            return;
        }

        try {

            if (downloadedLength == 0)
                fos = new FileOutputStream(path);
            else
                fos = new FileOutputStream(path, true);

            byte[] bytes = new byte[1024];
            int numRead = 0;

            if (cancelled)
                return;

            // totalLength is the size given to the constructor. The loop also stops early when
            // read returns -1.
            while (!cancelled && downloadedLength < totalLength) {
                if ((numRead = in.read(bytes)) != -1) {
                    fos.write(bytes, 0, numRead);
                    downloadedLength += numRead;
                } else
                    break;
            }

        } catch (Exception e) {
            completed = true;
        } finally {

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            downloading = false;

            File f = new File(path);
            if (f.exists() && f.length() == 0) {
                f.delete();
            }

        }

    }

    public long getDownloadedLength() {
        return downloadedLength;
    }

    public boolean isFinished() {
        // A download with zero bytes never counts as finished, even when totalLength is 0.
        if (downloadedLength != 0 && downloadedLength >= totalLength)
            return true;

        return false;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void startDownload() {
        // Thread.start may run only once per thread, so any later call does nothing.
        if (!threadStarted) {
            this.start();
            threadStarted = true;
        }
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        downloading = true;
        download();
    }
}
