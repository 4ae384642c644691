/*
 * Shows the settings screen: a push-message switch, help, cache clearing, update check, about, and
 * a logout button. onCreate builds the shared helpers (settings store, storage paths, progress
 * dialog, inflater) before the init methods that use them, then wires each item's click handler.
 * The switch state is persisted through the settings store and mirrored to the push client. Logout
 * goes through a confirm dialog that clears stored login and user data and closes the screen. The
 * update check shows the progress dialog, and the update listener closes it when a result arrives.
 */
package com.symerio.miaosha.fragment.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.symerio.miaosha.MiaoShaLocalStorageUtil;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.GuideActivity;
import com.symerio.miaosha.activity.base.TopBarBaseActivity;
import com.symerio.miaosha.global.UMengCustomClickUtil;
import com.symerio.miaosha.ui.CustomProgressDialog;
import com.symerio.miaosha.ui.ToggleButton;
import com.symerio.miaosha.util.DataCleanUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.miaosha.util.sp.UserInfoPreUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;

/**
 * 设置
 */
public class SettingActivity extends TopBarBaseActivity {

    /**
     * Settings store read by the message switch and written when the switch is toggled.
     */
    private ProjectSettingInfoPreUtl psip;
    private LayoutInflater inflater;
    private AlertDialog dialog;
    /**
     * Supplies the image cache directory that the clear-cache item both sizes and empties.
     */
    private MiaoShaLocalStorageUtil miaoShaLocalStorageUtil;
    /**
     * Shared by checkUpdate, which shows it, and the update listener, which dismisses it through
     * stopProgressDialog.
     */
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The helpers below are created before any init method runs, because initMessageSwitch
        // needs psip and initClearCacheItem needs miaoShaLocalStorageUtil.
        super.onCreate(savedInstanceState);
        psip = ProjectSettingInfoPreUtl.getInstance();
        this.miaoShaLocalStorageUtil = new MiaoShaLocalStorageUtil();
        progressDialog = new CustomProgressDialog(this, getResources().getString(R.string.checkupdate_dialog_msg));
        inflater = LayoutInflater.from(this);
        initMessageSwitch();
        initHelpIntroItem();
        initClearCacheItem();
        initAppCheckUpdateItem();
        initAppAboutItem();
        Button exitBtn = (Button) findViewById(R.id.setting_exit_btn);
        exitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showExitConfirmDialog();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Every findViewById id used in this class, such as the item views and setting_exit_btn,
        // must exist in this layout.
        return R.layout.activity_setting;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.fragment_my_setting_title);
    }


    /**
     * 初始化消息推送开关
     */
    private void initMessageSwitch() {
        // The switch first mirrors the stored setting, and only after that is the listener
        // attached, so setting the initial state here is not handled as a user toggle.
        ToggleButton messageSwitchBtn = (ToggleButton) findViewById(R.id.message_switch);
        if (this.psip.getMessageSwitch()) {
            messageSwitchBtn.setToggleOn();
        } else {
            messageSwitchBtn.setToggleOff();
        }
        messageSwitchBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

            @Override
            public void onToggle(boolean on) {
                // The setting is persisted before the push client is paused or resumed, so the
                // stored value matches the requested state even if the push call does nothing.
                if (on) {
                    psip.addMessageSwitch(true);
                    MiPushClient.resumePush(SettingActivity.this, null);
                } else {
                    psip.addMessageSwitch(false);
                    MiPushClient.pausePush(SettingActivity.this, null);
                }
            }
        });
    }

    /**
     * 使用帮助（引导）
     */
    private void initHelpIntroItem() {
        View helpIntroItem = findViewById(R.id.setting_help_item);
        setItemViewTitle(helpIntroItem, R.string.help_setting_title);
        helpIntroItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UMengCustomClickUtil.umengEventStatic(SettingActivity.this, " home_my_kill_help_click");
                Intent intent = new Intent(SettingActivity.this, GuideActivity.class);
                // Tells the guide screen that it was opened from settings rather than at first
                // launch.
                intent.putExtra("is_from_fragment_my", true);
                startActivity(intent);
            }
        });
    }

    /**
     * 清理缓存
     */
    private void initClearCacheItem() {
        final View clearCacheItem = findViewById(R.id.setting_clear_cache_item);
        // The clear-cache row acts in place instead of opening a screen, so its arrow is hidden.
        hiddenItemViewArrowIcon(clearCacheItem);
        setItemViewTitle(clearCacheItem, R.string.clear_setting_title);
        // The label sizes the image cache, which the click clears. Sizing can throw; the label is
        // then left empty and the click handler is still attached.
        try {
            setItemViewDetailText(clearCacheItem, DataCleanUtil.getCacheSize(new File(miaoShaLocalStorageUtil.getImageCacheDir())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearCacheItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //清理缓存并刷新UI
                DataCleanUtil.cleanCustomCache(miaoShaLocalStorageUtil.getImageCacheDir());
                // The size is not measured again after cleaning; the label is simply set to a
                // fixed zero value.
                setItemViewDetailText(clearCacheItem, "0.0KB");
            }
        });
    }

    /**
     * 检测更新
     */
    private void initAppCheckUpdateItem() {
        View appCheckUpdateItem = findViewById(R.id.setting_app_check_update_item);
        setItemViewTitle(appCheckUpdateItem, R.string.checkupdate_setting_title);
        appCheckUpdateItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
    }

    /**
     * 关于
     */
    private void initAppAboutItem() {
        View appAboutItem = findViewById(R.id.setting_app_about_item);
        setItemViewTitle(appAboutItem, R.string.about_setting_title);
        appAboutItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent aboutIntent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(aboutIntent);
            }
        });
    }

    /**
     * 设置通用布局文件的标题
     *
     * @param itemView 通用布局view
     * @param stringId 标题字符串在字符串常量池id
     */
    private void setItemViewTitle(View itemView, int stringId) {
        // Each settings row includes the same item layout, so the lookup is scoped to itemView to
        // reach that row's own item_title.
        TextView itemTitle = (TextView) itemView.findViewById(R.id.item_title);
        itemTitle.setText(stringId);
    }

    /**
     * 设置通用布局文件的子标题
     *
     * @param itemView 通用布局view
     * @param itemText 文字详情
     */
    private void setItemViewDetailText(View itemView, String itemText) {
        TextView itemTitle = (TextView) itemView.findViewById(R.id.item_detail);
        itemTitle.setText(itemText);
    }

    /**
     * 隐藏通用布局文件的箭头
     *
     * @param itemView 通用布局view
     */
    private void hiddenItemViewArrowIcon(View itemView) {
        // This assumes the row layout contains an arrow view; without it findViewById returns null
        // and this call throws.
        itemView.findViewById(R.id.arrow).setVisibility(View.GONE);
    }

    /**
     * 退出确认窗口
     */
    private void showExitConfirmDialog() {
        // A new dialog is built on every click and stored in the field; the button listeners read
        // that field, so they act on the dialog most recently shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        View confirmView = inflater.inflate(R.layout.activity_setting_exit_dialog, null);
        Button okBtn = (Button) confirmView.findViewById(R.id.activity_with_draw_ok_btn);
        Button cancelBtn = (Button) confirmView.findViewById(R.id.activity_with_draw_cancel_btn);
        // 确定按钮监听
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the login info and the user info are cleared. Only this activity is then
                // finished, and no other screen is started from here.
                dialog.cancel();
                // 清空登录信息
                ProjectSettingInfoPreUtl.getInstance().clearLoginInfo();
                UserInfoPreUtil.getInstance().clearUserInfo();
                SettingActivity.this.finish();
            }
        });
        // 取消按钮监听
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Zero spacing lets the inflated layout fill the dialog without the default insets.
        dialog.setView(confirmView, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * 检测更新
     */
    private void checkUpdate() {
        // The progress dialog is shown first and is dismissed only in the listener's handled
        // cases; any status outside 0 to 3 leaves it showing.
        showProgress();
        // Agent settings are reset to their defaults, then auto popup is turned off so the
        // listener controls what the user sees. The listener is registered before forceUpdate
        // starts the check.
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        stopProgressDialog();
                        UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
                        break;
                    case 1: // has no update
                        stopProgressDialog();
                        Toast.makeText(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                        break;
                    case 2: // none wifi
                        stopProgressDialog();
                        Toast.makeText(SettingActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
                        break;
                    case 3: // time out
                        stopProgressDialog();
                        Toast.makeText(SettingActivity.this, "检测更新超时", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
        UmengUpdateAgent.forceUpdate(this);
    }

    public void showProgress() {
        // Both guards keep show and dismiss idempotent, so calling either one twice does no harm.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
