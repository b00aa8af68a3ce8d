/*
 * Adapter for a sidebar ListView built from a caller-supplied list of SidebarItem entries. Each
 * entry is either a clickable item with an icon, a title and an optional red dot, or a separator.
 * An entry's type decides the view type, the layout getView inflates and whether the row is
 * enabled, so recycled views come back only for rows of the same kind.
 */
package com.bridazo.test;

import android.content.Context;
import android.graphics.Color;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class SidebarAdapter extends BaseAdapter {

    private List<SidebarItem> items;
    private Context context;

    public SidebarAdapter(Context context, List<SidebarItem> items) {
        this.context = context;
        // The list is kept as given, not copied, so changes the caller makes to it show up after
        // notifyDataSetChanged.
        this.items = items;
    }

    public final SidebarItem getSidebarItem(int position) {
        return items.get(position);
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return getSidebarItem(position);
    }

    public final long getItemId(int position) {
        // Separators made by the no-argument constructor report id 0.
        return items.get(position).itemId;
    }

    @Override
    public final int getItemViewType(int position) {
        // The value must lie in 0..getViewTypeCount()-1. The two type constants, 0 and 1, fit the
        // count of 2.
        return items.get(position).type;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SidebarItem sidebarItem = items.get(position);
        switch (sidebarItem.type) {
            case SidebarItem.TYPE_ITEM:
                SidebarItemHolder sidebarItemHolder;
                if (null == convertView) {
                    view = LayoutInflater.from(context).inflate(R.layout.sidebar_item, null);
                    sidebarItemHolder = new SidebarItemHolder();
                    sidebarItemHolder.icon = view.findViewById(R.id.item_icon);
                    sidebarItemHolder.titleView = view.findViewById(R.id.item_title);
                    sidebarItemHolder.redDot = view.findViewById(R.id.red_dot);
                    view.setTag(sidebarItemHolder);
                } else {
                    view = convertView;
                    sidebarItemHolder = (SidebarItemHolder) convertView.getTag();
                }

                // A new vector drawable is created from the resource on every bind, including for
                // recycled rows.
                VectorDrawableCompat iconDrawable = VectorDrawableCompat.create(context.getResources(), sidebarItem.iconRes, null);
                sidebarItemHolder.icon.setBackgroundDrawable(iconDrawable);

                // The eight-digit form is read as ARGB, so its first pair, DE, sets the alpha on
                // black; the six-digit form is opaque. A highlighted entry gets the second colour
                // and any other entry the first.
                final int TEXT_COLOR = Color.parseColor("#DE000000");
                final int HIGHLIGHTED_TEXT_COLOR = Color.parseColor("#f44336");

                sidebarItemHolder.titleView.setTextColor(sidebarItem.highlighted ? HIGHLIGHTED_TEXT_COLOR : TEXT_COLOR);

                sidebarItemHolder.titleView.setText(sidebarItem.title);
                sidebarItemHolder.redDot.setVisibility(sidebarItem.showRedDot ? View.VISIBLE : View.GONE);

                break;
            case SidebarItem.TYPE_SEPARATOR:
                // Separators carry no data, so a recycled separator view is returned unchanged.
                if (null == convertView) {
                    view = LayoutInflater.from(context).inflate(R.layout.sidebar_item_separator, null);
                } else {
                    view = convertView;
                }
                break;
            default:
                view = convertView;
                break;
        }

        return view;
    }

    public final int getViewTypeCount() {
        return 2;
    }

    /**
     * Separator rows report disabled, so the ListView does not treat them as clickable.
     */
    public final boolean isEnabled(int position) {
        return items.get(position).type == SidebarItem.TYPE_ITEM;
    }

    public static final class SidebarItem {

        public static final int TYPE_ITEM = 0;
        public static final int TYPE_SEPARATOR = 1;

        int iconRes;
        public String title;
        int itemId;
        int type;
        boolean showRedDot;
        boolean highlighted;

        /**
         * The no-argument form builds a separator. Its icon, title and flags are unused, and its
         * id stays 0.
         */
        public SidebarItem() {
            this.type = TYPE_SEPARATOR;
        }

        public SidebarItem(int iconRes, String title, int itemId, boolean showRedDot, boolean highlighted) {
            this.iconRes = iconRes;
            this.title = title;
            this.itemId = itemId;
            this.type = TYPE_ITEM;
            this.showRedDot = showRedDot;
            this.highlighted = highlighted;
        }
    }

    private final class SidebarItemHolder {
        public ImageView icon;
        public TextView titleView;
        public ImageView redDot;
    }
}
