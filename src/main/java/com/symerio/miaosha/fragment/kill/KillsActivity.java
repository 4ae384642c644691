/*
 * Shows the kill hall as a ViewPager with three tabs. TYPES and TITLES are parallel arrays, so the
 * page at index i asks for TYPES[i] and is titled TITLES[i]. The adapter builds each page's
 * fragment from a bundle that carries its type, and the tab indicator is bound to the pager and
 * then moved to the middle page.
 */
package com.symerio.miaosha.fragment.kill;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.symerio.androidviewpagerwithtablinelibrary.indicator.TabPageIndicator;
import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseFragmentActivity;

/**
 * 秒杀大厅：已结束、今日秒杀、明日预告三页，每页一个FragmentKillsContent
 */
public class KillsActivity extends TopBarBaseFragmentActivity {

    /* 各页的/kills请求类型，顺序即页序 */
    public static final String[] TYPES = new String[] { "ended", "today", "tomorrow" };
    /**
     * Must keep the length and order of TYPES, because getCount uses TYPES.length while
     * getPageTitle indexes this array.
     */
    private static final String[] TITLES = new String[] { "已结束", "今日秒杀", "明日预告" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new KillsPagerAdapter(getSupportFragmentManager()));

        TabPageIndicator tabTitleView = (TabPageIndicator) findViewById(R.id.tab_title_view);
        tabTitleView.setViewPager(viewPager);
        // 默认打开今日秒杀
        tabTitleView.setCurrentItem(1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kills;
    }

    @Override
    protected String getViewTitle() {
        return "秒杀大厅";
    }

    private class KillsPagerAdapter extends FragmentPagerAdapter {

        public KillsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Each page gets its type under the key "arg". For position 1 that is "today", the
            // page the indicator opens on.
            bundle.putString("arg", TYPES[position]);
            return FragmentKillsContent.newInstance(bundle);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            // Three pages, one per entry in TYPES.
            return TYPES.length;
        }
    }
}
