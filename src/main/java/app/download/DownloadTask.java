/*
 * Downloads one request over HTTP into a temp file and resumes from bytes already on disk. It
 * reports length, progress, state and errors to a Handler as messages that carry copies of the
 * shared DownloadInfo. start() runs Starter on a new thread; download() calls openFile to position
 * the file and openConnection2 to learn the length or ask for a byte range, then copies the stream
 * in chunks. The volatile idle flag tells the copy loop to stop. Errors go through handleError,
 * which may rerun Starter through retry().
 */
package app.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.Converter;
import app.util.FileUtil;
import app.util.IoUtil;
import app.log.AppLogger;
import app.model.DownloadRequest;
import com.melnodex.msg.utils.NetworkStateUtil;
import app.constants.ActionThrottle;
import android.text.TextUtils;

@SuppressWarnings("unused")
public class DownloadTask {
	public static final String TAG = "DownloadTask";
    /**
     * True when no copy loop is running or it has been told to stop; it is volatile so the loop
     * sees a pause or stop set from another thread on its next pass.
     */
    public volatile boolean idle = true;

	public DownloadInfo info;
    /**
     * The latest copy of info sent with a Handler message; every report replaces it.
     */
    public DownloadInfo snapshot;

    /**
     * Counts consecutive retries since the last buffer written to disk or the last start();
     * retry() refuses a 4th in a row, or an 11th in totalRetryCount.
     */
    public int retryCount = 0;
    public int totalRetryCount = 0;
    /**
     * Set by pause(), so that notifyStateChanged sends the loop's later PAUSE notification as
     * WAITING.
     */
    public boolean pauseRequested = false;
    /**
     * complete() renames the temp file to the save path only when this mode contains Download.
     */
    public DownloadMode mode = DownloadMode.Download;

    public Handler handler;
    public Converter<DownloadInfo> callback = null;
    /**
     * 64 KiB; download() writes to disk only when this buffer is full or holds the last bytes of
     * the stream.
     */
    public int bufferSize; // 单次接收数据大小
    public DownloadTask(DownloadRequest request, Handler handler,
                        Converter<DownloadInfo> cb) {
        this.handler = handler;
        info = new DownloadInfo(request);

        callback = cb;
        bufferSize = 64 * 1024;
    }

    /**
     * Runs on the thread made by start() or inline from retry(). With no network or no info it
     * fails at once, because handleError never retries NETWORK_UNAVAILABLE or PARAM_ERROR.
     */
    public class Starter implements Runnable {
        @Override
        public void run() {
            if (!NetworkStateUtil.isNetworkAvailable()) {

                handleError(DownloadError.NETWORK_UNAVAILABLE);
                return;
            }
            // 没有下载任务参数
            if (info == null) {
                handleError(DownloadError.PARAM_ERROR);
                return;
            }


            if (info.downloaded == 0) {
                // Seeds the resume point from the temp file size. openFile later caps it to that
                // size and discards it while the total length is still unknown.
                info.downloaded = FileUtil.getFileSize(info.getTempPath());
            }
            notifyStateChanged(DownloadState.DOWNLODING);
            // getFilePath is passed as the URL and getTempPath as the file to write.
            download(info.getFilePath(), info.getTempPath());

        }
    }
    public Runnable downloadRunnable = new Starter();

    /**
     * Called by notifyStateChanged(COMPELETED) before that state is broadcast.
     */
    public final void complete() {
        info.downloaded = info.totalLength;
        info.setProgress(100);
        info.state = DownloadState.COMPELETED;
        // With a Cache-only mode the data stays in the temp file.
        if (mode.contains(DownloadMode.Download)
                && FileUtil.isFileExists(info.getTempPath())) {
                FileUtil.rename(info.getTempPath(),info.getName(),true);
        }
        // The state is now COMPELETED and progress is 100, so reportProgress sends this report
        // past its throttle.
        reportProgress((int) info.totalLength);
        if (callback != null) {
            // The callback gets a copy, not the live info.
            callback.convert(info.copy(), null);
        }
    }

