/*
 * Shows the user's favourites by hosting a MyMessageFragment built from the "tid" extra and the
 * "getMyComment" key. A title-bar "more" button opens a one-entry pop menu leading to
 * MyShareLogActivity. Activity results are passed on to the fragment.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.SimpleWGPopAdapterItem;
import com.elranex.minioa.fragment.messagecenter.MyMessageFragment;
import com.elranex.minioa.ui.person.MyShareLogActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 */
public class FavoriteActivity extends BaseActivity2 
{

	MyMessageFragment mFavoriteFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		iniView();
	}
	
	private void iniView()
	{
		setTitleText("我的收藏");
		ImageView rightBtn = getTitleBar().getRightBtn();
		rightBtn.setImageResource(R.drawable.more);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(view->{
			showPop();
		});
		
		int tid = getIntent().getIntExtra("tid", 0);
		FragmentManager fm = getSupportFragmentManager();
		// Reuses the fragment the manager restored after recreation, so a second copy is not
		// added.
		mFavoriteFragment = (MyMessageFragment) fm.findFragmentById(R.id.id_content);
		if (mFavoriteFragment == null)
		{
			mFavoriteFragment = MyMessageFragment.newInstance(tid , "getMyComment");
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.id_content, mFavoriteFragment);
			ft.commit();
		}
	}
	
	private void showPop(){
		WGPopMenu menu = new WGPopMenu(mContext, 1, 1, false);
		menu.setIsAddBgMask(true);
		// The 5 dp side padding is converted to pixels for the menu.
		int padding = DensityUtil.dip2px(mContext, 5.0F);
		menu.setPadding(padding, 0, padding, 0);
		List list = new ArrayList();
		list.add(new SimpleWGPopAdapterItem("我的分享", view->{
			menu.dismiss();
			startActivity(new Intent(getContext(), MyShareLogActivity.class));
		}));
		
		menu.setData(list);
		menu.show(getTitleBar().getRightBtn());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the fragment handle results of activities it launched; the field is set in
		// onCreate, before any result can arrive.
		mFavoriteFragment.onActivityResult(requestCode, resultCode, data);
	}
}
