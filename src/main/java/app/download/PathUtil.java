/*
 * Builds absolute paths for download files by joining a name and an extension under the app's
 * storage directories. getSavePath uses the cache directory and falls back to the download
 * directory when that is null. getTempPath always uses the cache directory and adds a "tmp_"
 * prefix.
 */
package app.download;

import java.io.File;

import app.path.PathUtils;
import app.model.DownloadRequest;
import app.storage.StoragePaths;

public class PathUtil {
	/**
	 * Example: barcode "A1" and type "mp4" give "A1.mp4" in the download directory.
	 */
	public static String getFilePath(String barcode,  String type) {
		String fileName = barcode + "." + type;
		File filePath = new File(StoragePaths.getDir(StoragePaths.DIR_DOWNLOAD));
		return new File(filePath, fileName).getAbsolutePath();
	}
	public static String getZipPath(DownloadRequest request) {
		if(null == request){
			// A null request gives null instead of a path.
			return null;
		}
		// The zip is named after the request id, in the game download directory.
		String fileName = request.id +".zip";
		return new File(PathUtils.join(StoragePaths.getDir(StoragePaths.DIR_GAME_DOWNLOAD),fileName)).getAbsolutePath();
	}

	public static String getSavePath(String name, String resType) {
		String fileName = name + '.' + resType;
		// A null cache directory sends the file to the download directory instead.
		if(StoragePaths.getDir(StoragePaths.KWDIR_CACHE) == null) {
			return new File(StoragePaths.getDir(StoragePaths.DIR_DOWNLOAD), fileName).getAbsolutePath();
		}
		File filePath = new File(StoragePaths.getDir(StoragePaths.KWDIR_CACHE));
		return new File(filePath, fileName).getAbsolutePath();
	}

    public static String getTempPath(String fileName, String resType) {
        String tempFileName = "tmp_" + fileName + '.' + resType;

        File filePath = new File(StoragePaths.getDir(StoragePaths.KWDIR_CACHE));
        return new File(filePath, tempFileName).getAbsolutePath();
    }
}
