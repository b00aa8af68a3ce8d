/*
 * Item-click handler for the trigger-count list of IntruderSelfiePopActivity. It copies the option
 * at the clicked position into the activity's selectedTriggerCount and refreshes the adapter so
 * the check marks redraw.
 */
package com.bridazo.test.module.appprotect.intruderselfie;

import android.view.View;
import android.widget.AdapterView;

final class IntruderSelfiePopActivity$7 implements AdapterView.OnItemClickListener {
    final IntruderSelfiePopActivity activity;
    final IntruderSelfiePopActivity.TimesAdapter adapter;

    IntruderSelfiePopActivity$7(IntruderSelfiePopActivity intruderSelfiePopActivity, IntruderSelfiePopActivity.TimesAdapter timesAdapter) {
        this.activity = intruderSelfiePopActivity;
        this.adapter = timesAdapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        this.activity.selectedTriggerCount = this.activity.triggerCountOptions[i];
        this.adapter.notifyDataSetChanged();
    }
}
