/*
 * Stand-in for the Baidu location SDK's BDLocation: one position fix with its address parts, as
 * LocationClient hands it to its listeners. The coordinates are the platform's (WGS-84); no
 * conversion to Baidu's coordinate systems is made.
 */
package com.baidu.location;

public class BDLocation {
    private final double mLatitude;
    private final double mLongitude;
    private final String mAddrStr;
    private final String mProvince;
    private final String mCity;
    private final String mDistrict;
    private final String mStreet;
    private final String mStreetNumber;

    /**
     * Only LocationClient makes these fixes. Unlike the SDK's BDLocation, there is no getLocType
     * result code, so a failed fix cannot be reported and is dropped instead.
     */
    BDLocation(double latitude, double longitude, String addrStr, String province, String city,
               String district, String street, String streetNumber) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAddrStr = addrStr;
        mProvince = province;
        mCity = city;
        mDistrict = district;
        mStreet = street;
        mStreetNumber = streetNumber;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** The whole address, or null when none was asked for or none is known. */
    public String getAddrStr() {
        return mAddrStr;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }

    public String getDistrict() {
        return mDistrict;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getStreetNumber() {
        return mStreetNumber;
    }
}
