/*
 * Static bitmap helpers that capture a view, scale colour channels, load images from a path or a
 * content Uri, save bitmaps as PNG or JPEG, and crop to a centred square. getBitmapFormUri first
 * reads only the image size, then decodes a downsampled copy, then passes it to compressImage,
 * which lowers JPEG quality until the data fits about 80 KB. No state is shared, and each method
 * returns a new bitmap or writes a file.
 */
package com.gq.hp.downloadlib.parentscenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
    // 截取任意视图并保存到指定路径
    public static void screenShotForAnyView(View view, String path) {
        // The view must already be laid out; a zero width or height makes createBitmap throw. The
        // capture is always written as JPEG at quality 90, whatever the path's extension.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        saveBitmap(path, b);
    }

    /**
     * 按比率调整位图各通道的颜色
     *
     * @param img  位图
     * @param a 透明度比率0-1
     * @param r 红色比率0-1
     * @param g 绿色比率0-1
     * @param b 蓝色比率0-1
     * @return 可用于设置ImageView
     */
    public static Bitmap changBitmapColor(Bitmap img, float a, float r, float g, float b) {
        int count = img.getHeight() * img.getWidth();                                             //像素点总数
        int[] pixels = new int[count];                                             //通过位图的大小创建像素点数组
        img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        for (int i = 0; i < count; i++) {
            int red = Color.red(pixels[i]);
            int green = Color.green(pixels[i]);
            int blue = Color.blue(pixels[i]);
            // Each channel is multiplied by its factor and truncated toward zero, so red 200 with
            // r = 0.5 becomes 100. The factors are meant to stay within 0–1.
            pixels[i] = Color.argb((int) (Color.alpha(pixels[i]) * a), (int) (red * r), (int) (green * g),
                    (int) (blue * b));
        }
        // The input bitmap is left unchanged; the result is a new bitmap.
        Bitmap newImg = Bitmap.createBitmap(pixels, img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        return newImg;
    }
    /**
     * 读取本地图片
     */
    public static Bitmap getLoacalBitmap(String url) {
        try (FileInputStream fis = new FileInputStream(url)) {
            // A missing file gives FileNotFoundException, caught here as IOException, and null. An
            // undecodable file also gives null from decodeStream.
            return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存bitmap到本地
     */
    public static String savePhoto(Bitmap bitmap, String folder, String bitName) {
        String path = null;
        // Nothing is written and null is returned unless external storage is mounted. A path comes
        // back only when PNG compression succeeds, and a file left behind by an exception is
        // deleted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File path1 = new File(folder);
            if (!path1.exists()) {
                path1.mkdirs();
            }
            File file = new File(folder, bitName + ".png");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                if (bitmap != null) {
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        path = file.getPath();
                        out.flush();
                    }
                }
            } catch (FileNotFoundException e) {
                file.delete();
                e.printStackTrace();
            } catch (IOException e) {
                file.delete();
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return path;

    }

    /**
     * 保存bitmap到指定路径
     */
    public static void saveBitmap(String filepath, Bitmap bitmap) {

        File file = new File(filepath);
        // Any failure is printed and swallowed, so the caller gets no signal that the file was not
        // written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 根据uri获得缩放并压缩后的位图
     *
     * @param uri
     * @return
     * @throws FileNotFoundException
     * @throws IOException
     */

    public static Bitmap getBitmapFormUri(Activity ac, Uri uri) throws FileNotFoundException, IOException {
        Bitmap bitmap = null;
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight without allocating pixels. The stream
        // is closed and opened again below because this pass consumes it.
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;
        // The decoder reports -1 dimensions when the stream is not an image it can read.
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;
        //图片分辨率以限定宽高为标准
        float hh = 192f;//这里设置高度为192f
        float ww = 84f;//这里设置宽度为84f
        //缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // The longer side sets the sample factor: 1000×500 gives (int)(1000/84) = 11, and 100×400
        // gives (int)(400/192) = 2. The decoder rounds inSampleSize down to a power of two, so 11
        // acts as 8.
        if (originalWidth >= originalHeight && originalWidth > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (originalWidth / ww);
        } else if (originalWidth < originalHeight && originalHeight > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (originalHeight / hh);
        }
        if (be <= 0) be = 1;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be;// 设置缩放比例
        bitmapOptions.inDither = true;//optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        input = ac.getContentResolver().openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        return compressImage(bitmap); //再进行质量压缩
    }

    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Dividing bytes by 1024 as an integer lets anything under 81×1024 bytes pass. The first
        // pass repeats quality 100, and then each pass lowers quality by 10 down to 0.
        while (baos.toByteArray().length / 1024 > 80 && options >= 0) {    //循环判断如果压缩后图片是否大于80kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            //这里压缩options%，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // The bitmap is rebuilt from the JPEG bytes, so it carries compression artefacts and has
        // no alpha channel.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    public static Bitmap clipBitmap(Bitmap picture) {
        int pwidth = picture.getWidth();
        int pheight = picture.getHeight();
        // The square's side is the shorter dimension, centred on the longer one: 400×300 gives
        // size 300 at x offset 50 and y offset 0.
        int size = pwidth > pheight ? pheight : pwidth;
        return Bitmap.createBitmap(picture, (pwidth - size) / 2, (pheight - size) / 2, size, size, null, false);
    }

}
