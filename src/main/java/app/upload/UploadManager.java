package app.upload;

import dispatch.MessageDispatcher;

/**
 * Uploads the queued analytics messages on request, unless uploading has been turned off.
 */
public class UploadManager {
    public static final UploadManager instance = new UploadManager();
    public boolean uploadEnabled = true;

    public static UploadManager getInstance() {
        return instance;
    }

    public void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    public void flush() {
        if (uploadEnabled) {
            MessageDispatcher.getInstance().flush();
        }
    }
}
