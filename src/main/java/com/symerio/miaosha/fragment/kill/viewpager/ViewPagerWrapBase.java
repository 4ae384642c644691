/*
 * Gives the image-pager wrappers a common base: subclasses supply a page count and a URL for each
 * page. The default adapter turns each position into a centre-cropped ImageView loaded from that
 * URL. It keeps PagerAdapter's default item position, so notifyDataSetChanged leaves existing
 * pages as they are.
 */
package com.symerio.miaosha.fragment.kill.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.widget.ItemClickableViewPager;

public abstract class ViewPagerWrapBase {

    /**
     * Used to build each page's ImageView; the subclasses assign it in their constructors, before
     * any adapter exists.
     */
    protected Context context;

    public abstract int getAdapterCount();

    public abstract String getImgUrl(int position);

    protected void viewPagerSetAdapter(ItemClickableViewPager mViewPager) {
        mViewPager.setAdapter(new FragmentRecommendPagerAdapter());
    }

    private class FragmentRecommendPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getAdapterCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView, so the identity check matches a view to
            // its page.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView img = new ImageView(context);
            img.setTag(position);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImgLoadUtil.displayImage(getImgUrl(position), img);

            ((ViewPager) container).addView(img);
            return img;
        }
    }
}
