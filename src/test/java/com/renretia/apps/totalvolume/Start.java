/*
 * Runs the app's two entry points once and prints what they show, so it is checked by eye rather
 * than by asserts. The screen is found through the manifest's launch intent and runs with the real
 * installer state, so it may close at once; its labels are printed either way. A widget is then
 * placed through ShadowWidgetManager, and the resource name of its button icon is printed.
 */
package com.renretia.apps.totalvolume;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts the app as its host does: the launcher activity named in the manifest, with the installer
 * left as it is, and one home-screen widget. Prints what they show. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetManager.class)
public class Start {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by the name in the intent, so the run follows whatever activity the
        // manifest declares; with no launcher activity, launch is null and this line fails.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        int[] labels = {R.id.txtSystemProgress, R.id.txtRingerProgress, R.id.txtMusicProgress,
                R.id.txtAlarmProgress, R.id.txtNotificationProgress, R.id.txtVoiceCallProgress};
        for (int label : labels) {
            System.out.println(context.getResources().getResourceEntryName(label) + ": "
                    + ((TextView) screen.findViewById(label)).getText());
        }
        System.out.println("main screen closed: " + screen.isFinishing());

        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        int widget = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget_layout);
        ImageView button = shadowOf(widgets).getViewFor(widget).findViewById(R.id.imageButton1);
        // getCreatedFromResId gives the resource the icon drawable was built from, which is then
        // printed by name.
        int icon = shadowOf(button.getDrawable()).getCreatedFromResId();
        System.out.println("widget icon: " + context.getResources().getResourceEntryName(icon));
    }
}
