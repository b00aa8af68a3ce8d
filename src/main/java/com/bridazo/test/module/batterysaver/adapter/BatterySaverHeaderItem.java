/*
 * Represents a collapsible group header in a FlexibleAdapter battery list. It owns the
 * BatterySaverSubItem rows beneath it and a three-valued check state. The type picks the title and
 * icon, and decides whether the group starts fully checked. Ticking the header copies its state
 * onto every sub item, refreshes the activity's optimize button and redraws the list. Expansion is
 * stored here, and the view holder rebinds the row after each toggle.
 */
package com.bridazo.test.module.batterysaver.adapter;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.bridazo.test.R;
import com.bridazo.test.module.batterysaver.BatterySaverDetailActivity;
import com.bridazo.test.view.ThreeStatesCheckBox;

import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.List;

public final class BatterySaverHeaderItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem implements eu.davidea.flexibleadapter.items.IExpandable, IHeader {
    /**
     * Check state shared with the sub items' listener: 0 when none are checked, 2 when all are,
     * and 1 for a mix, as each sub item recomputes it on click.
     */
    int checkState;
    BatterySaverDetailActivity activity2;
    /**
     * Live list of this group's rows; the same instance is returned by getSubItems and walked by
     * both the header's and the sub items' checkbox listeners.
     */
    public List<BatterySaverSubItem> items = new ArrayList<>();
    /**
     * Group kind: 1 and 2 each choose a title and icon in bindViewHolder, and 1 also makes the
     * header start fully checked.
     */
    private int type2;
    private boolean expanded = false;

    public final class HeaderViewHolder extends eu.davidea.viewholders.ExpandableViewHolder {

        TextView titleView;
        ImageView expandCollapseImage;
        ThreeStatesCheckBox headerCheckBox;
        TextView subCountView;
        ImageView subCountIcon;
        View bottomLayout;
        View gap;

        public HeaderViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(view, adapter);
            gap = view.findViewById(R.id.gap);
            titleView = (TextView) view.findViewById(R.id.head_title);
            expandCollapseImage = (ImageView) view.findViewById(R.id.click_expand_close_image_view);
            headerCheckBox = (ThreeStatesCheckBox) view.findViewById(R.id.head_checkbox);
            subCountView = (TextView) view.findViewById(R.id.sub_count);
            bottomLayout = view.findViewById(R.id.bottom_layout);
            subCountIcon = (ImageView) view.findViewById(R.id.sub_count_left_image);
        }

        @Override
        protected boolean isViewExpandableOnClick() {
            return true;
        }

        @Override
        public void scrollAnimators(List<Animator> animators) {
            eu.davidea.flexibleadapter.helpers.AnimatorHelper.slideInFromBottomAnimator(animators, itemView, mAdapter.getRecyclerView());
        }

        @Override
        protected void expandView(int i) {
            // After the superclass toggles the group, the row is rebound with a payload only if it
            // really ended up expanded, so the arrow icon and bottom layout follow the new state.
            super.expandView(i);
            if (mAdapter.isExpanded(i)) {
                mAdapter.notifyItemChanged(i, true);
            }
        }

        @Override
        protected void collapseView(int i) {
            super.collapseView(i);
            if (!mAdapter.isExpanded(i)) {
                mAdapter.notifyItemChanged(i, true);
            }
        }
    }

    public BatterySaverHeaderItem(BatterySaverDetailActivity activity, int type, boolean expanded) {
        this.activity2 = activity;
        this.type2 = type;
        // Type 1 starts at 2, matching sub items of type 1, which start checked; any other type
        // starts unchecked at 0.
        this.checkState = type == 1 ? 2 : 0;
        setSelectable(false);
        this.expanded = expanded;
    }

    @Override
    public boolean isExpanded() {
        return this.expanded;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.battery_list_head_item_layout;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.battery_list_head_item_layout, parent, false), adapter);
    }

    /**
     * Only appends to the list; the sub item's back link to this header is set separately through
     * setHeader.
     */
    public void addSubItem(BatterySaverSubItem subItem) {
        this.items.add(subItem);
    }

    @Override
    public void bindViewHolder(final eu.davidea.flexibleadapter.FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        switch (this.type2) {
            case 1:
                headerViewHolder.titleView.setText(this.activity2.getResources().getString(R.string.battery_draining_apps));
                headerViewHolder.subCountIcon.setImageResource(R.drawable.battery_draining);
                break;
            case 2:
                headerViewHolder.titleView.setText(this.activity2.getResources().getString(R.string.recommend_keep_awake));
                headerViewHolder.subCountIcon.setImageResource(R.drawable.battery_recommend);
                break;
        }

        headerViewHolder.expandCollapseImage.setImageResource(this.expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);
        // The tag is reset on every bind, so the listener below acts on whichever header currently
        // owns this recycled view.
        headerViewHolder.headerCheckBox.setTag(this);
        headerViewHolder.headerCheckBox.setCheckedState(checkState);
        headerViewHolder.headerCheckBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(ThreeStatesCheckBox checkBox, int state) {
                BatterySaverHeaderItem parentItem = (BatterySaverHeaderItem) checkBox.getTag();
                parentItem.checkState = state;
                // Only state 2 counts as checked, so state 0 or 1 clears every sub item's flag.
                boolean checked = (state == 2);
                for (BatterySaverSubItem subItem : parentItem.items) {
                    subItem.checked = checked;
                }
                activity2.updateOptimizeButton();
                // A full refresh redraws the sub rows so they show the flags just copied onto
                // them.
                adapter.notifyDataSetChanged();
                Analytics.logEvent("Battery_DetailPage_Checkbox_Clicked");
            }
        });

        // Exactly one sub item uses the singular string; any other count, including 0, is
        // formatted into the plural one, so 3 fills the items string with 3.
        headerViewHolder.subCountView.setText(this.getSubItemCount() == 1 ?
                this.activity2.getString(R.string.one_item) : this.activity2.getString(R.string.battery_saver_items, getSubItemCount()));
        headerViewHolder.bottomLayout.setVisibility(this.expanded ? View.GONE : View.VISIBLE);
        headerViewHolder.gap.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setExpanded(boolean b) {
        this.expanded = b;
    }

    public int getSubItemCount() {
        // Returns 0 if the public list has been set to null.
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getExpansionLevel() {
        return 0;
    }

    @Override
    public List<BatterySaverSubItem> getSubItems() {
        return this.items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof BatterySaverHeaderItem) {
            if (((BatterySaverHeaderItem) o).type2 == this.type2) {
                return true;
            }
        }
        return false;
    }
}
