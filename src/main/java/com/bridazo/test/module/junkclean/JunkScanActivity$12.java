/*
 * Start and end listener for the first enter animation. On start it fills the storage usage text
 * and percent, hides three content views, turns the radar circle into a used-storage arc that
 * sweeps back to zero, and registers the enter listener whose finish starts the scans and the
 * radar sweep. On end it slides and fades those content views into place.
 */
package com.bridazo.test.module.junkclean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Paint;

import com.bridazo.test.common.DeviceUtils;
import com.bridazo.test.common.DisplayUtils;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.module.junkclean.view.RadarScanCircle;
import com.bridazo.test.module.junkclean.view.RadarScanCircle$2;
import com.bridazo.test.module.junkclean.view.RadarScanCircle$3;

final class JunkScanActivity$12 extends AnimatorListenerAdapter {

    JunkScanActivity$12(JunkScanActivity activity) {
        this.activity = activity;
    }

    private final JunkScanActivity activity;


    @Override
    public final void onAnimationStart(Animator animation) {

        // Used space is total minus usable external storage; the share is rounded to two decimals
        // before any text is built, and a total of 0 or less gives 0 instead of a division by
        // zero.
        long totalSize = DeviceUtils.getTotalExternalStorage();
        long usableSize = DeviceUtils.getUsableExternalStorage();
        long usedSize = totalSize - usableSize;

        float usedPercentage;
        if (totalSize <= 0) {
            usedPercentage = 0;
        } else {
            // Example: 64 GB total with 17.1 GB usable gives 46.9 / 64 = 0.7328, times 100 rounds
            // to 73, so usedPercentage is 0.73.
            usedPercentage = Math.round(((float) usedSize / totalSize) * 100f) / 100f;
        }

        // The shown used size is total times the rounded share, so text and percent agree: 64 GB
        // times 0.73 gives 46.72 GB.
        long allocatedSize = (long) (totalSize * usedPercentage);
        FileSize allocated = new FileSize(allocatedSize);
        FileSize total = new FileSize(totalSize);
        activity.storageDescriptionText.setText(allocated.displayText + '/' + total.displayText);
        activity.percentText.setText(String.valueOf(Math.round(usedPercentage * 100f)));
        // These stay hidden until onAnimationEnd fades them in.
        activity.junkDescriptionLayout.setAlpha(0);
        activity.bottomJunkDescLayout.setAlpha(0);
        activity.scanPackageNameText.setAlpha(0);

        RadarScanCircle circle = activity.radarScanCircle;
        int previewColor = activity.getIntent().getIntExtra("EXTRA_PREVIEW_COLOR", 0xff4285f4);
        circle.state = 100;
        circle.startAngle = -90f;
        // The arc starts at the top (-90 degrees) and spans the used share, so 0.73 gives 262.8
        // degrees; the animator below runs that sweep down to 0 over 1000 ms.
        circle.sweepAngle = usedPercentage * 360f;
        circle.arcPaint.setColor(previewColor);
        circle.arcPaint.setStyle(Paint.Style.STROKE);
        circle.arcPaint.setStrokeWidth(circle.strokeWidth);
        circle.backgroundPaint.setColor(previewColor);
        circle.backgroundPaint.setStyle(Paint.Style.FILL);
        circle.backgroundPaint.setStrokeWidth(circle.strokeWidth);
        circle.backgroundPaint.setAlpha(26);
        ValueAnimator sweepAnimator = ValueAnimator.ofFloat(circle.sweepAngle, 0f);
        sweepAnimator.addUpdateListener(new RadarScanCircle$2(circle));
        sweepAnimator.addListener(new RadarScanCircle$3(circle));
        sweepAnimator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        sweepAnimator.setDuration(1000).start();

        // onEnterFinished starts the five scans and then the radar sweep; onEnterUpdate moves the
        // circle from scrollOffset at fraction 0 to its laid-out place at fraction 1.
        activity.radarScanCircle.setEnterListener(new RadarScanCircle.EnterListener() {
            @Override
            public void onEnterFinished() {
                activity.startScan();
                activity.startRadarScan();
            }

            @Override
            public void onEnterUpdate(float fraction) {
                activity.radarScanCircle.setTranslationY((1f - fraction) * activity.scrollOffset);
            }
        });
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Starts 100 ms after the base animation ends and lasts 375 ms: the bottom description and
        // package name rise 25 dp, the junk description rises from scrollOffset, and all three
        // fade from 0 to 1.
        ValueAnimator contentAnimator = ValueAnimator.ofFloat(0, 1);
        contentAnimator.setDuration(375).setStartDelay(100);
        contentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float height = DisplayUtils.dpToPixels(25);
                activity.bottomJunkDescLayout.setTranslationY(height * (1f - fraction));
                activity.bottomJunkDescLayout.setAlpha(fraction);

                activity.scanPackageNameText.setTranslationY(height * (1f - fraction));
                activity.scanPackageNameText.setAlpha(fraction);

                activity.junkDescriptionLayout.setTranslationY(activity.scrollOffset * (1f - fraction));
                activity.junkDescriptionLayout.setAlpha(fraction);
            }
        });
        contentAnimator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        contentAnimator.start();
    }
}
