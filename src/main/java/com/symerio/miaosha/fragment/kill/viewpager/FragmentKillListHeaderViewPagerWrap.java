/*
 * Builds a list header: an inflated banner ViewPager of slideshow images with a circle page
 * indicator bound to it. getListHeaderView creates the views and installs the adapter.
 * setSlideshow supplies the data, and updateSlideShow redraws the pages. Each tap with a non-empty
 * URL logs a click event with the banner id. An invite-friend URL then opens the invite page, or
 * the login screen when no access key is stored. An http or https URL opens the in-app web view,
 * and any other URL does nothing.
 */
package com.symerio.miaosha.fragment.kill.viewpager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.webview.TxxWebViewActivity;
import com.symerio.miaosha.activity.webview.bean.TxxWebViewActionBean;
import com.symerio.miaosha.base.imgloader.ImgLoadUtil;
import com.symerio.miaosha.bean.kill.SlideShowBean;
import com.symerio.miaosha.fragment.FragmentKill;
import com.symerio.miaosha.fragment.login.RegisterActivity;
import com.symerio.miaosha.fragment.my.InviteFriendActivity;
import com.symerio.miaosha.global.UMengCustomClickUtil;
import com.symerio.miaosha.util.StringUtil;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.miaosha.util.sp.UserInfoPreUtil;
import com.symerio.miaosha.widget.ItemClickableViewPager;
import com.symerio.miaosha.widget.viewpageindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentKillListHeaderViewPagerWrap extends ViewPagerWrapBase {

    private ItemClickableViewPager mViewPager;
    private ArrayList<SlideShowBean> slideshow;
    private Fragment fragment;
    private int screenWidth;

    public FragmentKillListHeaderViewPagerWrap(Fragment fragment, Context context, int screenWidth) {
        this.fragment = fragment;
        this.context = context;
        this.screenWidth = screenWidth;
    }

    public View getListHeaderView(LayoutInflater inflater) {
        View bannerView = inflater.inflate(R.layout.fragment_kill_list_header_view, null);

        mViewPager = (ItemClickableViewPager) bannerView.findViewById(R.id.list_header_view_banner);
        // getAdapterCount dereferences slideshow with no null check, so a non-null list must be
        // set before the pager first counts its pages.
        viewPagerSetAdapter(mViewPager);
        // Banner height is 320/800 of the width, e.g. 1080 * 320 / 800 = 432 px; multiplying first
        // keeps integer division from truncating the ratio to zero.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenWidth * 320 / 800);
        mViewPager.setLayoutParams(lp);

        CirclePageIndicator indicator = (CirclePageIndicator) bannerView.findViewById(R.id.list_header_view_banner_circle_indicator);
        indicator.setViewPager(mViewPager);

        // Density converts dp to pixels, e.g. a 4 dp radius is 12 px at density 3.0.
        final float density = context.getResources().getDisplayMetrics().density;
        // Alpha 0 makes the indicator background fully transparent over the banner.
        indicator.setBackgroundColor(Color.argb(0, 255, 255, 255));
        indicator.setRadius(4 * density);
        indicator.setPageColor(Color.argb(255, 255, 255, 255));
        indicator.setFillColor(Color.argb(255, 233, 47, 57));
        // The stroke uses the fill's RGB at alpha 77 of 255, a faint outline of the current-page
        // colour.
        indicator.setStrokeColor(Color.argb(77, 233, 47, 57));

        return bannerView;
    }

    public void setSlideshow(ArrayList<SlideShowBean> slideshow) {
        this.slideshow = slideshow;
    }

    public void updateSlideShow() {
        // Both null checks make this a no-op before getListHeaderView has created the pager.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            mViewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public int getAdapterCount() {
        return slideshow.size();
    }

    @Override
    public String getImgUrl(int position) {
        return slideshow.get(position).getImg();
    }

    @Override
    protected void viewPagerSetAdapter(ItemClickableViewPager mViewPager) {
        mViewPager.setAdapter(new PhotoViewerPagerAdapter());
    }

    private boolean isLogin() {
        // Login state depends only on whether a non-empty access key is stored.
        String accessKey = ProjectSettingInfoPreUtl.getInstance().getAccessKey();
        return !StringUtil.isEmpty(accessKey);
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
                    // The bean is looked up at tap time with the position captured when the page
                    // was built.
                    SlideShowBean showBean = slideshow.get(position);
                    String actionUrl = showBean.getUrl();

                    // An empty URL means no analytics event and no navigation.
                    if (!StringUtil.isEmpty(actionUrl)) {
                        HashMap<String, String> clickEventMap = new HashMap<String, String>();
                        clickEventMap.put("banner_id", String.valueOf(showBean.getId()));
                        UMengCustomClickUtil.umengEventStatic(context, "home_recommend_banner_click", clickEventMap);

                        if (
                                ("txx://inviteFriend").equalsIgnoreCase(actionUrl)) {
                            String inviteUrl = UserInfoPreUtil.getInstance().getUserInviteFriendUrl();
                            if (isLogin()) {
                                // When logged in but no invite URL is stored, the tap does nothing
                                // beyond the logged event.
                                if (!StringUtil.isEmpty(inviteUrl)) {
                                    Intent inviteIntent = new Intent();
                                    inviteIntent.setClass(context, InviteFriendActivity.class);
                                    inviteIntent.putExtra("invite_friend_url", inviteUrl);
                                    context.startActivity(inviteIntent);
                                }
                            } else {
                                Intent intentLogin = new Intent();
                                intentLogin.setClass(context, RegisterActivity.class);
                                intentLogin.putExtra("action", "login_action");
                                // Starting from the fragment sends the result to the fragment's
                                // onActivityResult under this request code.
                                fragment.startActivityForResult(intentLogin, FragmentKill.REQUEST_LOGIN_ACTION_CODE);
                            }
                        } else if (actionUrl.startsWith("http:") || actionUrl.startsWith("https:")) {
                            Intent intent = new Intent();
                            intent.setClass(context, TxxWebViewActivity.class);
                            // Along with the URL, the banner's id, title and image are passed to
                            // the web view.
                            intent.putExtra("txx_action_bean", TxxWebViewActionBean.generateForOtherActionBean(actionUrl, showBean.getId(), showBean.getTitle(), showBean.getImg()));
                            context.startActivity(intent);
                        }
                    }
                }
            });
            ((ViewPager) container).addView(img);
            return img;
        }
    }

}
