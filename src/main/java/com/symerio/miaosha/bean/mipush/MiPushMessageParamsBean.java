/*
 * Holder for an item id and an order-list action string. The id reads 0 until it is set.
 */
package com.symerio.miaosha.bean.mipush;

public class MiPushMessageParamsBean {

    private int itemId;
    private String orderListAction;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getOrderListAction() {
        return orderListAction;
    }

    public void setOrderListAction(String orderListAction) {
        this.orderListAction = orderListAction;
    }
}
