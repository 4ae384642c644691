package com.symerio.androidphotopickerlibrary.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.symerio.androidphotopickerlibrary.utils.Md5Encode;

import java.io.File;

/**
 * 一张图片：原图路径，以及缓存目录里按原图路径MD5命名的小图和大图路径
 */
public class ImageThumbnails implements Parcelable {
    private String sourceImgPath;
    private String smallImgPath;
    private String bigImgPath;
    private boolean selected;

    public ImageThumbnails(String cacheDir, String sourceImgPath) {
        this.sourceImgPath = sourceImgPath;
        String name = Md5Encode.getMD5(sourceImgPath);
        this.smallImgPath = new File(cacheDir, name + "_small.jpg").getPath();
        this.bigImgPath = new File(cacheDir, name + "_big.jpg").getPath();
    }

    private ImageThumbnails(Parcel in) {
        sourceImgPath = in.readString();
        smallImgPath = in.readString();
        bigImgPath = in.readString();
        selected = in.readInt() == 1;
    }

    public String getSourceImgPath() {
        return sourceImgPath;
    }

    public String getSmallImgPath() {
        return smallImgPath;
    }

    public String getBigImgPath() {
        return bigImgPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourceImgPath);
        dest.writeString(smallImgPath);
        dest.writeString(bigImgPath);
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Parcelable.Creator<ImageThumbnails> CREATOR = new Parcelable.Creator<ImageThumbnails>() {
        @Override
        public ImageThumbnails createFromParcel(Parcel in) {
            return new ImageThumbnails(in);
        }

        @Override
        public ImageThumbnails[] newArray(int size) {
            return new ImageThumbnails[size];
        }
    };
}
