package com.symerio.miaosha.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final String STANDARD_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static Date getNow() {
        return new Date();
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss" (kill-log lines).
     */
    public static String getStringDate() {
        return new SimpleDateFormat(STANDARD_FORMAT, Locale.CHINA).format(getNow());
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss" (report createTime).
     */
    public static String getCurrentStandardTimeStamp() {
        return getStringDate();
    }

    /**
     * Tells how long ago a unix time in seconds was: "刚刚", "N分钟前", "N小时前", "N天前", and the plain
     * date "yyyy-MM-dd" after 30 days.
     */
    public static String getStandardDate(String unixSeconds) {
        long time = Long.parseLong(unixSeconds) * 1000;
        long diff = System.currentTimeMillis() - time;
        long minutes = diff / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + "小时前";
        }
        long days = hours / 24;
        if (days <= 30) {
            return days + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * Countdown text "MM分SS秒" from one date to the other.
     */
    public static String getMinutesAndSecsBetweenEachOther(Date from, Date to) {
        long secs = Math.max(0, (to.getTime() - from.getTime()) / 1000);
        return String.format(Locale.CHINA, "%02d分%02d秒", secs / 60, secs % 60);
    }

    /**
     * Countdown text "H小时MM分" from one date to the other.
     */
    public static String getHoursAndMinutesBetweenEachOther(Date from, Date to) {
        long minutes = Math.max(0, (to.getTime() - from.getTime()) / 60000);
        return String.format(Locale.CHINA, "%d小时%02d分", minutes / 60, minutes % 60);
    }
}
