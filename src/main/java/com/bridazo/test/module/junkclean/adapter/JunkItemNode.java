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
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * The row of one junk item in the detail list: its description, size and tick. Ticking selects or
 * deselects the item for the clean, unless the click listener takes the click.
 */
public final class JunkItemNode extends AbstractFlexibleItem {

    /**
     * May take a click on the tick; returns true when it handled it, and the selection then stays.
     */
    public interface ClickListener {
        boolean handleClick();
    }

    public final JunkItem junkItem;
    public JunkSubCategory parent;
    public ClickListener clickListener;

    public JunkItemNode(JunkItem junkItem) {
        this.junkItem = junkItem;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return junkItem.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_junk_node;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolder(inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.titleText.setText(junkItem.getDescription());
        viewHolder.sizeText.setText(new FileSize(junkItem.getSize()).displayText);
        viewHolder.checkBox.setCheckedState(junkItem.isSelected() ? 2 : 0);
        viewHolder.checkBox.setOnCheckBoxClickListener(new ThreeStatesCheckBox.OnCheckBoxClickListener() {
            @Override
            public void onCheckBoxClick(ThreeStatesCheckBox checkBox, int state) {
                if (clickListener == null || !clickListener.handleClick()) {
                    junkItem.setSelected(!junkItem.isSelected());
                }
                // Redraws every row, so the parents' ticks and the clean button follow.
                adapter.notifyDataSetChanged();
            }
        });
    }

    static final class ViewHolder extends FlexibleViewHolder {
        final TextView titleText;
        final TextView sizeText;
        final ThreeStatesCheckBox checkBox;

        ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            titleText = (TextView) view.findViewById(R.id.junk_node_title);
            sizeText = (TextView) view.findViewById(R.id.junk_node_size);
            checkBox = (ThreeStatesCheckBox) view.findViewById(R.id.junk_node_checkbox);
        }
    }
}
