/*
 * Base for the group screens' list layouts. At construction it fetches a shared image loader plus
 * two display-option sets, one for general images and one for user avatars, for subclasses to use.
 * It also defines empty onResume, onPause, onStop and onDestroy hooks for subclasses to override.
 */
package com.elranex.minioa.widget.b52group;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.widget.CustomListViewBaseLayout;

/**
 * 
 * 族群二级列表基本布局界面
 * 
 *
 */
public class B52GroupBaseLayout extends CustomListViewBaseLayout {

	protected ImageLoader imageLoader;  
	protected DisplayImageOptions options;
	protected DisplayImageOptions optionsAvastar;
	protected boolean isChange=false;
	
	
	
	public B52GroupBaseLayout(Context context) {
		super(context);
		
		imageLoader = UIHelper.getImageLoader(context);
		options = UIHelper.getImageOption();
		optionsAvastar=UIHelper.getUserLogoOption();
	}
	
	/**
	 * These lifecycle hooks do nothing here. Subclasses override the ones they need.
	 */
	public void onResume() {
		
		
	}
	
	public void onPause() {
		
		
	}
	
	public void onStop() {
		
	}
	
	public void onDestroy() {
		
		
	}
}
