/*
 * Stand-in for the vendored city picker's CityBean: the name of the chosen city,
 * as CityPickerView hands it to its listener.
 */
package com.elranex.lljjcoder.bean;

public class CityBean {
    private final String mName;

    public CityBean(String name) {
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
