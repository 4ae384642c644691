/*
 * Pages through full-screen images whose URLs and starting index arrive as intent extras. Each
 * page is a PhotoListViewerFragment built from one URL and its position. currViewPagerIndex tracks
 * the shown page and drives an "n/total" counter, refreshed when scrolling settles and after state
 * restore. onCreate reads the intent before building the pager because the adapter and the counter
 * use imageUrlArray and the start index. Resume and pause are reported to Umeng analytics, and
 * both the back key and the fragment's menu callback finish the activity.
 */
package com.symerio.miaosha.activity.photoviewer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.symerio.miaosha.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 大图查看界面
 *
 */
public class PhotoListViewerActivitiy extends FragmentActivity implements PhotoListViewerFragment.SelectedImageShowFragmentDelegate{
	private PhotoListPagerAdapter imgListPagerAdapter;
	private ViewPager imgListViewPager;
	private int currViewPagerIndex;

	/**
	 * Set only when the "extra_selected_images" extra is present; the adapter and the counter read
	 * its length without a null check.
	 */
	private String[] imageUrlArray;
	private TextView viewPagerScrollIndex;
	/**
	 * Extra key for the zero-based index of the first page shown.
	 */
	public final static String EXTRA_SHOW_IMG_INDEX = "extra_show_img_index";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list_viewer);
		initIntentData();
		initMenu();
		initPhotoListViewPager();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The pager has put back the page shown before the activity was recreated.
		currViewPagerIndex = imgListViewPager.getCurrentItem();
		updateTopMenuTitle();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 初始化传过来的参数
	 */
	private void initIntentData() {
		Intent data = getIntent();
		if (data != null) {
			if (data.hasExtra("extra_selected_images")) {
				imageUrlArray = data.getStringArrayExtra("extra_selected_images");
			}
			if (data.hasExtra(EXTRA_SHOW_IMG_INDEX)) {
				// Without this extra the index stays 0, showing the first image.
				currViewPagerIndex = data.getIntExtra(EXTRA_SHOW_IMG_INDEX, 0);
			}
		
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// After finishing on the back key this returns false, so the event is not reported as
		// handled; other keys go to the superclass.
		boolean isExit = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			back();
			isExit = false;
		}else{
			isExit = super.onKeyDown(keyCode, event); 
		}
		return isExit;
	} 
	

	private void back(){
		finish();
	}
	

	private void initPhotoListViewPager() {
		imgListPagerAdapter = new PhotoListPagerAdapter(getSupportFragmentManager());
		imgListViewPager = (ViewPager)findViewById(R.id.pager);
		imgListViewPager.setAdapter(imgListPagerAdapter);
		// The start page is set before the listener is attached, so the counter for the first page
		// is set by the final updateTopMenuTitle call.
		imgListViewPager.setCurrentItem(currViewPagerIndex);
		imgListViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The counter changes only once scrolling is idle and the page really changed. For
				// example, swiping from index 0 to 1 of five images shows "2/5" when the swipe
				// stops, not during the drag.
				int index = imgListViewPager.getCurrentItem();
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (currViewPagerIndex != index) {
						currViewPagerIndex = index;
						updateTopMenuTitle();
					}
				}
			}
		});
		updateTopMenuTitle();
	}


	public String getCurrentShowVo() {
		int index = imgListViewPager.getCurrentItem();
		// Returns the URL of the page now shown.
		return imageUrlArray[index];
	}

	public int getCurrentShowPosition() {
		return imgListViewPager.getCurrentItem();
	}


	private void initMenu() {
		viewPagerScrollIndex = (TextView)findViewById(R.id.confirm_selected_image_thumbnial_title);
	}

	private void updateTopMenuTitle() {
		// One-based position over the total, e.g. index 2 of 5 images shows "3/5".
		viewPagerScrollIndex.setText((currViewPagerIndex + 1) + "/" + imageUrlArray.length);
	}

	@Override
	public void operationMenu() {
		back();
		return;
	}

	private class PhotoListPagerAdapter extends FragmentStatePagerAdapter {
		public PhotoListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object){
			// POSITION_NONE makes the pager treat every page as removed on a data change and
			// rebuild its fragments.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			args.putString("extra_selected_image_url", imageUrlArray[position]);
			args.putInt("extra_selected_image_position", position);
			return PhotoListViewerFragment.newInstance(args);
		}

		@Override
		public int getCount() {
			return imageUrlArray.length;
		}
		
		@Override
		public Parcelable saveState(){
			// Returning null means the adapter keeps no fragment states when the activity is
			// recreated.
			return null;
		}
	}
}
