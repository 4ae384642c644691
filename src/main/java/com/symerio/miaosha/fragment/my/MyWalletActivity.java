/*
 * Shows the account balance in a list header above the balance history from /mine/balance/history.
 * The balance comes from a separate /mine/balance/basic request. That request is sent when the
 * header is added, when a pull-to-refresh load ends, and after the withdraw or recharge screen
 * returns RESULT_OK, which also reloads the history. Its success handler writes the balance to the
 * header and to UserInfoPreUtil and enables the withdraw button only for a positive balance. The
 * button therefore starts disabled and stays so until such a balance arrives.
 */
package com.symerio.miaosha.fragment.my;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.RefreshingListBaseActivity;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.BalanceHistoryBean;
import com.symerio.miaosha.bean.MyBalanceBean;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.util.sp.UserInfoPreUtil;

import java.util.ArrayList;
import java.util.List;

public class MyWalletActivity extends  RefreshingListBaseActivity{
	
	/**
	 * Request codes for the withdraw and recharge screens; onActivityResult handles both the same
	 * way.
	 */
	private static final int REQUEST_WITH_DRAW_CODE=1000;
	private static final int REQUEST_WITH_ACCOUNT_RECHARGE=2000;
	
	private Button backCashBtn,rechargeCashBtn;
	private TextView balanceText;
	
	private ArrayList<BalanceHistoryBean> myBalanceList = new ArrayList<BalanceHistoryBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		containerView=(LinearLayout)findViewById(R.id.list_view_container);
		
		backCashBtn=(Button)findViewById(R.id.my_wallet_back_cash_btn);
		backCashBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MyWalletActivity.this, WithdrawFormActivity.class);
				startActivityForResult(intent,REQUEST_WITH_DRAW_CODE);
			}
		});
		// Stays disabled until a balance above zero is received, so withdrawal cannot start before
		// the balance is known.
		disableBackCashBtn();
		
		rechargeCashBtn=(Button)findViewById(R.id.my_wallet_recharge_cash_btn);
		rechargeCashBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MyWalletActivity.this, AccountRechargeActivity.class);
				startActivityForResult(intent,REQUEST_WITH_ACCOUNT_RECHARGE);
			}
		});
		
		loadListData();
	}
	
	private void enableBackCashBtn(){
		backCashBtn.setEnabled(true);
	}
	
	private void disableBackCashBtn(){
		backCashBtn.setEnabled(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK refreshes; any other result leaves the balance and history as they were.
		if(resultCode == RESULT_OK){
			if(requestCode==REQUEST_WITH_DRAW_CODE){
				refreshUserBalance();
				reFreshingListData();
			}else if(requestCode==REQUEST_WITH_ACCOUNT_RECHARGE){
				refreshUserBalance();
				reFreshingListData();
			}
		}
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_wallet;
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.fragment_my_wallet_title);
	}
	
	@Override
	public void addListViewToContainer(View listView){
		PullToRefreshListView refreshListView=(PullToRefreshListView)listView;
		ListView contentView=refreshListView.getRefreshableView();
		
		View headView=inflater.inflate(R.layout.activity_my_wallet_header, null);
		// Tagged with the base class header tag and added as a non-selectable header, so it does
		// not react like a history row.
		headView.setTag(getListHeaderViewTag());
		contentView.addHeaderView(headView
				, null, false); 
		// balanceText is bound here, so a balance response that arrives before this point skips
		// the text update and disables withdrawal.
		balanceText=(TextView)headView.findViewById(R.id.my_wallet_balance);
		refreshUserBalance();
		
		contentView.setDivider(new ColorDrawable(getResources().getColor(R.color.global_line_main_color)));
		contentView.setDividerHeight(1);
		
		containerView.removeAllViews();
		containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public View getCovertView(int position) {
		View convertView=inflater.inflate(R.layout.activity_my_wallet_item, null);
		return convertView;
	}

	@Override
	public void initCovertView(View convertView, int position) {
		TextView action=(TextView)convertView.findViewById(R.id.item_action);
		action.setText(myBalanceList.get(position).getAction());
		
		TextView datetime=(TextView)convertView.findViewById(R.id.item_datetime);
		datetime.setText(myBalanceList.get(position).getFormatedCreateTime());
		
		TextView balance=(TextView)convertView.findViewById(R.id.item_balance);
		balance.setText("余额:"+myBalanceList.get(position).getBalance());
		
		TextView value=(TextView)convertView.findViewById(R.id.item_value);
		float valuef = myBalanceList.get(position).getValue();
		// A non-negative value gets an explicit plus sign, so 5.0 shows "+5.0" and 0.0 shows
		// "+0.0". A negative value keeps its own minus, so -3.5 shows "-3.5".
		value.setText(  (valuef >=0? "+":"" ) + valuef);
	}

	@Override
	public String getRequestType() {
		return "/mine/balance/history";
	}

	@Override
	public boolean isRequestNeedSignParams() {
		return true;
	}

	@Override
	public List getViewListData() {
		return myBalanceList;
	}

	@Override
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		params.put("page", 0);
		return params;
	}
	
	private void refreshUserBalance(){ 
		// Creates a new request wrapper on each call; UserBalanceRequestWrapDelegateImpl handles
		// success on this activity.
		CommonRequestWrap userBalanceRequest = new CommonRequestWrap(getApplicationContext(), "/mine/balance/basic", null, true, new UserBalanceRequestWrapDelegateImpl());
		userBalanceRequest.getRequest();
	}
	
	@Override
	public void notifyLoadListEnd() {
		// The balance is re-fetched only when the finished load was a pull-to-refresh, so other
		// loads send no extra balance request.
		if(isListViewRefreshing()){
			refreshUserBalance();
		}
		super.notifyLoadListEnd();
	}

	private class UserBalanceRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl{

		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			// The response object is cast to MyBalanceBean; a null object or an unbound header
			// disables withdrawal instead of updating anything.
			MyBalanceBean mb=(MyBalanceBean)responseBody.getResponseObject();
			if(mb!=null && balanceText!=null){
				balanceText.setText("账户余额 : "+mb.getBalance());
				UserInfoPreUtil.getInstance().addUserBalance(mb.getBalance());
				// Withdraw is enabled only while the balance is above zero.
				if(mb.getBalance() > 0){
					enableBackCashBtn();
				}else{
					disableBackCashBtn();
				}
			}else{
				disableBackCashBtn();
			}
		}
	}
}
