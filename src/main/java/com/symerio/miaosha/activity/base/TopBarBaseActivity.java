/*
 * Builds an activity's screen from a shared title bar stacked above a subclass's own layout, then
 * sets the bar's title text. Subclasses supply the layout and title by overriding getLayoutId and
 * getViewTitle. onCreate hands the layout to setContentWithTopBar, which assembles the views and
 * makes the bar's back area close the screen.
 */
package com.symerio.miaosha.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerio.miaosha.R;

/**
 * 带顶部标题栏的Activity基类：内容来自getLayoutId()，标题来自getViewTitle()
 */
public class TopBarBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always passes false, so the bar is always built here; the title lookup on the next line
        // depends on that, because R.id.title exists only inside the bar.
        setContentWithTopBar(this, getLayoutId(), false);
        ((TextView) findViewById(R.id.title)).setText(getViewTitle());
    }

    protected int getLayoutId() {
        // Returning 0 means there is no content layout, so setContentWithTopBar shows only the
        // bar.
        return 0;
    }

    protected String getViewTitle() {
        return null;
    }

    public View getBackLayout() {
        return findViewById(R.id.layout_left);
    }

    /**
     * 标题栏在上，内容在下；返回键默认关闭当前界面
     */
    static void setContentWithTopBar(final Activity activity, int layoutId, boolean isNoTopBar) {
        // Static and package-private so TopBarBaseFragmentActivity can share it. With isNoTopBar
        // the layout is set directly and no back listener is installed, and a layoutId of 0 then
        // leaves the activity with no content view at all.
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (isNoTopBar) {
            if (layoutId != 0) {
                activity.setContentView(layoutId);
            }
            return;
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Inflating with root as parent attaches the bar as the first child, so it sits above the
        // content added next.
        inflater.inflate(R.layout.common_top_bar, root);
        if (layoutId != 0) {
            // Height 0 with weight 1 makes the content take all the vertical space left below the
            // bar; attachToRoot is false so these layout params are the ones applied.
            root.addView(inflater.inflate(layoutId, root, false), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        // Must come before the findViewById calls below, since those ids belong to the bar that is
        // only reachable once the root is the content view.
        activity.setContentView(root);
        ((ImageView) activity.findViewById(R.id.imageView_left)).setImageResource(R.drawable.top_bar_back_icon);
        activity.findViewById(R.id.layout_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area closes the current activity.
                activity.finish();
            }
        });
    }
}
