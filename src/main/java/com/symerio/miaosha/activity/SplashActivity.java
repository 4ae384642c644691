package com.symerio.miaosha.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

/**
 * 启动页：第一次进入显示引导页，之后直接进入主界面
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProjectSettingInfoPreUtl psip = ProjectSettingInfoPreUtl.getInstance();
        Intent intent;
        if (psip.getIsFirstIn()) {
            intent = new Intent(this, GuideActivity.class);
        } else {
            // MainActivity只在这个标记为true时才留下，否则回到启动页
            psip.addNeedStart(true);
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
