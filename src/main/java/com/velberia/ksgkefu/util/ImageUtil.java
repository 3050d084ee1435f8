/*
 * Static bitmap helpers, each independent of the others. One decodes a file scaled down to fit a
 * box, one round-trips a bitmap through JPEG at a chosen quality, one writes a bitmap to a JPEG
 * file, and one masks a bitmap to rounded corners. No method recycles the bitmap it is given, so
 * callers keep ownership of their input. zoomBmp may hand back the decoded bitmap itself when no
 * scaling is needed.
 */
package com.velberia.ksgkefu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类：缩放、压缩、保存、圆角
 */
public final class ImageUtil {

    /**
     * 读取图片并等比缩小到 maxWidth x maxHeight 以内
     * 
     * @param path
     * @param maxWidth
     * @param maxHeight
     * @return 缩放后的图片，文件无法解码时返回null
     */
    public static Bitmap zoomBmp(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the size. A missing or undecodable file leaves outWidth or
        // outHeight at or below 0, which returns null before any pixels are decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        // Decodes at a power-of-two step that still covers the bounds, then scales exactly.
        int sample = 1;
        // Example, 4000x3000 into 1000x1000. At sample 1, 2000>=1000 and 1500>=1000, so sample
        // becomes 2. At sample 2, 750<1000 stops the loop. The decode is 2000x1500, which still
        // covers the box in both sides.
        while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) {
            return null;
        }
        // The cap at 1 means a picture already inside the box is never enlarged. For the 2000x1500
        // decode, min(0.5, 0.667) = 0.5 gives 1000x750.
        float scale = Math.min(1f, Math.min((float) maxWidth / bmp.getWidth(),
                (float) maxHeight / bmp.getHeight()));
        if (scale >= 1f) {
            return bmp;
        }
        // Rounding can reach 0 for a thin image, for example a width of 1 at scale 0.2. The max
        // with 1 keeps the size passed to createScaledBitmap valid, since a zero size makes it
        // throw.
        int width = Math.max(1, Math.round(bmp.getWidth() * scale));
        int height = Math.max(1, Math.round(bmp.getHeight() * scale));
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    /**
     * JPEG压缩
     * 
     * @param bmp
     * @param quality 0-100
     * @return 压缩后的图片
     */
    public static Bitmap compressBmp(Bitmap bmp, int quality) {
        // Returns a new bitmap decoded from the JPEG bytes. It carries the compression loss and
        // has no alpha, because JPEG stores none. The input bitmap is left unchanged.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 保存为JPEG文件
     * 
     * @param bmp
     * @param path
     * @return 是否写入成功
     */
    public static boolean saveBmp(Bitmap bmp, String path) {
        // Null input returns false instead of throwing. A failure to open or write the file is
        // logged and also returns false.
        if (bmp == null || path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // FileOutputStream truncates any existing file at the path. The result of compress is
            // passed straight through, and the finally block closes the stream on every path.
            return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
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

    /**
     * 圆角图片
     * 
     * @param bmp
     * @param pixels 圆角半径
     * @return 圆角后的新图片
     */
    public static Bitmap toRoundCorner(Bitmap bmp, int pixels) {
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        // The rounded rectangle is drawn first as a mask on the transparent canvas. Without it,
        // SRC_IN would find no destination pixels and the output would stay fully transparent.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // SRC_IN keeps the source bitmap's pixels only where the mask is opaque, which cuts the
        // corners. pixels is used as both the x and the y radius.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, rect, rect, paint);
        return output;
    }
}
