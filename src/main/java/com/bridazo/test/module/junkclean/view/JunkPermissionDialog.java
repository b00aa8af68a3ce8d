package com.bridazo.test.module.junkclean.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bridazo.test.R;
import com.bridazo.test.module.junkclean.JunkDetailActivity;
import com.bridazo.test.module.junkclean.data.JunkDataManager;
import com.bridazo.test.module.junkclean.items.JunkItem;
import com.bridazo.test.permission.AccessibilityPermissionHelper;

/**
 * Shown when system junk is tapped while accessibility is off: system cache can only be cleaned
 * with it. "Turn on" opens the accessibility settings; once the service is on, the system junk is
 * selected and the detail list is rebuilt.
 */
public final class JunkPermissionDialog extends Dialog {

    public JunkPermissionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_junk_permission);
        findViewById(R.id.junk_permission_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.junk_permission_enable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                final Context context = getContext();
                AccessibilityPermissionHelper.instance.openAccessibilitySettings(context, new Runnable() {
                    @Override
                    public void run() {
                        for (JunkItem item : JunkDataManager.getInstance().junkItems) {
                            if (item.getType().equals("SYSTEM_JUNK")) {
                                item.setSelected(true);
                            }
                        }
                        if (context instanceof JunkDetailActivity) {
                            ((JunkDetailActivity) context).updateItems();
                        }
                    }
                }, context.getString(R.string.junk_permission_tip));
            }
        });
    }
}
