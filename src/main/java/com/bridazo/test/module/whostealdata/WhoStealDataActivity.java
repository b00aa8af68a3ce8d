package com.bridazo.test.module.whostealdata;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.storage.LocalStorage;
import com.tormerio.device.monitor.usage.AppUsageManager;
import com.tormerio.device.monitor.usage.HSAppMobileUsageInfo;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * "Who steals my data": the apps (not system apps) that used mobile data in the background, the
 * most first, as the usage monitor recorded it, less the apps the user trusts. Tapping rows
 * selects them; the trust button trusts the selected apps, which leave the list for the trusted
 * apps screen (menu). The help dialog opens by itself on the first visit and from the menu.
 */
public class WhoStealDataActivity extends BaseDialogActivity implements FlexibleAdapter.OnItemClickListener {

    private static final String PREF_FILE = "optimizer_who_steal_data";
    private static final String PREF_KEY_HELP_SHOWN = "PREF_KEY_HELP_SHOWN";
    /**
     * The id NotificationSystem posts the data thieves notification under.
     */
    private static final int NOTIFICATION_ID_DATA_THIEVES = 665256;

    private final Handler handler = new Handler();
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    private RecyclerView recyclerView;
    private View emptyLayout;
    private Button trustButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_who_steal_data);
        Toolbar toolbar = (Toolbar) findViewById(R.id.who_steal_data_toolbar);
        toolbar.setTitle(R.string.who_steal_data_title);
        toolbar.setBackgroundResource(R.color.who_steal_data_color_primary);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.who_steal_data_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FlexibleAdapter<>(null, this);
        recyclerView.setAdapter(adapter);
        emptyLayout = findViewById(R.id.who_steal_data_empty_layout);
        trustButton = (Button) findViewById(R.id.who_steal_data_trust_button);
        trustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trustSelectedApps();
            }
        });
        showList(new ArrayList<AbstractFlexibleItem>());

        cancelNotification(getIntent());
        LocalStorage storage = LocalStorage.getInstance(AppFramework.getContext(), PREF_FILE);
        if (!storage.getBoolean(PREF_KEY_HELP_SHOWN, false)) {
            storage.putBoolean(PREF_KEY_HELP_SHOWN, true);
            showDialog(new WhoStealDataHelpDialog(this, true));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        cancelNotification(intent);
    }

    /**
     * Opened from the data thieves notification: that notification has done its job.
     */
    private void cancelNotification(Intent intent) {
        if (intent != null && intent.getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false)) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID_DATA_THIEVES);
        }
    }

    /**
     * Reloads on every return, so apps trusted or no longer trusted meanwhile are shown right.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppUsageManager.InstanceHolder.getInstance().queryAllMobileUsage(new AppUsageManager.MobileUsageListener() {
            @Override
            public void onMobileUsage(List<HSAppMobileUsageInfo> apps, long mobileBytes) {
                if (isFinishing()) {
                    return;
                }
                List<HSAppMobileUsageInfo> sorted = new ArrayList<>(apps);
                Collections.sort(sorted, new Comparator<HSAppMobileUsageInfo>() {
                    @Override
                    public int compare(HSAppMobileUsageInfo lhs, HSAppMobileUsageInfo rhs) {
                        return Long.valueOf(rhs.mobileData).compareTo(lhs.mobileData);
                    }
                });
                List<String> trusted = TrustedAppsProvider.getTrustedApps();
                List<AbstractFlexibleItem> items = new ArrayList<>();
                for (HSAppMobileUsageInfo app : sorted) {
                    if (!app.isSystemApp && !trusted.contains(app.packageName)) {
                        android.content.pm.ApplicationInfo info = InstalledAppCache.getInstance().getAppInfo(app.packageName);
                        items.add(new AppUsageItem(app.packageName, app.mobileData, info == null ? -1 : info.uid));
                    }
                }
                showList(items);
            }
        }, handler);
    }

    /**
     * Shows the app rows under the header, or the empty view when there are none.
     */
    private void showList(List<AbstractFlexibleItem> appItems) {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        if (!appItems.isEmpty()) {
            items.add(new AppUsageHeaderItem());
            items.addAll(appItems);
        }
        adapter.updateDataSet(items, false);
        recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        trustButton.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        updateTrustButton();
    }

    private void updateTrustButton() {
        boolean anySelected = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            anySelected |= adapter.isSelected(i);
        }
        trustButton.setEnabled(anySelected);
    }

    @Override
    public boolean onItemClick(int position) {
        if (!(adapter.getItem(position) instanceof AppUsageItem)) {
            return false;
        }
        adapter.toggleSelection(position);
        updateTrustButton();
        return true;
    }

    private void trustSelectedApps() {
        List<AbstractFlexibleItem> kept = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AbstractFlexibleItem item = adapter.getItem(i);
            if (!(item instanceof AppUsageItem)) {
                continue;
            }
            if (adapter.isSelected(i)) {
                TrustedAppsProvider.addTrustedApp(((AppUsageItem) item).packageName);
            } else {
                kept.add(item);
            }
        }
        showList(kept);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.who_steal_data, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.who_steal_data_trusted_apps:
                startActivity(new Intent(this, TrustedAppsActivity.class));
                return true;
            case R.id.who_steal_data_help:
                showDialog(new WhoStealDataHelpDialog(this, false));
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
