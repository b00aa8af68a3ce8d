/*
 * Backs the ListView of the add screen, where each row shows an app icon, its label and a
 * checkbox. Tick state is kept in two places: on each AppEntry, so that recycled rows show the
 * right box, and in selectedPackages, which holds the package names the add screen saves on
 * confirm. getView binds a fresh checkbox listener to the row's entry before setting the box, so a
 * reused view updates only its current entry.
 */
package com.bridazo.test.module.batterysaver.ignorelist;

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

public final class IgnoreListAdapter extends BaseAdapter {

    private Context context;
    private List<AppEntry> items;
    /**
     * Package names of ticked rows, each at most once, in the order they were last ticked; read
     * directly by BatterySaverIgnoreListAddActivity.
     */
    ArrayList<String> selectedPackages;

    public IgnoreListAdapter(final Context context, final List<AppEntry> items) {
        super();
        this.context = context;
        this.items = items;
        this.selectedPackages = new ArrayList<String>();
    }

    @Override
    public final int getCount() {
        int count;
        // A null list counts as zero rows.
        if (this.items == null) {
            count = 0;
        } else {
            count = this.items.size();
        }
        return count;
    }

    @Override
    public final Object getItem(final int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return 0L;
    }

    @Override
    public final View getView(final int position, final View view, final ViewGroup viewGroup) {
        View inflate;
        IgnoreViewHolder ignoreViewHolder;
        // A new view is inflated only when there is none to reuse; its child views are looked up
        // once and kept in the view's tag.
        if (view == null) {
            inflate = LayoutInflater.from(this.context).inflate(R.layout.battery_add_to_safe_list_item, viewGroup, false);
            ignoreViewHolder = new IgnoreViewHolder((byte) 0);
            ignoreViewHolder.icon = (ImageView) inflate.findViewById(R.id.app_icon);
            ignoreViewHolder.name = (TextView) inflate.findViewById(R.id.app_name);
            ignoreViewHolder.checkBox = (CheckBox) inflate.findViewById(R.id.item_check);
            inflate.setTag(ignoreViewHolder);
        } else {
            inflate = view;
            ignoreViewHolder = (IgnoreViewHolder) view.getTag();
        }
        final AppEntry appEntry = this.items.get(position);
        // The listener is replaced before setChecked below. On a reused view the old listener
        // belongs to a different entry, and setting the box with it still attached would change
        // that entry's state and selection instead of this one's.
        ignoreViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
                appEntry.checked = checked;
                if (!checked) {
                    IgnoreListAdapter.this.selectedPackages.remove(appEntry.packageName);
                } else if (!IgnoreListAdapter.this.selectedPackages.contains(appEntry.packageName)) {
                    IgnoreListAdapter.this.selectedPackages.add(appEntry.packageName);
                }
            }
        });
        ignoreViewHolder.icon.setBackgroundDrawable(appEntry.icon);
        ignoreViewHolder.name.setText(appEntry.label);
        // If the state differs from the reused box, this fires the new listener, which writes the
        // same value back to this entry and keeps selectedPackages in line with it.
        ignoreViewHolder.checkBox.setChecked(appEntry.checked);
        return inflate;
    }

    public static final class AppEntry {

        public Drawable icon;
        public String label;
        public String packageName;
        /**
         * Starts false; its only writer is the checkbox listener in getView.
         */
        public boolean checked;

        public AppEntry(final Drawable icon, final String label, final String packageName) {
            super();
            this.icon = icon;
            this.label = label;
            this.packageName = packageName;
            this.checked = false;
        }
    }

    private final class IgnoreViewHolder {

        ImageView icon;
        TextView name;
        CheckBox checkBox;

        private IgnoreViewHolder() {
            super();
        }

        IgnoreViewHolder(final byte unused) {
            this();
        }
    }
}
