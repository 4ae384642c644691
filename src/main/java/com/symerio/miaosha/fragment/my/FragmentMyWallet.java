/*
 * Wallet screen, an activity on the top-bar base despite its name, with layout and title supplied
 * by the hooks. After the base onCreate, initViews finds the wallet rows by id and gives each one
 * a click listener. Tapping the balance row opens BalanceActivity.
 */
package com.symerio.miaosha.fragment.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseActivity;

/**
 * 我的钱包
 */
public class FragmentMyWallet extends TopBarBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, because the rows are looked up by id and must already be in
        // the layout.
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_wallet;
    }

    @Override
    protected String getViewTitle() {
        return getString(R.string.fragment_my_wallet_title);
    }

    private void initViews() {
        // The whole balance row is clickable, not only its text.
        View balance = findViewById(R.id.item_balance);
        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FragmentMyWallet.this, BalanceActivity.class);
                startActivity(intent);
            }
        });
        View charge = findViewById(R.id.item_charge);
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        View returnItem = findViewById(R.id.item_return);
        returnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
