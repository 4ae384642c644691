/*
 * Keeps prebuilt option sets and passes one to the shared ImageLoader on each call, so callers
 * only choose a method. The display methods return at once and fill the view when loading ends.
 * The loadImageSync variants block the calling thread and use options that have no displayer.
 */
package com.symerio.miaosha.base.imgloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Loads images through Universal Image Loader (set up by MiaoShaApplication), cached in memory and on disk. Images
 * get rounded corners unless the method says "NoCorner"; "WithAnimation" fades them in.
 */
public class ImgLoadUtil {
    /**
     * 4 dp turned into pixels with the system density, read once when the class loads; at density
     * 3.0 this gives 12 px.
     */
    private static final int CORNER_RADIUS = (int) (4 * Resources.getSystem().getDisplayMetrics().density);
    private static final int FADE_IN_MILLIS = 500;

    /**
     * Each option set is built once and shared by every call.
     */
    private static final DisplayImageOptions OPTIONS = buildOptions(new RoundedBitmapDisplayer(CORNER_RADIUS));

    /**
     * Subclasses the rounded displayer so the image is rounded and also fades in; super runs first
     * so the rounded image is in place before the animation starts.
     */
    private static final DisplayImageOptions FADE_IN_OPTIONS = buildOptions(new RoundedBitmapDisplayer(CORNER_RADIUS) {
        @Override
        public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
            super.display(bitmap, imageAware, loadedFrom);
            FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), FADE_IN_MILLIS);
        }
    });

    /**
     * Fades in without rounding the corners.
     */
    private static final DisplayImageOptions FADE_IN_NO_CORNER_OPTIONS = buildOptions(new FadeInBitmapDisplayer(FADE_IN_MILLIS));

    /**
     * No displayer is set because sync loads return a Bitmap rather than filling a view.
     */
    private static final DisplayImageOptions SYNC_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    private static DisplayImageOptions buildOptions(BitmapDisplayer displayer) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(displayer).build();
    }

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, OPTIONS);
    }

    public static void displayImageWithAnimation(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, FADE_IN_OPTIONS);
    }

    public static void displayImageWithAnimationAndNoCorner(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, FADE_IN_NO_CORNER_OPTIONS);
    }

    /**
     * Blocks until the image is loaded; null when it cannot be.
     */
    public static Bitmap loadImageSync(String url) {
        return ImageLoader.getInstance().loadImageSync(url, SYNC_OPTIONS);
    }

    public static Bitmap loadImageSync(String url, int width, int height) {
        // The size tells the loader what target to decode for, for example 200 by 200, rather than
        // decoding at full size.
        return ImageLoader.getInstance().loadImageSync(url, new ImageSize(width, height), SYNC_OPTIONS);
    }
}
