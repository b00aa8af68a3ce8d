/*
 * Builds a settings screen whose rows toggle stored preferences or open other screens. onCreate
 * looks up the switches once and gives each row a click listener. Most listeners flip the row's
 * switch and then write its new state through SettingProvider or SecurityProvider. The temperature
 * row opens a unit dialog, and the virus-data and huge-engine rows create helper objects that are
 * kept in fields so onDestroy can dismiss their dialogs. onResume reads every stored flag back
 * into the switches and the temperature label. It also reapplies the enabled or dimmed look of the
 * two charging reminder rows, which follows the charging-screen switch.
 */
package com.bridazo.test.module.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.BaseDialogActivity;
import com.bridazo.test.R;
import com.bridazo.test.module.batterysaver.ignorelist.BatterySaverIgnoreListActivity;
import com.bridazo.test.module.memoryboost.ignorelist.IgnoreListActivity;
import com.bridazo.test.module.security.SecurityProvider;
import com.bridazo.test.module.security.scanresult.SecurityIgnoreListActivity;
import com.bridazo.test.module.setting.security.SecurityUpdateController;
import com.bridazo.test.module.setting.security.SecurityUpdateController.SwitchCallback;
import com.bridazo.test.module.setting.security.SecurityUpdateManager;
import com.bridazo.test.common.StatusBarHelper;

/**
 * The switches are only displays: the click listeners sit on their parent rows, and onResume
 * overwrites every switch from storage, so the stored flag is what counts, not the widget state.
 */
public class SettingActivity extends BaseDialogActivity {
    private SwitchCompat realTimeProtectionSwitch;

    private SwitchCompat autoUpdateVirusDataSwitch;

    private SwitchCompat hugeVirusEngineSwitch;

    private SwitchCompat notificationSwitch;

    private SwitchCompat chargingScreenSwitch;

    private SwitchCompat fullyChargedSwitch;

    private SwitchCompat highTemperatureSwitch;

    private View fullyChargedRemainderView;

    private View highTemperatureRemainderView;

    /**
     * Holds the controller created by the most recent click on the huge-engine row, so onDestroy
     * can dismiss its dialogs; it stays null until that row is clicked.
     */
    private SecurityUpdateController hugeVirusEngineController;

    /**
     * Holds the manager created by the most recent click on the update-virus-data row, for the
     * same dismissal in onDestroy; it is null until then.
     */
    private SecurityUpdateManager virusDataUpdater;

