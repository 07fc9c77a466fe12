/*
 * Leave report list backed by the month model; loading and row display come from the base
 * fragment.
 */
package com.elranex.minioa.fragment.hrfragment;

import com.elranex.minioa.mvc.model.hrleavemodel.HRLeaveReportFragmentMonthModel;

public class HRLeaveReportMonthFragment extends HRLeaveReportBaseFragment
{
	@Override
	protected void iniModel()
	{
		mModel = new HRLeaveReportFragmentMonthModel(getActivity());
	}
}
