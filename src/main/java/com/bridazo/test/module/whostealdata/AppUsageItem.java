/*
 * A selectable list row that shows an app's icon, label and data amount. Icon and label come from
 * the shared InstalledAppCache, looked up by package name, and the byte count is formatted into
 * readable units. The adapter holds the selection state. Both binding and the holder's
 * toggleActivation read that state to swap the app icon for a selected marker. Equality compares
 * package name, size and uid, while the hash uses the package name only, so equal items always
 * share a hash.
 */
package com.bridazo.test.module.whostealdata;

import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.R;
import com.bridazo.test.packagemanager.InstalledAppCache;

public final class AppUsageItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem {
    String packageName;
    long uid;
    /**
     * A raw byte count, shown only through Formatter.formatFileSize in a unit such as kB or MB.
     */
    private long dataSize;

    public AppUsageItem(String packageName, long dataSize, long uid) {
        this.packageName = packageName;
        this.dataSize = dataSize;
        this.uid = uid;
    }

    @Override
    public final int getLayoutRes() {
        return R.layout.item_who_steal_data_app_usage;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new AppUsageViewHolder(inflater.inflate(R.layout.item_who_steal_data_app_usage, parent, false), flexibleAdapter);
    }

    @Override
    public final void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter, RecyclerView.ViewHolder viewHolder, int position) {
        AppUsageViewHolder holder = (AppUsageViewHolder) viewHolder;
        // The cache falls back to PackageManager on a miss, so icon or label is null only when the
        // package cannot be found there either.
        holder.appIcon.setImageDrawable(InstalledAppCache.getInstance().getIcon(packageName));
        holder.appName.setText(InstalledAppCache.getInstance().getLabel(packageName));
        holder.appUsage.setText(Formatter.formatFileSize(AppFramework.getContext(), dataSize));
        // The color is set on every bind because recycled holders may carry state from another
        // row.
        holder.appUsage.setTextColor(android.support.v4.content.ContextCompat.getColor(holder.appUsage.getContext(), R.color.black_secondary));
        // When flexibleAdapter.isSelected(position) is true, the selected icon takes the app icon's place.
        // INVISIBLE rather than GONE keeps the row from shifting.
        if (flexibleAdapter.isSelected(position)) {
            holder.appIcon.setVisibility(View.INVISIBLE);
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.appIcon.setVisibility(View.VISIBLE);
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * packageName must be non-null here and in hashCode. Two rows for one package with a different
     * uid or size are unequal.
     */
    @Override
    public final boolean equals(Object inObject) {
        if (this == inObject) {
            return true;
        } else if (inObject instanceof AppUsageItem) {
            return packageName.equals(((AppUsageItem) inObject).packageName)
                    && dataSize == ((AppUsageItem) inObject).dataSize
                    && uid == ((AppUsageItem) inObject).uid;
        } else {
            return false;
        }
    }

    /**
     * Items that are equal have the same package name, so they hash alike. Rows that differ only
     * in uid or size collide but stay unequal.
     */
    @Override
    public final int hashCode() {
        return packageName.hashCode();
    }

    /**
     * The four child views are looked up once, when the holder is constructed, and reused on every
     * bind.
     */
    static final class AppUsageViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {
        private final ImageView appIcon;
        private final ImageView selectedIcon;
        private final TextView appName;
        private final TextView appUsage;

        public AppUsageViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter);
            appIcon = (ImageView) itemView.findViewById(R.id.app_icon);
            selectedIcon = (ImageView) itemView.findViewById(R.id.app_selected);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            appUsage = (TextView) itemView.findViewById(R.id.app_usage);
        }

        /**
         * The base toggle runs first; the icon swap after it reflects the selection as it stands
         * afterwards.
         */
        @Override
        public final void toggleActivation() {
            super.toggleActivation();
            // This is the same icon swap as in binding, keyed on mAdapter.isSelected(getFlexibleAdapterPosition()), so both paths leave the
            // row in the same state.
            if (mAdapter.isSelected(getFlexibleAdapterPosition())) {
                appIcon.setVisibility(View.INVISIBLE);
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                appIcon.setVisibility(View.VISIBLE);
                selectedIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public final void onClick(View v) {
            super.onClick(v);
            StringBuilder stringBuilder = new StringBuilder("onClick() position = ").append(getAdapterPosition());
            stringBuilder.append("; getSelection() = ").append(mAdapter.isSelected(getFlexibleAdapterPosition()));
        }

        @Override
        public final boolean onLongClick(View v) {
            try {
                return super.onLongClick(v);
            } finally {
                new StringBuilder("onLongClick() position = ").append(getAdapterPosition());
            }
        }
    }
}
