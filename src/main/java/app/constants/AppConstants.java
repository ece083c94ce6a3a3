/*
 * Holds app-wide constants and run-time settings that other classes read directly as static
 * fields. These include request and action codes; list, download, load and sleep status codes;
 * buffer sizes and time spans; preference keys; statistics event names; and the Chinese tip
 * strings. Fields marked final are compile-time constants. The rest are plain statics that any
 * code may reassign, so they act as shared process-wide state, and each read sees the last value
 * written. Several groups reuse the same hex values, so a code has meaning only inside its own
 * group.
 */
package app.constants;

import java.util.HashSet;

@SuppressWarnings("unused")
public class AppConstants{

    /**
     * Not final, so an assignment anywhere changes the base for every later read.
     */
    public static String URL_PREFIX = "https://bb.vendor.example";

    /**
     * These three are not final and may be overwritten by other code; until then the two IP
     * strings are empty and authorization reads as true.
     */
    public static boolean IP_AUTHORIZED = true;
    public static String IP_CLIENT_IP = "";
    public static String IP_DOMAIN = "";

    // 视频广告总开关
    public static final String VIDEO_AD = "VideoAD";
    /**
     * A string flag, not a boolean, with the default "1", so checks must compare it against the
     * string "1"; VIDEO_AD above is the key name, this field holds the value.
     */
    public static String VIDEO_AD_OPEN = "1";
    public static boolean VIDEO_LOCKED = false;

    public static final String BAIDU_URL = "http://m.baidu.com";
    public static String DEFAULT_TAO_URL = "http://temai.taobao.com/?pid=YOUR_TAOBAO_PID";
    /**
     * These two are key names used to look up a link, not links themselves.
     */
    public static String UMENG_TAOBAO_URL = "taoduoduo_url";
    public static String PRESETTING_TAOBAO_URL_KEY = "taobaourl_key";

    // 书籍类类型
    public static final int BOOKTYPE_SONGLIST = 1;
    /**
     * Book types run from 1 to 3 and are distinct, so they can serve as switch labels.
     */
    public static final int BOOKTYPE_ALBUM = 2;
    public static final int BOOKTYPE_LOCAL = 3;

    // 历史记录的标题
    public static final String RECENT = "最近收听";
    public static final String FAVORITE = "我收藏的";

    // 方法ID
    public static final int REQUEST_ID_MINE_ROOT = 8;
    public static final int REQUEST_ID_STUDY_ROOT = 25;
    public static final int REQUEST_ID_LISTEN_ROOT = 24;
    public static final int REQUEST_ID_VIDEO_ROOT = 23;
    public static final int METHOD_AUDIO_LIST = 1;
    public static final int METHOD_AUDIO_SET = 26;
    public static final int METHOD_VEDIO_LIST = 15;
    public static final int METHOD_PICTURE_LIST = 18;
    public static final int METHOD_PICTURE = 19;
    public static final int METHOD_CATEGORY = 100;
    public static final int METHOD_ALBUM_LIST = 21;
    public static final int METHOD_GAME_LIST = 27;
    public static final int METHOD_GAME_COLLECTION = 29;
    public static final int METHOD_USER_AUDIO_LIST = 101;
    public static final int METHOD_USER_AUDIO = 1001;
    // ROOT_ID
    public static final int ROOT_ID_CARTOON = 26;

    // 网络列表类型
    public static final int NETLIST_ARTIST = 0x08000002;
    public static final int NETLIST_CATEGORY = 0x08000001;
    public static final int NETLIST_ALBUM = 0x08000003;
    public static final int NETLIST_SONGLIST = 0x08000004;


    // BOOKNAME
    public static final String BOOK_MUSIC = "book_music";
    public static final String CROSS_MUSIC = "cross_music";
    // 返回列表
    public static final int LIST_NULL = 0x08000001;
    public static final int LIST_NONE = 0x08000002;
    public static final int LIST_NEW = 0x08000003;
    public static final int LIST_DATACHANGE = 0x08000004;

