package app.proxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Moves bytes for one proxy connection: opens upstream sockets and sends requests on them, writes
 * data and cached file bytes to the player's socket, and reads an upstream response header.
 */
public class HttpStreamHandler {
    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final int READ_TIMEOUT_MS = 30_000;
    private static final int BUFFER_SIZE = 8192;

    private final Socket client;
    private final SocketAddress upstream;

    public HttpStreamHandler(Socket client, SocketAddress upstream) {
        this.client = client;
        this.upstream = upstream;
    }

    /** Opens a new socket to the upstream address and writes the request; null on failure. */
    public Socket sendRequest(String requestText) {
        if (upstream == null || requestText == null) {
            return null;
        }
        Socket socket = new Socket();
        try {
            socket.connect(upstream, CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(READ_TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            out.write(requestText.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return socket;
        } catch (IOException | RuntimeException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    public void sendToClient(byte[] data) throws IOException {
        if (data != null) {
            sendToClient(data, data.length);
        }
    }

    public void sendToClient(byte[] data, int len) throws IOException {
        if (data == null || len <= 0) {
            return;
        }
        OutputStream out = client.getOutputStream();
        out.write(data, 0, len);
        out.flush();
    }

    /**
     * Sends the file's bytes from startOffset to the client and returns how many were sent; 0
     * when there is no file or the offset is at or past its end.
     */
    public int sendCacheFile(File file, long startOffset) throws IOException {
        if (file == null || !file.isFile() || startOffset < 0 || startOffset >= file.length()) {
            return 0;
        }
        int sent = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(startOffset);
            int n;
            while ((n = raf.read(buffer)) != -1) {
                sendToClient(buffer, n);
                sent += n;
            }
        }
        return sent;
    }

    /** Reads from the server until the parser has a whole response header; null at stream end. */
    public HttpConstants.ProxyResponse readResponse(Socket server, HttpParser parser)
            throws IOException {
        if (server == null) {
            return null;
        }
        InputStream in = server.getInputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            HttpConstants.ProxyResponse response = parser.parseResponse(buffer, n);
            if (response != null) {
                return response;
            }
        }
        return null;
    }
}
