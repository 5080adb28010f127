/*
 * Builds a settings screen with four switches: double tap to wake, sweep to wake, any pen and
 * glove mode. Each switch is tied to a kernel file path from TouchScreenInterface. For each
 * feature, onCreateView checks that the path exists and that Helpers.isRooted passes. If both
 * hold, it restores the switch from the default SharedPreferences and attaches a listener that
 * saves the new state and passes an echo of 1 or 0 into that file to Helpers.runCommands.
 * Otherwise the switch is disabled and its description turns red. Nothing here reads the files
 * back, so a switch shows the last saved choice, not the file's current value.
 */
package com.galrobex.xperiatuner.touchscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.galrobex.xperiatuner.R;
import com.galrobex.xperiatuner.helpers.Helpers;

public class TouchScreen extends Fragment implements TouchScreenInterface {
    private Switch doubleTap2Wake;
    private Switch sweep2Wake;
    private Switch anyPen;
    private Switch gloveMode;

    private TextView doubleTap2WakeDesc;
    private TextView sweep2WakeDesc;
    private TextView anyPenDesc;
    private TextView gloveModeDesc;

    /**
     * Holds the double-tap path chosen in onCreateView. An empty string means neither candidate
     * path was found.
     */
    String curTap2WakeFile = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.touch_screen, null);

        doubleTap2Wake = (Switch) view.findViewById(R.id.double_tap_to_wake_toggle);
        sweep2Wake = (Switch) view.findViewById(R.id.sweep_to_wake_toggle);
        anyPen = (Switch) view.findViewById(R.id.any_pen);
        gloveMode = (Switch) view.findViewById(R.id.glove_mode_toggle);

        doubleTap2WakeDesc = (TextView) view.findViewById(R.id.double_tap_to_wake_desc);
        sweep2WakeDesc = (TextView) view.findViewById(R.id.sweep_to_wake_desc);
        anyPenDesc = (TextView) view.findViewById(R.id.any_pen_desc);
        gloveModeDesc = (TextView) view.findViewById(R.id.glove_mode_desc);

        // Declared final because the anonymous listeners capture it to save each toggle.
        final SharedPreferences defPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        /**
         * Double Tap To Wake
         */
        if(Helpers.doesFileExist(DOUBLE_TAP_TO_WAKE)) {
            // The newer path is checked first, so when both files exist the old path is never
            // used.
            curTap2WakeFile = DOUBLE_TAP_TO_WAKE;
        } else if(Helpers.doesFileExist(DOUBLE_TAP_TO_WAKE_OLD)) {
            curTap2WakeFile = DOUBLE_TAP_TO_WAKE_OLD;
        }

        // Both a found path and root are required; if either check fails, the else branch disables
        // the switch.
        if (!curTap2WakeFile.equals("") && Helpers.isRooted()) {
            // The saved state is applied before the listener is attached, so restoring it at
            // startup does not run a command.
            doubleTap2Wake.setChecked(defPref.getBoolean("DOUBLE_TAP_TO_WAKE", false));

            doubleTap2Wake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // commit() writes the preference synchronously before the command runs. The
                    // key matches the one read when the view is created.
                    defPref.edit().putBoolean("DOUBLE_TAP_TO_WAKE", isChecked).commit();
                    // The double-tap commands are built at runtime from whichever path was found.
                    if (isChecked)
                        Helpers.runCommands("echo 1 > " + curTap2WakeFile);
                    else
                        Helpers.runCommands("echo 0 > " + curTap2WakeFile);
                }
            });
        } else {
            // With no usable path or no root, the switch cannot be toggled and its description is
            // replaced by the unsupported message in red.
            doubleTap2Wake.setEnabled(false);
            doubleTap2WakeDesc.setText(R.string.double_tap_to_wake_unsupport);
            doubleTap2WakeDesc.setTextColor(getResources().getColor(R.color.play_red));
        }

        /**
         * Sweep To Wake
         */
        if (Helpers.doesFileExist(SWEEP_TO_WAKE) && Helpers.isRooted()) {
            sweep2Wake.setChecked(defPref.getBoolean("SWEEP_TO_WAKE", false));

            sweep2Wake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    defPref.edit().putBoolean("SWEEP_TO_WAKE", isChecked).commit();
                    // Sweep, pen and glove use the prebuilt ON/OFF strings from
                    // TouchScreenInterface instead of building them from the path.
                    if (isChecked)
                        Helpers.runCommands(SWEEP_TO_WAKE_ON_CMD);
                    else
                        Helpers.runCommands(SWEEP_TO_WAKE_OFF_CMD);
                }
            });
        } else {
            sweep2Wake.setEnabled(false);
            sweep2WakeDesc.setText(R.string.sweep_to_wake_unsupport);
            sweep2WakeDesc.setTextColor(getResources().getColor(R.color.play_red));
        }

        /**
         * Any Pen
         */
        if (Helpers.doesFileExist(ANY_PEN) && Helpers.isRooted()) {
            anyPen.setChecked(defPref.getBoolean("ANY_PEN", false));

            anyPen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    defPref.edit().putBoolean("ANY_PEN", isChecked).commit();
                    if (isChecked)
                        Helpers.runCommands(ANY_PEN_ON_CMD);
                    else
                        Helpers.runCommands(ANY_PEN_OFF_CMD);
                }
            });
        } else {
            // Unlike the first two features, the any pen and glove fallbacks keep their existing
            // description text and only recolour it.
            anyPen.setEnabled(false);
            anyPenDesc.setTextColor(getResources().getColor(R.color.play_red));
        }

        /**
         * Glove Mode
         */
        if (Helpers.doesFileExist(GLOVE_MODE) && Helpers.isRooted()) {
            gloveMode.setChecked(defPref.getBoolean("GLOVE_MODE", false));

            gloveMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    defPref.edit().putBoolean("GLOVE_MODE", isChecked).commit();
                    if (isChecked)
                        Helpers.runCommands(GLOVE_MODE_ON_CMD);
                    else
                        Helpers.runCommands(GLOVE_MODE_OFF_CMD);
                }
            });
        } else {
            gloveMode.setEnabled(false);
            gloveModeDesc.setTextColor(getResources().getColor(R.color.play_red));
        }
        return view;
    }
}
