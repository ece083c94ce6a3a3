/*
 * Runs a local HTTP relay on the loopback address that sits between a local client and an upstream
 * server, and feeds the streamed bytes into a CacheController. The constructor binds a socket on a
 * free port and starts a thread running acceptLoop. rewriteUrl points a URL at that port and
 * records the upstream host and port. Each accepted connection is served on the accept thread:
 * serve reads the client's request, answers HEAD requests itself, then forwards the GET. It relays
 * the reply and appends each chunk to the cache, and may replay a cached prefix first when
 * resuming. Cache calls are keyed by the videoSource given to setVideoSource.
 */
package app.proxy;

import android.text.TextUtils;

import app.cache2.CacheController;
import app.model.DownloadRequest;
import app.log.AppLogger;
import app.util.IoUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.regex.Pattern;

public class HttpGetProxy {
    public static final String TAG = "Video_httpGetProxy";
    public String requestUrl;
    public String localHost;
    public int localPort;
    public String host;
    /**
     * This stays -1 when the URL has no explicit port, and it is passed to HttpParser as is.
     */
    public int upstreamPort = -1;
    public SocketAddress upstreamAddress;
    public DownloadRequest videoSource;
    public String url;
    /**
     * Several fields are volatile because stop can run on a different thread from acceptLoop and
     * serve.
     */
    public volatile ServerSocket serverSocket = null;
    public volatile CacheController listener;
    /**
     * This is shared between serve's HEAD branch and its GET relay loop, and is reset at the start
     * of each serve.
     */
    public HttpConstants.ProxyResponse currentResponse = null;
    /**
     * When set and an unfinished cache file exists, cached bytes are replayed to the client before
     * the rest is fetched.
     */
    public boolean resume;
    public volatile boolean running = false;
    public volatile ProxyConnection activeConnection = null;

    public void initCache(byte[] buffer, long totalSize, long offName) {
        if (listener != null) {
            listener.createCacheFile(videoSource, buffer, totalSize, offName);
        }
    }

    public void closeConnection() {
        if (activeConnection != null) {
            AppLogger.debug(TAG, "closeProxySockets");
            activeConnection.closeSockets();
        }
    }

    public void writeToCache(byte[] buffer, int numRead, long offName) {
        if (listener != null) {
            listener.appendData(videoSource, buffer, numRead, offName);
        }
    }

