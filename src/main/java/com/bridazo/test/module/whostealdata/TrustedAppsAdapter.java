package com.bridazo.test.module.whostealdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.util.List;

/**
 * The trusted apps, one row each with its icon, name and a button that stops trusting it. The
 * owner hears of each removal through DataChangedListener and refreshes the list.
 */
public final class TrustedAppsAdapter extends BaseAdapter {

    public interface DataChangedListener {
        void onDataChanged();
    }

    private final LayoutInflater inflater;
    private final List<String> packageNames;
    private final DataChangedListener listener;

    public TrustedAppsAdapter(Context context, List<String> packageNames, DataChangedListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.packageNames = packageNames;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return packageNames.size();
    }

    @Override
    public Object getItem(int position) {
        return packageNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_trusted_app, parent, false);
        }
        final String packageName = packageNames.get(position);
        ((ImageView) convertView.findViewById(R.id.trusted_app_icon)).setImageDrawable(InstalledAppCache.getInstance().getIcon(packageName));
        ((TextView) convertView.findViewById(R.id.trusted_app_name)).setText(InstalledAppCache.getInstance().getLabel(packageName));
        convertView.findViewById(R.id.trusted_app_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrustedAppsProvider.removeTrustedApp(packageName);
                packageNames.remove(packageName);
                if (listener != null) {
                    listener.onDataChanged();
                }
            }
        });
        return convertView;
    }
}
