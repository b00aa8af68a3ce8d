package com.bridazo.test.module.appprotect.lockscreen;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the panel's card pager. With only the app card there is nothing to swipe to, so the
 * pager takes no touch; with an ad card it pages as usual.
 */
final class PresentationPanelArea$2 implements View.OnTouchListener {
    final PresentationPanelArea area;

    PresentationPanelArea$2(PresentationPanelArea area) {
        this.area = area;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return area.adapter == null || area.adapter.getCount() <= 1;
    }
}
