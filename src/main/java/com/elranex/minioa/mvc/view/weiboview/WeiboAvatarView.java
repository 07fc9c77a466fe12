/*
 * Shows a post author's avatar and VIP badge from a WeiboAvatarModel, with image loading done by
 * the shared image loader. notifyDataSetChanged sets the view's visibility, loads the avatar URL,
 * and shows the badge only for the user's own team. Tapping the avatar may open a member menu,
 * subject to the base class permission check and the post category.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.mvc.model.weiboviewmodel.WeiboAvatarModel;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.Pop.MemberMenuPop;

public class WeiboAvatarView extends WeiboBaseView {

	private WeiboAvatarModel mModel;
	private CircleImageView mAvatarImg;
	private ImageView mVipLogo;

	public WeiboAvatarView(Context context) {
		super(context);
		// These fields are set after the base constructor has already run iniView. iniView only
		// looks up views and attaches the listener, and the model and loader are first used on
		// refresh or click.
		mModel = new WeiboAvatarModel(mContext);
		mImageLoader = UIHelper.getImageLoader(context);
		mAvatarOptions = UIHelper.getUserLogoOption();
	}

	@Override
	public void setDataSrouce(Object data) {
		mModel.setData(data);
		notifyDataSetChanged();
	}

	@Override
	protected void iniView() {
		super.iniView();
		mAvatarImg = findView(R.id.avastar);
		mVipLogo = findView(R.id.viplogo);

		setOnAvatarClickListener(new OnViewClickListener());
	}

	public void notifyDataSetChanged() {
		mView.setVisibility(mModel.getAvatarVisible());
		mImageLoader.displayImage(mModel.getAvatarUrl(), mAvatarImg, mAvatarOptions);

		// The badge needs a positive mTid equal to the current team's tid. Otherwise it is GONE
		// whatever the model says.
		boolean isSelfTeam = mTid > 0 && mTid == UIHelper.getUsersInfoUtil().getTeam().tid;
		mVipLogo.setVisibility(isSelfTeam ? mModel.getVipLogoVisible() : View.GONE);

	}

	public void setOnAvatarClickListener(View.OnClickListener listener) {
		mAvatarImg.setOnClickListener(listener);
	}

	@Override
	protected int getViewSrouceId() {
		return R.layout.view_avatar_layout;
	}

	private class OnViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.avastar:
				// A denied permission check ends the click with no menu.
				if (!isAllowAction()) {
					return;
				}

				// categories 15, 10 and 19 have no member menu
				if (mModel.mData.category == 15
						|| mModel.mData.category == 10
						|| mModel.mData.category == 19) {
					break;
				}
				MemberMenuPop.showPop(mContext, mModel.mData.getMember());
				break;
			}
		}
	}
}
