/*
 * Sends an update by provider through the update by ids, so that WidgetProvider's icon changes
 * reach widgets placed in Robolectric tests.
 */
package com.renretia.apps.totalvolume;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Test-scope stand-in for the part of the widget host that Robolectric lacks: its
 * ShadowAppWidgetManager updates widgets by id but not by provider. As Android does, an update by
 * provider goes to every widget that the provider has placed.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // The ids come from widgets this shadow created for the provider; with none placed, the
        // array is empty and nothing is updated.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