    /**
     * PARAM_ERROR is never retried, so a missing url or path fails the task at once.
     */
    public final boolean checkParams(String url, String fp) {
        if (TextUtils.isEmpty(url)) {
            this.info.exception = new Exception("Url is null");
            handleError(DownloadError.PARAM_ERROR);
            return false;
        }
        if (TextUtils.isEmpty(fp)) {
            this.info.exception = new Exception("cacheFilePath is null");
            handleError(DownloadError.PARAM_ERROR);
            return false;
        }
        return true;
    }

    public final void download(String url, String fp) {
        AppLogger.debug(TAG,"进入下载函数: " + url);

        if (!checkParams(url, fp))
            return;

        // Null when the file is already complete or could not be opened; openFile has already
        // notified in both cases.
        RandomAccessFile realFile = openFile(fp);
        if (realFile == null)
            return;

        // Read after openFile, which may have reset downloaded to 0 or capped it to the file size.
        long currentPos = this.info.downloaded;

        HttpURLConnection connection = openConnection2(url, currentPos);
        if (connection == null) {
            //没有获取到链接
            IoUtil.closeQuietly(realFile);
            return;
        }

        InputStream input = null;
        try {
            input = connection.getInputStream();
            // A full response to a range request starts again at byte 0.
            if (currentPos > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                realFile.seek(0);
                currentPos = 0;
            }
        } catch (IOException e) {
            IoUtil.closeQuietly(realFile);
            connection.disconnect();
            reportPlayError(DownloadError.GET_NETSTREAM_ERROR, e);
            handleError(DownloadError.GET_NETSTREAM_ERROR);
            return;
        }

        AppLogger.info(TAG,  "start download file.");

        try {
            // Example: with 65536 bytes, a read of 40000 followed by a read of up to 25536 fills
            // the buffer, which is then written in one call.
            byte[] buffer = new byte[bufferSize];
            int count = 0;
            int size = 0;
            // The network is checked on every pass, and losing it fails the task without a retry.
            do {
                //是否有网络访问
                if (!NetworkStateUtil.isNetworkAvailable()) {
                    this.info.exception = new Exception("无网络连接");
                    handleError(DownloadError.NETWORK_UNAVAILABLE);
                    break;
                }
                //判断下载是否暂停
                if (idle) {
                    // idle is set from another thread by pause, stop or a state change. PAUSE is
                    // then sent from here; notifyStateChanged turns it into WAITING after pause(),
                    // and drops it when the state is already PAUSE.
                    notifyStateChanged(DownloadState.PAUSE);
                    break;
                }
                // Reads into the unfilled tail of the buffer; -1 marks the end of the stream and
                // adds nothing.
                size = input.read(buffer, count,  (bufferSize - count));
                count += (size == -1 ? 0 : size);

                //缓冲区填满或完成时，将缓冲区的数据写入文件
                if (count >= bufferSize || (size == -1 && count > 0)) {
                    // Data reaching the disk resets the budget of consecutive retries.
                    retryCount = 0;
                    realFile.write(buffer, 0, count);
                    currentPos += count;
                    // Stops as soon as the known length is reached, even if the server would send
                    // more bytes; an unknown length (-1) reads to the end of the stream.
                    if(this.info.totalLength > 0 && currentPos >= this.info.totalLength) {
                        break;
                    }
                    reportProgress((int) currentPos);
                    count = 0;
                }
            } while (size != -1);
            AppLogger.info(TAG,  "download task over.");

            //文件完成，跳出循环，生成完成状态
            // With an unknown length (-1) the end of the stream completes it and gives the length.
            if (this.info.totalLength > 0 ? currentPos >= this.info.totalLength : size == -1) {
                // Example: with no length known, a stream that ends after 5000 bytes sets
                // totalLength to 5000.
                if (this.info.totalLength <= 0) this.info.totalLength = currentPos;
                // Cuts off any bytes past currentPos left over from an earlier, longer temp file.
                realFile.setLength(currentPos);
                notifyStateChanged(DownloadState.COMPELETED);
            }
            // Also reached after a pause, stop or lost network, so the task counts as not running.
            idle = true;
        }catch (IOException e) {
            reportPlayError(DownloadError.DOWNLOAD_IO_ERROR, e);
            handleError(DownloadError.DOWNLOAD_IO_ERROR);
        } catch (Exception e) {
            handleError(DownloadError.DOWNLOAD_WEB_ERROR);
        }finally {
            IoUtil.closeQuietly(input);
            connection.disconnect();
            IoUtil.closeQuietly(realFile);
        }

    }

