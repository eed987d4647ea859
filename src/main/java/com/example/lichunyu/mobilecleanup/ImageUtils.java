/*
 * Computes a 64-bit average-hash fingerprint for a bitmap and compares two fingerprints. The image
 * is shrunk to 8 by 8, each pixel is turned into a gray level, every gray level is compared with
 * the mean, and the 64 resulting bits are packed into 16 hex characters stored on a LocalImage.
 * hammingDistance then counts the positions where two such strings differ. The helpers are static
 * and hold no state.
 */
package com.example.lichunyu.mobilecleanup;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.util.Date;

/**
 * 图片处理算法辅助类
 *
 *  */

public class ImageUtils {
    /**
     * 该方法主要使用图片压缩算法：
     * 1.首先将图片压缩成8*8的尺寸，总共64个像素
     * 2.将彩色像素转换成灰度值
     * 3.计算所有64个像素的灰度平均值
     * 4.比较每个像素的灰度。大于或等于平均值记为1，小于平均值记为0
     * 5.将上面步骤的比较结果组合在一起，就构成了一个64位的二进制整数，这就是这张图片的指纹
     * @param original 原图像
     * @param absolutePath  原图像的绝对路径
     * @param fileSize      图像的文件大小
     * @param fileName      图像文件的文件名
     * @param date          图像文件的修改日期
     * @return 图像信息
     */
    public static LocalImage createLocalImage(Bitmap original ,String absolutePath, long fileSize, String fileName, Date date){
        // The hash starts out null and is set by setSourceHash just before returning.
        LocalImage res = new LocalImage(null,absolutePath,fileSize,fileName,date);
        // 缩小图片
        Bitmap closeBitmap = extractThumbnail( original, 8, 8);
        // 获得灰度并保存灰度
        int[] pixels=new int[64];
        // getPixel takes x first, so index i*8+j holds the pixel at x=i, y=j and the array is
        // filled column by column. The order is the same for every image, so fingerprints stay
        // comparable.
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                pixels[i * 8 + j] = ImageUtils.toGrayLevel(closeBitmap.getPixel(i, j));
            }
        }
        // 计算灰度平均值
        int grayAverage = averageOf(pixels);
        Log.i("SIMILAR_IMAGE","平均灰度值为:"+String.valueOf(grayAverage));
        //比较像素的灰度。
        //将每个像素的灰度，与平均值进行比较，大于或等于平均值记为1，小于平均值记为0。
        int[] comps = new int[64];
        for (int i = 0; i < comps.length; i++) {
            // A pixel equal to the mean counts as 1.
            if (pixels[i] >= grayAverage) {
                comps[i] = 1;
            } else {
                comps[i] = 0;
            }
        }
        // 将上一步的结果组合在一起，就是指纹字符串
        StringBuffer hashCode = new StringBuffer();
        // Each run of four bits becomes one hex digit, most significant bit first: bits 1, 0, 1, 1
        // give 8+0+2+1 = 11, written 'b'. The 64 bits give 16 characters.
        for (int i = 0; i < comps.length; i+= 4) {
            int result = comps[i] * (int) Math.pow(2, 3) + comps[i + 1] * (int) Math.pow(2, 2) + comps[i + 2]
                    * (int) Math.pow(2, 1) + comps[i + 3];
            hashCode.append(ImageUtils.toHexChar(result));
        }
        // 回收缩略图和原图
        recycleBitmap(closeBitmap);
        // The caller's original bitmap is recycled as well, so it must not be drawn or read after
        // this call.
        recycleBitmap(original);

        res.setSourceHash(hashCode.toString());
        res.setAverageGray(grayAverage);
        return  res;
    }
    /**
     * 回收图片
     * @param bitmap 待回收的图片
     */
    private static void recycleBitmap(Bitmap bitmap) {
        // Null or already recycled bitmaps are skipped, so a second call on the same bitmap has no
        // effect.
        if(null != bitmap && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    /**
     * 四位二进制编码转换为十六进制字符, 超出范围时返回空格
     * @param binary 二进制码
     * @return        十六进制字符
     */
    private static char toHexChar(int binary) {
        char ch;
        // Only 0 to 15 map to digits. createLocalImage always passes a value in that range,
        // because each of its four terms is either 0 or a power of two from 1 to 8.
        switch (binary) {
            case 0:
                ch = '0';
                break;
            case 1:
                ch = '1';
                break;
            case 2:
                ch = '2';
                break;
            case 3:
                ch = '3';
                break;
            case 4:
                ch = '4';
                break;
            case 5:
                ch = '5';
                break;
            case 6:
                ch = '6';
                break;
            case 7:
                ch = '7';
                break;
            case 8:
                ch = '8';
                break;
            case 9:
                ch = '9';
                break;
            case 10:
                ch = 'a';
                break;
            case 11:
                ch = 'b';
                break;
            case 12:
                ch = 'c';
                break;
            case 13:
                ch = 'd';
                break;
            case 14:
                ch = 'e';
                break;
            case 15:
                ch = 'f';
                break;
            default:
                ch = ' ';
                break;
        }
        return ch;
    }
    /**
     * 计算灰度值数组的平均值
     * @param pixels     灰度值数组
     * @return           灰度均值
     */
    public static int averageOf(int[] pixels) {
        // The sum is kept in a float and the int cast truncates: a sum of 6500 over 64 pixels
        // gives 101.5625, returned as 101. An empty array divides 0 by 0, giving NaN, which casts
        // to 0.
        float sum = 0;
        for (int i = 0; i < pixels.length; i++) {
            sum += pixels[i];
        }
        return (int) (sum / pixels.length);
    }
    /**
     * 生成缩略图
     * @param bitmap    原图像
     * @param width     缩略图的宽度
     * @param height    缩略图的高度
     * @return           原图像的缩略图
     */
    public static Bitmap extractThumbnail(Bitmap bitmap, int width, int height) {
        // ThumbnailUtils scales and centre-crops the image to exactly width by height, so the 8 by
        // 8 result does not keep the original's proportions.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }
    /**
     * 将彩色像素转换成灰度值
     * @param pixel     图像的像素值
     * @return          图像的灰度水平值
     */
    public static int toGrayLevel(int pixel) {
        int r = Color.red(pixel);
        int g = Color.green(pixel);
        int b = Color.blue(pixel);
        // A weighted sum of the three channels that ignores alpha; a pure red of 200 gives 0.3*200
        // = 60.
        int gray = (int) (0.3 * r + 0.59 * g + 0.11 * b);
        return gray;
    }
    /**
     * 汉明距离
     * @param sourceHashCode   待对比的图像指纹
     * @param hashCode          另一图像指纹
     *                          该方法主要是将两个图像的特征字符串进行比较。
     * 从左到右依次比较每一位，如果数码相同，数值记为0；如果不同，记为1。
     * 最后，累加记号位。总的记号位越小，表示两张图片越相似；总的记号位越大，表示越不相同。
     * @return 不同位的数目
     */
    public static int hammingDistance(String sourceHashCode, String hashCode) {

        int difference = 0;
        // Counts differing hex characters, not bits: "8" and "7" differ in all four bits but count
        // as 1, so two fingerprints score 0 to 16. Only the first string's length bounds the loop,
        // so hashCode must be at least as long as sourceHashCode.
        int len = sourceHashCode.length();

        for (int i = 0; i < len; i++) {
            if (sourceHashCode.charAt(i) != hashCode.charAt(i)) {
                difference++;
            }
        }
        return difference;
    }

}
