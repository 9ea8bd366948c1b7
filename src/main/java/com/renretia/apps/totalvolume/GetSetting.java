package com.renretia.apps.totalvolume;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/**
 * Reads one stream's current, maximum and minimum volume in device steps. If the AudioManager call
 * throws, the fields stay 0; the minimum is read from Android 9 on, and stays 0 before.
 */
public class GetSetting {
    public int iValue = 0;
    public int iMaxValue = 0;
    public int iMinValue = 0;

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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                iMinValue = mAudioManager.getStreamMinVolume(StreamType);
        }
        catch (Exception e)
        {
        }
    }

}
