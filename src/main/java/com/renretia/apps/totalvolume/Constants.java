/*
 * Broadcast actions for the activity's icon refresh and the widget's mute toggle.
 */
package com.renretia.apps.totalvolume;

public class Constants {
    public static final String ACTION_WIDGET_UPDATE_FROM_ACTIVITY = "ACTION_WIDGET_UPDATE_FROM_ACTIVITY";
    public static final String ACTION_WIDGET_UPDATE_FROM_WIDGET = "ACTION_WIDGET_UPDATE_FROM_WIDGET";
}
