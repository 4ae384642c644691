/*
 * Balance history screen built on the refreshing-list base activity. The hooks supply the request
 * path, a request that needs signing with page fixed at 0, and myBalanceList as the list data. Row
 * views are inflated and then filled by position from that same list. The top bar's right slot
 * becomes a withdraw label that opens WithdrawFormActivity.
 */
package com.symerio.miaosha.fragment.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.RefreshingListBaseActivity;
import com.symerio.miaosha.bean.BalanceHistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额详情
 */
public class BalanceActivity extends RefreshingListBaseActivity {
    /**
     * getViewListData returns this very instance and initCovertView reads rows from it by
     * position, so entries have to be in this list for rows to show.
     */
    private ArrayList<BalanceHistoryBean> myBalanceList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before loadListData runs, so addListViewToContainer has a container to write into.
        containerView = (LinearLayout) findViewById(R.id.my_black_list_container);
        initHeaderView();
        loadListData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }

    @Override
    protected String getViewTitle() {
        return "余额详情";
    }

    private void initHeaderView(){
        RelativeLayout rightLayout = (RelativeLayout) findViewById(R.id.layout_right);
        rightLayout.removeAllViews();
        TextView tv = new TextView(this);
        tv.setText("提现");
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLayout.addView(tv, lp);

        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BalanceActivity.this, WithdrawFormActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void addListViewToContainer(View listView) {
        // Clearing first means repeated calls leave exactly one list, stretched to fill the
        // container.
        containerView.removeAllViews();
        containerView.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public View getCovertView(int position) {
        // Inflates a new row with a null parent on every call.
        View convertView = inflater.inflate(R.layout.my_balance_item,null);
        return convertView;
    }

    @Override
    public void initCovertView(View convertView, int position) {
        TextView action = (TextView) convertView.findViewById(R.id.item_action);
        action.setText(myBalanceList.get(position).getAction());

        TextView datetime = (TextView) convertView.findViewById(R.id.item_datetime);
        datetime.setText(myBalanceList.get(position).getFormatedCreateTime());

        TextView balance = (TextView) convertView.findViewById(R.id.item_balance);
        balance.setText("余额:" + myBalanceList.get(position).getBalance());

        TextView value = (TextView) convertView.findViewById(R.id.item_value);
        float valuef = myBalanceList.get(position).getValue();
        // A plus sign is added only for values of zero or more, and negatives keep their own minus
        // sign: 5.0 shows as "+5.0", 0 as "+0.0", and -3.5 as "-3.5".
        value.setText((valuef >=0 ? "+": "") + valuef);
    }

    @Override
    public String getRequestType() {
        return "/mine/balance/history";
    }

    @Override
    public boolean isRequestNeedSignParams() {
        // True marks the history request as needing signed parameters.
        return true;
    }

    @Override
    public List getViewListData() {
        return myBalanceList;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        // The page is always 0, so every request from this screen asks for the same first page.
        params.put("page", 0);
        return params;
    }

}
