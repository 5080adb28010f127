/*
 * Shows a screen of kernel tweak controls, an I/O scheduler spinner and four on/off switches, and
 * applies each change at once by running shell commands against the sysfs paths from
 * MiscControlInterface. onCreate first restores every switch from the default shared preferences.
 * It then gives each switch a listener only when its file exists and the device is rooted;
 * otherwise the switch is disabled and its description is replaced by a red notice. The spinner is
 * filled only when its file exists, and is disabled without root. Each listener saves the new
 * value under the same preference key it was read from, and BootService reads those keys. An ad
 * banner is added at the end of onCreate and released in onDestroy.
 */
package com.galrobex.xperiatuner.misc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.jallatix.android.JallaTixAdBanner;
import com.jallatix.android.JallaTixAdBannerListener;
import com.galrobex.xperiatuner.R;
import com.galrobex.xperiatuner.helpers.CPUHelper;
import com.galrobex.xperiatuner.helpers.Helpers;

import java.util.ArrayList;

public class MiscControl extends ActionBarActivity implements MiscControlInterface {

    /**
     * Its positions index the ioScheds list built in onCreate, so position maps straight to a
     * scheduler name.
     */
    private Spinner mIoSchedulerSpinner;

    private Switch mKsmSwitch;
    private TextView mKsmDesc;

    private Switch mFastChargeSwitch;
    private Switch mSonyRicSwitch;
    private TextView mFastChargeDesc;

    private Switch mMsmSleeperSwitch;
    private TextView mMsmSleeperDesc;
    private TextView mSonyRicDesc;

    /**
     * Counts onItemSelected calls for the spinner over the activity's whole life and is never
     * reset, so only the very first callback is treated as the initial one.
     */
    int schedCounter = 0;
    private JallaTixAdBanner mBanner;
    /**
     * Only logs banner events under one tag; the hide callback does nothing.
     */
    private JallaTixAdBannerListener mListener = new JallaTixAdBannerListener() {

        @Override
        public void onJallaTixBannerShow(JallaTixAdBanner adView) {
            Log.i("JallatixSample", "onJallaTixBannerShow");
        }

        @Override
        public void onJallaTixBannerHide(JallaTixAdBanner adView) {

        }

        @Override
        public void onJallaTixBannerError(JallaTixAdBanner adView) {
            Log.i("JallatixSample", "onJallaTixBannerError");
        }

        @Override
        public void onJallaTixBannerClick(JallaTixAdBanner adView) {
            Log.i("JallatixSample", "onJallaTixBannerClick");
        }

        @Override
        public void onJallaTixBannerClose(JallaTixAdBanner adView) {
            Log.i("JallatixSample", "onJallaTixBannerClose");
        }

        @Override
        public void onJallaTixBannerPopupWindow(JallaTixAdBanner adView) {
            Log.i("JallatixSample", "onJallaTixBannerPopupWindow");
        }

        @Override
        public void onJallaTixBannerHideWindow(JallaTixAdBanner adView) {
            Log.i("JallatixSample", "onJallaTixBannerHideWindow");
        }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar acts like the back button, and the item is still passed
        // on to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is null if onCreate never reached the point where it is created.
        if (mBanner != null) {
            mBanner.destroyAdView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.misc_settings));
        setContentView(R.layout.misccontrol_cards);

        // Cards
        mIoSchedulerSpinner = (Spinner) findViewById(R.id.io_scheduler_spinner);
        mKsmSwitch = (Switch) findViewById(R.id.ksm_toggle);
        mKsmDesc = (TextView) findViewById(R.id.ksm_desc);
        mFastChargeSwitch = (Switch) findViewById(R.id.fast_charge_toggle);
        mSonyRicSwitch = (Switch) findViewById(R.id.sony_ric_toggle);
        mFastChargeDesc = (TextView) findViewById(R.id.fast_charge_desc);
        mMsmSleeperSwitch = (Switch) findViewById(R.id.msm_sleeper_toggle);
        mMsmSleeperDesc = (TextView) findViewById(R.id.msm_sleeper_desc);
        mSonyRicDesc = (TextView) findViewById(R.id.sony_ric_desc);

        // These are the same default preferences BootService reads at boot, so any key saved here
        // is re-applied there.
        final SharedPreferences bootPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The switches are set before any listener is attached, so restoring them does not run
        // shell commands or rewrite preferences. Sony RIC defaults to on here, the others to off.
        mKsmSwitch.setChecked(bootPrefs.getBoolean("KSM_ENABLED", false));
        mFastChargeSwitch.setChecked(bootPrefs.getBoolean("FORCE_FAST_CHARGE_ENABLED", false));
        mMsmSleeperSwitch.setChecked(bootPrefs.getBoolean("MSM_SLEEPER_ENABLED", false));
        mSonyRicSwitch.setChecked(bootPrefs.getBoolean("SONY_RIC_ENABLED", true));

