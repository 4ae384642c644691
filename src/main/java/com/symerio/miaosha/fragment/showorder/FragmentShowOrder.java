/*
 * Shows a pull-to-refresh list of users' order shows, each with a title bar button for publishing
 * a new one. onCreate sizes the photo thumbnails and onActivityCreated starts the first load,
 * using the "/shows" path and the offset from getRequestType and getRequestParams. getFragmentView
 * builds the titled frame and wires the publish button. getCovertView builds a row with three
 * empty thumbnail cells, and initCovertView fills it from voList at the given position. Tapping a
 * row opens screens for liking, commenting, viewing photos or the bought item; a like updates the
 * bean at once and then posts to the server.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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
import com.symerio.miaosha.activity.showorder.PublishOrderActivity;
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

/**
 * 晒单分享列表Fragment
 * 
 */
public class FragmentShowOrder extends RefreshingListBaseFragment<ShowOrderBean> {

    /**
     * Number of thumbnail cells per row: getCovertView creates exactly this many ImageViews, and
     * initCovertView hides all of them and then fills at most this many.
     */
    private static final int publishImgColumn = 3; // 晒单Item中设置的3张照片
    /**
     * Pixel gap read in onCreate; it is used as each cell's left and top margin and in the cell
     * size calculation.
     */
    private int pbImgPadding; // 晒单照片之间的间距
    /**
     * Backing data for the rows: initCovertView indexes it by position and getViewListData hands
     * this same instance out.
     */
    private ArrayList<ShowOrderBean> voList = new ArrayList<ShowOrderBean>(); // vo
                                                                              // list
    private int smallPBImgSize; // 晒单每张小照片的尺寸

    /**
     * Assigned in getFragmentView before initHeaderView runs, because initHeaderView finds the
     * publish button inside it.
     */
    private View fragmentView;

    /**
     * Creates the fragment and attaches the caller's arguments with setArguments.
     */
    public static FragmentShowOrder newInstance(Bundle args) {
        FragmentShowOrder myFragment = new FragmentShowOrder();
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 得到设置的晒单Item中照片之间的间距
        pbImgPadding = getResources().getDimensionPixelSize(
                R.dimen.show_order_pb_image_padding);
        // 屏幕宽度减去4个间距后除以3，得到每个小照片的尺寸
        int screenWidth = DeviceInfoUtil.getScreenWidth(getActivity());
        // Three square cells plus four gaps fill the screen width; integer division drops any
        // remainder. Example: width 1080 and padding 12 give (1080 - 48) / 3 = 344 px per cell.
        smallPBImgSize = (screenWidth - pbImgPadding * 4) / 3;
    }

