/*
 * Holds the mutable state of one download request; DownloadTask changes it while it runs and
 * passes listeners only copies made by copy(). Its paths come from the request: getName returns
 * the savePath, getTempPath adds ".temp" to that, and getFilePath is what DownloadTask opens as
 * its URL.
 */
package app.download;

import app.model.DownloadRequest;
import android.text.TextUtils;

@SuppressWarnings("unused")
public class DownloadInfo {
    public DownloadState state = DownloadState.PREPARING;
    public long downloaded = 0;
    /**
     * Zero or less means the length is not known yet; DownloadTask can store -1 here when the
     * server sends no content length.
     */
    public long totalLength = 0;
    public int progress = 0;
    public DownloadError error;//发生error时，记录错误
    public DownloadRequest request;
    public Exception exception;

    public DownloadInfo(DownloadRequest request) {
        this.request = request;
    }

    /**
     * Copies every field except exception, so a receiver keeps a fixed snapshot while the task
     * goes on changing this object.
     */
    public DownloadInfo copy() {
        DownloadInfo copy = new DownloadInfo(request);
        copy.state = state;
        copy.downloaded = downloaded;
        copy.totalLength = totalLength;
        copy.progress = progress;
        copy.error = error;
        return copy;
    }

    public DownloadRequest getRequest() {
        return request;
    }

    public String getName() {
        return request == null ? "" : request.savePath;
    }

    public String getUrl() {
        return request == null ? "" : request.name;
    }

    public int getProgress() {
        // Clamps to 0..100, so a stored -5 reads as 0 and 130 reads as 100.
        if (progress <= 0) {
            return 0;
        } else if (progress > 100) {
            return 100;
        }
        return progress;
    }

    public String getTempPath() {
        String name = getName();
        // Empty when there is no save path, so no temp path is built from a missing name.
        return TextUtils.isEmpty(name) ? "" : name + ".temp";
    }

    public String getFilePath() {
        return request == null ? "" : request.getDownUrl();
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

}
