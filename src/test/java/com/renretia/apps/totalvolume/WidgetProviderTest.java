package com.renretia.apps.totalvolume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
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
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private ImageView place() {
        int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        return widgets.getViewFor(widget).findViewById(R.id.imageButton1);
    }

    private int icon(ImageView button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void placedWidgetShowsMuteOnlyWhenEveryStreamIsAtZero() {
        assertEquals(R.mipmap.mute, icon(place()));

        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);
        assertEquals(R.mipmap.ic_launcher, icon(place()));
    }

    @Test
    public void tapMutesEveryStreamAndTheNextTapRaisesThemToTheirMaximum() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ImageView button = place();

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (int stream : MainActivityTest.STREAMS) {
            assertEquals(0, audio.getStreamVolume(stream));
        }
        assertEquals(R.mipmap.mute, icon(button));

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (int stream : MainActivityTest.STREAMS) {
            assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
        }
        assertEquals(R.mipmap.ic_launcher, icon(button));
    }

    @Test
    public void leavingTheMainScreenRefreshesTheIcon() {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        ImageView button = place();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.btnPercent0).performClick();

        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.mipmap.mute, icon(button));
    }
}