    /**
     * Builds one square thumbnail cell of smallPBImgSize with the gap as left and top margin;
     * CENTER_CROP fills the square by cropping rather than letterboxing.
     */
    private ImageView createShowOrderImgView() {
        ImageView imageView = new ImageView(getAttachActivity());
        imageView.setScaleType(ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(smallPBImgSize, smallPBImgSize);
        lp.leftMargin = pbImgPadding;
        lp.topMargin = pbImgPadding;
        imageView.setLayoutParams(lp);
        return imageView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Adds nothing; the base class builds the view, which in this class comes from
        // getFragmentView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first request is started here, once the host activity exists, and not in onCreate.
        loadListData();
    }

    /**
     * Sets up the title bar's right button. A non-empty stored access key counts as logged in and
     * opens PublishOrderActivity for a result; otherwise RegisterActivity opens with action
     * "login_action".
     */
    private void initHeaderView() {
        ImageButton showOrderImageView = (ImageButton) fragmentView
                .findViewById(R.id.imageView_right);
        showOrderImageView.setImageResource(R.drawable.btn_showorder_default);
        showOrderImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isActivityAttached returns false, the click does nothing, so no intent is
                // built without a host activity.
                if (isActivityAttached()) {
                	UMengCustomClickUtil.umengEventStatic(getAttachActivity(), "home_showorder_publish_click");
                    String accessKey = ProjectSettingInfoPreUtl.getInstance()
                            .getAccessKey();
                    if (!StringUtil.isEmpty(accessKey)) {
                        Intent entryIntent = new Intent();
                        entryIntent.setClass(getAttachActivity(),
                                PublishOrderActivity.class);
                        // Request code 1 must match the check in onActivityResult, or a finished
                        // publish will not refresh the list.
                        startActivityForResult(entryIntent, 1);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getAttachActivity(),
                                RegisterActivity.class);
                        intent.putExtra("action", "login_action");
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a publish that returns RESULT_OK reloads the list; a cancelled publish or any other
        // request code leaves it unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            super.reFreshingListData();
        }
    }

    @Override
    public View getFragmentView() {
        // Inflates with no parent and sets containerView, which addListViewToContainer later
        // fills, so this must run first.
        fragmentView = inflater.inflate(R.layout.fragment_common_list_with_title, null);
        containerView = (RelativeLayout) fragmentView
                .findViewById(R.id.list_view_container);
        TextView title = (TextView) fragmentView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.showorder_title));
        initHeaderView();
        return fragmentView;
    }

    @Override
    public void addListViewToContainer(View listView) {
        // The passed view must be a SwipeRefreshLayout containing R.id.list_view, or the cast
        // fails. A transparent divider as tall as the spacing separates the cards. clipToPadding
        // false lets rows scroll through the top and bottom padding. When the activity is
        // detached, this styling is skipped, but the container is still replaced.
        if (isActivityAttached()) {
            int paddingSpace = getResources().getDimensionPixelSize(
                    R.dimen.main_list_view_spacing_padding);
            ListView contentView = (ListView) ((SwipeRefreshLayout) listView)
                    .findViewById(R.id.list_view);
            contentView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
            contentView.setDividerHeight(paddingSpace);
            contentView.setPadding(0, paddingSpace, 0, paddingSpace);
            contentView.setClipToPadding(false);
        }
        // Clearing first keeps repeated calls from stacking several list views in the container.
        this.containerView.removeAllViews();
        this.containerView.addView(listView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View getCovertView(int position) {
        // Each call inflates a new row and adds publishImgColumn cells, so initCovertView can
        // count on children 0 to 2 existing.
        View convertView = inflater.inflate(R.layout.showorder_list_view_item,
                null);
        LinearLayout showOrderImgContainer = (LinearLayout) convertView
                .findViewById(R.id.showorder_list_publish_img_container);
        for (int i = 0; i < FragmentShowOrder.publishImgColumn; i++) {
            ImageView imgView = createShowOrderImgView();
            showOrderImgContainer.addView(imgView);
        }
        return convertView;
    }

    @Override
    public void initCovertView(View convertView, int position) {
        // position must be a valid index into voList.
        final ShowOrderBean vo = voList.get(position);
        ImageView userPhoto = (ImageView) convertView
                .findViewById(R.id.showorder_list_user_avater);
        ImgLoadUtil.displayImageWithAnimationAndNoCorner(vo.getAvatar(),
                userPhoto);
        TextView userName = (TextView) convertView
                .findViewById(R.id.showorder_list_user_name);
        userName.setText(vo.getNickName());
        // 发表时间
        TextView publishTime = (TextView) convertView
                .findViewById(R.id.showorder_list_user_publish_time);
        // createTime is in milliseconds and is passed to getStandardDate as whole seconds in a
        // string. Example: 1500000000123 ms becomes "1500000000".
        publishTime.setText(TimeUtil.getStandardDate(""
                + (vo.getCreateTime().getTime() / 1000)));
        TextView publishComment = (TextView) convertView
                .findViewById(R.id.showorder_list_user_comment);
        publishComment.setText(vo.getContent());
        // 返现信息
        TextView cashBack = (TextView) convertView
                .findViewById(R.id.showorder_list_cash_back);
        String orderCashBackStr = vo.getOrderCashbackString();
        // Only the exact string "0" hides the label. Any other value is shown, with wording chosen
        // by isAudit. Example: "5" on an unaudited show reads 即将返现5元, and on an audited one it
        // reads 已成功返现5元.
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
        // 点赞与评论信息
        LinearLayout praiseContainer = (LinearLayout) convertView
                .findViewById(R.id.showorder_list_action_priase_container);
        ImageView praiseIndicator = (ImageView) convertView
                .findViewById(R.id.showorder_list_action_priase_btn);
        TextView priaseText = (TextView) convertView
                .findViewById(R.id.showorder_list_action_priase_text);
        LinearLayout commentContainer = (LinearLayout) convertView
                .findViewById(R.id.showorder_list_action_comment_container);
        TextView commentText = (TextView) convertView
                .findViewById(R.id.showorder_list_action_comment_text);

        /** 底部购买的商品的相关信息 */
        LinearLayout buyContainer = (LinearLayout) convertView
                .findViewById(R.id.showorder_list_action_buy_container);

        // A show that is already liked gets the pressed icon and no listener, so the row cannot
        // send a second like.
        if (vo.isZan()) {
            praiseContainer.setOnClickListener(null);
            // 已经点赞了
            praiseIndicator
                    .setImageResource(R.drawable.showorder_list_action_priase_pressed);
        } else {
            praiseIndicator
                    .setImageResource(R.drawable.showorder_list_action_priase_default);
            praiseContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActivityAttached()) {
                    	UMengCustomClickUtil.umengEventStatic(getAttachActivity(), "home_showorder_publish_click");
                        String accessKey = ProjectSettingInfoPreUtl
                                .getInstance().getAccessKey();
                        if (!StringUtil.isEmpty(accessKey)) {
                            // The bean is changed and the list redrawn before the request is sent,
                            // and nothing here reads the request's outcome, so the new count shows
                            // at once either way.
                            vo.setZan(true);
                            vo.setZanCount(vo.getZanCount() + 1);
                            updateListView();
                            zanShowOrderItem(vo);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getAttachActivity(),
                                    RegisterActivity.class);
                            intent.putExtra("action", "login_action");
                            startActivity(intent);
                        }
                    }
                }
            });

        }
        // Passes the whole bean as an extra, so the comment screen receives the show directly and
        // not just its id.
        commentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivityAttached()) {
                    Intent intent = new Intent();
                    intent.setClass(getAttachActivity(),
                            ShowOrderListItemCommentActivity.class);
                    intent.putExtra("show_order_bean",
                            vo);
                    startActivity(intent);
                }
            }
        });

        /** 底部购买的商品的相关信息 */
        buyContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // startShowGoodDetailWebView checks attachment itself, so this listener calls it
                // directly.
                startShowGoodDetailWebView(vo);
            }
        });

        int zanCount = vo.getZanCount();
        // A count of zero or less shows the word 赞 in place of a number; the comment count below
        // follows the same rule with 评论.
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
        // 设置图片数据，最多三张
        LinearLayout pbImgContainer = (LinearLayout) convertView
                .findViewById(R.id.showorder_list_publish_img_container);
        for (int i = 0; i < FragmentShowOrder.publishImgColumn; i++) {
            // All cells are hidden first, so cells beyond the media count stay hidden. Example:
            // two media leave the third cell gone.
            pbImgContainer.getChildAt(i).setVisibility(View.GONE);
        }
        List<ShowOrderMediaVO> medias = vo.getMedias();
        if (medias != null) {
            int pbImgs = medias.size();
            if (pbImgs > 0) {
                int cstart = 0, cend;
                // cend is capped at publishImgColumn. Example: 5 media give cend 3, 2 media give
                // cend 2, and an empty or null list shows no photos.
                if (pbImgs > FragmentShowOrder.publishImgColumn) {
                    cend = FragmentShowOrder.publishImgColumn;
                } else {
                    cend = pbImgs;
                }
                // Holds only the URLs that are shown, so the viewer pages through at most three
                // photos. Index i is used for the URL, the media entry and the child cell alike.
                String[] urls = new String[cend];
                for (int i = cstart; i < cend; i++) {
                    urls[i] = medias.get(i).getUrl();
                }
                for (int i = cstart; i < cend; i++) {
                    ShowOrderMediaVO mediaVo = medias.get(i);
                    setPBImageCell(mediaVo,
                            (ImageView) pbImgContainer.getChildAt(i), urls, i);
                }
            }
        }
    }

    /**
     * 设置晒单中每个照片信息
     * 
     */
    private void setPBImageCell(final ShowOrderMediaVO mediaVo,
            ImageView imgView, final String[] urls, final int position) {
        // Makes the cell visible, loads its thumbnail, and sets a click that opens the photo
        // viewer at this cell's index with the shown URLs.
        imgView.setVisibility(View.VISIBLE);
        // The cell loads the media URL with "_200" appended, while the viewer gets the URLs
        // without that suffix.
        String finalShowUrl = mediaVo.getUrl() + "_200";
        ImgLoadUtil.displayImageWithAnimationAndNoCorner(finalShowUrl, imgView);
        imgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivityAttached()) {
                    Intent entryIntent = new Intent();
                    entryIntent.setClass(getAttachActivity(),
                            PhotoListViewerActivitiy.class);
                    entryIntent.putExtra(
                            "extra_show_img_index",
                            position);
                    entryIntent.putExtra(
                            "extra_selected_images",
                            urls);
                    startActivity(entryIntent);
                }
            }
        });
    }

    /**
     * Logs a click event with the item id and title. A buyfrom of 1 opens KillDetailActivity with
     * the item id; any other value opens the web view with an action bean built from the item URL,
     * id and buyfrom. Nothing happens when the activity is detached.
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
                intent.setClass(getAttachActivity(),
                        TxxWebViewActivity.class);
                intent.putExtra(
                        "txx_action_bean",
                        TxxWebViewActionBean.generateActionBeanWithBuyFrom(
                        		vo.getItemUrl(), vo.getItemId(),vo.getBuyfrom(), null, null));
            }
            startActivity(intent);
        }
    }

    @Override
    public String getRequestType() {
        // Path of the list request; zanShowOrderItem builds its own path under the same "/shows"
        // prefix.
        return "/shows";
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        // The offset is always 0 here, so every request made with these params asks from the start
        // of the list.
        params.put("offset", 0);
        return params;
    }

    @Override
    public List<ShowOrderBean> getViewListData() {
        return voList;
    }

    @Override
    public Class<ShowOrderBean> getBeanType() {
        // Tells the base class which bean type to parse each list entry into.
        return ShowOrderBean.class;
    }

    /**
     * 点赞
     * 
     */
    private void zanShowOrderItem(ShowOrderBean vo) {
        // Example: showId 42 gives "/shows/42/zan". The post is sent with a null argument, and
        // nothing in this class handles its result.
        String requestType = "/shows/" + vo.getShowId() + "/zan";
        CommonRequestWrapWithBean<CommonResultBean> zanRequest = new CommonRequestWrapWithBean<CommonResultBean>(
                getAttachActivity(), requestType, null, true, null,
                CommonResultBean.class);
        zanRequest.postRequest(null);
    }
}
