/*
 * Works out where the app keeps its files on external storage and finds storage volumes.
 * initBaseDir sets rootPath from the app's external cache directory and then picks baseDir through
 * findDir. It has to run before getDir or getRelativeDir, which build every subdirectory from
 * those two static fields. listStorageRoots reads the mount table, while getAllStorageDirs and
 * getSecondaryStorage read environment variables; both compare against the primary external
 * storage path. All of this state sits in public static fields that have no synchronization.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import app.callback.Filter;

import app.util.FileUtil;
import app.util.IoUtil;

import app.path.PathUtils;

import com.melnodex.games.aiword.App;

/**
 * 描述 公共存储路径生成器
 */

public class StoragePaths {

    /**
     * Gives initBaseDir's filters the name of the marker file they test for or create inside a
     * candidate directory.
     */
    public static String getSigSuffix() {
        return sigSuffix;
    }

    //根目录
    public static String rootPath;

    /**
     * Used as a whole file name joined onto a directory, not as an extension appended to another
     * name.
     */
    public static String sigSuffix = ".sig";


    
    /**
     * Tries baseDir itself, then baseDir with 1 to 4 appended, e.g. "…MelnoDexGame", "…MelnoDexGame1"
     * up to "…MelnoDexGame4". Returns the first one the filter accepts, or null when none does or
     * the filter is null.
     */
    public static String findDir(Filter<String> filter) {
        for ( int i = 0; i < 5; i++) {
            // baseDir is read afresh on each iteration; initBaseDir sets it just before calling,
            // and findDir never changes it.
            String dir_ = baseDir + (i > 0 ? String.valueOf(i) : "");


            // accept may have side effects, such as creating directories or the marker, and the
            // loop stops at the first true, so later candidates are never touched once one is
            // accepted.
            if ( filter != null && filter.accept(dir_) ) {
                return dir_;
            }
        }


        return null;
    }
    /**
     * Filled by getSdcardPath only once storage is mounted; while it stays null, every call checks
     * the storage state again.
     */
    public static String mSdcardPath;

    /**
     * Compiled once and used by getAllStorageDirs to split a path into its folder names.
     */
    public static final Pattern slashPattern = Pattern.compile("/");

