package com.symerio.miaosha.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Image pager whose pages take their own clicks. It sits inside scrolling lists, so on touch down
 * it asks its parents not to take the gesture; a horizontal swipe then pages instead of moving the
 * list, and a tap reaches the page's click listener.
 */
public class ItemClickableViewPager extends ViewPager {

    public ItemClickableViewPager(Context context) {
        super(context);
    }

    public ItemClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }
}
