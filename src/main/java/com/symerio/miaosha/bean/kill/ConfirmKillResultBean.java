/*
 * Mutable holder for the outcome of one purchase attempt: the result state and code, a message
 * text, an order status, and the account, purchase address and description strings. All fields are
 * reached through plain getters and setters, with no checks or conversions.
 */
package com.symerio.miaosha.bean.kill;

public class ConfirmKillResultBean {
	/**
	 * Any int is accepted, so values outside the four listed states pass through unchanged.
	 */
	private int killResult;//抢购状态 1成功 2售完 3无资格4系统未接单
	private String daifuAccount;//代付账号
	private String urlToBuy;//实际购买地址
	/**
	 * Because int fields default to 0, a bean whose setter was never called reads the same as a
	 * failed attempt.
	 */
	private int killResultCode;//成功后唯一标识码。失败则为0
	private String killResultDesc;//提示文案
	private int orderStatus;//订单状态
	private String orderDescription;//代付说明
	public int getKillResult() {
		return killResult;
	}
	public void setKillResult(int killResult) {
		this.killResult = killResult;
	}
	public String getDaifuAccount() {
		return daifuAccount;
	}
	public void setDaifuAccount(String daifuAccount) {
		this.daifuAccount = daifuAccount;
	}
	public String getUrlToBuy() {
		return urlToBuy;
	}
	public void setUrlToBuy(String urlToBuy) {
		this.urlToBuy = urlToBuy;
	}
	public int getKillResultCode() {
		return killResultCode;
	}
	public void setKillResultCode(int killResultCode) {
		this.killResultCode = killResultCode;
	}
	public String getKillResultDesc() {
		return killResultDesc;
	}
	public void setKillResultDesc(String killResultDesc) {
		this.killResultDesc = killResultDesc;
	}

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

	public String getOrderDescription() {
		return orderDescription;
	}

	public void setOrderDescription(String orderDescription) {
		this.orderDescription = orderDescription;
	}
}
