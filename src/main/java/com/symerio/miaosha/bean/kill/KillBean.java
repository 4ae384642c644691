/*
 * Parcelable model for one purchase item shown on the home list. Prices and cashback are stored as
 * floats, but their getters return text produced by StringUtil.interceptPrice. writeToParcel and
 * CREATOR move the fields across a Parcel in one fixed order. hasOpenNotificationSet is the only
 * field not written, so it is rebuilt by its callers.
 */
package com.symerio.miaosha.bean.kill;

import android.os.Parcel;
import android.os.Parcelable;

import com.symerio.miaosha.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;

public class KillBean implements Parcelable {
	private int id;//商品编号
	private String title;//商品标题
	private ArrayList<KillTagBean> tags;//商品标签
	private float price;//特惠价格,划算价格
	private String img;//商品图片地址
	private Date beginTime;//开始时间
	private Date endTime;//结束时间
	private int status;//状态，0无订单，1已提交订单，2准备中 3抢购进行中
	private float originalPrice;//原价
	private float killedPercent;//已抢购比例,给出小数，比如90%，就是0.9
    private float cashback;
    /**
     * Not written by writeToParcel, so a copy rebuilt through CREATOR always starts at false;
     * FragmentKill refills it from preferences keyed by id.
     */
    private boolean hasOpenNotificationSet;

    public boolean isHasOpenNotificationSet() {
        return hasOpenNotificationSet;
    }

    public void setHasOpenNotificationSet(boolean hasOpenNotificationSet) {
        this.hasOpenNotificationSet = hasOpenNotificationSet;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

	public float getKilledPercent() {
		return killedPercent;
	}

	public void setKilledPercent(float killedPercent) {
		this.killedPercent = killedPercent;
	}

	public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<KillTagBean> getTags() {
        return tags;
    }

    public void setTags(ArrayList<KillTagBean> tags) {
        this.tags = tags;
    }

    /**
     * The float becomes text through String.valueOf first (99.0f gives "99.0"), and that text goes
     * through StringUtil.interceptPrice; no getter returns the raw float.
     */
    public String getPrice() {
        return StringUtil.interceptPrice(String.valueOf(price));
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Formatted the same way as getPrice, from the originalPrice field.
     */
    public String getOriginalPrice() {
        return StringUtil.interceptPrice(String.valueOf(originalPrice));
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public float getCashback() {
        return cashback;
    }

    /**
     * Concatenating with "" gives the same text as String.valueOf, so cashback is formatted like
     * the two prices; getCashback still returns the raw float.
     */
    public String getCashbackReadableString() {
        return StringUtil.interceptPrice(cashback + "");
    }

    public void setCashback(float cashback) {
        this.cashback = cashback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(title);
        // Written with writeList and read back with readArrayList using KillTagBean's class
        // loader, so the elements can be rebuilt.
        parcel.writeList(tags);
        parcel.writeFloat(price);
        parcel.writeString(img);
        // A null date is written as 0, and the reader turns that into new Date(0), not null, so
        // null does not survive a round trip.
        parcel.writeLong(beginTime == null ? 0 : beginTime.getTime());
        parcel.writeLong(endTime == null ? 0 : endTime.getTime());
        parcel.writeInt(status);
        parcel.writeFloat(originalPrice);
        parcel.writeFloat(killedPercent);
        parcel.writeFloat(cashback);
    }

    public static final Creator<KillBean> CREATOR = new Creator<KillBean>() {
        @Override
        public KillBean createFromParcel(Parcel source) {
            KillBean mKillBean = new KillBean();
            mKillBean.id = source.readInt();
            mKillBean.title = source.readString();
            mKillBean.tags = source.readArrayList(KillTagBean.class.getClassLoader());
            mKillBean.price = source.readFloat();
            mKillBean.img = source.readString();
            // Always creates a Date, even for a 0 that stood for a missing time.
            mKillBean.beginTime = new Date(source.readLong());
            mKillBean.endTime = new Date(source.readLong());
            mKillBean.status = source.readInt();
            mKillBean.originalPrice = source.readFloat();
            mKillBean.killedPercent = source.readFloat();
            mKillBean.cashback = source.readFloat();
            return mKillBean;
        }

        @Override
        public KillBean[] newArray(int size) {
            return new KillBean[size];
        }
    };
}
