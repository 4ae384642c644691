/*
 * Shows one flash-sale item, identified by an id passed in the intent, and lets the user act on it
 * according to its status. Each resume and each pull-to-refresh fetches the item again, and a
 * successful response replaces killDetailBean and redraws everything through updateView. A status
 * value of 0 to 3 picks the countdown text, the button label and what the button does. Within an
 * hour of a deadline, a Timer ticks each second and posts to the main thread, and it flips the
 * status when the time runs out. Buying goes from a confirm dialog, through an optional coupon
 * chosen in another screen, to a result dialog, and the chosen coupon id is kept in this activity
 * meanwhile.
 */
package com.symerio.miaosha.fragment.kill;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.MainActivity;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.activity.webview.bean.TxxWebViewActionBean;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.bean.kill.KillBean;
import com.symerio.miaosha.bean.kill.KillDetailBean;
import com.symerio.miaosha.bean.kill.KillTagBean;
import com.symerio.miaosha.fragment.kill.viewpager.FragmentKillDetailHeaderViewPagerWrap;
import com.symerio.miaosha.fragment.login.RegisterActivity;
import com.symerio.miaosha.fragment.my.MyCouponsActivity;
import com.symerio.miaosha.global.UMengCustomClickUtil;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.TimeUtil;
import com.symerio.miaosha.util.alarm.AlarmSetUtil;
import com.symerio.miaosha.util.share.ShareBean;
import com.symerio.miaosha.util.share.ShareUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the confirm dialog's listener, so that dialog can call back into
 * startMyCouponsActivity and startKill.
 */
