/*
 * One page of the guide pager, chosen by a position passed in the arguments. onAttach takes the
 * host activity as the delegate. onCreate reads the position and whether the guide was opened from
 * the "my" screen, and onCreateView uses those two values to pick the picture, the start button
 * and the tap handling. Otherwise the last page shows a start button that calls startBtnClick.
 * When opened from the "my" screen, no start button appears and a tap anywhere on the page calls
 * finishCurrentActivity.
 */
package com.symerio.miaosha.fragment.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.symerio.miaosha.R;

/**
 * 用途：启动界面和引导界面中 每个Fragment具体的实现类，通过 newInstance 创建
 */
public class FragmentGuideContent extends Fragment {

    /**
     * Argument key for the zero-based page index; only pages 0, 1 and 2 have pictures.
     */
    public static final String FRAGMENT_GUIDE_CONTENT_POSITION = "fragment_guide_content_position";
    private int position;
    private View guideContentView;
    private boolean isFromFragmentMy;

    private FragmentGuideContentDelegate fragmentGuideContentDelegate;


    /**
     * 创建一个实例
     */
    public static FragmentGuideContent newInstance(Bundle args) {

        FragmentGuideContent myFragment = new FragmentGuideContent();
        myFragment.setArguments(args);
        return myFragment;
    }

    public FragmentGuideContent() {
    }

    /**
     * The host activity implements this to react to the start button and to closing the guide.
     */
    public interface FragmentGuideContentDelegate {
        void startBtnClick();

        void finishCurrentActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);


        // A host that does not implement the delegate only logs the cast error. The delegate then
        // stays null, and both click handlers do nothing.
        try {
            fragmentGuideContentDelegate = (FragmentGuideContentDelegate) activity;
        } catch (ClassCastException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, position stays 0 and isFromFragmentMy stays false, which yields the
        // first page with no start button.
        if (bundle != null) {
            position = bundle.getInt(FRAGMENT_GUIDE_CONTENT_POSITION);
            isFromFragmentMy = bundle.getBoolean("is_from_fragment_my");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        guideContentView = inflater.inflate(R.layout.activity_guide_content, null);
        ImageView guideLog = (ImageView) guideContentView
                .findViewById(R.id.guide_logo);
        Button start = (Button) guideContentView.findViewById(R.id.start);

        // A position other than 0 to 2 leaves the picture and the start button as the layout
        // defines them.
        if (position == 0) {
            guideLog.setImageResource(R.drawable.guide_one);
            setViewGone(start);
        } else if (position == 1) {
            setViewGone(start);
            guideLog.setImageResource(R.drawable.guide_two);
        } else if (position == 2) {
            guideLog.setImageResource(R.drawable.guide_three);
            if (isFromFragmentMy) {
                setViewGone(start);
            } else {
                setViewShow(start);
                //每次最后一个引导界面
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragmentGuideContentDelegate != null) {
                            fragmentGuideContentDelegate.startBtnClick();
                        }
                    }
                });
            }
        }

        // A tap on the whole page closes the guide, but only in "my" screen mode.
        if (isFromFragmentMy) {
            guideContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragmentGuideContentDelegate != null) {
                        fragmentGuideContentDelegate.finishCurrentActivity();
                    }
                }
            });
        }
        return guideContentView;
    }

    private void setViewGone(View view) {
        view.setVisibility(View.GONE);
    }

    private void setViewShow(View view) {
        view.setVisibility(View.VISIBLE);
    }

}
