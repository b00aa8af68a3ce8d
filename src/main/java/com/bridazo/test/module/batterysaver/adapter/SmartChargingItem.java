/*
 * Represents a single switch row in the battery list that toggles a charging screen setting. The
 * switch mirrors the public checked field on every bind and writes user changes back into it. The
 * setting itself is saved through SettingProvider only when the item was built with the switch
 * off.
 */
package com.bridazo.test.module.batterysaver.adapter;

import android.animation.Animator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.tormerio.app.analytics.Analytics;
import com.bridazo.test.R;
import com.bridazo.test.module.setting.SettingProvider;

import java.util.List;

public final class SmartChargingItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem {
    Context context;
    /**
     * Fixed at construction; once true, later toggles change only checked and never the stored
     * setting.
     */
    final boolean initialChecked;
    public boolean checked = false;

    public final class SmartChargingViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        public SwitchCompat switchView;

        public SmartChargingViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(view, adapter);
            switchView = (SwitchCompat) view.findViewById(R.id.smart_charging);
        }

        @Override
        public void scrollAnimators(List<Animator> animators) {
            eu.davidea.flexibleadapter.helpers.AnimatorHelper.slideInFromBottomAnimator(animators, itemView, mAdapter.getRecyclerView());
        }
    }

    public SmartChargingItem(Context context, boolean checked) {
        this.context = context;
        initialChecked = checked;
        this.checked = checked;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.smart_charging_item_layout;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new SmartChargingViewHolder(inflater.inflate(R.layout.smart_charging_item_layout, parent, false), adapter);
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        SmartChargingViewHolder smartChargingViewHolder = (SmartChargingViewHolder) holder;
        smartChargingViewHolder.switchView.setChecked(checked);
        // The listener is attached after setChecked, so the programmatic change above is not
        // reported through this new listener.
        smartChargingViewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
                Analytics.logEvent("Battery_DetailPage_ChargeSwitch_Clicked");
                if (!initialChecked) {
                    // Writes on every toggle, so switching on and then off again saves both values
                    // in turn.
                    SettingProvider.setChargingScreenSwitch(context, isChecked, 0);
                }
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }
}