    // 列表动作
    public static final int ACTION_GET_MORE = -1;
    public static final int ACTION_GET_ROOT_CATES = 0;
    public static final int ACTION_GET_SONG_LISTS = 1;
    public static final int ACTION_KEYWORD_SEARCH = 2;
    public static final int ACTION_GET_HOTKEYS = 3;
    public static final int ACTION_PLAY_AUDIO = 4;
    public static final int ACTION_GET_HOTSONG = 5;
    public static final int ACTION_GET_HOTSTORY = 6;
    public static final int ACTION_GET_PLAYINGLIST = 7;
    public static final int ACTION_MINE_GROUP = 8;
    public static final int ACTION_RECENT = 9;
    public static final int ACTION_FAVORITE_SONG = 10;
    public static final int ACTION_FAVORITE_STORY = 11;
    public static final int ACTION_GET_CATES = 12;
    public static final int ACTION_GET_COLLECTION = 13;
    public static final int ACTION_KEYWORDINPUT_SEARCH = 14;
    public static final int ACTION_GET_VIDEOS = 15;
    public static final int ACTION_PLAY_VIDEO = 16;
    public static final int ACTION_FAVORITE_VIDEO = 17;
    public static final int ACTION_GET_PICTURE = 18;
    public static final int ACTION_PLAY_PICTURE = 19;
    public static final int ACTION_FAVORITE_PICTURE = 20;
    public static final int ACTION_NAV = 21;
    public static final int ACTION_NOVEL = 26;
    public static final int ACTION_GET_GAMES = 27;
    public static final int ACTION_COMMUNITY = 28;
    public static final int ACTION_SEARCH_HOTKEY = 29;
    public static final int ACTION_SEARCH_PUSH = 30;
    public static final int ACTION_SEARCH_HISTORY = 31;  // 历史记录或搜索结果
    public static final int ACTION_SEARCH_INPUT = 32;    // 联想输入
    public static final int ACTION_SEARCH_DEFAULT = 33;
    public static final int ACTION_MUSIC_ALBUM = 34;
    public static final int ACTION_FLOW_PACKAGE = 35;
    /**
     * The only string action here: the launcher broadcast name for adding a home-screen shortcut,
     * used with the "duplicate" extra defined under Shared Preferences.
     */
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";


    // 缓冲长度
    public static long BUFFER_START_LEN;
    /**
     * 32 × 1024 = 32768. The downloader value below is 128 × 1024 = 131072, four times larger.
     * Both are non-final and can be changed at run time.
     */
    public static int PLAY_BUFFER_LEN = 1024*32;
    public static int BUFFER_DOWNLOADER_LEN = 1024*128;
    public static long BUFFER_PAUSE_LEN;
    public static long BUFFER_RESUME_LEN;

    /**
     * UTF-8 is a charset every Java platform must support, so encoders given this name do not
     * throw UnsupportedEncodingException in practice.
     */
    public static final String ENCODING = "UTF-8";

    // 二级列表下载状态
    public static final int DOWNLOAD_ERROR = 0x08000006;
    public static final int DOWNLOAD_FILELENGTH = 0x08000004;
    public static final int DOWNLOAD_LOADLENGTH = 0x08000005;
    public static final int PLAY_DOWNLOAD_FINISH = 0x08000009;
    public static final int PUSH_MESSAGE = 0x08000005;
    public static final int DOWNLOAD_STOP = 0x08000007;

    //章节加载状态
    public static final int CHAPTER_NOR = 0;
    public static final int CHAPTER_LOAD = 1;
    public static final int CHAPTER_FINISH = 2;

    //列表自动下载
    public static final int SETS_NONE = -1;
    public static final int SETS_1 = 1;
    public static final int SETS_2 = 2;
    public static final int SETS_3 = 3;
    public static final int SETS_5 = 5;
    public static final int SETS_10 = 10;
    public static final int SETS_15 = 15;


    //文件的支持格式
    public static final int SUPPORT_AAC = 0x08000001;
    public static final int SUPPORT_MP3 = 0x08000002;
    public static final int SUPPORT_WMA = 0x08000003;
    public static final int SUPPORT_NONE = 0x08000004;

    /**
     * 2 × 24 × 60 = 2880 minutes. Unlike the millisecond spans below, this one is not final.
     */
    public static long TWO_DAYS_MINS = 2880;
    /**
     * 10800 × 1000 = 10,800,000 ms. The product is computed in int and then widened to long, which
     * works because it is far below Integer.MAX_VALUE.
     */
    public static final long THREE_HOURS_MILLS = 10800 * 1000;
    /**
     * 6 × 3600 × 1000 = 21,600,000 ms, also int arithmetic widened to long. A span longer than
     * about 24.8 days (Integer.MAX_VALUE ms) written this way would overflow before widening, so
     * larger values need an L suffix.
     */
    public static final long SIX_HOURS_MILLS = 6 * 3600 * 1000;


