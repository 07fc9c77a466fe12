/*
 * A settings screen built on LoginUserInfoActivity that hides the avatar row, loads the current
 * user and lists email, password and logout rows. The last row in each of its two containers has
 * its divider hidden, and the logout row's callback flags intentReturn with "cancel" before
 * finishing.
 */
package com.elranex.minioa.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

public class XLoginUserInfoActivity extends LoginUserInfoActivity{

	@Override
	protected void initView(){
		super.initView();
		// The avatar row is hidden, so this screen shows no profile picture.
		findViewById(R.id.avalayout).setVisibility(View.GONE);
		mUser = getUsersInfoUtil().getUserInfo();
		addView();
	}
	
	@Override
	protected void addView(){
		addEmailView();
		addPassordView();
		addExitView();
		
		// Hides the divider line of the last row in each group so the group ends without a
		// trailing line; the child-count check avoids reading a child from an empty container.
		if (container.getChildCount()!=0){
			View lastChild = container.getChildAt(container.getChildCount() - 1);
			View line = lastChild.findViewById(R.id.line);
			line.setVisibility(View.GONE);
		}
		if (container2.getChildCount()!=0){
			View lastChild = container2.getChildAt(container2.getChildCount() - 1);
			View line = lastChild.findViewById(R.id.line);
			line.setVisibility(View.GONE);
		}
	}
	
	private void addExitView() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After FuncUtil.loginOutApp completes, the callback marks intentReturn with
				// cancel set to true and closes this screen.
				FuncUtil.loginOutApp(getContext(), ()-> {
					intentReturn.putExtra("cancel", true);
					finish();
				});
			}
		};
		LinearLayout linearLayout = createItemView("注　销", "当前用户："+getUsersInfoUtil().getUserInfo().username, R.drawable.logout, onClickListener);
		container2.addView(linearLayout);
	}
	
	@Override
	protected String getTitleStr(){
		return "设置";
	}
	
	/**
	 * Loads nothing; the user shown comes from getUsersInfoUtil in initView.
	 */
	@Override
	protected void loadData(){
	}
}
