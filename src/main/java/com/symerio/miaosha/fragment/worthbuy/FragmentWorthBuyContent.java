/*
 * Shows one category of "worth buy" guide items as a pull-to-refresh list by implementing the list
 * hooks of RefreshingListBaseFragment. The arguments given to newInstance carry the category id,
 * the page position and whether the page should fetch from the network, and onCreate copies them
 * into fields before onActivityCreated calls reloadFragmentListData. The request hooks turn the
 * category id into a "/guides" request. The view hooks inflate and bind one row per WorthBuyBean
 * in voList, the list that getViewListData hands to the base class.
 */
package com.symerio.miaosha.fragment.worthbuy;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.RefreshingListBaseFragment;
import com.symerio.miaosha.bean.WorthBuyBean;
import com.symerio.miaosha.fragment.ItemWorthBuyInitWrap;
import com.symerio.miaosha.global.UMengCustomClickEventId;

import java.util.ArrayList;
import java.util.List;

public class FragmentWorthBuyContent extends RefreshingListBaseFragment {

    public static final String WORTH_BUY_FRAGMENT_CID = "worth_buy_fragment_cid";
    public static final String WORTH_BUY_FRAGMENT_POSITION = "worth_buy_fragment_position";
    public static final String IS_CURPAGE_NEED_LOAD_DATA_FROMNETWORK = "is_curPage_need_Load_data_fromNetWork";

    /**
     * Backing list for the rows; initCovertView reads it by position, so it must hold an entry for
     * every row index shown.
     */
    private ArrayList<WorthBuyBean> voList = new ArrayList<WorthBuyBean>();

    private int cid,position;

    private boolean isCurPageNeedLoadDataFromNetWork;

    /**
     * Callers fill args using the three key constants above, and the bundle is attached through
     * setArguments.
     */
    public static FragmentWorthBuyContent newInstance(Bundle args) {
        FragmentWorthBuyContent myFragment = new FragmentWorthBuyContent();
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments the fields keep 0 and false; Bundle.getInt and getBoolean return the
        // same defaults for absent keys, so a missing category id is sent as cid 0.
        if (bundle != null) {
            cid = bundle.getInt(WORTH_BUY_FRAGMENT_CID);
            position = bundle.getInt(WORTH_BUY_FRAGMENT_POSITION);
            isCurPageNeedLoadDataFromNetWork = bundle.getBoolean(IS_CURPAGE_NEED_LOAD_DATA_FROMNETWORK);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Loading starts only here, after the view has been created, so the reloaded list has a
     * container to go into.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateFragment();
    }

    public void updateFragment() {
        reloadFragmentListData();
    }

    @Override
    public View getFragmentView() {
        containerView = (RelativeLayout) inflater.inflate(R.layout.fragment_common_list, null);
        return containerView;
    }

    /**
     * Styling applies only while attached, because getResources needs an activity; the list is
     * added in both cases and replaces anything already in the container. The transparent divider
     * is as tall as the side padding, so rows get the same gap between them as on their sides.
     */
    @Override
    public void addListViewToContainer(View listView) {
        if (isActivityAttached()) {
            int paddingSpace = getResources().getDimensionPixelSize(R.dimen.main_list_view_spacing_padding);
            PullToRefreshListView refreshListView = (PullToRefreshListView) listView;
            ListView contentView = refreshListView.getRefreshableView();
            contentView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
            contentView.setDividerHeight(paddingSpace);
            contentView.setPadding(paddingSpace, 0, paddingSpace, 0);
            contentView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        }

        containerView.removeAllViews();
        containerView.addView(listView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    @Override
    public List getViewListData() {
        return voList;
    }

    /**
     * A fresh row view is inflated on every call; no view is recycled here.
     */
    @Override
    public View getCovertView(int position) {
        View convertView = inflater.inflate(R.layout.worthbuy_item, null);
        return convertView;
    }

    @Override
    public void initCovertView(View convertView, int position) {
        final WorthBuyBean worthBuyVo = voList.get(position);
        ItemWorthBuyInitWrap.initWorthBuyItem(worthBuyVo, convertView, getResources());

        // The click re-checks attachment because it can fire after the fragment has left its
        // activity; the bean captured at bind time is passed along with the worth-buy click event
        // id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivityAttached()) {
                    ItemWorthBuyInitWrap.initConvertViewClick(worthBuyVo, UMengCustomClickEventId.HOME_WORTHBUY_ITEM_CLICK, getAttachActivity(), FragmentWorthBuyContent.this);
                }
            }
        });
    }

    @Override
    public String getRequestType() {
        return "/guides";
    }

    /**
     * Always asks for page 0 of the category given by cid.
     */
    @Override
    public RequestParams getRequestParams() {
        RequestParams params = new RequestParams();
        params.put("cid",cid);
        params.put("page",0);
        return params;
    }

    @Override
    public boolean isNeedLoadDataFromNetWork() {
        return isCurPageNeedLoadDataFromNetWork;
    }
}
