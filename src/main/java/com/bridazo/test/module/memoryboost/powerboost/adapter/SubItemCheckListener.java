/*
 * Handles a tap on one app row's checkbox: state 2 marks the item selected and any other state
 * deselects it. The tagged item's header then recomputes its tri-state summary, the list rebinds
 * so the header shows it, and the activity refreshes its button state.
 */
package com.bridazo.test.module.memoryboost.powerboost.adapter;

import com.bridazo.test.view.ThreeStatesCheckBox;

final class SubItemCheckListener implements ThreeStatesCheckBox.OnCheckBoxClickListener {
    final PowerBoostSubItem subItem;
    final eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter;

    SubItemCheckListener(PowerBoostSubItem powerBoostSubItem, eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter) {
        this.subItem = powerBoostSubItem;
        this.flexibleAdapter = flexibleAdapter;
    }

    @Override
    public final void onCheckBoxClick(ThreeStatesCheckBox threeStatesCheckBox, int i) {
        subItem.selected = i == 2;
        PowerBoostSubItem powerBoostSubItem = (PowerBoostSubItem) threeStatesCheckBox.getTag();
        powerBoostSubItem.adapter.refreshCheckState();
        this.flexibleAdapter.notifyDataSetChanged();
        this.subItem.activity.updateButtonState();
    }
}
