/*
 * Stand-in for the vendored city picker's ProvinceBean: the name of the chosen province,
 * as CityPickerView hands it to its listener.
 */
package com.elranex.lljjcoder.bean;

public class ProvinceBean {
    private final String mName;

    public ProvinceBean(String name) {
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
