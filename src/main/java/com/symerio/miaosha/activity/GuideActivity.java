/*
 * Shows a three-page swipeable guide with a circle indicator, reached either on first run or from
 * the "my" screen, as the IS_FROM_FRAGMENT_MY extra tells. On the first-run path it sets the
 * need-start flag that MainActivity checks and clears, and leaving the guide marks it as seen,
 * opens MainActivity and finishes; from the "my" screen leaving only finishes. The adapter hands
 * each page its position and the same flag, and pages call back through startBtnClick or
 * finishCurrentActivity.
 */
package com.symerio.miaosha.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.symerio.miaosha.R;
import com.symerio.miaosha.activity.base.TopBarBaseFragmentActivity;
import com.symerio.miaosha.fragment.guide.FragmentGuideContent;
import com.symerio.miaosha.util.sp.ProjectSettingInfoPreUtl;
import com.symerio.miaosha.widget.viewpageindicator.CirclePageIndicator;

/**
 * @ClassName: GuideActivity
 * @Description: 引导界面
 */
public class GuideActivity extends TopBarBaseFragmentActivity implements FragmentGuideContent.FragmentGuideContentDelegate {
    public static final String IS_FROM_FRAGMENT_MY = "is_from_fragment_my";
    private CirclePageIndicator indicator;
    private ViewPager mViewPager;
    private FragmentPagerAdapter vpAdapter;
    private boolean isFromFragmentMy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the no-top-bar setting is already in place when the base
        // class's onCreate runs.
        NoTopBar();
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            isFromFragmentMy = intent.getBooleanExtra(IS_FROM_FRAGMENT_MY, false);
        }
        // The flag is set here so MainActivity, which checks and clears it in its own onCreate,
        // does not send the user back to the splash screen.
        if (!isFromFragmentMy) {
            ProjectSettingInfoPreUtl.getInstance().addNeedStart(true);
        }
        initViews();//查找控件
        initIndicator();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    private void initViews() {
        vpAdapter = new GuideContentAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 3 covers every other page of this three-page adapter, so no page is torn down
        // while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(vpAdapter);

    }

    private void initIndicator() {
        indicator = (CirclePageIndicator) findViewById(R.id.list_header_view_banner_circle_indicator);
        indicator.setViewPager(mViewPager);
        final float density = getResources().getDisplayMetrics().density;
        // Alpha 0 makes the indicator background fully transparent.
        indicator.setBackgroundColor(Color.argb(0x0, 0xFF, 0xFF, 0xFF));
        // The radius is given in dp and scaled to pixels; at density 2.0 this is 8 px.
        indicator.setRadius(4 * density);
        indicator.setPageColor(Color.WHITE);
        indicator.setFillColor(Color.argb(0xFF, 0xE9, 0x2F, 0x39));
        indicator.setStrokeColor(Color.argb(0x4D, 0xE9, 0x2F, 0x39));
    }

    private class GuideContentAdapter extends FragmentPagerAdapter {

        public GuideContentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            // Key under which the page reads its index, from 0 to 2.
            args.putInt("fragment_guide_content_position", position);
            args.putBoolean(IS_FROM_FRAGMENT_MY, isFromFragmentMy);
            return FragmentGuideContent.newInstance(args);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the fragment outright instead of the adapter's default detach; if it no
            // longer has a fragment manager, nothing is done.
            FragmentManager fm = ((Fragment) object).getFragmentManager();
            if (fm != null) {
                FragmentTransaction trans = fm.beginTransaction();
                trans.remove((Fragment) object);
                trans.commit();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        switch (keyCode) {
            // Back is always consumed: from the "my" screen it just closes, otherwise it acts like
            // the start button, so the guide is marked seen before MainActivity opens.
            case KeyEvent.KEYCODE_BACK:
                if (isFromFragmentMy) {
                    finishCurrentActivity();
                } else {
                    startBtnClick();
                }
                handle = true;
                break;
            default:
                handle = super.onKeyDown(keyCode, event);
                break;
        }
        return handle;
    }

    @Override
    public void finishCurrentActivity() {
        finish();
    }

    @Override
    public void startBtnClick() {
        // 加入记录，已经引导过
        setGuided();
        // Order matters: the first-in flag is saved before MainActivity starts, then this activity
        // finishes.
        goHome();
        finishCurrentActivity();
    }

    private void goHome() {
        Intent intent = new Intent(GuideActivity.this, MainActivity.class);
        startActivity(intent);
    }

    private void setGuided() {
        ProjectSettingInfoPreUtl.getInstance().addIsFirstIn(false);
    }
}
