/*
 * Scales a percent to the stream's step range and sets it with no flags; exceptions are swallowed.
 */
package com.renretia.apps.totalvolume;

import android.content.Context;
import android.media.AudioManager;

public class SetSetting {

    public SetSetting(Context context, int StreamType, int iPerc)
    {
        try
        {

            AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            int iMax = mAudioManager.getStreamMaxVolume(StreamType);
            float fValue = (iPerc * iMax) / 100f;
            // E.g. 50% of 15 gives 7.5, set as 8; 0% first sets 1, then the else branch sets 0.
            if (fValue <= 1)
                mAudioManager.setStreamVolume(StreamType, 1,0);
            if (fValue >= iMax)
                mAudioManager.setStreamVolume(StreamType, iMax,0);
            else
                mAudioManager.setStreamVolume(StreamType, Math.round(fValue),0);
        }
        catch (Exception e)
        {
        }
    }

}
