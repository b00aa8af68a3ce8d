/*
 * Permission prompt dialog with two layouts chosen by a type code: two small buttons, or one
 * flashing button. Button clicks are forwarded to an ActionListener, and for the big-button type
 * so is dismissal. The caller must set that listener before the dialog is shown. ignoreDismiss
 * lets the owner close the dialog without the dismissal counting as a cancel.
 */
package com.bridazo.test.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.view.FlashButton;

public final class PermissionAlertDialog extends android.support.v7.app.AlertDialog {

  /**
   * <ul>
   * <li>点击 Enable 时回调 #onEnable</li>
   * <li>点击 Cancel 时回调 #onCancel</li>
   * </ul>
   */
  public static final int TYPE_SMALL_BUTTON = 0;

  /**
   * <ul>
   * <li>点击 Enable 时回调 #onEnable</li>
   * <li>Dismiss 时回调 #onCancel</li>
   * </ul>
   */
  public static final int TYPE_BIG_BUTTON = 1;

  private int dialogType;

  private String title;
  private String message;

  /**
   * Callbacks supplied by the owner. Depending on the type, onCancel fires from the Not Yet button
   * or from any dismissal.
   */
  interface ActionListener {
    void onEnable();

    void onCancel();
  }

  /**
   * Must be set before show, because the click and dismiss handlers call it without a null check.
   */
  ActionListener listener;

  /**
   * The owner sets this to true just before an explicit dismiss that should not be reported as a
   * cancel.
   */
  boolean ignoreDismiss;

  PermissionAlertDialog(Context context, String title, String message, int dialogType) {
    super(context);
    this.title = title;
    this.message = message;
    this.dialogType = dialogType;
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.permission_alert_dialog_layout);

    TextView titleView = (TextView) findViewById(R.id.title);
    titleView.setText(title);
    TextView messageView = (TextView) findViewById(R.id.alert_message);
    messageView.setText(message);

    // Each newly created dialog starts out treating a dismissal as a cancel.
    ignoreDismiss = false;

    switch (dialogType) {
      case TYPE_SMALL_BUTTON:
        // Outside touches are disabled because this type has no dismiss listener, so only the Not
        // Yet button reports a cancel.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.bottom_button_two).setVisibility(View.VISIBLE);
        Button enable = (Button) findViewById(R.id.enable);
        Button notYet = (Button) findViewById(R.id.not_yet);

        enable.setText(getContext().getString(R.string.permit));
        notYet.setText(getContext().getString(R.string.not_yet));

        enable.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onEnable();
          }
        });
        notYet.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onCancel();
          }
        });
        break;

      case TYPE_BIG_BUTTON:
        // An outside touch, Back or any other dismissal counts as a cancel through the dismiss
        // listener registered below.
        setCanceledOnTouchOutside(true);
        findViewById(R.id.bottom_button_one).setVisibility(View.VISIBLE);
        FlashButton bigEnable = (FlashButton) findViewById(R.id.big_enable_button);

        bigEnable.setText(getContext().getString(R.string.permission_enable));
        // The flash repeats 5 times after the dialog is created.
        bigEnable.setRepeatCount(5);
        bigEnable.startFlash();

        bigEnable.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            listener.onEnable();
          }
        });
        this.setOnDismissListener(new OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            if (!ignoreDismiss) {
              listener.onCancel();
            }
          }
        });
        break;

      default:
        break;
    }
  }

}
