/*
 * Shows a tab strip over a pager of category pages. Once the activity is created, it requests
 * "/categories", and only when the response holds at least one category does initView inflate the
 * pager, set a TabPageIndicatorAdapter on it and bind the tab strip. Each page is a
 * FragmentWorthBuyContent built with the category id, its position and a flag saying whether it
 * should load from the network. That flag comes from isPageReloadedMap, which the page-change
 * listener fills with each position the pager comes to rest on.
 */
package com.symerio.miaosha.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.symerio.androidviewpagerwithtablinelibrary.indicator.TabPageIndicator;
import com.symerio.miaosha.R;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrap;
import com.symerio.miaosha.base.loopj.requestinstance.CommonRequestWrapDelegateAbstractImpl;
import com.symerio.miaosha.bean.WorthBuyCategoryBean;
import com.symerio.miaosha.bean.base.CommonResponseBody;
import com.symerio.miaosha.fragment.worthbuy.FragmentWorthBuyContent;

import java.util.HashMap;
import java.util.List;

public class FragmentWorthBuy extends Fragment {

	private View mainView;
	private TabPageIndicator tabTitleView;
	private ViewPager viewPager;

	/**
	 * Index of the page the pager last rested on; it starts at 0, so page 0 is recorded only when
	 * the user returns to it from another page.
	 */
	private int currViewPagerIndex = 0;

	private List<WorthBuyCategoryBean> categories;

	/**
	 * Used as a set of page positions; only the keys are read, and each value equals its key.
	 */
	private HashMap<Integer, Integer> isPageReloadedMap = new HashMap<Integer, Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.fragment_worth_buy, null);

		if (isActivityAttached()) {

			TextView title = (TextView) mainView.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.worthbuy_main_title));
		}

		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isActivityAttached()) {
			RequestParams params = new RequestParams();
			CommonRequestWrap categoriesRequest = new CommonRequestWrap(getAttachActivity(), "/categories", params, false, new CatesRequestWrapDelegateImpl());
			categoriesRequest.getRequest();
		}
	}

	private void initView() {
		if (isActivityAttached()) {

			LinearLayout contentParent = (LinearLayout) mainView.findViewById(R.id.content_parent);
			// Clearing first means that a repeated successful response replaces the pager instead
			// of adding a second one.
			contentParent.removeAllViews();
			View worthBuyContent = LayoutInflater.from(getAttachActivity()).inflate(R.layout.fragment_worth_buy_content, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			contentParent.addView(worthBuyContent, lp);

			// The child fragment manager makes the page fragments belong to this fragment rather
			// than to the activity.
			FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getChildFragmentManager());

			viewPager = (ViewPager) worthBuyContent.findViewById(R.id.view_pager);
			viewPager.setAdapter(adapter);

			tabTitleView = (TabPageIndicator) mainView.findViewById(R.id.tab_title_view);
			tabTitleView.setViewPager(viewPager);
			tabTitleView.setOnPageChangeListener(new PageChangeListener());

		}
	}

	// true while the page at this position has not been settled on yet and still needs loading
	private boolean isPageNeedLoad(int position) {
		return !isPageReloadedMap.containsKey(position);
	}

	private boolean isActivityAttached() {
		return isAdded();
	}

	private Activity getAttachActivity() {
		// Returns null when detached, so callers check isActivityAttached before using it.
		return isAdded() ? getActivity() : null;
	}

	private class CatesRequestWrapDelegateImpl extends CommonRequestWrapDelegateAbstractImpl {

		@Override
		public void requestServerSuccess(CommonResponseBody responseBody) {
			// A null or empty list leaves the screen with only its title and no pager.
			categories = (List<WorthBuyCategoryBean>) responseBody.getResponseObject();
			if (categories != null && categories.size() > 0) {
				initView();
			}
		}
	}

	private class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			bundle.putInt("worth_buy_fragment_cid", categories.get(position).getId());
			bundle.putInt("worth_buy_fragment_position", position);
			// For example, once the user swipes to page 2 and it comes to rest, position 2 is in
			// the map, so a later re-creation of that page receives false.
			bundle.putBoolean("is_curPage_need_Load_data_fromNetWork", isPageNeedLoad(position));
			return FragmentWorthBuyContent.newInstance(bundle);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// With getCount equal to the list size, the modulo always leaves position unchanged.
			return categories.get(position % categories.size()).getTitle();
		}

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page fragment is removed rather than only detached, so getItem builds a new one
			// when the page returns; that is when the load flag above is read.
			FragmentManager manager = ((Fragment) object).getFragmentManager();
			if (manager != null) {
				FragmentTransaction trans = manager.beginTransaction();
				trans.remove((Fragment) object);
				trans.commit();
			}
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			int index = viewPager.getCurrentItem();
			// A position is recorded only when scrolling stops on a page other than the one last
			// recorded.
			if (state == ViewPager.SCROLL_STATE_IDLE && currViewPagerIndex != index) {
				currViewPagerIndex = index;
				isPageReloadedMap.put(currViewPagerIndex, currViewPagerIndex);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}

	}

}
