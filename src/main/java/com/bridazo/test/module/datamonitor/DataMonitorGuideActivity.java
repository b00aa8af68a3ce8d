/*
 * Collects a monthly data plan (amount plus unit) and a billing cycle day, then hands them to the
 * data monitor and opens the main data monitor screen. A text watcher keeps the OK button enabled
 * only while the amount parses to a positive number. On OK, the amount is converted to bytes with
 * PlanCost.toBytes and stored through DataMonitorManager. A reminder flag is set, a mobile
 * threshold is started with the cycle day and byte count, and the main activity is opened before
 * this one finishes. The soft keyboard is requested after a short delay, and that pending callback
 * is dropped in onDestroy.
 */
package com.bridazo.test.module.datamonitor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.storage.LocalStorage;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.SystemInfo;
import com.bridazo.test.module.datamonitor.util.PlanCost;

import java.lang.reflect.Field;

public class DataMonitorGuideActivity extends BaseDialogActivity {

    private AppCompatSpinner monthlyPlanSpinner;
    private AppCompatSpinner billingCycleSpinner;

    /**
     * Used only to post the delayed keyboard request; onDestroy clears it so the runnable cannot
     * fire after the activity is gone.
     */
    private Handler handler = new Handler();
    private boolean canSubmit = true;

    private TextView okButton;
    private EditText monthlyPlanInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_monitor_guide);
        Toolbar toolbar = (Toolbar) findViewById(R.id.data_monitor_toolbar);
        toolbar.setBackgroundResource(R.color.data_monitor_completed_transparent);
        toolbar.setTitle(R.string.data_monitor_title);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Pans the window instead of resizing it, so the focused amount field stays visible above
        // the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        okButton = (TextView) findViewById(R.id.data_monitor_before_settings_ok_button);
        // The click listener reads monthlyPlanInput when it runs, not when it is registered, so
        // assigning that field further down in onCreate is fine.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double planDouble;
                int billingCycle;
                try {
                    planDouble = Double.parseDouble(monthlyPlanInput.getText().toString());
                    billingCycle = Integer.valueOf(billingCycleSpinner.getSelectedItem().toString());
                    // Writing !(planDouble > 0) also rejects NaN, since Double.parseDouble("NaN")
                    // succeeds but every comparison with NaN is false.
                    if (!(planDouble > 0) || billingCycle <= 0) {
                        return;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }
                // The monthly plan spinner's selected item is the unit string that
                // PlanCost.toBytes applies to the typed amount.
                long planBytes = PlanCost.toBytes(planDouble, (String) monthlyPlanSpinner.getSelectedItem());
                DataMonitorManager.setMonthlyPlan(planBytes);
                DataMonitorManager.setBillingCycleDay(billingCycle);
                LocalStorage.getInstance(com.tormerio.app.framework.AppFramework.getContext(), "optimizer_data_monitor").putBoolean("PREF_KEY_REMINDER", true);
                com.tormerio.device.monitor.usage.AppUsageManager.InstanceHolder.getInstance().startMobileThreshold(billingCycle, planBytes);
                startActivity(new Intent(DataMonitorGuideActivity.this, DataMonitorMainActivity.class));
                // Finishing right after starting the main screen removes the guide from the back
                // stack, so Back from the main screen does not return here.
                finish();
                // Converts bytes to whole MiB; integer division truncates, so 52,428,799 bytes
                // gives 49 and falls in the lowest bucket.
                long planSize = planBytes / 1024 / 1024;
                String monthlyPlanValue = "";
                if (planSize < 50) {
                    monthlyPlanValue = "0-50 MB";
                } else if (planSize < 100) {
                    monthlyPlanValue = "50-100 MB";
                } else if (planSize >= 1000) {
                    monthlyPlanValue = "1000- MB";
                } else {
                    // Rounds down to the hundred: planSize 350 gives 350/100 = 3, times 100 = 300,
                    // so the bucket is "300-400 MB". Only values from 100 to 999 reach this
                    // branch.
                    int lowerBound = (int) (planSize / 100) * 100;
                    monthlyPlanValue = String.valueOf(lowerBound) + "-" + String.valueOf(lowerBound + 100) + " MB";
                }
                Analytics.logEventWithKeyValues("DataMonitor_FirstBillingSetPage_Viewed", "TrafficNum", monthlyPlanValue, "Date", String.valueOf(billingCycle));
            }
        });
        // The button starts disabled and is enabled only by the watcher below once a positive
        // amount is typed.
        okButton.setEnabled(false);

        monthlyPlanInput = (EditText) findViewById(R.id.data_monitor_guide_monthly_plan_number);
        monthlyPlanInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Empty or non-numeric text throws NumberFormatException and disables the
                    // button. Zero, negatives and NaN also disable it through the else branch.
                    double planDouble = Double.parseDouble(editable.toString());
                    if (planDouble > 0) {
                        okButton.setEnabled(true);
                    } else {
                        okButton.setEnabled(false);
                    }
                } catch (NumberFormatException e) {
                    okButton.setEnabled(false);
                    e.printStackTrace();
                }
            }
        });

        monthlyPlanSpinner = (AppCompatSpinner) findViewById(R.id.data_monitor_guide_monthly_plan_spinner);

        billingCycleSpinner = (AppCompatSpinner) findViewById(R.id.data_monitor_guide_billing_cycle_spinner);
        // The 216 dp offset is converted to pixels before being applied to the billing cycle
        // drop-down.
        setSpinnerDropDownVerticalOffset(billingCycleSpinner, SystemInfo.dipToPixels(216));

        // Waits 300 ms before asking the input method to show the keyboard for the amount field.
        // The delay comes from the postDelayed call; flags 0 means an explicit show request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(monthlyPlanInput, 0);
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                consume = true;
                break;
            default:
                consume = super.onKeyDown(keyCode, event);
                break;
        }
        return consume;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = false;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                consume = true;
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }

    // Reaches the spinner's private popup field by reflection to set the offset.
    private void setSpinnerDropDownVerticalOffset(AppCompatSpinner spinner, int offset) {
        try {
            // mPopup is the spinner's private popup field. If lookup, access or the cast
            // fails, the exception is printed and the offset is left as it was.
            Field popupField = AppCompatSpinner.class.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            ListPopupWindow popUp = (ListPopupWindow) popupField.get(spinner);
            new StringBuilder("popUp = ").append(popUp);
            popUp.setVerticalOffset(offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
