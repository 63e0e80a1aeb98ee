package com.zenlavik.fgw.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    private final static int THUMB_SIZE = 150;

    public static byte[] getThumbBitmapByte(byte[] imageData) {
        Bitmap thumb = decodeBitmapFromByte(imageData, THUMB_SIZE, THUMB_SIZE);
        byte[] result = qualityCompress(thumb, 30);

        thumb.recycle();
        return result;
    }

    /**
     * 根据不同View 的大小计算图片的缩放
     * @param data
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeBitmapFromByte(byte[] data, int reqWidth,
                                              int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * 计算缩放因子
     * @param options BitmapFactory.Options
     * @param reqWidth int
     * @param reqHeight int
     * @return int
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;

    }

    /**
     * 质量压缩
     * @param bitmap 源图片
     * @param maxKb 需要的大小
     * @return
     */
    public static byte[] qualityCompress(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        quality -= 5;
        while ( baos.toByteArray().length / 1024 > maxKb) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            if (quality > 5) {
                quality -= 5;
            } else {
                break;
            }
        }
        return baos.toByteArray();
    }
}
