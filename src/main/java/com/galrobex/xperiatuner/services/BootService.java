/*
 * Re-applies saved tuning settings at start-up by writing each stored preference value to its
 * kernel sysfs file through shell commands. Nothing is applied unless the device is rooted and
 * SET_ON_BOOT is true. The CPU governor and maximum frequency are written per core on two separate
 * background threads. The GPU, I/O scheduler, KSM, fast charge, MSM sleeper, Sony RIC and touch
 * settings run in order on the calling thread. The service then stops itself, whether or not
 * anything was applied.
 */
package com.galrobex.xperiatuner.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.galrobex.xperiatuner.R;
import com.galrobex.xperiatuner.helpers.CPUHelper;
import com.galrobex.xperiatuner.helpers.Helpers;

import java.util.ArrayList;

public class BootService extends Service {

    /**
     * Stays empty when neither known double-tap file exists, which skips the double-tap step.
     */
    String curTap2WakeFile = "";
    /**
     * Set only by a file-existence check, and it selects which of two GPU paths is written.
     */
    boolean isAPQ8064 = false;
    /**
     * Assigned before each thread is started and then read by that thread's loop.
     */
    int cpus = 0;
    String cpuGovernor = "";
    String cpuMaxFreqs = "";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only does work when started.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onCreate();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // This will check if root is accessible and if the user want's to set his defaults on boot
        if (Helpers.isRooted() && prefs.getBoolean("SET_ON_BOOT", false)) {

            // The touch flags are read here but applied near the end, after the CPU, GPU and
            // kernel toggles.
            final boolean tap2Wake = prefs.getBoolean("DOUBLE_TAP_TO_WAKE", false);
            final boolean sweep2Wake = prefs.getBoolean("SWEEP_TO_WAKE", false);
            final boolean anyPen = prefs.getBoolean("ANY_PEN", false);
            final boolean glove = prefs.getBoolean("GLOVE_MODE", false);
            cpuGovernor = prefs.getString("CPU_GOVERNOR", "");

            // An empty string, the default, means no governor was saved, so nothing is written.
            if (!cpuGovernor.equals("")) {
                cpus = Helpers.getNumOfCpus();
                // The thread is not joined, so this method carries on and may reach stopSelf
                // before every core has been written.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < cpus; i++) {
                            // For i = 2 the path becomes
                            // /sys/devices/system/cpu/cpu2/cpufreq/scaling_governor. Cores whose
                            // file is missing are skipped.
                            if (Helpers.doesFileExist("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor".replace("cpu0", "cpu" + i))) {
                                // Widens the file's mode for the echo, then sets it back to 0644.
                                Helpers.runCommands("chmod 0666 " + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor".replace("cpu0", "cpu" + i) + "\n");
                                Helpers.runCommands("echo " + cpuGovernor + " > " + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor".replace("cpu0", "cpu" + i) + "\n");
                                Helpers.runCommands("chmod 0644 " + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor".replace("cpu0", "cpu" + i) + "\n");
                            }
                        }
                    }
                }).start();
            }