    //睡眠定时
    public static final int SLEEP_NONE = -1;
    public static final int SLEEP_60 = 60;
    public static final int SLEEP_10 = 10;
    public static final int SLEEP_20 = 20;
    public static final int SLEEP_30 = 30;
    public static final int SLEEP_90 = 90;
    public static final int SLEEP_CUSTOM = 0x08000090;
    /**
     * Both start at -1, the same value as SLEEP_NONE, so the initial state reads as no timer set;
     * both are non-final and reassigned at run time.
     */
    public static int SLEEP_CUSTOM_MINS = -1;
    public static int SLEEP_MODE = -1;
    public static final boolean SLEEP_INIT = false;
    public static final int SLEEP_SET = 0x08000099;

    // playMode
    public static final int PLAY_MODE_CIRCLE = 0;
    public static final int PLAY_MODE_SINGLE = 1;

    // -------------------------------------------------------
    //
    //                Network Status Constants
    //
    // ------------------------------------------------------
    public static final int LOAD_ERROR = -2;
    public static final int LOAD_PAUSE = -1;
    public static final int LOAD_WAIT = 0;
    public static final int LOAD_START = 1;
    public static final int LOAD_FINISH = 2;
    /**
     * PLAY_DOWNLOAD_ codes start at 0x08000001, while the DOWNLOAD_ codes above start at
     * 0x08000004, so the two sets must not be mixed.
     */
    public static final int PLAY_DOWNLOAD_FILELENGTH = 0x08000001;
    public static final int PLAY_DOWNLOAD_LOADLENGTH = 0x08000002;
    public static final int PLAY_DOWNLOAD_ERROR = 0x08000003;
    public static final long ONE_SECOND_MS = 1000;


    // -------------------------------------------------------
    //
    //                  Shared Preferences
    //
    // ------------------------------------------------------
    public static final String CREATED_SHORCUT = "created_shortcut";  // String
    public static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate"; // Intent


    // -------------------------------------------------------
    //
    //                  开关设置
    //
    // ------------------------------------------------------
    public static final String SP_SUPPORT_FORMAT = "sp_support_format";
    public static final String SP_SUPPORT_MEDIA = "sp_support_media";
    public static final String SP_SUPPORT_BITRATE = "sp_support_bitrate";
    public static final String SP_NIGHT_MODEL = "sp_night_model";
    public static final String SP_HEADPHONE_OUT_PAUSE = "sp_headphone_pause";
    public static final String SP_DELETE_DOWNLOAD_WITH_FILE = "sp_del_download_with_file";

    //格式与音质分开设置
    public static String SUPPORT_FORMAT = "aac";
    public static String SUPPORT_BITRATE = "24k";
    /**
     * -1 is the unset default for both grade and sex.
     */
    public static int global_grade = -1;
    public static int global_sex = -1;

    //筛选的BookType
    public static HashSet<Integer> FILTER_BOOKS = new HashSet<>();
    public static String[] FILTER_BOOKTEXT = new String[]{};
    public static String UMENG_CHANNEL_STR = null;
    public static boolean HAS_FILTER = false;

    // -------------------------------------------------------
    //
    //                   SDCard Tip
    //
    // ------------------------------------------------------
    public static String TIP_NO_SDCARD_PLAY = "抱歉，儿歌多多无法正常播放，请检查您的SD卡。";
    public static String TIP_NO_SDCARD_DOWNLOAD = "抱歉，儿歌多多无法正常下载，请检查您的SD卡。";
    public static String TIP_NO_SDCARD_INIT = "抱歉，儿歌多多无法正常启动，请检查您的SD卡。";

    // -------------------------------------------------------
    //
    //                   Network Tip
    //
    // ------------------------------------------------------
    public static String TIP_NO_NETWORD = "还没有联网呢，先听听下载作品吧";
    public static String TIP_CHECK_NETWORK = "网络似乎有点问题，请检查数据连接或wifi设置。";
    public static String TIP_NO_SPACE = "您的剩余空间不足，请清理后再试";
    public static String TIP_NOT_SUPPORT = "非常抱歉, 儿歌多多暂不支持在您的设备上播放";
    public static String TIP_TIMEOUT = "网络不通, 请稍后再试";

