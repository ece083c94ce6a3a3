package app.download;

/**
 * The ordinal is used as Message.what, so the constant order must match what handlers switch on.
 */
public enum  MessageType {
    STATE_CHANGED, //状态变化通知
    PROGRESS_REPORT, // 进度通知
    FILELENGTH_REPORT, // 总长度通知
    ERROR, // 错误通知
}
