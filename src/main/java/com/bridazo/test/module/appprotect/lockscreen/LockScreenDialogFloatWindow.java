/*
 * Builds a small dimmed dialog overlay for WindowManager with one OK view, whose clicks go to an
 * optional listener. The constructor only fills in the window parameters. The attached flag is set
 * by whoever adds the view, and dismiss checks it, removes the view and clears it.
 */
package com.bridazo.test.module.appprotect.lockscreen;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bridazo.test.R;

public class LockScreenDialogFloatWindow extends RelativeLayout {

    /**
     * True while the view is added to the window manager; nothing in this class sets it, and only
     * dismiss clears it.
     */
    public boolean attached;
    private OnOkClickListener okClickListener;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    @SuppressWarnings("deprecation")
    public LockScreenDialogFloatWindow(final Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // A system-alert overlay window, which sits above normal app windows.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Dims everything behind it by half and never takes key focus; touches outside its bounds
        // pass through to the windows behind.
        layoutParams.flags =
                WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        layoutParams.dimAmount = 0.5f;
        // Wraps its content, so the window size follows the inflated layout.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public final void dismiss() {
        // Does nothing when the view is not attached, so repeated dismiss calls have no effect.
        if (attached) {
            try {
                windowManager.removeView(this);
            }
            catch (SecurityException | IllegalStateException e) {
                // On failure attached stays true, so a later dismiss tries again.
                e.printStackTrace();
                return;
            }
            attached = false;
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        View okView = findViewById(R.id.float_window_dialog_ok_view);
        okView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // With no listener set, taps on OK are ignored.
                if (null != okClickListener) {
                    okClickListener.onOkClick();
                }
            }
        });
    }

    public void setOnOkClickListener(OnOkClickListener listener) {
        okClickListener = listener;
    }

    public interface OnOkClickListener {
        void onOkClick();
    }
}
