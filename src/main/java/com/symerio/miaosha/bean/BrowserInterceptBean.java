package com.symerio.miaosha.bean;

import java.util.HashMap;

/**
 * The web view's intercept config (manifest.json): per flow, key "interceptUrlPath" lists the
 * URL fragments of the pages that get the injected script.
 */
public class BrowserInterceptBean {
    private HashMap<String, String[]> forKill;
    private HashMap<String, String[]> forWorthBuy;

    public HashMap<String, String[]> getForKill() {
        return forKill;
    }

    public void setForKill(HashMap<String, String[]> forKill) {
        this.forKill = forKill;
    }

    public HashMap<String, String[]> getForWorthBuy() {
        return forWorthBuy;
    }

    public void setForWorthBuy(HashMap<String, String[]> forWorthBuy) {
        this.forWorthBuy = forWorthBuy;
    }
}
