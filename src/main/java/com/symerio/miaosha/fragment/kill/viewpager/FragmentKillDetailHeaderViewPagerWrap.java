/*
 * Shows a swipeable gallery of square images from an array of paths, where tapping a page opens a
 * photo viewer at that page's index. initViewPager must run first, because it finds the pager and
 * sets its height. updateViewPager then stores the paths and either refreshes the existing adapter
 * or installs one. The private adapter replaces the base class's default adapter. It reads the
 * page count and URLs through getAdapterCount and getImgUrl, so every rebuild sees the latest
 * picsPath array.
 */
package com.symerio.miaosha.fragment.kill.viewpager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.photoviewer.PhotoListViewerActivitiy;
import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.util.AndroidOSInfoUtil;
import com.symerio.miaosha.widget.ItemClickableViewPager;

public class FragmentKillDetailHeaderViewPagerWrap extends ViewPagerWrapBase {

    private String[] picsPath;
    private ItemClickableViewPager imgsViewPager;

    public FragmentKillDetailHeaderViewPagerWrap(Context context) {
        this.context = context;
    }

    public void setPicsPath(String[] picsPath) {
        this.picsPath = picsPath;
    }

    public void initViewPager(View containerView) {
        imgsViewPager = (ItemClickableViewPager) containerView.findViewById(R.id.kill_detail_good_img_view_pager);
        // The cast requires the pager's parent to be a RelativeLayout; any other parent gives a
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgsViewPager.getLayoutParams();
        // Height equals the screen width so each page is square, e.g. a 1080 px wide screen gives
        // a 1080 px tall pager.
        params.height = AndroidOSInfoUtil.getScreenWidth();
        imgsViewPager.setLayoutParams(params);
    }

    /**
     * Requires initViewPager to have run first, since imgsViewPager is dereferenced without a null
     * check.
     */
    public void updateViewPager(String[] picsPath) {
        setPicsPath(picsPath);
        // Only the first call installs an adapter; later calls notify it, and POSITION_NONE makes
        // every page rebuild from the new paths.
        if (imgsViewPager.getAdapter() != null) {
            imgsViewPager.getAdapter().notifyDataSetChanged();
        } else {
            viewPagerSetAdapter(imgsViewPager);
        }
    }

    @Override
    public int getAdapterCount() {
        // A null array counts as zero pages, so the pager stays empty until paths arrive.
        return picsPath == null ? 0 : picsPath.length;
    }

    @Override
    public String getImgUrl(int position) {
        // Has no bounds check; positions come from the adapter and stay below getAdapterCount.
        return picsPath[position];
    }

    @Override
    protected void viewPagerSetAdapter(ItemClickableViewPager mViewPager) {
        mViewPager.setAdapter(new PhotoViewerPagerAdapter());
    }

    private class PhotoViewerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getAdapterCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt on each refresh, so new images replace the old ones.
            return POSITION_NONE;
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
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent entryIntent = new Intent();
                    entryIntent.setClass(context, PhotoListViewerActivitiy.class);
                    // The viewer gets the tapped index together with the whole array, which is
                    // read at tap time.
                    entryIntent.putExtra("extra_show_img_index", position);
                    entryIntent.putExtra("extra_selected_images", picsPath);
                    context.startActivity(entryIntent);
                }
            });
            ((ViewPager) container).addView(img);
            return img;
        }
    }

}
