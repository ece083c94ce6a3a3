/*
 * Holds the fixed strings and values used to spot the start and end of HTTP requests and
 * responses. It also holds two plain data holders, one for a parsed client request and one for a
 * parsed upstream reply.
 */
package app.proxy;

import android.text.TextUtils;

public class HttpConstants {
	public static final String HTTP_RESPONSE_BEGIN = "HTTP/";
	public static final String HTTP_REQUEST_BEGIN = "GET ";
	public static final String HTTP_REQUEST_BEGIN2 = "HEAD ";
	public static final String HTTP_REQUEST_LINE1_END = " HTTP/";
	public static final String HTTP_BODY_END = "\r\n\r\n";
	public static final int HTTP_PORT = 80;
	public static final String LOCAL_IP_ADDRESS = "127.0.0.1";

	// 代理请求
	public static class ProxyRequest {
		public String url;
		public long startOffset;
		public long endOffset;
		public boolean isHead; // HTTP_REQUEST_BEGIN2

		public void detectHeadRequest() {
			if (!TextUtils.isEmpty(url)) {
				// isHead is true when the stored request text begins with "HEAD ". It is left
				// unchanged when url is empty.
				isHead = url.startsWith(HTTP_REQUEST_BEGIN2);
			}
		}

		public void rewriteRange(long endOffSet) {
			if (TextUtils.isEmpty(url) || this.endOffset <= 0)
				return;
			// String.replace changes every occurrence of the old end offset's decimal text. For
			// example, with endOffset 999 and a new value of 500, "bytes=0-999" becomes
			// "bytes=0-500".
			url = url.replace(this.endOffset + "", endOffSet + "");
			this.endOffset = endOffSet;

		}
	}

	// 先打包成一个包传给MediaPlayer头+其他字节头
	public static class ProxyResponse {
		public int statusCode = 200;
		public long contentLength;
		public long position;
		public long duration;
		public byte[] header;
		public byte[] body;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			try {
				// If header is null, the exception is caught and toString returns null.
				sb.append(new String(header) + "\n");
				if (body != null) {
					sb.append("other is " + body.length + "\n");
				} else
					sb.append("other is null\n");
				sb.append("position:" + position + "\n");
				return sb.append("duration:" + duration + "\n").toString();
			} catch (Exception e) {
				return null;
			}
		}
	}
}