    // -------------------------------------------------------
    //
    //                   Download Tip
    //
    // ------------------------------------------------------
    public static String TIP_START_DOWNLOAD = " 开始下载";
    public static String TIP_FINISH_DOWNLOAD = " 下载完成";
    public static String TIP_NO_LOAD_FILE = "下载文件已被删除, 重新开始下载";

    // -------------------------------------------------------
    //
    //                   Play Tip
    //
    // ------------------------------------------------------
    public static String TIP_PLAYED_CHAPTER = "播放到";
    /**
     * The zero time in mm:ss form.
     */
    public static String TIP_INIT_TIME = "00:00";
    public static String TIP_PLAYING_FIRST = "当前歌曲已是列表第一首";
    public static String TIP_PLAYING_END = "当前歌曲已是列表最后一首";
    public static String TIP_PLAYING_NONE = "这里是显示正在播放的歌曲列表,先听首歌吧。";



    // -------------------------------------------------------
    //
    //                   Search Tip
    //
    // ------------------------------------------------------
    public static String TIP_CLEAR_HISTORY = "清空搜索记录";
    public static String TIP_SEARCH_NONETWORK = "没有联网, 暂时不能使用喔~";
    public static String TIP_SEARCH_TIP = "请输入作品或艺术家";
    public static String TIP_NO_SDCARD = "未安装SD卡";

    // -------------------------------------------------------
    //
    //                   Sleep Tip
    //
    // ------------------------------------------------------
    public static String TIP_CUSTOM_TIME_ILLEGAL_0 = "睡眠时间需大于1分钟";
    public static String TIP_CUSTOM_TIME_ILLEGAL_24 = "睡眠时间需小于24小时";
    /**
     * BEFORE and END wrap a minute count: BEFORE + 30 + END reads as the app will exit in 30
     * minutes.
     */
    public static String TIP_CANCEL_SLEEP_BEFORE = "儿歌故事屋将于";
    public static String TIP_CANCEL_SLEEP_END  = "分钟后退出";
    public static String TIP_NIGHT_MODEL = "夜间模式";
    public static String TIP_DAY_MODEL = "日间模式";
    public static String TIP_CANCEL_SLEEP = "您已取消睡眠设定";

    //统计事件
    public static final String HEADER_AD_SHOW = "HeaderAdShow";
    public static final String HEADER_AD_CLICK = "HeaderAdClick";
    public static final String GAME_CLICK = "GameClick";
    public static final String CLICK_GRADE = "ClickGrade";
    public static final String CLICK_GOODS = "ClickGoods1";
    public static final String UMENGEVENT_PLAY_LOCAL_COUNT = "PlayLocalCount";
    public static final String UMENGEVENT_PLAY_ANTI_COUNT = "AntiRetryCount";
    public static final String UMENGEVENT_PLAY_COUNT = "PlayCount";
    public static final String UMENGEVENT_PLAY_FAIL = "PlayFail";
    public static final String PLAYALL_ENENTID = "PlayAllSrc";
    public static final String DOWNLOAD_EVENTID = "DownloadSrc";
    public static final String PLAY_EVENTID = "PlaySrc";
    public static final String CATEGORY_EVENTID = "CategorySrc";
    public static final String PLAY_PAUSE = "ActPlayPause";
    public static final String PLAY_ACT = "ActPlayOperate";
    public static final String PLAY_NOWPLAY = "ActPlayNowplay";
    public static final String PLAY_Lyric = "ActPlayLrcic";
    public static final String UMENGEVENT_ANTI_FAIL = "Request_Anti";
    public static final String UMENGEVENT_LIST_FAIL = "Request_List";
    public static final String UMENGEVENT_KUWO_SUCCESS = "Network_KuwoSuccess";
    public static final String UMENGEVENT_KUWO_FAIL = "Network_KuwoFail";
    public static final String UMENGEVENT_BAIDU_SUCCESS = "Network_BaiduSuccess";
    public static final String UMENGEVENT_BAIDU_FAIL = "Network_BaiduFail";
    public static final String UMENGEVENT_BACK_HEAD = "Back_HardBack";
    public static final String UMENGEVENT_BACK_SOFT = "Back_SoftBack";

    // 还原APP
    public static boolean RESTART_APP = true;
    public static boolean RESUME_APP;

    /**
     * Both flags start false and SHOP_URL starts as an empty string, so callers should check it is
     * non-empty before loading it.
     */
    public static boolean VIEW_MENU_SHOWED = false;
    public static boolean INIT_SHOWED = false;
    public static String SHOP_URL = "";
}
