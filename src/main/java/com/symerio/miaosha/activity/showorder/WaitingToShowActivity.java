/*
 * Lists the user's completed orders, fetched by a signed request to "/mine/orders" with type
 * "complete" and page 0. Each OrdersBean gets one row with image, title, purchase date, price and
 * status. Only orders with status 300 get a share button and a clickable row. Choosing one hands
 * the order to PublishOrderActivity, either by starting it directly when launched with
 * "isFromOther" or by returning it as this screen's result. The title comes from the "setTitle"
 * extra, falling back to a string resource.
 */
package com.symerio.miaosha.activity.showorder;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.RefreshingListBaseActivity;
import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.bean.OrdersBean;
import com.symerio.miaosha.bean.WorthBuyPriceUnitsBean;
import com.symerio.miaosha.global.UMengCustomClickUtil;
import com.symerio.miaosha.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 晒单----待分享列表界面
 * 
 */
public class WaitingToShowActivity extends RefreshingListBaseActivity{

	private ArrayList<OrdersBean> voList = new ArrayList<OrdersBean>();
	private boolean isFromOther;
	private String topBarTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		containerView = (LinearLayout)findViewById(R.id.list_view_container);

		// Reads the launch extras without a null check on the intent; "isFromOther" defaults to
		// false.
		this.isFromOther = getIntent().getBooleanExtra("isFromOther", false);
		this.topBarTitle = getIntent().getStringExtra("setTitle");
		if (topBarTitle == null) {
			topBarTitle = getResources().getString(R.string.waiting_to_show_activity_topbar_title);
		}
		
		TextView title = (TextView)findViewById(R.id.title);
		// The same title is also returned by getViewTitle.
		title.setText(topBarTitle);
		getBackLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		loadListData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// The back key is consumed after back(); other keys go to the superclass.
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			back();
			isExit = true;
		}else{
			isExit = super.onKeyDown(keyCode, event); 
		}
		return isExit;
	} 
	
	private void back(){
		// Backing out still reports RESULT_OK, but with no "OrdersBean" extra. That missing extra
		// is what tells it apart from a selection made in startPublishOrderActivity.
		Intent intent = new Intent();
		intent.setClass(WaitingToShowActivity.this, PublishOrderActivity.class);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_common_list;
	}

	@Override
	protected String getViewTitle() {
		return topBarTitle;
	}
	
	@Override
	public RequestParams getRequestParams(){
		RequestParams params = new RequestParams();
		// Always page 0, limited to completed orders.
		params.put("page", 0);
		params.put("type", "complete");
		return params;
	}

	@Override
	public String getRequestType() {
		return "/mine/orders";
	}
	
	@Override
	public void addListViewToContainer(View listView) {
		@SuppressWarnings("unchecked")
		PullToRefreshListView refreshListView = (PullToRefreshListView)listView;
		ListView contentView = refreshListView.getRefreshableView();
		contentView.setDivider(new ColorDrawable(getResources().getColor(R.color.global_line_main_color)));
		contentView.setDividerHeight(1);
		containerView.removeAllViews();
		containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public List<?> getViewListData() {
		return voList;
	}
	
	@Override
	public View getCovertView(int position) {
		// Inflates a fresh row on every call, with no parent and no reuse.
		View convertView = inflater.inflate(R.layout.orders_item, null);
		return  convertView;
	}
	
	@Override
	public void initCovertView(View convertView, int position) {
		final OrdersBean vo = voList.get(position);
		ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView_orders_item);
		ImgLoadUtil.displayImageWithAnimation(vo.getImg(), imageView);
		
		TextView title = (TextView)convertView.findViewById(R.id.item_title);
		title.setText(vo.getTitle());
		
		TextView dateTV = (TextView)convertView.findViewById(R.id.item_date);
		// Creation time is turned from milliseconds to a seconds string for TimeUtil, with the
		// purchase suffix appended.
		dateTV.setText(TimeUtil.getStandardDate("" + (vo.getCreateTime().getTime() / 1000)) + "购买");
		
		float priceFloat = vo.getPrice();
		String priceValue = "";
		// A nonzero float price is shown as is, e.g. 12.5 gives "￥12.5". A zero price falls back
		// to the first price unit's string. With no units the row shows just "￥".
		if (priceFloat != 0f) {
			priceValue = String.valueOf(priceFloat);
		}else{
			ArrayList<WorthBuyPriceUnitsBean> priceUnits = vo.getPriceUnits();
			if (priceUnits != null && priceUnits.size() > 0) {
				priceValue = priceUnits.get(0).getPrice();
			}
		}
		
		TextView price = (TextView)convertView.findViewById(R.id.item_price);
		price.setText("￥" + priceValue);
		
		Button publish = (Button)convertView.findViewById(R.id.item_show_btn);
		
		TextView orderStatus = (TextView)convertView.findViewById(R.id.item_order_status);
		orderStatus.setText(vo.getStatusDescription());
		
		// 300: order can be shown
		if (vo.getStatus() == 300) {
			publish.setVisibility(View.VISIBLE);
			publish.setEnabled(true);
			// A positive cashback is put in the button label via its readable string; otherwise
			// the plain share label is used.
			if (vo.getCashback() > 0f) {
				publish.setText("晒单返" + vo.getCashbackReadableString() + "元");
			}else{
				publish.setText("晒单");
			}
			
			// Both the button and the whole row open publishing for this order.
			publish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPublishOrderActivity(vo);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPublishOrderActivity(vo);
				}
			});
		}else{
			// Other statuses hide the button while keeping its space (INVISIBLE) and clear the
			// row's click handler.
			publish.setEnabled(false);
			publish.setVisibility(View.INVISIBLE);
			convertView.setOnClickListener(null);
		}
	}
	
	private void startPublishOrderActivity(OrdersBean vo) {
		HashMap<String, String> clickEventMap = new HashMap<String, String>();
		// Logs a Umeng click event carrying the order id; the event name is passed exactly as
		// written.
		clickEventMap.put("item_id", String.valueOf(vo.getOrderId()));
		UMengCustomClickUtil.umengEventStatic(getApplicationContext(),  " kill_showorder_list_item_click", clickEventMap);
		Intent intent = new Intent();
		intent.setClass(WaitingToShowActivity.this, PublishOrderActivity.class);
		intent.putExtra("OrdersBean", vo);
		// When launched from elsewhere, a new PublishOrderActivity is started. Otherwise the order
		// goes back to the caller as the result. This screen finishes in both cases.
		if (isFromOther) {
			startActivity(intent);
		}else{
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	@Override
	public boolean isRequestNeedSignParams() {
		// Requests are always signed, since this list is the user's own orders.
		return true;
	}
}
