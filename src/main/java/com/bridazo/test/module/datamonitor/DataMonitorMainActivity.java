/*
 * Shows per-app mobile data usage for three billing cycles, one DataUsageFragment page per tab.
 * onResume posts a REFRESH_ALL message for tab 0 unless one is already queued. The handler queries
 * usage for that request's time range, folds system entries into one total row, sorts descending
 * and drops zero rows. It then starts a background thread, and its completion callback is posted
 * back to the handler. There the fragment's data and the tab title are replaced, and a request for
 * the next tab is sent, so tabs refresh strictly in order 0, 1, 2. Launches from the system
 * notification also cancel that notification and log an event.
 */
package com.bridazo.test.module.datamonitor;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.device.monitor.usage.HSAppMobileUsageInfo;
import com.tormerio.device.monitor.usage.AppUsageManager;
import com.tormerio.device.monitor.usage.AppUsageManager$1;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.SystemInfo;
import com.bridazo.test.module.datamonitor.util.CycleRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

public class DataMonitorMainActivity extends BaseDialogActivity {

    private List<DataUsageFragment> fragments = new ArrayList<>();
    private List<View> tabViews = new ArrayList<View>();

    private FragmentPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private static final String[] monthTitles = new String[] {
            "current month", "last month", "month before last"
    };

    /**
     * Created with the no-argument constructor in a field initializer, so it is bound to the
     * looper of the thread that builds the activity. Every fragment and tab update is funneled
     * through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            new StringBuilder("handleMessage msg.what = ").append(msg.what);
            switch (msg.what) {
                case REFRESH_ALL: {
                    // msg.obj is always a RefreshRequest for REFRESH_ALL, built either in onResume
                    // or by the chaining step below.
                    final RefreshRequest rr = (RefreshRequest) msg.obj;
                    // The trailing this is the handler itself, passed along with the query range
                    // and listener.
                    AppUsageManager.InstanceHolder.getInstance().queryMobileUsage(rr.fromTime, rr.toTime, new AppUsageManager.MobileUsageListener() {
                        @Override
                        public void onMobileUsage(List<HSAppMobileUsageInfo> list, long usedBytes) {
                            // Entries flagged isSystemApp are summed into the single totalUsage row instead
                            // of being listed one by one.
                            for (HSAppMobileUsageInfo hsAppMobileUsageInfo : list) {
                                if (!hsAppMobileUsageInfo.isSystemApp) {
                                    rr.usageList.add(hsAppMobileUsageInfo);
                                } else {
                                    rr.totalUsage.mobileData += hsAppMobileUsageInfo.mobileData;
                                }
                            }
                            new StringBuilder("onSucceeded(): list.size() = ").append(rr.usageList.size());
                            rr.usedBytes = usedBytes;
                            // totalUsage is always added before sorting. Negating compareTo turns
                            // Long's ascending order into descending order of mobileData.
                            rr.usageList.add(rr.totalUsage);
                            Collections.sort(rr.usageList, new Comparator<HSAppMobileUsageInfo>() {
                                @Override
                                public int compare(HSAppMobileUsageInfo lhs, HSAppMobileUsageInfo rhs) {
                                    return -Long.valueOf(lhs.mobileData).compareTo(Long.valueOf(rhs.mobileData));
                                }
                            });
                            // After the descending sort, zero-usage rows sit at the tail; this
                            // pops them one by one, stopping at a nonzero row or an empty list.
                            // For example, [500, 120, 0, 0] becomes [500, 120], and the total row
                            // is removed too when it is 0.
                            while (!rr.usageList.isEmpty() && rr.usageList.get(rr.usageList.size() - 1).mobileData == 0) {
                                rr.usageList.remove(rr.usageList.get(rr.usageList.size() - 1));
                            }
                            // The follow-up work for the same range runs on a new thread. Its
                            // onComplete may arrive on that thread, so the UI work is re-posted to
                            // handler rather than done inline.
                            new Thread(new AppUsageManager$1(AppUsageManager.InstanceHolder.getInstance(), rr.fromTime, rr.toTime, new AppUsageManager.CompletionListener() {
                                @Override
                                public void onComplete() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            DataUsageFragment fragment = fragments.get(rr.barIndex);
                                            // Replaces the fragment's list contents in place
                                            // instead of swapping the list object, then copies the
                                            // range and the used-byte total before refresh2
                                            // redraws.
                                            fragment.usageList.clear();
                                            fragment.usageList.addAll(rr.usageList);
                                            fragment.fromTime = rr.fromTime;
                                            fragment.toTime = rr.toTime;
                                            fragment.usedBytes = rr.usedBytes;
                                            fragment.refresh2();
                                            GregorianCalendar gc = new GregorianCalendar();
                                            gc.setTimeInMillis(rr.fromTime);
                                            // The tab is retitled with the month of the cycle's
                                            // start; Calendar.MONTH is 0 to 11 and indexes the
                                            // data_monitor_month array.
                                            setTabTitle(rr.barIndex, getResources().getStringArray(R.array.data_monitor_month)[gc.get(Calendar.MONTH)]);
                                            // Chains the next tab, 0 to 1 to 2, and stops after 2.
                                            // The original requestTime and cycleDay are reused, so
                                            // all three ranges are computed from the same moment.
                                            if (rr.barIndex < 2) {
                                                handler.obtainMessage(REFRESH_ALL, new RefreshRequest(rr.requestTime, rr.barIndex + 1, rr.cycleDay)).sendToTarget();
                                            }
                                        }
                                    });
                                }
                            })).start();
                        }
                    }, this);
                    break;
                }
            }
        }
    };

    /**
     * The message what code that handleMessage switches on; onResume's hasMessages check uses it
     * too.
     */
    static final int REFRESH_ALL = 2;

