package com.pridefen.ads.loader;

import com.pridefen.ads.utils.YeLog;

/** Tells what a Facebook error code means, in the library's log. */
final class FbErrorHandler {
    private FbErrorHandler() {
    }

    static void handleErrorCode(int code) {
        switch (code) {
            case 1000:
                YeLog.d("FB::network error");
                break;
            case 1001:
                YeLog.d("FB::no fill");
                break;
            case 1002:
                YeLog.d("FB::load too frequently");
                break;
            default:
                YeLog.d("FB::error " + code);
                break;
        }
    }
}
