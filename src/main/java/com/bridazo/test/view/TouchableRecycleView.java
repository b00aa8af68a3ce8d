package com.bridazo.test.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView whose touches can be turned off, so the list can't be scrolled or tapped while
 * the screen animates it.
 */
public class TouchableRecycleView extends RecyclerView {

    private boolean touchable = true;

    public TouchableRecycleView(Context context) {
        super(context);
    }

    public TouchableRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /**
     * While not touchable, every touch is taken here and goes nowhere.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return !touchable || super.dispatchTouchEvent(event);
    }
}
