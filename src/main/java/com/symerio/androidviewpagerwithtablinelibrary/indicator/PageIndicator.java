/*
 * Contract for a page indicator that listens to page changes, binds to a ViewPager and accepts one
 * more page-change listener.
 */
package com.symerio.androidviewpagerwithtablinelibrary.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

}
