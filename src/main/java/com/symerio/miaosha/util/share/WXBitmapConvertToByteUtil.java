package com.symerio.miaosha.util.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXBitmapConvertToByteUtil {

    /**
     * PNG bytes of the bitmap, for a share's thumbnail or image. An image that could not be loaded (null) gives no
     * bytes, so the share goes out without it.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
