/*
 * Represents one app row inside a battery list group, showing the app's icon, label and battery
 * share, with a checkbox that marks the app for optimizing. Ticking the box stores or removes the
 * package name through BatterySaverContentProvider. It then recomputes the owning header's check
 * state from all its siblings, refreshes the activity's optimize button and redraws the list. The
 * header link comes from setHeader, so it must be set before any click, and the header's items
 * list must hold this row for the recount to include it.
 */
package com.bridazo.test.module.batterysaver.adapter;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.device.common.HSAppUsageInfo;
import com.bridazo.test.R;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.module.batterysaver.BatterySaverDetailActivity;
import com.bridazo.test.view.ThreeStatesCheckBox;

import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.util.List;

public final class BatterySaverSubItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem implements ISectionable {
    private int type;
    private Drawable icon;
    /**
     * Starts true for type 1 rows; read on bind and by the header recount, and written by both
     * this row's and the header's checkbox.
     */
    public boolean checked = false;
    BatterySaverDetailActivity activity;
    /**
     * Back link set through setHeader and followed on every checkbox click.
     */
    BatterySaverHeaderItem headerItem;
    public HSAppUsageInfo usageInfo;

    public final class SubItemViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        TextView appName;
        ImageView appIcon;
        TextView powerPercentView;
        ProgressBar powerProgressBar;
        ThreeStatesCheckBox checkBox;

        public SubItemViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(view, adapter);
            appIcon = (ImageView) view.findViewById(R.id.battery_app_icon);
            appName = (TextView) view.findViewById(R.id.app_name);
            powerPercentView = (TextView) view.findViewById(R.id.power_use_percent);
            powerProgressBar = (ProgressBar) view.findViewById(R.id.app_power_use_progressbar);
            checkBox = (ThreeStatesCheckBox) view.findViewById(R.id.battery_sub_item_checkbox);
        }

        @Override
        public void scrollAnimators(List<Animator> animators) {
            eu.davidea.flexibleadapter.helpers.AnimatorHelper.slideInFromBottomAnimator(animators, itemView, mAdapter.getRecyclerView());
        }
    }

    public BatterySaverSubItem(BatterySaverDetailActivity activity, int type, HSAppUsageInfo usageInfo, Drawable icon) {
        this.activity = activity;
        this.type = type;
        this.usageInfo = usageInfo;
        this.icon = icon;
        this.checked = type == 1;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.battery_list_sub_item_layout;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new SubItemViewHolder(inflater.inflate(R.layout.battery_list_sub_item_layout, parent, false), adapter);
    }

    @Override
    public void setHeader(IHeader header) {
        // The cast means any header passed here must be a BatterySaverHeaderItem.
        this.headerItem = (BatterySaverHeaderItem) header;
    }

    @Override
    public void bindViewHolder(final eu.davidea.flexibleadapter.FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        SubItemViewHolder subItemViewHolder = (SubItemViewHolder) holder;

        subItemViewHolder.appIcon.setImageDrawable(icon);
        subItemViewHolder.appName.setText(usageInfo.getLabel());
        // The same int cast feeds both the bar and the percent label, so the two always agree.
        subItemViewHolder.powerProgressBar.setProgress((int)usageInfo.batteryShare);
        subItemViewHolder.powerPercentView.setText((int)usageInfo.batteryShare + "%");

        subItemViewHolder.checkBox.setTag(this);
        // Rows show only full (2) or empty (0); the mixed state belongs to the header.
        subItemViewHolder.checkBox.setCheckedState(checked ? 2 : 0);
        subItemViewHolder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(ThreeStatesCheckBox checkBox, int state) {
                // Any state other than 2 counts as unchecked.
                checked = (state == 2);
                if (checked) {
                    BatterySaverContentProvider.addSelectedPackage(activity, usageInfo.packageName);
                }
                else {
                    BatterySaverContentProvider.removeSelectedPackage(activity, usageInfo.packageName);
                }
                // The header shows checked, unchecked or partly checked depending on its sub items
                BatterySaverHeaderItem parentItem = ((BatterySaverSubItem) checkBox.getTag()).headerItem;
                // Walks every sibling, this row included, recording whether each flag value
                // appears at least once.
                boolean hasCheckedItem = false;
                boolean hasUncheckedItem = false;
                for (BatterySaverSubItem subItem : parentItem.items) {
                    if (subItem.checked) {
                        hasCheckedItem = true;
                    }
                    else {
                        hasUncheckedItem = true;
                    }
                }
                // With two of three rows checked, both flags are set and the state falls to 1;
                // with an empty list neither flag is set and the state is also 1.
                if (hasCheckedItem && !hasUncheckedItem) {
                    parentItem.checkState = 2;
                }
                else if (!hasCheckedItem && hasUncheckedItem) {
                    parentItem.checkState = 0;
                }
                else {
                    parentItem.checkState = 1;
                }

                activity.updateOptimizeButton();
                // The full refresh rebinds the header so its checkbox shows the new state.
                adapter.notifyDataSetChanged();
                Analytics.logEvent("Battery_DetailPage_Checkbox_Clicked");
            }
        });
    }

    @Override
    public IHeader getHeader() {
        return this.headerItem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof BatterySaverSubItem) {
            if (((BatterySaverSubItem) o).type == this.type) {
                return true;
            }
        }
        return false;
    }
}
