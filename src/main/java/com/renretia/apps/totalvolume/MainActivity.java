/*
 * Shows one slider per audio stream (system, ringer, music, alarm, notification, voice call) as a
 * percent of its maximum, and applies each change to the device at once through SetSetting. On
 * start it reads the live steps with GetSetting. It restores the exact cached percent for any
 * stream whose step has not changed since the cache was written on destroy. Releasing a dragged
 * slider previews that stream's default sound, and five fixed buttons move all sliders together.
 * On stop it broadcasts so the widget redraws its icon.
 */
package com.renretia.apps.totalvolume;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;

public class MainActivity extends AppCompatActivity {
    /**
     * Private app file holding six "deviceStep,percent" pairs joined by ";" in the order system,
     * ringer, music, alarm, notification, voice call; onDestroy writes it and onCreate reads it.
     */
    private final String cacheFile = "volumes";

    private SeekBar sbSystem = null;
    private SeekBar sbRinger = null;
    private SeekBar sbMusic = null;
    private SeekBar sbAlarm = null;
    private SeekBar sbNotification = null;
    private SeekBar sbVoiceCall = null;

    /**
     * Built in onCreate from the live step and the cached pair; only setProgress(SeekBar,
     * VolumeType) reads them.
     */
    VolumeType vtSystem = null;
    VolumeType vtRinger = null;
    VolumeType vtMusic = null;
    VolumeType vtAlarm = null;
    VolumeType vtNotification = null;
    VolumeType vtVoiceCall = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            if (verifyInstaller(MainActivity.this) == false)
            {
                finish();
            }

            // The slider fields and listeners must exist before the setProgress calls below;
            // otherwise those calls throw and the catch swallows them.
            initSeekBarHandles();
            // A missing or unreadable file gives "", which selects the no-cache branch below.
            String cache = readFromCacheFile(MainActivity.this, cacheFile);
            String[] arr = cache.split(";");
            GetSetting valueSystem = new GetSetting(getApplicationContext(), AudioManager.STREAM_SYSTEM);
            GetSetting valueRinger = new GetSetting(getApplicationContext(), AudioManager.STREAM_RING);
            GetSetting valueMusic = new GetSetting(getApplicationContext(), AudioManager.STREAM_MUSIC);
            GetSetting valueAlarm = new GetSetting(getApplicationContext(), AudioManager.STREAM_ALARM);
            GetSetting valueNotification = new GetSetting(getApplicationContext(), AudioManager.STREAM_NOTIFICATION);
            GetSetting valueVoiceCall = new GetSetting(getApplicationContext(), AudioManager.STREAM_VOICE_CALL);
            // Example: a saved "7,45" for music with the device still at step 7 gives the slider
            // 45. A short or non-numeric entry throws, and the outer catch skips all remaining
            // setup, including the six setProgress calls.
            if (cache.equals("") == false)
            {
                String[] tmpVal = arr[0].split(",");
                vtSystem = new VolumeType(valueSystem.iValue, valueSystem.iMaxValue, Integer.valueOf(tmpVal[0]), Integer.valueOf(tmpVal[1]));

                tmpVal = arr[1].split(",");
                vtRinger = new VolumeType(valueRinger.iValue, valueRinger.iMaxValue, Integer.valueOf(tmpVal[0]), Integer.valueOf(tmpVal[1]));

                tmpVal = arr[2].split(",");
                vtMusic = new VolumeType(valueMusic.iValue, valueMusic.iMaxValue, Integer.valueOf(tmpVal[0]), Integer.valueOf(tmpVal[1]));

                tmpVal = arr[3].split(",");
                vtAlarm = new VolumeType(valueAlarm.iValue, valueAlarm.iMaxValue, Integer.valueOf(tmpVal[0]), Integer.valueOf(tmpVal[1]));

                tmpVal = arr[4].split(",");
                vtNotification = new VolumeType(valueNotification.iValue, valueNotification.iMaxValue, Integer.valueOf(tmpVal[0]), Integer.valueOf(tmpVal[1]));

                tmpVal = arr[5].split(",");
                vtVoiceCall = new VolumeType(valueVoiceCall.iValue, valueVoiceCall.iMaxValue, Integer.valueOf(tmpVal[0]), Integer.valueOf(tmpVal[1]));
            }
            else
            {
                // With valueFile and percentFile both 0, a stream now at step 0 shows 0%, and any
                // other stream gets its percent from its device step.
                vtSystem = new VolumeType(valueSystem.iValue, valueSystem.iMaxValue, 0, 0);
                vtRinger = new VolumeType(valueRinger.iValue, valueRinger.iMaxValue, 0, 0);
                vtMusic = new VolumeType(valueMusic.iValue, valueMusic.iMaxValue, 0, 0);
                vtAlarm = new VolumeType(valueAlarm.iValue, valueAlarm.iMaxValue, 0, 0);
                vtNotification = new VolumeType(valueNotification.iValue, valueNotification.iMaxValue, 0, 0);
                vtVoiceCall = new VolumeType(valueVoiceCall.iValue, valueVoiceCall.iMaxValue, 0, 0);
            }

