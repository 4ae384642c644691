/*
 * Draws a two-state switch itself in onDraw from one boolean: both the track color and the knob's
 * side follow toggleOn. A click, registered in the constructor, flips the flag, requests a redraw
 * and then reports the new state to the listener if one is set. The programmatic setters only
 * change the flag and redraw.
 */
package com.symerio.miaosha.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track (theme red when on, grey when off) with a white knob on the
 * matching side. A tap flips it and tells the listener; setToggleOn/setToggleOff do not.
 */
public class ToggleButton extends View {

    private static final int ON_COLOR = Color.parseColor("#FFE92F39");

    private static final int OFF_COLOR = Color.parseColor("#FFCCCCCC");

    private boolean toggleOn = false;

    private OnToggleChanged listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Reused with paint on every draw, so onDraw creates no objects.
     */
    private final RectF rect = new RectF();

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped before the listener is called, so onToggle receives the new
                // state.
                toggleOn = !toggleOn;
                invalidate();
                if (listener != null) {
                    listener.onToggle(toggleOn);
                }
            }
        });
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        this.listener = onToggleChanged;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        // Half the height gives the corner radius, so the track's ends are full semicircles. For
        // example, a 60x30 view gets radius 15.
        float radius = height / 2;
        rect.set(0, 0, getWidth(), height);
        paint.setColor(toggleOn ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob's center sits one radius in from the chosen end. With width 60 and radius 15 it
        // is at x=45 when on and x=15 when off.
        float centerX = toggleOn ? getWidth() - radius : radius;
        // Shrinking the knob by 2 px leaves a 2 px ring of track color around it.
        canvas.drawCircle(centerX, radius, radius - 2, paint);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}