public class KillDetailActivity extends ShareBaseActivity implements
		KillConfirmDialogWrap.KillConfirmDialogWrapListener {
	private PullToRefreshScrollView contentScrollView;
	/**
	 * Stays -1 when the intent has no id, and onCreate then closes the screen at once.
	 */
	private int killId = -1;
	/**
	 * True from request start to request end; pull-to-refresh checks it, but onResume loads
	 * regardless.
	 */
	private boolean isRefreshing = false;

	public static final String KILL_DETAIL_ID = "kill_detail_id";
	private KillDetailBean killDetailBean;

	private RelativeLayout detailDescriptionContainer;
	private TextView goodsTitle;
	private TextView detailPrice;
	private TextView detailOldPrice;
	private TextView killHelp;
	private TextView detailNoticeContent;

	private LayoutInflater inflater;
	private Button killBtn;
	private TextView remainder;
	private TextView finishTime;
	private TextView finishTimeTitleTV;

	private ProjectSettingInfoPreUtl psip;

	private KillConfirmDialogWrap killConfirmDialogWrap;
	private Timer timer;
	/**
	 * Created with the activity, so timer ticks posted here run on the thread that updates the
	 * views.
	 */
	private Handler handler = new Handler();

	/**
	 * Set in onDestroy so that a network response arriving later cannot start a new Timer.
	 */
	private boolean isDestroying = false;
	
	/**
	 * When true, leaving this screen first brings the main screen back.
	 */
	private boolean isFromNotication;

	private FragmentKillDetailHeaderViewPagerWrap viewPagerWrap;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		psip = ProjectSettingInfoPreUtl.getInstance();

		Intent intent = getIntent();
		if (intent != null) {
			this.killId = intent.getIntExtra(KILL_DETAIL_ID, -1);
			this.isFromNotication = intent.getBooleanExtra("is_from_notification", false);
		}

		// An id of -1 means the intent carried none; the activity finishes before any view is set
		// up.
		if (killId == -1) {
			finish();
		} else {
			inflater = LayoutInflater.from(this);
			viewPagerWrap = new FragmentKillDetailHeaderViewPagerWrap(this);
			initView();
			initButton();

			getBackLayout().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});

			// The help page opens on the first visit only; the flag is cleared before it opens, so
			// a crash or back press there does not show it again.
			ProjectSettingInfoPreUtl sp = ProjectSettingInfoPreUtl.getInstance();
			if (sp.getIsFirstStartKillDtail()) {
				sp.addIsFirstStartKillDtail(false);
				startKillHelpView();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads on every resume, so the data is fresh after returning from login, coupons or the
		// web page.
		refreshLoadData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_kill_detail;
	}

	@Override
	protected String getViewTitle() {
		return getString(R.string.fragment_kill_detail_title);
	}

	private void initView() {
		contentScrollView = (PullToRefreshScrollView) findViewById(R.id.kill_detail_content_scroll_view);
		contentScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						if (!isRefreshing) {
							refreshLoadData();
						}
					}
				});
		goodsTitle = (TextView) findViewById(R.id.goods_title);
		detailPrice = (TextView) findViewById(R.id.activity_kill_detail_price);
		detailOldPrice = (TextView) findViewById(R.id.activity_kill_detail_oldprice);
		killHelp = (TextView) findViewById(R.id.activity_kill_help);
		remainder = (TextView) findViewById(R.id.remainder);
		finishTime = (TextView) findViewById(R.id.finish_time);
		finishTimeTitleTV = (TextView) findViewById(R.id.finishtime_title);
		detailDescriptionContainer = (RelativeLayout) findViewById(R.id.activity_kill_detail_description_container);
		detailNoticeContent = (TextView) findViewById(R.id.activity_kill_detail_notice_content);

		viewPagerWrap.initViewPager(contentScrollView);
	}

	private void initButton() {
		killBtn = (Button) findViewById(R.id.kill_detail_kill_btn);
		Button detailBtn = (Button) findViewById(R.id.kill_detail_look_btn);

		detailBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until the first detail response has arrived.
				if (killDetailBean != null) {
					HashMap<String, String> clickEventMap = new HashMap<String, String>();
					clickEventMap.put("item_id", String.valueOf(killId));
					UMengCustomClickUtil.umengEventStatic(getApplicationContext(),
							" kill_detail_check_good_detail_btn_click", clickEventMap);
					
					Intent intent = new Intent();
					intent.setClass(KillDetailActivity.this, TxxWebViewActivity.class);
					intent.putExtra("txx_action_bean",
							TxxWebViewActionBean.generateForOtherActionBean(
									killDetailBean.getUrlToBuy(), killDetailBean.getId(),
									killDetailBean.getTitle(), killDetailBean.getImg()));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Ticks every second after a one-second delay and does its view work through handler.post.
	 * While now is before destDate, it shows minutes and seconds left; after that it moves the
	 * status on (1 or 3 to 0, 2 to 1) and calls updateView, which cancels this timer and picks the
	 * new countdown. Needs timer to be non-null, which setupFinishTimeTextView ensures.
	 */
	private void startTimer(final Date destDate) {
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (TimeUtil.getNow().getTime() < destDate.getTime()) {
							finishTime.setText(TimeUtil.getMinutesAndSecsBetweenEachOther(
									TimeUtil.getNow(), destDate));
						} else {
							// 倒计时结束：进行中/抢光 -> 已结束，即将开始 -> 进行中
							switch (killDetailBean.getStatus()) {
							case 1:
							case 3:
								killDetailBean.setStatus(0);
								break;
							case 2:
								killDetailBean.setStatus(1);
								break;
							}
							updateView();
						}
					}
				});
			}
		}, 1000, 1000);
	}

	/**
	 * Cancels and drops the current timer; exceptions from cancel or purge are ignored, and the
	 * field is cleared in every case.
	 */
	private void resetTimer() {
		if (timer != null) {
			try {
				timer.cancel();
				timer.purge();
			} catch (Exception e) {

			} finally {
				timer = null;
			}
		}
	}

	/**
	 * Always cancels the old timer before making a new one, so repeated refreshes never leave two
	 * timers ticking. A live per-second countdown runs only when the deadline is at most 3600000
	 * ms (one hour) away; further off, hours and minutes are shown once and not updated. For
	 * example, an end time 30 minutes ahead shows a minutes-and-seconds countdown and starts the
	 * timer; 2 hours ahead shows hours and minutes only.
	 */
	private void setupFinishTimeTextView() {
		if (!isDestroying) {
			resetTimer();
			timer = new Timer();
			if (killDetailBean != null) {
				switch (killDetailBean.getStatus()) {
				case 0:
					finishTimeTitleTV.setText("活动已结束，再接再厉哦～");
					finishTime.setText("");
					break;
				case 1:
					finishTimeTitleTV.setText("距离结束还有：");
					if (killDetailBean.getEndTime().getTime() - TimeUtil.getNow().getTime() <= 3600000) {
						finishTime.setText(TimeUtil.getMinutesAndSecsBetweenEachOther(
								TimeUtil.getNow(), killDetailBean.getEndTime()));
						startTimer(killDetailBean.getEndTime());
					} else {
						finishTime.setText(TimeUtil.getHoursAndMinutesBetweenEachOther(
								TimeUtil.getNow(), killDetailBean.getEndTime()));
					}
					break;
				case 2:
					finishTimeTitleTV.setText("距离开始还有：");
					if (killDetailBean.getBeginTime().getTime() - TimeUtil.getNow().getTime() <= 3600000) {
						finishTime.setText(TimeUtil.getMinutesAndSecsBetweenEachOther(
								TimeUtil.getNow(), killDetailBean.getBeginTime()));
						startTimer(killDetailBean.getBeginTime());
					} else {
						finishTime.setText(TimeUtil.getHoursAndMinutesBetweenEachOther(
								TimeUtil.getNow(), killDetailBean.getBeginTime()));
					}
					break;
				// Status 3 leaves both texts as they were set before.
				case 3:
					break;
				default:
					finishTimeTitleTV.setText("");
					finishTime.setText("");
					break;
				}
			}
		}
	}

	/**
	 * Opens the help page with a fixed title and page address; it is reached on first start and
	 * from the help link.
	 */
	private void startKillHelpView() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), KillHelpActivity.class);
		intent.putExtra("kill_help_activity_view_title", "秒杀玩法");
		intent.putExtra("kill_help_activity_load_url",
				"http://api.shop.example/static/page/seckill/reference.android.htm");
		startActivity(intent);
	}

	/**
	 * Redraws every part of the screen from killDetailBean, so it needs a non-null bean; it runs
	 * after each successful load and when a countdown expires.
	 */
	private void updateView() {
		viewPagerWrap.updateViewPager(killDetailBean.getPicsPath());

		goodsTitle.setText(killDetailBean.getTitle());
		detailPrice.setText(killDetailBean.getPrice());
		remainder.setText(killDetailBean.getRemainder());

		killHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startKillHelpView();
			}
		});

		setupFinishTimeTextView();

		// Only a positive original price is shown, struck through; otherwise the text is cleared
		// and the flags are set back to anti-aliasing only, which removes any strike-through left
		// by an earlier update.
		if (killDetailBean.getOriginalPrice() > 0f) {
			detailOldPrice.setText(killDetailBean.getOriginalPrice()
					+ getResources().getString(R.string.worthbuy_item_yuan));
			detailOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			detailOldPrice.getPaint().setAntiAlias(true);
		} else {
			detailOldPrice.setText("");
			detailOldPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			detailOldPrice.getPaint().setAntiAlias(true);
		}

		switch (killDetailBean.getStatus()) {
		case 0:
			killBtn.setText("已经结束");
			break;
		case 1:
			killBtn.setText("立即秒杀");
			break;
		case 2:
			killBtn.setText("提醒我");
			break;
		case 3:
			killBtn.setText("抢光啦");
			break;
		default:
			killBtn.setText("抢光啦");
			break;
		}

		// The listener is replaced on every update, so it always reads the bean's current status
		// when clicked.
		killBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (killDetailBean != null) {
					if (killDetailBean.getStatus() == 0) {
						Toast.makeText(KillDetailActivity.this, "对不起，本次秒杀活动已结束",
								Toast.LENGTH_SHORT).show();
					} else if (killDetailBean.getStatus() == 1) {
						HashMap<String, String> clickEventMap = new HashMap<String, String>();
						clickEventMap.put("item_id", String.valueOf(killId));
						UMengCustomClickUtil.umengEventStatic(getApplicationContext(),
								" kill_detail_kill_btn_click", clickEventMap);
						
						String accessKey = psip.getAccessKey();
						// A non-empty access key counts as logged in; without one, the user goes
						// to the login screen.
						if (!StringUtil.isEmpty(accessKey)) {
							// One confirm dialog wrapper is kept, so onActivityResult can update
							// the dialog that is already open. Each new dialog starts with no coupon.
							if (killConfirmDialogWrap == null) {
								killConfirmDialogWrap = new KillConfirmDialogWrap(
										KillDetailActivity.this);
							}
							resetUseCouponIdFromKill();
							killConfirmDialogWrap.showConfirmKillDialog(KillDetailActivity.this,
									inflater, killDetailBean.getTitle(),
									killDetailBean.getPrice());
						} else {
							// 跳转登录页
							Intent intent = new Intent();
							intent.setClass(KillDetailActivity.this, RegisterActivity.class);
							intent.putExtra("action", "login_action");
							startActivity(intent);
						}
					} else if (killDetailBean.getStatus() == 2) {
						Toast.makeText(KillDetailActivity.this, "添加提醒成功～", Toast.LENGTH_SHORT)
								.show();
						// The alarm is set as the list toggles set it, and the flag per kill id lets
						// the lists show the reminder as set.
						KillBean killVo = new KillBean();
						killVo.setId(killId);
						killVo.setTitle(killDetailBean.getTitle());
						killVo.setImg(killDetailBean.getImg());
						killVo.setBeginTime(killDetailBean.getBeginTime());
						AlarmSetUtil.createAlarmWithTime(killVo);
						ProjectSettingInfoPreUtl.getInstance().addShowNotificationWithKillId(
								String.valueOf(killId), true);// 此次秒杀即将开始，提醒
					} else if (killDetailBean.getStatus() == 3) {
						Toast.makeText(KillDetailActivity.this, "对不起，该商品已经抢完啦，请下次努力哦～",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// With a login, the kill result takes priority. Code 1 disables the button while
		// processing; every other state enables it again. Code 2 rebinds it to place the order
		// through startKill(false).
		killBtn.setEnabled(true);
		// Checked again in every update, because the user may have logged in while away.
		if (isLogin()) {
			switch (killDetailBean.getKillResultCode()) {
			case 1:
				killBtn.setText("秒杀处理中");
				killBtn.setEnabled(false);
				break;
			case 2:
				killBtn.setText("立即下单");
				killBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startKill(false);
					}
				});
				break;
			default:
				break;
			}
		}
		updateDescription();
		setDetailNoticeContent();
	}

	/**
	 * Colors fixed character ranges of the notice text taken from the layout, so that text must be
	 * at least 289 characters long. It rebuilds from the view's current text each time, adding new
	 * spans over the same ranges.
	 */
	private void setDetailNoticeContent() {
		SpannableStringBuilder builder = new SpannableStringBuilder(detailNoticeContent.getText()
				.toString());
		setBuidlerSpan(builder, 0, 5);
		setBuidlerSpan(builder, 40, 45);
		setBuidlerSpan(builder, 181, 186);
		setBuidlerSpan(builder, 222, 227);
		setBuidlerSpan(builder, 284, 289);
		detailNoticeContent.setText(builder);
	}

	/**
	 * A new span object is needed for each range, since a span can cover only one range in a
	 * builder.
	 */
	private void setBuidlerSpan(SpannableStringBuilder builder, int start, int end) {
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(
				R.color.app_main_theme_color));
		builder.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private void updateDescription() {
		// Each description item gets view id 10000 + index. Each item after the first shown is laid
		// out BELOW the item shown before it.
		final int tagStartIndex = 10000;
		// A null tag list leaves the container as it was.
		ArrayList<KillTagBean> tags = killDetailBean.getTags();
		if (tags != null) {
			// Only tags with position 0 get a view, so if any tag has another position the child
			// count never equals the tag count and the container is cleared and rebuilt on every
			// update. Views are reused only when the counts match.
			if (detailDescriptionContainer.getChildCount() != tags.size()) {
				detailDescriptionContainer.removeAllViews();
			}
			// Read once before the loop, so in a rebuild pass every shown tag is inflated, and in
			// a reuse pass each view is looked up by its id.
			int descriItemCount = detailDescriptionContainer.getChildCount();
			for (int i = 0; i < tags.size(); i++) {
				KillTagBean tagBean = tags.get(i);
				if (tagBean.getPosition() == 0) {
					RelativeLayout descriptionItem;
					if (descriItemCount != 0) {
						descriptionItem = (RelativeLayout) detailDescriptionContainer
								.findViewById(tagStartIndex + i);
					} else {
						descriptionItem = (RelativeLayout) inflater.inflate(
								R.layout.activity_kill_detail_description_item, null);
						descriptionItem.setId(tagStartIndex + i);
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Example: tags at positions 0, 1, 0 give items with ids 10000 and 10002,
						// and 10002 is placed below 10000.
						if (detailDescriptionContainer.getChildCount() != 0) {
							rlp.addRule(RelativeLayout.BELOW, detailDescriptionContainer.getChildAt(
									detailDescriptionContainer.getChildCount() - 1).getId());
						}
						detailDescriptionContainer.addView(descriptionItem, rlp);
					}
					updateDescriptionItem(tagBean, descriptionItem);
				}
			}
		}
	}

	/**
	 * Sets the item's title, detail and a tag background tinted with the tag's color string.
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
	 */
	private void updateDescriptionItem(KillTagBean tagBean, RelativeLayout descriptionItem) {
		TextView descriptionIndicator = (TextView) descriptionItem
				.findViewById(R.id.kill_detail_description_indicator);
		descriptionIndicator.setText(tagBean.getTitle());
		descriptionIndicator.setBackgroundResource(R.drawable.kill_detail_tag_bg_shape);
		((GradientDrawable) descriptionIndicator.getBackground().mutate()).setColor(Color.parseColor(tagBean
				.getColor()));
		TextView descriptionContent = (TextView) descriptionItem
				.findViewById(R.id.kill_detail_description_content);
		descriptionContent.setText(tagBean.getDetail());
	}

	/**
	 * Asks for the item by id; the request is signed only when an access key is stored. Results
	 * come back through KillDetailRequestWrapDelegateImpl.
	 */
	private void refreshLoadData() {
		boolean isNeedSign = false;
		if (isLogin()) {
			isNeedSign = true;
		}
		CommonRequestWrap killDetailRequest = new CommonRequestWrap(this, "/kills/" + killId, null,
				isNeedSign, new KillDetailRequestWrapDelegateImpl());
		killDetailRequest.getRequest();
	}

	private boolean isLogin() {
		String accessKey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
		if (StringUtil.isEmpty(accessKey)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {// 返回键
			back();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Shared by the title bar's back area and the hardware back key. When the screen was opened
	 * from a notification, the main screen is started with CLEAR_TOP before this one finishes.
	 */
	private void back(){
		if (isFromNotication) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super returns, then the timer is cancelled so no tick touches the views after
		// destroy.
		isDestroying = true;
		resetTimer();
	}

	/*
	 * 秒杀相关代码块
	 */
	private static final int REQEUST_MY_COUPONS_CODE = 1000;
	/* 上次秒杀选择使用的优惠券信息，如果没有使用优惠券则为0 */
	private int useCouponIdFromKill;

	/**
	 * Handles the coupon picker's result. A positive amount with a positive id updates the open
	 * confirm dialog and keeps that id; any other result, including a missing intent, restores the
	 * plain price and sets the id back to 0. A canceled result changes nothing. It relies on
	 * killConfirmDialogWrap being created, which happens before the dialog can open the picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQEUST_MY_COUPONS_CODE && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				float couponSelected = data.getFloatExtra("my_coupon_number_selected_for_kill",
						0);
				setUseCouponIdFromKill(data.getIntExtra("my_coupon_id_selected_for_kill", -1));
				if (couponSelected > 0 && getUseCouponIdFromKill() > 0) {
					killConfirmDialogWrap.updateConfirmKillDialog(couponSelected,
							getUseCouponIdFromKill(), killDetailBean.getPrice());
					return;
				}
			}
			killConfirmDialogWrap.resetConfirmKillDialogGoodPrice(killDetailBean.getPrice());
			resetUseCouponIdFromKill();
		}
	}

	@Override
	public ShareBean getShareBean(int shareTo) {
		return ShareUtil.generateKillShareBean(shareTo, killDetailBean.getTitle(),
				killDetailBean.getImg());
	}

	public int getUseCouponIdFromKill() {
		return useCouponIdFromKill;
	}

	public void setUseCouponIdFromKill(int useCouponIdFromKill) {
		this.useCouponIdFromKill = useCouponIdFromKill;
	}

	private void resetUseCouponIdFromKill() {
		useCouponIdFromKill = 0;
	}

	/**
	 * Called from the confirm dialog; the extra marks the request as coming from a purchase, and
	 * the answer returns through onActivityResult with this request code.
	 */
	@Override
	public void startMyCouponsActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MyCouponsActivity.class);
		intent.putExtra("my_coupons_from_kill", true);
		startActivityForResult(intent, REQEUST_MY_COUPONS_CODE);
	}

	/**
	 * Only calls super, so a new intent does not change killId or the notification flag.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Each call makes a new result dialog and passes the chosen coupon id, then clears that id, so
	 * a later purchase does not reuse the coupon unless it is picked again. The order-now button
	 * calls it with false.
	 */
	@Override
	public void startKill(final boolean isNeedStartSecKill) {
		KillResultDialogWrap killResultWrap = new KillResultDialogWrap(this, handler, inflater);
		killResultWrap.startKill(isNeedStartSecKill, killDetailBean.getId(),
				getUseCouponIdFromKill());
		resetUseCouponIdFromKill();
	}

	/**
	 * Connects the detail request to this activity: it sets the refreshing flag, stores and shows
	 * the loaded bean, and ends the pull-to-refresh state.
	 */
	private class KillDetailRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {
		@Override
		public void requestServerStart(ProgressDialog progressDialog) {
			isRefreshing = true;
		}

		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			if (responseBody != null) {
				// A null response object keeps null in the field, and the screen is then not
				// redrawn.
				killDetailBean = (KillDetailBean) responseBody.getResponseObject();
				if (killDetailBean != null) {
					updateView();
				}
			}
		}

		/**
		 * Runs after success or failure alike, so the pull indicator always stops and refreshing
		 * can start again.
		 */
		@Override
		public void requestServerEnd(ProgressDialog progressDialog) {
			if (contentScrollView != null) {
				contentScrollView.onRefreshComplete();
			}
			isRefreshing = false;
		}
	}

}
