package com.symerio.miaosha.bean.base;

/**
 * The plain reply of an action that only reports that it was done, e.g. {"result":true}.
 */
public class CommonResultBean {

    private boolean result;

    public boolean isResult() {
        return result;
    }
}
