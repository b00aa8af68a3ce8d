package com.bridazo.test.module.cpucooler.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridazo.test.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * The tip card above the CPU detail list, shown while accessibility is off: without it the stopped
 * apps start again and keep the CPU warm.
 */
public final class TemperatureHeaderItem extends AbstractFlexibleItem {
    private final Context context;

    public TemperatureHeaderItem(Context context) {
        this.context = context;
        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.cpu_temperature_header_item;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.cpu_temperature_header_item, parent, false), adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
        ((HeaderViewHolder) holder).hintView.setText(context.getString(R.string.cpu_temperature_header_hint,
                context.getString(R.string.app_name)));
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    static final class HeaderViewHolder extends FlexibleViewHolder {
        final TextView hintView;

        HeaderViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            hintView = (TextView) view.findViewById(R.id.tv_header_hint);
        }
    }
}
