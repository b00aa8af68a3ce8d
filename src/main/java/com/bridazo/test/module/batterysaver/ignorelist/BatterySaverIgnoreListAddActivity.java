/*
 * Lets the user pick installed apps to add to the battery saver ignore list. onCreate builds the
 * candidate list once from the installed-app cache, leaving out packages already on the list and
 * those whose names start with any prefix in BatterySaverAppLists.systemPackages. It hands that
 * list to IgnoreListAdapter, which records the ticked package names. The confirm button writes
 * those names to storage and closes the screen.
 */
package com.bridazo.test.module.batterysaver.ignorelist;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.batterysaver.BatterySaverAppLists;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.util.ArrayList;

public class BatterySaverIgnoreListAddActivity extends BaseDialogActivity {

    /**
     * Its selectedPackages list is what the confirm button saves.
     */
    private IgnoreListAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_battery_add_to_safe_list);
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle(this.getResources().getString(R.string.setting_memory_boost_add_to_safe_list_title));
        toolbar.setBackgroundColor(this.getResources().getColor(R.color.setting_primary));
        this.setSupportActionBar(toolbar);
        this.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.listView = (ListView) this.findViewById(R.id.all_app_listview);
        // Read once here, so the candidate list stays fixed for the life of this activity.
        final ArrayList<String> ignoreList = BatterySaverContentProvider.getIgnoreList(this);
        final ArrayList<IgnoreListAdapter.AppEntry> list = new ArrayList<IgnoreListAdapter.AppEntry>();
        for (final ApplicationInfo applicationInfo : InstalledAppCache.getInstance().getAppList()) {
            if (!ignoreList.contains(applicationInfo.packageName)) {
                // Skip packages whose name starts with one of the listed prefixes
                boolean excluded = false;
                // Plain string prefix match: a prefix a.b also excludes a.bc, not only packages
                // under a.b.
                for (final String prefix : BatterySaverAppLists.systemPackages) {
                    if (applicationInfo.packageName.startsWith(prefix)) {
                        excluded = true;
                        break;
                    }
                }
                // Only apps that are not yet ignored and match no prefix become rows.
                if (!excluded) {
                    list.add(new IgnoreListAdapter.AppEntry(InstalledAppCache.getInstance().getIcon(applicationInfo), InstalledAppCache.getInstance().getLabel(applicationInfo), applicationInfo.packageName));
                }
            }
        }
        this.adapter = new IgnoreListAdapter(this, list);
        this.listView.setAdapter(this.adapter);
        ((Button) this.findViewById(R.id.confirm_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // An empty selection skips the storage write. The screen closes either way, and
                // the list screen reloads the stored list in its onResume.
                if (!BatterySaverIgnoreListAddActivity.this.adapter.selectedPackages.isEmpty()) {
                    BatterySaverContentProvider.addIgnoreList(BatterySaverIgnoreListAddActivity.this, BatterySaverIgnoreListAddActivity.this.adapter.selectedPackages);
                }
                BatterySaverIgnoreListAddActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = true;
        // This id finishes the activity and counts as handled; any other item goes to the
        // superclass.
        if (menuItem.getItemId() == 16908332) {
            this.finish();
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }
}
