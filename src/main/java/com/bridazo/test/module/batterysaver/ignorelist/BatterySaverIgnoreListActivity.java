/*
 * Shows the apps on the battery saver ignore list in a swipeable list and lets the user remove
 * them or open the screen that adds more. onCreate wires the toolbar and views and creates an
 * adapter with no data. onResume reloads the stored list every time the screen comes back, so
 * packages chosen in the add screen appear here afterwards. While reloading, stored packages that
 * the installed-app cache returns no info for are deleted from storage. A swipe on a row removes
 * that package from storage and from the adapter, and the description text appears once no rows
 * are left.
 */
package com.bridazo.test.module.batterysaver.ignorelist;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BatterySaverIgnoreListActivity extends BaseDialogActivity implements FlexibleAdapter.OnItemSwipeListener {

    private RecyclerView recyclerView;
    /**
     * Created in onCreate with no items and this activity as its swipe listener; it is attached to
     * the RecyclerView only in onResume, and only when there is at least one entry.
     */
    private FlexibleAdapter<AppItem> adapter;
    /**
     * Text shown in place of the list when there are no entries.
     */
    private TextView descriptionView;

    @Override
    public final void onItemSwipe(final int position) {
        // The package name is read before removeItem, because after the removal the same position
        // points at another row or is out of range; storage is updated as well so the entry does
        // not come back on the next onResume.
        BatterySaverContentProvider.removeAppFromIgnoreList(this, this.adapter.getItem(position).packageName);
        this.adapter.removeItem(position);
        // Only the description is switched on here; the RecyclerView keeps its current visibility
        // and simply has no rows.
        if (this.adapter.isEmpty()) {
            this.descriptionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_battery_ignore);
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle(this.getResources().getString(R.string.setting_boost_ignore_list));
        toolbar.setBackgroundColor(this.getResources().getColor(R.color.setting_primary));
        this.setSupportActionBar(toolbar);
        this.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.ignore_list_recyclerview);
        this.descriptionView = (TextView) this.findViewById(R.id.ignore_app_decription);
        ((Button) this.findViewById(R.id.add_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Opens the add screen; anything chosen there is picked up by onResume when this
                // activity returns to the front.
                BatterySaverIgnoreListActivity.this.startActivity(new Intent(BatterySaverIgnoreListActivity.this, BatterySaverIgnoreListAddActivity.class));
            }
        });
        // No data yet: rows are supplied by updateDataSet in onResume, and passing this registers
        // onItemSwipe for swipe events.
        this.adapter = new FlexibleAdapter<>(null, this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = true;
        // An item with this id closes the screen and is reported as handled; every other item is
        // passed to the superclass.
        if (menuItem.getItemId() == 16908332) {
            this.finish();
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt from storage on every resume, so changes made in the add screen are reflected
        // here.
        final ArrayList<AppItem> list = new ArrayList<AppItem>();
        final List<String> ignoreList = BatterySaverContentProvider.getIgnoreList(this);
        List<String> uninstalled = null;
        for (final String s : ignoreList) {
            final ApplicationInfo appInfo = InstalledAppCache.getInstance().getAppInfo(s);
            if (appInfo == null) {
                // Package is no longer installed
                if (uninstalled == null) {
                    // Created only when the first missing package is found; it stays null when
                    // every package is installed, which skips the cleanup loop below.
                    uninstalled = new ArrayList<String>();
                }
                uninstalled.add(s);
            } else {
                list.add(new AppItem(InstalledAppCache.getInstance().getIcon(appInfo), InstalledAppCache.getInstance().getLabel(appInfo), s));
            }
        }
        // Packages no longer installed are dropped from the stored ignore list.
        if (uninstalled != null) {
            for (final String packageName : uninstalled) {
                // Each missing package is removed with its own call, so three missing packages
                // mean three separate storage updates.
                BatterySaverContentProvider.removeAppFromIgnoreList(this, packageName);
            }
        }
        // With no installed entries the list is hidden and the description shown; updateDataSet is
        // not called, so the adapter keeps whatever rows it last had, out of sight.
        if (list.isEmpty()) {
            this.recyclerView.setVisibility(View.GONE);
            this.descriptionView.setVisibility(View.VISIBLE);
        } else {
            // The layout manager, adapter, animator and swipe flag are set again on every resume
            // that has entries, replacing the ones set before.
            this.adapter.updateDataSet(list, false);
            this.recyclerView.setVisibility(View.VISIBLE);
            this.descriptionView.setVisibility(View.GONE);
            this.recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
            this.recyclerView.setAdapter(this.adapter);
            this.recyclerView.setItemAnimator(new DefaultItemAnimator());
            this.adapter.setSwipeEnabled(true);
        }
    }

    /**
     * One row: the cached icon and label plus the package name, which onItemSwipe uses to update
     * storage. Rows can be swiped but not dragged.
     */
    private final class AppItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem {

        private Drawable icon;
        private String label;
        String packageName;

        public AppItem(final Drawable icon, final String label, final String packageName) {
            super();
            this.icon = icon;
            this.label = label;
            this.packageName = packageName;
            this.setDraggable(false);
            this.setSwipeable(true);
        }

        @Override
        public final int getLayoutRes() {
            return R.layout.battery_ignore_list_item;
        }

        @Override
        public final RecyclerView.ViewHolder createViewHolder(final FlexibleAdapter flexibleAdapter, final LayoutInflater layoutInflater, final ViewGroup viewGroup) {
            return new ViewHolder(layoutInflater.inflate(R.layout.battery_ignore_list_item, viewGroup, false), flexibleAdapter);
        }

        @Override
        public final void bindViewHolder(final FlexibleAdapter flexibleAdapter, final RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.name.setText(this.label);
            // The icon is set as the view's background, not as its image content.
            viewHolder.icon.setBackgroundDrawable(this.icon);
        }

        @Override
        public final boolean equals(final Object o) {
            // Identity is the package name alone, so two items for the same package are equal
            // whatever their label or icon.
            return this == o || (o instanceof AppItem && ((AppItem) o).packageName.equals(this.packageName));
        }
    }

    /**
     * Keeps the icon and name views, looked up once when the row is inflated, so binding does not
     * search the layout again.
     */
    private final class ViewHolder extends FlexibleViewHolder {

        private ImageView icon;
        private TextView name;

        ViewHolder(final View view, final FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter, true);
            this.icon = (ImageView) view.findViewById(R.id.ignore_app_icon);
            this.name = (TextView) view.findViewById(R.id.ignore_app_name);
        }
    }
}
