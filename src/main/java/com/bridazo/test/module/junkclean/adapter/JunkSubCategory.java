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
 * A group of the detail list inside a category: either the item rows it expands to (system cache,
 * residual files, APKs, or the junk of one installed app), or one item of its own with no rows
 * (a path-rule folder, an app's memory). Its tick selects or deselects all of them.
 */
public final class JunkSubCategory extends AbstractFlexibleItem implements IExpandable {

    /**
     * May take a click on the tick; returns true when it handled it, and the selection then stays.
     */
    public interface ClickListener {
        boolean handleClick();
    }

    /**
     * One of CATEGORY_SYSTEM_JUNK, CATEGORY_UNINSTALL_APP_JUNK, CATEGORY_APK_JUNK,
     * CATEGORY_INSTALL_APP_JUNK, CATEGORY_PATH_RULE_JUNK, CATEGORY_MEMORY_JUNK.
     */
    public final String type;
    public final List<JunkItemNode> items = new ArrayList<>();
    /**
     * The item that names the group (and, with no rows, is the group).
     */
    public JunkItem junkItem;
    public JunkCategory parent;
    public ClickListener clickListener;
    private boolean expanded;

    public JunkSubCategory(String type) {
        this.type = type;
    }

    public void add(JunkItemNode node) {
        items.add(node);
    }

    public void setJunkItem(JunkItem junkItem) {
        this.junkItem = junkItem;
    }

    /**
     * The junk items the group's tick stands for.
     */
    List<JunkItem> getJunkItems() {
        List<JunkItem> junkItems = new ArrayList<>();
        if (items.isEmpty()) {
            if (junkItem != null) {
                junkItems.add(junkItem);
            }
        } else {
            for (JunkItemNode node : items) {
                junkItems.add(node.junkItem);
            }
        }
        return junkItems;
    }

    /**
     * 0 when none of the items is selected, 2 when all are, 1 otherwise.
     */
    static int checkedState(List<JunkItem> junkItems) {
        int selected = 0;
        for (JunkItem item : junkItems) {
            if (item.isSelected()) {
                selected++;
            }
        }
        return selected == 0 ? 0 : (selected == junkItems.size() ? 2 : 1);
    }

    static long size(List<JunkItem> junkItems) {
        long size = 0;
        for (JunkItem item : junkItems) {
            size += item.getSize();
        }
        return size;
    }

    /**
     * Selects all of the items, or deselects them all when all were selected.
     */
    static void toggle(List<JunkItem> junkItems) {
        boolean select = checkedState(junkItems) != 2;
        for (JunkItem item : junkItems) {
            item.setSelected(select);
        }
    }

    private String getTitle(View view) {
        if (junkItem != null) {
            return junkItem.getDescription();
        }
        switch (type) {
            case "CATEGORY_UNINSTALL_APP_JUNK":
                return view.getContext().getString(R.string.junk_sub_category_residual);
            case "CATEGORY_APK_JUNK":
                return view.getContext().getString(R.string.junk_sub_category_apk);
            default:
                return view.getContext().getString(R.string.junk_sub_category_cache);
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
        return 1;
    }

    @Override
    public List<JunkItemNode> getSubItems() {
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
        return R.layout.item_junk_sub_category;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.subCategory = this;
        final List<JunkItem> junkItems = getJunkItems();
        viewHolder.titleText.setText(getTitle(viewHolder.itemView));
        viewHolder.sizeText.setText(new FileSize(size(junkItems)).displayText);
        viewHolder.checkBox.setCheckedState(checkedState(junkItems));
        viewHolder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(ThreeStatesCheckBox checkBox, int state) {
                if (clickListener == null || !clickListener.handleClick()) {
                    toggle(junkItems);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    static final class ViewHolder extends ExpandableViewHolder {
        final TextView titleText;
        final TextView sizeText;
        final ThreeStatesCheckBox checkBox;
        JunkSubCategory subCategory;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            titleText = (TextView) view.findViewById(R.id.junk_sub_category_title);
            sizeText = (TextView) view.findViewById(R.id.junk_sub_category_size);
            checkBox = (ThreeStatesCheckBox) view.findViewById(R.id.junk_sub_category_checkbox);
        }

        /**
         * A group without rows has nothing to expand.
         */
        @Override
        protected boolean isViewExpandableOnClick() {
            return subCategory != null && !subCategory.items.isEmpty();
        }
    }
}
