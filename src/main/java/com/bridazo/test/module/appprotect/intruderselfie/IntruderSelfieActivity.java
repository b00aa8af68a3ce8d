/*
 * Lists the stored intruder photos in a scrolling card list, each with its app icon, app name and
 * capture time, and offers a delete-all action and a link to the settings screen. onStart rebuilds
 * the SelfieAdapter items from MediaManager every time the screen becomes visible, so photos
 * deleted in IntruderImageActivity are gone on return. It also switches between the list views and
 * the no-photo mask. Tapping a photo opens IntruderImageActivity with every listed path and the
 * tapped position. onStart, onCreateOptionsMenu and the delete dialog all set deleteMenuItem's
 * visibility to match whether photos exist.
 */
package com.bridazo.test.module.appprotect.intruderselfie;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.R;
import com.bridazo.test.common.StatusBarHelper;
import com.bridazo.test.module.appprotect.AppLockBaseActivity2;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.appprotect.view.SmartScrollView;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IntruderSelfieActivity extends AppLockBaseActivity2 {
    /**
     * Assigned in onCreateOptionsMenu and used from onStart, which checks it for null in case the
     * menu has not been built yet.
     */
    private MenuItem deleteMenuItem;
    private SmartScrollView scrollView;
    private ListView photosListView;
    private TextView homeDescriptionView;
    private View toolbarBackground;
    private SelfieAdapter photosAdapter;
    private View noPhotoMaskBackgroundView;
    private Toolbar toolbar;
    private TextView noPhotoTextView;
    private View titleCardView;
    private View noPhotoMaskView;

    /**
     * Backs the list with PhotoItem entries whose label, icon and date are resolved in onStart, so
     * getView only binds prepared values.
     */
    private final class SelfieAdapter extends BaseAdapter {
        List<PhotoItem> items;

        final class SelfieViewHolder {
            TextView packageNameView;
            TextView dateView;
            ImageView photoView;
            ImageView appIconView;

            SelfieViewHolder() {
            }
        }

        /**
         * One list row: the photo file path plus the icon, label and formatted date derived from
         * it.
         */
        final class PhotoItem {
            String appName;
            String date;
            Drawable icon;
            String path;

            PhotoItem(String path, Drawable icon, String appName, String date) {
                this.path = path;
                this.icon = icon;
                this.appName = appName;
                this.date = date;
            }
        }

        /**
         * Delegates to the private no-argument constructor, which starts with an empty item list.
         */
        SelfieAdapter(byte b) {
            this();
        }

        private SelfieAdapter() {
            this.items = new ArrayList<>();
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int i) {
            return null;
        }

        @Override
        public final long getItemId(int i) {
            return 0;
        }

        @Override
        public final View getView(final int i, View convertView, ViewGroup viewGroup) {
            SelfieViewHolder selfieViewHolder;
            // A recycled view without a holder tag is treated like a missing view and inflated
            // again.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(AppFramework.getContext()).inflate(R.layout.item_intruder_photo, null);
                selfieViewHolder = new SelfieViewHolder();
                selfieViewHolder.photoView = (ImageView) convertView.findViewById(R.id.intruder_photo_round_view);
                selfieViewHolder.appIconView = (ImageView) convertView.findViewById(R.id.selfie_item_app_icon);
                selfieViewHolder.packageNameView = (TextView) convertView.findViewById(R.id.selfie_app_package_name);
                selfieViewHolder.dateView = (TextView) convertView.findViewById(R.id.selfie_date);
                // Attached once per inflated view. It reads the row position from a view tag at
                // click time, so it stays correct when the view is reused for another row.
                selfieViewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Paths keep list order, so the tagged index points at the same photo in
                        // the pager; tapping the third row sends index 2 with all paths.
                        ArrayList<String> paths = new ArrayList<>();
                        for (PhotoItem photoItem : SelfieAdapter.this.items) {
                            paths.add(photoItem.path);
                        }
                        IntruderSelfieActivity.this.startActivity(new Intent(IntruderSelfieActivity.this, IntruderImageActivity.class).putStringArrayListExtra("INTENT_EXTRA_IMAGE_LIST", paths).putExtra("INTENT_EXTRA_IMAGE_INDEX", ((Integer) view.getTag(R.id.intruder_photo_round_view)).intValue()));
                    }
                });
                convertView.setTag(selfieViewHolder);
            } else {
                selfieViewHolder = (SelfieViewHolder) convertView.getTag();
            }
            // Set on every bind because a recycled view still carries the tag of the row it last
            // showed.
            selfieViewHolder.photoView.setTag(R.id.intruder_photo_round_view, i);
            PhotoItem photoItem = this.items.get(i);
            if (!TextUtils.isEmpty(photoItem.path)) {
                // RESULT keeps only the transformed, resized image in Glide's disk cache, not the
                // full source file.
                Glide.with(IntruderSelfieActivity.this).load(photoItem.path).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT).into(selfieViewHolder.photoView);
            }
            if (photoItem.icon != null) {
                selfieViewHolder.appIconView.setImageDrawable(photoItem.icon);
            }
            selfieViewHolder.packageNameView.setText(photoItem.appName);
            if (!TextUtils.isEmpty(photoItem.date)) {
                selfieViewHolder.dateView.setText(photoItem.date);
            }
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_intruder_selfie);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.app_lock_system_status_bar_color));
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.intruder_title);
        this.toolbar.setNavigationIcon(R.drawable.svg_back);
        this.toolbarBackground = findViewById(R.id.toolbar_background);
        assert this.toolbarBackground != null;
        // Starts fully transparent, matching the scroll listener's value for offsets below 262.
        this.toolbarBackground.setAlpha(0.0f);
        this.noPhotoTextView = (TextView) findViewById(R.id.no_photo_text_view);
        this.noPhotoMaskBackgroundView = findViewById(R.id.no_photo_mask_background_view);
        this.noPhotoMaskView = findViewById(R.id.no_photo_mask_view);
        this.homeDescriptionView = (TextView) findViewById(R.id.intruder_home_description_text_view);
        this.titleCardView = findViewById(R.id.intruder_home_title_card_view);
        this.photosListView = (ListView) findViewById(R.id.photos_list_view);
        this.photosListView.setFocusable(false);
        this.scrollView = (SmartScrollView) findViewById(R.id.scroll_view);
        this.scrollView.setOnScrollChangedListener(new SmartScrollView.OnScrollChangedListener() {
            // Fades the toolbar background in while scrolling from 262 to 362.
            @Override
            public final void onScrollChanged(int i) {
                // At offset 312 the alpha is (312 - 262) / 100 = 0.5. At 362 it reaches 1.0, and
                // larger offsets stay at 1.0.
                if (i < 262) {
                    IntruderSelfieActivity.this.toolbarBackground.setAlpha(0.0f);
                } else if (i >= 262 && i <= 362) {
                    IntruderSelfieActivity.this.toolbarBackground.setAlpha((((float) (i - 262)) * 1.0f) / 100.0f);
                } else {
                    IntruderSelfieActivity.this.toolbarBackground.setAlpha(1.0f);
                }
            }
        });
        // The byte argument only selects the non-private constructor; its value is not used.
        this.photosAdapter = new SelfieAdapter((byte) 0);
        this.photosListView.setAdapter(this.photosAdapter);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean onOptionsItemSelected;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                onOptionsItemSelected = true;
                break;
            default:
                onOptionsItemSelected = super.onOptionsItemSelected(menuItem);
                break;
        }
        return onOptionsItemSelected;
    }

    @Override
    protected void onStart() {
        // The list is rebuilt on each start, not once in onCreate, so it reflects photos deleted
        // on other screens.
        super.onStart();
        MediaManager.getInstance();
        if (MediaManager.hasMedia()) {
            // 0 is View.VISIBLE and 8 is View.GONE: with photos, the list, description and title
            // card show and the empty-state text and masks are removed.
            this.photosListView.setVisibility(0);
            this.homeDescriptionView.setVisibility(0);
            this.titleCardView.setVisibility(0);
            this.noPhotoTextView.setVisibility(8);
            this.noPhotoMaskBackgroundView.setVisibility(8);
            this.noPhotoMaskView.setVisibility(8);
            SelfieAdapter selfieAdapter = this.photosAdapter;
            // Cleared first so that repeated starts do not append duplicate rows.
            selfieAdapter.items.clear();
            for (MediaManager.Media media : MediaManager.getInstance().getMediaList()) {
                String path = media.path;
                String[] parts = path.split("/");
                // The file name starts with the package name of the protected app, followed by '_'.
                String packageName = parts[parts.length - 1].split("_")[0];
                String label;
                Drawable drawable = InstalledAppCache.getInstance().getIcon(packageName);
                if (drawable == null) {
                    drawable = IntruderSelfieActivity.this.getResources().getDrawable(R.mipmap.ic_launcher);
                }
                label = InstalledAppCache.getInstance().getLabel(packageName);
                if (TextUtils.isEmpty(label)) {
                    label = IntruderSelfieActivity.this.getString(R.string.short_app_name);
                }
                Calendar instance = Calendar.getInstance();
                // The capture time shown is the file's last-modified time, in the same format as
                // the pager screen.
                instance.setTimeInMillis(new File(path).lastModified());
                String date = DateFormat.format("hh:mm a  dd/MM/yyyy", instance).toString();
                selfieAdapter.items.add(selfieAdapter.new PhotoItem(path, drawable, label, date));
            }
            selfieAdapter.notifyDataSetChanged();
            // Keeps the delete action in step with the list. If the menu is not built yet,
            // onCreateOptionsMenu later sets the same visibility from MediaManager.hasMedia().
            if (this.deleteMenuItem != null) {
                this.deleteMenuItem.setVisible(true);
            }
        } else {
            this.noPhotoTextView.setVisibility(0);
            this.noPhotoMaskBackgroundView.setVisibility(0);
            this.noPhotoMaskView.setVisibility(0);
            this.photosListView.setVisibility(8);
            this.homeDescriptionView.setVisibility(8);
            this.titleCardView.setVisibility(8);
            if (this.deleteMenuItem != null) {
                this.deleteMenuItem.setVisible(false);
            }
        }
        this.photosAdapter.notifyDataSetChanged();
        // Resets the need-hint flag in AppLockProvider each time this screen starts.
        AppLockProvider.setNeedHintIntruder(false);
        getIntent().getBooleanExtra("EXTRA_FROM_NOTIFICATION", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.intruder_setting, menu);
        // Returning false leaves the item unconsumed, so onOptionsItemSelected also receives it
        // and hands it to the superclass.
        menu.findItem(R.id.intruder_setting_enter).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                IntruderSelfieActivity.this.startActivity(new Intent(IntruderSelfieActivity.this, IntruderSelfieSettingActivity.class));
                return false;
            }
        });
        this.deleteMenuItem = menu.findItem(R.id.delete);
        MenuItem menuItem = this.deleteMenuItem;
        MediaManager.getInstance();
        // Visible only while MediaManager reports stored photos.
        menuItem.setVisible(MediaManager.hasMedia());
        this.deleteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                new android.support.v7.app.AlertDialog.Builder(IntruderSelfieActivity.this).setTitle(IntruderSelfieActivity.this.getString(R.string.intruder_delete_all_photos)).setMessage(IntruderSelfieActivity.this.getString(R.string.intruder_delete_all_photos_desc)).setPositiveButton(IntruderSelfieActivity.this.getString(R.string.app_lock_delete_text), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // Switches to the empty state by hiding and showing the same views that
                        // onStart toggles.
                        IntruderSelfieActivity.this.deleteMenuItem.setVisible(false);
                        IntruderSelfieActivity.this.noPhotoTextView.setVisibility(0);
                        IntruderSelfieActivity.this.noPhotoMaskBackgroundView.setVisibility(0);
                        IntruderSelfieActivity.this.noPhotoMaskView.setVisibility(0);
                        IntruderSelfieActivity.this.photosListView.setVisibility(8);
                        IntruderSelfieActivity.this.homeDescriptionView.setVisibility(8);
                        IntruderSelfieActivity.this.titleCardView.setVisibility(8);
                        SelfieAdapter adapter = IntruderSelfieActivity.this.photosAdapter;
                        // Deletes the file of every row currently listed, then empties the list so
                        // the adapter shows no rows.
                        for (SelfieAdapter.PhotoItem photoItem : adapter.items) {
                            MediaManager.getInstance();
                            MediaManager.deleteMedia(photoItem.path);
                        }
                        adapter.items.clear();
                        adapter.notifyDataSetChanged();
                        AppLockProvider.setNeedHintIntruder(false);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(IntruderSelfieActivity.this.getString(R.string.app_lock_cancel_text), new DialogInterface.OnClickListener() {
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
}
