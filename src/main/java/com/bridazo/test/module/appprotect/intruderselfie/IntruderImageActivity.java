/*
 * Shows a swipeable pager of intruder photos. The launching Intent supplies the file paths and the
 * starting index, and a header names the app and the time for the page on screen. The adapter's
 * imagePaths list is the shared state: updateImageInfo reads the entry at the pager's current
 * item, and the delete dialog asks MediaManager to delete that file and then removes the entry.
 * updateImageInfo runs at the end of onCreate, on every page selection and after each deletion, so
 * the header follows the visible photo.
 */
package com.bridazo.test.module.appprotect.intruderselfie;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.common.StatusBarHelper;
import com.bridazo.test.module.appprotect.AppLockBaseActivity2;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class IntruderImageActivity extends AppLockBaseActivity2 {
    private ImagePagerAdapter adapter;
    private ImageView appIconView;
    private TextView appNameView;
    private TextView dateView;
    private ImageViewPager viewPager;

    /**
     * Fills the header from the current page's path. The label and icon come from
     * InstalledAppCache, keyed by the package name taken from the file name, and fall back to the
     * short app name and the launcher icon. The time is the file's last-modified time. Does
     * nothing when no paths remain.
     */
    private void updateImageInfo() {
        if (!adapter.imagePaths.isEmpty()) {
            String currentImagePath = adapter.getImagePath(viewPager.getCurrentItem());
            String[] parts = currentImagePath.split("/");
            // The file name starts with the package name of the protected app, followed by '_'.
            String packageName = parts[parts.length - 1].split("_")[0];
            String label = InstalledAppCache.getInstance().getLabel(packageName);
            if (TextUtils.isEmpty(label)) {
                label = getString(R.string.short_app_name);
            }
            appNameView.setText(label);
            Drawable icon = InstalledAppCache.getInstance().getIcon(packageName);
            if (icon == null) {
                icon = getResources().getDrawable(R.mipmap.ic_launcher);
            }
            appIconView.setImageDrawable(icon);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(new File(currentImagePath).lastModified());
            // Twelve-hour time with an AM/PM marker, two spaces, then day/month/year; a file last
            // changed at 14:05 shows "02:05 PM" followed by its date.
            String date = DateFormat.format("hh:mm a  dd/MM/yyyy", calendar).toString();
            if (TextUtils.isEmpty(date)) {
                dateView.setText("");
            } else {
                dateView.setText(date);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_intruder_image);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.app_lock_system_status_bar_color));
        ArrayList<String> stringArrayListExtra = getIntent().getStringArrayListExtra("INTENT_EXTRA_IMAGE_LIST");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.svg_back);
        toolbar.setTitle(getString(R.string.intruder_snoopers_gallery));
        appIconView = (ImageView) findViewById(R.id.app_icon);
        appNameView = (TextView) findViewById(R.id.selfie_app_name);
        dateView = (TextView) findViewById(R.id.selfie_date);
        adapter = new ImagePagerAdapter(this, stringArrayListExtra, ImageView.ScaleType.CENTER_CROP);
        viewPager = (ImageViewPager) findViewById(R.id.intruder_photo_viewpager);
        viewPager.setAdapter(this.adapter);
        // The start index is set before the listener below is added, so no page-selected callback
        // fires for it.
        viewPager.setCurrentItem(getIntent().getIntExtra("INTENT_EXTRA_IMAGE_INDEX", 0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int i) {
            }

            @Override
            public final void onPageScrolled(int i, float f, int offsetPixels) {
            }

            @Override
            public final void onPageSelected(int i) {
                IntruderImageActivity.this.updateImageInfo();
            }
        });
        // Fills the header for the starting page, which the listener above does not report.
        updateImageInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.intruder_setting, menu);
        // The shared menu resource also holds the settings entry, which is hidden here so only the
        // single-photo delete action shows.
        menu.findItem(R.id.intruder_setting_enter).setVisible(false);
        menu.findItem(R.id.delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                new android.support.v7.app.AlertDialog.Builder(IntruderImageActivity.this).setTitle(IntruderImageActivity.this.getString(R.string.intruder_delete_dialog_fragment_prompts)).setMessage(IntruderImageActivity.this.getString(R.string.intruder_delete_photo)).setPositiveButton(IntruderImageActivity.this.getString(R.string.app_lock_delete_text), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        if (IntruderImageActivity.this.adapter.getItemCount() == 0) {
                            IntruderImageActivity.this.finish();
                            return;
                        }
                        MediaManager.getInstance();
                        // The file is deleted through the path at the current position before that
                        // entry leaves the list, because removing it first would shift the index
                        // onto another photo.
                        MediaManager.deleteMedia(IntruderImageActivity.this.adapter.getImagePath(IntruderImageActivity.this.viewPager.getCurrentItem()));
                        ImagePagerAdapter pagerAdapter = IntruderImageActivity.this.adapter;
                        int currentItem = IntruderImageActivity.this.viewPager.getCurrentItem();
                        pagerAdapter.imagePaths.remove(currentItem);
                        // Once the last photo is gone the screen closes instead of showing an
                        // empty pager.
                        if (IntruderImageActivity.this.adapter.getItemCount() == 0) {
                            IntruderImageActivity.this.finish();
                            return;
                        }
                        // The pager rebuilds its pages from the shortened list, and
                        // updateImageInfo then reads whichever photo now sits at the current item.
                        IntruderImageActivity.this.adapter.notifyDataSetChanged();
                        IntruderImageActivity.this.updateImageInfo();
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(IntruderImageActivity.this.getString(R.string.app_lock_cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up navigation closes the screen; the item is still passed to the superclass and its
        // result returned.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
