/*
 * Bottom tip bar whose looping animation shows a hand sliding a switch to on. The animators are
 * built after the first layout pass, once the switch background has a width. They are kept in
 * fields so BottomTipManager can cancel them. The Back and Menu keys bring MainActivity forward
 * and close the tip.
 */
package com.bridazo.test.permission;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.MainActivity;
import com.bridazo.test.R;

public final class BottomTipView extends RelativeLayout {

  private WindowManager.LayoutParams layoutParams;


  ImageView circleView;
  ImageView backgroundView;
  ImageView handView;

  public BottomTipView(Context context) {
    super(context);

    LayoutInflater.from(context).inflate(R.layout.layout_bottom_tip, this);

    circleView = (ImageView) findViewById(R.id.bottom_tip_switch_circle);
    backgroundView = (ImageView) findViewById(R.id.bottom_tip_switch_background);
    handView = (ImageView) findViewById(R.id.bottom_tip_hand);

    // Widths are zero before layout, so the animation is built in the first global layout
    // callback. The listener then removes itself so the animation is built only once.
    circleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {

        // Example: a 100 px background gives bgMovePx 50 and circleMovePx 50. A 101 px background
        // gives 50 and 51, so the circle always covers the remaining part of the width.
        int bgMovePx = backgroundView.getWidth() / 2;
        int circleMovePx = backgroundView.getWidth() - bgMovePx;

        handAnimator = ObjectAnimator.ofFloat(handView, "translationX", 0, circleMovePx);
        handAnimator.setRepeatMode(ObjectAnimator.RESTART);
        handAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        circleAnimator = ObjectAnimator.ofFloat(circleView, "translationX", 0, circleMovePx);
        circleAnimator.setRepeatMode(ObjectAnimator.RESTART);
        circleAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // With three evenly spaced values, alpha stays at 0.2 for the first half of each cycle and
        // then rises to 1, so the switch lights up as the circle finishes its slide.
        backgroundAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", 0.2f, 0.2f, 1f);
        backgroundAnimator.setRepeatMode(ObjectAnimator.RESTART);
        backgroundAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(handAnimator, circleAnimator, backgroundAnimator);
        // The set's 1500 ms duration overrides each child's duration, so all three loops restart
        // together every 1.5 s.
        set.setDuration(1500);
        set.start();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          circleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
          circleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
      }
    });

    TextView appTitle = (TextView) findViewById(R.id.bottom_white_area_title);
    appTitle.setText(R.string.app_name);
  }

  /**
   * These stay null until the first layout callback runs. BottomTipManager.dismiss checks each one
   * before cancelling it.
   */
  ObjectAnimator handAnimator;
  ObjectAnimator circleAnimator;
  ObjectAnimator backgroundAnimator;

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Back and Menu both bring MainActivity forward, in a new task or an existing one, and close
    // the tip. The key event is still passed to super afterwards.
    switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_MENU:
      case KeyEvent.KEYCODE_BACK:
        Intent intent = new Intent(AppFramework.getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppFramework.getContext().startActivity(intent);

        BottomTipManager.getInstance().dismiss();
        break;
      default:
        break;
    }

    return super.dispatchKeyEvent(event);
  }

  public void setDescription(String description) {
    TextView view = (TextView) findViewById(R.id.bottom_tip_content_desc);
    view.setText(description);
  }

  public void setParams(WindowManager.LayoutParams params) {
    layoutParams = params;
    BottomTipView.this.setLayoutParams(layoutParams);
  }
}
