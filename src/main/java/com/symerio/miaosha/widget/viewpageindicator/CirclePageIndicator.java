/*
 * Adds no behaviour. Each of the three constructors passes its arguments straight to the library
 * class, so layouts can refer to the widget under this package.
 */
package com.symerio.miaosha.widget.viewpageindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The view-pager-indicator library's CirclePageIndicator under the app's own name.
 */
public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator {

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
