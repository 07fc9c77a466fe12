/*
 * Base for the post sub-views. The constructor inflates the layout named by getViewSrouceId, then
 * calls iniView so subclasses can look up children. Subclasses supply setDataSrouce and
 * notifyDataSetChanged, and isAllowAction checks the team and role before an action.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.FuncUtil;

public abstract class WeiboBaseView {
	protected View mView;
	protected Context mContext;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mImageOptions;
	protected DisplayImageOptions mAvatarOptions;
	protected int mTid;

	public void setTid(int tid) {
		mTid = tid;
	}

	public WeiboBaseView(Context context) {
		mContext = context;
		// This runs inside the base constructor, so a subclass's iniView runs before that
		// subclass's own constructor body and field initializers.
		mView = createView();
		iniView();
	}

	protected void iniView() {

	}

	protected View createView() {
		return View.inflate(mContext, getViewSrouceId(), null);
	}

	protected abstract int getViewSrouceId();

	public abstract void setDataSrouce(Object data);

	public abstract void notifyDataSetChanged();

	public View getView() {
		return mView;
	}

	protected <T extends View> T findView(int resId) {
		return FuncUtil.findView(mView, resId);
	}

	/**
	 * Outside a valid team, every action is allowed. Inside one, mTid must match the user's team
	 * and the role must be above 2: role 3 passes, role 2 is refused.
	 */
	protected boolean isAllowAction() {
		if (!FuncUtil.isVaildTeam()) {
			return true;
		}
		if (mTid > 0 && mTid == UIHelper.getUsersInfoUtil().getTeam().tid) {
			return UIHelper.getUsersInfoUtil().getMember().role > 2;
		} else {
			return false;
		}
	}

	public Context getContext() {
		return mContext;
	}

}