    public void stop() {
        running = false;
        // With listener cleared, later cache calls from a running serve become no-ops. Closing the
        // connection's sockets makes its blocked reads fail, and closing the server socket makes
        // accept throw, which ends acceptLoop.
        listener = null;

        // The field is read into a local so the null check and the close act on the same object.
        ProxyConnection connection = activeConnection;
        if (connection != null) {
            connection.closeSockets();
            activeConnection = null;
        }

        ServerSocket socket = serverSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            serverSocket = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public HttpGetProxy(CacheController listener) {
        try {

            this.listener = listener;
            this.localHost = HttpConstants.LOCAL_IP_ADDRESS;
            // Port 0 asks the OS for a free port. The backlog is 1, and the socket is bound to the
            // loopback address only.
            serverSocket = new ServerSocket(0, 1, InetAddress.getByName(localHost));
            this.localPort = serverSocket.getLocalPort();

            // If binding throws, this thread is never started and running stays false.
            new Thread() {
                @Override
                public void run() {
                    acceptLoop();
                }
            }.start();

            running = true;

        } catch (Exception e) {
            running = false;
        }

    }

    public String rewriteUrl(String url) {
        if (TextUtils.isEmpty(url))
            return "";

        this.url = url;

        // When the relay is not running, the original URL is returned so the client goes straight
        // to the upstream server.
        if (!isRunning())
            return this.url;

        this.requestUrl = this.url;

        URI originalUri = null;
        try {
            // URI.create throws on a malformed URL. The exception is swallowed and the method
            // returns null.
            originalUri = URI.create(requestUrl);
        } catch (Exception e) {
        }

        if (originalUri == null)
            return null;

        host = originalUri.getHost();
        if (TextUtils.isEmpty(host))
            return null;

        String rewriteUrl = null;
        if (originalUri.getPort() != -1) {
            upstreamAddress = new InetSocketAddress(host, originalUri.getPort());
            upstreamPort = originalUri.getPort();
            rewriteUrl = requestUrl.replaceFirst(Pattern.quote(host + ":" + originalUri.getPort()), this.localHost + ":" + this.localPort);
        } else {
            upstreamPort = -1;
            // Without an explicit port only the host is replaced, and the upstream side uses port
            // 80.
            upstreamAddress = new InetSocketAddress(host, 80);
            rewriteUrl = requestUrl.replaceFirst(Pattern.quote(host), this.localHost + ":"
                    + this.localPort);
        }

        return rewriteUrl;
    }

    public File getCacheFile() {
        if (listener != null) {
            return listener.getUnfinishedFile(videoSource);
        }
        return null;
    }

    public DownloadRequest getVideoSource() {
        return videoSource;
    }

    public boolean hasUnfinishedCache() {
        return listener != null && listener.hasUnfinishedFile(videoSource);
    }

    public void loadCacheFile(int lent, long sizent) {
        if (listener != null) {
            listener.loadUnfinishedFile(videoSource, lent, sizent);
        }
    }

    public void markFinished() {
        if (listener != null) {
            listener.saveFinished(videoSource);
        }
    }


    public void markUnfinished() {
        if (listener != null) {
            listener.saveUnfinished(videoSource);
        }
    }

    public void setVideoSource(DownloadRequest videoSource, boolean resume) {
        this.videoSource = videoSource;
        this.resume = resume;
    }

    public final void acceptLoop() {

        // Connections are served one at a time: serve runs on this thread and returns before the
        // next accept.
        while (true) {

            if (serverSocket == null) {
                if (activeConnection != null) {
                    activeConnection.closeSockets();
                    activeConnection = null;
                }
                AppLogger.info(TAG, "......break...........");
                break;
            }

            try {

                Socket clientSocket = serverSocket.accept();
                AppLogger.info(TAG, "......after accept...........");
                // A newly accepted client closes any sockets the previous connection still holds.
                if (activeConnection != null) {
                    AppLogger.info(TAG, "......close Sockets...........");
                    activeConnection.closeSockets();
                }

                AppLogger.info(TAG, "......started...........");
                activeConnection = new ProxyConnection(clientSocket);
                activeConnection.serve();

            } catch (IOException e) {
                if (activeConnection != null) {
                    activeConnection.closeSockets();
                    activeConnection = null;
                }
                AppLogger.info(TAG, "......return...........");
                return;
            } catch (Throwable e) {
                if (activeConnection != null) {
                    activeConnection.closeSockets();
                    activeConnection = null;
                }
                return;
            }
        }
    }

    public class ProxyConnection {
        public volatile Socket clientSocket;
        public volatile Socket serverSocket = null;

        public ProxyConnection(Socket sc) {
            clientSocket = sc;
        }

        /**
         * Each field is nulled after it is closed, so a repeat call skips it. Closing unblocks
         * reads that serve is waiting on.
         */
        public void closeSockets() {

            try {
                if (clientSocket != null) {
                    clientSocket.close();
                    clientSocket = null;
                }
                if (serverSocket != null) {
                    serverSocket.close();
                    serverSocket = null;
                }
            } catch (Exception e) {
            }
        }

        public void serve() {

            // request holds one client read of up to 1024 bytes. buffer holds each relayed
            // upstream chunk of up to 8192 bytes.
            byte[] request = new byte[1024];
            byte[] buffer = new byte[8192];

            HttpParser parser = null;
            HttpStreamHandler streamhandler = null;
            HttpConstants.ProxyRequest proxyRequest = null;

            currentResponse = null;

            try {
                AppLogger.info(TAG, "<--------------begin request data--------------------->");
                AppLogger.info(TAG, "thread id:" + Thread.currentThread().getId());

                // 构造一个解析头的类
                parser = new HttpParser(host, upstreamPort, localHost, localPort);
                streamhandler = new HttpStreamHandler(clientSocket, upstreamAddress);

                int numRead = 0;

                long currentPos = 0;

                // number of reads from the server
                int readBufferNum = 0;

                // A null result from readRequestHeader skips straight to the next client read.
                while ((numRead = clientSocket.getInputStream().read(request)) != -1) {
                    AppLogger.debug(TAG, "读取mediaplayer的请求字符串header信息");

                    byte[] requestData = parser.readRequestHeader(request, numRead);
                    if (requestData == null)
                        continue;

                    proxyRequest = parser.parseRequest(requestData);
                    // A HEAD request is answered from the first upstream read, and the loop keeps
                    // reading for the next request. The reply's duration is kept in currentPos.
                    if (proxyRequest.isHead) {
                        AppLogger.info(TAG, "is head request");
                        serverSocket = streamhandler.sendRequest(proxyRequest.url);
                        if (serverSocket != null) {
                            numRead = serverSocket.getInputStream().read(buffer);
                            if (numRead != -1) {
                                currentResponse = parser.parseResponse(buffer, numRead);
                                if (currentResponse != null) {
                                    currentPos = currentResponse.duration;
                                    streamhandler.sendToClient(currentResponse.header);
                                }
                            }
                        }

                    } else {
                        // For a GET, a nonzero currentPos that differs from the requested end
                        // offset replaces it in the URL text. For example, a HEAD duration of 5000
                        // and a request end of 4999 become rewriteRange(5000). The loop then exits
                        // to relay.
                        if (currentPos != 0
                                && currentPos != proxyRequest.endOffset) {
                            proxyRequest.rewriteRange(currentPos);
                        }

                        break;
                    }
                }

                // This is checked once, before relaying starts.
                boolean hasFinishFile = hasUnfinishedCache();

                AppLogger.info(TAG, "hasUnFinishCacheFile: " + hasFinishFile);

                // proxyRequest is still null when the client closed before any request was parsed.
                if (proxyRequest == null) {
                    this.closeSockets();
                    AppLogger.warn(TAG, Thread.currentThread().getId() + " request is null---->so close scokets and return ");
                    return;
                }

                long totalsize = 0;
                boolean headerSent = false;

                // Any upstream socket left from a HEAD request is closed before a fresh upstream
                // connection is opened for the GET.
                IoUtil.closeQuietly(serverSocket);
                serverSocket = streamhandler.sendRequest(proxyRequest.url);
                // The first chunks are parsed until a response header is found. Later chunks are
                // relayed and cached at the current position.
                while (serverSocket != null) {

                    readBufferNum = readBufferNum + 1;

                    // 判断是否读取完整
                    if (currentResponse != null && (currentResponse.position > 0 && currentResponse.position >= currentResponse.contentLength)) {
                        AppLogger.debug(TAG, "read to content_length, total read size is:" + totalsize + ", contentLength:" + currentResponse.contentLength + ", currentPosition:" + currentResponse.position);
                        break;
                    }

                    // 继续读数据
                    numRead = serverSocket.getInputStream().read(buffer);
                    if (numRead == -1) {
                        AppLogger.debug(TAG, "read to the stream end, break, total read size is:" + totalsize);
                        break;
                    }

                    // 写入socket
                    if (headerSent) {
                        try {
                            streamhandler.sendToClient(buffer, numRead); //发送数据到mediaplay
                            // The chunk is cached at the position before it is advanced. For
                            // example, at position 1000 an 8192-byte read is stored at 1000, and
                            // position then becomes 9192.
                            writeToCache(
                                    buffer,
                                    numRead,
                                    currentResponse.position);

                            totalsize += numRead;

                            // advance the current position
                            if (currentResponse.position != -1)
                                currentResponse.position += numRead;

                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogger.warn(TAG, Thread.currentThread().getId() + " appendCacheToFile---->Exception:" + e.getMessage());
                            AppLogger.warn(TAG, "一共读取了：" + totalsize + "字节");
                            AppLogger.warn(TAG, "一共读取了：" + readBufferNum + "次");
                            AppLogger.warn(TAG, proxyRequest.url);
                            break;
                        }

                        if (currentResponse == null) {
                            AppLogger.debug(TAG, Thread.currentThread().getId() + " sentResponseHeader--proxyResponse is null?");
                        }

                    } else {

                        // A null parse means no usable header yet, so headerSent stays false and
                        // the next upstream read is parsed again.
                        currentResponse = parser.parseResponse(buffer, numRead);

                        if (currentResponse == null) {
                            AppLogger.debug(TAG,
                                    Thread.currentThread().getId()
                                            + "：：from server get response is null, so continue next read server data");
                            continue;
                        }

                        AppLogger.debug(TAG, "send header to mediaplayer");
                        streamhandler.sendToClient(currentResponse.header);
                        AppLogger.debug(TAG, "是否为续播文件：" + resume);

                        // Resume path: the cached file is sent from the request's start offset,
                        // then the remainder is requested from the end of the cached bytes. For
                        // example, a start of 0 with 300000 cached bytes gives curPos 300000.
                        if (hasFinishFile && resume) {

                            AppLogger.info(TAG, "----------------->需要发送预加载到MediaPlayer");

                            int preCacheFileSize = streamhandler.sendCacheFile(getCacheFile(),
                                    proxyRequest.startOffset);

                            AppLogger.debug(TAG, Thread.currentThread().getId() + " 预加载结束，预加载字节数:" + preCacheFileSize);

                            if (preCacheFileSize > 0) {
                                int curPos = (int) (preCacheFileSize + proxyRequest.startOffset);
                                String rangeUrl = parser.modifyRequestRange(
                                        proxyRequest.url,
                                        curPos);

                                AppLogger.info(TAG, rangeUrl);

                                try {
                                    if (serverSocket != null) {
                                        // The first upstream connection is closed without relaying
                                        // its body, since those bytes came from the cache.
                                        serverSocket.close();
                                        AppLogger.debug(TAG, Thread.currentThread().getId() + " close---server socket----> ");
                                    }
                                } catch (IOException e) {
                                    AppLogger.debug(TAG, Thread.currentThread().getId() + " close---server socket----exception>" + e.getMessage());
                                }

                                hasFinishFile = false;
                                if (currentResponse != null) {
                                    AppLogger.debug(TAG, Thread.currentThread().getId() + " sent cachefile to mediaplayer,loadcachefile start append!");
                                    // The cache is told to keep appending after curPos, with
                                    // duration as the total size.
                                    loadCacheFile(curPos, currentResponse.duration);
                                } else {
                                    AppLogger.debug(TAG, Thread.currentThread().getId() + " sent cachefile to mediaplayer failed,response is null");
                                }

                                // 创建下载
                                serverSocket = streamhandler.sendRequest(rangeUrl);
                                // Only the new reply's body bytes are sent to the client, because
                                // the client already got the first reply's header. headerSent then
                                // makes every later read go straight to the relay branch.
                                currentResponse = streamhandler.readResponse(
                                        serverSocket, parser);

                                // 读剩余的字节
                                if (currentResponse.body != null) {
                                    AppLogger.debug(TAG, Thread.currentThread().getId() + " loadcachefile start append,save append first other data size:" + currentResponse.body.length);
                                    streamhandler.sendToClient(currentResponse.body);
                                    writeToCache(
                                            currentResponse.body,
                                            currentResponse.body.length,
                                            currentResponse.position);

                                    totalsize += currentResponse.body.length;
                                    currentResponse.position += currentResponse.body.length;

                                }

                                headerSent = true;
                                continue;
                            }
                            // If nothing was replayed, the normal path below uses the first reply
                            // as is.
                            hasFinishFile = false;
                        }

                        // The first body bytes start a new cache file, with duration as its total
                        // size and position as its offset.
                        if (currentResponse.body != null) {
                            streamhandler.sendToClient(currentResponse.body);

                            AppLogger.debug(TAG, Thread.currentThread().getId()
                                    + " first request server,server sent video data "
                                    + currentResponse.body.length + "  so create cache File!");

                            AppLogger.debug(TAG, "file size:" + currentResponse.duration
                                            + ", curPos:" + currentResponse.position);

                            initCache(currentResponse.body, currentResponse.duration, currentResponse.position);
                            totalsize += currentResponse.body.length;
                            currentResponse.position += currentResponse.body.length;

                        } else {
                            AppLogger.debug(TAG, Thread.currentThread().getId()
                                    + " first request server,server no video data, so create empty cache File!");
                            initCache(null, currentResponse.duration, currentResponse.position);
                        }
                        headerSent = true;
                    }
                }

                // The cache is marked finished only when position has reached a positive
                // contentLength. Otherwise it is marked unfinished, so a later session can resume
                // it.
                if (currentResponse != null) {
                    if (currentResponse.position >= currentResponse.contentLength
                            && (currentResponse.position > 0 && currentResponse.contentLength > 0)) {
                        AppLogger.debug(TAG, "end cache all,so save finish File size:" + currentResponse.duration + ", currentPosition:" + currentResponse.position);
                        markFinished();
                    } else {
                        AppLogger.debug(TAG, "end cache,so save unfinish File, total read size:" + totalsize + ", file size" + currentResponse.position);
                        markUnfinished();
                    }
                } else {
                    AppLogger.debug(TAG, "proxyResponse is null or socket is except:,save unfinish File size:");
                    markUnfinished();
                }

                AppLogger.debug(TAG, "closeSockets");
                closeSockets();
            } catch (Exception e) {
                AppLogger.warn(TAG, Thread.currentThread().getId() + " =http socket==Exception=======" + e.getMessage());
                if (proxyRequest != null)
                    AppLogger.warn(TAG, proxyRequest.url);
                markUnfinished();
                closeSockets();
            }

            AppLogger.debug(TAG, "run return");

        }

    }

}
