/*
 * Fills one "worth buying" row from a WorthBuyBean and handles a tap on it. initWorthBuyItem shows
 * the image, source, title, an optional cashback tag and the price of the first price unit.
 * initConvertViewClick logs a click event, then opens the in-app web view with an action bean
 * carrying the buy link, the item details and that same first-unit price. Both methods read the
 * first price unit by the same rule, so a change in one should be matched in the other. Both are
 * static and hold no state.
 */
package com.symerio.miaosha.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.activity.webview.bean.TxxWebViewActionBean;
import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.bean.WorthBuyBean;
import com.symerio.miaosha.bean.WorthBuyPriceUnitsBean;
import com.symerio.miaosha.global.UMengCustomClickUtil;
import com.symerio.miaosha.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用途：用来初始化各种ItemView 中的内容视图  及 点击动作
 */
public class ItemWorthBuyInitWrap {

    public ItemWorthBuyInitWrap() {

    }






    /**
     * Each call sets every shown field, visibility included, so the same view can be rebound to a
     * different item.
     */
    public static void initWorthBuyItem(WorthBuyBean worthBuyVo, View convertView, Resources res) {
        ImageView worthBuyImgView = (ImageView) convertView
                .findViewById(R.id.imageView_worthbuy_item);
        TextView from = (TextView) convertView
                .findViewById(R.id.textView_from);
        TextView worthBuyTitle = (TextView) convertView
                .findViewById(R.id.textView_title);
        TextView currentPrice = (TextView) convertView
                .findViewById(R.id.textView_curprice);

        TextView cashbackTag = (TextView) convertView
                .findViewById(R.id.textView_cashback_tag);

        ImgLoadUtil.displayImageWithAnimation(worthBuyVo.getImg(), worthBuyImgView);
        from.setText(worthBuyVo.getSource());
        worthBuyTitle.setText(worthBuyVo.getTitle());
        // A cashback above zero shows, for example, "返现5元" from the bean's readable string. Zero
        // or a negative value hides the tag.
        if (worthBuyVo.getCashback() > 0.0F) {
            cashbackTag.setVisibility(View.VISIBLE);
            cashbackTag.setText("返现" + worthBuyVo.getCashbackReadableString() + "元");
        } else {
            cashbackTag.setVisibility(View.GONE);
        }

        //设置 单价数据
        ArrayList<WorthBuyPriceUnitsBean> priceUnits = worthBuyVo.getPriceUnits();
        // The price view is shown whenever a first unit exists. If that unit is null or its price
        // is empty, the text is cleared, so a reused row shows no other item's price.
        if (priceUnits != null && priceUnits.size() > 0) {
            currentPrice.setVisibility(View.VISIBLE);
            currentPrice.setText("");
            WorthBuyPriceUnitsBean firstUnitBean = priceUnits.get(0);
            //核心显示 商品的 折扣价
            if (firstUnitBean != null) {
                String curPrice = firstUnitBean.getPrice();
                if (!StringUtil.isEmpty(curPrice)) {
                    currentPrice.setText("￥" + curPrice);
                }
            }
        } else {
            currentPrice.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the kill list, the title goes into the map as it is, so a null title is stored as
     * null.
     */
    public static void initConvertViewClick(final WorthBuyBean worthBuyVo, String umengEventId, Activity activity, Fragment fragment) {
        //友盟统计
        HashMap<String, String> clickEventMap = new HashMap<String, String>();
        clickEventMap.put("item_id", String.valueOf(worthBuyVo.getId()));
        clickEventMap.put("item_title", worthBuyVo.getTitle());
        UMengCustomClickUtil.umengEventStatic(activity, umengEventId, clickEventMap);

        Intent intent = new Intent();
        intent.setClass(activity, TxxWebViewActivity.class);

        // Stays null unless the first price unit exists and has a non-empty price; in that case
        // null is what reaches the action bean as the auction price.
        String auctionPrice = null;
        //设置 单价数据
        ArrayList<WorthBuyPriceUnitsBean> priceUnits = worthBuyVo.getPriceUnits();
        if (priceUnits != null && priceUnits.size() > 0) {
            WorthBuyPriceUnitsBean firstUnitBean = priceUnits.get(0);
            if (firstUnitBean != null) {
                String curPrice = firstUnitBean.getPrice();
                if (!StringUtil.isEmpty(curPrice)) {
                    auctionPrice = firstUnitBean.getPrice();
                }
            }
        }

        // All the values shown are handed over in one bean under txx_action_bean, which is the
        // only extra this method puts on the intent.
        TxxWebViewActionBean bean = TxxWebViewActionBean.generateForWorthBuyActionBean(worthBuyVo.getUrlToBuy(), worthBuyVo.getId(), worthBuyVo.getTitle(), worthBuyVo.getImg(), worthBuyVo.isAuction(), auctionPrice);

        intent.putExtra("txx_action_bean", bean);
        fragment.startActivity(intent);
    }

}
