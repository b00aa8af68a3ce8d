/*
 * Shows the terms of service as a list of numbered title and body pairs, with a toolbar whose
 * navigation button closes the activity. onCreate sets up the toolbar, adds a header to the
 * ListView and attaches an empty TermsAdapter. An AsyncTask on ExecutorManager's executor then
 * loads eight titles and eight contents from string resources off the main thread and hands them
 * back in a Bundle. On the main thread the progress bar is hidden, both lists are appended to the
 * adapter and the list is redrawn.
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

public class TermsOfServiceActivity extends BaseDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_of_service);

        Toolbar toolbar = findViewById(R.id.terms_of_service_toolbar);
        setSupportActionBar(toolbar);
        // Fetched only after setSupportActionBar, so the title and the up arrow apply to this
        // toolbar.
        final ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.terms_of_service_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsOfServiceActivity.this.finish();
            }
        });

        ListView listView = findViewById(R.id.terms_of_service_list_view);
        // Added before setAdapter because older platform versions reject headers added afterwards.
        // TermsAdapter still sees positions counted from its own first row.
        listView.addHeaderView(View.inflate(TermsOfServiceActivity.this, R.layout.item_header_view_terms_of_service, null));
        listView.setDivider(null);

        final TermsAdapter termsAdapter = new TermsAdapter();
        listView.setAdapter(termsAdapter);

        final ProgressBar progressBar = findViewById(R.id.progress_bar);
        new AsyncTask<Void, Void, Bundle>() {

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Bundle doInBackground(Void... params) {
                // Terms 1 to 8 land at indexes 0 to 7. The content list below must keep the same
                // order, since row n shows title n with content n.
                ArrayList<String> titleList = new ArrayList<>();
                titleList.add(getResources().getString(R.string.terms_of_service_1_title));
                titleList.add(getResources().getString(R.string.terms_of_service_2_title));
                titleList.add(getResources().getString(R.string.terms_of_service_3_title));
                titleList.add(getResources().getString(R.string.terms_of_service_4_title));
                titleList.add(getResources().getString(R.string.terms_of_service_5_title));
                titleList.add(getResources().getString(R.string.terms_of_service_6_title));
                titleList.add(getResources().getString(R.string.terms_of_service_7_title));
                titleList.add(getResources().getString(R.string.terms_of_service_8_title));

                ArrayList<String> contentList = new ArrayList<>();

                contentList.add(getResources().getString(R.string.terms_of_service_1_content));
                contentList.add(getResources().getString(R.string.terms_of_service_2_content));
                contentList.add(getResources().getString(R.string.terms_of_service_3_content));
                contentList.add(getResources().getString(R.string.terms_of_service_4_content));
                contentList.add(getResources().getString(R.string.terms_of_service_5_content));
                contentList.add(getResources().getString(R.string.terms_of_service_6_content));
                contentList.add(getResources().getString(R.string.terms_of_service_7_content));
                contentList.add(getResources().getString(R.string.terms_of_service_8_content));

                // onPostExecute reads back these same two keys; a mismatch yields null lists and
                // addAll throws.
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("EXTRA_TITLE_LIST", titleList);
                bundle.putStringArrayList("EXTRA_CONTENT_LIST", contentList);
                return bundle;
            }

            @Override
            protected void onPostExecute(Bundle bundle) {
                // INVISIBLE hides the bar but keeps its space in the layout.
                progressBar.setVisibility(View.INVISIBLE);
                ArrayList<String> titleList = bundle.getStringArrayList("EXTRA_TITLE_LIST");
                ArrayList<String> contentList = bundle.getStringArrayList("EXTRA_CONTENT_LIST");
                // Both lists start empty and this runs once per onCreate, so afterwards the
                // adapter holds eight pairs. notifyDataSetChanged makes the ListView query
                // getCount again and rebind the visible rows.
                termsAdapter.titles.addAll(titleList);
                termsAdapter.contents.addAll(contentList);
                termsAdapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(ExecutorManager.getInstance().executor);
    }

    /**
     * Holds parallel titles and contents lists. getCount uses titles only, so contents must hold
     * at least as many entries as titles for getView to find each row's text.
     */
    final class TermsAdapter extends BaseAdapter {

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
            // The position doubles as the row id, so ids are not tied to the entries themselves.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TermsItemHolder holder;
            // Holder pattern: a new row is inflated once and its two text views are cached in the
            // tag. A recycled row reuses them, and only its text changes.
            if (convertView == null) {
                holder = new TermsItemHolder();
                convertView = View.inflate(TermsOfServiceActivity.this, R.layout.item_view_terms_of_service, null);
                holder.titleView = convertView.findViewById(R.id.item_terms_of_service_title);
                holder.contentView = convertView.findViewById(R.id.item_terms_of_service_content);
                convertView.setTag(holder);
            } else {
                holder = (TermsItemHolder) convertView.getTag();
            }
            holder.titleView.setText(titles.get(position));
            holder.contentView.setText(contents.get(position));
            return convertView;
        }

        final class TermsItemHolder {
            TextView titleView;
            TextView contentView;
        }
    }
}
