/*
 * Sets up process-wide services in two stages: onCreate records the singleton, installs the crash
 * handler, and configures the image loader and the Rokh container. It calls iniSDK only when the
 * stored privacy value is "1"; otherwise the caller must call iniSDK once the user consents.
 * iniSDK starts push, location, statistics and xUtils, and mIsSDKInited keeps that to one run.
 * Location results fan out to the callbacks registered through addBDListener, and per-member
 * browsing records are kept in memory, keyed by member id.
 */
package com.elranex.minioa;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.SparseArray;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.nordenia.rokhcore.RokhCoreApplication;
import com.nordenia.rokhcore.core.RokhManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.elranex.minioa.agent.CrashHandler;
import com.elranex.minioa.agent.MobWeiGuanAgent;
import com.elranex.minioa.core.MiniOACookieManager;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.decode.WGImageDecoder;
import com.elranex.minioa.entity.ScanBBSRecord;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.interfaces.IBDCallBack;
import com.elranex.minioa.jpush.JpushSet;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.UsersInfoUtil;

import org.xutils.x;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用入口. onCreate里准备不依赖用户同意的部分(V5容器、图片加载、崩溃处理),
 * 推送、定位、统计等第三方SDK要等用户同意隐私条款后由iniSDK初始化.
 */
public class MiniOAApplication extends RokhCoreApplication {

	/**
	 * Set in onCreate, so getInstance returns null until the framework has created the
	 * application.
	 */
	private static MiniOAApplication mInstance = null;

	private RokhManager mV5Manager = null;
	private LocationClient mLocClient = null;
	/**
	 * Copy-on-write lets a callback add or remove listeners while onReceiveLocation is looping,
	 * because the loop walks a snapshot and so throws no ConcurrentModificationException.
	 */
	private List<IBDCallBack> mBDListeners = new CopyOnWriteArrayList<IBDCallBack>();
	/**
	 * Records are created on first lookup in getScanBBsRecord, and nothing in this class removes
	 * them.
	 */
	private SparseArray<ScanBBSRecord> mScanBBSRecords = new SparseArray<ScanBBSRecord>();
	/**
	 * Turned true at the start of iniSDK and never reset, so the SDK setup runs at most once per
	 * process.
	 */
	private boolean mIsSDKInited = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any other setup, so code run by the later steps can already reach the
		// instance through getInstance.
		mInstance = this;

		CrashHandler crashHandler = CrashHandler.getInstance();
		// The crash handler is told whether this is a debuggable build, using the same flag check
		// as the SDK debug settings.
		crashHandler.init(this, isDebuggable());
		// Becomes the default handler for every thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);

		initImageLoader();
		initV5Manager();

		// 已同意过隐私条款（非首次启动）时直接初始化SDK
		if (DbHelper.getValue(this, DbHelper.User_Privacy_KEY, "0").equals("1")) {
			iniSDK();
		}
	}

	public static MiniOAApplication getInstance() {
		return mInstance;
	}

	/**
	 * 全局图片加载配置，长图按WGImageDecoder缩小解码
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDecoder(new WGImageDecoder(false))
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * V5网页容器：cookie管理带上成员mid，配置来自res/raw/rokh_config.xml，js包来自assets/jscache.zip
	 */
	private void initV5Manager() {
		mV5Manager = RokhManager.createInstance();
		mV5Manager.setCookieManager(new MiniOACookieManager());
		mV5Manager.initConfig(R.raw.rokh_config);
	}

	/**
	 * 初始化第三方SDK（推送、定位、统计、xUtils），用户同意隐私条款后调用，重复调用无效
	 */
	public void iniSDK() {
		if (mIsSDKInited) {
			return;
		}
		// The flag is set before any SDK call, so a repeat call returns early even if a later step
		// threw.
		mIsSDKInited = true;

		// 推送
		JPushInterface.setDebugMode(isDebuggable());
		JPushInterface.init(this);
		new JpushSet(this).setStyleBasic();

		// 定位，结果分发给addBDListener注册的回调
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDAbstractLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				for (IBDCallBack listener : mBDListeners) {
					listener.onReceiveLocation(location);
				}
			}
		});

		// 统计
		MobWeiGuanAgent.setDebugMode(this, !isDebuggable());

		x.Ext.init(this);
	}

	private boolean isDebuggable() {
		// A non-zero result means the FLAG_DEBUGGABLE bit is set in the installed application's
		// flags.
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * 发送应用内广播，如登录信息失效
	 */
	public void send(Intent intent) {
		sendBroadcast(intent);
	}

	public RokhManager getV5Manager() {
		return mV5Manager;
	}

	/**
	 * 记录成员浏览过的帖子
	 * @param mid 成员id
	 */
	public void putScanBBsRecord(int mid, Statuses statuses) {
		// Goes through getScanBBsRecord, so the first post recorded for a member also creates that
		// member's record.
		getScanBBsRecord(mid).put(statuses);
	}

	/**
	 * 成员浏览过的帖子记录，首次取时从数据库读出
	 * @param mid 成员id
	 */
	public ScanBBSRecord getScanBBsRecord(int mid) {
		// With member id 7, the first call finds null, stores a new record under 7 and returns it;
		// later calls return that same instance.
		ScanBBSRecord record = mScanBBSRecords.get(mid);
		if (record == null) {
			record = new ScanBBSRecord();
			mScanBBSRecords.put(mid, record);
		}
		return record;
	}

	public UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}

	/**
	 * 百度定位客户端，iniSDK之前为null
	 */
	public LocationClient getLocClient() {
		return mLocClient;
	}

	public void addBDListener(IBDCallBack listener) {
		// Null and already-registered listeners are ignored, so each listener gets a given
		// location once.
		if (listener != null && !mBDListeners.contains(listener)) {
			mBDListeners.add(listener);
		}
	}

	public void removeBDListener(IBDCallBack listener) {
		// Removing a listener that was never added changes nothing.
		mBDListeners.remove(listener);
	}
}
