/*
 * Feeds a list view with one row per mobile-data usage entry, showing an icon, a label, the
 * formatted byte count and a progress bar scaled against a shared total. The owner fills appList
 * and sets totalUsage directly, then calls notifyDataSetChanged. getView reads both values at bind
 * time, so they must be updated together. Rows are recycled through a ViewHolder stored in each
 * row's tag.
 */
package com.bridazo.test.module.datamonitor;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.monitor.usage.HSAppMobileUsageInfo;
import com.bridazo.test.R;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.util.ArrayList;
import java.util.List;

public final class AppUsageAdapter extends BaseAdapter {

    /**
     * Package-private and filled in place by the owner; getCount and getView index straight into
     * it.
     */
    final List<HSAppMobileUsageInfo> appList;
    private final LayoutInflater inflater;
    /**
     * Denominator for each row's progress bar; getView treats zero or negative values as 1.
     */
    long totalUsage;

    public AppUsageAdapter(Context ctx) {
        appList = new ArrayList<HSAppMobileUsageInfo>();
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Only a new row is inflated and has its child views looked up; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_data_monitor_app_usage, parent, false);
            vh = new ViewHolder();
            vh.icon = (ImageView) convertView.findViewById(R.id.data_monitor_app_icon);
            vh.progressBar = (ProgressBar) convertView.findViewById(R.id.data_monitor_app_usage_progress_bar);
            vh.nameText = (TextView) convertView.findViewById(R.id.data_monitor_app_name);
            vh.usageText = (TextView) convertView.findViewById(R.id.data_monitor_app_usage);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // icon
        if (appList.get(position).isSystemApp) {
            vh.icon.setImageResource(R.drawable.data_monitor_system_app_icon);
        } else {
            vh.icon.setImageDrawable(InstalledAppCache.getInstance().getIcon(InstalledAppCache.getInstance().getAppInfo(appList.get(position).packageName)));
        }

        // name text
        vh.nameText.setText(appList.get(position).isSystemApp ? AppFramework.getContext().getString(R.string.data_monitor_system_apps) : InstalledAppCache.getInstance().getLabel(InstalledAppCache.getInstance().getAppInfo(appList.get(position).packageName)));

        // usage text
        vh.usageText.setText(Formatter.formatFileSize(AppFramework.getContext(), appList.get(position).mobileData));

        // record package name
        vh.packageName = appList.get(position).packageName;

        // record progress
        if (!appList.isEmpty()) {
            // The multiplication happens before the division in long arithmetic, so small shares
            // are not truncated to zero: with a max of 100, mobileData 250 and totalUsage 1000,
            // the bar is set to 25.
            vh.progressBar.setProgress((int) (appList.get(position).mobileData * vh.progressBar.getMax() / (totalUsage <= 0 ? 1 : totalUsage)));
        }

        return convertView;
    }

    private final class ViewHolder {
        ImageView icon;
        ProgressBar progressBar;
        TextView nameText;
        TextView usageText;
        String packageName;
    }
}
