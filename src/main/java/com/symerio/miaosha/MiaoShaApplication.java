package com.symerio.miaosha;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 应用入口：保存实例，初始化图片加载器
 */
public class MiaoShaApplication extends Application {

    private static MiaoShaApplication instance;
    private MiaoShaLocalStorageUtil localStorageUtil;

    public static MiaoShaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        localStorageUtil = new MiaoShaLocalStorageUtil();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(localStorageUtil.getImageCacheAbsoluteDir())))
                .build();
        ImageLoader.getInstance().init(config);
    }

    public MiaoShaLocalStorageUtil getLocalStorageUtil() {
        return localStorageUtil;
    }
}
