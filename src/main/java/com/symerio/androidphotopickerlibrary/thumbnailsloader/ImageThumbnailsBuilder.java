package com.symerio.androidphotopickerlibrary.thumbnailsloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.symerio.androidphotopickerlibrary.vo.ImageThumbnails;
import com.symerio.androidphotopickerlibrary.vo.ScreenSizeInfo;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 按屏幕尺寸把原图压缩成小图（列表用，屏宽的三分之一）和大图（上传用，不超过一屏）
 */
public class ImageThumbnailsBuilder {
    private static ImageThumbnailsBuilder instance;

    private ImageThumbnailsBuilder() {
    }

    public static synchronized ImageThumbnailsBuilder getInstance() {
        if (instance == null) {
            instance = new ImageThumbnailsBuilder();
        }
        return instance;
    }

    public boolean geneateImageSmallThumbnailsFile(ImageThumbnails imgThumbnails, ScreenSizeInfo screenSizeInfo,
            Context context) {
        int side = screenSizeInfo.getWidth() / 3;
        return geneateFile(imgThumbnails.getSourceImgPath(), imgThumbnails.getSmallImgPath(), side, side);
    }

    public boolean geneateImageBigThumbnailsFile(ImageThumbnails imgThumbnails, ScreenSizeInfo screenSizeInfo,
            Context context) {
        return geneateFile(imgThumbnails.getSourceImgPath(), imgThumbnails.getBigImgPath(), screenSizeInfo.getWidth(),
                screenSizeInfo.getHeight());
    }

    private boolean geneateFile(String sourcePath, String targetPath, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (bitmap == null) {
            return false;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        FileOutputStream out = null;
        try {
            new File(targetPath).getParentFile().mkdirs();
            out = new FileOutputStream(targetPath);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (Exception e) {
            return false;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
