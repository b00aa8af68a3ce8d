package com.bridazo.test.module.appinstallationmonitor;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * The full-screen windows the install monitor shows over other apps (malware found, privacy
 * risk, residual junk): one OverlayLayout each, holding the dialog's view; the dialog's listener
 * closes it, as does the back key.
 */
public final class OverlayWindows {

    private OverlayWindows() {
    }

    /**
     * The window's root: a dimmed full-screen layout the dialog's view is added to.
     */
    public static final class OverlayLayout extends RelativeLayout {
        public OverlayLayout(Context context) {
            super(context);
            setBackgroundColor(0x99000000);
            // Centres the dialog's view, which comes without layout rules.
            setGravity(Gravity.CENTER);
            setFocusableInTouchMode(true);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    dismissOverlay(this);
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Adds the layout as a window over other apps. Without the overlay permission nothing shows.
     */
    public static void showOverlay(OverlayLayout overlayLayout) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        WindowManager windowManager = (WindowManager) overlayLayout.getContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.addView(overlayLayout, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the layout's window, if it is showing.
     */
    public static void dismissOverlay(OverlayLayout overlayLayout) {
        if (overlayLayout.getParent() == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) overlayLayout.getContext().getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.removeView(overlayLayout);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Told by a dialog in an overlay that it is done.
     */
    public interface OverlayListener {
        void onDismiss();
    }

    /**
     * Closes the residual junk window when its dialog is done.
     */
    public static final class ResidualJunkListener implements ResidualJunkDelegate.ResidualJunkCallback, OverlayListener {
        private final OverlayLayout overlayLayout;

        public ResidualJunkListener(OverlayLayout overlayLayout) {
            this.overlayLayout = overlayLayout;
        }

        @Override
        public void onDismiss() {
            dismissOverlay(overlayLayout);
        }
    }

    /**
     * Closes the malware window when its dialog is done.
     */
    public static final class MalwareListener implements OverlayListener {
        private final OverlayLayout overlayLayout;

        public MalwareListener(OverlayLayout overlayLayout) {
            this.overlayLayout = overlayLayout;
        }

        @Override
        public void onDismiss() {
            dismissOverlay(overlayLayout);
        }
    }

    /**
     * Closes the privacy risk window when its dialog is done.
     */
    public static final class PrivacyRiskListener implements OverlayListener {
        private final OverlayLayout overlayLayout;

        public PrivacyRiskListener(OverlayLayout overlayLayout) {
            this.overlayLayout = overlayLayout;
        }

        @Override
        public void onDismiss() {
            dismissOverlay(overlayLayout);
        }
    }
}
