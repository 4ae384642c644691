/*
 * Shows a list of orders for one category, fetched from /mine/orders with the category taken from
 * the fragment arguments, inside the refreshing list of RefreshingListBaseFragment. The overrides
 * supply the request path, params and backing list, and they build and bind each row. Each row
 * gets an action button chosen by the order's status and a row click chosen by its buyfrom value.
 * The hosting activity must implement SendRedPacketsListener, because the red-packet button hands
 * the order back to it through mCallback.
 */
package com.symerio.miaosha.fragment.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.RefreshingListBaseFragment;
import com.symerio.miaosha.activity.showorder.PublishOrderActivity;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.activity.webview.bean.TxxWebViewActionBean;
import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.bean.OrdersBean;
import com.symerio.miaosha.bean.WorthBuyPriceUnitsBean;
import com.symerio.miaosha.fragment.kill.KillDetailActivity;
import com.symerio.miaosha.fragment.kill.KillResultDialogWrap;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentOrdersContent extends RefreshingListBaseFragment{
	
	/**
	 * Backing list returned by getViewListData; initCovertView reads each row from it by the
	 * position being bound.
	 */
	private ArrayList<OrdersBean> voList=new ArrayList<OrdersBean>();
	/**
	 * Order category sent as the "type" request parameter; onCreate reads it from the "arg"
	 * argument.
	 */
	private String requestType;
	/**
	 * Handler bound to the thread that created the fragment, handed to KillResultDialogWrap
	 * whenever a pay button starts the confirm flow.
	 */
	private Handler handler=new Handler();
	
	/**
	 * Public entry point for re-fetching the list; it delegates to the base class refresh.
	 */
	public void reloadListData(){
		reFreshingListData();
	}
	
	/**
	 * Callback for send red packet
	 */
	public static interface SendRedPacketsListener{
		public void sendRedPacket(OrdersBean order);
	}
	
	
	
	/**
	 * Set in onAttach to the host activity; only the red-packet button uses it, and it checks for
	 * null before calling.
	 */
	SendRedPacketsListener mCallback;

    /**
     * Factory method for this fragment class.
     */
    public static FragmentOrdersContent newInstance(Bundle bundle) {
    	// The bundle must carry a String under "arg", since onCreate reads it through
    	// getArguments() without a null check.
    	FragmentOrdersContent myFragment = new FragmentOrdersContent();
        myFragment.setArguments(bundle);

        return myFragment;
    }

    /**
     * Android needs this public no-argument constructor to recreate the fragment; use newInstance
     * to build it with arguments.
     */
    public FragmentOrdersContent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Throws NullPointerException if the fragment was created without arguments; a missing
        // "arg" key just leaves requestType null.
        requestType=getArguments().getString("arg");
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Throws ClassCastException at attach time if the host does not implement
			// SendRedPacketsListener, rather than at the first button click.
			mCallback = (SendRedPacketsListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		reloadFragmentListData();	
	}

	@Override
	public View getFragmentView() {
		// Assigns the base class containerView, which addListViewToContainer clears and fills with
		// the pull-to-refresh list.
		containerView=(RelativeLayout) inflater.inflate(R.layout.fragment_common_list, null);
		return containerView;
	}
	
	@Override
	public void addListViewToContainer(View listView){
		PullToRefreshListView refreshListView=(PullToRefreshListView)listView;
		ListView contentView=refreshListView.getRefreshableView();
		contentView.setDivider(new ColorDrawable(contentView.getResources().getColor(R.color.global_line_main_color)));
		contentView.setDividerHeight(1);
		
		// Clearing first means a repeated call replaces the list instead of stacking a second one.
		containerView.removeAllViews();
		containerView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public List getViewListData() {
		return voList;
	}

	@Override
	public View getCovertView(int position) {
		// Inflates a fresh row view for every position; initCovertView then fills it.
		View convertView=inflater.inflate(R.layout.orders_item, null);
		return convertView;
	}

	@Override
	public void initCovertView(View convertView, int position) {
		final OrdersBean vo=voList.get(position);
		
		ImageView imageView=(ImageView)convertView.findViewById(R.id.imageView_orders_item);
		ImgLoadUtil.displayImageWithAnimation(vo.getImg(), imageView);
		
		TextView  title=(TextView) convertView.findViewById(R.id.item_title);
		title.setText(vo.getTitle());
		
		TextView dateTV=(TextView) convertView.findViewById(R.id.item_date);
		// The creation time is converted from milliseconds to whole seconds and passed as a string
		// before TimeUtil formats it; for example, 90,500 ms becomes "90".
		dateTV.setText(TimeUtil.getStandardDate(""+vo.getCreateTime().getTime()/1000) +"购买");
		
		float priceFloat = vo.getPrice();
		String priceValue = "";
		// A nonzero price is shown as the float's text, so 9.9f gives "9.9". A zero price falls
		// back to the first price unit's price string, and with no units the text is just the
		// currency sign.
		if(priceFloat!=0.0){ //min miaosha price
			priceValue = String.valueOf(priceFloat);
		}else{ //min worth buy price
			ArrayList<WorthBuyPriceUnitsBean> priceUnits = vo.getPriceUnits();
            if(priceUnits!=null && priceUnits.size()>0){
            	priceValue = priceUnits.get(0).getPrice();
            }
		}
		
		TextView price=(TextView) convertView.findViewById(R.id.item_price);
		price.setText("￥"+ priceValue);
		
		// Every status branch sets both the visibility and the enabled state, so the button never
		// keeps a setting from another branch.
		final Button publish=(Button) convertView.findViewById(R.id.item_show_btn);
		TextView orderStatus=(TextView) convertView.findViewById(R.id.item_order_status);
		orderStatus.setText(vo.getStatusDescription());
		if(vo.getStatus()==100){//not pay //gotopay
			publish.setVisibility(View.VISIBLE);
            publish.setEnabled(true);
            publish.setText("去代付");
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	startKillConfirm(vo);
                }
            });
		}else if(vo.getStatus()==300){//show order
			publish.setVisibility(View.VISIBLE);
            publish.setEnabled(true);
            // Cashback above zero puts its readable amount into the label; zero or negative
            // cashback shows the plain label.
            if(vo.getCashback()>0){
            	publish.setText("晒单返"+ vo.getCashbackReadableString() +"元");
            }else{
            	publish.setText("   晒单   ");
            }
            
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	startPublishOrderActivity(vo);
                }
            });
		}else if(vo.getStatus()==600 && !StringUtil.isEmpty(vo.getLotteryUrl())){
			publish.setVisibility(View.VISIBLE);
            publish.setEnabled(true);
            publish.setText("   发红包   ");
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if(mCallback!=null){
                		mCallback.sendRedPacket(vo);
                	}
                }
            });
		}
		else{//show nothing
			publish.setEnabled(false);
            // INVISIBLE keeps the button's layout space, so rows without an action keep the same
            // layout.
            publish.setVisibility(View.INVISIBLE);
		}
		
		//outside 0 inside 1
		if(vo.getBuyfrom()==1){
		    // Orders with buyfrom 1 open the detail screen by seckill id. Any other value opens a
		    // web view built from the order's item URL.
		    convertView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	startKillDetailActivity(vo);
	            }
	        });
		}else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	startWorthBuyWebviewActivity(vo);
                }
            });
        }
	}
	
	@Override
	public boolean isRequestNeedSignParams() {
		return true;
	}

	@Override
	public String getRequestType() {
		return "/mine/orders";
	}

	@Override
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// Always asks for page 0, with the category from the fragment arguments as "type".
		params.put("page", 0);
		params.put("type", requestType);
		return params;
	}
	
	/////////////////////for some other activity////////////////////////////////
	
	public static final int REQUEST_CODE_FOR_PROFILE=100;
	
	private void startPublishOrderActivity(OrdersBean vo){
		Intent intent=new Intent();
		intent.setClass(getAttachActivity(), PublishOrderActivity.class);
		intent.putExtra("OrdersBean", vo);
		startActivity(intent);
	}
	
	private void startKillConfirm(OrdersBean order){
		// Builds a new dialog wrapper on each click, sharing this fragment's handler and inflater,
		// and starts it for the order's seckill id.
		KillResultDialogWrap killResultWrap=new KillResultDialogWrap(getAttachActivity(), handler, inflater);
		killResultWrap.startKill(false, order.getSeckillId(), 0);
	}
	
	private void startKillDetailActivity(OrdersBean order){
		Intent intent=new Intent();
		intent.setClass(getAttachActivity(), KillDetailActivity.class);
		intent.putExtra("kill_detail_id", order.getSeckillId());
		startActivity(intent);
	}
	
	private void startWorthBuyWebviewActivity(OrdersBean order){
		Intent intent=new Intent();
		intent.setClass(getAttachActivity(), TxxWebViewActivity.class);
		// buyfrom is passed through, so the web view receives the same value that chose this path
		// in initCovertView.
		intent.putExtra("txx_action_bean",
				TxxWebViewActionBean.generateActionBeanWithBuyFrom(order.getItemUrl(),order.getSeckillId(),order.getBuyfrom(),order.getTitle(),order.getImg()));
		startActivity(intent);
	}
	
}
