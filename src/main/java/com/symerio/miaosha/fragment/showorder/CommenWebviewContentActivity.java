/*
 * Reuses CommonWebViewActivity unchanged except for its layout, which is the kill-help web view
 * layout.
 */
package com.symerio.miaosha.fragment.showorder;

import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.CommonWebViewActivity;

/**
 * 通用网页展示页，地址和标题由CommonWebViewActivity的两个extra传入
 */
public class CommenWebviewContentActivity extends CommonWebViewActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kill_help_webview;
    }
}
