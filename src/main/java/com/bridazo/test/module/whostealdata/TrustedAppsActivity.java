/*
 * Shows the trusted apps from TrustedAppsProvider under a toolbar and swaps to an empty layout
 * when there are none. The adapter reports changes through DataChangedListener, and the activity
 * then refreshes the list and recomputes which of the two views is visible. The toolbar's up arrow
 * finishes the activity.
 */
package com.bridazo.test.module.whostealdata;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tormerio.app.analytics.Analytics;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;

public class TrustedAppsActivity extends BaseDialogActivity {
    private ListView listView;
    private RelativeLayout emptyLayout;
    private TrustedAppsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trusted_apps);

        Toolbar toolbar = (Toolbar) findViewById(R.id.trusted_apps_toolbar);
        toolbar.setTitle(R.string.who_steal_data_apps_title_trusted);
        toolbar.setBackgroundResource(R.color.who_steal_data_color_primary);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.trust_list_view);
        emptyLayout = (RelativeLayout) findViewById(R.id.trust_list_empty_layout);

        // The listener reads the adapter field that this statement assigns; that works because the
        // callback runs only later, after the assignment.
        adapter = new TrustedAppsAdapter(this, TrustedAppsProvider.getTrustedApps(), new TrustedAppsAdapter.DataChangedListener() {
            @Override
            public void onDataChanged() {
                adapter.notifyDataSetChanged();
                if (adapter.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });

        listView.setAdapter(adapter);

        // Same visibility rule as onDataChanged, applied once to the initial data.
        if (adapter.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        // Logged on every onCreate, including when the activity is recreated.
        Analytics.logEvent("DataThieves_TrustedApp_DetailPage_Viewed");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home; finishing returns to the
            // previous screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
