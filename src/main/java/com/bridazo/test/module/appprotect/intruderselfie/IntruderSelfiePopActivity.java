package com.bridazo.test.module.appprotect.intruderselfie;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.R;
import com.bridazo.test.module.appprotect.AppLockBaseActivity;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Shown right after an unlock when an intruder photo was taken since the last one: the newest
 * photo, the app it was taken at and when, a way to all photos, and the number of wrong tries that
 * takes a photo. Opening it clears the "new photo" mark.
 */
public class IntruderSelfiePopActivity extends AppLockBaseActivity {

    /** The counts offered, as in IntruderSelfieSettingActivity. */
    final int[] triggerCountOptions = new int[]{1, 2, 3, 4, 5};
    /** The count chosen in the open dialog, stored only on its OK. */
    int selectedTriggerCount;
    private TextView timesView;

    /** The dialog's rows, one per count, the chosen one checked. */
    final class TimesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return triggerCountOptions.length;
        }

        @Override
        public Object getItem(int position) {
            return triggerCountOptions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(AppFramework.getContext(), R.layout.item_times_setting_check_box, null);
            }
            ((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(triggerCountOptions[position] == selectedTriggerCount);
            ((TextView) convertView.findViewById(R.id.choice_text)).setText(timesText(triggerCountOptions[position]));
            return convertView;
        }
    }

    private String timesText(int count) {
        return getString(count == 1 ? R.string.intruder_time_setting_desc : R.string.intruder_times_setting_desc, count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_selfie_pop);
        AppLockProvider.setNewIntruderPhoto(false);

        List<MediaManager.Media> photos = MediaManager.getInstance().getMediaList();
        if (photos.isEmpty()) {
            finish();
            return;
        }
        MediaManager.Media photo = photos.get(0);
        String packageName = getIntent().getStringExtra("INTENT_EXTRA_KEY_PROTECTED_APP_PACKAGE_NAME");
        if (TextUtils.isEmpty(packageName)) {
            String[] parts = photo.path.split("/");
            packageName = parts[parts.length - 1].split("_")[0];
        }
        String label = InstalledAppCache.getInstance().getLabel(packageName);
        if (TextUtils.isEmpty(label)) {
            label = getString(R.string.short_app_name);
        }
        ((TextView) findViewById(R.id.intruder_pop_title)).setText(getString(R.string.intruder_pop_title, label));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(new File(photo.path).lastModified());
        ((TextView) findViewById(R.id.intruder_pop_time)).setText(DateFormat.format("hh:mm a  dd/MM/yyyy", calendar));
        Glide.with(this).load(photo.path).diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into((ImageView) findViewById(R.id.intruder_pop_photo));

        timesView = (TextView) findViewById(R.id.intruder_pop_times_text);
        onTriggerCountSaved();
        findViewById(R.id.intruder_pop_times_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimesDialog();
            }
        });
        findViewById(R.id.intruder_pop_view_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntruderSelfiePopActivity.this, IntruderSelfieActivity.class));
                finish();
            }
        });
        findViewById(R.id.intruder_pop_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showTimesDialog() {
        View content = View.inflate(this, R.layout.dialog_fragment_intruder_times_choice, null);
        selectedTriggerCount = AppLockProvider.getIntruderSelfieTriggerCount();
        TimesAdapter adapter = new TimesAdapter();
        ListView listView = (ListView) content.findViewById(R.id.dialog_fragment_intruder_times_choice_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new IntruderSelfiePopActivity$7(this, adapter));
        AlertDialog dialog = new AlertDialog.Builder(this).setView(content).create();
        content.findViewById(R.id.dialog_fragment_intruder_times_choice_ok).setOnClickListener(new IntruderSelfiePopActivity$8(this, dialog));
        content.findViewById(R.id.dialog_fragment_intruder_times_choice_cancel).setOnClickListener(new IntruderSelfiePopActivity$9(this, dialog));
        dialog.show();
    }

    /** Shows the stored count, after the dialog saved a new one and at the start. */
    void onTriggerCountSaved() {
        timesView.setText(timesText(AppLockProvider.getIntruderSelfieTriggerCount()));
    }
}
