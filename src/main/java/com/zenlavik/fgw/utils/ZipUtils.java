/*
 * Extracts a zip archive into a target directory one entry at a time, creating directories and
 * files as it goes. Each entry's destination goes through resolveEntry, which checks the path
 * before anything is written. An entry that would land outside the target directory stops
 * extraction with an IOException.
 */
package com.zenlavik.fgw.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static final String TAG = "ZIP";

    /**
     * 解压缩
     *
     * @param zipFile     :需要解压的zip文件
     * @param descDir:解压的目标目录
     */
    public static void UnZipFolder(String zipFile, String descDir) throws Exception {
        ZipEntry entry = null;
        String entryName = null;

        ZipInputStream Zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            while ((entry = Zin.getNextEntry()) != null) {
                entryName = entry.getName();
                if (entry.isDirectory()) {
                    //文件需要解压到的目录
                    entryName = entryName.substring(0, entryName.length() - 1);
                    File myDir = resolveEntry(descDir, entryName);
                    myDir.mkdirs();
                } else {
                    Log.e(TAG, descDir + File.separator + entryName);
                    File myFile = resolveEntry(descDir, entryName);
                    if (!myFile.exists()) {
                        Log.e(TAG, "Create the file:" + descDir + File.separator + entryName);
                        // Parent directories are created here because a file entry can arrive
                        // before its directory entry, or without one.
                        myFile.getParentFile().mkdirs();
                        myFile.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(myFile);
                    try {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so this loop copies just one entry; an existing file is overwritten from
                        // its start.
                        while ((len = Zin.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            Zin.close();
        }
    }

    private static File resolveEntry(String descDir, String entryName) throws IOException {
        // Both paths are made canonical so ".." segments and links are resolved before comparing;
        // entry "../x" under /sd/WWW becomes /sd/x and fails the prefix test.
        String basePath = new File(descDir + File.separator).getCanonicalPath();
        File target = new File(descDir + File.separator + entryName);
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
        return target;
    }


}
