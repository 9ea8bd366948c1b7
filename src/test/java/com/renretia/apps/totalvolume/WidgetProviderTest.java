/*
 * Tests WidgetProvider, whose one button either mutes every stream or raises every stream to its
 * maximum, and which shows the mute icon only while all streams are at their floor. Widgets are
 * placed through the shadow manager, which runs the provider's update. They are tapped by clicking
 * the button and then draining the main looper, so that the broadcast the click sends is
 * delivered. The tests then read the volumes and the icon's resource id, and rebuild widgets from
 * the last views sent to check that the click handler survives.
 */
package com.renretia.apps.totalvolume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetManager.class)
public class WidgetProviderTest {
    private Application app;
    private AudioManager audio;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
        // Every widget created here goes through ShadowWidgetManager, set by the class @Config, so
        // updates sent to the whole provider reach them.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private int place() {
        return widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
    }

    private ImageView button(int widget) {
        return widgets.getViewFor(widget).findViewById(R.id.imageButton1);
    }

    private void tap(int widget) {
        button(widget).performClick();
        // The click only queues a broadcast; idling the main looper delivers it to the provider
        // before the test reads anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon(ImageView button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void placedWidgetShowsMuteOnlyWhenEveryStreamIsAtZero() {
        // Every stream starts at 0 here, so the first widget shows the mute icon.
        int widget = place();
        assertEquals(R.mipmap.mute, icon(button(widget)));

        // A resize sends the options broadcast, which carries no widget ids and changes nothing.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(app, WidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widget);
        assertEquals(R.mipmap.mute, icon(button(widget)));

        // One stream above zero is enough for a newly placed widget to show the launcher icon.
        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);
        assertEquals(R.mipmap.ic_launcher, icon(button(place())));
    }

    @Test
    public void tapMutesEveryStreamAndTheNextTapRaisesThemToTheirMaximum() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int widget = place();

        // Music is at 5, so not every stream is at zero and this tap mutes.
        tap(widget);

        for (int stream : MainActivityTest.STREAMS) {
            assertEquals(0, audio.getStreamVolume(stream));
        }
        assertEquals(R.mipmap.mute, icon(button(widget)));

        // The host rebuilds the widget from the views last sent, as after a launcher restart.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widget);
        tap(widget);

        for (int stream : MainActivityTest.STREAMS) {
            assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
        }
        assertEquals(R.mipmap.ic_launcher, icon(button(widget)));

        // A device whose streams go no lower than 1 counts that step as muted.
        shadowOf(audio).setStreamMinVolume(1);
        // The streams are at their maximum, so this tap mutes them, which now leaves them at 1;
        // the icon still counts that as muted, and the next tap raises them again.
        tap(widget);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        assertEquals(R.mipmap.mute, icon(button(widget)));
        tap(widget);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void leavingTheMainScreenRefreshesTheIcon() {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        int widget = place();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // btnPercent0 drops every stream to 0, the ringer's step 3 included.
        screen.get().findViewById(R.id.btnPercent0).performClick();

        // Stopping the screen leads to the widget update; idling delivers anything the stop
        // posted.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.mipmap.mute, icon(button(widget)));
        // The views sent on leaving keep the click handler when the host rebuilds the widget.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widget);
        // Every stream is at 0, so this tap raises them all and the icon turns back to the
        // launcher one.
        tap(widget);
        assertEquals(R.mipmap.ic_launcher, icon(button(widget)));
    }
}
