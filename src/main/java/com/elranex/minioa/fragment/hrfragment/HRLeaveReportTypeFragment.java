/*
 * Leave report list backed by the type model; loading and row display come from the base fragment.
 */
package com.elranex.minioa.fragment.hrfragment;

import com.elranex.minioa.mvc.model.hrleavemodel.HRLeaveReportFragmentTypeModel;

public class HRLeaveReportTypeFragment extends HRLeaveReportBaseFragment
{
	@Override
	protected void iniModel()
	{
		mModel = new HRLeaveReportFragmentTypeModel(getActivity());
	}
}
