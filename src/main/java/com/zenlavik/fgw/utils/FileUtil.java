/*
 * Prepares an emptied webzip folder on external storage holding one new file, streams an HTTP
 * response body into a file while reporting progress, and clears directory contents recursively.
 * createFile relies on deleteChilds, which relies on deleteDir, to wipe the folder before the new
 * file is made.
 */
package com.zenlavik.fgw.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class FileUtil {

    /**
     * 判断当前外部存储并在外部存储根目录下创建文件夹并创建文件和清空
     * @param fileName
     */
    public static File createFile(String fileName) {
        File sdCardDir = Environment.getExternalStorageDirectory();  // 获取SDCard根目录
        File saveFile;
        if (sdCardDir != null) {
            //  创建目录
            String filePath = sdCardDir.getAbsolutePath() + "/webzip";
            File f = new File(filePath);
            // An existing folder is emptied first, so after this call it holds only the new file.
            if (f.exists()) {
                //清空原有目录
                deleteChilds(filePath);
            } else {
                //创建新目录
                f.mkdirs();
            }
            //  创建文件
            saveFile = new File(filePath, fileName);
            try {
                saveFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed create returns null, as does missing external storage.
                saveFile = null;
            }
            return saveFile;
        } else {
            //确认没有外部存储
            return null;
        }
    }

    /**
     * 把响应体写入文件并回调下载进度
     * @param responseBody
     * @param file
     */
    public static void writeFile2Disk(ResponseBody responseBody, File file, HttpCallBack callback) {
        long currentLength = 0;
        OutputStream os = null;

        InputStream is = responseBody.byteStream();
        long totalLength = responseBody.contentLength();

        try {
            os = new FileOutputStream(file);
            int len;
            byte[] buff = new byte[1024];
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
                currentLength += len;
                LogUtil.d("cqs", "当前进度:" + currentLength);
                // Progress is reported after each read of up to 1024 bytes, but only when the
                // length is known. For example, a 2048-byte body read in full chunks reports
                // 1024/2048 and then 2048/2048.
                if (totalLength >= 0) {
                    callback.onLoading(currentLength, totalLength);
                }
            }
            // contentLength is -1 when the size is unknown, so a single final call reports current
            // equal to total.
            if (totalLength < 0) {
                // 总长度未知时, 整个流写完才算下载完成
                callback.onLoading(currentLength, currentLength);
            }
        } catch (FileNotFoundException e) {
            // Write errors are printed and swallowed, so the caller only sees progress stop short
            // of the total.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除文件目录下所有子文件
     * @param path
     * @return
     */
    public static boolean deleteDir(String path) {
        // Removes everything inside path, recursing into subfolders, but leaves path itself in
        // place.
        File dir = new File(path);
        // Returns false only when path does not exist; failed deletions are logged, yet the result
        // is still true.
        if (!dir.exists()) {
            System.err.println("The dir are not exists!");
            return false;
        }
        String[] fileList = dir.list();
        for (String fileName : fileList) {
            File f = new File(path, fileName);
            if (f.isDirectory()) {
                String filePath = f.getAbsolutePath();
                deleteDir(filePath);
                f.delete();
            } else {
                if (!f.delete()) {
                    System.err.println("Failed to delete " + fileName);
                }
            }
        }
        return true;
    }

    public static boolean deleteChilds(String path) {
        File file = new File(path);
        // deleteDir keeps the folder, so mkdirs normally finds it present. A missing path returns
        // false and creates nothing.
        if (deleteDir(path)) {
            file.mkdirs();
            return true;
        } else {
            return false;
        }
    }
}
