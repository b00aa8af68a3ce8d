/*
 * Lists every installed app that is not already on the ignore list as a checkbox row, built once
 * in onCreate from InstalledAppCache. On confirm, it passes the package names checked in the
 * adapter to MemoryBoostProvider.addToIgnoreList and closes.
 */
package com.bridazo.test.module.memoryboost.ignorelist;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.memoryboost.normalboost.MemoryBoostProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListAddingActivity extends BaseDialogActivity {
    private ListView listView;
    private AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_safe_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.setting_memory_boost_add_to_safe_list_title));
        toolbar.setBackgroundColor(getResources().getColor(R.color.setting_primary));
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.all_app_listview);
        final ArrayList<String> safePackages = MemoryBoostProvider.getIgnoreList(IgnoreListAddingActivity.this);
        final List<AppListAdapter.AppEntry> appEntries = new ArrayList<AppListAdapter.AppEntry>();

        for (ApplicationInfo appInfo : InstalledAppCache.getInstance().getAppList()) {
            // Apps already on the ignore list are skipped, so the picker offers only new additions
            // and this screen cannot add a package twice.
            if (safePackages.contains(appInfo.packageName)) {
                continue;
            }

            final Drawable icon = InstalledAppCache.getInstance().getIcon(appInfo);
            final String appName = InstalledAppCache.getInstance().getLabel(appInfo);
            appEntries.add(new AppListAdapter.AppEntry(icon, appName, appInfo.packageName));
        }
        adapter = new AppListAdapter(IgnoreListAddingActivity.this, appEntries);
        listView.setAdapter(adapter);

        final Button confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // selectedPackages holds only the packages currently checked, so checking and then
                // unchecking an app adds nothing. If nothing is checked, an empty list is passed.
                MemoryBoostProvider.addToIgnoreList(IgnoreListAddingActivity.this, adapter.selectedPackages);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the screen without saving any selection.
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
