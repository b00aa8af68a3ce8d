/*
 * Lists installed apps under a header row and lets the user lock or unlock each one by tapping its
 * row. onStart rebuilds the list each time it runs: it drops excluded packages, copies the
 * provider's locked-app map into lockedPackageTimes, and sorts with appComparator. That puts
 * locked apps first, the newest-locked first, then orders by label. A tap updates the row icon,
 * the provider and the local map together, and starts or stops top-app listening when the locked
 * count becomes one or zero. While usage access is required, a prompt for it is raised on start
 * when at least one app is locked, and again whenever an app is locked.
 */
package com.bridazo.test.module.appprotect;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;
import com.bridazo.test.R;
import com.bridazo.test.permission.PermissionUtils;
import com.bridazo.test.permission.UsageAccessPrompt;
import com.bridazo.test.permission.BackKeyListener;
import com.bridazo.test.permission.EnableClickListener;
import com.bridazo.test.common.StatusBarHelper;
import com.bridazo.test.module.appprotect.intruderselfie.IntruderSelfieActivity;
import com.bridazo.test.module.appprotect.settings.AppLockSettingActivity;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.bridazo.test.view.FlashButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppLockHomeActivity extends AppLockBaseActivity2 {
    private MenuItem intruderMenuItem;

    /**
     * Locked package name to lock time; taps store System.currentTimeMillis. A key's presence is
     * what marks a row as locked, both for its icon and for the sort. onStart refills it.
     */
    private Map<String, Long> lockedPackageTimes = new HashMap<>();
    /**
     * Orders rows by weighted parts: the label comparison counts 1, lock presence counts 2 and
     * lock time counts 4. A label difference can therefore only break ties between rows whose lock
     * state and time are equal.
     */
    private Comparator<ApplicationInfo> appComparator = new Comparator() {
        @Override
        public final int compare(final Object leftObject, final Object rightObject) {
            int result = 0;
            ApplicationInfo leftInfo = (ApplicationInfo) leftObject;
            ApplicationInfo rightInfo = (ApplicationInfo) rightObject;
            if (leftInfo != null && rightInfo != null) {
                // -1 when only the left app is locked, +1 when only the right one is, so locked
                // apps sort first.
                int lockedDiff = (lockedPackageTimes.containsKey(rightInfo.packageName) ? 1 : 0) - (lockedPackageTimes.containsKey(leftInfo.packageName) ? 1 : 0);
                // Unlocked apps count as time 0.
                long leftTime = lockedPackageTimes.get(leftInfo.packageName) == null ? 0 : lockedPackageTimes.get(leftInfo.packageName);
                long rightTime = lockedPackageTimes.get(rightInfo.packageName) == null ? 0 : lockedPackageTimes.get(rightInfo.packageName);
                // A larger (later) lock time gives -1, so the most recently locked app comes
                // first.
                int timeDiff = leftTime > rightTime ? -1 : (leftTime < rightTime ? 1 : 0);

                String leftAppName;
                // If the left label is null the name part stays 0 and only lock state and time
                // decide.
                if (InstalledAppCache.getInstance().getLabel(leftInfo) != null) {
                    leftAppName = InstalledAppCache.getInstance().getLabel(leftInfo);
                    String rightAppName = InstalledAppCache.getInstance().getLabel(rightInfo);
                    if (leftAppName.compareToIgnoreCase(rightAppName) > 0) {
                        result = 1;
                    } else if (leftAppName.compareToIgnoreCase(rightAppName) < 0) {
                        result = -1;
                    }
                }
                // Example: left locked at time 5000, right unlocked, left label after right:
                // timeDiff -1, lockedDiff -1, name +1, giving -4 - 2 + 1 = -5, so left sorts
                // first.
                result = result + timeDiff * 4 + lockedDiff * 2;
            }
            return result;
        }
    };

    /**
     * Shows the usage-access prompt in the shared UsageAccessPrompt instance. A new dialog is
     * built only when usage access is required and that instance has no dialog showing, so
     * repeated calls never stack dialogs.
     */
    private void showUsageAccessDialog() {
        UsageAccessPrompt dialog = UsageAccessPrompt.instance;
        Runnable onEnableClicked = new Runnable() {
            @Override
            public final void run() {
            }
        };
        if (PermissionUtils.isUsageAccessRequired() && (dialog.alertDialog == null || !dialog.alertDialog.isShowing())) {
            View view = View.inflate(AppFramework.getContext(), R.layout.dialog_fragment_enforce_usage_access, null);
            dialog.alertDialog = new AlertDialog.Builder(this).setView(view).create();
            FlashButton enableButton = (FlashButton) view.findViewById(R.id.dialog_fragment_enforce_usage_access_enable);
            // The medium sans-serif family exists from Lollipop on; older versions use the plain
            // sans-serif face.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                enableButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else {
                enableButton.setTypeface(Typeface.SANS_SERIF);
            }
            enableButton.setOnClickListener(new EnableClickListener(dialog, this, onEnableClicked));
            enableButton.setRepeatCount(5);
            enableButton.startFlash();
            // the texts differ when a permission given before has been lost
            boolean permissionLost = AppLockProvider.hasBeenGivenUsageAccessPermission();
            ((TextView) view.findViewById(R.id.dialog_fragment_enforce_usage_access_title)).setText(getResources().getString(permissionLost ? R.string.dialog_fragment_enforce_permission_after_lose_title : R.string.dialog_fragment_enforce_permission_title));
            ((TextView) view.findViewById(R.id.dialog_fragment_enforce_usage_access_body)).setText(getResources().getString(permissionLost ? R.string.dialog_fragment_enforce_permission_after_lose_body : R.string.dialog_fragment_enforce_permission_body, AppFramework.getContext().getResources().getString(R.string.app_name)));
            // Back key handling goes to BackKeyListener, and taps outside the dialog do not
            // dismiss it.
            dialog.alertDialog.setOnKeyListener(new BackKeyListener(dialog, this));
            dialog.alertDialog.setCanceledOnTouchOutside(false);
            dialog.alertDialog.show();
        }
        // Logged on every call, including calls where no dialog was built.
        Analytics.logEvent("AppLock_AlertRequestUsage_Viewed");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_home);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.app_lock_system_status_bar_color));

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_lock_home_toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.app_lock_home_toolbar_title));

        toolbar.setNavigationIcon(R.drawable.svg_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.app_lock_home_recycler_view);
        assert recyclerView != null;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Created empty here; onStart, which runs after onCreate, fills and sorts it.
        adapter = new AppListAdapter();
        // Inflated against the list for layout params but not attached, since the adapter hands it
        // out as the row at position 0.
        adapter.setHeaderView(LayoutInflater.from(this).inflate(R.layout.item_app_lock_home_info_header, recyclerView, false));
        recyclerView.setAdapter(adapter);

        // Both extras lead to the same toast with the current locked count; the after-guide case
        // toasts only below Lollipop.
        if (getIntent() != null && getIntent().getBooleanExtra("INTENT_EXTRA_SHOULD_TOAST_HINT_LOCKED_APP_AMOUNT", false)) {
            Toast.makeText(AppFramework.getContext(), getResources().getString(R.string.app_lock_home_toast_after_grant_usage_access, AppLockProvider.getLockedAppCount()), Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && getIntent() != null && getIntent().getBooleanExtra("INTENT_EXTRA_IS_FIRST_LAUNCH_AFTER_GUIDE", false)) {
            Toast.makeText(AppFramework.getContext(), getResources().getString(R.string.app_lock_home_toast_after_grant_usage_access, AppLockProvider.getLockedAppCount()), Toast.LENGTH_SHORT).show();
        }

        // Opened from a notification: cancels notification 665253 and logs the click. onNewIntent
        // repeats this for an intent delivered to a running instance.
        if (getIntent() != null && getIntent().getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false)) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(665253);
            Analytics.logEventWithKeyValues("NotiSystem_PushClicked_EnterMax", "Type", "AppLock");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.app_lock_home, menu);

        MenuItem settingMenuItem = menu.findItem(R.id.menu_app_lock_settings_enter);
        settingMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(final MenuItem item) {
                startActivity(new Intent(AppLockHomeActivity.this, AppLockSettingActivity.class));
                // Returning false does not consume the click, so the usual menu handling still
                // runs after the activity starts.
                return false;
            }
        });

        intruderMenuItem = menu.findItem(R.id.menu_app_lock_intruder);
        intruderMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(final MenuItem item) {
                startActivity(new Intent(AppLockHomeActivity.this, IntruderSelfieActivity.class));
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While usage access is required, Back finishes the activity; the default key handling
        // still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (PermissionUtils.isUsageAccessRequired()) {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Stored so later getIntent calls, such as the after-guide check in onStart, read this
            // intent instead of the first one.
            setIntent(intent);
            if (intent.getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false)) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(665253);
                Analytics.logEventWithKeyValues("NotiSystem_PushClicked_EnterMax", "Type", "AppLock");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (PermissionUtils.isUsageAccessRequired()) {
            // No prompt while nothing is locked. The remote flag only matters for an after-guide
            // launch: when it is true that launch also gets the dialog instead of
            // UsageAccessPrompt.show.
            if (AppLockProvider.getLockedAppCount() > 0) {
                if (RemoteConfig.getBoolean(false, new String[]{"Application", "Modules", "AppLock", "WhetherPopAuthorizedAlert"})) {
                    showUsageAccessDialog();
                } else if (getIntent() != null && getIntent().getBooleanExtra("INTENT_EXTRA_IS_FIRST_LAUNCH_AFTER_GUIDE", false)) {
                    UsageAccessPrompt.instance.show(this);
                } else {
                    showUsageAccessDialog();
                }
            }
        } else {
            // Records that access was granted; showUsageAccessDialog later reads this to choose
            // the texts for a lost permission.
            AppLockProvider.markUsageAccessPermissionGiven();
            AppLockProvider.startTopAppChangeListening();
        }

        // Copied so the removals below don't touch the cache's own list.
        List<ApplicationInfo> apps = new ArrayList<>(InstalledAppCache.getInstance().getAppList());
        // Packages in this set are hidden from the list.
        Set<String> lockedApps = AppLockExclusions.getExcludedPackages();
        List<ApplicationInfo> removeApps = new ArrayList<>();
        for (ApplicationInfo applicationInfo : apps) {
            if (lockedApps.contains(applicationInfo.packageName)) {
                removeApps.add(applicationInfo);
            }
        }
        apps.removeAll(removeApps);
        // Cleared first so apps unlocked elsewhere since the last visit lose their lock marker.
        lockedPackageTimes.clear();
        lockedPackageTimes.putAll(AppLockProvider.getLockedAppMap());

        // Must follow the refill above, because the comparator reads lockedPackageTimes while
        // sorting.
        adapter.setAppList(apps, appComparator);
        adapter.notifyDataSetChanged();

        // launchCount starts at 1 and grows once per onStart, so the first visit logs "1" and
        // later ones 2, 3 and so on.
        Analytics.logEventWithKeyValues("AppLock_HomePage_Viewed", "Amount", String.valueOf(launchCount));
        launchCount++;
    }

    private AppListAdapter adapter;
    private int launchCount = 1;


    /**
     * Rows are an optional header at position 0 followed by appList, so every app row sits one
     * position later when the header is set.
     */
    private final class AppListAdapter extends RecyclerView.Adapter {
        List<ApplicationInfo> appList = new ArrayList<>();
        View headerView;

        final void setHeaderView(View headerView) {
            this.headerView = headerView;
            // Announces the header as a new item at position 0.
            notifyItemInserted(0);
        }

        @Override
        public final int getItemCount() {
            return headerView == null ? appList.size() : appList.size() + 1;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // View type 0 reuses the one header view instead of inflating a row.
            if (headerView != null && viewType == 0) {
                return new AppViewHolder(headerView);
            }
            return new AppViewHolder(LayoutInflater.from(AppLockHomeActivity.this).inflate(R.layout.item_app_lock_home_info, parent, false));
        }


        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            if (viewType != 0) {
                int i;
                if (headerView == null) {
                    i = holder.getAdapterPosition();
                } else {
                    // Maps the adapter position to a list index; with a header, position 3 is
                    // appList index 2.
                    i = holder.getAdapterPosition() - 1;
                }
                if (holder instanceof AppViewHolder) {
                    final AppViewHolder viewHolder = (AppViewHolder) holder;
                    viewHolder.iconView.setImageDrawable(InstalledAppCache.getInstance().getIcon(appList.get(i)));
                    viewHolder.nameView.setText(InstalledAppCache.getInstance().getLabel(appList.get(i)));
                    final String packageName = appList.get(i).packageName;
                    if (lockedPackageTimes.containsKey(packageName)) {
                        viewHolder.stateView.setImageDrawable(getResources().getDrawable(R.drawable.svg_app_lock_lock_state));
                    } else {
                        viewHolder.stateView.setImageDrawable(getResources().getDrawable(R.drawable.svg_app_lock_unlock_state));
                    }

                    // Set again on every bind, so the listener always works on the package now
                    // bound to this row.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            if (lockedPackageTimes.containsKey(packageName)) {
                                viewHolder.stateView.setImageDrawable(getResources().getDrawable(R.drawable.svg_app_lock_unlock_state));
                                AppLockProvider.removeLockedApp(packageName);
                                lockedPackageTimes.remove(packageName);
                                // Listening stops once the last lock is removed.
                                if (lockedPackageTimes.size() == 0) {
                                    AppLockProvider.stopTopAppChangeListening();
                                }
                            } else {
                                viewHolder.stateView.setImageDrawable(getResources().getDrawable(R.drawable.svg_app_lock_lock_state));
                                AppLockProvider.addLockedApp(packageName);
                                // The list is not re-sorted now; the new lock moves to the top the
                                // next time onStart sorts.
                                lockedPackageTimes.put(packageName, System.currentTimeMillis());
                                // The first lock starts listening.
                                if (lockedPackageTimes.size() == 1) {
                                    AppLockProvider.startTopAppChangeListening();
                                }
                                // Locking an app while usage access is missing raises the prompt.
                                if (PermissionUtils.isUsageAccessRequired()) {
                                    showUsageAccessDialog();
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public final int getItemViewType(int position) {
            // Type 0 only for position 0 when a header exists; all app rows are type 1.
            return headerView != null && position == 0 ? 0 : 1;
        }

        /**
         * Replaces and sorts the rows but sends no change event; the caller must call
         * notifyDataSetChanged afterwards.
         */
        public final void setAppList(final List<ApplicationInfo> list, final Comparator<ApplicationInfo> comparator) {
            appList.clear();
            appList.addAll(list);
            Collections.sort(appList, comparator);
        }

        private final class AppViewHolder extends RecyclerView.ViewHolder {
            AppCompatImageView iconView;
            AppCompatImageView stateView;
            TextView nameView;

            AppViewHolder(final View itemView) {
                super(itemView);
                // The header holder leaves these fields null; onBindViewHolder skips type 0, so
                // they are never read for it.
                if (itemView != headerView) {
                    iconView = (AppCompatImageView) itemView.findViewById(R.id.app_lock_home_item_app_icon);
                    stateView = (AppCompatImageView) itemView.findViewById(R.id.app_lock_home_item_app_state);
                    nameView = (TextView) itemView.findViewById(R.id.app_lock_home_item_app_name);
                }
            }
        }
    }
}
