/*
 * Shows the About screen as a dialog-styled activity with a tinted toolbar and two rows that open
 * the privacy policy and terms of service screens. onCreate builds the whole screen once, and
 * onOptionsItemSelected handles the toolbar's up arrow.
 */
package com.bridazo.test;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.bridazo.test.common.StatusBarHelper;

public class AboutActivity extends BaseDialogActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_layout);

        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this,
                R.color.setting_statue_bar));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white_primary));
        toolbar.setTitle(getString(R.string.side_bar_about));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary_blue));

        // The arrow is tinted white with SRC_ATOP to match the title color on the blue toolbar.
        // VectorDrawableCompat lets the vector load on older platform versions.
        final Drawable upArrow = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black, null);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upArrow);
        setSupportActionBar(toolbar);

        // This must come after setSupportActionBar, because before that there is no action bar to
        // return. Enabling home-as-up makes the arrow deliver android.R.id.home to
        // onOptionsItemSelected.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.privacy_of_policy_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.terms_of_service_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, TermsOfServiceActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow finishes the activity; every other item is passed to the base class.
        boolean isFinish = item.getItemId() == android.R.id.home;
        if (isFinish) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
