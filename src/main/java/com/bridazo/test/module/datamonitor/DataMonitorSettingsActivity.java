/*
 * Settings screen for the data monitor where the user picks the billing-cycle start day and the
 * monthly data allowance, each through its own dialog. The current stored values appear as
 * subtitles. Each dialog reports the chosen value back through a listener, and the activity then
 * stores it in DataMonitorManager, updates the subtitle and restarts the mobile threshold in
 * AppUsageManager with the current day and plan. Choosing the value that is already stored is
 * ignored, so nothing is restarted. The back key and the toolbar's up arrow both just finish the
 * activity.
 */
package com.bridazo.test.module.datamonitor;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.monitor.usage.AppUsageManager;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.datamonitor.util.PlanCost;

import java.lang.reflect.Field;

public class DataMonitorSettingsActivity extends BaseDialogActivity {

    private Toolbar toolbar;

    private RelativeLayout billingCycleLayout;
    private TextView billingCycleSubtitle;
    private RelativeLayout monthlyPlanLayout;
    private TextView monthlyPlanSubtitle;

    // Enables the button and dims it while it is disabled.
    static void setButtonEnabled(Button button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1.0F : 0.26F);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_monitor_settings);

        toolbar = (Toolbar) findViewById(R.id.data_monitor_toolbar);
        toolbar.setBackgroundResource(R.color.data_monitor_color_primary);
        toolbar.setTitle(R.string.data_monitor_settings_title);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose clicks arrive as android.R.id.home in onOptionsItemSelected.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        billingCycleLayout = (RelativeLayout) findViewById(R.id.data_monitor_settings_billing_cycle);
        billingCycleSubtitle = (TextView) findViewById(R.id.data_monitor_settings_billing_cycle_subtitle);
        // The subtitles show the stored values at creation time; the dialog callbacks below keep
        // them current afterwards.
        billingCycleSubtitle.setText(getString(R.string.data_monitor_settings_billing_cycle_subtitle, String.valueOf(DataMonitorManager.getBillingCycleDay())));

        monthlyPlanLayout = (RelativeLayout) findViewById(R.id.data_monitor_settings_monthly_plan);
        monthlyPlanSubtitle = (TextView) findViewById(R.id.data_monitor_settings_monthly_plan_subtitle);
        monthlyPlanSubtitle.setText(Formatter.formatFileSize(this, DataMonitorManager.getMonthlyPlan()));

        billingCycleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                showDialog(new DayPickerDialog(DataMonitorSettingsActivity.this, new DayPickerDialog.DaySelectedListener() {
                    @Override
                    public final void onDaySelected(int days) {
                        // Only a changed day is stored; startMobileThreshold then receives the new
                        // day together with the stored plan.
                        if (DataMonitorManager.getBillingCycleDay() != days) {
                            DataMonitorManager.setBillingCycleDay(days);
                            DataMonitorSettingsActivity.this.billingCycleSubtitle.setText(getString(R.string.data_monitor_settings_billing_cycle_subtitle, String.valueOf(days)));
                            AppUsageManager.InstanceHolder.getInstance().startMobileThreshold(days, DataMonitorManager.getMonthlyPlan());
                        }
                    }
                }));
            }
        });

        monthlyPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                showDialog(new DataLimitDialog(DataMonitorSettingsActivity.this, new DataLimitDialog.DataLimitListener() {
                    @Override
                    public final void onDataLimitSelected(long limit) {
                        // Works like the day callback: the plan is stored first, so the threshold
                        // restart reads back the new limit together with the stored billing day.
                        if (limit != DataMonitorManager.getMonthlyPlan()) {
                            DataMonitorManager.setMonthlyPlan(limit);
                            DataMonitorSettingsActivity.this.monthlyPlanSubtitle.setText(Formatter.formatFileSize(DataMonitorSettingsActivity.this, limit));
                            AppUsageManager.InstanceHolder.getInstance().startMobileThreshold(DataMonitorManager.getBillingCycleDay(), DataMonitorManager.getMonthlyPlan());
                        }
                    }
                }));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and closes the screen directly instead of reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dialog with a number picker for the billing-cycle day; the chosen day is passed to
     * DaySelectedListener when OK is pressed.
     */
    public static final class DayPickerDialog extends AlertDialog {

        public interface DaySelectedListener {
            void onDaySelected(int days);
        }

        private NumberPicker picker;
        private DaySelectedListener listener;

        /**
         * Keeps the listener for the OK button; it may be null.
         */
        protected DayPickerDialog(Context context, DaySelectedListener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_data_monitor_day_picker);
            picker = (NumberPicker) findViewById(R.id.data_monitor_number_picker);

            NumberPicker v = picker;
            int color = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.data_monitor_color_primary);
            // Recolors the picker's selection divider by setting NumberPicker's private
            // mSelectionDivider field through reflection. If no field has that name, the loop
            // finds nothing and the default divider stays. A failure while setting the field is
            // only printed.
            for (final Field pf : NumberPicker.class.getDeclaredFields()) {
                if ("mSelectionDivider".equals(pf.getName())) {
                    pf.setAccessible(true);
                    try {
                        pf.set(v, new ColorDrawable(color));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

            // The day range is 1 to 31, and the picker starts at the stored billing day.
            picker.setMinValue(1);
            picker.setMaxValue(31);
            picker.setValue(DataMonitorManager.getBillingCycleDay());

            findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The dialog is dismissed on OK even when no listener was given.
                    if (DayPickerDialog.this.listener != null) {
                        DayPickerDialog.this.listener.onDaySelected(picker.getValue());
                    }
                    DayPickerDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Dialog that takes a positive number and a spinner selection, converts them to bytes with
     * PlanCost.toBytes and passes the result to DataLimitListener.
     */
    public static final class DataLimitDialog extends AlertDialog {

        public interface DataLimitListener {
            void onDataLimitSelected(long limit);
        }

        private DataLimitListener listener;

        private EditText dataEditText;
        private Button okButton;
        /**
         * Created in onCreate and used by onStart to delay the keyboard request.
         */
        private Handler handler;
        private AppCompatSpinner spinner;

        protected DataLimitDialog(Context context, DataLimitListener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            setContentView(R.layout.dialog_data_monitor_set_data);

            handler = new Handler();
            dataEditText = (EditText) findViewById(R.id.data_monitor_set_data_edit_text);
            dataEditText.clearFocus();
            okButton = (Button) findViewById(R.id.data_monitor_set_data_ok_button);
            // OK starts disabled; within this dialog, only the text watcher below turns it back
            // on.
            setButtonEnabled(okButton, false);
            spinner = (AppCompatSpinner) findViewById(R.id.data_monitor_set_data_spinner);

            dataEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public final void afterTextChanged(Editable s) {
                    // Any text that does not parse as a double, including an empty field, throws
                    // and keeps OK disabled. A parsed value enables OK only when it is above zero,
                    // so "0" and "-2" leave it off while "1.5" turns it on.
                    try {
                        double d = Double.parseDouble(s.toString());
                        setButtonEnabled(okButton, d > 0);
                    } catch (Exception exception) {
                        setButtonEnabled(okButton, false);
                        exception.printStackTrace();
                    }
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    double data;
                    try {
                        // The input is parsed again here; zero, negative or unparsable text
                        // returns without calling the listener and leaves the dialog open.
                        data = Double.parseDouble(dataEditText.getText().toString());
                        if (data > 0) {
                        } else {
                            return;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The spinner's selected item must be a String, since it is cast before
                    // PlanCost.toBytes turns the number into the long limit that the listener
                    // receives.
                    long limit = PlanCost.toBytes(data, (String) spinner.getSelectedItem());
                    if (listener != null) {
                        listener.onDataLimitSelected(limit);
                    }
                    DataLimitDialog.this.dismiss();
                }
            });
        }

        @Override
        public final void onStart() {
            super.onStart();
            // Posts to the handler created in onCreate, which the dialog runs before onStart. The
            // request to show the soft keyboard for the number field fires 100 ms later, and any
            // exception from it is discarded.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    try {
                        InputMethodManager imm = (InputMethodManager) AppFramework.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(dataEditText, 0);
                    } catch (Exception e) {
                    }
                }
            }, 100L);
        }
    }
}
