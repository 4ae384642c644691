/*
 * A show-order parsed from JSON and passed between screens as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel walk the fields in the same order with matching types. Any added field
 * must go into both at the same position, or every later read shifts. zan and zanCount are the
 * only fields with setters, so a like can update the bean in place.
 */
package com.symerio.miaosha.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.symerio.miaosha.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A show-order (晒单) of "/shows", passed to the comment screen as a Parcelable. The field order in
 * writeToParcel must match createFromParcel.
 */
public class ShowOrderBean implements Parcelable {
    private String showId;
    private String avatar;
    private String nickName;
    private Date createTime;
    private String content;
    private float orderCashback;//返现金额
    private boolean audit;//返现是否已审核
    private boolean zan;//当前用户是否已赞
    private int zanCount;
    private int sayCount;//评论数
    private ArrayList<ShowOrderMediaVO> medias;
    private int itemId;
    private String itemTitle;
    private String itemUrl;
    private int buyfrom;//1内部秒杀

    public String getShowId() {
        return showId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getOrderCashbackString() {
        return StringUtil.interceptPrice(orderCashback + "");
    }

    public boolean isAudit() {
        return audit;
    }

    public boolean isZan() {
        return zan;
    }

    public void setZan(boolean zan) {
        this.zan = zan;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public int getSayCount() {
        return sayCount;
    }

    /**
     * Returns the bean's own list, typed as List, so changes made through it affect this bean.
     */
    public List<ShowOrderMediaVO> getMedias() {
        return medias;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public int getBuyfrom() {
        return buyfrom;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(showId);
        parcel.writeString(avatar);
        parcel.writeString(nickName);
        // A null createTime is written as 0 and read back as a Date at millisecond 0, so null does
        // not survive the round trip.
        parcel.writeLong(createTime == null ? 0 : createTime.getTime());
        parcel.writeString(content);
        parcel.writeFloat(orderCashback);
        // Booleans are written as the ints 1 or 0, and the reader treats only 1 as true.
        parcel.writeInt(audit ? 1 : 0);
        parcel.writeInt(zan ? 1 : 0);
        parcel.writeInt(zanCount);
        parcel.writeInt(sayCount);
        // writeList writes each element by its runtime type, so the Serializable media objects go
        // through Java serialization. A null list is marked as such and read back as null.
        parcel.writeList(medias);
        parcel.writeInt(itemId);
        parcel.writeString(itemTitle);
        parcel.writeString(itemUrl);
        parcel.writeInt(buyfrom);
    }

    /**
     * Android finds this field by the name CREATOR and uses it to rebuild the bean.
     */
    public static final Creator<ShowOrderBean> CREATOR = new Creator<ShowOrderBean>() {
        @Override
        public ShowOrderBean createFromParcel(Parcel source) {
            // The bean is built with the implicit no-arg constructor, and its private fields are
            // set directly.
            ShowOrderBean bean = new ShowOrderBean();
            bean.showId = source.readString();
            bean.avatar = source.readString();
            bean.nickName = source.readString();
            bean.createTime = new Date(source.readLong());
            bean.content = source.readString();
            bean.orderCashback = source.readFloat();
            bean.audit = source.readInt() == 1;
            bean.zan = source.readInt() == 1;
            bean.zanCount = source.readInt();
            bean.sayCount = source.readInt();
            // Passing ShowOrderMediaVO's class loader lets the serialized elements resolve back to
            // that class.
            bean.medias = source.readArrayList(ShowOrderMediaVO.class.getClassLoader());
            bean.itemId = source.readInt();
            bean.itemTitle = source.readString();
            bean.itemUrl = source.readString();
            bean.buyfrom = source.readInt();
            return bean;
        }

        @Override
        public ShowOrderBean[] newArray(int size) {
            return new ShowOrderBean[size];
        }
    };
}