    /**
     * Unlike userPause, this also sets pauseRequested, so the stopping loop reports WAITING
     * instead of PAUSE. A completed task is left alone.
     */
    public void pause() {
        if (info.state == DownloadState.COMPELETED) {
            return;
        }
        info.state = DownloadState.PAUSE;
        pauseRequested = true;
        idle = true;
    }

    /**
	 * 根据提供的URL打开Http连接
	 * 
	 * @param url
	 *            目标Http的Url
	 * @param currentPos 当前下载到的位置
	 * @return HttpConnection或者null
	 */
    public final HttpURLConnection openConnection2(String url, long currentPos) {
        URL u = null;
        HttpURLConnection request = null;
        try {
            u = new URL(url);
            request = (HttpURLConnection) u.openConnection();
        } catch (IOException e) {
            handleError(DownloadError.OPEN_CONNECTION_ERROR);
            return null;
        }

        //配置连接参数
        request.setConnectTimeout(10000);
        // Timeouts are 10 seconds each; the identity encoding keeps the content length equal to
        // the number of bytes read.
        request.setReadTimeout(10000);
        request.setRequestProperty("Accept-Encoding", "identity");

        //设置请求模式
        try {
            request.setRequestMethod("GET");
        } catch (ProtocolException e) {
            handleError(DownloadError.PROTOCOL_ERROR);
            request.disconnect();
            return null;
        }

        //设置请求范围和获取文件大小
        if (info.totalLength <= 0) {
            // getContentLength makes the connection, so this path adds no Range header and the
            // download starts at byte 0. It returns -1 when the server sends no length.
            info.totalLength = request.getContentLength();
            AppLogger.debug(TAG,"文件总大小：" + info.totalLength);
            reportLength((int) info.totalLength);

            if (info.totalLength > 0) {
                boolean isFileSizeEqual = false;
                // Example: a total of 10000 with a 10000-byte temp or save file leaves nothing to
                // fetch, so the task completes and null stops download().
                isFileSizeEqual = info.totalLength == FileUtil.getFileSize(this.info.getTempPath());
                boolean isFileExist = false;
                isFileExist = this.info.totalLength == FileUtil.getFileSize(this.info.getName());

                boolean isFileExisting = isFileExist || isFileSizeEqual;
                if (isFileExisting) {
                    notifyStateChanged(DownloadState.COMPELETED);
                    request.disconnect();
                    return null;
                }
            }
        } else {
            // Reached only when the total is already known, as on a retry: resuming at 3000 of
            // 10000 asks for "bytes=3000-10000".
            String range = "bytes=" + currentPos + "-" + info.totalLength;
            request.setRequestProperty("Range", range);
        }
        return request;
    }

