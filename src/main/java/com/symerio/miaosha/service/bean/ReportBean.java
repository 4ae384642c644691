/*
 * Holds one payment report as Java-serializable fields, including the payment result passed in
 * from page JS and a reported flag. The static helpers save a bean to the pay-report cache
 * directory, in a file named by its payOrderId, and read a bean back from a full path.
 */
package com.symerio.miaosha.service.bean;

import com.symerio.miaosha.MiaoShaApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * A purchase report for cashback, sent by ReportService as JSON. Reports waiting for a login are
 * cached on the sdcard, one file per payOrderId, in the pay-report cache dir.
 */
public class ReportBean implements Serializable {
    private Integer id;//商品编号,秒杀时为空
    private String sourceId;//淘宝商品id
    private String payOrderId;//支付订单号
    private Integer buyfrom;
    private String accesskey;
    private String createTime;
    /**
     * May hold only serializable values, because the whole bean goes through ObjectOutputStream. A
     * non-serializable value makes writeObject throw, and the cache method swallows that.
     */
    private HashMap<String, Object> jsPassInMap;//页面js传来的支付结果
    private boolean reported;//未登录时是否已上报

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getPayOrderId() {
        return payOrderId;
    }

    public void setPayOrderId(String payOrderId) {
        this.payOrderId = payOrderId;
    }

    public Integer getBuyfrom() {
        return buyfrom;
    }

    public void setBuyfrom(Integer buyfrom) {
        this.buyfrom = buyfrom;
    }

    public String getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public HashMap<String, Object> getJsPassInMap() {
        return jsPassInMap;
    }

    public void setJsPassInMap(HashMap<String, Object> jsPassInMap) {
        this.jsPassInMap = jsPassInMap;
    }

    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    /**
     * Joins the pay-report cache directory and the name with the platform separator.
     * cacheReportBeanToSdcard passes the payOrderId as the name, so that id decides which file a
     * report lands in.
     */
    public static String getFileAbsolutePath(String fileName) {
        return MiaoShaApplication.getInstance().getLocalStorageUtil().getPayReportNeedCacheAbsoluteDir()
                + File.separator + fileName;
    }

    /**
     * Writes the bean over any earlier copy with the same payOrderId. Failures are ignored.
     */
    public static void cacheReportBeanToSdcard(ReportBean reportBean) {
        // String.valueOf turns a null payOrderId into the name "null", so every bean without an id
        // is written to the same file.
        File file = new File(getFileAbsolutePath(String.valueOf(reportBean.getPayOrderId())));
        try {
            // FileOutputStream truncates an existing file, so caching the same order a second time
            // replaces the first copy.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(reportBean);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or unreadable.
     */
    public static ReportBean getCacheReportBeanFromSdcard(String path) {
        // Takes a full path, not a file name. Build it with getFileAbsolutePath.
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
            // A file holding another type ends in ClassCastException, which is caught below, so
            // null is returned. No serialVersionUID is declared, so changing the fields can make
            // files cached earlier unreadable, which also returns null.
            ReportBean reportBean = (ReportBean) in.readObject();
            in.close();
            return reportBean;
        } catch (Exception e) {
            return null;
        }
    }
}
