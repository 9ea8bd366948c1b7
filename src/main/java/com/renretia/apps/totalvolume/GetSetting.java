package com.renretia.apps.totalvolume;

import android.content.Context;
import android.media.AudioManager;

/**
 * Reads one stream's current and maximum volume in device steps. If the AudioManager call throws,
 * both fields stay 0.
 */
public class GetSetting {
    public int iValue = 0;
    public int iMaxValue = 0;

    /**
     * StreamType is an AudioManager.STREAM_* constant.
     */
    public GetSetting(Context context, int StreamType)
    {
        try
        {
            AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            iValue = mAudioManager.getStreamVolume(StreamType);
            iMaxValue = mAudioManager.getStreamMaxVolume(StreamType);
        }
        catch (Exception e)
        {
        }
    }

}
