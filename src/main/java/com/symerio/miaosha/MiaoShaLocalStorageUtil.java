package com.symerio.miaosha;

import android.os.Environment;

import java.io.File;

/**
 * 应用在sd卡上的目录：图片缓存、秒杀日志、待上报的支付结果
 */
public class MiaoShaLocalStorageUtil {

    private static final String APP_DIR = "miaosha";
    private static final String IMAGE_CACHE_DIR = "image_cache";
    private static final String KILL_LOG_CACHE_DIR = "kill_log";
    private static final String PAY_REPORT_CACHE_DIR = "pay_report";

    public String getAppDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_DIR;
    }

    public String getImageCacheDir() {
        return getAbsoluteDir(IMAGE_CACHE_DIR);
    }

    public String getImageCacheAbsoluteDir() {
        return getAbsoluteDir(IMAGE_CACHE_DIR);
    }

    public String getKillLogCacheAbsoluteDir() {
        return getAbsoluteDir(KILL_LOG_CACHE_DIR);
    }

    public String getPayReportNeedCacheAbsoluteDir() {
        return getAbsoluteDir(PAY_REPORT_CACHE_DIR);
    }

    /**
     * 返回目录的绝对路径，目录不存在时创建
     */
    private String getAbsoluteDir(String name) {
        File dir = new File(getAppDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
