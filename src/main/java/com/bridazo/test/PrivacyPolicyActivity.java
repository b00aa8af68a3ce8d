/*
 * Shows the privacy policy as a list of title and body pairs under a toolbar whose navigation
 * button finishes the activity. onCreate builds the toolbar and a ListView with a header and an
 * empty PolicyAdapter, then runs an AsyncTask on ExecutorManager's executor. The background step
 * reads eleven title strings and eleven content strings from resources into a Bundle. The
 * main-thread step hides the progress bar, appends both lists to the adapter and refreshes it.
 * Titles and contents are matched by index, so their order must stay aligned.
 */
package com.bridazo.test;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicyActivity extends BaseDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);

        Toolbar toolbar = findViewById(R.id.privacy_policy_toolbar);
        setSupportActionBar(toolbar);
        // The support action bar is read after setSupportActionBar, so it wraps this toolbar.
        final ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.privacy_policy_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyActivity.this.finish();
            }
        });

        ListView listView = findViewById(R.id.privacy_policy_list_view);
        // The header is added before setAdapter because older platform versions throw when a
        // header is added after the adapter. The positions that PolicyAdapter receives exclude
        // this header.
        listView.addHeaderView(View.inflate(PrivacyPolicyActivity.this, R.layout.item_header_view_privacy_policy, null));
        listView.setDivider(null);

        final PolicyAdapter policyAdapter = new PolicyAdapter();
        listView.setAdapter(policyAdapter);

        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        new AsyncTask<Void, Void, Bundle>() {

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the background work starts. onPostExecute hides
                // the bar again.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Bundle doInBackground(Void... params) {
                // Entry A goes to index 0 and entry K to index 10. Each title here must stay at
                // the same index as its content below, because getView reads both lists with one
                // position.
                ArrayList<String> titleList = new ArrayList<>();
                titleList.add(getResources().getString(R.string.privacy_policy_A_title));
                titleList.add(getResources().getString(R.string.privacy_policy_B_title));
                titleList.add(getResources().getString(R.string.privacy_policy_C_title));
                titleList.add(getResources().getString(R.string.privacy_policy_D_title));
                titleList.add(getResources().getString(R.string.privacy_policy_E_title));
                titleList.add(getResources().getString(R.string.privacy_policy_F_title));
                titleList.add(getResources().getString(R.string.privacy_policy_G_title));
                titleList.add(getResources().getString(R.string.privacy_policy_H_title));
                titleList.add(getResources().getString(R.string.privacy_policy_I_title));
                titleList.add(getResources().getString(R.string.privacy_policy_J_title));
                titleList.add(getResources().getString(R.string.privacy_policy_K_title));

                ArrayList<String> contentList = new ArrayList<>();
                contentList.add(getResources().getString(R.string.privacy_policy_A_content));
                contentList.add(getResources().getString(R.string.privacy_policy_B_content));
                contentList.add(getResources().getString(R.string.privacy_policy_C_content));
                contentList.add(getResources().getString(R.string.privacy_policy_D_content));
                contentList.add(getResources().getString(R.string.privacy_policy_E_content));
                contentList.add(getResources().getString(R.string.privacy_policy_F_content));
                contentList.add(getResources().getString(R.string.privacy_policy_G_content));
                contentList.add(getResources().getString(R.string.privacy_policy_H_content));
                contentList.add(getResources().getString(R.string.privacy_policy_I_content));
                contentList.add(getResources().getString(R.string.privacy_policy_J_content));
                contentList.add(getResources().getString(R.string.privacy_policy_K_content));

                // These keys must match the ones read in onPostExecute; otherwise the reads return
                // null and addAll fails.
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("EXTRA_TITLE_LIST", titleList);
                bundle.putStringArrayList("EXTRA_CONTENT_LIST", contentList);
                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                progressBar.setVisibility(View.INVISIBLE);
                ArrayList<String> titleList = bundle.getStringArrayList("EXTRA_TITLE_LIST");
                ArrayList<String> contentList = bundle.getStringArrayList("EXTRA_CONTENT_LIST");
                // addAll appends, so the adapter holds exactly the eleven loaded pairs only
                // because it starts empty and this runs once per onCreate. notifyDataSetChanged
                // then makes the list call getCount again and draw the rows.
                policyAdapter.titles.addAll(titleList);
                policyAdapter.contents.addAll(contentList);
                policyAdapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(ExecutorManager.getInstance().executor);
    }

    /**
     * Backs the list with two parallel lists that only onPostExecute fills. The row count comes
     * from titles, so contents must be at least as long.
     */
    final class PolicyAdapter extends BaseAdapter {

        List<String> titles = new ArrayList<>();
        List<String> contents = new ArrayList<>();

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just the positions, so they are not tied to the entries themselves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PolicyItemHolder holder;
            // A null convertView means there is no recycled row, so one is inflated, its two text
            // views are looked up once and they are stored as the view's tag. A recycled row takes
            // the holder back from the tag and only rebinds the text.
            if (convertView == null) {
                holder = new PolicyItemHolder();
                convertView = View.inflate(PrivacyPolicyActivity.this, R.layout.item_view_privacy_policy, null);
                holder.titleView = convertView.findViewById(R.id.item_privacy_policy_title);
                holder.contentView = convertView.findViewById(R.id.item_privacy_policy_content);
                convertView.setTag(holder);
            } else {
                holder = (PolicyItemHolder) convertView.getTag();
            }
            holder.titleView.setText(titles.get(position));
            holder.contentView.setText(contents.get(position));
            return convertView;
        }

        final class PolicyItemHolder {
            TextView titleView;
            TextView contentView;
        }
    }
}
