package com.renretia.apps.totalvolume;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // update all widgets with the click handler attached
        appWidgetManager.updateAppWidget(
                new ComponentName(context, WidgetProvider.class),
                buildUpdate(context, appWidgetIds));

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts, such as onUpdate.
        super.onReceive(context, intent);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        // Every update carries the click handler, so the host never rebuilds a button without it.
        addPendingIntent(context, remoteViews);
        // Read before any change, so the toggle below depends on the state at the time of the
        // click.
        int totalVolume = getTotalVolume(context);

        // Broadcast from MainActivity.onStop. It only refreshes the icon.
        if (intent.getAction().equals(Constants.ACTION_WIDGET_UPDATE_FROM_ACTIVITY)) {
            setIcon(remoteViews, totalVolume);
        } else if (intent.getAction().equals(Constants.ACTION_WIDGET_UPDATE_FROM_WIDGET)) {
            int iValue = 0;
            // Toggle: if every stream is at its minimum, all streams are raised to 100%; otherwise
            // all are set to 0%.
            if (totalVolume == 0) {
                iValue = 100;
            }
            new SetSetting(context, AudioManager.STREAM_SYSTEM, iValue);
            new SetSetting(context, AudioManager.STREAM_RING, iValue);
            new SetSetting(context, AudioManager.STREAM_MUSIC, iValue);
            new SetSetting(context, AudioManager.STREAM_ALARM, iValue);
            new SetSetting(context, AudioManager.STREAM_NOTIFICATION, iValue);
            new SetSetting(context, AudioManager.STREAM_VOICE_CALL, iValue);
            // The icon follows the volumes now set, so a stream that refused the change shows.
            setIcon(remoteViews, getTotalVolume(context));
        } else {
            // Only broadcasts carrying widget ids update the widget; the others carry no icon, and
            // views without one would put the layout's default icon back.
            if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
                setIcon(remoteViews, totalVolume);
            } else {
                return;
            }
        }

        ComponentName widget = new ComponentName(context, WidgetProvider.class);
        // Replaces the views of every instance of this widget at once.
        AppWidgetManager.getInstance(context).updateAppWidget(widget, remoteViews);
    }

    private void addPendingIntent(Context context, RemoteViews remoteviews) {
        Intent configIntent = new Intent(context, WidgetProvider.class);
        configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        configIntent.setAction(Constants.ACTION_WIDGET_UPDATE_FROM_WIDGET);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,"myExtra");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call
        // instead of creating new ones.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteviews.setOnClickPendingIntent(R.id.imageButton1, pi);
    }

    private RemoteViews buildUpdate(Context context, int[] appWidgetIds) {
        RemoteViews remoteviews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        addPendingIntent(context, remoteviews);

        return remoteviews;
    }

    /**
     * Sum of steps above each stream's minimum over six streams. It is 0 only when each stream is
     * at its minimum, and a stream whose read fails counts as 0.
     */
    private int getTotalVolume(Context context) {
        GetSetting valueSystem = new GetSetting(context, AudioManager.STREAM_SYSTEM);
        GetSetting valueRinger = new GetSetting(context, AudioManager.STREAM_RING);
        GetSetting valueMusic = new GetSetting(context, AudioManager.STREAM_MUSIC);
        GetSetting valueAlarm = new GetSetting(context, AudioManager.STREAM_ALARM);
        GetSetting valueNotification = new GetSetting(context, AudioManager.STREAM_NOTIFICATION);
        GetSetting valueVoiceCall = new GetSetting(context, AudioManager.STREAM_VOICE_CALL);

        return valueSystem.iValue + valueRinger.iValue + valueMusic.iValue + valueAlarm.iValue + valueNotification.iValue + valueVoiceCall.iValue
                - valueSystem.iMinValue - valueRinger.iMinValue - valueMusic.iMinValue - valueAlarm.iMinValue - valueNotification.iMinValue - valueVoiceCall.iMinValue;
    }

    /**
     * 0 shows the mute icon; any other value shows the launcher icon.
     */
    private void setIcon(RemoteViews remoteViews, int totalVolume) {
        if (totalVolume == 0) {
            remoteViews.setImageViewResource(R.id.imageButton1, R.mipmap.mute);
        } else {
            remoteViews.setImageViewResource(R.id.imageButton1, R.mipmap.ic_launcher);
        }
    }
}
