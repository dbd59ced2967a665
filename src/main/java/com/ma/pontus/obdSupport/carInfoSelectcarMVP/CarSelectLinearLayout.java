/*
 * LinearLayout that takes every touch away from its children while click enabling is switched off.
 */
package com.ma.pontus.obdSupport.carInfoSelectcarMVP;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CarSelectLinearLayout extends LinearLayout {

    /**
     * Static, so calling enableClick on any one instance turns clicks on or off for every instance
     * of this layout.
     */
    private static boolean sEnableClick = true;

    public CarSelectLinearLayout(Context context) {
        super(context);
    }

    public CarSelectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarSelectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true intercepts each event, so children receive no touches while clicks are
        // disabled.
        return !sEnableClick;
    }
    /**
     * set class variable sEnableClick
     *
     * @param enable true or false i.e. enable or disable
     */
    public void enableClick(boolean enable) {
        sEnableClick = enable;
    }
}
