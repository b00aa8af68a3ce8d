/*
 * Handles a tap on a header's tri-state box: state 2 selects every sub-item of the header stored
 * in the box's tag, and any other state deselects them all. The whole list then rebinds and the
 * activity's button state is refreshed.
 */
package com.bridazo.test.module.memoryboost.powerboost.adapter;

import com.bridazo.test.view.ThreeStatesCheckBox;

final class HeaderCheckListener implements ThreeStatesCheckBox.OnCheckBoxClickListener {
    final PowerBoostHeaderAdapter headerAdapter;
    final eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter;

    HeaderCheckListener(PowerBoostHeaderAdapter powerBoostHeaderAdapter, eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter) {
        this.headerAdapter = powerBoostHeaderAdapter;
        this.flexibleAdapter = flexibleAdapter;
    }

    @Override
    public final void onCheckBoxClick(ThreeStatesCheckBox threeStatesCheckBox, int i) {
        // The header comes from the checkbox tag set in bindViewHolder, not from headerAdapter,
        // which is used only to reach the activity.
        PowerBoostHeaderAdapter powerBoostHeaderAdapter = (PowerBoostHeaderAdapter) threeStatesCheckBox.getTag();
        boolean checked = i == 2;
        powerBoostHeaderAdapter.allSelected = checked;
        for (PowerBoostSubItem powerBoostSubItem : ((PowerBoostHeaderAdapter) threeStatesCheckBox.getTag()).items) {
            checked = ((PowerBoostHeaderAdapter) threeStatesCheckBox.getTag()).allSelected;
            powerBoostSubItem.selected = checked;
        }
        this.flexibleAdapter.notifyDataSetChanged();
        this.headerAdapter.activity.updateButtonState();
    }
}
