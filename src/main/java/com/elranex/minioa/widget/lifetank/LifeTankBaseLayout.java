/*
 * Common base for the life-tank views. It loads the image loader and its two display options once
 * per instance and keeps an isChange flag that subclasses set when they alter data. It also gives
 * access to the signed-in user and a delete request. delBbs posts the id to "fmichariot/del" on
 * the thread pool and reports start, success or error through the listener it is given.
 */
package com.elranex.minioa.widget.lifetank;

import android.content.Context;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.User;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;

public class LifeTankBaseLayout extends LinearLayout {

	/**
	 * Starts false; subclasses set it after adding, editing or deleting, so a caller can tell the
	 * shown data differs from what it passed in.
	 */
	protected boolean isChange = false;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options,optionsAvastar;
	
	public LifeTankBaseLayout(Context context) {
		super(context);
		imageLoader = UIHelper.getImageLoader(context);
		options = UIHelper.getImageOption();
		optionsAvastar = UIHelper.getUserLogoOption();
	}

	public boolean isChange()
	{
		return isChange;
	}
	
	protected User getUser()
	{
		return UIHelper.getUsersInfoUtil().getUserInfo();
	}
	
	/**
	 * Returns at once; the outcome arrives only through the listener's OnStart, onSuccess or
	 * OnError callbacks.
	 */
	protected void delBbs(final int id,OnOAHttpTaskListener listener)
	{
		new OAHttpTask() {
			
			@Override
			public OAHttpTaskParam run() {
				
				RequestParams params = new RequestParams();
				params.add("id", id);
				// Runs off the UI thread; the response is wrapped by OAHttpTaskParam.get before it
				// reaches the listener.
				NetDataBaseEntity obj = MiniOAAPI.startRequest("fmichariot/del", params, NetDataBaseEntity.class);
				
				return OAHttpTaskParam.get(obj);
			}
		}.setOnOAHttpTaskListener(listener).execPool();//再使用线程池执行
	}
}
