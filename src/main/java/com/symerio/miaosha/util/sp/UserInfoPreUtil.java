/*
 * Caches the signed-in user's data in a private preferences file, through a shared instance built
 * on first use. The profile is stored as one Gson JSON string, and balance and the alipay account
 * string have their own keys. Each profile getter below parses the whole stored JSON again through
 * getUserInfo.
 */
package com.symerio.miaosha.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.symerio.miaosha.MiaoShaApplication;
import com.symerio.miaosha.bean.MineBean;

/**
 * 用户信息：个人资料（/mine的结果）、余额、支付宝账号
 */
public class UserInfoPreUtil {
    private static final String PREFERENCES_NAME = "user_info";
    private static final String USER_INFO = "user_info";
    private static final String USER_BALANCE = "user_balance";
    private static final String USER_ALIPAY_COUNT = "user_alipay_count";

    private static UserInfoPreUtil instance;
    private final SharedPreferences sp;

    private UserInfoPreUtil() {
        sp = MiaoShaApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserInfoPreUtil getInstance() {
        if (instance == null) {
            instance = new UserInfoPreUtil();
        }
        return instance;
    }

    public void addUserInfo(MineBean mineBean) {
        // The whole bean is serialized on each call and replaces the previous JSON.
        sp.edit().putString(USER_INFO, new Gson().toJson(mineBean)).commit();
    }

    /**
     * An empty profile until "/mine" has answered once: callers read it without a null check.
     */
    public MineBean getUserInfo() {
        // With no stored value, getString gives null and Gson's fromJson returns null for null
        // input, so the next line substitutes an empty bean.
        MineBean mineBean = new Gson().fromJson(sp.getString(USER_INFO, null), MineBean.class);
        return mineBean == null ? new MineBean() : mineBean;
    }

    public void clearUserInfo() {
        // clear() empties the whole file: balance and the alipay account go along with the
        // profile.
        sp.edit().clear().commit();
    }

    public String getUserAvater() {
        return getUserInfo().getAvatar();
    }

    public String getUserNickName() {
        return getUserInfo().getNickname();
    }

    public String getUserPhone() {
        return getUserInfo().getPhone();
    }

    public String getUserInviteFriendUrl() {
        return getUserInfo().getInviteFriendUrl();
    }

    public void addUserBalance(float balance) {
        sp.edit().putFloat(USER_BALANCE, balance).commit();
    }

    public float getUserBalance() {
        // Reads 0 before any balance has been written.
        return sp.getFloat(USER_BALANCE, 0);
    }

    public String getUserAlipayCount() {
        return sp.getString(USER_ALIPAY_COUNT, "");
    }

    public void addUserAlipayCount(String alipayCount) {
        sp.edit().putString(USER_ALIPAY_COUNT, alipayCount).commit();
    }
}
