/*
 * Produces a device id: readId takes ANDROID_ID when IdValidator accepts it and otherwise calls
 * generateId, which prefers the constructor id, then an id saved in a file under the home storage
 * directory, and only as a last step creates a "d-" prefixed random UUID and saves it to that file
 * for later reuse. The static readFile and writeFile helpers report failure as an empty string or
 * false instead of throwing.
 */
package app.deviceid;

import android.provider.Settings;
import android.text.TextUtils;

import app.util.IdValidator;
import app.log.AppLogger;
import app.path.PathUtils;
import app.sdk.AppSdk;
import app.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class DeviceIdHandler extends IdHandler {
    public static final String ID_FILE_SUFFIX = ".id";
    public String deviceId;

    public DeviceIdHandler(String id) {
        this.deviceId = id;
    }

    @Override
    public String readId() {
        String id = "";
        String androidId = "" ;
        try {
            androidId = Settings.Secure.getString(AppSdk.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        // An ANDROID_ID that fails validation is dropped, leaving id empty so the generation step
        // runs.
        if (IdValidator.isValid(androidId))id = androidId;
        if (TextUtils.isEmpty(id)) {
            try {
                // A failure inside generateId is swallowed, and readId then returns the empty
                // string.
                id = generateId();
            } catch (Exception e) {
            }
        }
        return id;
    }


    /**
     * Reads the file in 1024-byte chunks decoded with the default charset; content is set only
     * after the loop finishes, so a null, missing or unreadable file gives the empty string.
     */
    public static String readFile(File file) {
        String content = "";
        if (file != null && file.exists()) {
            byte[] buffer = new byte[1024];
            FileInputStream fileInputStream = null;
            StringBuilder builder = new StringBuilder();

            try {
                int read;
                for (fileInputStream = new FileInputStream(file); (read = fileInputStream.read(buffer)) > 0; builder.append(new String(buffer, 0, read))) {
                    ;
                }

                content = builder.toString();
            } catch (Exception ignored) {
                ;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                        ;
                    }
                }

            }
        }

        return content;
    }

    /**
     * Returns true only when both write and close succeed; a null file or any IOException gives
     * false, with the exception logged.
     */
    public static boolean writeFile(File file, String content) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            try {
                // A failed create is ignored; opening the FileOutputStream below still tries to
                // create the file.
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file));
            try {
                out.write(content);
                out.close();
                return true;
            } catch (IOException e) {
                AppLogger.logException(e);
            }
        } catch (IOException e) {
            AppLogger.logException(e);
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                }
        }

        return false;
    }

    /**
     * A valid constructor id wins. Otherwise the ".id" file in StoragePaths.getDir(StoragePaths.KWDIR_HOME) is reused.
     */
    public final String generateId() {
        String did = deviceId;
        if (!TextUtils.isEmpty(did) && IdValidator.isValid(did))
            return did;

        String dir = StoragePaths.getDir(StoragePaths.KWDIR_HOME);
        File file = new File(PathUtils.join(dir, ID_FILE_SUFFIX));
        String id = readFile(file);
        if (TextUtils.isEmpty(id) || !IdValidator.isValid(id)) {
            // A missing, empty or invalid stored id is replaced, and the new id is returned even
            // if saving it fails.
            id = "d-" + UUID.randomUUID().toString();
            writeFile(file, id);
        }

        return id;
    }

    /**
     * Left empty, so store and resolve calls on the chain never change this source.
     */
    @Override
    public void writeId(String id) {
    }
}
