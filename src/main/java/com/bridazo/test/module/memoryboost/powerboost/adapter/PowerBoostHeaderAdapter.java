package com.bridazo.test.module.memoryboost.powerboost.adapter;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridazo.test.R;
import com.bridazo.test.module.memoryboost.powerboost.PowerBoostDetailsActivity;
import com.bridazo.test.view.ThreeStatesCheckBox;

import eu.davidea.flexibleadapter.b.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Header row that owns every sub item. Its three-state checkbox both reflects and sets the
 * selection of all items.
 */
public final class PowerBoostHeaderAdapter extends eu.davidea.flexibleadapter.b.a_2 implements eu.davidea.flexibleadapter.b.b_2, d {
    public List<PowerBoostSubItem> items = new ArrayList();
    PowerBoostDetailsActivity activity;
    private boolean enabled = false;
    /**
     * Set only by HeaderCheckListener; not recomputed when single rows change.
     */
    boolean allSelected = true;
    /**
     * 2 means all selected, 0 means none, and 1 means mixed or no items, as set by
     * refreshCheckState.
     */
    private int headerCheckState = 2;

    final class HeaderViewHolder extends eu.davidea.a.b_2 {
        ThreeStatesCheckBox checkBox;

        HeaderViewHolder(View view, eu.davidea.flexibleadapter.b_2 flexibleAdapter) {
            super(view, flexibleAdapter);
            this.checkBox = (ThreeStatesCheckBox) view.findViewById(R.id.head_checkbox);
        }

        @Override
        protected final boolean D_() {
            return false;
        }

        @Override
        protected final boolean u() {
            return false;
        }

        @Override
        protected final void c(int i) {
            super.c(i);
            if (!x.l(i)) {
                x.a(i, Boolean.valueOf(true));
            }
        }

        @Override
        protected final void d(int i) {
            super.d(i);
            if (x.l(i)) {
                x.a(i, Boolean.valueOf(true));
            }
        }

        @Override
        public final void a(List<Animator> list) {
            eu.davidea.flexibleadapter.a.b_2.a(list, a, this.x.n());
        }
    }

    public PowerBoostHeaderAdapter(PowerBoostDetailsActivity powerBoostDetailsActivity) {
        this.activity = powerBoostDetailsActivity;
        h();
        this.enabled = true;
    }

    @Override
    public final void a(boolean z) {
        this.enabled = z;
    }

    @Override
    public final boolean B_() {
        return this.enabled;
    }

    @Override
    public final List<PowerBoostSubItem> e() {
        return this.items;
    }

    @Override
    public final int d() {
        return 0;
    }

    @Override
    public final int a() {
        return R.layout.power_boost_list_head_item_layout;
    }

    @Override
    public final RecyclerView.v a(eu.davidea.flexibleadapter.b_2 flexibleAdapter, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return new HeaderViewHolder(layoutInflater.inflate(R.layout.power_boost_list_head_item_layout, viewGroup, false), flexibleAdapter);
    }

    @Override
    public final void a(eu.davidea.flexibleadapter.b_2 flexibleAdapter, RecyclerView.v holder, int i) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        // Recomputed on every bind so the checkbox matches rows changed since the last bind.
        refreshCheckState();
        // HeaderCheckListener reads this adapter back from the tag.
        headerViewHolder.checkBox.setTag(this);
        headerViewHolder.checkBox.setCheckedState(this.headerCheckState);
        headerViewHolder.checkBox.setOnCheckBoxClickListener(new HeaderCheckListener(this, flexibleAdapter));
    }

    /**
     * Appends with no duplicate check, and refreshCheckState counts every entry.
     */
    public final void a(PowerBoostSubItem powerBoostSubItem) {
        this.items.add(powerBoostSubItem);
    }

    /**
     * Example: three items with one deselected gives 1, and all deselected gives 0. An empty list
     * sets neither flag and falls into the middle branch, 1.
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

    @Override
    public final boolean equals(Object obj) {
        // Any two headers compare equal, whatever items they hold.
        return this == obj || (obj instanceof PowerBoostHeaderAdapter);
    }
}
