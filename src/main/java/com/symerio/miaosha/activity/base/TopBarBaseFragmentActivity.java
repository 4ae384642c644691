/*
 * Gives FragmentActivity subclasses the same title-bar layout by reusing
 * TopBarBaseActivity.setContentWithTopBar, with an opt-out flag. onCreate reads the flag once, so
 * NoTopBar only has an effect if it runs before that.
 */
package com.symerio.miaosha.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.symerio.miaosha.R;

/**
 * 带顶部标题栏的FragmentActivity基类，同TopBarBaseActivity
 */
public class TopBarBaseFragmentActivity extends FragmentActivity {

    /**
     * False by default, which means the bar is built.
     */
    private boolean isNoTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TopBarBaseActivity.setContentWithTopBar(this, getLayoutId(), isNoTopBar);
        // Without the bar there is no R.id.title view, so the title step is skipped.
        if (!isNoTopBar) {
            ((TextView) findViewById(R.id.title)).setText(getViewTitle());
        }
    }

    /**
     * 不要顶部标题栏，须在super.onCreate之前调用
     */
    public void NoTopBar() {
        isNoTopBar = true;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected String getViewTitle() {
        return null;
    }

    public View getBackLayout() {
        // After NoTopBar there is no bar, so this finds no view and returns null.
        return findViewById(R.id.layout_left);
    }
}
