/*
 * Shows the show-order module as a two-page ViewPager, featured and latest, with a tab indicator
 * and a publish button. onCreateView only inflates and keeps the root view. onActivityCreated then
 * builds the header button, the adapter and the indicator, but only while the fragment is added.
 * Tapping publish records an analytics event, then opens the publish screen if a stored access key
 * exists and the login screen if it does not. The adapter builds a new child fragment for each
 * position and removes it from its manager when the pager destroys that page.
 */
package com.symerio.miaosha.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.symerio.androidviewpagerwithtablinelibrary.indicator.TabPageIndicator;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.RefreshingListBaseFragment;
import com.symerio.miaosha.activity.showorder.PublishOrderActivity;
import com.symerio.miaosha.fragment.login.RegisterActivity;
import com.symerio.miaosha.fragment.showorder.FragmentShowOrderFeaturedContent;
import com.symerio.miaosha.fragment.showorder.FragmentShowOrderLatestContent;
import com.symerio.miaosha.global.UMengCustomClickUtil;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;

/**
 * 新版晒单模块Fragment， 采用Viewpager+PageIndicator显示两个子列表 <li>精选晒单</li> <li>最新晒单</li>
 *
 */
public class FragmentShowOrderNew extends Fragment {
	/**
	 * Tab titles; their count also sets the number of pages.
	 */
	private static final String[] TITLE = new String[] { "精选", "最新" };
	private ViewPager viewPager;
	private TabPageIndicator tabTitleView;

	private View mainView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without a parent, so the container's layout params are not applied;
		// mainView is kept for the lookups in initView and initHeaderView.
		mainView = inflater.inflate(R.layout.fragment_show_order_new, null);
		return mainView;
	}

	/**
	 * 初始化发布晒物按钮
	 */
	private void initHeaderView() {
		ImageButton showOrderImageView = (ImageButton) mainView.findViewById(R.id.public_btn);
		showOrderImageView.setImageResource(R.drawable.btn_showorder_default);
		showOrderImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isActivityAttached()) {
					UMengCustomClickUtil.umengEventStatic(getAttachActivity(), "home_showorder_publish_click");
					// A non-empty stored access key is taken as logged in.
					String accessKey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
					if (!StringUtil.isEmpty(accessKey)) {
						Intent entryIntent = new Intent();
						entryIntent.setClass(FragmentShowOrderNew.this.getAttachActivity(), PublishOrderActivity.class);
						// Request code 1 marks the result coming back from the publish screen.
						startActivityForResult(entryIntent, 1);
					} else {
						Intent intent = new Intent();
						intent.setClass(getAttachActivity(), RegisterActivity.class);
						intent.putExtra("action", "login_action");
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		if (isActivityAttached()) {
			initHeaderView();
			// The child fragment manager makes the page fragments belong to this fragment rather
			// than to the activity.
			FragmentPagerAdapter mAdapter = new TabPageIndicatorAdapter(getChildFragmentManager());
			viewPager = (ViewPager) mainView.findViewById(R.id.view_pager);
			viewPager.setAdapter(mAdapter);

			tabTitleView = (TabPageIndicator) mainView.findViewById(R.id.tab_title_view);
			// The indicator gets a fixed width from resources instead of the full screen width.
			tabTitleView.setNotFullScreenWidth(getResources().getDimensionPixelSize(R.dimen.title_view_custom_width));
			// This is called after setAdapter so the indicator can read the titles and the count
			// from the adapter.
			tabTitleView.setViewPager(viewPager);
		}
	}

	private boolean isActivityAttached() {
		return this.isAdded();
	}

	private Activity getAttachActivity() {
		// Returns null when detached; the click handler checks isActivityAttached before it calls
		// this.
		return this.isAdded() ? getActivity() : null;
	}

	/**
	 * TabPageIndicator适配器
	 *
	 */
	private class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gets the featured list with cid 2, position 0 and the network-load flag
			// set. Every other position, which here means only 1, gets the latest list with no
			// arguments.
			RefreshingListBaseFragment fragment = null;
			switch (position) {
			case 0:
				Bundle bundle = new Bundle();
				bundle.putInt("worth_buy_fragment_cid", 2);
				bundle.putInt("worth_buy_fragment_position", 0);
				bundle.putBoolean("is_curPage_need_Load_data_fromNetWork", true);
				fragment = FragmentShowOrderFeaturedContent.newInstance(bundle);
				break;
			default:
				fragment = FragmentShowOrderLatestContent.newInstance(null);
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLE[position];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The fragment is removed rather than detached, so returning to the page makes the
			// pager call getItem again and build a new fragment.
			FragmentManager fragmentManager = ((Fragment) object).getFragmentManager();
			// 当切换的时候,在这里清除掉原来的fragment视图
			if (fragmentManager != null) {
				FragmentTransaction transAction = fragmentManager.beginTransaction();
				transAction.remove((Fragment) object);
				transAction.commit();
			}
		}

	}
}
