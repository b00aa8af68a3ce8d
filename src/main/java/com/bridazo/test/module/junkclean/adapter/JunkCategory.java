package com.bridazo.test.module.junkclean.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.module.junkclean.items.JunkItem;
import com.bridazo.test.view.ThreeStatesCheckBox;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A top-level row of the detail list (system, app, path-rule or memory junk) with its total size
 * and a tick for all of its groups; a click expands it to its groups.
 */
public final class JunkCategory extends AbstractFlexibleItem implements IExpandable {

    /**
     * May take a click on the tick; returns true when it handled it, and the selection then stays.
     */
    public interface ClickListener {
        boolean handleClick();
    }

    /**
     * One of CATEGORY_SYSTEM_JUNK, CATEGORY_APP_JUNK, CATEGORY_PATH_RULE_JUNK,
     * CATEGORY_MEMORY_JUNK.
     */
    public final String type;
    public final List<JunkSubCategory> items = new ArrayList<>();
    public ClickListener clickListener;
    private boolean expanded;

    public JunkCategory(String type) {
        this.type = type;
    }

    public void add(JunkSubCategory subCategory) {
        items.add(subCategory);
    }

    List<JunkItem> getJunkItems() {
        List<JunkItem> junkItems = new ArrayList<>();
        for (JunkSubCategory subCategory : items) {
            junkItems.addAll(subCategory.getJunkItems());
        }
        return junkItems;
    }

    private int getTitle() {
        switch (type) {
            case "CATEGORY_APP_JUNK":
                return R.string.junk_category_app;
            case "CATEGORY_PATH_RULE_JUNK":
                return R.string.junk_category_path_rule;
            case "CATEGORY_MEMORY_JUNK":
                return R.string.junk_category_memory;
            default:
                return R.string.junk_category_system;
        }
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int getExpansionLevel() {
        return 0;
    }

    @Override
    public List<JunkSubCategory> getSubItems() {
        return items;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_junk_category;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.category = this;
        final List<JunkItem> junkItems = getJunkItems();
        viewHolder.titleText.setText(getTitle());
        viewHolder.sizeText.setText(new FileSize(JunkSubCategory.size(junkItems)).displayText);
        viewHolder.checkBox.setCheckedState(JunkSubCategory.checkedState(junkItems));
        viewHolder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(ThreeStatesCheckBox checkBox, int state) {
                if (clickListener == null || !clickListener.handleClick()) {
                    JunkSubCategory.toggle(junkItems);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    static final class ViewHolder extends ExpandableViewHolder {
        final TextView titleText;
        final TextView sizeText;
        final ThreeStatesCheckBox checkBox;
        JunkCategory category;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            titleText = (TextView) view.findViewById(R.id.junk_category_title);
            sizeText = (TextView) view.findViewById(R.id.junk_category_size);
            checkBox = (ThreeStatesCheckBox) view.findViewById(R.id.junk_category_checkbox);
        }

        /**
         * Folds the open groups first, so none of their rows stays behind.
         */
        @Override
        protected void collapseView(int position) {
            if (category != null) {
                for (JunkSubCategory subCategory : category.items) {
                    if (subCategory.isExpanded()) {
                        mAdapter.collapse(mAdapter.getCurrentItems().indexOf(subCategory));
                    }
                }
            }
            super.collapseView(getFlexibleAdapterPosition());
        }
    }
}
