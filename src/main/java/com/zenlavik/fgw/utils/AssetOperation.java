/*
 * Reads the bundled content version from asset file names and copies asset files or folders into a
 * device directory. The version is the name of the first entry under the localdata asset folder,
 * without its extension. Copying recurses through folders and never overwrites a file that already
 * exists.
 */
package com.zenlavik.fgw.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetOperation {

    /**
     * 获取内置get目录的assets (根据文件名等于文件版本来判断)
     * @param context
     * @return 得到版本号
     */
    public static String getAssetsVersion(Context context) {
        AssetManager mgr = context.getAssets();//得到AssetManager
        try {
            String source = "localdata";
            // Only the first entry is used; for example, 1.0.10.zip gives 1.0.10. An empty or
            // unreadable folder falls through to the log line and returns null.
            String[] list = mgr.list(source);//得到下一级文件列表
            if (list.length > 0) {
                int dianIndex = list[0].lastIndexOf(".");//以点为分割解析字符串
                return list[0].substring(0, dianIndex);
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.e("assetoperation","assets 目录读取失败");
        return null;
    }

    /**
     * 把assets目录的文件夹或文件复制到对应的sdcard目录
     *
     * @param context
     * @param assetsUrl
     *            assets的文件目录
     * @param sdcardUrl
     *            sdcard目录
     */
    public static void putAssetsToSDCard(Context context, String assetsUrl,
                                         String sdcardUrl) {
        try {
            // 获取assets目录为fileName的所有文件及目录名,这个fileName其实得到的是一个目录
            String[] fileNames = context.getAssets().list(assetsUrl);

            // 如果是文件
            if (fileNames.length == 0) {

                InputStream in;
                byte[] buffer = new byte[1024];
                int length = 0;

                in = context.getAssets().open(assetsUrl);
                // The copy is named after the last path segment of the asset and placed directly
                // in sdcardUrl.
                File out = new File(sdcardUrl,
                        assetsUrl.substring(assetsUrl.lastIndexOf('/') + 1));
                try {
                    // An existing file is kept as is, and its asset is not copied.
                    if (!out.exists()) {
                        out.createNewFile();
                        FileOutputStream fo = new FileOutputStream(out);
                        try {
                            // 可能会文件太大，每次读取一部分
                            while ((length = in.read(buffer)) != -1) {
                                fo.write(buffer, 0, length);
                            }
                            fo.flush();
                        } finally {
                            fo.close();
                        }
                    }
                } finally {
                    in.close();
                }
            }
            // 如果是目录则递归遍历子目录
            else {
                // A folder is mirrored as sdcardUrl plus its last segment; for example, localdata
                // copied to /x becomes /x/localdata. Each child is then copied into it with its
                // asset path extended.
                String receiveUrl = sdcardUrl + File.separator
                        + assetsUrl.substring(assetsUrl.lastIndexOf('/') + 1);
                File fileName = new File(receiveUrl);
                if (!fileName.exists()) {
                    fileName.mkdirs();
                }
                for (String subFileNames : fileNames) {
                    putAssetsToSDCard(context, assetsUrl + File.separator
                            + subFileNames, receiveUrl);
                }
            }
        } catch (Exception e) {
            // Errors are printed and dropped. Each recursive call has its own handler, so one
            // failed entry does not stop its siblings.
            e.printStackTrace();
        }
    }

}
