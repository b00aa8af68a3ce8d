/*
 * Runnable posted by showScanResult 1025 ms into the zero-junk reveal. It first tries the promote
 * ad screen; when that call returns false it opens the promote list screen with the clean title, a
 * fixed background color and the optimized labels, sliding in from the bottom. The activity
 * finishes in both cases.
 */
package com.bridazo.test.module.junkclean;

import android.content.Intent;

import com.bridazo.test.R;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;

final class JunkScanActivity$14 implements Runnable {

    JunkScanActivity$14(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void run() {
        // Entrance type 1 here is the same value put in the list intent below and passed to the ad
        // preload in onCreate.
        if (!PromoteHelper.tryToStartPromoteAdActivity2(activity, 1,
                activity.getString(R.string.clean2), activity.getString(R.string.optimized), "")) {
            Intent intent = new Intent(activity, PromoteListActivity.class);
            intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", activity.getString(R.string.clean2));
            intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", 0xff4285f4);
            intent.putExtra("EXTRA_KEY_LABEL_TITLE", activity.getString(R.string.optimized));
            intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", activity.getString(R.string.your_phone_cleaned));
            intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 1);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.keep_state_out);
        }
        activity.finish();
    }

}
