/*
 * Shows a refreshable list of show-order posts. Each row has an avatar, name, relative time, text,
 * a cashback line, up to three photo thumbnails, and praise, comment and buy actions. The
 * overrides give the base list fragment its request path, parameters, bean type and backing list.
 * The base fragment builds rows through getCovertView, which adds three empty thumbnail slots, and
 * fills them through initCovertView, which reads voList at that position. The thumbnail size is
 * computed in onCreate, so no row can be built before it runs. Clicks open the comment, photo
 * viewer, login or item detail screens, and a praise updates the row locally before it posts to
 * the server.
 */
package com.symerio.miaosha.fragment.showorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.symerio.androidphotopickerlibrary.utils.DeviceInfoUtil;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.ShowOrderListItemCommentActivity;
import com.symerio.miaosha.activity.base.RefreshingListBaseFragment;
import com.symerio.miaosha.activity.photoviewer.PhotoListViewerActivitiy;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.activity.webview.bean.TxxWebViewActionBean;
import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapWithBean;
import com.symerio.miaosha.bean.ShowOrderBean;
import com.symerio.miaosha.bean.ShowOrderMediaVO;
import com.symerio.miaosha.bean.base.CommonResultBean;
import com.symerio.miaosha.fragment.kill.KillDetailActivity;
import com.symerio.miaosha.fragment.login.RegisterActivity;
import com.symerio.miaosha.global.UMengCustomClickUtil;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.TimeUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentShowOrderLatestContent extends RefreshingListBaseFragment<ShowOrderBean>{

	/**
	 * Pixel gap around thumbnails, applied as the left and top margin of each image cell.
	 */
	private int pbImgPadding;
	/**
	 * Side length in pixels of each square thumbnail, derived from the screen width in onCreate.
	 */
	private int smallPBImgSize;
	
	/**
	 * Backing list for the rows; getViewListData hands this same instance to the base class, and
	 * initCovertView reads rows from it by position.
	 */
	private ArrayList<ShowOrderBean> voList = new ArrayList<ShowOrderBean>();
	
	/**每行显示3张图片*/
	private static final int publishImgColumn = 3;
	
	/**
	 * Factory that passes the caller's arguments bundle straight to the new fragment.
	 */
	public static FragmentShowOrderLatestContent newInstance(Bundle args){
		FragmentShowOrderLatestContent myFragment  = new FragmentShowOrderLatestContent();
		myFragment.setArguments(args);
		return myFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		pbImgPadding = getResources().getDimensionPixelSize(R.dimen.show_order_pb_image_padding);
		int screenWidth = DeviceInfoUtil.getScreenWidth(getActivity());
		// The screen is split into four gaps plus three equal cells, with integer division
		// dropping any remainder; for example, width 1080 and padding 12 give (1080 - 48) / 3 =
		// 344.
		smallPBImgSize = (screenWidth - (pbImgPadding * (publishImgColumn + 1))) / publishImgColumn;
	}

	/**
	 * Builds one square, center-cropped thumbnail cell; only the left and top margins are set, so
	 * the right edge relies on the spare gap reserved in onCreate.
	 */
	private ImageView createShowOrderImgView(){
		ImageView imageView = new ImageView(getAttachActivity());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(smallPBImgSize, smallPBImgSize);
		lp.leftMargin = pbImgPadding;
		lp.topMargin = pbImgPadding;
		imageView.setLayoutParams(lp);
		return imageView;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the first list load once the host activity exists.
		loadListData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with RESULT_OK triggers a refresh; every other result is ignored,
		// and super is not called.
		if(requestCode == 1){
			if(resultCode == Activity.RESULT_OK){
				super.reFreshingListData();
			}
		}
	}
	
	@Override
	public View getFragmentView() {
		// Uses the inherited inflater and stores the root in the inherited containerView, which
		// addListViewToContainer later fills.
		containerView = (RelativeLayout) inflater.inflate(R.layout.fragment_common_list, null);
		return containerView;
	}
	
	@Override
	public void addListViewToContainer(View listView) {
		//设置ListView Item之间的间距
		if(isActivityAttached()){
			int paddingSpace = getResources().getDimensionPixelSize(R.dimen.main_list_view_spacing_padding);
			// Assumes the passed view is a SwipeRefreshLayout that holds R.id.list_view; any other
			// view type throws on the cast.
			ListView contentView = (ListView) ((SwipeRefreshLayout)listView).findViewById(R.id.list_view);
			// A transparent divider makes the divider height act as empty spacing between rows.
			contentView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
			contentView.setDividerHeight(paddingSpace);
		}
		// Clearing first keeps the list as the container's only child, even if this method is
		// called again.
		containerView.removeAllViews();
		containerView.addView(listView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public View getCovertView(int position) {
		// Inflates a new row each call and always adds exactly three image slots, so
		// initCovertView can address children 0 to 2.
		View convertView = inflater.inflate(R.layout.showorder_list_view_item, null);
		LinearLayout showOrderImgContainer = (LinearLayout)convertView.findViewById(R.id.showorder_list_publish_img_container);
		for(int i = 0; i < publishImgColumn; i++){
			showOrderImgContainer.addView(createShowOrderImgView());
		}
		return convertView;
	}
	
	@Override
	public void initCovertView(View convertView, int position) {
		// The position must be a valid index into voList.
		final ShowOrderBean vo = voList.get(position);
		ImageView userPhoto = (ImageView) convertView.findViewById(R.id.showorder_list_user_avater);
		ImgLoadUtil.displayImageWithAnimationAndNoCorner(vo.getAvatar(), userPhoto);
		TextView userName = (TextView) convertView.findViewById(R.id.showorder_list_user_name);
		userName.setText(vo.getNickName());
		TextView publishTime = (TextView) convertView.findViewById(R.id.showorder_list_user_publish_time);
		// createTime must be non-null; milliseconds are converted to whole seconds as a string,
		// for example 12345678 ms becomes "12345".
		publishTime.setText(TimeUtil.getStandardDate(vo.getCreateTime().getTime()/1000+""));
		TextView publishComment = (TextView) convertView.findViewById(R.id.showorder_list_user_comment);
		publishComment.setText(vo.getContent());
		TextView cashBack = (TextView) convertView.findViewById(R.id.showorder_list_cash_back);
		String orderCashBackStr = vo.getOrderCashbackString();
		// Only the exact string "0" hides the cashback line; any other value shows it, worded as
		// paid or pending by the audit flag.
		if("0".equals(orderCashBackStr)){
			cashBack.setVisibility(View.GONE);
		}else{
			cashBack.setVisibility(View.VISIBLE);
			if(vo.isAudit()){
				cashBack.setText("已成功返现" + orderCashBackStr + "元");
			}else{
				cashBack.setText("即将返现" + orderCashBackStr + "元");
			}
		}
		LinearLayout praiseContainer = (LinearLayout)convertView.findViewById(R.id.showorder_list_action_priase_container);
		ImageView praiseIndicator = (ImageView) convertView.findViewById(R.id.showorder_list_action_priase_btn);
		TextView priaseText = (TextView) convertView.findViewById(R.id.showorder_list_action_priase_text);
		
		LinearLayout commentContainer = (LinearLayout)convertView.findViewById(R.id.showorder_list_action_comment_container);
		TextView commentText = (TextView) convertView.findViewById(R.id.showorder_list_action_comment_text);
		LinearLayout buyContainer = (LinearLayout)convertView.findViewById(R.id.showorder_list_action_buy_container);
		
		// An already-praised row gets no click listener, so it cannot be praised twice from this
		// row.
		if(vo.isZan()){
			praiseContainer.setOnClickListener(null);
			praiseIndicator.setImageResource(R.drawable.showorder_list_action_priase_pressed);
		}else{
			praiseIndicator.setImageResource(R.drawable.showorder_list_action_priase_default);
			praiseContainer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isActivityAttached()){
						UMengCustomClickUtil.umengEventStatic(getAttachActivity(), "home_showorder_publish_click");
						String accessKey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
						// A non-empty stored access key is taken as logged in; otherwise the login
						// screen opens instead.
						if(!StringUtil.isEmpty(accessKey)){
							//点赞
							vo.setZan(true);
							// The bean changes and the list redraws before the request is sent, so
							// the new count shows at once.
							vo.setZanCount(vo.getZanCount() + 1);
							updateListView();
							zanShowOrderItem(vo);
						}else{
							//跳转登录页
							Intent intent = new Intent();
							intent.setClass(getAttachActivity(), RegisterActivity.class);
							intent.putExtra("action", "login_action");
							startActivity(intent);
						}
					}
				}
			});
		}
		
		commentContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isActivityAttached()){
					Intent intent = new Intent();
					intent.setClass(getAttachActivity(), ShowOrderListItemCommentActivity.class);
					// The whole bean goes into the intent as an extra, so ShowOrderBean must be
					// serializable or parcelable for this call to compile.
					intent.putExtra("show_order_bean", vo);
					startActivity(intent);
				}
			}
		});
		
		buyContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startShowGoodDetailWebView(vo);
			}
		});
		
		int zanCount = vo.getZanCount();
		// A count of zero or below shows the plain label instead of a number; the comment count
		// below follows the same rule.
		if(zanCount > 0){
			priaseText.setText(String.valueOf(zanCount));
		}else{
			priaseText.setText("赞");
		}
		int sayCount = vo.getSayCount();
		if(sayCount > 0){
			commentText.setText(String.valueOf(sayCount));
		}else{
			commentText.setText("评论");
		}
		//显示宝贝图片
		LinearLayout pbImgContainer = (LinearLayout)convertView.findViewById(R.id.showorder_list_publish_img_container);
		// Every slot is hidden first because a row may have fewer images than slots;
		// setPBImageCell makes visible only the slots it fills.
		int childCount = publishImgColumn;
		for(int i = 0; i < childCount; i++){
			View childView = pbImgContainer.getChildAt(i);
			childView.setVisibility(View.GONE);
		}
		List<ShowOrderMediaVO> medias = vo.getMedias();
		if(medias != null){
			int pbImgs = medias.size();
			if(pbImgs > 0){
				int cstart = 0;
				int cend = 0;
				// The image count is capped at the three slots: five medias give cend 3, while two
				// medias give cend 2.
				if(medias.size() > childCount){
					cend = childCount;
				}else{
					cend = medias.size();
				}
				
				//构造初始传入照片浏览数组
				String[] urls = new String[cend];
				for (int i = cstart; i < cend; i++) {
					urls[i] = medias.get(i).getUrl();
				}
				for(int i = cstart; i < cend; i++){
					final ShowOrderMediaVO mediaVo = medias.get(i);
					setPBImageCell(mediaVo, (ImageView)pbImgContainer.getChildAt(i), urls, i);
				}
			}
		}
	}
	
	/**
	 * Shows one media item in the given slot and opens the photo viewer at this position when
	 * tapped.
	 */
	private void setPBImageCell(final ShowOrderMediaVO mediaVo, ImageView imgView, final String[] urls, final int position){
		imgView.setVisibility(View.VISIBLE);
		// The thumbnail loads the URL with "_200" appended, while the viewer receives the URLs
		// without the suffix.
		String finalShowUrl = mediaVo.getUrl() + "_200";
		ImgLoadUtil.displayImageWithAnimationAndNoCorner(finalShowUrl, imgView);
		imgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isActivityAttached()){
					Intent entryIntent = new Intent();
					entryIntent.setClass(getAttachActivity(), PhotoListViewerActivitiy.class);
					entryIntent.putExtra("extra_show_img_index", position);
					entryIntent.putExtra("extra_selected_images", urls);
					startActivity(entryIntent);
				}
			}
		});
	}
	
	/**跳转至商品详情页*/
	private void startShowGoodDetailWebView(ShowOrderBean vo) {
		if(isActivityAttached()){
			HashMap<String, String> clickEventMap = new HashMap<String, String>();
			clickEventMap.put("item_id", String.valueOf(vo.getItemId()));
			clickEventMap.put("item_title", vo.getItemTitle());
			UMengCustomClickUtil.umengEventStatic(getAttachActivity(), "home_showorder_buy_btn_click", clickEventMap);
			Intent intent = new Intent();
			// A buyfrom value of 1 opens the native detail screen by item id; any other value
			// opens the web view with the item URL, id and buyfrom.
			if(vo.getBuyfrom() == 1){
				//原生的抢购详情页
				intent.setClass(getAttachActivity(), KillDetailActivity.class);
				intent.putExtra("kill_detail_id", vo.getItemId());
			}else{
				//H5 页面
				intent.setClass(getAttachActivity(), TxxWebViewActivity.class);
				intent.putExtra("txx_action_bean"
						, TxxWebViewActionBean.generateActionBeanWithBuyFrom(vo.getItemUrl(), vo.getItemId(), vo.getBuyfrom(), null, null));
			}
			startActivity(intent);
		}
	}

	@Override
	public String getRequestType() {
		return "/shows";
	}

	@Override
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// The offset is always 0, so this request always starts from the first page.
		params.put("offset", 0);
		return params;
	}
	
	@Override
	public List<ShowOrderBean> getViewListData() {
		return voList;
	}

	@Override
	public Class<ShowOrderBean> getBeanType() {
		return ShowOrderBean.class;
	}
	
	/**赞晒单*/
	private void zanShowOrderItem(ShowOrderBean vo){
		// The path is built from the show id; for example, id 42 gives "/shows/42/zan". The
		// request is posted with no parameters, and its result is not read here.
		final String requestType = "/shows/" + vo.getShowId() + "/zan";
		CommonRequestWrapWithBean<CommonResultBean> zanRequest = new  CommonRequestWrapWithBean<CommonResultBean>
		(getAttachActivity(), requestType, null, true, null, CommonResultBean.class);
		zanRequest.postRequest(null);
	}
}
