/*
 * Fragment that shows the mobile data used in one billing cycle: a circular gauge and percentage
 * against the monthly plan, the used and total sizes, the cycle dates and a per-app breakdown
 * list. The range, used bytes and per-app entries are held in package-private fields that this
 * class only reads. refresh2 copies them into the views and the adapter, and it runs on every
 * onResume. The adapter is built in onCreate from the activity captured in onAttach, which the
 * fragment lifecycle calls first.
 */
package com.bridazo.test.module.datamonitor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.device.monitor.usage.AppUsageManager;
import com.tormerio.device.monitor.usage.HSAppMobileUsageInfo;
import com.bridazo.test.R;
import com.bridazo.test.module.datamonitor.util.CycleRange;
import com.bridazo.test.module.datamonitor.view.CircleProgress;
import com.bridazo.test.view.TypefacedTextView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public final class DataUsageFragment extends Fragment {

    /**
     * Cycle bounds in milliseconds, formatted by formatSettleDate for the date line.
     */
    long fromTime;
    long toTime;
    /**
     * Zero switches the fragment to its empty layout; any other value is the numerator of the plan
     * percentage and the adapter's total.
     */
    long usedBytes;

    private AppUsageAdapter adapter;

    final List<HSAppMobileUsageInfo> usageList = new ArrayList<HSAppMobileUsageInfo>();

    private View contentLayout;
    private View emptyLayout;
    private CircleProgress circleProgress;
    private TypefacedTextView percentageText;
    private TextView usedText;
    private TextView totalText;
    private TextView dateText;
    private RelativeLayout totalUsageLayout;

    private View headerView;
    private ListView listView;

    private DataMonitorMainActivity activity;

    /**
     * MONTH is zero-based and indexes the month array directly, while DAY_OF_MONTH starts at 1,
     * hence day - 1: a time on 5 March gives indexes 2 and 4.
     */
    private static String formatSettleDate(Context ctx, long time) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(time);
        int month = gc.get(GregorianCalendar.MONTH);
        int day = gc.get(GregorianCalendar.DAY_OF_MONTH);
        return ctx.getString(R.string.data_monitor_settle_date, ctx.getResources().getStringArray(R.array.data_monitor_month_simple)[month], ctx.getResources().getStringArray(R.array.data_monitor_day_of_month)[day - 1]);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_data_monitor_data_usage, container, false);
        // Starts the mobile monitor each time the view is created.
        AppUsageManager.InstanceHolder.getInstance().startMobileMonitor();

        contentLayout = rootView.findViewById(R.id.data_monitor_fragment_content_layout);
        emptyLayout = rootView.findViewById(R.id.data_monitor_fragment_empty_layout);
        TextView emptyText = (TextView) rootView.findViewById(R.id.data_monitor_empty_content_text);
        // The empty-state text comes from the fragment arguments, so getArguments must not return
        // null.
        emptyText.setText(getArguments().getString("EXTRA_EMPTY_CONTENT_TEXT", ""));
        contentLayout.setVisibility(usedBytes == 0 ? View.INVISIBLE : View.VISIBLE);
        emptyLayout.setVisibility(usedBytes == 0 ? View.VISIBLE : View.INVISIBLE);

        circleProgress = (CircleProgress) rootView.findViewById(R.id.data_monitor_circle_progress);
        percentageText = (TypefacedTextView) rootView.findViewById(R.id.data_monitor_used_percentage_text);
        usedText = (TextView) rootView.findViewById(R.id.data_monitor_data_usage_used);
        totalText = (TextView) rootView.findViewById(R.id.data_monitor_data_usage_total);
        dateText = (TextView) rootView.findViewById(R.id.data_monitor_date_text);
        totalUsageLayout = (RelativeLayout) rootView.findViewById(R.id.data_monitor_total_usage_layout);

        listView = (ListView) rootView.findViewById(R.id.data_monitor_list_view);
        headerView = inflater.inflate(R.layout.header_data_monitor_app_usage, listView, false);
        // Added before setAdapter and marked not selectable; it scrolls together with the app
        // rows.
        listView.addHeaderView(headerView, null, false);
        // The adapter must already exist at this point, since it is created in onCreate(Bundle).
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the hosting activity to be a DataMonitorMainActivity.
        activity = ((DataMonitorMainActivity) getActivity());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new AppUsageAdapter(activity);
    }

    final void refresh2() {
        try {
            contentLayout.setVisibility(usedBytes == 0 ? View.INVISIBLE : View.VISIBLE);
            emptyLayout.setVisibility(usedBytes == 0 ? View.VISIBLE : View.INVISIBLE);

            new StringBuilder("refresh() from = ").append(CycleRange.formatTime(fromTime)).append(", to = ").append(CycleRange.formatTime(toTime));
            long totalBytes = DataMonitorManager.getMonthlyPlan();
            // The division is done in double so that a partial cycle is not rounded to zero. The
            // gauge gets the raw ratio, but the text is capped at 100: for example, 1.5 GB used of
            // a 1 GB plan sets the progress to 1.5 and shows 100.
            float progress = (float) (usedBytes / ((double) totalBytes));
            circleProgress.setProgress(progress);
            percentageText.setText(String.valueOf((int) ((progress > 1.0 ? 1.0 : progress) * 100.0)));
            usedText.setText(Formatter.formatFileSize(activity, usedBytes));
            totalText.setText(Formatter.formatFileSize(activity, totalBytes));
            dateText.setText(activity.getString(R.string.data_monitor_date_from_to, formatSettleDate(activity, fromTime), formatSettleDate(activity, toTime)));

            // Refills the adapter's list in place and sets totalUsage before notifying, so rows
            // bind against the new total.
            adapter.appList.clear();
            adapter.appList.addAll(usageList);
            adapter.totalUsage = usedBytes;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The refresh runs after the view exists, since onResume follows onCreateView.
        refresh2();
    }
}
