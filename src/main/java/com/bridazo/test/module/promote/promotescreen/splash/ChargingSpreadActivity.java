/*
 * Full-screen charging promotion that starts a ChargingSpreadAnimator after the first layout pass
 * and a flashing action button right away. The cancel view just finishes the activity. The action
 * button turns the charging-screen setting on, finishes, toasts and logs an event. onDestroy
 * clears the button's flag and stops the animator's repeating work.
 */
package com.bridazo.test.module.promote.promotescreen.splash;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.tormerio.app.analytics.Analytics;
import com.bridazo.test.R;
import com.bridazo.test.common.BaseLockActivity;
import com.bridazo.test.common.DisplayUtils;
import com.bridazo.test.module.setting.SettingProvider;
import com.bridazo.test.view.FlashButton;

public class ChargingSpreadActivity extends BaseLockActivity {

    private ChargingSpreadAnimator animator;
    private FlashButton button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_charging_spread);
        View lightningIv = findViewById(R.id.charging_alert_battery_layout);
        // On high density or lower screens, the battery layout is drawn at 90 % size.
        if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            lightningIv.setScaleX(0.9f);
            lightningIv.setScaleY(0.9f);
        }

        final View chargingAlertContent = findViewById(R.id.charging_alert_content);
        // The animator finds the wave and blister views inside this content view and sets up the
        // wave, but does not start anything.
        animator = new ChargingSpreadAnimator(chargingAlertContent);
        // Starting is deferred to the first layout because the blister start position is derived
        // from the wave view's height.
        chargingAlertContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // Before API 16 only the older removal method exists; removing the listener makes
                // the start block run once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    chargingAlertContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    chargingAlertContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                ChargingSpreadAnimator spreadAnimator = animator;
                // The start logic is done here on the animator's package-private fields. The
                // started flag both prevents a second start and lets stop() know there is work to
                // cancel.
                if (!spreadAnimator.started) {
                    spreadAnimator.started = true;
                    spreadAnimator.waveAnimator.start();
                    // The first blister cycle runs on the next handler turn, and each cycle
                    // re-posts itself.
                    spreadAnimator.handler.post(spreadAnimator.blisterRunnable);
                }
            }
        });

        findViewById(R.id.charging_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        button = (FlashButton) findViewById(R.id.charging_alert_button);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            button.setTypeface(Typeface.SANS_SERIF);
        }
        button.setRepeatCount(10);
        // Unlike the done page, flashing starts immediately rather than after an entry animation.
        button.startFlash();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingProvider.setChargingScreenSwitch(com.tormerio.app.framework.AppFramework.getContext(), true, 4);
                finish();
                Toast.makeText(com.tormerio.app.framework.AppFramework.getContext(), getString(R.string.promote_charging_toast_content), Toast.LENGTH_LONG).show();
                Analytics.logEvent("LaunchPage_FullCharging_Clicked");
            }
        });

        // The extra bottom space is shown only on devices without a navigation bar.
        if (!DisplayUtils.hasNavigationBar()) {
            findViewById(R.id.charging_alert_bottom_space).setVisibility(View.VISIBLE);
        }

        Analytics.logEvent("LaunchPage_FullCharging_Viewed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        button.flashing = false;
        // If layout never happened, started is still false and stop() does nothing.
        animator.stop();
    }
}
