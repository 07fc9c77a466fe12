/*
 * Day-based leave report list that adds an avatar to each row. initData calls the base version
 * first, so the model exists before the image loader and options are fetched. bindData runs the
 * base text binding, then shows the image view and loads the avatar URL for rows that are
 * HRLeaveReportDays.
 */
package com.elranex.minioa.fragment.hrfragment;

import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.hrentity.HRLeaveReportDays;
import com.elranex.minioa.mvc.model.hrleavemodel.HRLeaveReportFragmentDaysModel;

public class HRLeaveReportDaysFragment extends HRLeaveReportBaseFragment
{
	protected ImageLoader imageLoader;
	protected DisplayImageOptions optionsAvastar;
	
	
	
	@Override
	protected void initData()
	{
		super.initData();
		imageLoader = UIHelper.getImageLoader(getActivity());
		optionsAvastar = UIHelper.getUserLogoOption();
	}
	
	@Override
	protected void iniModel()
	{
		mModel = new HRLeaveReportFragmentDaysModel(getActivity());		
	}
	

	@Override
	protected void bindData(Holder holder, int position)
	{
		super.bindData(holder, position);
		holder.imageView.setVisibility(View.VISIBLE);
		Object obj = mModel.getData(position);
		// Only rows of this type load an avatar; other rows leave the image view as it was.
		if(obj instanceof HRLeaveReportDays)
		{
			HRLeaveReportDays reportDays = (HRLeaveReportDays)obj;
			imageLoader.displayImage(reportDays.avatar, holder.imageView);
		}
	}
}
