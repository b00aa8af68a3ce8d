/*
 * Shows the apps on the memory boost ignore list. The user can remove one by swiping it, or open
 * the adding screen with the button. The list is rebuilt in onResume from MemoryBoostProvider, so
 * apps picked in the adding screen appear on return. Packages with no ApplicationInfo in
 * InstalledAppCache are dropped from both the list and the provider. ignoredPackages keeps package
 * names in the same order as the adapter's items, and onItemSwipe relies on this to map a swiped
 * position to its package.
 */
package com.bridazo.test.module.memoryboost.ignorelist;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListActivity extends BaseDialogActivity implements eu.davidea.flexibleadapter.FlexibleAdapter.OnItemSwipeListener {
    private RecyclerView recyclerView;
    private TextView descriptionView;
    private eu.davidea.flexibleadapter.FlexibleAdapter adapter;
    /**
     * Package names that line up with the adapter items by position. The list is reassigned in
     * onResume and emptied in onPause.
     */
    ArrayList<String> ignoredPackages;

    @Override
    public final void onItemSwipe(int i) {
        // The adapter is only created once a resume has found at least one valid app. Before that,
        // swipes are ignored.
        if (adapter != null) {
            adapter.removeItem(i);
            // The package is read at the swiped position before ignoredPackages.remove shifts
            // later entries down. For example, swiping position 1 of [a, b, c] removes b from the
            // provider and leaves [a, c].
            MemoryBoostProvider.removeAppFromIgnoreList(IgnoreListActivity.this, ignoredPackages.get(i));
            ignoredPackages.remove(i);
            // Swiping away the last app shows the empty-list description, but the recycler view
            // itself is left visible.
            if (ignoredPackages.isEmpty()) {
                descriptionView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_boost_ignore);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.setting_boost_ignore_list));
        toolbar.setBackgroundColor(getResources().getColor(R.color.setting_primary));
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.ignore_list_recyclerview);
        descriptionView = (TextView) findViewById(R.id.ignore_app_decription);
        final Button addButton = (Button) findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final Intent intent = new Intent(IgnoreListActivity.this, IgnoreListAddingActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow simply closes this screen.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The next onResume reassigns this list from the provider before it is used again.
        ignoredPackages.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final List<eu.davidea.flexibleadapter.items.AbstractFlexibleItem> appItems = new ArrayList<eu.davidea.flexibleadapter.items.AbstractFlexibleItem>();
        // The list is reloaded on every resume so changes made in IgnoreListAddingActivity show up
        // when the user comes back.
        ignoredPackages = MemoryBoostProvider.getIgnoreList(IgnoreListActivity.this);
        ArrayList<String> invalidPkgs = null;
        for (String ignoredPackage : ignoredPackages) {
            final ApplicationInfo appInfo = InstalledAppCache.getInstance().getAppInfo(ignoredPackage);
            // Packages with no ApplicationInfo are collected here and removed later. Removing them
            // from ignoredPackages inside this for-each loop would break the iteration.
            if (appInfo == null) {
                if (invalidPkgs == null) {
                    invalidPkgs = new ArrayList<String>();
                }
                invalidPkgs.add(ignoredPackage);
                continue;
            }
            final Drawable icon = InstalledAppCache.getInstance().getIcon(appInfo);
            final String appName = InstalledAppCache.getInstance().getLabel(appInfo);
            appItems.add(new AppItem(icon, appName, ignoredPackage));
        }

        // Pruning after the loop keeps ignoredPackages aligned with appItems. For example, [a, x,
        // b] with x missing yields items for a and b and leaves the list as [a, b].
        if (invalidPkgs != null) {
            for (String invalidPkg : invalidPkgs) {
                ignoredPackages.remove(invalidPkg);
                MemoryBoostProvider.removeAppFromIgnoreList(IgnoreListActivity.this, invalidPkg);
            }
        }

        // init recycler view
        if (appItems.isEmpty()) {
            // With no valid apps, the description replaces the list and no new adapter is built.
            recyclerView.setVisibility(View.GONE);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.GONE);
            // The activity is passed as the listener, which is how swipes reach onItemSwipe.
            adapter = new eu.davidea.flexibleadapter.FlexibleAdapter<eu.davidea.flexibleadapter.items.AbstractFlexibleItem>(appItems, IgnoreListActivity.this);
            recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(IgnoreListActivity.this));
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // Swiping must be enabled on the adapter as well as on each AppItem, which marks
            // itself swipeable in its constructor.
            adapter.setSwipeEnabled(true);
        }
    }

    /**
     * Caches the icon and name views of a row so that bindViewHolder can fill them without looking
     * them up again.
     */
    private final class AppViewHolder extends FlexibleViewHolder {
        private ImageView iconView;
        private TextView nameView;

        public AppViewHolder(final View view, final eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(view, adapter, true);
            this.iconView = (ImageView)view.findViewById(R.id.ignore_app_icon);
            this.nameView = (TextView)view.findViewById(R.id.ignore_app_name);
        }
    }

    /**
     * One row of the ignore list; it can be swiped but not dragged.
     */
    private final class AppItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem {
        private Drawable icon;
        private String appName;
        private String packageName;

        public AppItem(final Drawable icon, final String appName, final String packageName) {
            this.icon = icon;
            this.appName = appName;
            this.packageName = packageName;
            setDraggable(false);
            setSwipeable(true);
        }

        @Override
        public final int getLayoutRes() {
            return R.layout.memory_boost_ignore_list_item;
        }

        @Override
        public final RecyclerView.ViewHolder createViewHolder(final eu.davidea.flexibleadapter.FlexibleAdapter adapter,
                                         final LayoutInflater inflater, final ViewGroup parent) {
            // Inflates the same layout that getLayoutRes reports.
            return new AppViewHolder(inflater.inflate(R.layout.memory_boost_ignore_list_item, parent, false), adapter);
        }

        @Override
        public final void bindViewHolder(final eu.davidea.flexibleadapter.FlexibleAdapter adapter,
                                      final RecyclerView.ViewHolder holder, final int position) {
            final AppViewHolder vh = (AppViewHolder) holder;
            vh.nameView.setText(appName);
            vh.iconView.setBackgroundDrawable(icon);
        }

        @Override
        public final boolean equals(final Object o) {
            // Items are compared by package name only, so the icon and label play no part in
            // equality.
            return this == o || (o instanceof AppItem && ((AppItem)o).packageName.equals(packageName));
        }
    }
}