        // IO scheduler
        if (Helpers.doesFileExist(IO_SCHEDULER)) {
            final ArrayList<String> ioScheds = CPUHelper.getAvailableIOSchedulers();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(MiscControl.this, R.layout.spinner_row, ioScheds);
            mIoSchedulerSpinner.setAdapter(adapter);
            // indexOf gives -1 when the kernel's current scheduler name is not in the available
            // list.
            mIoSchedulerSpinner.setSelection(ioScheds.indexOf(CPUHelper.getIOScheduler()));
            // Without root the spinner still shows the current scheduler but is disabled, so it
            // cannot be changed.
            if (Helpers.isRooted()) {
                mIoSchedulerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The first call comes from the initial selection and is skipped
                        if (schedCounter > 0) {
                            // Set the selected IO scheduler
                            Helpers.runCommands("chmod 0666 " + IO_SCHEDULER + "\n");
                            // The file's mode is widened for the write and then set back to 0644.
                            // Example: with ioScheds ["noop", "cfq"] and position 1, this runs
                            // "echo cfq > /sys/block/mmcblk0/queue/scheduler".
                            Helpers.runCommands("echo " + ioScheds.get(position) + " > " + IO_SCHEDULER);
                            Helpers.runCommands("chmod 0644 " + IO_SCHEDULER + "\n");
                            // commit writes synchronously. The name is saved after the commands
                            // run, whatever their outcome.
                            bootPrefs.edit().putString("IO_SCHEDULER", ioScheds.get(position)).commit();
                        }
                        // Incremented on the skipped first call too, so every later selection is
                        // applied.
                        schedCounter++;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } else {
                mIoSchedulerSpinner.setEnabled(false);
            }
        }

        // KSM
        if (Helpers.doesFileExist(KSM_TOGGLE) && Helpers.isRooted()) {
            // Fires on each change of the switch. The preference is saved before the command runs,
            // so it holds the requested state whatever the write does.
            mKsmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Save the setting
                    bootPrefs.edit().putBoolean("KSM_ENABLED", isChecked).commit();

                    if (isChecked) {
                        // Enable Kernel Same-page Merging
                        Helpers.runCommands("busybox echo 1 > " + KSM_TOGGLE);
                    } else {
                        // Disable Kernel Same-page Merging
                        Helpers.runCommands("busybox echo 0 > " + KSM_TOGGLE);
                    }
                }
            });
        } else {
            // The switch keeps the checked state restored from preferences but cannot be toggled.
            mKsmSwitch.setEnabled(false);
            mKsmDesc.setText(R.string.ksm_unsupported);
            mKsmDesc.setTextColor(getResources().getColor(R.color.play_red));
        }

        // Force fast charge
        if (Helpers.doesFileExist(FORCE_FAST_CHARGE) && Helpers.isRooted()) {
            // Same pattern as the KSM switch: save the flag, then write 1 or 0 to
            // FORCE_FAST_CHARGE.
            mFastChargeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Save the setting
                    bootPrefs.edit().putBoolean("FORCE_FAST_CHARGE_ENABLED", isChecked).commit();

                    if (isChecked) {
                        // Enable forced fast charging
                        Helpers.runCommands("busybox echo 1 > " + FORCE_FAST_CHARGE);
                    } else {
                        // Disable forced fast charging
                        Helpers.runCommands("busybox echo 0 > " + FORCE_FAST_CHARGE);
                    }
                }
            });
        } else {
            mFastChargeSwitch.setEnabled(false);
            mFastChargeDesc.setText(R.string.fastcharge_unsupported);
            mFastChargeDesc.setTextColor(getResources().getColor(R.color.play_red));
        }

        // MSM Sleeper
        if (Helpers.doesFileExist(MSM_SLEEPER) && Helpers.isRooted()) {
            // Same pattern again, writing 1 or 0 to MSM_SLEEPER.
            mMsmSleeperSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Save the setting
                    bootPrefs.edit().putBoolean("MSM_SLEEPER_ENABLED", isChecked).commit();

                    if (isChecked) {
                        // Enable MSM Sleeper
                        Helpers.runCommands("busybox echo 1 > " + MSM_SLEEPER);
                    } else {
                        // Disable MSM Sleeper
                        Helpers.runCommands("busybox echo 0 > " + MSM_SLEEPER);
                    }
                }
            });
        } else {
            mMsmSleeperSwitch.setEnabled(false);
            mMsmSleeperDesc.setText(R.string.msm_sleeper_unsupported);
            mMsmSleeperDesc.setTextColor(getResources().getColor(R.color.play_red));
        }

        // Sony RIC
        if (Helpers.doesFileExist(SONY_RIC) && Helpers.isRooted()) {
            mSonyRicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Save the setting
                    bootPrefs.edit().putBoolean("SONY_RIC_ENABLED", isChecked).commit();

                    if (isChecked) {
                        // Enable Sony RIC
                        Helpers.runCommands("busybox echo 1 > " + SONY_RIC);
                    } else {
                        // Disable Sony RIC
                        Helpers.runCommands("busybox echo 0 > " + SONY_RIC);
                    }
                }
            });
        } else {
            // Unlike the other switches, Sony RIC is also unchecked when unsupported. No listener
            // is attached, so this does not save false to preferences.
            mSonyRicSwitch.setChecked(false);
            mSonyRicSwitch.setEnabled(false);
            mSonyRicDesc.setText(R.string.sony_ric_not_need);
            mSonyRicDesc.setTextColor(getResources().getColor(R.color.play_red));
        }


        // The listener is set before the banner's view is added to the layout.
        mBanner = new JallaTixAdBanner(this);
        mBanner.setJallaTixAdBannerListener(mListener);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Assumes ad_container in the layout is a RelativeLayout; the banner is centred
        // horizontally in it.
        RelativeLayout container = ((RelativeLayout) findViewById(R.id.ad_container));
        container.addView(mBanner.getAdView(), params);
    }
}
