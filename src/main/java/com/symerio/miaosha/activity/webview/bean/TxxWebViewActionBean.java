/*
 * Carries what a web-view screen needs to run one purchase flow: an action kind, a start URL,
 * optional share text and image, and a map of extras. The static factories build each bean and
 * fill the map with the keys for that action. Share content is kept only when a share image is
 * present. The bean travels as a Parcelable, so writeToParcel and CREATOR must handle the same
 * fields in the same order.
 */
package com.symerio.miaosha.activity.webview.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.symerio.miaosha.util.StringUtil;

import java.util.HashMap;

public class TxxWebViewActionBean implements Parcelable {
	public static final String EXTRA_KEY = "txx_action_bean";

	public static final String ACTION_FOR_WORTH_BUY = "action_for_worth_buy";
	public static final String ACTION_FOR_KILL = "action_for_kill";
	public static final String ACTION_FOR_OTHER = "action_for_other";

	// extra keys
	public static final String ITEM_ID = "item_id";
	public static final String BUY_FROM = "buy_from";

	public static final String WORTH_BUY_IS_AUCTION = "worth_buy_is_auction";
	public static final String WORTH_BUY_AUCTION_PRICE = "worth_buy_auction_price";
	
	public static final String DAI_FU_ACCOUNT="dai_fu_account";
	public static final String SECKILL_ID="seckill_id";
	/**
	 * Holds one of the ACTION_FOR_* constants, which decides which extra keys the map holds.
	 */
	private String actionMethod;
	private String rootUrl;
	/**
	 * Values are boxed Integer, Boolean or String depending on the factory, so readers must cast
	 * per key.
	 */
	private HashMap<String, Object> extraMap;

	private String shareContent;
	private String shareImgUrl;

	public String getActionMethod() {
		return actionMethod;
	}

	public void setActionMethod(String actionMethod) {
		this.actionMethod = actionMethod;
	}

	public String getRootUrl() {
		return rootUrl;
	}

	public void setRootUrl(String rootUrl) {
		this.rootUrl = rootUrl;
	}

	public HashMap<String, Object> getExtraMap() {
		return extraMap;
	}

	public void setExtraMap(HashMap<String, Object> extraMap) {
		this.extraMap = extraMap;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareImgUrl() {
		return shareImgUrl;
	}

	public void setShareImgUrl(String shareImgUrl) {
		this.shareImgUrl = shareImgUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the wire format, and createFromParcel reads the fields back in
		// exactly this sequence; reordering either side shifts values into the wrong fields.
		dest.writeString(actionMethod);
		dest.writeString(rootUrl);
		dest.writeMap(extraMap);
		dest.writeString(shareContent);
		dest.writeString(shareImgUrl);
	}

	public static final Parcelable.Creator<TxxWebViewActionBean> CREATOR = new Parcelable.Creator<TxxWebViewActionBean>() {
		@Override
		public TxxWebViewActionBean createFromParcel(Parcel source) {
			TxxWebViewActionBean bean = new TxxWebViewActionBean();
			bean.actionMethod = source.readString();
			bean.rootUrl = source.readString();
			// Reads back the map that writeMap wrote at the same position in the sequence.
			bean.extraMap = source.readHashMap(HashMap.class.getClassLoader());
			bean.shareContent = source.readString();
			bean.shareImgUrl = source.readString();
			return bean;
		}

		@Override
		public TxxWebViewActionBean[] newArray(int size) {
			return new TxxWebViewActionBean[size];
		}

	};

	public static TxxWebViewActionBean generateForWorthBuyActionBean(String urlToBuy, int itemId, String shareContent, String shareImgUrl, boolean isAuction,
			String auctionPrice) {
		// Builds a worth-buy bean; auction extras are added only when isAuction is true and
		// auctionPrice is non-empty.
		return generateActionBean(urlToBuy, itemId, shareContent, shareImgUrl, ACTION_FOR_WORTH_BUY, isAuction, auctionPrice);
	}
	
	public static TxxWebViewActionBean generateForOtherActionBean(String urlToBuy, int itemId, String shareContent, String shareImgUrl) {
		// Auction extras are never added, because isAuction is fixed to false.
		return generateActionBean(urlToBuy, itemId, shareContent, shareImgUrl, ACTION_FOR_OTHER, false, null);
	}

	private static TxxWebViewActionBean generateActionBean(String urlToBuy, int itemId, String shareContent, String shareImgUrl, String action,
			boolean isAuction, String auctionPrice) {
		TxxWebViewActionBean bean = new TxxWebViewActionBean();
		bean.setActionMethod(action);
		bean.setRootUrl(urlToBuy);
		// Content is nested under the image check, so with an empty image URL both share fields
		// stay null even if content was given.
		if (!StringUtil.isEmpty(shareImgUrl)) {
			bean.setShareImgUrl(shareImgUrl);
			if (!StringUtil.isEmpty(shareContent)) {
				bean.setShareContent(shareContent);
			}
		}
		HashMap<String, Object> extra = new HashMap<String, Object>();
		// The literal equals ITEM_ID, and the int is autoboxed to Integer.
		extra.put("item_id", itemId);
		// For example, isAuction true with auctionPrice "" gives a map holding only item_id.
		if (isAuction && !StringUtil.isEmpty(auctionPrice)) {
			extra.put(WORTH_BUY_IS_AUCTION, isAuction);
			extra.put(WORTH_BUY_AUCTION_PRICE, auctionPrice);
		}
		bean.setExtraMap(extra);
		return bean;
	}
	/**
	 * Works like the worth-buy factory, but always records BUY_FROM and never adds auction extras.
	 */
	public static TxxWebViewActionBean generateActionBeanWithBuyFrom(String urlToBuy, int itemId,int buyFrom, String shareContent, String shareImgUrl) {
		TxxWebViewActionBean bean = new TxxWebViewActionBean();
		bean.setActionMethod(ACTION_FOR_WORTH_BUY);
		bean.setRootUrl(urlToBuy);
		if (!StringUtil.isEmpty(shareImgUrl)) {
			bean.setShareImgUrl(shareImgUrl);
			if (!StringUtil.isEmpty(shareContent)) {
				bean.setShareContent(shareContent);
			}
		}
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put(ITEM_ID, itemId);
		extra.put(BUY_FROM, buyFrom);
		bean.setExtraMap(extra);
		return bean;
	}

	/**
	 * Kill beans carry no item id; the map holds only these two strings, which are stored
	 * unchecked and may be null.
	 */
	public static TxxWebViewActionBean generateForKillActionBean(String urlToBuy,String daifuAcount, String seckillId, String shareContent, String shareImgUrl) {
		TxxWebViewActionBean actionBean=new TxxWebViewActionBean();
		actionBean.setActionMethod(ACTION_FOR_KILL);
		actionBean.setRootUrl(urlToBuy);
		if (!StringUtil.isEmpty(shareImgUrl)) {
			actionBean.setShareImgUrl(shareImgUrl);
			if (!StringUtil.isEmpty(shareContent)) {
				actionBean.setShareContent(shareContent);
			}
		}
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put(DAI_FU_ACCOUNT, daifuAcount);
		extra.put(SECKILL_ID, seckillId);
		actionBean.setExtraMap(extra);
		return actionBean;
	}
}
