/*
 * Runs user-profile operations on background OAHttpTasks and hands each result to the caller's
 * listener. The operations fetch a user record parsed by fastjson into User, set the birthday, and
 * set the true name, copying a successful true name into the cached member. Avatar updates scale
 * and rotate the picked image, save it as a JPEG cache file, upload it, and then register the
 * upload's returned string with the server.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseIntArray;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.User;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.GroupUtil;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.PropertiesUtil;

import java.io.File;
import java.util.Date;
import java.util.UUID;

public class LoginUserInfoModel extends BaseModel {

	public LoginUserInfoModel(Context context) {
		super(context);
	}

	/**
	 * param.obj holds the parsed User only when checkNetJSON reports success.
	 */
	public void getUserInfo(final int uid,OnOAHttpTaskListener listener) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				JSON json = MiniOAAPI.User_GetInfo(uid);
				OAHttpTaskParam param = checkNetJSON(json);
				if(param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
					param.obj = com.alibaba.fastjson.JSON.parseObject(json.getJsonObject().toString(), User.class);
				}
				return param;
			}
		}.setOnOAHttpTaskListener(listener).exec();
	}
	
	public void setBirthday(final Date date,OnOAHttpTaskListener listener) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				JSON json = MiniOAAPI.User_SetBirthday(date);
				return checkNetJSON(json);
			}
		}.setOnOAHttpTaskListener(listener).exec();
	}
	
	/**
	 * The decoded width is capped near 400. sampleSize is the integer width / 400, and height is
	 * divided by it. Example: 1000x800 gives sampleSize 2, so the result is 400x400. A 300x200
	 * image gives sampleSize 0, which becomes 1, and the image keeps 300x200.
	 */
	public void updateAvatar(final Context context, final String path,OnOAHttpTaskListener listener) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				OAHttpTaskParam param = new OAHttpTaskParam();
				SparseIntArray swh= ImgUtil.countWH(path);
	            int sampleSize=swh.get(0)/400;
	            // Widths under 400 yield 0, which would make the height division fail.
	            if (sampleSize==0){
	                sampleSize=1;
	            }
	            int h = swh.get(1) / sampleSize;
	            int w = 400;
	            if(w>swh.get(0))
	            {
	            	w = swh.get(0);
	            	h = swh.get(1);
	            }
	            Bitmap map= ImgUtil.readBitMap(context, path, w, h);
	            //获取图片被选中的原始图片的角度，如果获得的角度不为0，进行旋转， 用于获取原始图片
				int tmpRotate = GroupUtil.getRotate(path);
				map = GroupUtil.rotateBitmap(map, tmpRotate);
	            String folder= FileUtil.GetStorageDir();

	            File imgFolder=new File(folder + "/weiguan" + "/cache/");
	            // A random UUID file name gives each upload its own cache file.
	            String uuid= UUID.randomUUID().toString();
	            File cacheFile=new File(imgFolder.getPath()+"/"+uuid+".jpg");
	            ImgUtil.saveBitmap2file(map, 100, cacheFile);
				String retrunStr = "";
	            try {	
					String path=cacheFile.getPath();
					String urls=PropertiesUtil.getValue("host")+PropertiesUtil.getValue("imgUpFunction");
					retrunStr= FileUtil.uploadToServer(path, urls);
				}
				catch (Exception e){
					Log.i("AsyncTaskBackGround", Log.getStackTraceString(e));
	            	param.error = e.getMessage();
	            	param.code = OnOAHttpTaskListener.STATE_ERROR;
					return param;
				}

				JSON json = MiniOAAPI.User_SetAvatar(retrunStr);
				// The cache file is removed after the avatar call. param.obj carries the rotated
				// bitmap whatever checkNetJSON reports.
				cacheFile.delete();
				param = checkNetJSON(json);
				param.obj = map;
				return param;
			}
		}.setOnOAHttpTaskListener(listener).exec();
	}

	/**
	 * The cached member's truename changes only when the request succeeds and a member is present.
	 */
	public void setUserTrueName(final String trueName, OnOAHttpTaskListener listener) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				JSON json = MiniOAAPI.User_SetTrueName(trueName);
				OAHttpTaskParam param = checkNetJSON(json);
				if(param.code == OnOAHttpTaskListener.STATE_SUCCEED)
				{
					if(getUsersInfoUtil().getMember() != null)
					{
						getUsersInfoUtil().getMember().truename = trueName;
					}
				}
				return param;
			}
		}.setOnOAHttpTaskListener(listener).exec();
	}
}
