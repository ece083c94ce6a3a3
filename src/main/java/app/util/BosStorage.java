package app.util;

import com.melnodex.games.aiword.ui.model.BosToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.net2.ApiService;
import app.net2.NetworkClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's cloud storage: asks the server where objects are stored (act=token), then stores
 * (PUT) or deletes (DELETE) objects there under their path. Work runs in the background, and the
 * upload's listener is told there.
 */
public class BosStorage {

    public interface ProgressListener {
        /** The file at index (from 0) of count is stored; false cancels the rest. */
        boolean onProgress(int index, int count);

        void onUploadSuccess();

        void onUploadFailed();
    }

    /** Stores each file as remoteDir + its name, in order, until done, failed or cancelled. */
    public static void uploadFiles(List<File> files, String remoteDir, ProgressListener listener) {
        List<String> paths = new ArrayList<>();
        for (File file : files) paths.add(remoteDir + file.getName());
        upload(files, paths, listener);
    }

    /** Stores one file at this path. */
    public static void uploadFile(File file, String path, ProgressListener listener) {
        upload(Collections.singletonList(file), Collections.singletonList(path), listener);
    }

    private static void upload(List<File> files, List<String> paths, ProgressListener listener) {
        TaskExecutor.getExecutor().execute(() -> {
            try {
                String endpoint = endpoint();
                for (int i = 0; i < files.size(); i++) {
                    RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), files.get(i));
                    if (!send(new Request.Builder().url(endpoint + paths.get(i)).put(body)))
                        throw new java.io.IOException("upload refused");
                    if (!listener.onProgress(i, files.size())) return;
                }
                listener.onUploadSuccess();
            } catch (Exception e) {
                listener.onUploadFailed();
            }
        });
    }

    /** Deletes the objects at these paths; failures are ignored. */
    public static void deleteFiles(List<String> paths) {
        TaskExecutor.getExecutor().execute(() -> {
            try {
                String endpoint = endpoint();
                for (String path : paths) send(new Request.Builder().url(endpoint + path).delete());
            } catch (Exception ignored) {
            }
        });
    }

    private static String endpoint() throws java.io.IOException {
        BosToken token = NetworkClient.getRetrofit().create(ApiService.class)
                .queryBosToken(NetworkClient.buildCommonParams()).execute().body();
        return token.endpoint;
    }

    private static boolean send(Request.Builder request) throws java.io.IOException {
        try (Response response = NetworkClient.okHttpClient.newCall(request.build()).execute()) {
            return response.isSuccessful();
        }
    }
}
