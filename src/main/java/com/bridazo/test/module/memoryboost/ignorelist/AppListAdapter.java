/*
 * Backs a checkbox list of apps for the ignore-list picker. Each row shows an AppEntry's icon and
 * name, and rows are recycled through a view holder kept in the view's tag. Toggling a checkbox
 * updates both that entry's selected flag and the shared selectedPackages list, which
 * IgnoreListAddingActivity reads when the user confirms.
 */
package com.bridazo.test.module.memoryboost.ignorelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.R;

import java.util.ArrayList;
import java.util.List;

public final class AppListAdapter extends BaseAdapter {
    private List<AppEntry> items;
    private Context context;
    /**
     * Holds the package names currently checked, in the order they were checked and without
     * duplicates. It is package-private so the owning activity can read it directly.
     */
    ArrayList<String> selectedPackages;

    public AppListAdapter(final Context context, final List<AppEntry> items) {
        this.context = context;
        this.items = items;
        selectedPackages = new ArrayList<String>();
    }

    public static final class AppEntry {
        public Drawable icon;
        public String appName;
        public String packageName;
        public boolean selected;

        public AppEntry(final Drawable icon, final String appName, final String packageName) {
            this.icon = icon;
            this.appName = appName;
            this.packageName = packageName;
            this.selected = false;
        }
    }

    @Override
    public final int getCount() {
        // A null list is shown as an empty list.
        return null == items ? 0 : items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        AddItemViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.memory_boost_add_to_safe_list_item, parent, false);
            holder = new AddItemViewHolder();
            holder.iconView = (ImageView)convertView.findViewById(R.id.app_icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.app_name);
            holder.checkBox = (CheckBox)convertView.findViewById(R.id.item_check);
            convertView.setTag(holder);
        } else {
            holder = (AddItemViewHolder)convertView.getTag();
        }

        final AppEntry entry = items.get(position);
        // The listener is replaced on every bind, before setChecked below. When setChecked
        // restores a recycled row's state, the change is then applied to the entry now shown, not
        // the one the view held before.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                entry.selected = isChecked;
                // Unchecking removes the package, and checking adds it only if it is absent. A
                // bind that fires the listener again therefore never creates a duplicate.
                if (!isChecked) {
                    selectedPackages.remove(entry.packageName);
                } else if (!selectedPackages.contains(entry.packageName)) {
                    selectedPackages.add(entry.packageName);
                }
            }
        });
        holder.iconView.setBackgroundDrawable(entry.icon);
        holder.nameView.setText(entry.appName);
        holder.checkBox.setChecked(entry.selected);
        return convertView;
    }

    private final class AddItemViewHolder {
        ImageView iconView;
        TextView nameView;
        CheckBox checkBox;
    }
}