    /**
     * Shows the name of the stored temperature unit; it is written in onResume and again whenever
     * the unit dialog closes.
     */
    TextView temperatureText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.setting_statue_bar));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white_primary));
        toolbar.setTitle(getString(R.string.setting_title));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.setting_primary));
        // The back arrow is a vector tinted with SRC_ATOP in the same white as the title, so only
        // its opaque pixels take the colour.
        Drawable drawable = VectorDrawableCompat.create(
                getResources(), R.drawable.ic_arrow_back_black, null);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        setSupportActionBar(toolbar);
        // The up arrow this enables reports android.R.id.home, which onOptionsItemSelected handles
        // by finishing the activity.
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        temperatureText = (TextView) findViewById(R.id.setting_temperature_unit);

        realTimeProtectionSwitch = (SwitchCompat) findViewById(R.id.switch_setting_real_time_protection);
        autoUpdateVirusDataSwitch = (SwitchCompat) findViewById(R.id.switch_setting_auto_update_virus_data);
        hugeVirusEngineSwitch = (SwitchCompat) findViewById(R.id.switch_setting_huge_virus_engine);
        notificationSwitch = (SwitchCompat) findViewById(R.id.switch_setting_notification_toggle);
        chargingScreenSwitch = (SwitchCompat) findViewById(R.id.switch_setting_charging_screen);
        fullyChargedSwitch = (SwitchCompat) findViewById(R.id.switch_setting_charging_fully_charged_remainder);
        highTemperatureSwitch = (SwitchCompat) findViewById(R.id.switch_setting_charging_high_temperature_remainder);

        // A new dialog is built on each click, so it always starts from the unit stored at that
        // moment.
        findViewById(R.id.relative_layout_setting_temperature_unit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle(getString(R.string.setting_temperature_dialog_title));

                LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
                View dialogLayout = inflater.inflate(R.layout.temperature_unit_dialog, null);
                final RadioButton celsiusButton = (RadioButton) dialogLayout.findViewById(R.id.radio_setting_temperature_celsius);
                final RadioButton fahrenheitButton = (RadioButton) dialogLayout.findViewById(R.id.radio_setting_temperature_fahrenheit);
                final View celsiusLayout = dialogLayout.findViewById(R.id.layout_setting_dialog_celsius);
                final View fahrenheitLayout = dialogLayout.findViewById(R.id.layout_setting_dialog_fahrenheit);

                // Preselects the stored unit, so the dialog opens with exactly one button checked.
                if (celsiusButton != null && fahrenheitButton != null) {
                    if (SettingProvider.isCelsiusTemperatureUnit(SettingActivity.this)) {
                        celsiusButton.setChecked(true);
                        fahrenheitButton.setChecked(false);
                    } else {
                        fahrenheitButton.setChecked(true);
                        celsiusButton.setChecked(false);
                    }
                }

                builder.setView(dialogLayout);
                builder.setPositiveButton(getString(R.string.setting_temperature_dialog_positive), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Celsius state is saved, as a boolean flag; Fahrenheit is simply
                        // the flag being false.
                        if (celsiusButton != null) {
                            SettingProvider.setTemperatureUnitFlag(SettingActivity.this, celsiusButton.isChecked());
                        }
                    }
                });
                // Cancel stores nothing; the dismiss listener below still runs and rewrites the
                // label from the unchanged stored unit.
                builder.setNegativeButton(getString(R.string.setting_temperature_dialog_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                final AlertDialog dialog = builder.create();

                // AlertDialog creates its buttons only once it is shown, so the button colours are
                // set here rather than after create().
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        if (celsiusButton != null && fahrenheitButton != null
                                && celsiusLayout != null && fahrenheitLayout != null) {
                            // Each row checks its own button and unchecks the other, so a tap
                            // anywhere on the row keeps exactly one unit selected.
                            celsiusLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    celsiusButton.setChecked(true);
                                    fahrenheitButton.setChecked(false);
                                }
                            });
                            fahrenheitLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fahrenheitButton.setChecked(true);
                                    celsiusButton.setChecked(false);
                                }
                            });
                        }
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AppFramework.getContext(), R.color.setting_dialog_positive_button));
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(AppFramework.getContext(), R.color.setting_dialog_negative_button));
                    }
                });

                // Runs on every way of closing the dialog (OK, Cancel or back), so the label
                // always matches storage afterwards.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        temperatureText.setText(SettingProvider.isCelsiusTemperatureUnit(SettingActivity.this)
                                ? getString(R.string.setting_temperature_celsius)
                                : getString(R.string.setting_temperature_fahrenheit));
                    }
                });
                showDialog(dialog);
            }
        });

        findViewById(R.id.text_view_setting_update_virus_data).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each click replaces the previous manager, and the field keeps only the newest
                // one for onDestroy.
                virusDataUpdater = new SecurityUpdateManager(SettingActivity.this);
                virusDataUpdater.checkForUpdate();
            }
        });

        findViewById(R.id.relative_layout_setting_real_time_protection).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The switch is flipped first and its new state is then persisted, so the stored
                // value is the opposite of what was shown before the tap.
                realTimeProtectionSwitch.setChecked(!realTimeProtectionSwitch.isChecked());
                SecurityProvider.setRealTimeProtectionOpen(SettingActivity.this, realTimeProtectionSwitch.isChecked());
            }
        });

        findViewById(R.id.relative_layout_setting_auto_update_virus_database).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                autoUpdateVirusDataSwitch.setChecked(!autoUpdateVirusDataSwitch.isChecked());
                SecurityProvider.setAutoUpdateVirusDatabaseOpen(SettingActivity.this,
                        autoUpdateVirusDataSwitch.isChecked());
            }
        });

        findViewById(R.id.text_view_setting_security_ignore).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SecurityIgnoreListActivity.class);
                startActivity(intent);
            }
        });

        // Unlike the other toggles, this row does not flip the switch itself; the stored flag and
        // the switch change only when the controller reports a result.
        findViewById(R.id.relative_layout_setting_huge_virus_engine).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hugeVirusEngineController = new SecurityUpdateController(SettingActivity.this, new SwitchCallback() {

                    @Override
                    public void onResult(boolean open) {
                        if (open) {
                            SecurityProvider.setHugeVirusEngineOpen(SettingActivity.this, true);
                            hugeVirusEngineSwitch.setChecked(true);
                        } else {
                            SecurityProvider.setHugeVirusEngineOpen(SettingActivity.this, false);
                            hugeVirusEngineSwitch.setChecked(false);
                        }
                    }
                });
                // When the engine is already on, the click starts an update; otherwise it asks the
                // user to turn the engine on.
                if (hugeVirusEngineSwitch.isChecked()) {
                    hugeVirusEngineController.startUpdate();
                } else {
                    hugeVirusEngineController.showOpenDialog();
                }
            }
        });

        findViewById(R.id.text_view_setting_boost_ignore_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, IgnoreListActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.text_view_setting_battery_ignore_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, BatterySaverIgnoreListActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.relative_layout_setting_notification_toggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationSwitch.setChecked(!notificationSwitch.isChecked());
                SettingProvider.setNotificationToggleSwitch(SettingActivity.this, notificationSwitch.isChecked());
            }
        });

        fullyChargedRemainderView = findViewById(R.id.relative_layout_setting_charging_fully_charged_remainder);
        highTemperatureRemainderView = findViewById(R.id.relative_layout_setting_charging_high_temperature_remainder);

        findViewById(R.id.relative_layout_setting_charging_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargingScreenSwitch.setChecked(!chargingScreenSwitch.isChecked());
                // The new state is saved along with a third argument of 3, and the two reminder
                // rows are then enabled or dimmed to match.
                SettingProvider.setChargingScreenSwitch(SettingActivity.this, chargingScreenSwitch.isChecked(), 3);
                // Enabled reminder rows get full opacity and become clickable; disabled ones drop
                // to 0.38 opacity and ignore taps. Each direction also logs its own analytics
                // event.
                if (chargingScreenSwitch.isChecked()) {
                    fullyChargedRemainderView.setClickable(true);
                    highTemperatureRemainderView.setClickable(true);
                    fullyChargedRemainderView.setAlpha(1f);
                    highTemperatureRemainderView.setAlpha(1f);
                    Analytics.logEventWithKeyValues("Charge_Enable",
                            "EnableWay", "Settings");
                } else {
                    fullyChargedRemainderView.setClickable(false);
                    highTemperatureRemainderView.setClickable(false);
                    fullyChargedRemainderView.setAlpha(0.38f);
                    highTemperatureRemainderView.setAlpha(0.38f);
                    Analytics.logEvent("Charge_OntoOff");
                }
            }
        });
        // setOnClickListener makes a view clickable, so these two calls re-enable the reminder
        // rows until the block below applies the stored charging state.
        fullyChargedRemainderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip-then-persist order as the other toggle rows.
                fullyChargedSwitch.setChecked(!fullyChargedSwitch.isChecked());
                SettingProvider.setChargingFullPowerNoticeSwitch(SettingActivity.this, fullyChargedSwitch.isChecked());
            }
        });
        highTemperatureRemainderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highTemperatureSwitch.setChecked(!highTemperatureSwitch.isChecked());
                SettingProvider.setBatteryHighTemperatureNoticeSwitch(SettingActivity.this, highTemperatureSwitch.isChecked());
            }
        });
        // This block must come after the reminder listeners are attached, or it would be undone by
        // them. For example, with the charging screen off, the rows end up unclickable at 0.38
        // opacity.
        if (SettingProvider.isChargingScreenOpened2(AppFramework.getContext())) {
            fullyChargedRemainderView.setClickable(true);
            highTemperatureRemainderView.setClickable(true);
            fullyChargedRemainderView.setAlpha(1f);
            highTemperatureRemainderView.setAlpha(1f);
        } else {
            fullyChargedRemainderView.setClickable(false);
            highTemperatureRemainderView.setClickable(false);
            fullyChargedRemainderView.setAlpha(0.38f);
            highTemperatureRemainderView.setAlpha(0.38f);
        }

        ((TextView)findViewById(R.id.text_view_setting_huge_virus_engine)).setText(
                getString(R.string.setting_security_huge_virus_engine, getString(R.string.short_app_name)));
    }

    @Override
    protected void onDestroy() {
        // The dismissal covers only the latest controller and updater, since earlier instances are
        // no longer referenced; either may still be null if its row was never clicked.
        super.onDestroy();
        if (hugeVirusEngineController != null) {
            hugeVirusEngineController.dismissAllDialog();
        }
        if (virusDataUpdater != null) {
            virusDataUpdater.dismissAllDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar's up arrow by closing this screen instead of navigating to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every visible setting is reloaded from storage, so changes made in other screens while
        // this activity was paused show up when it returns.
        temperatureText.setText(SettingProvider.isCelsiusTemperatureUnit(SettingActivity.this)
                ? getString(R.string.setting_temperature_celsius)
                : getString(R.string.setting_temperature_fahrenheit));
        notificationSwitch.setChecked(SettingProvider.isNotificationToggleOpened2(this));
        chargingScreenSwitch.setChecked(SettingProvider.isChargingScreenOpened2(this));
        fullyChargedSwitch.setChecked(SettingProvider.isChargingFullPowerNoticeOpened2(this));
        highTemperatureSwitch.setChecked(SettingProvider.isBatteryHighTemperatureNoticeOpened2(this));


        realTimeProtectionSwitch.setChecked(SecurityProvider.isRealTimeProtectionOpened2(this));
        autoUpdateVirusDataSwitch.setChecked(SecurityProvider.isAutoUpdateVirusDatabaseOpened2(this));
        hugeVirusEngineSwitch.setChecked(SecurityProvider.isHugeVirusEngineOpened2(this));

        // Repeats the enable or dim rule from onCreate, because the charging-screen flag just
        // loaded may differ from the state the rows were last given.
        if (chargingScreenSwitch.isChecked()) {
            fullyChargedRemainderView.setClickable(true);
            highTemperatureRemainderView.setClickable(true);
            fullyChargedRemainderView.setAlpha(1f);
            highTemperatureRemainderView.setAlpha(1f);
        } else {
            fullyChargedRemainderView.setClickable(false);
            highTemperatureRemainderView.setClickable(false);
            fullyChargedRemainderView.setAlpha(0.38f);
            highTemperatureRemainderView.setAlpha(0.38f);
        }
    }
}
