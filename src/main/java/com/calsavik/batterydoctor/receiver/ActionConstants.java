/*
 * Holds the custom broadcast action strings for battery full, battery nearly full, battery low and
 * temperature high; the singleton instance has no state.
 */
package com.calsavik.batterydoctor.receiver;

import org.jetbrains.annotations.NotNull;

public final class ActionConstants {
    public static final ActionConstants INSTANCE = new ActionConstants();

    @NotNull
    public static final String ACTION_BATTERY_FULL = "com.calsavik.batterydoctor.batteryFull";
    @NotNull
    public static final String ACTION_BATTERY_WILL_FULL = "com.calsavik.batterydoctor.batteryWillFull";
    @NotNull
    public static final String ACTION_BATTERY_IS_LOW = "com.calsavik.batterydoctor.batteryIslow";
    @NotNull
    public static final String ACTION_TEM_IS_HIGH = "com.calsavik.batterydoctor.temIsHigh";

    private ActionConstants() {
    }

}
