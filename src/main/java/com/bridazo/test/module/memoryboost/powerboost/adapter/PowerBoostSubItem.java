/*
 * One app row under a PowerBoostHeaderAdapter, holding its package name, a selection flag, and the
 * icon and label fetched once from InstalledAppCache at construction. bindViewHolder fills in the
 * icon and name, sets the tri-state checkbox to fully checked or empty and hangs a
 * SubItemCheckListener on it. The item itself is stored as the checkbox tag, so the listener can
 * reach the header through adapter.
 */
package com.bridazo.test.module.memoryboost.powerboost.adapter;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostDetailsActivity;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.bridazo.test.view.ThreeStatesCheckBox;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.util.List;

public final class PowerBoostSubItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem implements ISectionable {
    /**
     * Set through setHeader; SubItemCheckListener uses it to refresh the header's tri-state box.
     */
    PowerBoostHeaderAdapter adapter;
    PowerBoostDetailsActivity activity;
    private Drawable appIcon;
    private String appName;
    public String packageName;
    /**
     * Maps to checkbox state 2 when true and 0 when false, and is written by both checkbox
     * listeners.
     */
    public boolean selected = true;

    final class SubItemViewHolder extends FlexibleViewHolder {
        ImageView iconView;
        ThreeStatesCheckBox checkBox;
        TextView nameView;

        SubItemViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter);
            this.iconView = (ImageView) view.findViewById(R.id.max_boost_app_icon);
            this.nameView = (TextView) view.findViewById(R.id.app_name);
            this.checkBox = (ThreeStatesCheckBox) view.findViewById(R.id.max_boost_sub_item_checkbox);
        }

        @Override
        public final void scrollAnimators(List<Animator> list) {
            eu.davidea.flexibleadapter.helpers.AnimatorHelper.slideInFromBottomAnimator(list, itemView, mAdapter.getRecyclerView());
        }
    }

    public PowerBoostSubItem(PowerBoostDetailsActivity powerBoostDetailsActivity, String str, boolean z) {
        this.activity = powerBoostDetailsActivity;
        this.packageName = str;
        this.selected = z;
        // Icon and label may be null; bindViewHolder substitutes the default icon and the package
        // name.
        this.appIcon = InstalledAppCache.getInstance().getIcon(str);
        this.appName = InstalledAppCache.getInstance().getLabel(str);
    }

    @Override
    public final IHeader getHeader() {
        return this.adapter;
    }

    @Override
    public final void setHeader(IHeader dVar) {
        // The cast requires the header to be a PowerBoostHeaderAdapter; any other IHeader throws
        // ClassCastException.
        this.adapter = (PowerBoostHeaderAdapter) dVar;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.power_boost_list_sub_item_layout;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return new SubItemViewHolder(layoutInflater.inflate(R.layout.power_boost_list_sub_item_layout, viewGroup, false), flexibleAdapter);
    }

    @Override
    public final void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter, RecyclerView.ViewHolder holder, int i) {
        int checkedState = 0;
        SubItemViewHolder subItemViewHolder = (SubItemViewHolder) holder;
        if (this.appIcon != null) {
            subItemViewHolder.iconView.setImageDrawable(this.appIcon);
        } else {
            subItemViewHolder.iconView.setImageResource(R.mipmap.app_icon_default);
        }
        // A missing label is replaced by the package name once and kept for later binds.
        if (this.appName == null) {
            this.appName = this.packageName;
        }
        subItemViewHolder.nameView.setText(this.appName);
        // The tag carries this item so the click listener can reach its header.
        subItemViewHolder.checkBox.setTag(this);
        ThreeStatesCheckBox threeStatesCheckBox = subItemViewHolder.checkBox;
        if (this.selected) {
            checkedState = 2;
        }
        threeStatesCheckBox.setCheckedState(checkedState);
        subItemViewHolder.checkBox.setOnCheckBoxClickListener(new SubItemCheckListener(this, flexibleAdapter));
    }

    /**
     * Any two PowerBoostSubItem instances compare equal, whatever their package.
     */
    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof PowerBoostSubItem);
    }
}
