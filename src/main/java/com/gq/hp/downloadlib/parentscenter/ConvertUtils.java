package com.gq.hp.downloadlib.parentscenter;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ConvertUtils {

    /**
     * The bitmap encoded in format at quality 100.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG ignores the quality value; it matters only for lossy formats.
        bitmap.compress(format, 100, baos);
        return baos.toByteArray();
    }
}
