/*
 * Login screen built on the top-bar base activity: its layout and title come from the overridden
 * hooks. After the base onCreate, initTopBar swaps the top bar's right slot for a white register
 * label that opens RegisterActivity when tapped.
 */
package com.symerio.miaosha.fragment.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseFragmentActivity;

/**
 * 登录页面
 */
public class LoginActivity extends TopBarBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because the right slot is found by id and has to exist in the
        // window by then.
        initTopBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.activity_login_header_title);
    }
    private void initTopBar() {
        RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.layout_right);
        // Emptying the slot first leaves the register label as its only child.
        rightLayout.removeAllViews();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        TextView tv = new TextView(this);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        // Uses the register screen's title string as the label text, not the login one.
        tv.setText(getResources().getString(R.string.activity_register_header_title));

        rightLayout.addView(tv, lp);
        // The listener is on the whole slot rather than on the TextView, so a tap anywhere in the
        // slot opens registration.
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }
}