	/**
	 * 根据提供的文件路径打开文件流
	 * 
	 * @param fp
	 *            文件路径
	 * @return 成功：文件流。失败：null
	 */
    public final RandomAccessFile openFile(String fp) {
        boolean isSuccess = false;
        RandomAccessFile ras = null;

        try {
            // Assume that the file found at the given path is the file we want
            // 在本地寻找要下载的文件
            long dst = FileUtil.getFileSize(fp);
            // Example: downloaded 5000, a 3000-byte file and a total of 10000 give curPos 3000, so
            // writing resumes at byte 3000.
            long curPos = Math.min(info.downloaded, dst);

            long totalLen = info.totalLength;
            // A file already at a known, non-zero total needs no download, so the task completes
            // and null is returned.
            isSuccess = curPos == totalLen && curPos != 0;

            if (isSuccess) {
                info.downloaded = totalLen;
                notifyStateChanged(DownloadState.COMPELETED);
            } else {
                File file = new File(fp);
                // "rwd" writes file content synchronously to the storage device on each write.
                ras = new RandomAccessFile(file, "rwd");

                // An unknown total (0 or less) or a file longer than the total restarts at byte 0,
                // since the bytes on disk can't be checked against the total.
                if ((curPos > totalLen && totalLen > 0) || (totalLen <= 0)) {
                    // 如果文件大小不匹配，重新开始下载
                    // 将文件的长度设置为0，并清空已下载的部分。
                    info.totalLength = 0;
                    info.downloaded = 0;
                    ras.seek(0);
                } else {
                    // 如果文件大小匹配，下载剩余部分
                    info.downloaded = curPos;
                    ras.seek(curPos);
                }
            }
        } catch (FileNotFoundException e) {
            AppLogger.error(TAG, e);
            reportPlayError(DownloadError.FILE_NOT_FOUND, e);
            // handleError retries FILE_NOT_FOUND, up to the retry limits.
            handleError(DownloadError.FILE_NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            IoUtil.closeQuietly(ras);
            handleError(DownloadError.FILE_IO_ERROR);
        }

        return ras;
    }

    public DownloadState getState() {
        return info == null ? DownloadState.FAILED : info.state;
    }

    /**
     * Returns true while a download is running, that is while idle is false; start() uses it to
     * refuse a second start.
     */
    public boolean isIdle() {
        return !idle;
    }

    public void markFailed() {
        info.state = DownloadState.FAILED;
    }

    public final void reportProgress(int pos) {

        // While paused, no progress is stored or sent.
        if (info.state == DownloadState.PAUSE) {
            return;
        }

        info.downloaded = pos;
        if (info.totalLength != 0) {
            // Example: pos 32768 of 65536 gives 50; a pos past the total is capped at 100.
            int ret = (int) ((double) pos * 100.0 / info.totalLength);
            ret = ret > 100 ? 100 : ret;
            info.setProgress(ret);
        }
        // The copy is made before the throttle check, so snapshot is refreshed even when no
        // message goes out; the shared key allows one message per 200 ms.
        snapshot = info.copy();
        // 限制进度通知频率，进度到100时总是通知
        if (ActionThrottle.allowWithinInterval("db_report_progress_func", 200L) ||
                snapshot.getProgress() == 100) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(
                        MessageType.PROGRESS_REPORT.ordinal(), 0, 0, snapshot));
            }
        }
    }

    /**
     * The length goes out both as arg1 and inside the copy.
     */
    public final void reportLength(int length) {
        info.totalLength = length;
        snapshot = info.copy();
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(
                    MessageType.FILELENGTH_REPORT.ordinal(), length, 0,
                    snapshot));
        }
    }

    public final void notifyStateChanged(DownloadState state) {
        AppLogger.debug(TAG,"notifyStateChanged: " + state.toString());
        // Any state other than DOWNLODING also stops the copy loop at its next check.
        if (state != DownloadState.DOWNLODING) {
            idle = true;
        }
        // A repeated state is dropped, except PAUSE after pause(), which clears pauseRequested and
        // is sent as WAITING.
        if (state == info.state) {
            if (state != DownloadState.PAUSE) {
                return;
            }
            if (state == DownloadState.PAUSE && this.pauseRequested) {
                this.pauseRequested = false;
                state = DownloadState.WAITING;
            } else {
                return;
            }
        }

        // complete() runs first, so the rename and the callback happen before COMPELETED is
        // broadcast.
        if (state == DownloadState.COMPELETED) {
            complete();
        }

        info.state = state;
        snapshot = info.copy();
        // arg1 carries the state's ordinal.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(
                    MessageType.STATE_CHANGED.ordinal(), state.ordinal(), 0,
                    snapshot));
        }
    }
	
	/**
	 * While running, a normal pause sets PAUSE itself, so the loop's later PAUSE matches and is
	 * not sent; a forced pause leaves the state, so that PAUSE is broadcast. When not running,
	 * force broadcasts PAUSE at once; otherwise only the state changes.
	 */
	public void userPause(boolean force) {
		AppLogger.debug(TAG,"用户暂停");
		if (info.state == DownloadState.COMPELETED) {
			return;
		}
		if (!idle) {
			if (!force) {
				info.state = DownloadState.PAUSE;
			}
			idle = true;
		} else {
			if (force) {
				notifyStateChanged(DownloadState.PAUSE);
			} else {
				info.state = DownloadState.PAUSE;
			}
		}
	}
	
	/**
	 * A running task is paused; a task that isn't running is put into WAITING.
	 */
	public void pauseTask(boolean force) {
		if (!idle) {
			userPause(force);
		} else {
			waitTask(force);
		}
	}
	
	/**
	 * Acts only when the task is neither running nor completed; force broadcasts WAITING,
	 * otherwise the state changes without a message.
	 */
	public void waitTask(boolean force) {
		if (info.state == DownloadState.COMPELETED) {
			return;
		}

		if (!idle) {
			return;
		} else {

			if (force) {
				notifyStateChanged(DownloadState.WAITING);
			} else {
				info.state = DownloadState.WAITING;
			}
		}
	}

    public final boolean retry() {
        AppLogger.debug(TAG, AppLogger.currentStackTrace());
        // With no network there is no retry, and handleError then marks the task failed.
        if (!NetworkStateUtil.isNetworkAvailable()) return false;

		AppLogger.debug(TAG, "retry time:" + retryCount);
		AppLogger.debug(TAG, "network is avaliable");
		// The counters are incremented first, so the 4th retry in a row or the 11th overall is
		// refused.
		int retries = ++retryCount;
		int totalRetries = ++totalRetryCount;
		if (retries > 3 || totalRetries > 10)
			return false;

		idle = false;

		AppLogger.debug(TAG,info.getUrl() + "  重试：" + retryCount + ", URL:"
				+ this.info.getFilePath());
		// Reruns Starter on the calling thread, so a retry started inside download() runs nested
		// within the failed call.
		downloadRunnable.run();
		return true;
	}

	public final void handleError(DownloadError error) {
        // Errors that arrive while paused are dropped and the task stays paused.
        if (info.state == DownloadState.PAUSE) {
            return;
        }
		AppLogger.debug(TAG, error.toString());
		// These three errors are never retried; any other error tries retry() first and fails only
		// when retry() declines.
		if (error != DownloadError.NETWORK_UNAVAILABLE
				&& error != DownloadError.PARAM_ERROR
				&& error != DownloadError.NOT_ENOUGH_SPACE) {
			if (retry()) {
				// try again.
				return;
			}
		}
		idle = true;
		info.state = DownloadState.FAILED;
		info.error = error;
        snapshot = info.copy();
        if (handler != null) {
            // arg1 carries the error's ordinal, and the copy includes the error.
            Message msg = handler.obtainMessage(MessageType.ERROR.ordinal(),
                    error.ordinal(), 0, snapshot);
            handler.sendMessage(msg);
        }
    }

	public final void reportPlayError(DownloadError playStatus, Exception cause) {
		// Holds type, code and, only when the exception has a non-empty message, msg.
		JSONObject message = new JSONObject();
		try {
			message.put("type", "play_error");
			message.put("code", playStatus.toString());
			if (cause != null) {
				String msg = cause.getMessage();
				if (!TextUtils.isEmpty(msg)) {
					message.put("msg", msg);
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * synchronized, so two callers cannot both pass the running check and start two threads.
	 */
	synchronized public void start() {
		// 如果已经开始下载，不执行下载操作
		if (isIdle()) {
			AppLogger.debug(TAG,"不要重复开始");
			return;
		}
		
		//如果目标地址为空
		if (TextUtils.isEmpty(info.getName())) {
			AppLogger.debug(TAG,"下载目的地址为空");
			return;
		}

		//如果文件已存在且大小不为0，跳过下载
		if (FileUtil.isFileExists(info.getName())) {
			// A save file that isn't empty counts as finished: its length and completion are
			// reported and no thread starts. An empty one is downloaded again.
			long size = FileUtil.getFileSize(info.getName());
			if(size != 0) {
				info.downloaded = size;
				info.totalLength = size;
				reportLength((int) size);
				notifyStateChanged(DownloadState.COMPELETED);
				return;
			}
		}

		// 设置为下载状态
		idle = false;
		retryCount = 0;
		totalRetryCount = 0;

		Thread t = new Thread(downloadRunnable);
		t.setName("DownloadTask-" + info.getUrl());
		t.start();
	}
	
    public void stop() {
        AppLogger.debug(TAG,"用户stop");
        // The loop stops at its next check, and DELET is broadcast.
        idle = true;
        notifyStateChanged(DownloadState.DELET);
    }
}
