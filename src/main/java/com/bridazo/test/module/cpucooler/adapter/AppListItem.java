package com.bridazo.test.module.cpucooler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridazo.test.R;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * The card of the CPU detail list that shows the apps found, each with a check box. While no app
 * is checked the screen's cool button is disabled.
 */
public final class AppListItem extends AbstractFlexibleItem {

    public interface ButtonStateListener {
        /**
         * @param unclickable true while no app is checked
         */
        void setOptimizeButtonState(boolean unclickable);
    }

    public final List<AppItem> appItems = new ArrayList<>();
    private final ButtonStateListener buttonStateListener;

    public AppListItem(ButtonStateListener buttonStateListener) {
        this.buttonStateListener = buttonStateListener;
        setSelectable(false);
    }

    void onCheckedChanged() {
        boolean anyChecked = false;
        for (AppItem appItem : appItems) {
            if (appItem.checked) {
                anyChecked = true;
                break;
            }
        }
        buttonStateListener.setOptimizeButtonState(!anyChecked);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.cpu_app_list_item;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new AppListViewHolder(inflater.inflate(R.layout.cpu_app_list_item, parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        AppListViewHolder viewHolder = (AppListViewHolder) holder;
        viewHolder.countView.setText(viewHolder.itemView.getResources().getQuantityString(
                R.plurals.cpu_apps_heating, appItems.size(), appItems.size()));
        viewHolder.appsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(viewHolder.itemView.getContext());
        for (final AppItem appItem : appItems) {
            View row = inflater.inflate(R.layout.cpu_app_item, viewHolder.appsLayout, false);
            ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(appItem.icon);
            ((TextView) row.findViewById(R.id.app_name)).setText(appItem.label);
            CheckBox checkBox = (CheckBox) row.findViewById(R.id.item_check);
            checkBox.setChecked(appItem.checked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    appItem.setChecked(isChecked);
                }
            });
            viewHolder.appsLayout.addView(row);
        }
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    static final class AppListViewHolder extends FlexibleViewHolder {
        final TextView countView;
        final LinearLayout appsLayout;

        AppListViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            countView = (TextView) view.findViewById(R.id.tv_app_count);
            appsLayout = (LinearLayout) view.findViewById(R.id.app_list_layout);
        }
    }
}
