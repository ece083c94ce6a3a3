package app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    /** Moves from onto to; an existing to is replaced only when overwrite is true. Returns whether it moved. */
    public static boolean rename(String from, String to, boolean overwrite) {
        File target = new File(to);
        if (target.exists() && (!overwrite || !target.delete())) {
            return false;
        }
        return new File(from).renameTo(target);
    }

    public static long lastModified(String path) {
        return new File(path).lastModified();
    }

    /**
     * Reads an asset as UTF-8 text; null if it cannot be read.
     */
    public static String readAssetText(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    /**
     * Creates the file with the given length in an existing folder, or sets an existing file to
     * that length. Returns whether it succeeded.
     */
    public static boolean createFile(String path, long size) {
        File file = new File(path);
        try (java.io.RandomAccessFile out = new java.io.RandomAccessFile(file, "rw")) {
            out.setLength(size);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void delete(String path) {
        delete(new File(path));
    }

    /** Makes the folder and its parents if missing. */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static File[] listFiles(String dir) {
        return new File(dir).listFiles();
    }

    /** The files in dir whose names end in one of the suffixes; empty if there are none. */
    public static File[] listFilesWithSuffix(String dir, final String[] suffixes) {
        File[] files = new File(dir).listFiles(new java.io.FileFilter() {
            @Override
            public boolean accept(File file) {
                for (String suffix : suffixes) {
                    if (file.getName().endsWith(suffix)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return files != null ? files : new File[0];
    }

    public static String getParentDir(String path) {
        return new File(path).getParent();
    }

    public static boolean copyFile(File from, File to) {
        ensureDir(to.getParent());
        try (java.io.FileInputStream in = new java.io.FileInputStream(from);
             java.io.FileOutputStream out = new java.io.FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