    /**
     * One refresh of one tab. The range is fixed at construction, while usageList, totalUsage and
     * usedBytes are filled in by the query callback.
     */
    private final class RefreshRequest {
        final HSAppMobileUsageInfo totalUsage = new HSAppMobileUsageInfo("DataMonitorMainActivitySystemApplications");
        final long requestTime, fromTime, toTime;
        final int barIndex, cycleDay;
        final List<HSAppMobileUsageInfo> usageList;
        /**
         * Not final because it is only known once the usage query reports back.
         */
        long usedBytes;

        private RefreshRequest(long requestTime, int barIndex, int cycleDay) {
            this.requestTime = requestTime;
            this.barIndex = barIndex;
            this.cycleDay = cycleDay;
            // Marks the aggregate row with the same isSystemApp flag as the entries merged into it.
            totalUsage.isSystemApp = true;
            usageList = new ArrayList<>();
            // Each request, including every chained one, calls startMobileMonitor before its range
            // is computed.
            AppUsageManager.InstanceHolder.getInstance().startMobileMonitor();
            // fromTime and toTime come from the range's first and second, unboxed from Long.
            android.support.v4.util.Pair range = CycleRange.getCycleRange(requestTime, barIndex, cycleDay);
            fromTime = (Long) range.first;
            toTime = (Long) range.second;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof RefreshRequest) {
                return barIndex == ((RefreshRequest) o).barIndex;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return barIndex;
        }
    }

    /**
     * Index i must be below tabViews.size(), which holds only after onCreate has built all three
     * tab views.
     */
    private void setTabTitle(int i, String title) {
        View view =  tabViews.get(i);
        TextView tabTitle = (TextView) view.findViewById(R.id.data_monitor_custom_tab_title);
        tabTitle.setText(title);
    }

