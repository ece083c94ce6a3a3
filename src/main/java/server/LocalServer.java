/*
 * Starts a NanoHTTPD listener bound to loopback in its constructor and answers each request with
 * the file the URI names under the root folder, or 404.
 */
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the files of one folder to this device only, on 127.0.0.1:30754, from the moment it is
 * made until stop().
 */
public class LocalServer extends NanoHTTPD {
    private final File root;

    public LocalServer(String rootDir) throws IOException {
        super("127.0.0.1", 30754);
        root = new File(rootDir);
        start(SOCKET_READ_TIMEOUT, false);
    }

    @Override
    public Response serve(IHTTPSession session) {
        File file = new File(root, session.getUri());
        try {
            // Canonical paths resolve ".." and links, so a URI such as /../x that ends outside the
            // root, the root itself, a folder or a missing file all get 404.
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile())
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }
}
