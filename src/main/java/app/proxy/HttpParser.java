package app.proxy;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

/**
 * Parses the HTTP traffic relayed by the loopback proxy. It collects the player's request header
 * and rewrites it to target the upstream host, collects an upstream response header and reads its
 * status, byte range and sizes, and rewrites a request's Range header.
 */
public class HttpParser {
    private static final byte[] HEADER_END =
            HttpConstants.HTTP_BODY_END.getBytes(StandardCharsets.ISO_8859_1);

    private final String upstreamHost;
    private final String localAuthority;

    private final ByteArrayOutputStream requestBuffer = new ByteArrayOutputStream();
    private final ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();

    /**
     * @param host         upstream host name
     * @param upstreamPort upstream port, or -1 when the URL had none
     * @param localHost    the proxy's loopback address
     * @param localPort    the proxy's port
     */
    public HttpParser(String host, int upstreamPort, String localHost, int localPort) {
        this.upstreamHost = upstreamPort != -1 ? host + ":" + upstreamPort : host;
        this.localAuthority = localHost + ":" + localPort;
    }

    /**
     * Adds len bytes of the player's request. Returns the whole header, up to and including the
     * blank line, once it is complete, else null. Bytes after the header are kept for the next
     * request.
     */
    public byte[] readRequestHeader(byte[] buf, int len) {
        if (buf != null && len > 0) {
            requestBuffer.write(buf, 0, len);
        }
        byte[] data = requestBuffer.toByteArray();
        int end = indexOf(data, HEADER_END);
        if (end < 0) {
            return null;
        }
        end += HEADER_END.length;
        requestBuffer.reset();
        requestBuffer.write(data, end, data.length - end);
        return Arrays.copyOf(data, end);
    }

    /**
     * Builds the upstream request from a complete request header: the Host header and an absolute
     * URL in the request line are pointed at the upstream host, other headers are kept. The range
     * comes from a "Range: bytes=s-e" header.
     */
    public HttpConstants.ProxyRequest parseRequest(byte[] header) {
        // A new request starts a new exchange, so any partial response is dropped.
        responseBuffer.reset();

        HttpConstants.ProxyRequest request = new HttpConstants.ProxyRequest();
        request.startOffset = 0;
        request.endOffset = -1;

        String text = new String(header, StandardCharsets.ISO_8859_1);
        String[] lines = text.split("\r\n", -1);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (i == 0) {
                line = line.replace("://" + localAuthority, "://" + upstreamHost);
            } else if (isHeader(line, "Host")) {
                line = "Host: " + upstreamHost;
            } else if (isHeader(line, "Range")) {
                long[] range = parseRange(headerValue(line));
                request.startOffset = range[0];
                request.endOffset = range[1];
            }
            sb.append(line);
            if (i < lines.length - 1) {
                sb.append("\r\n");
            }
        }
        request.url = sb.toString();
        request.detectHeadRequest();
        return request;
    }

    /**
     * Adds len bytes of the upstream response. Returns null until the response header is
     * complete, then the parsed response, and starts over for the next response.
     */
    public HttpConstants.ProxyResponse parseResponse(byte[] buf, int len) {
        if (buf != null && len > 0) {
            responseBuffer.write(buf, 0, len);
        }
        byte[] data = responseBuffer.toByteArray();
        int end = indexOf(data, HEADER_END);
        if (end < 0) {
            return null;
        }
        end += HEADER_END.length;
        responseBuffer.reset();

        HttpConstants.ProxyResponse response = new HttpConstants.ProxyResponse();
        response.header = Arrays.copyOf(data, end);
        response.body = end < data.length ? Arrays.copyOfRange(data, end, data.length) : null;

        String[] lines = new String(response.header, StandardCharsets.ISO_8859_1).split("\r\n");
        response.statusCode = parseStatus(lines[0]);

        long length = -1;
        long rangeStart = -1;
        long rangeEnd = -1;
        long total = -1;
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            if (isHeader(line, "Content-Length")) {
                length = parseLong(headerValue(line));
            } else if (isHeader(line, "Content-Range")) {
                // e.g. "bytes 100-199/1000"
                String value = headerValue(line);
                int space = value.indexOf(' ');
                int dash = value.indexOf('-');
                int slash = value.indexOf('/');
                if (dash > space && slash > dash) {
                    rangeStart = parseLong(value.substring(space + 1, dash));
                    rangeEnd = parseLong(value.substring(dash + 1, slash));
                }
                if (slash >= 0) {
                    total = parseLong(value.substring(slash + 1));
                }
            }
        }

        if (response.statusCode == 206 && rangeStart >= 0) {
            response.position = rangeStart;
            if (rangeEnd >= 0) {
                response.contentLength = rangeEnd + 1;
            } else {
                response.contentLength = length >= 0 ? rangeStart + length : -1;
            }
            response.duration = total;
        } else {
            response.position = 0;
            response.contentLength = length;
            response.duration = total >= 0 ? total : length;
        }
        return response;
    }

    /**
     * Returns the request text with its Range header set to "Range: bytes=start-", adding the
     * header before the blank line when there is none.
     */
    public String modifyRequestRange(String requestText, int start) {
        String range = "Range: bytes=" + start + "-";
        String[] lines = requestText.split("\r\n", -1);
        StringBuilder sb = new StringBuilder(requestText.length() + range.length() + 2);
        boolean replaced = false;
        for (int i = 0; i < lines.length; i++) {
            if (i > 0 && isHeader(lines[i], "Range")) {
                sb.append(range);
                replaced = true;
            } else {
                sb.append(lines[i]);
            }
            if (i < lines.length - 1) {
                sb.append("\r\n");
            }
        }
        String result = sb.toString();
        if (replaced) {
            return result;
        }
        int blank = result.indexOf(HttpConstants.HTTP_BODY_END);
        if (blank < 0) {
            // No blank line: end the header here.
            String head = result;
            while (head.endsWith("\r\n")) {
                head = head.substring(0, head.length() - 2);
            }
            return head + "\r\n" + range + HttpConstants.HTTP_BODY_END;
        }
        return result.substring(0, blank + 2) + range + result.substring(blank);
    }

    private static boolean isHeader(String line, String name) {
        return line.length() > name.length()
                && line.charAt(name.length()) == ':'
                && line.regionMatches(true, 0, name, 0, name.length());
    }

    private static String headerValue(String line) {
        return line.substring(line.indexOf(':') + 1).trim();
    }

    /** Returns {start, end} of "bytes=s-e"; start is 0 and end -1 when missing. */
    private static long[] parseRange(String value) {
        long[] range = {0, -1};
        String v = value.toLowerCase(Locale.US);
        if (!v.startsWith("bytes=")) {
            return range;
        }
        v = v.substring("bytes=".length());
        int comma = v.indexOf(',');
        if (comma >= 0) {
            v = v.substring(0, comma);
        }
        int dash = v.indexOf('-');
        if (dash < 0) {
            return range;
        }
        long start = parseLong(v.substring(0, dash));
        long end = parseLong(v.substring(dash + 1));
        range[0] = start >= 0 ? start : 0;
        range[1] = end >= 0 ? end : -1;
        return range;
    }

    /** Reads the code from a status line such as "HTTP/1.1 206 Partial Content". */
    private static int parseStatus(String statusLine) {
        String[] parts = statusLine.trim().split(" +");
        if (parts.length > 1) {
            long code = parseLong(parts[1]);
            if (code > 0) {
                return (int) code;
            }
        }
        return 200;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
