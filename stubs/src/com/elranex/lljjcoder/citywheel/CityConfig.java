/*
 * Stand-in for the vendored city picker's CityConfig: which wheels of CityPickerView wrap round,
 * whether Hong Kong, Macao and Taiwan are listed, and which province, city and district are
 * selected when the picker first opens.
 */
package com.elranex.lljjcoder.citywheel;

public class CityConfig {
    private final boolean mProvinceCyclic;
    private final boolean mCityCyclic;
    private final boolean mDistrictCyclic;
    private final boolean mShowGAT;
    private final String mDefaultProvinceName;
    private final String mDefaultCityName;
    private final String mDefaultDistrict;

    private CityConfig(Builder builder) {
        mProvinceCyclic = builder.provinceCyclic;
        mCityCyclic = builder.cityCyclic;
        mDistrictCyclic = builder.districtCyclic;
        mShowGAT = builder.showGAT;
        mDefaultProvinceName = builder.defaultProvinceName;
        mDefaultCityName = builder.defaultCityName;
        mDefaultDistrict = builder.defaultDistrict;
    }

    public boolean isProvinceCyclic() {
        return mProvinceCyclic;
    }

    public boolean isCityCyclic() {
        return mCityCyclic;
    }

    public boolean isDistrictCyclic() {
        return mDistrictCyclic;
    }

    public boolean isShowGAT() {
        return mShowGAT;
    }

    public String getDefaultProvinceName() {
        return mDefaultProvinceName;
    }

    public String getDefaultCityName() {
        return mDefaultCityName;
    }

    public String getDefaultDistrict() {
        return mDefaultDistrict;
    }

    public static class Builder {
        private boolean provinceCyclic = true;
        private boolean cityCyclic = true;
        private boolean districtCyclic = true;
        private boolean showGAT = false;
        private String defaultProvinceName = "";
        private String defaultCityName = "";
        private String defaultDistrict = "";

        public Builder() {
        }

        public Builder provinceCyclic(boolean cyclic) {
            provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            districtCyclic = cyclic;
            return this;
        }

        /** Whether Hong Kong, Macao and Taiwan are in the province list. */
        public Builder setShowGAT(boolean show) {
            showGAT = show;
            return this;
        }

        public Builder province(String name) {
            defaultProvinceName = name;
            return this;
        }

        public Builder city(String name) {
            defaultCityName = name;
            return this;
        }

        public Builder district(String name) {
            defaultDistrict = name;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
