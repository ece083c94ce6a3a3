package app.download;

/**
 * Each constant's ordinal is sent as arg1 of ERROR messages, so reordering or inserting constants
 * changes what receivers decode.
 */
public enum DownloadError {
    NETWORK_UNAVAILABLE, // 网络不可用
    PARAM_ERROR, // 参数错误
    NOT_ENOUGH_SPACE,// 空间不足
    FILE_NOT_FOUND, // 文件创建失败
    FILE_IO_ERROR, // IO错误
	OPEN_CONNECTION_ERROR, // 打开连接错误
	PROTOCOL_ERROR, // HTTP协议错误
	UNKOWN_FILE_LENGTH,//文件总长度不知道
	GET_NETSTREAM_ERROR,//获取网络流失败

    DOWNLOAD_IO_ERROR, // 下载读写错误
    DOWNLOAD_WEB_ERROR, // 下载过程中的其他异常
}
