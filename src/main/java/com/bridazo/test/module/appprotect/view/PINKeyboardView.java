package com.bridazo.test.module.appprotect.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Number pad for the PIN: rows 1 2 3, 4 5 6, 7 8 9 and a bottom row with 0 and a delete key. Each
 * key is a TextView whose text is its digit ("Del" for delete).
 */
public class PINKeyboardView extends LinearLayout {

    public interface OnKeyboardClickListener {
        void onClickKeyboard(String keyValue);

        void onDeleteKeyboard();
    }

    public static final String DELETE_KEY_TEXT = "Del";

    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"", "0", DELETE_KEY_TEXT}};

    private OnKeyboardClickListener listener;

    public PINKeyboardView(Context context) {
        this(context, null);
    }

    public PINKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout rowView = new LinearLayout(context);
            rowView.setOrientation(HORIZONTAL);
            for (final String key : row) {
                TextView keyView = new TextView(context);
                keyView.setText(key);
                keyView.setTextColor(Color.WHITE);
                keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                keyView.setGravity(Gravity.CENTER);
                if (!key.isEmpty()) {
                    keyView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener == null) {
                                return;
                            }
                            if (DELETE_KEY_TEXT.equals(key)) {
                                listener.onDeleteKeyboard();
                            } else {
                                listener.onClickKeyboard(key);
                            }
                        }
                    });
                }
                rowView.addView(keyView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setOnKeyboardClickListener(OnKeyboardClickListener listener) {
        this.listener = listener;
    }
}
