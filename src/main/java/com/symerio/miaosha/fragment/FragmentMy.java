/*
 * Builds the account tab: a header that shows either a login prompt or the signed-in user's avatar
 * and nickname, plus menu rows for wallet, coupons, cash-back orders, invites, a help page and
 * feedback. Login state comes from the stored access key, while the displayed profile is a
 * MineBean kept in UserInfoPreUtil. Every onResume, and every successful return from the login
 * screen, calls refreshUserDetail. That either fetches "/mine" and redraws the header from the
 * stored result, or resets the header to its logged-out form. Most rows send a logged-out user to
 * the login screen instead of their own page.
 */
package com.symerio.miaosha.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.message.MessageCenterActivity;
import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.MineBean;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.fragment.kill.KillHelpActivity;
import com.symerio.miaosha.fragment.login.RegisterActivity;
import com.symerio.miaosha.fragment.my.InviteFriendActivity;
import com.symerio.miaosha.fragment.my.MyCouponsActivity;
import com.symerio.miaosha.fragment.my.MyWalletActivity;
import com.symerio.miaosha.fragment.my.OrdersActivity;
import com.symerio.miaosha.fragment.my.SettingActivity;
import com.symerio.miaosha.global.UMengCustomClickUtil;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.miaosha.util.sp.UserInfoPreUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class FragmentMy extends Fragment {
	
	/**
	 * Request code that startLoginView passes to startActivityForResult; onActivityResult only
	 * reacts to results carrying this code.
	 */
	private static final int REQUEST_LOGIN_ACTION_CODE = 6666;

	/**
	 * Root view inflated in onCreateView; every lookup helper below searches inside it, so none of
	 * them may run before onCreateView.
	 */
	private View mainView;
	
	/**
	 * Store of the cached profile, phone and invite URL; it is assigned in onCreateView and read
	 * by the header, invite and feedback code.
	 */
	private UserInfoPreUtil psip;
	/**
	 * Created anew on each feedback click and then read by setSuggestUserInfo, so that method
	 * depends on this field having been set first.
	 */
	private FeedbackAgent agent;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// 登录完 返回的时候 可能需要刷新下值
		refreshUserDetail();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fetched before initViews because a logged-in header is filled from this store during
		// initViews.
		psip = UserInfoPreUtil.getInstance();
		mainView = inflater.inflate(R.layout.fragment_my, null);
		initViews();
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews() {
		if (mainView == null) {
			return;
		}
		
		initTopBar();
		initiMyWalletItem();
		initiMyCouponItem();
		initShowToReturnItem();
		initInviteFriendItem();
		initQuestionItem();
		initSuggestItem();
		
		// header
		if (isLogin()) {
			// Draws the header from the cached profile at once; the network refresh triggered from
			// onResume replaces it later.
			updateHeaderUserInfoView();
		} else {
			// When logged out, the login click is attached to the layout's head_view, whereas
			// resetHeaderUserInfoView attaches it to the header it inflates itself.
			View headerView = mainView.findViewById(R.id.head_view);
			headerView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startLoginView();
				}
			});
		}
		
	}
	
	/**
	 * 标题栏
	 */
	private void initTopBar() {
		TextView title = (TextView) mainView.findViewById(R.id.title);
		title.setText(R.string.fragment_my_title);
		
		ImageButton settingImageView = (ImageButton) mainView.findViewById(R.id.imageView_left);
		settingImageView.setImageResource(R.drawable.btn_setting_default);
		settingImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});
		
		ImageButton messageImageView = (ImageButton) mainView.findViewById(R.id.imageView_right);
		messageImageView.setImageResource(R.drawable.btn_message_default);
		messageImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MessageCenterActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 刷新用户的header信息  (目前就登陆时更新头像信息)
	 */
	private void updateHeaderUserInfoView() {
		// Emptying the container first stops repeated refreshes from stacking one header on top of
		// another.
		RelativeLayout headerContainer = (RelativeLayout) mainView.findViewById(R.id.header_container);
		headerContainer.removeAllViews();
		
		View loginedHeader = LayoutInflater.from(getAttachActivity()).inflate(R.layout.fragment_my_header_login, null);
		
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headerContainer.addView(loginedHeader, lp);
		
		// 更新数据
		MineBean mb = psip.getUserInfo();
		
		ImageView imageView = (ImageView) loginedHeader.findViewById(R.id.avater);
		ImgLoadUtil.displayImage(mb.getAvatar(), imageView);
		
		TextView nicknameTV = (TextView) loginedHeader.findViewById(R.id.nickname);
		nicknameTV.setText(mb.getNickname());
		
		TextView balanceTV = (TextView) getMyWalletItemView().findViewById(R.id.item_detail);
		// The balance gets a yuan suffix by string concatenation, so a balance of 12.5 reads
		// "12.5元".
		balanceTV.setText(mb.getBalance() + "元");
		
		// The cash-back total goes into the same item_detail slot, but in the cash-back row.
		TextView showToReturnTV = (TextView) getShowToReturnItemView().findViewById(R.id.item_detail);
		showToReturnTV.setText(mb.getTotalCashBack() + "元");
	}
	
	/**
	 * 重置用户信息部分
	 */
	private void resetHeaderUserInfoView() {
		// Mirror of updateHeaderUserInfoView for the logged-out state: swaps in the default header
		// with a login click and blanks both amount fields so a previous user's figures do not
		// stay on screen.
		RelativeLayout headerContainer = (RelativeLayout) mainView.findViewById(R.id.header_container);
		headerContainer.removeAllViews();
		
		View defaultHeader = LayoutInflater.from(getAttachActivity()).inflate(R.layout.fragment_my_header, null);
		
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headerContainer.addView(defaultHeader, lp);
		
        defaultHeader.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startLoginView();
			}
		});
		
		// 重置数据 // clear data
		((TextView) getMyWalletItemView().findViewById(R.id.item_detail)).setText("");
		((TextView) getShowToReturnItemView().findViewById(R.id.item_detail)).setText("");
	}
	
	/**
	 * 设置item控件中的标题
	 */
	private void setItemViewTitle(View itemView, int resId) {
		TextView itemTitle = (TextView) itemView.findViewById(R.id.item_title);
		itemTitle.setText(resId);
	}
	
	private void setItemViewIcon(View itemView, int resId) {
		ImageView itemIcon = (ImageView) itemView.findViewById(R.id.item_icon);
		// The icon is applied as the view's background, not as its image source.
		itemIcon.setBackgroundResource(resId);
	}
	
	/**
	 * 是否登陆
	 */
	private boolean isLogin() {
		// Login is judged only by the access key saved in project settings, not by the cached
		// profile; an empty key means logged out.
		String accessKey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
		
		return !StringUtil.isEmpty(accessKey);
	}

	private View getMyWalletItemView() {
		return mainView.findViewById(R.id.mywallet_item);
	}
	
	private View getShowToReturnItemView() {
		return mainView.findViewById(R.id.show_to_return_item);
	}
	
	/**
	 * 启动登陆动作
	 */
	private void startLoginView() {
		// Skips the launch when the fragment is not added, since getAttachActivity would then
		// return null and the intent would have no context.
		if (isActivityAttached()) {
			Intent intent = new Intent();
			intent.setClass(getAttachActivity(), RegisterActivity.class);
			// Tags the request with action "login_action" for RegisterActivity.
			intent.putExtra("action", "login_action");
			startActivityForResult(intent, REQUEST_LOGIN_ACTION_CODE);
		}
	}
	
	private void initiMyWalletItem() {
		View myWallet = getMyWalletItemView();
		setItemViewTitle(myWallet, R.string.fragment_my_mywallet_title);
		setItemViewIcon(myWallet, R.drawable.my_wallet_icon);
		
		myWallet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isActivityAttached()) {
					// The click is logged before the login check, so taps by logged-out users are
					// counted too.
					UMengCustomClickUtil.umengEventStatic(getAttachActivity(), "home_my_wallet_click");
					
					if (isLogin()) {
						// 我的钱包页面
						Intent intent = new Intent();
						intent.setClass(getAttachActivity(), MyWalletActivity.class);
						startActivity(intent);
					} else {
						startLoginView();
					}
				}
			}
		});
	}
	
	private void initiMyCouponItem() {
		View myCoupon = mainView.findViewById(R.id.mycoupon_item);
		setItemViewTitle(myCoupon, R.string.fragment_my_mycoupon_title);
		setItemViewIcon(myCoupon, R.drawable.my_coupon_icon);
		
		myCoupon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isActivityAttached()) {
					if (isLogin()) {
						// 我的优惠券页面
						Intent entryIntent = new Intent();
						entryIntent.setClass(getActivity(), MyCouponsActivity.class);
						startActivity(entryIntent);
					} else {
						startLoginView();
					}
				}
			}
		});
	}
	
	/**
	 * 我要返现item
	 */
	private void initShowToReturnItem() {
		View showToReturn = getShowToReturnItemView();
		setItemViewTitle(showToReturn, R.string.fragment_my_show2return_title);
		setItemViewIcon(showToReturn, R.drawable.show_order_icon);
		
		showToReturn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isActivityAttached()) {
					UMengCustomClickUtil.umengEventStatic(getAttachActivity()
							, " home_my_showorder_cash_back_click");
					if (isLogin()) {
						// 打开我的订单页面的第二页
						Intent entryIntent = new Intent();
						// Index 1 selects which page of the orders screen this row opens.
						entryIntent.putExtra("order_cur_show_page_index", 1);
						entryIntent.setClass(getActivity(), OrdersActivity.class);
						startActivity(entryIntent);
					} else {
						startLoginView();
					}
				}
			}
		});
	}
	
	/**
	 * 邀请好友
	 */
	private void initInviteFriendItem() {
		View inviteFriend = mainView.findViewById(R.id.invite_friend_item);
		setItemViewTitle(inviteFriend, R.string.invite_user_setting_title);
		setItemViewIcon(inviteFriend, R.drawable.add_friend_icon);
		
		inviteFriend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isActivityAttached()) {
					if (isLogin()) {
						// 邀请好友页面
						Intent inviteIntent = new Intent();
						inviteIntent.setClass(getActivity(), InviteFriendActivity.class);
						// The invite URL is read from psip at click time, not when the row is set
						// up.
						inviteIntent.putExtra("invite_friend_url", 
								psip.getUserInviteFriendUrl());
						startActivity(inviteIntent);
					} else {
						startLoginView();
					}
				}
			}
		});
	}
	
	/**
	 * 常见问题
	 */
	private void initQuestionItem() {
		View question = mainView.findViewById(R.id.question_item);
		setItemViewTitle(question, R.string.question_setting_title);
		setItemViewIcon(question, R.drawable.question_icon);
		
		question.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This row has no login check; the help page opens for every user.
				if (isActivityAttached()) {
					// 用于查看常见问题的webView
					Intent intent = new Intent();
					intent.setClass(getAttachActivity(), KillHelpActivity.class);
					
					intent.putExtra("kill_help_activity_view_title", "常见问题");
					intent.putExtra("kill_help_activity_load_url", "http://api.shop.example/static/page/QA.html");
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 使用友盟中的意见反馈功能
	 */
	private void initSuggestItem() {
		View suggest = mainView.findViewById(R.id.suggest_item);
		setItemViewTitle(suggest, R.string.suggest_setting_title);
		setItemViewIcon(suggest, R.drawable.suggestion_icon);
		
		suggest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isActivityAttached()) {
					UMengCustomClickUtil.umengEventStatic(getAttachActivity()
							, " home_my_kill_feedback_click");
					// A fresh agent per click; audio feedback is turned off and contact info is
					// filled in before the feedback screen opens, since startFeedbackActivity
					// comes last.
					agent = new FeedbackAgent(getAttachActivity());
					agent.closeAudioFeedback();
					setSuggestUserInfo();
					agent.startFeedbackActivity();
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both conditions must hold; a cancelled login or any other request code leaves the screen
		// alone, and the onResume that follows refreshes it anyway.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_LOGIN_ACTION_CODE) {
			Toast.makeText(getAttachActivity(), "登录成功", Toast.LENGTH_SHORT).show();
			refreshUserDetail();
		}
	}
	
	/**
	 * 刷新我的资料
	 */
	private void refreshUserDetail() {
		if (isActivityAttached()) {
			if (isLogin()) {
				// 请求我的用户信息
				RequestParams params = new RequestParams();
				// Builds a GET to "/mine" with no parameters; the reply arrives asynchronously in
				// MineRequestWrapDelegateImpl rather than here.
				CommonRequestWrap mineRequest = new CommonRequestWrap(getAttachActivity(), "/mine", 
						params, true, new MineRequestWrapDelegateImpl());
				mineRequest.getRequest();
			} else {
				// 重置用户信息部分
				resetHeaderUserInfoView();
			}
		}
	}
	
	/**
	 * Handles a successful "/mine" reply by casting its response object to MineBean, saving it and
	 * redrawing the header.
	 */
	private class MineRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {
		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			// The reply can arrive after the fragment has been detached, so views are only touched
			// while it is still added.
			if (isActivityAttached()) {
				// 更新我和头像信息
				MineBean mb = (MineBean) responseBody.getResponseObject();
				
				// Saved before the redraw because updateHeaderUserInfoView reads the profile back
				// from psip, not from this local variable.
				psip.addUserInfo(mb);
				updateHeaderUserInfoView();
			}
		}
	}
	
	private void setSuggestUserInfo() {
		// Starts from any user info and contact map the agent already holds, so only the "phone"
		// entry is replaced and other contacts survive.
		UserInfo info = agent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		
		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		contact.put("phone", psip.getUserPhone());
		info.setContact(contact);
		
		info.setAgeGroup(1);
		info.setGender("male");
		
		agent.setUserInfo(info);
	}
	
	private boolean isActivityAttached() {
    	// Attached means added to an activity; every click handler and the network callback checks
    	// this before using the activity.
    	return isAdded();
    }
    
    private Activity getAttachActivity() {
    	// Returns null when the fragment is not added, so callers that build intents or inflaters
    	// guard with isActivityAttached first.
    	Activity activity = null;
    	
    	if (isAdded()) {
    		activity = getActivity();
    	}
    	
    	return activity;
    }

}
