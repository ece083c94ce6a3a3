/*
 * Saves bitmaps to files, creates folders, packs several files into one archive, and extracts zip
 * archives from assets, from a file path or through a random-access ZipFile. The three extractors
 * share isInsideDir, which compares canonical paths so that entries whose names climb out of the
 * destination, such as "../x", are skipped instead of written. The two stream-based extractors
 * throw IOException to the caller, while unZipFileGbk and zipFiles print the error and return
 * normally.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import app.path.PathUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩解压缩工具类
 **/
public class ZipUtils {

    /**
     * 保存图片
     */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality, String path) {
        // The boolean from createNewFile is ignored, so an existing file is still opened below and
        // its contents are replaced by the new image.
        File f = new File(path);
        try {
            f.createNewFile();
        } catch (IOException e1) {
            return false;
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            return false;
        }

        // Quality is passed straight to Bitmap.compress. The method reports success once the
        // stream flushes and closes.
        bitmap.compress(compressFormat, quality, fOut);
        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            return false;

        }
        return true;
    }

    /**
     * 创建文件夹
     */
    public static void makeDirs(String dirpath) {
        File f = new File(dirpath);
        // mkdirs is called only when the path is not already a directory, and a failure to create
        // it is not reported.
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * 解压assets中的zip文件到指定文件夹
     */
    public static void unZipAssetFile(Context context, String zipFile, String targetDir)
            throws IOException {
        ZipInputStream zis;
        ZipEntry entry;
        // A trailing separator is ensured so that targetDir plus an entry name such as "img/a.png"
        // forms a child path.
        if (!targetDir.endsWith(File.separator)) {
            targetDir = targetDir + File.separator;
        }
        // 创建解压缩目录
        File file = new File(targetDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 创建数组默认大小
        byte[] buffer = new byte[1024];

        try {
            // Only FileNotFoundException is rewrapped with the asset name; other errors opening
            // the asset propagate unchanged.
            InputStream is = context.getAssets().open(zipFile);
            zis = new ZipInputStream(is);
        } catch (FileNotFoundException e) {
            throw new IOException("ZipUtils.unCompress file not found:" + zipFile);
        }
        // 遍历zip实体对象
        while ((entry = zis.getNextEntry()) != null) {
            if (entry.isDirectory()) {// 如果zip实体对象是目录文件,则创建目录
                File f = new File(targetDir + entry.getName() + File.separator);
                // 防止路径穿越，只在目标目录内创建
                String canonicalPath = f.getCanonicalPath();
                if (canonicalPath != null) {
                    // Directory entries that resolve outside targetDir are silently ignored.
                    if (isInsideDir(new File(targetDir), f)) {
                        f.mkdirs();
                    }
                }
            } else {
                File targetFile = new File(targetDir + entry.getName());
                Log.i("file", targetFile.getAbsolutePath());
                // 防止路径穿越，只在目标目录内写文件
                String canonicalPath = targetFile.getCanonicalPath();
                if (canonicalPath != null) {
                    // Example: with targetDir "/data/out/", an entry "../evil.txt" canonicalises
                    // to "/data/evil.txt", fails this check and is skipped by continue.
                    if (isInsideDir(new File(targetDir), targetFile)) {
                        if (!targetFile.getParentFile().exists()) {
                            targetFile.getParentFile().mkdirs();
                        }
                    } else {
                        continue;
                    }
                    FileOutputStream fos;
                    try {
                        // If the output file cannot be opened, the entry is skipped, and the next
                        // getNextEntry call moves past its unread bytes.
                        fos = new FileOutputStream(targetFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // 以下是写文件过程
                    try {
                        int len;
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the archive, so this loop copies exactly one entry's bytes.
                        while ((len = zis.read(buffer, 0, buffer.length)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } catch (IOException e) {
                        fos.close();
                        zis.close();
                        throw e;
                    } catch (OutOfMemoryError e) {
                        fos.close();
                        zis.close();
                        throw new IOException("ZipUtils.unCompress out fo Memory");
                    }
                    fos.close();
                }
            }
        }
        // The input stream is closed here only after the loop finishes normally; the error paths
        // in the copy loop close it themselves.
        zis.close();
    }

    /**
     * 解压zip文件到指定文件夹
     */
    public static void unZipFile(String zipFile, String targetDir) throws IOException {
        ZipInputStream zis;
        ZipEntry entry;
        if (!targetDir.endsWith(File.separator)) {
            targetDir = targetDir + File.separator;
        }
        // 创建解压缩目录
        File file6 = new File(targetDir);
        if (!file6.exists()) {
            file6.mkdirs();
        }
        // 创建数组默认大小
        byte[] buffer = new byte[1024];

        File dirFile = new File(zipFile);
        try {
            zis = new ZipInputStream(new FileInputStream(dirFile));
        } catch (FileNotFoundException e) {
            throw new IOException("ZipUtils.unCompress file not found:" + zipFile);
        }
        // 遍历zip实体对象
        while ((entry = zis.getNextEntry()) != null) {
            if (entry.isDirectory()) {// 如果zip实体对象是目录文件,则创建目录
                File f = new File(targetDir + entry.getName() + File.separator);
                // 防止路径穿越，只在目标目录内创建
                String canonicalPath = f.getCanonicalPath();
                if (canonicalPath != null) {
                    if (isInsideDir(new File(targetDir), f)) {
                        f.mkdirs();
                    }
                }
            } else {
                File targetFile = new File(targetDir + entry.getName());
                Log.i("file", targetFile.getAbsolutePath());
                // 防止路径穿越，只在目标目录内写文件
                String canonicalPath = targetFile.getCanonicalPath();
                if (canonicalPath != null) {
                    if (isInsideDir(new File(targetDir), targetFile)) {
                        if (!targetFile.getParentFile().exists()) {
                            targetFile.getParentFile().mkdirs();
                        }
                    } else {
                        continue;
                    }
                    FileOutputStream fos;
                    try {
                        fos = new FileOutputStream(targetFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // 以下是写文件过程
                    try {
                        int len;
                        while ((len = zis.read(buffer, 0, buffer.length)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } catch (IOException e) {
                        fos.close();
                        zis.close();
                        throw e;
                    } catch (OutOfMemoryError e) {
                        fos.close();
                        zis.close();
                        throw new IOException("ZipUtils.unCompress out fo Memory");
                    }
                    // Each output stream is closed right after its entry, so file handles do not
                    // accumulate across entries.
                    fos.close();
                }
            }
        }
        zis.close();
    }


    /**
     * Walks entries through ZipFile rather than a stream and joins names with app.path.PathUtils.
     * An IOException anywhere stops extraction and is printed, and files already written stay in
     * place.
     */
    public static void unZipFileGbk(String fileName, String desPath) {
        ZipFile zipFile = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            zipFile = new ZipFile(fileName);

            Enumeration e = zipFile.entries();
            ZipEntry zipEntry = null;

            byte[] buf1 = new byte[1024];
            while (e.hasMoreElements()) {
                zipEntry = (ZipEntry) e.nextElement();
                if (zipEntry.isDirectory()) {
                    // 目录条目：按与文件条目相同的名称创建文件夹
                    Log.d("upZipFile", "ze.getName() = " + zipEntry.getName());
                    File fDir = new File(PathUtils.join(desPath, zipEntry.getName()));
                    Log.d("upZipFile", "str = " + fDir.getPath());
                    if (isInsideDir(new File(desPath), fDir)) {
                        fDir.mkdirs();
                    }
                    continue;
                }
                Log.d("upZipFile", "ze.getName() = " + zipEntry.getName());
                File outFile = new File(PathUtils.join(desPath, zipEntry.getName()));
                // Entries that resolve outside desPath are skipped. Directory entries get the same
                // check in the branch above before mkdirs.
                if (!isInsideDir(new File(PathUtils.join(desPath)), outFile)) {
                    continue;
                }
                if (!outFile.getParentFile().exists()) {
                    outFile.getParentFile().mkdirs();
                }
                os = new BufferedOutputStream(new FileOutputStream(outFile));
                is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                int readLen = 0;
                while ((readLen = is.read(buf1, 0, 1024)) != -1) {
                    os.write(buf1, 0, readLen);
                }
                // Streams are nulled after closing so the finally block does not close them again.
                // If a copy fails, the finally block closes whatever is still open.
                is.close();
                is = null;
                os.close();
                os = null;
            }
            zipFile.close();
            zipFile = null;
            Log.d("upZipFile", "finishssssssssssssssssssss");
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            IoUtil.closeQuietly(is);
            IoUtil.closeQuietly(os);
            IoUtil.closeQuietly(zipFile);
        }

    }

    /**
     * Both sides are canonicalised, which resolves ".." and symbolic links. A separator is
     * appended to the base so a sibling like "/data/outside" does not match base "/data/out", and
     * the base directory itself also counts as inside.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Size in bytes used both for the copy buffer and for each input's BufferedInputStream in
     * zipFiles.
     */
    public static final int BUFFER_SIZE = 80000;

    /**
     * 批量压缩文件
     *
     * @param files       SD卡中文件的路径
     * @param zipFileName 压缩后zip文件保存的路径
     */
    public static void zipFiles(String[] files, String zipFileName) {
        ZipOutputStream out = null;
        BufferedInputStream origin = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(zipFileName)));
            byte data[] = new byte[BUFFER_SIZE];
            for (int i = 0; i < files.length; i++) {
                Log.v("Compress", "Adding: " + files[i]);
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                // Entries are named by the text after the last "/", so folders are flattened. Two
                // inputs with the same file name give a duplicate entry, which ZipOutputStream
                // rejects with an exception that ends the whole run.
                ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
                origin = null;
            }
            out.close();
            out = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(origin);
            IoUtil.closeQuietly(out);
        }
    }

}
