package com.symerio.androidviewpagerwithtablinelibrary.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerio.androidviewpagerwithtablinelibrary.R;

/**
 * 标题栏：一行平分宽度的标题，当前页标题下画一条下划线，下划线随页面滑动而移动
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private Paint linePaint = new Paint();
    private int lineHeight;
    private int maxPadding;
    // 标题栏总宽度，0表示占满控件宽度
    private int notFullScreenWidth;
    private int scrollPosition;
    private float scrollOffset;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setWillNotDraw(false);
        linePaint.setColor(getResources().getColor(R.color.view_pager_with_tab_line_under_line_color));
        lineHeight = getResources().getDimensionPixelSize(R.dimen.view_pager_with_tab_line_title_line_height);
        maxPadding = getResources().getDimensionPixelSize(R.dimen.view_pager_with_tab_line_title_vertical_max_padding);
    }

    /* 标题栏不占满屏幕宽度时，设置标题栏的总宽度(px)，各标题平分该宽度并居中 */
    public void setNotFullScreenWidth(int width) {
        notFullScreenWidth = width;
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /* 按适配器的getPageTitle重建标题 */
    public void notifyDataSetChanged() {
        removeAllViews();
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            TextView titleView = (TextView) inflater.inflate(R.layout.view_pager_tab_title_view, this, false);
            titleView.setText(adapter.getPageTitle(i));
            final int index = i;
            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            LayoutParams lp = notFullScreenWidth > 0
                    ? new LayoutParams(notFullScreenWidth / count, LayoutParams.MATCH_PARENT)
                    : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            addView(titleView, lp);
        }
        selectTab(mViewPager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        selectTab(item);
    }

    private void selectTab(int item) {
        scrollPosition = item;
        scrollOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0 || scrollPosition >= getChildCount()) {
            return;
        }
        // 下划线宽度为当前标题文字宽度，位于文字下方至多maxPadding处，不超出控件底部
        TextView tab = (TextView) getChildAt(scrollPosition);
        float lineWidth = tab.getPaint().measureText(tab.getText().toString());
        float center = tab.getLeft() + tab.getWidth() / 2f + scrollOffset * tab.getWidth();
        float textBottom = getHeight() / 2f + tab.getLineHeight() / 2f;
        float top = Math.min(getHeight() - lineHeight, textBottom + maxPadding);
        canvas.drawRect(center - lineWidth / 2, top, center + lineWidth / 2, top + lineHeight, linePaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
