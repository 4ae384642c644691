/*
 * Drives an Alipay recharge. The inherited createPayOrderInfo is asked for an order with
 * RECHARGE_WAY_ALI, and the order string arrives in createOrderInfoSuccess. PayTask.pay then runs
 * on a new thread, and its result is posted through the supplied Handler to show a toast. On
 * success the delegate is also notified. The start and end of order creation are forwarded to the
 * delegate when one is set.
 */
package com.symerio.miaosha.fragment.my;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.symerio.miaosha.bean.AlipayResultBean;
import com.symerio.miaosha.bean.RechargeOrderInfoBean;
import com.symerio.miaosha.util.StringUtil;

/**
 * AliWay充值包装类
 * 
 */
public class AccountAliwayRechargeWrap extends AccountRechargeWayWrap {
	private AccountAliwayRechargeWrapDelegate aliwayRechargeWrapDelegate;
	private Handler handler;

	public AccountAliwayRechargeWrap(
			AccountAliwayRechargeWrapDelegate aliwayRechargeWrapDelegate,
			Activity context, Handler handler) {
		super(context);
		this.aliwayRechargeWrapDelegate = aliwayRechargeWrapDelegate;
		this.handler = handler;
	}

	public void createPayOrderInfo(String rechargeCount) {
		this.createPayOrderInfo(rechargeCount, RECHARGE_WAY_ALI);
	}

	@Override
	public void createOrderInfoStart() {
		if (aliwayRechargeWrapDelegate != null) {
			aliwayRechargeWrapDelegate.createOrderInfoStart();
		}
	}

	@Override
	public void createOrderInfoSuccess(RechargeOrderInfoBean orderInfoBean) {
		final String orderInfo = orderInfoBean.getParams();
		// Empty params start no payment and show no toast.
		if (!StringUtil.isEmpty(orderInfoBean.getParams())) {
			this.startAliPay(orderInfo);
		}

	}

	@Override
	public void createOrderInfoEnd() {
		if (aliwayRechargeWrapDelegate != null) {
			aliwayRechargeWrapDelegate.createOrderInfoEnd();
		}
	}
	
	/**
	 * PayTask.pay blocks until payment finishes, so it runs on its own thread. The Handler passed
	 * in decides which thread shows the toast.
	 */
	private void startAliPay(final String orderInfo){
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(context);
				final String result = alipay.pay(orderInfo);
				handleAlipayResult(result);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Status "9000" shows success and notifies the delegate, and "8000" shows the pending message.
	 * The other listed codes show their own text. An empty result, one without "resultStatus", an
	 * unlisted status or a parse exception all keep the default "充值异常" message.
	 */
	private void handleAlipayResult(final String result) {
		handler.post(new Runnable() {
			public void run() {
				String toastStr = "充值异常";
				if (!StringUtil.isEmpty(result)) {
					try {
						if (result.contains("resultStatus")) {
							AlipayResultBean alipayResult = new AlipayResultBean(
									result);
							String status = alipayResult.getResultStatus();
							if ("9000".equals(status)) {
								toastStr = "充值成功";
								if (aliwayRechargeWrapDelegate != null) {
									aliwayRechargeWrapDelegate
											.alipayRechargeSuccess();
								}
							} else if ("8000".equals(status)) {
								toastStr = "充值结果确认中";
							} else if ("4000".equals(status)) {
								toastStr = "充值失败";
							} else if ("6001".equals(status)) {
								toastStr = "充值已取消";
							} else if ("6002".equals(status)) {
								toastStr = "网络连接失败,请检查网络!";
							}
						}
					} catch (Exception e) {
					}
				}
				Toast.makeText(context, toastStr, Toast.LENGTH_LONG).show();
			}

		});
	}

	public interface AccountAliwayRechargeWrapDelegate {
		public void createOrderInfoStart();

		public void alipayRechargeSuccess();
		
		public void createOrderInfoEnd();
	}
}
