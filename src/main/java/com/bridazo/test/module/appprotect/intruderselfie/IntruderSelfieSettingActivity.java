/*
 * Settings screen for intruder selfies. A switch writes the enabled flag to AppLockProvider as
 * soon as it changes, and a row opens a dialog for choosing the trigger count from 1 to 5. The
 * dialog treats selectedTriggerCount as a pending value: it is seeded from the stored count when
 * the dialog opens and changed by list taps. It is written to AppLockProvider only on OK, after
 * which updateTimesDescription refreshes the summary; Cancel discards it.
 */
package com.bridazo.test.module.appprotect.intruderselfie;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.R;
import com.bridazo.test.common.StatusBarHelper;
import com.bridazo.test.module.appprotect.AppLockBaseActivity2;
import com.bridazo.test.module.appprotect.AppLockProvider;

public class IntruderSelfieSettingActivity extends AppLockBaseActivity2 {
    /**
     * Pending choice shown by the dialog's check boxes; it becomes the stored setting only when OK
     * is pressed.
     */
    private int selectedTriggerCount;
    /**
     * List positions map to these values in order, so position 0 means 1 and position 4 means 5.
     */
    private final int[] triggerCountOptions = new int[]{1, 2, 3, 4, 5};
    private TextView timesDescView;
    private SwitchCompat enableSwitch;

    /**
     * Builds one check-box row per entry of triggerCountOptions and checks the row whose value
     * equals selectedTriggerCount.
     */
    private final class TimesAdapter extends BaseAdapter {
        final class ChoiceViewHolder {
            CheckBox checkBox;
            TextView choiceText;

            ChoiceViewHolder() {
            }
        }

        TimesAdapter(byte b) {
            this();
        }

        private TimesAdapter() {
        }

        @Override
        public final int getCount() {
            return IntruderSelfieSettingActivity.this.triggerCountOptions.length;
        }

        @Override
        public final Object getItem(int i) {
            return Integer.valueOf(IntruderSelfieSettingActivity.this.triggerCountOptions[i]);
        }

        @Override
        public final long getItemId(int i) {
            return (long) i;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ChoiceViewHolder choiceViewHolder;
            if (convertView == null) {
                convertView = View.inflate(AppFramework.getContext(), R.layout.item_times_setting_check_box, null);
                choiceViewHolder = new ChoiceViewHolder();
                choiceViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                choiceViewHolder.choiceText = (TextView) convertView.findViewById(R.id.choice_text);
                convertView.setTag(choiceViewHolder);
            } else {
                choiceViewHolder = (ChoiceViewHolder) convertView.getTag();
            }
            // Each bind sets the check state explicitly, because a recycled row would otherwise
            // keep the state of the row it last showed.
            if (IntruderSelfieSettingActivity.this.triggerCountOptions[position] == IntruderSelfieSettingActivity.this.selectedTriggerCount) {
                choiceViewHolder.checkBox.setChecked(true);
            } else {
                choiceViewHolder.checkBox.setChecked(false);
            }
            // The singular string is used for 1 and the plural one otherwise, each formatted with
            // the number; position 2 gives the plural text with 3.
            choiceViewHolder.choiceText.setText(String.format(AppFramework.getContext().getResources().getString(IntruderSelfieSettingActivity.this.triggerCountOptions[position] == 1 ? R.string.intruder_time_setting_desc : R.string.intruder_times_setting_desc), new Object[]{Integer.valueOf(IntruderSelfieSettingActivity.this.triggerCountOptions[position])}));
            return convertView;
        }
    }

    /**
     * Reads the stored count, not the pending one, so the summary changes only after OK saves a
     * new value.
     */
    private void updateTimesDescription() {
        int intruderSelfieTriggerCount = AppLockProvider.getIntruderSelfieTriggerCount();
        this.timesDescView.setText(String.format(getString(intruderSelfieTriggerCount == 1 ? R.string.intruder_time_setting_desc : R.string.intruder_times_setting_desc), new Object[]{Integer.valueOf(intruderSelfieTriggerCount)}));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_intruder_selfie_setting);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.app_lock_system_status_bar_color));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.intruder_setting));
        toolbar.setNavigationIcon(R.drawable.svg_back);
        this.enableSwitch = (SwitchCompat) findViewById(R.id.item_switch);
        // The initial state is set before the listener is attached, so opening the screen does not
        // write the flag back.
        if (AppLockProvider.isIntruderSelfieEnabled()) {
            this.enableSwitch.setChecked(true);
        } else {
            this.enableSwitch.setChecked(false);
        }
        this.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                AppLockProvider.setIntruderSelfieEnabled(z);
            }
        });
        ((RelativeLayout) findViewById(R.id.selfie_times_setting_body)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                View inflate = View.inflate(IntruderSelfieSettingActivity.this, R.layout.dialog_fragment_intruder_times_choice, null);
                // Reseeded on every opening so that a choice abandoned with Cancel does not carry
                // into the next dialog.
                IntruderSelfieSettingActivity.this.selectedTriggerCount = AppLockProvider.getIntruderSelfieTriggerCount();
                ListView listView = (ListView) inflate.findViewById(R.id.dialog_fragment_intruder_times_choice_list_view);
                final TimesAdapter timesAdapter = new TimesAdapter((byte) 0);
                listView.setAdapter(timesAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                        IntruderSelfieSettingActivity.this.selectedTriggerCount = IntruderSelfieSettingActivity.this.triggerCountOptions[i];
                        // Redraws every row so the old check mark clears and the tapped row
                        // becomes checked.
                        timesAdapter.notifyDataSetChanged();
                    }
                });
                final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(IntruderSelfieSettingActivity.this).setView(inflate).create();
                inflate.findViewById(R.id.dialog_fragment_intruder_times_choice_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Saves before updateTimesDescription runs, because that method reads the
                        // stored value.
                        AppLockProvider.setIntruderSelfieTriggerCount(IntruderSelfieSettingActivity.this.selectedTriggerCount);
                        dialog.dismiss();
                        IntruderSelfieSettingActivity.this.updateTimesDescription();
                    }
                });
                inflate.findViewById(R.id.dialog_fragment_intruder_times_choice_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Looked up before updateTimesDescription, which writes into this view; the dialog's OK
        // handler relies on it too.
        this.timesDescView = (TextView) findViewById(R.id.selfie_times_setting_desc);
        updateTimesDescription();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up navigation closes the screen; the item still goes to the superclass, whose result is
        // returned.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
