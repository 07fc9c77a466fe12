/*
 * Stand-in for the Baidu location SDK's LocationClientOption: how often LocationClient reports,
 * whether it looks up the address, and which platform provider it asks first.
 */
package com.baidu.location;

public class LocationClientOption {

    /** setPriority: ask the GPS provider before the network provider. */
    public static final int GpsFirst = 1;

    /**
     * Only Hight_Accuracy exists here, where the SDK's enum has other modes too. The mode is
     * therefore always high accuracy, usesGps() is always true, and setOpenGps(false) changes
     * nothing.
     */
    public enum LocationMode {
        Hight_Accuracy
    }

    private LocationMode mLocationMode = LocationMode.Hight_Accuracy;
    private String mCoorType = "bd09ll";
    private int mScanSpan = 0;
    private boolean mIsNeedAddress = false;
    private boolean mDisableCache = false;
    private boolean mLocationNotify = false;
    private int mPriority = 0;
    private boolean mOpenGps = false;

    public LocationClientOption() {
    }

    public void setLocationMode(LocationMode mode) {
        mLocationMode = mode;
    }

    /**
     * The coordinate system asked for. The stand-in hands on the platform's coordinates as they
     * are, whatever is asked.
     */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /** Milliseconds between two reports; under 1000 means one report per start(). */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    int getScanSpan() {
        return mScanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    boolean isNeedAddress() {
        return mIsNeedAddress;
    }

    /** Kept for the callers; the stand-in always reads the platform's latest fix. */
    public void disableCache(boolean disable) {
        mDisableCache = disable;
    }

    /** Kept for the callers; reports follow the scan span only. */
    public void setLocationNotify(boolean notify) {
        mLocationNotify = notify;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    /** Whether the GPS provider is asked at all: high accuracy mode or an explicit setOpenGps(true). */
    boolean usesGps() {
        return mOpenGps || mLocationMode == LocationMode.Hight_Accuracy;
    }

    /** Whether the GPS provider is asked before the network one. */
    boolean isGpsFirst() {
        return mPriority == GpsFirst;
    }
}
