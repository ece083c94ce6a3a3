package app.download;

/**
 * The ordinal is sent as arg1 of STATE_CHANGED messages, so keep the order stable.
 */
public enum DownloadState {
    WAITING, //等待中
    PREPARING, //准备下载
    COMPELETED,//已下载
    DOWNLODING,//下载中
    FAILED,//下载失败
    PAUSE, //暂停下载
    DELET //删除
}
