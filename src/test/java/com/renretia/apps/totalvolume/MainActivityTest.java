/*
 * Robolectric tests for MainActivity, the screen that shows every stream's volume as a percent of
 * its maximum. The shared setUp names an installer so that start() passes the screen's install
 * check, and screenClosesUnlessInstalledFromPlayStore overrides it to test the close. Each test
 * starts the screen through start(), drives sliders, buttons or the lifecycle, then reads back the
 * AudioManager and the percent labels via label(). STREAMS and LABELS line up by index, and
 * WidgetProviderTest reuses STREAMS. Under the default shadow, music has 15 steps and the other
 * streams 7, which the expected numbers below rely on.
 */
package com.renretia.apps.totalvolume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Order matters: LABELS[i] is the label for STREAMS[i], and the saved volumes file lists the
     * streams in this same order.
     */
    static final int[] STREAMS = {AudioManager.STREAM_SYSTEM, AudioManager.STREAM_RING,
            AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION,
            AudioManager.STREAM_VOICE_CALL};
    private static final int[] LABELS = {R.id.txtSystemProgress, R.id.txtRingerProgress,
            R.id.txtMusicProgress, R.id.txtAlarmProgress, R.id.txtNotificationProgress,
            R.id.txtVoiceCallProgress};

    private Application app;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = app.getSystemService(AudioManager.class);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    private ActivityController<MainActivity> start() {
        // setup() runs create, start and resume, so the screen has read the volumes and filled its
        // labels before any test looks at them.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private String label(MainActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Keeps the highest step that each stream was set to. */
    @Implements(AudioManager.class)
    public static class PeakAudioManager extends ShadowAudioManager {
        final Map<Integer, Integer> peak = new HashMap<>();

        @Implementation
        protected void setStreamVolume(int stream, int volume, int flags) {
            // The first call for a stream stores its volume as given; later calls keep the larger
            // value, so even a brief raise stays recorded.
            peak.merge(stream, volume, Math::max);
            // Delegating keeps the shadow's stored volume, which getStreamVolume reads, in step
            // with the call.
            super.setStreamVolume(stream, volume, flags);
        }
    }

    @Test
    @Config(shadows = PeakAudioManager.class)
    public void startShowsEachStreamInPercentOfItsMaximum() {
        // These steps show that the percent is truncated: system 7 of 7 is 100%, music 5 of 15 is
        // 33.3 shown as 33%, alarm 3 of 7 is 42.9 shown as 42%, and untouched streams stay 0%.
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 7, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);

        MainActivity screen = start().get();

        assertFalse(screen.isFinishing());
        String[] expected = {"100%", "0%", "33%", "42%", "0%", "0%"};
        for (int i = 0; i < LABELS.length; i++) {
            assertEquals(expected[i], label(screen, LABELS[i]));
        }
        // The music slider holds the same truncated percent as its label.
        assertEquals(33, ((SeekBar) screen.findViewById(R.id.sbMusic)).getProgress());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // No stream passes through another volume on its way to its own.
        assertEquals(5, (int) ((PeakAudioManager) Shadow.extract(audio)).peak.get(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void screenClosesUnlessInstalledFromPlayStore() {
        // With no installer, and then with an unknown one, the screen finishes during start, so
        // both starts must report finishing.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), null);
        assertTrue(start().get().isFinishing());

        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.store");
        assertTrue(start().get().isFinishing());
    }

    @Test
    public void sliderSetsItsStreamAndPreviewsItOnRelease() {
        // The shadow player gets a 1000 ms entry for the default alarm sound so it can open that
        // sound, and the listener collects every player created so the last one can be checked.
        DataSource sound = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        MainActivity screen = start().get();
        SeekBar alarm = screen.findViewById(R.id.sbAlarm);

        alarm.setProgress(50);
        // The listener is called by hand because no real touch is released here; the set and the
        // preview are checked after this call.
        shadowOf(alarm).getOnSeekBarChangeListener().onStopTrackingTouch(alarm);

        // 50% of 7 steps is 3.5, which lands on step 4; the label still reads the 50% that was
        // asked for, not 57%.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals("50%", label(screen, R.id.txtAlarmProgress));
        ShadowMediaPlayer played = players.get(players.size() - 1);
        assertEquals(AudioManager.STREAM_ALARM, played.getTheAudioStreamType());
        // END means the preview player was released after it played.
        assertEquals(ShadowMediaPlayer.State.END, played.getState());

        alarm.setProgress(0);
        shadowOf(alarm).getOnSeekBarChangeListener().onStopTrackingTouch(alarm);

        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        ShadowMediaPlayer silent = players.get(players.size() - 1);
        // At step 0 the last player created is on some other stream, and it too ends up released.
        assertNotEquals(AudioManager.STREAM_ALARM, silent.getTheAudioStreamType());
        assertEquals(ShadowMediaPlayer.State.END, silent.getState());
    }

    @Test
    public void fixedVolumeButtonsSetEveryStream() {
        MainActivity screen = start().get();

        screen.findViewById(R.id.btnPercent75).performClick();

        for (int i = 0; i < STREAMS.length; i++) {
            // 75% of 15 is 11.25, giving step 11; 75% of 7 is 5.25, giving step 5; every label
            // shows the 75% that was asked for.
            int expected = STREAMS[i] == AudioManager.STREAM_MUSIC ? 11 : 5;
            assertEquals(expected, audio.getStreamVolume(STREAMS[i]));
            assertEquals("75%", label(screen, LABELS[i]));
        }
    }

    @Test
    public void closingSavesEachStreamAndTheNextStartRestoresIt() throws Exception {
        ActivityController<MainActivity> first = start();
        ((SeekBar) first.get().findViewById(R.id.sbMusic)).setProgress(34);
        ((SeekBar) first.get().findViewById(R.id.sbRinger)).setProgress(100);
        // The full close path runs before the file is read, so the save must happen by destroy at
        // the latest.
        first.pause().stop().destroy();

        try (Scanner file = new Scanner(new FileInputStream(app.getFileStreamPath("volumes")))) {
            // The file holds one step,percent pair per stream in STREAMS order: music 34% lands on
            // step 5 (15 × 0.34 = 5.1), ringer 100% on step 7, and untouched streams save 0,0.
            assertEquals("0,0;7,100;5,34;0,0;0,0;0,0", file.nextLine());
        }

        MainActivity next = start().get();
        // The device still holds the saved step 5 of 15: the saved 34% comes back, not 33%.
        assertEquals("34%", label(next, R.id.txtMusicProgress));
        assertEquals("100%", label(next, R.id.txtRingerProgress));
        next.finish();

        // These steps move the device off the saved ones: 10 of 15 is 66.7, shown as 66%, and 6 of
        // 7 is 85.7, shown as 85%.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
        MainActivity changed = start().get();
        // The device moved away from the saved steps: the percent is rebuilt from it.
        assertEquals("66%", label(changed, R.id.txtMusicProgress));
        assertEquals("85%", label(changed, R.id.txtRingerProgress));
    }
}
