/*
 * Holds one comment on a show-order: the commenter's avatar and nick name, the time the comment
 * was made and its text, each read and written through a plain getter and setter.
 */
package com.symerio.miaosha.bean.showorders;

import java.util.Date;

/**
 * A comment on a show-order ("/shows/{showId}/says").
 */
public class ShowOrderItemCommentBean {
    private String avatar;
    private String nickName;
    /**
     * Kept as a java.util.Date, so any formatting for display happens in the caller.
     */
    private Date createTime;
    private String content;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