    /**
     * Gives the selected tab the primary white color and every other tab the secondary one.
     */
    private void updateTabColors(int selectedTabIndex) {
        for (int i = 0; i < tabViews.size(); i++) {
            View tab = tabViews.get(i);
            TextView tabTitle = (TextView) tab.findViewById(R.id.data_monitor_custom_tab_title);
            if (i == selectedTabIndex) {
                tabTitle.setTextColor(getResources().getColor(R.color.white_primary));
            } else {
                tabTitle.setTextColor(getResources().getColor(R.color.white_secondary));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_monitor_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.data_monitor_toolbar);
        toolbar.setBackgroundResource(R.color.data_monitor_color_primary);
        toolbar.setTitle(R.string.data_monitor_title);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.data_monitor_view_pager);
        // Two offscreen pages plus the current one keep all three fragments alive, so refreshed
        // data is not lost when swiping.
        viewPager.setOffscreenPageLimit(2);
        for (int i = 0; i < 3; i++) {
            DataUsageFragment f = new DataUsageFragment();
            Bundle arg = new Bundle();
            // The first page (current cycle) gets its own empty-state text; the other two share a
            // generic one.
            if (i == 0) {
                arg.putString("EXTRA_EMPTY_CONTENT_TEXT", getString(R.string.data_monitor_empty_message_current_month));
                f.setArguments(arg);
            } else {
                arg.putString("EXTRA_EMPTY_CONTENT_TEXT", getString(R.string.data_monitor_empty_message));
                f.setArguments(arg);
            }
            fragments.add(f);
        }
        // The adapter serves the prebuilt fragments, which is what lets the handler reach them by
        // barIndex.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        tabLayout = (TabLayout) findViewById(R.id.data_monitor_tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab tap moves the pager, recolors the tabs and logs the page as a 1-based
                // number.
                int i = tab.getPosition();
                viewPager.setCurrentItem(i);
                updateTabColors(i);
                Analytics.logEventWithKeyValues("DataMonitor_DetailPage_Viewed", "WhichPage", String.valueOf(i + 1));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Tab titles are seeded from successive nextCycleStart values. Completed refreshes later
        // overwrite them with the month of each fetched range.
        long monthTimestamp = CycleRange.nextCycleStart(System.currentTimeMillis(), DataMonitorManager.getBillingCycleDay());
        for (int i = 0; i < 3; i++) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            View customTabView = LayoutInflater.from(this).inflate(R.layout.data_monitor_custom_tab, null);
            TextView tabTitle = (TextView) customTabView.findViewById(R.id.data_monitor_custom_tab_title);
            // Each custom tab is a third of the display width and 48 dp tall, converted to pixels.
            customTabView.setLayoutParams(new ViewGroup.LayoutParams(width / 3, SystemInfo.dipToPixels(48)));
            tabTitle.setTextColor(getResources().getColor(R.color.white_secondary));
            // Placeholder text; setTabTitle replaces it a few lines later once the view is in
            // tabViews.
            tabTitle.setText(getResources().getStringArray(R.array.data_monitor_month)[0]);
            tabViews.add(customTabView);
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTimeInMillis(monthTimestamp);
            setTabTitle(i, getResources().getStringArray(R.array.data_monitor_month)[gc.get(Calendar.MONTH)]);
            monthTimestamp = CycleRange.nextCycleStart(monthTimestamp, DataMonitorManager.getBillingCycleDay());
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(customTabView);
            tabLayout.addTab(tab);
        }
        viewPager.setAdapter(pagerAdapter);
        // This listener moves the tab selection when the page is swiped; onTabSelected handles the
        // reverse, so the two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setCurrentItem(0);
        updateTabColors(0);

        // When launched with the notification flag set, the notification with that id is cancelled
        // and the launch is logged.
        if (getIntent() != null && getIntent().getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false)) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(665254);
            Analytics.logEventWithKeyValues("NotiSystem_Send", "Type", "DataMonitor");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.data_monitor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Drops queued REFRESH_ALL messages and posted runnables before the activity is torn down.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                consume = true;
                break;
            default:
                consume = super.onKeyDown(keyCode, event);
                break;
        }
        return consume;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM", false)) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(665254);
            Analytics.logEventWithKeyValues("NotiSystem_Send", "Type", "DataMonitor");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = false;
        switch (item.getItemId()) {
            // The settings item opens DataMonitorSettingsActivity; up and Back both finish.
            case R.id.data_monitor_settings:
                startActivity(new Intent(this, DataMonitorSettingsActivity.class));
                consume = true;
                break;
            case android.R.id.home:
                finish();
                consume = true;
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checks only for a still-queued REFRESH_ALL message. The request starts at tab 0 from the
        // current time and cycle day, and the chain then covers tabs 1 and 2.
        if (!handler.hasMessages(REFRESH_ALL)) {
            RefreshRequest rr = new RefreshRequest(System.currentTimeMillis(), 0, DataMonitorManager.getBillingCycleDay());
            handler.obtainMessage(REFRESH_ALL, rr).sendToTarget();
            new StringBuilder("refresh(), from = ").append(CycleRange.formatDate(rr.fromTime))
                    .append(", to = ").append(CycleRange.formatDate(rr.toTime));
        }
    }
}
