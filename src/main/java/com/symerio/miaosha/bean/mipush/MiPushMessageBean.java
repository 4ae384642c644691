package com.symerio.miaosha.bean.mipush;

import java.util.Date;

/**
 * A push message, also an item of the message centre. params is Base64 of the JSON of
 * MiPushMessageParamsBean; pushParamsBean holds it decoded and is set locally.
 */
public class MiPushMessageBean {
    private String title;
    private String content;
    private String action;
    private String params;
    private Date createTime;
    private MiPushMessageParamsBean pushParamsBean;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAction() {
        return action;
    }

    public String getParams() {
        return params;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public MiPushMessageParamsBean getPushParamsBean() {
        return pushParamsBean;
    }

    public void setPushParamsBean(MiPushMessageParamsBean pushParamsBean) {
        this.pushParamsBean = pushParamsBean;
    }
}
