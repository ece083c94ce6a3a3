/*
 * Holds user-facing tip strings for when the network or SD card is unavailable.
 */
package app.messages;

public final class Messages {
	public static final class Tips {
		public static String TIP_NO_NETWORD = "网络不可用，您可以看\"我的下载\"中的视频哦";
		public static String TIP_NO_SDCARD_PLAY = "抱歉，无法正常播放，请检查您的SD卡。";
	}
}
