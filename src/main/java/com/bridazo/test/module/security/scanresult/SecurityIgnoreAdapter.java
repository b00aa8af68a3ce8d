package com.bridazo.test.module.security.scanresult;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.module.security.SecurityProvider;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Rows are IgnoreAppItem entries, and removing a row also takes that app off the security ignore
 * list.
 */
public final class SecurityIgnoreAdapter extends FlexibleAdapter<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> {

    /**
     * The same list given to the constructor. Every entry must be an IgnoreAppItem, or the cast in
     * removeItem(int) throws.
     */
    private List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> items;
    private Context context;

    public SecurityIgnoreAdapter(List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> items, Object listener, Context context) {
        super(items, listener);
        this.context = context;
        this.items = items;
    }

    public static final class IgnoreAppViewHolder extends eu.davidea.viewholders.FlexibleViewHolder {

        ImageView iconView;
        TextView titleView;

        public IgnoreAppViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);

            iconView = (ImageView) view.findViewById(R.id.imageViewIcon);
            titleView = (TextView) view.findViewById(R.id.textViewTitle);
        }
    }


    public static final class IgnoreAppItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem {

        public Drawable icon;
        public String title;
        public String packageName;

        public IgnoreAppItem(Drawable icon, String title, String packageName) {
            this.icon = icon;
            this.title = title;
            this.packageName = packageName;

            setDraggable(true);
            setSwipeable(true);
        }

        // Layout resource of this item
        @Override
        public final int getLayoutRes() {
            return R.layout.security_ignore_app_virus_item;
        }

        // Creates the view holder for this item
        @Override
        public final RecyclerView.ViewHolder createViewHolder(FlexibleAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
            return new IgnoreAppViewHolder(inflater.inflate(R.layout.security_ignore_app_virus_item, parent, false), adapter);
        }

        // Binds the app title and icon to the view holder
        @Override
        public final void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
            IgnoreAppViewHolder viewHolder = (IgnoreAppViewHolder) holder;
            viewHolder.titleView.setText(title);
            viewHolder.iconView.setImageDrawable(icon);
        }

        /**
         * Only titles are compared, so two apps with the same title but different package names
         * count as equal. The other item's title must not be null.
         */
        @Override
        public final boolean equals(Object inObject) {
            return inObject instanceof IgnoreAppItem
                    && ((IgnoreAppItem) inObject).title.equals(title);
        }
    }

    // Takes the app off the security ignore list before the row is removed
    @Override
    public final void removeItem(int position) {
        // Read before super.removeItem(position) runs, while the row is still at this position.
        IgnoreAppItem item = (IgnoreAppItem) getItem(position);
        SecurityProvider.removeAppFromIgnoreList(context, item.packageName);

        super.removeItem(position);
    }
}
