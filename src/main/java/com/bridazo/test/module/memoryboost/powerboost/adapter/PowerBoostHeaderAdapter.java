/*
 * Header row of the power-boost list in FlexibleAdapter. It owns the PowerBoostSubItem list
 * beneath it and a tri-state checkbox that summarises their selection. bindViewHolder recomputes
 * that summary on every bind, stores the header in the checkbox tag and attaches a fresh
 * HeaderCheckListener, while sub-item taps refresh the summary through refreshCheckState.
 * Expansion is kept in a field and is not toggled by clicking the row.
 */
package com.bridazo.test.module.memoryboost.powerboost.adapter;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridazo.test.R;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostDetailsActivity;
import com.bridazo.test.view.ThreeStatesCheckBox;

import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.List;

public final class PowerBoostHeaderAdapter extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem implements eu.davidea.flexibleadapter.items.IExpandable, IHeader {
    /**
     * Sub-items shown under this header, returned as-is by getSubItems and appended by addItem.
     */
    public List<PowerBoostSubItem> items = new ArrayList();
    PowerBoostDetailsActivity activity;
    /**
     * Backs isExpanded; the constructor sets it true, so the header starts expanded.
     */
    private boolean enabled = false;
    /**
     * Written by HeaderCheckListener with the choice from the last header tap.
     */
    boolean allSelected = true;
    /**
     * 2 when all are selected, 1 when mixed or there are no items, 0 when none are selected; set
     * by refreshCheckState.
     */
    private int headerCheckState = 2;

    final class HeaderViewHolder extends eu.davidea.viewholders.ExpandableViewHolder {
        ThreeStatesCheckBox checkBox;

        HeaderViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter);
            this.checkBox = (ThreeStatesCheckBox) view.findViewById(R.id.head_checkbox);
        }

        /**
         * Returning false here and below keeps a row click from expanding or collapsing the
         * header.
         */
        @Override
        protected final boolean isViewExpandableOnClick() {
            return false;
        }

        @Override
        protected final boolean isViewCollapsibleOnClick() {
            return false;
        }

        /**
         * Once the position really reports expanded, notifies a change with a Boolean payload so
         * the header row rebinds; collapseView mirrors this for the collapsed case.
         */
        @Override
        protected final void expandView(int i) {
            super.expandView(i);
            if (mAdapter.isExpanded(i)) {
                mAdapter.notifyItemChanged(i, Boolean.valueOf(true));
            }
        }

        @Override
        protected final void collapseView(int i) {
            super.collapseView(i);
            if (!mAdapter.isExpanded(i)) {
                mAdapter.notifyItemChanged(i, Boolean.valueOf(true));
            }
        }

        @Override
        public final void scrollAnimators(List<Animator> list) {
            eu.davidea.flexibleadapter.helpers.AnimatorHelper.slideInFromBottomAnimator(list, itemView, mAdapter.getRecyclerView());
        }
    }

    public PowerBoostHeaderAdapter(PowerBoostDetailsActivity powerBoostDetailsActivity) {
        this.activity = powerBoostDetailsActivity;
        setSelectable(false);
        this.enabled = true;
    }

    @Override
    public final void setExpanded(boolean z) {
        this.enabled = z;
    }

    @Override
    public final boolean isExpanded() {
        return this.enabled;
    }

    @Override
    public final List<PowerBoostSubItem> getSubItems() {
        return this.items;
    }

    @Override
    public final int getExpansionLevel() {
        return 0;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.power_boost_list_head_item_layout;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return new HeaderViewHolder(layoutInflater.inflate(R.layout.power_boost_list_head_item_layout, viewGroup, false), flexibleAdapter);
    }

    @Override
    public final void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter, RecyclerView.ViewHolder holder, int i) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        // Recomputed before binding so the box reflects sub-item changes made since the last bind.
        refreshCheckState();
        headerViewHolder.checkBox.setTag(this);
        headerViewHolder.checkBox.setCheckedState(this.headerCheckState);
        headerViewHolder.checkBox.setOnCheckBoxClickListener(new HeaderCheckListener(this, flexibleAdapter));
    }

    public final void addItem(PowerBoostSubItem powerBoostSubItem) {
        this.items.add(powerBoostSubItem);
    }

    /**
     * Example: items [selected, unselected] give state 1, [selected, selected] give 2, and
     * [unselected] gives 0. An empty list leaves both flags false, and the !hasUnselected test
     * then sets 1.
     */
    final void refreshCheckState() {
        boolean hasUnselected = false;
        boolean hasSelected = false;
        for (PowerBoostSubItem powerBoostSubItem : this.items) {
            if (powerBoostSubItem.selected) {
                hasSelected = true;
            } else {
                hasUnselected = true;
            }
        }
        if (hasSelected && !hasUnselected) {
            this.headerCheckState = 2;
        } else if (hasSelected || !hasUnselected) {
            this.headerCheckState = 1;
        } else {
            this.headerCheckState = 0;
        }
    }

    /**
     * Any two PowerBoostHeaderAdapter instances compare equal.
     */
    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof PowerBoostHeaderAdapter);
    }
}
