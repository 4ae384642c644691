/*
 * Lists coupons from /mine/coupons in two modes, chosen by the MY_COUPONS_FROM_KILL intent extra.
 * In browsing mode, rows are only tinted by status and the not-use option is hidden. In selection
 * mode, the request adds status 0, and a tapped row returns its value and id as the activity
 * result. The not-use option returns RESULT_OK with no data, so the caller can tell it apart by
 * the missing extras.
 */
package com.symerio.miaosha.fragment.my;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.RefreshingListBaseActivity;
import com.symerio.miaosha.bean.MyCouponsBean;

import java.util.ArrayList;
import java.util.List;

public class MyCouponsActivity extends RefreshingListBaseActivity{

    /**
     * False unless the launching intent sets MY_COUPONS_FROM_KILL. It decides row clicks, row
     * colors, the not-use option and the status filter.
     */
    private boolean isFromKill;
	
    public static final String MY_COUPONS_FROM_KILL = "my_coupons_from_kill";
    
    private ArrayList<MyCouponsBean> myCoupons = new ArrayList<MyCouponsBean>();
    
    public static final String MY_COUPON_NUMBER_SELECTED_FOR_KILL = "my_coupon_number_selected_for_kill"; 
    public static final String MY_COUPON_ID_SELECTED_FOR_KILL = "my_coupon_id_selected_for_kill";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Assigned before loadListData runs; addListViewToContainer clears and fills this
		// container.
		containerView=(LinearLayout)findViewById(R.id.list_view_container);
		
		Intent intent =  getIntent();
		if(intent!=null){
		    isFromKill = intent.getBooleanExtra(MY_COUPONS_FROM_KILL, false);
		}
		
		TextView notUseCoupon =  (TextView)findViewById(R.id.my_coupon_not_use); 
		if(!isFromKill){
		    notUseCoupon.setVisibility(View.GONE);
		}else{
		    notUseCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns RESULT_OK without an intent, so the caller sees no coupon extras and
                    // can treat that as choosing none.
                    setResult(RESULT_OK);
                    finish();
                }
            });
		}
		
        
		loadListData();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_coupons;
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.fragment_my_mycoupon_title);
	}
	
	@Override
	public void addListViewToContainer(View listView){
		PullToRefreshListView refreshListView=(PullToRefreshListView)listView;
		ListView contentView=refreshListView.getRefreshableView();
		contentView.setDivider(new ColorDrawable(getResources().getColor(R.color.global_line_main_color)));
		contentView.setDividerHeight(1);
		
		containerView.removeAllViews();
		containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public View getCovertView(int position) {
		View convertView=inflater.inflate(R.layout.activity_my_coupon_item, null);
		return convertView;
	}

	
	@Override
	public void initCovertView(View convertView, final int position) {
		// Captured as final so the click listener below returns this row's coupon.
		final MyCouponsBean couponBean=myCoupons.get(position);
		
		TextView conponTitle = (TextView) convertView.findViewById(R.id.my_coupon_title);
		conponTitle.setText(couponBean.getTypeDescr());
		
		TextView couponMoney = (TextView) convertView.findViewById(R.id.my_coupon_money);
		couponMoney.setText("￥"+couponBean.getValue());
		
		TextView desContent = (TextView) convertView.findViewById(R.id.my_coupon_des);
		desContent.setText(couponBean.getStatusDescr());
		
		if(isFromKill){
            // Only selection mode gets the pressed-state selector and a click handler; browsing
            // rows have no click action.
            convertView.setBackgroundResource(R.drawable.common_listview_item_selector); 
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    // Returns the coupon's value and id under the two public keys, then closes.
                    intent.putExtra(MY_COUPON_NUMBER_SELECTED_FOR_KILL, 
                            couponBean.getValue());
                    intent.putExtra(MY_COUPON_ID_SELECTED_FOR_KILL, 
                            couponBean.getId());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
		}else{
            // Status 0 rows get a white background, and all other statuses a translucent grey.
            if(couponBean.getStatus()==0){
                convertView.setBackgroundColor(getResources().getColor(R.color.white));          
            }else{
                convertView.setBackgroundColor(getResources().getColor(R.color.grey_transparent));
            }
		}

	}

	@Override
	public String getRequestType() {
		return "/mine/coupons";
	}

	@Override
	public boolean isRequestNeedSignParams() {
		return true;
	}

	@Override
	public List getViewListData() {
		return myCoupons;
	}

	@Override
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.put("page", 0);
		// Selection mode adds status 0 to the request; browsing mode sends no status filter.
		if(isFromKill){
		    params.put("status", 0);
		}
		return params;
	}
	
	@Override
	public String getEmptyString() {
		return "赶紧去抢优惠券吧!";
	}

}
