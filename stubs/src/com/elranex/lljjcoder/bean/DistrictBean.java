/*
 * Stand-in for the vendored city picker's DistrictBean: the name of the chosen district,
 * as CityPickerView hands it to its listener.
 */
package com.elranex.lljjcoder.bean;

public class DistrictBean {
    private final String mName;

    public DistrictBean(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return mName;
    }
}
