package com.symerio.miaosha.util;

import com.symerio.miaosha.MiaoShaApplication;

import java.io.File;

/**
 * Housekeeping of the kill-log files that the kill web view writes into the kill-log directory.
 */
public class KillLogUtil {

    /** Logs older than this are dropped at app start. */
    private static final long LOG_KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Deletes the log files last written more than seven days ago.
     */
    public static void clearExpiredLogFile() {
        long expireTime = System.currentTimeMillis() - LOG_KEEP_MILLIS;
        for (File file : listLogFiles()) {
            if (file.lastModified() < expireTime) {
                file.delete();
            }
        }
    }

    /**
     * Deletes every log file, once they have been uploaded.
     */
    public static void clearLogFile() {
        for (File file : listLogFiles()) {
            file.delete();
        }
    }

    private static File[] listLogFiles() {
        File[] files = new File(getKillLogDir()).listFiles();
        return files == null ? new File[0] : files;
    }

    static String getKillLogDir() {
        return MiaoShaApplication.getInstance().getLocalStorageUtil().getKillLogCacheAbsoluteDir();
    }
}
