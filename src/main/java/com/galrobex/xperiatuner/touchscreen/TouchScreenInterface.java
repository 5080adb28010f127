/*
 * Shared constants, one group per feature: a file path used for the existence check and, for three
 * features, prebuilt commands that echo 1 or 0 into that path. TouchScreen implements the
 * interface so it can use these names unqualified. Double tap has two candidate paths and no
 * prebuilt commands.
 */
package com.galrobex.xperiatuner.touchscreen;

public interface TouchScreenInterface {
    String DOUBLE_TAP_TO_WAKE = "/sys/devices/virtual/input/input1/wakeup_gesture";
    String DOUBLE_TAP_TO_WAKE_OLD = "/sys/android_touch/doubletap2wake";

    String SWEEP_TO_WAKE = "/sys/android_touch/sweep2wake";
    String SWEEP_TO_WAKE_ON_CMD = "echo 1 > /sys/android_touch/sweep2wake\n";
    String SWEEP_TO_WAKE_OFF_CMD = "echo 0 > /sys/android_touch/sweep2wake\n";

    String ANY_PEN = "/sys/devices/virtual/input/input1/pen";
    String ANY_PEN_ON_CMD = "echo 1 > /sys/devices/virtual/input/input1/pen\n";
    String ANY_PEN_OFF_CMD = "echo 0 > /sys/devices/virtual/input/input1/pen\n";

    String GLOVE_MODE = "/sys/devices/virtual/input/input1/glove";
    String GLOVE_MODE_ON_CMD = "echo 1 > /sys/devices/virtual/input/input1/glove\n";
    String GLOVE_MODE_OFF_CMD = "echo 0 > /sys/devices/virtual/input/input1/glove\n";
}
