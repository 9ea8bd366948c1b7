/*
 * Checks that constructing SetSetting alone sets a stream from a percent, using music's 15 steps.
 */
package com.renretia.apps.totalvolume;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetSettingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audio = context.getSystemService(AudioManager.class);

    private int set(int percent) {
        // Only the constructor's side effect matters; the object itself is dropped.
        new SetSetting(context, AudioManager.STREAM_MUSIC, percent);
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void percentIsRoundedOntoTheStreamStepsAndClampedToItsMaximum() {
        // 50% is 7.5 and rounds to 8; 4% is 0.6 and rounds to 1; 150% would be 22.5 and is clamped
        // to 15.
        assertEquals(8, set(50));
        assertEquals(1, set(4));
        assertEquals(0, set(0));
        assertEquals(15, set(100));
        assertEquals(15, set(150));
    }
}