    /**
     * Each line of the shell "mount" output has its second space-separated field taken as a mount
     * point, after the line passes the filters below.
     */
    public static List<String> listStorageRoots() {
        List<String> retval = new ArrayList();
        String primary = getPrimaryStorage();




        // Declared outside the try so the finally block can close the reader and end the process
        // even when exec or reading throws.
        Process proc = null;
        BufferedReader br = null;
        try {
            proc = Runtime.getRuntime().exec("mount");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            String line;
            while((line = br.readLine()) != null) {
                // Matching is by substring over the whole line, options included, so any line
                // containing one of these words is dropped whatever its filesystem. For example,
                // "/dev/block/vold/179:65 /mnt/sdcard2 vfat rw" contains none of them and goes on.
                if(line.contains("secure") || line.contains("asec") || line.contains("media") || line.contains("system") || line.contains("cache") || line.contains("sys") || line.contains("data") || line.contains("tmpfs") || line.contains("shell") || line.contains("root") || line.contains("acct") || line.contains("proc") || line.contains("misc") || line.contains("obb")){
                    continue;
                }

                // Substring tests, so "vfat" and "fuseblk" match too; the example line passes on
                // "vfat" and its field "/mnt/sdcard2" contains "sd", so it is added.
                if(line.contains("fat") || line.contains("fuse") || line.contains("ntfs")) {
                    // Splitting on single spaces means two spaces in a row give an empty pars[1],
                    // which then fails the "sd" test.
                    String[] pars = line.split(" ");
                    if (pars != null && pars.length > 1) {
                        String path = pars[1];
                        if (path != null && !retval.contains(path)) {
                            if (path.contains("sd")) {
                                retval.add(pars[1]);
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // A failed exec or read is only logged; whatever was collected so far is still
            // returned, with the primary path appended.
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(br);
            if (proc != null) {
                proc.destroy();
            }
        }

        // Added last unless the mount table already listed it, so the returned list always
        // contains the primary path.
        if (!retval.contains(primary)) {
            retval.add(primary);
        }



        return retval;
    }
    /**
     * The app's home directory, chosen by initBaseDir; every getDir case except DIR_ROOT and
     * DIR_SD_CARD builds on it.
     */
    public static String baseDir;


    /**
     * Type codes for getDir, 0 to 20, each distinct, with DIR_ROOT being 0.
     */
    public static final int KWDIR_HOME = 1;

    public static final int DIR_DOWNLOAD = 2;

    public static final int KWDIR_CACHE = 3;

    public static final int KWDIR_LYRIC = 4;

    public static final int KWDIR_PLAYLISTS = 5;

    public static final int KWDIR_CODECS = 6;

    public static final int KWDIR_PLAYCACHE = 7;

    public static final int KWDIR_CRASH = 8;

    public static final int KWDIR_AD = 9;

    public static final int DIR_LOG = 10;

    public static final int DIR_HTTPCACHE = 11;

    public static final int DIR_GAME = 12;

    public static final int DIR_OBTAREX = 13;

    public static final int DIR_GAME_DOWNLOAD = 14;

    public static final int DIR_SD_CARD = 15;

    public static final int DIR_RECORDINGS = 16;

    public static final int DIR_TEMP = 17;

    public static final int DIR_IMG_CACHE = 18;

    public static final int DIR_ACTIVE = 19;

    public static final int SVIDEO_CACHE = 20;

    public static final int DIR_ROOT = 0;


    
    /**
     * Maps a DIR_ or KWDIR_ constant to a path ending in File.separator and creates the directory
     * if it is missing. An unknown type yields "". KWDIR_CACHE and DIR_OBTAREX share one
     * directory, and DIR_IMG_CACHE and SVIDEO_CACHE sit under it.
     */
    public static String getDir(int type) {
        String suffix = "";



        switch ( type ) {
            // Returns rootPath, the external cache directory, rather than baseDir;
            // getRelativeDir(DIR_ROOT) therefore reduces to just the separator.
            case 0:
                suffix = rootPath;
                break;
            case KWDIR_HOME:
                suffix = baseDir;
                break;
            case KWDIR_CACHE:
                suffix = PathUtils.join(baseDir, "cache");
                break;
            case KWDIR_CRASH:
                suffix = PathUtils.join(baseDir, "crash");
                break;
            case KWDIR_PLAYCACHE:
                suffix = PathUtils.join(baseDir, "playcache");
                break;
            case KWDIR_PLAYLISTS:
                // Playlists, log and xml sit one level deeper, under a folder named after
                // App.PACKAGE_NAME inside baseDir.
                suffix = PathUtils.join(baseDir, App.PACKAGE_NAME, "playlists");
                break;
            case DIR_LOG:
                suffix = PathUtils.join(baseDir, App.PACKAGE_NAME, "log");
                break;
            case KWDIR_LYRIC:
                suffix = PathUtils.join(baseDir, "lyrics");
                break;
            case KWDIR_AD:
                suffix = PathUtils.join(baseDir, "ad");
                break;
            case KWDIR_CODECS:
                suffix = PathUtils.join(baseDir, "codecs");
                break;
            case DIR_HTTPCACHE:
                suffix = PathUtils.join(baseDir, App.PACKAGE_NAME, "xml");
                break;
            case DIR_GAME_DOWNLOAD:
                suffix = PathUtils.join(baseDir, "gamesv3", "download");
                break;
            case DIR_GAME:
                suffix = PathUtils.join(baseDir, "gamesv3");
                break;
            case DIR_DOWNLOAD:
                suffix = PathUtils.join(baseDir, "download");
                break;
            case DIR_OBTAREX:

                suffix = PathUtils.join(baseDir, "cache");
                break;
            case DIR_SD_CARD:

                // The only case not built on baseDir or rootPath, so getRelativeDir leaves it
                // unchanged unless it happens to contain rootPath.
                suffix = getSdcardPath();
                break;
            case DIR_RECORDINGS:
                suffix = PathUtils.join(baseDir, "recordings");
                break;
            case DIR_TEMP:
                suffix = PathUtils.join(baseDir, "temp");
                break;
            case DIR_IMG_CACHE:
                suffix = PathUtils.join(baseDir, "cache", "img");
                break;
            case DIR_ACTIVE:
                suffix = PathUtils.join(baseDir, "active");
                break;
            case SVIDEO_CACHE:

                suffix = PathUtils.join(baseDir, "cache", "svideo");
                break;
        }

        // Lets callers append a file name directly, e.g. ".../MelnoDexGame/cache" becomes
        // ".../MelnoDexGame/cache/".
        if(!TextUtils.isEmpty(suffix) && !suffix.endsWith(File.separator)){
            suffix += File.separator;
        }

        File file = new File(suffix);
        if(!file.exists()){
            // The mkdirs result is ignored, so the returned path may not exist if creation failed.
            file.mkdirs();
        }

        return suffix;
    }



    
    public static String getSecondaryStorage() {
        // 获取主存储路径
        String primary = getPrimaryStorage();

        // Without a primary path there is nothing to exclude, so the search is not attempted.
        if (TextUtils.isEmpty(primary)) {
            return null;
        }

        // 获取所有的存储卡目录，去除其中主存储路径，剩下的第一个路径即是第二存储路径(此方法判断是有问题的)
        String[] storageDirs = getAllStorageDirs();
        if (storageDirs != null && storageDirs.length != 0) {
            // getAllStorageDirs comes from a HashSet, so when several entries differ from primary,
            // which one is returned is not fixed.
            for (String dir : storageDirs) {
                if (!TextUtils.isEmpty(dir) && !dir.equals(primary)) {
                    return dir;
                }
            }
        }

        return null;
    }

    
    public static String getPrimaryStorage() {
        // Returns the path whether or not the storage is mounted, unlike getSdcardPath, which
        // checks the state first.
        return Environment.getExternalStorageDirectory().getPath();
    }
    
    public static String getRelativeDir(int type) {
        String dir = getDir(type);

        if(TextUtils.isEmpty(dir)){
            return  dir;
        }else{
            // replace removes every occurrence, not only a prefix; with rootPath "/x/cache",
            // getDir(KWDIR_CACHE) "/x/cache/MelnoDexGame/cache/" becomes "/MelnoDexGame/cache/".
            return dir.replace(rootPath,"");
        }

    }



    
    public static String getSdcardPath() {
        if (mSdcardPath == null) {
            boolean sdCardExist = Environment.getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
            if (sdCardExist) {
                File sdDir = Environment.getExternalStorageDirectory(); // 获取跟目录
                if (sdDir != null) {
                    mSdcardPath = sdDir.toString();
                }
            }
        }
        return mSdcardPath;
    }

    
    public static String[] getAllStorageDirs() {
        // 存储可用的存储卡路径的列表
        Set<String> storageDirs = new HashSet<String>();

        // 获取所有的存储卡路径
        String _externalStorageDir = System.getenv("EXTERNAL_STORAGE");// 有可能将内置存储返回(华为Mate8、联想乐檬x3)
        // Collected in a set, so the same path from two sources is kept once.
        String _secondaryStorage = System.getenv("SECONDARY_STORAGE");
        String _emulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        // Without EMULATED_STORAGE_TARGET the result falls back to EXTERNAL_STORAGE or, when that
        // is empty too, the fixed "/storage/sdcard0".
        if (TextUtils.isEmpty(_emulatedStorageTarget)) {
            if (TextUtils.isEmpty(_externalStorageDir)) {
                storageDirs.add("/storage/sdcard0");
            } else {
                storageDirs.add(_externalStorageDir);
            }
        } else {
            // 获取内置的存储、外置扩展存储以及/storage所有的目录列表
            String rawStorageId = "";
            {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Takes the last folder of the external storage path as an id when it is numeric,
                // e.g. "/storage/emulated/0" gives "0" and the entry becomes the target plus "/0";
                // a name like "sdcard" gives "" and the target alone is added.
                String[] folders = slashPattern.split(path);
                String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    // Used only as a numeric test and the value is discarded; text that does not
                    // fit an int, such as "99999999999", counts as non-numeric.
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException e) {
                }
                rawStorageId = isDigit ? lastFolder : "";
            }

            if (TextUtils.isEmpty(rawStorageId)) {
                storageDirs.add(_emulatedStorageTarget);
            } else {
                storageDirs.add(_emulatedStorageTarget + File.separator + rawStorageId);
            }
        }

        if (!TextUtils.isEmpty(_secondaryStorage)) {
            // 部分手机通过分隔符(:)添加了多个存储卡路径
            String[] all = _secondaryStorage.split(File.pathSeparator);
            Collections.addAll(storageDirs, all);
        }
        // HashSet order, so the array order is unspecified.
        return storageDirs.toArray(new String[storageDirs.size()]);
    }

    /**
     * Chooses baseDir in three passes over the same five candidates and stops at the first hit. It
     * takes an existing writable directory that already holds the marker file, then an existing
     * writable one where the marker can be created, then one that can be created along with the
     * marker. Returns false when the external cache directory is unavailable, or when every pass
     * fails; in the latter case baseDir keeps the joined root and "MelnoDexGame" value.
     */
    public static boolean initBaseDir() {
        Context ctx_ = App.getInstance();


        File cacheDir = ctx_.getExternalCacheDir();
        if (cacheDir == null) {
            return false;
        }
        String root = cacheDir.getAbsolutePath();

        // Set before the search and kept even when no candidate is found, so getDir(DIR_ROOT)
        // still works after a failed init.
        rootPath = root;

        // Gives findDir its first candidate; the digits 1 to 4 are appended to this value.
        baseDir = PathUtils.join(root, "MelnoDexGame");

        String dir_ = findDir(new Filter<String>() {
            @Override
            public boolean accept(String dir_) {
                File dirf_ = new File(dir_);
                File sig_ = new File(dir_, StoragePaths.getSigSuffix());

                // Pass one only reads the file system and creates nothing.
                return dirf_.exists() && dirf_.isDirectory()
                        && dirf_.canWrite() && sig_.exists();
            }
        });

        if ( dir_ != null ) {
            baseDir = dir_;
        } else {
            dir_ = findDir(new Filter<String>() {
                @Override
                public boolean accept(String dir_) {
                    File dirf_ = new File(dir_);

                    // Pass two writes the marker only into directories that already exist and are
                    // writable, never creating the directory.
                    if ( dirf_.exists() && dirf_.isDirectory()
                            && dirf_.canWrite() ) {
                        return  FileUtil.createFile(
                                PathUtils.join(dir_, StoragePaths.getSigSuffix()), 0L);
                    }

                    return false;
                }
            });

            if ( dir_ != null ) {
                baseDir = dir_;
            } else {
                dir_ = findDir(new Filter<String>() {
                    @Override
                    public boolean accept(String dir_) {
                        File dirf_ = new File(dir_);

                        // An existing path skips straight to createFile without the isDirectory or
                        // canWrite checks of the earlier passes. If mkdirs succeeds but createFile
                        // fails, the new directory stays behind and the next candidate is tried.
                        if ( !dirf_.exists() && !dirf_.mkdirs() ) {
                            return false;
                        }

                        return FileUtil.createFile(
                                PathUtils.join(dir_, StoragePaths.getSigSuffix()), 0L);
                    }
                });

                if ( dir_ != null ) {
                    baseDir = dir_;
                } else {
                    return false;
                }
            }
        }

        return true;
    }
}