            // Each setProgress that moves a slider fires the change listener, which also writes
            // the volume back through SetSetting.
            setProgress(sbSystem, vtSystem);
            setProgress(sbRinger, vtRinger);
            setProgress(sbMusic, vtMusic);
            setProgress(sbAlarm, vtAlarm);
            setProgress(sbNotification, vtNotification);
            setProgress(sbVoiceCall, vtVoiceCall);
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public void onStop() {
        // WidgetProvider answers this action by choosing its mute or normal icon from the current
        // total volume.
        Intent updateWidgets = new Intent(Constants.ACTION_WIDGET_UPDATE_FROM_ACTIVITY);
        getApplicationContext().sendBroadcast(updateWidgets);
        super.onStop();
    }
    @Override
    protected void onDestroy() {

        try
        {
            // Steps are read fresh, so each saved pair holds the step that matches the slider's
            // percent at close.
            GetSetting valueSystem = new GetSetting(MainActivity.this.getApplicationContext(), AudioManager.STREAM_SYSTEM);
            GetSetting valueRinger = new GetSetting(MainActivity.this.getApplicationContext(), AudioManager.STREAM_RING);
            GetSetting valueMusic = new GetSetting(MainActivity.this.getApplicationContext(), AudioManager.STREAM_MUSIC);
            GetSetting valueAlarm = new GetSetting(MainActivity.this.getApplicationContext(), AudioManager.STREAM_ALARM);
            GetSetting valueNotification = new GetSetting(MainActivity.this.getApplicationContext(), AudioManager.STREAM_NOTIFICATION);
            GetSetting valueVoiceCall = new GetSetting(MainActivity.this.getApplicationContext(), AudioManager.STREAM_VOICE_CALL);

            // Produces, e.g., "3,40;5,33;8,50;4,100;5,33;2,40" with no trailing ";". If the
            // sliders were never found, a null field throws here and nothing is written.
            String val = "" + valueSystem.iValue +"," + sbSystem.getProgress() + ";";
            val = val + valueRinger.iValue +"," + sbRinger.getProgress() + ";";
            val = val + valueMusic.iValue +"," + sbMusic.getProgress() + ";";
            val = val + valueAlarm.iValue +"," + sbAlarm.getProgress() + ";";
            val = val + valueNotification.iValue +"," + sbNotification.getProgress() + ";";
            val = val + valueVoiceCall.iValue +"," + sbVoiceCall.getProgress();

            writeToCacheFile(MainActivity.this, cacheFile, val);
        }
        catch (Exception ex)
        {
        }
        super.onDestroy();
    }

