/*
 * Shows a pull-to-refresh list of show-order posts by overriding the hooks of
 * RefreshingListBaseFragment. It supplies the title layout, the signed "/shows" request at offset
 * 0, and voList as the data behind the rows. Each row is inflated with three square image cells,
 * which are then shown or hidden for each post. Row and header actions open the login screen when
 * no access key is stored; otherwise they publish, like, comment, view photos or open the item
 * page. A publish that returns RESULT_OK under request code 1 refreshes the list.
 */
package com.symerio.miaosha.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.symerio.androidphotopickerlibrary.utils.DeviceInfoUtil;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.ShowOrderListItemCommentActivity;
import com.symerio.miaosha.activity.base.RefreshingListBaseFragment;
import com.symerio.miaosha.activity.photoviewer.PhotoListViewerActivitiy;
import com.symerio.miaosha.activity.showorder.PublishOrderActivity;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.activity.webview.bean.TxxWebViewActionBean;
import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.bean.ShowOrderBean;
import com.symerio.miaosha.bean.ShowOrderMediaVO;
import com.symerio.miaosha.fragment.kill.KillDetailActivity;
import com.symerio.miaosha.fragment.login.RegisterActivity;
import com.symerio.miaosha.global.UMengCustomClickUtil;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.TimeUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentShowOrder extends RefreshingListBaseFragment {

	/**
	 * Number of image cells per row; both the cell-building loop and the binding loop use it, so
	 * at most three media per post are shown.
	 */
	private static final int publishImgColumn = 3;

	private int pbImgPadding;
	private int smallPBImgSize;

	private View fragmentView;
	private ArrayList<ShowOrderBean> voList = new ArrayList<ShowOrderBean>();

	public static FragmentShowOrder newInstance(Bundle args) {
		FragmentShowOrder myFragment = new FragmentShowOrder();
		myFragment.setArguments(args);
		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pbImgPadding = getResources().getDimensionPixelSize(R.dimen.show_order_pb_image_padding);
		int screenWidth = DeviceInfoUtil.getScreenWidth(getActivity());
		// Four paddings are taken out: one left margin for each of the three cells, plus the space
		// left at the right edge. For example, a 1080 px screen with 15 px padding gives (1080 -
		// 60) / 3 = 340 px cells, and 3 * 340 + 3 * 15 = 1065 leaves 15 px on the right.
		smallPBImgSize = (screenWidth - pbImgPadding * 4) / 3;
	}

	/**
	 * Builds one square cell with a left and top margin; it depends on onCreate having already set
	 * pbImgPadding and smallPBImgSize.
	 */
	private ImageView createShowOrderImgView() {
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
		// The first load starts here, once the host activity exists, rather than in onCreateView.
		loadListData();
	}

	/**
	 * Must run after getFragmentView assigns fragmentView, because the header button is looked up
	 * inside it.
	 */
	private void initHeaderView() {
		ImageButton showOrderImageView = (ImageButton) fragmentView.findViewById(R.id.imageView_right);
		showOrderImageView.setImageResource(R.drawable.btn_showorder_default);
		showOrderImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isActivityAttached()) {
					UMengCustomClickUtil.umengEventStatic(getAttachActivity(), "home_showorder_publish_click");
					String accessKey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
					if (!StringUtil.isEmpty(accessKey)) {
						Intent entryIntent = new Intent();
						entryIntent.setClass(getAttachActivity(), PublishOrderActivity.class);
						// Request code 1 is the value onActivityResult checks before refreshing.
						startActivityForResult(entryIntent, 1);
					} else {
						Intent intent = new Intent();
						intent.setClass(getAttachActivity(), RegisterActivity.class);
						intent.putExtra("action", "login_action");
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with any other request code, or a cancelled publish, leave the list unchanged.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			super.reFreshingListData();
		}
	}

	@Override
	public View getFragmentView() {
		// Stores the root view and the list container; addListViewToContainer later places the
		// list into containerView.
		fragmentView = inflater.inflate(R.layout.fragment_common_list_with_title, null);
		containerView = (RelativeLayout) fragmentView.findViewById(R.id.list_view_container);
		TextView title = (TextView) fragmentView.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.showorder_title));

		initHeaderView();

		return fragmentView;
	}

	@Override
	public void addListViewToContainer(View listView) {
		// The divider styling reads resources and is applied only while attached, but the
		// container is replaced either way.
		if (isActivityAttached()) {
			int paddingSpace = getResources().getDimensionPixelSize(R.dimen.main_list_view_spacing_padding);
			PullToRefreshListView refreshListView = (PullToRefreshListView) listView;
			ListView contentView = refreshListView.getRefreshableView();
			contentView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
			contentView.setDividerHeight(paddingSpace);
		}

		// Clearing the container first keeps exactly one list in it if this is called again.
		containerView.removeAllViews();
		containerView.addView(listView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public View getCovertView(final int position) {
		// Each call inflates a new row and adds the fixed three image cells; initCovertView relies
		// on children 0 to 2 existing in that container.
		View convertView = inflater.inflate(R.layout.showorder_list_view_item, null);
		LinearLayout showOrderImgContainer = (LinearLayout) convertView.findViewById(R.id.showorder_list_publish_img_container);
		for (int i = 0; i < publishImgColumn; i++) {
			ImageView smallImageView = createShowOrderImgView();
			showOrderImgContainer.addView(smallImageView);
		}
		return convertView;
	}

	@Override
	public void initCovertView(View convertView, final int position) {
		final ShowOrderBean vo = voList.get(position);

		// head photo
		ImageView userPhoto = (ImageView) convertView.findViewById(R.id.showorder_list_user_avater);
		ImgLoadUtil.displayImageWithAnimation(vo.getAvatar(), userPhoto);

		// user name
		TextView userName = (TextView) convertView.findViewById(R.id.showorder_list_user_name);
		userName.setText(vo.getNickName());

		// publish time
		TextView publishTime = (TextView) convertView.findViewById(R.id.showorder_list_user_publish_time);
		// getTime is in milliseconds and is divided down to whole seconds before being passed as a
		// string; for example, 5000 ms becomes "5".
		publishTime.setText(TimeUtil.getStandardDate("" + vo.getCreateTime().getTime() / 1000));

		// user's words
		TextView publishComment = (TextView) convertView.findViewById(R.id.showorder_list_user_comment);
		publishComment.setText(vo.getContent());

		TextView cashBack = (TextView) convertView.findViewById(R.id.showorder_list_cash_back);
		String orderCashBackStr = vo.getOrderCashbackString();
		// A cash-back string of exactly "0" hides the label; otherwise an audited post shows a
		// completed cash-back message and an unaudited one a pending message.
		if ("0".equals(orderCashBackStr)) {
			cashBack.setVisibility(View.GONE);
		} else {
			cashBack.setVisibility(View.VISIBLE);
			if (vo.isAudit()) {
				cashBack.setText("已成功返现" + orderCashBackStr + "元");
			} else {
				cashBack.setText("即将返现" + orderCashBackStr + "元");
			}
		}

		// action
		LinearLayout praiseContainer = (LinearLayout) convertView.findViewById(R.id.showorder_list_action_priase_container);
		ImageView praiseIndicator = (ImageView) convertView.findViewById(R.id.showorder_list_action_priase_btn);
		TextView priaseText = (TextView) convertView.findViewById(R.id.showorder_list_action_priase_text);

		LinearLayout commentContainer = (LinearLayout) convertView.findViewById(R.id.showorder_list_action_comment_container);
		TextView commentText = (TextView) convertView.findViewById(R.id.showorder_list_action_comment_text);

		LinearLayout buyContainer = (LinearLayout) convertView.findViewById(R.id.showorder_list_action_buy_container);

		// A liked post gets no click listener, so any handler bound to this row earlier cannot
		// like it a second time.
		if (vo.isZan()) {
			praiseContainer.setOnClickListener(null);
			praiseIndicator.setImageResource(R.drawable.showorder_list_action_priase_pressed);
		} else {
			praiseIndicator.setImageResource(R.drawable.showorder_list_action_priase_default);
			praiseContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isActivityAttached()) {
						UMengCustomClickUtil.umengEventStatic(getAttachActivity(), "home_showorder_publish_click");
						String accessKey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
						if (!StringUtil.isEmpty(accessKey)) {
							// The like is applied locally and the list is redrawn before the
							// "/zan" request is sent, so the count updates at once.
							vo.setZan(true);
							vo.setZanCount(vo.getZanCount() + 1);
							updateListView();
							zanShowOrderItem(vo);
						} else {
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
				if (isActivityAttached()) {
					Intent intent = new Intent();
					intent.setClass(getAttachActivity(), ShowOrderListItemCommentActivity.class);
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

		// A zero count shows a text label instead of the number; the comment count is handled the
		// same way below.
		int zanCount = vo.getZanCount();
		if (zanCount > 0) {
			priaseText.setText(String.valueOf(zanCount));
		} else {
			priaseText.setText("赞");
		}

		int sayCount = vo.getSayCount();
		if (sayCount > 0) {
			commentText.setText(String.valueOf(sayCount));
		} else {
			commentText.setText("评论");
		}

		// pb images
		LinearLayout pbImgContainer = (LinearLayout) convertView.findViewById(R.id.showorder_list_publish_img_container);
		// All cells are hidden first, so a post with fewer images than an earlier binding of this
		// row shows no stale cells.
		for (int i = 0; i < publishImgColumn; i++) {
			pbImgContainer.getChildAt(i).setVisibility(View.GONE);
		}

		List<ShowOrderMediaVO> medias = vo.getMedias();
		if (medias != null) {
			int pbImgs = medias.size();
			if (pbImgs > 0) {
				int cstart = 0;
				int cend;
				// cend is the smaller of the media count and three; for example, 5 media fill 3
				// cells, while 2 media fill cells 0 and 1 and leave cell 2 hidden.
				if (pbImgs > publishImgColumn) {
					cend = publishImgColumn;
				} else {
					cend = pbImgs;
				}
				// A single array holds only the URLs of the shown images; it is passed to every
				// cell, so the viewer can page through exactly those.
				String[] urls = new String[cend];
				for (int i = cstart; i < cend; i++) {
					urls[i] = medias.get(i).getUrl();
				}

				for (int i = cstart; i < cend; i++) {
					ShowOrderMediaVO mediaVo = medias.get(i);
					setPBImageCell(mediaVo, (ImageView) (pbImgContainer.getChildAt(i)), urls, i);
				}
			}
		}
	}

	private void setPBImageCell(ShowOrderMediaVO mediaVo, ImageView imgView, final String[] urls, final int position) {
		imgView.setVisibility(View.VISIBLE);
		// The cell loads the URL with "_200" appended, while the photo viewer receives the plain
		// URLs.
		String finalShowUrl = mediaVo.getUrl() + "_200";
		ImgLoadUtil.displayImageWithAnimationAndNoCorner(finalShowUrl, imgView);

		imgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isActivityAttached()) {
					Intent entryIntent = new Intent();
					entryIntent.setClass(getAttachActivity(), PhotoListViewerActivitiy.class);
					entryIntent.putExtra("extra_show_img_index", position);
					entryIntent.putExtra("extra_selected_images", urls);
					startActivity(entryIntent);
				}

			}
		});
	}

	/**
	 * A buyfrom value of 1 opens the kill-detail screen by item id; any other value opens the web
	 * view with the item URL, id and buyfrom.
	 */
	private void startShowGoodDetailWebView(ShowOrderBean vo) {
		if (isActivityAttached()) {
			HashMap<String, String> clickEventMap = new HashMap<String, String>();
			clickEventMap.put("item_id", String.valueOf(vo.getItemId()));
			clickEventMap.put("item_title", vo.getItemTitle());
			UMengCustomClickUtil.umengEventStatic(getAttachActivity(), "home_showorder_buy_btn_click", clickEventMap);

			Intent intent = new Intent();
			if (vo.getBuyfrom() == 1) {
				intent.setClass(getAttachActivity(), KillDetailActivity.class);
				intent.putExtra("kill_detail_id", vo.getItemId());
			} else {
				intent.setClass(getAttachActivity(), TxxWebViewActivity.class);
				intent.putExtra("txx_action_bean", TxxWebViewActionBean.generateActionBeanWithBuyFrom(vo.getItemUrl(), vo.getItemId(), vo.getBuyfrom(), null, null));
			}
			startActivity(intent);
		}
	}

	@Override
	public String getRequestType() {
		return "/shows";
	}

	@Override
	public boolean isRequestNeedSignParams() {
		return true;
	}

	@Override
	public RequestParams getRequestParams() {
		RequestParams params = new RequestParams();
		// The offset is always 0 here.
		params.put("offset", 0);
		return params;
	}

	@Override
	public List getViewListData() {
		return voList;
	}

	private void zanShowOrderItem(final ShowOrderBean vo) {

		// The path is built from the post's show id and posted with no parameters and no delegate,
		// so the response is not read.
		String requestType = "/shows/" + vo.getShowId() + "/zan";
		CommonRequestWrap zanRequest = new CommonRequestWrap(getAttachActivity(), requestType, null, true, null);
		zanRequest.postRequest(null);
	}

}
