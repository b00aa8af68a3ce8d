package com.pridefen.ads.loader;

import android.view.View;

/** A source's loader as a native ad's view sees it: wraps the ad's layout and takes its clicks. */
public interface NativeViewBinder {
    void registerView(View view);

    View wrapView(View view);
}
