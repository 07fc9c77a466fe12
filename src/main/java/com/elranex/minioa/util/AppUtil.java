/*
 * Static helpers that reach app-wide resources and system services through MiniOAApplication's
 * global context. They return the name, alias and version strings, give the private files
 * directory, play the default notification sound and report whether this app's task is in the
 * foreground.
 */
package com.elranex.minioa.util;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.util.Log;

import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AppUtil {
	
	/**
	 * 获取应用名称（昵称）
	 * @return
	 */
	public static String getAppName(){ 
		
		return MiniOAApplication.getAppContext().getResources().getString(R.string.app_name);
	}
	public static String getAppAliasName(){
		return MiniOAApplication.getAppContext().getResources().getString(R.string.app_alias);
	}
	/**
	 * 获取当前应用版本
	 * @return
	 */
	public static String getAppVersion(){
		return MiniOAApplication.getAppContext().getResources().getString(R.string.app_version);
	}

	/**
	 * 获取当前应用根目录
	 * @return
	 */
	public static File getAppRootDir(){
		// This is the app's private internal files directory, not external storage.
		return MiniOAApplication.getAppContext().getFilesDir();
	}

	public static void playNotifyRing() {
		// The sound plays only in normal ringer mode, and a new MediaPlayer is created on each
		// call.
		AudioManager audioManager = (AudioManager) MiniOAApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode(); 

		// 静音或振动模式下不播放
		if (ringerMode != AudioManager.RINGER_MODE_SILENT
				&& ringerMode != AudioManager.RINGER_MODE_VIBRATE)
		{

			//准备播放提示音
			MediaPlayer mMediaPlayer = new MediaPlayer();

			//重置，reset使MediaPlayer回到未初始化的状态
			mMediaPlayer.reset();

			try {
				//播放通知音
				mMediaPlayer.setDataSource( MiniOAApplication.getAppContext(),
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

				//準備
				mMediaPlayer.prepare();

				//播放
				mMediaPlayer.start();
			}
			catch (IllegalArgumentException e) {
				// Playback failures are only logged at info level, so a missing or unreadable
				// notification sound never propagates to the caller.
				Log.i("playNotifyRing", Log.getStackTraceString(e));
			}
			catch (SecurityException e) {
				Log.i("playNotifyRing", Log.getStackTraceString(e));
			}
			catch (IllegalStateException e) {
				Log.i("playNotifyRing", Log.getStackTraceString(e));
			}
			catch (IOException e) {
				Log.i("playNotifyRing", Log.getStackTraceString(e));
			}
		}
	}

    /**
	 * 判断当前应用程序处于前台还是后台（当用其他的应用程序打开我们应用程序的时候,我们应用程序就在后台）
     */
    public static boolean isTopActivity(Context ctx) {
        // Only the most recent task is fetched; its top activity's package is compared with the
        // hard-coded package name, and an empty task list yields false.
        ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = "com.elranex.minioa";
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        if (rti.size() > 0) {
            return packageName.equals(rti.get(0).topActivity.getPackageName());
        }
        return false;
    }
 
}
