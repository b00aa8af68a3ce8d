/*
 * A header row for a FlexibleAdapter list that cannot be enabled or selected. It inflates a fixed
 * layout and binds nothing to it. Its equality is identity, so each instance counts as its own
 * item.
 */
package com.bridazo.test.module.whostealdata;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridazo.test.R;

public final class AppUsageHeaderItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem {
    public AppUsageHeaderItem() {
    }

    /**
     * Returning false here and from isSelectable keeps the header out of clicks and out of the
     * adapter's selection.
     */
    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean isSelectable() {
        return false;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_who_steal_data_app_usage_head_view;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new AppUsageHeaderViewHolder(inflater.inflate(R.layout.item_who_steal_data_app_usage_head_view, parent, false), flexibleAdapter);
    }

    /**
     * The layout is static, so no per-position data is applied.
     */
    @Override
    public final void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter, RecyclerView.ViewHolder viewHolder, int position) {
    }

    @Override
    public final boolean equals(Object inObject) {
        return this == inObject;
    }

    /**
     * The holder only passes the view and adapter to the base class.
     */
    static final class AppUsageHeaderViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        public AppUsageHeaderViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter);
        }
    }
}