            cpuMaxFreqs = prefs.getString("CPU_MAX_FREQ", "");
            if (!cpuMaxFreqs.equals("")) {
                cpus = Helpers.getNumOfCpus();
                // Same per-core loop as the governor, writing one saved value to every core's
                // scaling_max_freq.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < cpus; i++) {
                            if (Helpers.doesFileExist("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq".replace("cpu0", "cpu" + i))) {
                                // Set the selected maximum frequencies
                                Helpers.runCommands("chmod 0666 " + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq".replace("cpu0", "cpu" + i) + "\n");
                                Helpers.runCommands("echo " + cpuMaxFreqs + " > " + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq".replace("cpu0", "cpu" + i) + "\n");
                                Helpers.runCommands("chmod 0664 " + "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq".replace("cpu0", "cpu" + i) + "\n");
                            }
                        }
                    }
                }).start();
            }

            final String gpuMaxFreqs = prefs.getString("GPU_MAX_FREQ", "");

            // Only the existence of this file decides the path; the other path is used without a
            // check.
            if (Helpers.doesFileExist("/sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/max_gpuclk")) {
                isAPQ8064 = true;
            }

            // Set GPU maximum frequencies
            if (!gpuMaxFreqs.equals("")) {
                if (isAPQ8064) {
                    // APQ8064 GPU path
                    Helpers.runCommands("busybox echo " + gpuMaxFreqs + " > /sys/devices/platform/kgsl-3d0.0/kgsl/kgsl-3d0/max_gpuclk");
                } else {
                    // Other GPU path
                    Helpers.runCommands("busybox echo " + gpuMaxFreqs + " > /sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/max_gpuclk");
                }
            }

            // Empty means no scheduler was saved from the misc screen.
            final String ioScheduler = prefs.getString("IO_SCHEDULER", "");
            if (!ioScheduler.equals("")) {
                ArrayList<String> ioScheds = CPUHelper.getAvailableIOSchedulers();
                // A saved name that the kernel no longer reports, e.g. after a kernel change, is
                // skipped, so the settings after it are still applied.
                if (ioScheds.contains(ioScheduler)) {
                    // Set the selected IO scheduler
                    Helpers.runCommands("chmod 0666 /sys/block/mmcblk0/queue/scheduler\n");
                    Helpers.runCommands("echo " + ioScheduler + " > /sys/block/mmcblk0/queue/scheduler");
                    Helpers.runCommands("chmod 0644 /sys/block/mmcblk0/queue/scheduler\n");
                }
            }

            // Written on every boot, so an unset preference writes 0 to the file.
            final boolean ksm = prefs.getBoolean("KSM_ENABLED", false);
            if (ksm) {
                // Enable Kernel Same-page Merging
                Helpers.runCommands("busybox echo 1 > /sys/kernel/mm/ksm/run");
            } else {
                // Disable Kernel Same-page Merging
                Helpers.runCommands("busybox echo 0 > /sys/kernel/mm/ksm/run");
            }

            final boolean fastCharge = prefs.getBoolean("FORCE_FAST_CHARGE_ENABLED", false);
            if (fastCharge) {
                // Enable Forced Fast Charging on USB
                Helpers.runCommands("busybox echo 1 > /sys/kernel/fast_charge/force_fast_charge");
            } else {
                // Disable Forced Fast Charging on USB
                Helpers.runCommands("busybox echo 0 > /sys/kernel/fast_charge/force_fast_charge");
            }

            final boolean msmSleeper = prefs.getBoolean("MSM_SLEEPER_ENABLED", false);
            if (msmSleeper) {
                // Enable MSM Sleeper
                Helpers.runCommands("busybox echo 1 > /sys/devices/system/cpu/cpu0/cpufreq/screen_off_max");
            } else {
                // Disable MSM Sleeper
                Helpers.runCommands("busybox echo 0 > /sys/devices/system/cpu/cpu0/cpufreq/screen_off_max");
            }

            // An unset preference defaults to off here, so 0 is written.
            final boolean sonyRic = prefs.getBoolean("SONY_RIC_ENABLED", false);
            if (sonyRic) {
                // Enable Sony RIC
                Helpers.runCommands("busybox echo 1 > /sys/kernel/security/sony_ric/enable");
            } else {
                // Disable Sony RIC
                Helpers.runCommands("busybox echo 0 > /sys/kernel/security/sony_ric/enable");
            }

            // wakeup_gesture wins when both files exist.
            if (Helpers.doesFileExist("/sys/devices/virtual/input/input1/wakeup_gesture")) {
                curTap2WakeFile = "/sys/devices/virtual/input/input1/wakeup_gesture";
            } else if (Helpers.doesFileExist("/sys/android_touch/doubletap2wake")) {
                curTap2WakeFile = "/sys/android_touch/doubletap2wake";
            }

            // Double tap to wake
            if (!curTap2WakeFile.equals("")) {
                if (tap2Wake) {
                    // Enable double tap to wake
                    Helpers.runCommands("echo 1 > " + curTap2WakeFile);

                } else {
                    // Disable double tap to wake
                    Helpers.runCommands("echo 0 > " + curTap2WakeFile);
                }
            }

            // Sweep to wake
            if (sweep2Wake) {
                // Sweep-to-wake, pen and glove are each written on every boot, with 0 when the
                // preference is false or unset.
                Helpers.runCommands("echo 1 > /sys/android_touch/sweep2wake\n");
            } else {
                Helpers.runCommands("echo 0 > /sys/android_touch/sweep2wake\n");
            }

            // Any pen
            if (anyPen) {
                Helpers.runCommands("echo 1 > /sys/devices/virtual/input/input1/pen\n");
            } else {
                Helpers.runCommands("echo 0 > /sys/devices/virtual/input/input1/pen\n");
            }

            // Glove mode
            if (glove) {
                Helpers.runCommands("echo 1 > /sys/devices/virtual/input/input1/glove\n");
            } else {
                Helpers.runCommands("echo 0 > /sys/devices/virtual/input/input1/glove\n");
            }

            // The confirmation toast appears only when the settings were applied.
            Toast.makeText(getApplicationContext(), R.string.set_on_boot_succees, Toast.LENGTH_SHORT).show();
        }

        //Stop the service since we don't need it anymore
        stopSelf();
    }
}
