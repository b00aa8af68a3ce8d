package com.bridazo.test.module.security.scanresult;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.security.SecurityProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.util.ArrayList;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

/**
 * The installed apps the user chose to ignore on the scan result screen (the app scan skips
 * them). Swiping a row away takes the app off the list, so the next scan checks it again. The
 * list is read again on every resume.
 */
public class SecurityIgnoreListActivity extends BaseDialogActivity implements FlexibleAdapter.OnItemSwipeListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private SecurityIgnoreAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_ignore_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.security_ignore_list_title));
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.security_ignore_list_recycler_view);
        emptyView = (TextView) findViewById(R.id.security_ignore_list_empty);
        recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (String packageName : SecurityProvider.getAppIgnoreList2(this)) {
            // An ignored app that was uninstalled since is not shown.
            ApplicationInfo appInfo = InstalledAppCache.getInstance().getAppInfo(packageName);
            if (appInfo != null) {
                items.add(new SecurityIgnoreAdapter.IgnoreAppItem(InstalledAppCache.getInstance().getIcon(appInfo),
                        InstalledAppCache.getInstance().getLabel(appInfo), packageName));
            }
        }
        // A new adapter each time: SecurityIgnoreAdapter reads its rows from the list it is given.
        adapter = new SecurityIgnoreAdapter(items, this, this);
        recyclerView.setAdapter(adapter);
        adapter.setSwipeEnabled(true);
        showEmptyText(items.isEmpty());
    }

    /**
     * SecurityIgnoreAdapter takes the app off the stored list as it removes the row.
     */
    @Override
    public void onItemSwipe(int position) {
        adapter.removeItem(position);
        showEmptyText(adapter.isEmpty());
    }

    private void showEmptyText(boolean empty) {
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
