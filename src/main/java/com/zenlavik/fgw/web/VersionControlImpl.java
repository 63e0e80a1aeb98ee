/*
 * Keeps a local copy of the web pages under external storage. copyAssetsToSDCard copies the
 * bundled zip for Config.CURRENT_WEB_VERSION into a webzip folder, and unzipToWWW extracts that
 * zip into a WWW folder after clearing it. getWebResourceResponseByStr then serves files from WWW,
 * choosing the type by extension. The methods share only these two fixed folders, so copying must
 * come before unzipping, and unzipping before serving; existWWWDir lets callers check for the
 * extraction folder first.
 */
package com.zenlavik.fgw.web;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.zenlavik.fgw.common.Config;
import com.zenlavik.fgw.utils.AssetOperation;
import com.zenlavik.fgw.utils.FileUtil;
import com.zenlavik.fgw.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class VersionControlImpl implements IVersionControl {

    public static final String TAG = "VersionControlImpl";

    /**
     * Used only to read assets in copyAssetsToSDCard.
     */
    private Context mContext;

    public VersionControlImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean existWWWDir() {
        File fExternalStorageDirectory = Environment.getExternalStorageDirectory();
        if (fExternalStorageDirectory != null) {
            String wwwDirPath = fExternalStorageDirectory.getPath() + "/WWW";
            File wwwDir = new File(wwwDirPath);
            // Only checks that the folder exists, not that it holds files; getWWWDirPath creates
            // it on demand, so serving or unzipping alone can make this true.
            if (wwwDir.exists()) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void copyAssetsToSDCard() {
        File fExternalStorageDirectory = Environment.getExternalStorageDirectory();
        if (fExternalStorageDirectory != null) {
            String webzipDirPath = fExternalStorageDirectory.getPath() + "/webzip";
            File downLoadFile = new File(webzipDirPath);
            // The folder is cleared so that unzipToWWW, which takes the first name it lists, finds
            // only the zip copied now.
            if (downLoadFile.exists()) {
                //删除里面的内容
                FileUtil.deleteDir(webzipDirPath);
            }
            downLoadFile.mkdirs();
            //拷贝网页文件的zip包到sd卡对应的目录
            AssetOperation.putAssetsToSDCard(mContext, "localdata/" + Config.CURRENT_WEB_VERSION + ".zip", webzipDirPath);
        } else {
            Log.e(TAG, "sd卡没有指定目录,getDownloadCacheDirectory获取值为空");
        }
    }

    @Override
    public void unzipToWWW() {
        File fExternalStorageDirectory = Environment.getExternalStorageDirectory();
        File downLoadFile = new File(fExternalStorageDirectory.getPath() + "/webzip");
        if (downLoadFile.exists() && downLoadFile.isDirectory()) {
            //读取zip文件的所在位置
            String[] array = downLoadFile.list();
            // Only the first listed name is used, and list() gives no order, so the folder is
            // expected to hold just the one zip.
            if (array.length > 0) {
                String zipPath = downLoadFile.getPath() + File.separator + array[0];
                String wwwPath = getWWWDirPath();
                //先删除www目录内的文件
                FileUtil.deleteChilds(wwwPath);
                try {
                    // Failures are only printed: WWW is then left empty or partly filled, and the
                    // caller is not told.
                    ZipUtils.UnZipFolder(zipPath, wwwPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public WebResourceResponse getWebResourceResponseByStr(String data) {
        // Picks the MIME type from the extension of the requested relative path; "js/app.js" maps
        // to text/javascript. Any other extension gives null.
        if (data.endsWith(".png")) {
            return getWebResourceResponse(data, "image/png", ".png");
        } else if (data.endsWith(".gif")) {
            return getWebResourceResponse(data, "image/gif", ".gif");

        } else if (data.endsWith(".jpg")) {
            return getWebResourceResponse(data, "image/jpeg", ".jpg");
        } else if (data.endsWith(".jpeg")) {
            return getWebResourceResponse(data, "image/jpeg", ".jpeg");
        } else if (data.endsWith(".js")) {
            return getWebResourceResponse(data, "text/javascript", ".js");
        } else if (data.endsWith(".css")) {
            return getWebResourceResponse(data, "text/css", ".css");
        } else if (data.endsWith(".html")) {
            return getWebResourceResponse(data, "text/html", ".html");
        }
        return null;
    }

    /**
     * 获取相应的资源响应
     * @param data 请求数据
     * @param mimeType  mimetype类型
     * @param contentName 输入流文件 类型
     */
    private WebResourceResponse getWebResourceResponse(String data, String mimeType, String contentName) {
        WebResourceResponse wr;
        try {
            // data is resolved relative to WWW, and UTF-8 is declared for every type, images
            // included; a missing file gives null instead of an exception.
            wr = new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(new File(getWWWDirPath() + File.separator + data)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            wr = null;
        }
        return wr;
    }

    /**
     * 获取www目录的路径
     */
    private String getWWWDirPath() {
        File fExternalStorageDirectory = Environment.getExternalStorageDirectory();
        if (fExternalStorageDirectory != null) {
            String wwwDirPath = fExternalStorageDirectory.getPath() + "/WWW";
            File wwwDir = new File(wwwDirPath);
            // Creates WWW if it is absent so callers always get a usable folder; the result is
            // null only when external storage is unavailable.
            if (!wwwDir.exists()) {
                wwwDir.mkdirs();
            }
            return wwwDirPath;
        }
        Log.e(TAG, "sd卡目录异常");
        return null;
    }
}
