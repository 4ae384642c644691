/*
 * Keeps app-wide settings in one private SharedPreferences file: the login key pair, first-run
 * flags, a per-kill notification flag, a message switch and two registration ids. getInstance
 * builds one shared instance on first use, under the class lock. The constructor reads the file
 * through MiaoShaApplication's instance, so that must exist before the first call. Every setter
 * writes through commit, which blocks until the write is done. Every getter supplies its own
 * default when its key is absent.
 */
package com.symerio.miaosha.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.symerio.miaosha.MiaoShaApplication;

/**
 * 应用设置：登录的key、启动标记、提醒、推送
 */
public class ProjectSettingInfoPreUtl {
    private static final String PREFERENCES_NAME = "project_setting_info";
    private static final String ACCESS_KEY = "access_key";
    private static final String SECRET_KEY = "secret_key";
    private static final String NEED_START = "need_start";
    private static final String IS_FIRST_IN = "is_first_in";
    private static final String IS_FIRST_START_KILL_DETAIL = "is_first_start_kill_detail";
    /**
     * A key prefix, not a full key: the kill id is appended, so "5" reads and writes
     * show_notification_kill_id_5 and each kill has its own flag.
     */
    private static final String SHOW_NOTIFICATION_KILL_ID = "show_notification_kill_id_";
    private static final String MESSAGE_SWITCH = "message_switch";
    private static final String NEW_REG_ID = "new_reg_id";
    private static final String OLD_REG_ID = "old_reg_id";

    private static ProjectSettingInfoPreUtl instance;
    private final SharedPreferences sp;

    private ProjectSettingInfoPreUtl() {
        sp = MiaoShaApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized ProjectSettingInfoPreUtl getInstance() {
        if (instance == null) {
            instance = new ProjectSettingInfoPreUtl();
        }
        return instance;
    }

    public String getAccessKey() {
        return sp.getString(ACCESS_KEY, "");
    }

    public void addAccessKey(String accessKey) {
        sp.edit().putString(ACCESS_KEY, accessKey).commit();
    }

    public String getSecretKey() {
        return sp.getString(SECRET_KEY, "");
    }

    public void addSecretKey(String secretKey) {
        sp.edit().putString(SECRET_KEY, secretKey).commit();
    }

    /**
     * Removes only the two keys. The first-run flags, the per-kill flags, the switch and the
     * registration ids all survive a logout.
     */
    public void clearLoginInfo() {
        sp.edit().remove(ACCESS_KEY).remove(SECRET_KEY).commit();
    }

    public boolean getNeedStart() {
        return sp.getBoolean(NEED_START, false);
    }

    public void addNeedStart(boolean needStart) {
        sp.edit().putBoolean(NEED_START, needStart).commit();
    }

    public boolean getIsFirstIn() {
        // Defaults to true, so an install that never wrote this key counts as a first start.
        return sp.getBoolean(IS_FIRST_IN, true);
    }

    public void addIsFirstIn(boolean isFirstIn) {
        sp.edit().putBoolean(IS_FIRST_IN, isFirstIn).commit();
    }

    public boolean getIsFirstStartKillDtail() {
        // Defaults to true until addIsFirstStartKillDtail stores false.
        return sp.getBoolean(IS_FIRST_START_KILL_DETAIL, true);
    }

    public void addIsFirstStartKillDtail(boolean isFirst) {
        sp.edit().putBoolean(IS_FIRST_START_KILL_DETAIL, isFirst).commit();
    }

    public boolean getShowNotificationWithKillId(String killId) {
        // False for any kill id that was never written.
        return sp.getBoolean(SHOW_NOTIFICATION_KILL_ID + killId, false);
    }

    public void addShowNotificationWithKillId(String killId, boolean isShow) {
        sp.edit().putBoolean(SHOW_NOTIFICATION_KILL_ID + killId, isShow).commit();
    }

    public boolean getMessageSwitch() {
        // Defaults to on.
        return sp.getBoolean(MESSAGE_SWITCH, true);
    }

    public void addMessageSwitch(boolean isOn) {
        sp.edit().putBoolean(MESSAGE_SWITCH, isOn).commit();
    }

    public String getNewdRegId() {
        return sp.getString(NEW_REG_ID, "");
    }

    public void addNewdRegId(String regId) {
        sp.edit().putString(NEW_REG_ID, regId).commit();
    }

    public String getOldRegId() {
        return sp.getString(OLD_REG_ID, "");
    }

    public void addOldRegId(String regId) {
        sp.edit().putString(OLD_REG_ID, regId).commit();
    }
}