    /**
     * Each slider whose progress changes fires its listener, which sets that stream and its label;
     * a slider already at iPercent leaves its stream untouched. No sound plays, since previews
     * happen only when a touch ends.
     */
    private void setAllVolume(int iPercent) {
        try
        {
            sbSystem.setProgress(iPercent);
            sbRinger.setProgress(iPercent);
            sbMusic.setProgress(iPercent);
            sbAlarm.setProgress(iPercent);
            sbNotification.setProgress(iPercent);
            sbVoiceCall.setProgress(iPercent);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * The cached percent wins while the device step equals the saved step, because several
     * percents round to one step and recomputing would snap the slider. Otherwise the step is
     * converted: 10 of 15 gives (int)(1000f / 15) = 66.
     */
    private void setProgress(SeekBar seekBar, VolumeType vt) {
        try {
            int iPerc = 0;
            if (vt.valueDevice == vt.valueFile) {
                iPerc = vt.percentFile;
            } else {
                if (vt.valueDevice == vt.maxValueDevice) {
                    iPerc = 100;
                } else {
                    // With a maximum of 0 the percent stays 0.
                    if (vt.maxValueDevice > 0)
                        iPerc = (int)(vt.valueDevice * 100f / vt.maxValueDevice);
                }
            }
            setProgress(seekBar, iPerc);
        } catch (Exception ex) {
        }
    }

    private void setProgress(SeekBar seekBar, int progress) {
        try {
            // The listener fires only when the progress changes; the label is set below either way.
            seekBar.setProgress(progress);

            // An id outside the six sliders leaves tvTxt null, so setText throws and the label is
            // not updated.
            TextView tvTxt = null;
            if (seekBar.getId() == R.id.sbSystem)
                tvTxt = findViewById(R.id.txtSystemProgress);
            else if (seekBar.getId() == R.id.sbRinger)
                tvTxt = findViewById(R.id.txtRingerProgress);
            else if (seekBar.getId() == R.id.sbMusic)
                tvTxt = findViewById(R.id.txtMusicProgress);
            else if (seekBar.getId() == R.id.sbAlarm)
                tvTxt = findViewById(R.id.txtAlarmProgress);
            else if (seekBar.getId() == R.id.sbNotification)
                tvTxt = findViewById(R.id.txtNotificationProgress);
            else if (seekBar.getId() == R.id.sbVoiceCall)
                tvTxt = findViewById(R.id.txtVoiceCallProgress);

            tvTxt.setText(progress + "%");
        } catch (Exception ex) {
        }
    }

    /**
     * The ringer, notification and alarm streams preview their own default sound; other streams use
     * TYPE_ALL.
     */
    private void playSound(int StreamType) {
        int iSoundType = RingtoneManager.TYPE_ALL;
        if (StreamType == AudioManager.STREAM_RING)
            iSoundType = RingtoneManager.TYPE_RINGTONE;
        else if (StreamType == AudioManager.STREAM_NOTIFICATION)
            iSoundType = RingtoneManager.TYPE_NOTIFICATION;
        else if (StreamType == AudioManager.STREAM_ALARM)
            iSoundType = RingtoneManager.TYPE_ALARM;

        try {
            Uri defaultSound = RingtoneManager.getDefaultUri(iSoundType);
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(MainActivity.this, defaultSound);
            AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            // A stream at step 0 plays nothing; the player is still released below.
            if (mAudioManager.getStreamVolume(StreamType) != 0) {
                // Routes the preview to the adjusted stream, so it plays at that stream's new
                // volume.
                mp.setAudioStreamType(StreamType);
                mp.prepare();
                mp.start();
                // Blocks the calling thread for 300 ms, then cuts the sound off; from
                // onStopTrackingTouch that is the UI thread.
                Thread.sleep(300);
                mp.stop();
            }
            mp.release();
        }
        catch (Exception e)
        {
        }
    }

    private void writeToCacheFile(Context context, String file, String data)
    {
        try
        {
            // MODE_PRIVATE replaces earlier content, so the file holds only the latest snapshot;
            // failures are dropped silently.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(file, Context.MODE_PRIVATE), "utf8");
            outputStreamWriter.write(data, 0, data.length());
            outputStreamWriter.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Returns the whole file, or "" when it is missing or a read fails.
     */
    private String readFromCacheFile(Context context, String file)
    {
        String ret = "";
        try
        {
            InputStreamReader inputStreamReader = new InputStreamReader(context.openFileInput(file), "utf8");
            StringBuffer strBuffer = new StringBuffer();
            char[] inputBuffer = new char[128];
            int charRead;

            charRead = inputStreamReader.read(inputBuffer, 0, 128);
            // read returns -1 at end of stream, which ends the loop.
            while (charRead > 0) {
                String strData = new String(inputBuffer, 0, charRead);
                strBuffer.append(strData);
                charRead = inputStreamReader.read(inputBuffer, 0, 128);
            }
            inputStreamReader.close();
            ret = strBuffer.toString();
        }
        catch (Exception e)
        {
        }
        return ret;
    }

    /**
     * Each listener gets its stream type here; that type decides which volume changes, while the
     * slider id picks the label.
     */
    private void initSeekBarHandles()
    {
        sbSystem = findViewById(R.id.sbSystem);
        sbRinger = findViewById(R.id.sbRinger);
        sbMusic = findViewById(R.id.sbMusic);
        sbAlarm = findViewById(R.id.sbAlarm);
        sbNotification = findViewById(R.id.sbNotification);
        sbVoiceCall = findViewById(R.id.sbVoiceCall);


        sbSystem.setOnSeekBarChangeListener(new MySeekBarChangeListener(AudioManager.STREAM_SYSTEM));
        sbRinger.setOnSeekBarChangeListener(new MySeekBarChangeListener(AudioManager.STREAM_RING));
        sbMusic.setOnSeekBarChangeListener(new MySeekBarChangeListener(AudioManager.STREAM_MUSIC));
        sbAlarm.setOnSeekBarChangeListener(new MySeekBarChangeListener(AudioManager.STREAM_ALARM));
        sbNotification.setOnSeekBarChangeListener(new MySeekBarChangeListener(AudioManager.STREAM_NOTIFICATION));
        sbVoiceCall.setOnSeekBarChangeListener(new MySeekBarChangeListener(AudioManager.STREAM_VOICE_CALL));
    }

    /**
     * Handles the five fixed-percent buttons by id; any other id does nothing.
     */
    public void onClickFixedVolume(View view) {
        try {
            if (view.getId() == R.id.btnPercent0)
                setAllVolume(0);
            else if (view.getId() == R.id.btnPercent25)
                setAllVolume(25);
            else if (view.getId() == R.id.btnPercent50)
                setAllVolume(50);
            else if (view.getId() == R.id.btnPercent75)
                setAllVolume(75);
            else if (view.getId() == R.id.btnPercent100)
                setAllVolume(100);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * One instance per slider; streamType, fixed at construction, is its only state.
     */
    private class MySeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        private int streamType = 0;

        public MySeekBarChangeListener(int StreamType)
        {
            streamType = StreamType;
        }

        /**
         * fromUser is ignored, so programmatic changes are applied to the device too; e.g. 40% on
         * a 15-step stream becomes step 6.
         */
        @Override
        public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
            try {
                new SetSetting(MainActivity.this.getApplicationContext(), streamType, progress);
                TextView tvTxt = null;
                // Same id-to-label mapping as setProgress(SeekBar, int); both must change together
                // when a stream is added.
                if (seek.getId() == R.id.sbSystem)
                    tvTxt = findViewById(R.id.txtSystemProgress);
                else if (seek.getId() == R.id.sbRinger)
                    tvTxt = findViewById(R.id.txtRingerProgress);
                else if (seek.getId() == R.id.sbMusic)
                    tvTxt = findViewById(R.id.txtMusicProgress);
                else if (seek.getId() == R.id.sbAlarm)
                    tvTxt = findViewById(R.id.txtAlarmProgress);
                else if (seek.getId() == R.id.sbNotification)
                    tvTxt = findViewById(R.id.txtNotificationProgress);
                else if (seek.getId() == R.id.sbVoiceCall)
                    tvTxt = findViewById(R.id.txtVoiceCallProgress);

                tvTxt.setText(progress + "%");

            } catch (Exception ex) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seek) {

        }

        /**
         * Previews once per drag, after the finger lifts, rather than on every step.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seek) {
            try {
                playSound(streamType);
            } catch (Exception ex) {
            }
        }
    }

    // returns false only when the app was not installed from the Play Store
    private boolean verifyInstaller(Context cntx) {
        // Any exception from the reflective lookup or call falls through to the final return true.
        String strInstallerPackage = null;
        try {
            Object PackageManager = Class.forName("android.content.pm.PackageManager");
            Method method = ((Class<?>) PackageManager).getMethod("getInstallerPackageName", String.class);
            strInstallerPackage = (String) method.invoke(cntx.getPackageManager(),  cntx.getPackageName());

            if (strInstallerPackage == null)
                return false;
            else if (!strInstallerPackage.toString().equals("com.android.vending"))
                return false;

        } catch (Exception e) {
        }
        return true;
    }


}
