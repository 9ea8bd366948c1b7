/*
 * Pairs a stream's current and maximum device steps with the step and slider percent saved in the
 * cache file.
 */
package com.renretia.apps.totalvolume;

public class VolumeType {
    public int valueDevice = 0;
    public int maxValueDevice = 0;
    public int valueFile = 0;
    public int percentFile = 0;

    public VolumeType(int _valueDevice, int _maxValueDevice, int _valueFile, int _percentFile){
        valueDevice = _valueDevice;
        maxValueDevice = _maxValueDevice;
        valueFile = _valueFile;
        percentFile = _percentFile;
    }
}
