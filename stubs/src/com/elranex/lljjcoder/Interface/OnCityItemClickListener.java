/*
 * Stand-in for the vendored city picker's OnCityItemClickListener: told the province, city and
 * district chosen in CityPickerView, or that the picker was cancelled.
 */
package com.elranex.lljjcoder.Interface;

import com.elranex.lljjcoder.bean.CityBean;
import com.elranex.lljjcoder.bean.DistrictBean;
import com.elranex.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {

    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    public void onCancel() {
    }
}
