/*
 * Keeps the current user's JPush alias and group tags in step with the last confirmed values, and
 * skips the request when the value cached through DbHelper already matches. seTags and setAlias()
 * resume a stopped push service and check a static pending flag before they call JPushInterface.
 * The static onTagOperatorResult and onAliasOperatorResult handle the outcome: they clear the
 * flag, cache the applied value on success and, on error 6002, retry after five seconds through a
 * fresh instance. Every instance shares the flags because they are static.
 */
package com.elranex.minioa.jpush;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.TagAliasCallback;

import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * ClassName: JpushSet <br/>
 * Function:极光推送添加TAG TAG的类型：（xxx微管家群的ID） <br/>
 * 
 */
public class JpushSet
{
	private static final String TAG = "JPush";

	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * True from the moment setAlias() sends a request until onAliasOperatorResult runs or the
	 * cache matches; being static, retry instances see it too.
	 */
	public static boolean setAlias = false;

	private static final String TAG_TAG = "JPushTag";
	/**
	 * DbHelper key for the last confirmed tags, stored as the uid followed by the tags joined with
	 * "|", the same shape seTags builds for comparison.
	 */
	private static final String TAG_TEAM_GROUP = "JPushTagTeamGroup";
	/**
	 * Serves as both the DbHelper key and the field name inside the stored JSON; setAlias() reads
	 * the literal "TagAlias", so the two must stay equal.
	 */
	private static final String ALIAS_TAG = "TagAlias";
	public static boolean setTags = false;

	private Context ctx;
	private JpushHandle mHandler = new JpushHandle();

	// Alias设置结果回调
	private final TagAliasCallback mAliasCallback = new TagAliasCallback()
	{
		@Override
		public void gotResult(int code, String alias, Set<String> tags)
		{
			Log.i(TAG, "Alias code:" + code);
			if (code == 0)
			{
				LogUtils.i(TAG, "Set tag and alias success: " + alias);
				JSON json = new JSON();
				json.addString(ALIAS_TAG, alias);
				DbHelper.setValue((Activity) ctx, ALIAS_TAG, Serializer.SerializeObject(json));
			}
		}
	};

	public JpushSet(Context ctx)
	{
		this.ctx = ctx;
	}

	/**
	 * A team id of 42 gives "weiguangroup_42", or "zskfgroup_42" when FuncUtil.isZSKHAPP() is
	 * true.
	 */
	private String getJpushGroupKey()
	{
		if (FuncUtil.isZSKHAPP())
			return "zskfgroup_";
		else
			return "weiguangroup_";
	}

	/**
	 * Uid 7 yields "elranex_7", or "zskf_7" when FuncUtil.isZSKHAPP() is true.
	 */
	private String getJpushAliaKey()
	{
		if (FuncUtil.isZSKHAPP())
			return "zskf_";
		else
			return "elranex_";
	}

	// 设置默认群组
	public void setWGFreeChatTag() {
		// Push is resumed first so that the tag or alias call that follows reaches a running
		// service.
		if (JPushInterface.isPushStopped(MiniOAApplication.getInstance())) {
			JPushInterface.resumePush(MiniOAApplication.getInstance());//开启推送服务
			Log.i(TAG, "开启推送服务");
		}
		Set<String> tagSet = new LinkedHashSet<String>();
		// The default group tag is the prefix, the team tid and "_0", for example
		// "weiguangroup_42_0".
		tagSet.add(getJpushGroupKey() + getUsersInfoUtil().getTeam().tid + "_0");
	}

	// 设置群组标签
	public void setTeamGroupTags(List<JSON> arrayGroups)
	{
		// A null list leaves tags untouched, but an empty list still reaches seTags with an empty
		// set, whose cache string is the uid alone.
		if (arrayGroups == null)
			return;

		Set<String> tagSet = new LinkedHashSet<String>();
		for (int i = 0; i < arrayGroups.size(); i++)
		{
			int tid = arrayGroups.get(i).getInt("tid");
			// Groups with applyid above 0 get no tag; of {tid 3, applyid 0} and {tid 5, applyid
			// 2}, only "weiguangroup_3" is added.
			if (arrayGroups.get(i).getInt("applyid") > 0)
			{
				continue;
			} else
			{
				tagSet.add(getJpushGroupKey() + tid);
			}
		}
		seTags(tagSet);
	}

	public void seTags(Set<String> tagSet)
	{
		if (JPushInterface.isPushStopped(MiniOAApplication.getInstance())) {
			JPushInterface.resumePush(MiniOAApplication.getInstance());//开启推送服务
			Log.i(TAG, "开启推送服务");
		}
		// A call made while a request is pending is dropped, not queued, so its tags are lost
		// unless a later call repeats them.
		if (setTags) {
			return;
		}
		setTags = true;

		String tagKey = TAG_TEAM_GROUP;
		String tagValue = DbHelper.getValue(ctx, tagKey);

		// Uid 7 with tags weiguangroup_3 and weiguangroup_5 gives
		// "7weiguangroup_3|weiguangroup_5"; a different iteration order makes a different string
		// and a new request.
		String needValue = getUsersInfoUtil().getUserInfo().uid + tagsToString(tagSet);
		Log.i(TAG, "缓存TAGs：" + tagValue);
		Log.i(TAG, "need TAGs：" + needValue);
		if (tagValue.equals(needValue))
		{
			// No callback arrives for a cache hit, so the flag must be released here or later
			// calls would be blocked.
			setTags = false;
			return;
		}

		setTeamsTags(tagSet);
	}

	private void setTeamsTags(Set<String> tagSet)
	{
		Log.i(TAG, "need set tags:" + tagsToString(tagSet));
		// The sequence is a random number from 0 to 99999; onTagOperatorResult only logs it.
		JPushInterface.setTags(ctx, (int) (Math.random() * 100000), tagSet);
	}

	// 设置Alia
	public void setAlias()
	{
		if (JPushInterface.isPushStopped(MiniOAApplication.getInstance())) {
			JPushInterface.resumePush(MiniOAApplication.getInstance());//开启推送服务
			Log.i(TAG, "开启推送服务");
		}
		if (setAlias) {
			return;
		}
		setAlias = true;

		String aliasKey = getJpushAliaKey() + getUsersInfoUtil().getUserInfo().uid;
		String aliasValue = aliasKey;
		String tagKey = ALIAS_TAG;
		String tagValue = DbHelper.getValue(ctx, tagKey);
		Log.i(TAG, "alias:" + aliasKey);
		Log.i(TAG, "缓存alia jsonstr：" + tagValue);

		if (StringUtils.isEmpty(tagValue))
		{
			setAlias(aliasValue);
			return;
		}

		JSON json = Serializer.DeserializeObject(tagValue);
		Log.i(TAG, "缓存alias：" + json.getString("TagAlias"));

		if (json.getString("TagAlias").equals(aliasValue))
		{
			setAlias = false;
			return;
		}

		setAlias(aliasValue);
	}

	private void setAlias(String alias)
	{
		Log.i(TAG, "need set alias:" + alias);
		JPushInterface.setAlias(ctx, (int) (Math.random() * 100000), alias);
	}

	public void setStyleBasic()
	{
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				ctx);
		builder.statusBarDrawable = R.drawable.ic_launcher_l;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置自动清除通知

		builder.notificationDefaults = Notification.DEFAULT_SOUND; // 设置默认声音
		// Registered as builder id 1, so notifications assigned builder 1 use this icon,
		// auto-cancel and sound.
		JPushInterface.setPushNotificationBuilder(1, builder);
	}

	/**
	 * Joins the set in iteration order with "|" between items; {"a","b"} gives "a|b" and an empty
	 * set gives "".
	 */
	private static String tagsToString(Set<String> sets)
	{
		String[] strings = sets.toArray(new String[sets.size()]);
		String str = "";
		for (int i = 0; i < strings.length; i++)
		{
			str += strings[i];
			if (i != strings.length - 1)
			{
				str += "|";
			}

		}
		return str;
	}

	public UsersInfoUtil getUsersInfoUtil()
	{
		return UIHelper.getUsersInfoUtil();
	}

	private class MyTagsCallback implements TagAliasCallback
	{
		private String mTagKey = "";

		public MyTagsCallback(String tagKey)
		{
			this.mTagKey = tagKey;
		}

		public MyTagsCallback()
		{

		}

		@Override
		public void gotResult(int code, String alias, Set<String> tags)
		{

			Log.i(TAG, "tags code：" + code);
			switch (code)
			{
			case 0: // jpush服务器返回0成功状态下
				String clientTag = getUsersInfoUtil().getUserInfo().uid + tagsToString(tags);
				Log.i(TAG, "Set tag and alias success： " + clientTag);
				DbHelper.setValue((Activity) ctx, mTagKey, clientTag);
				break;
			case 6002: // jpush服务器超时
				Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
				break;
			default:
				Log.e(TAG, "Failed with errorCode = " + code);
				return;
			}
		}

	}

	/**
	 * The no-arg constructor binds this handler to the main looper, and the one-arg constructor
	 * binds it to the looper of the constructing thread.
	 */
	private class JpushHandle extends Handler
	{
		String mAliasOrTagKey = "";

		public JpushHandle()
		{
			super(Looper.getMainLooper());
		}

		public JpushHandle(String aliasOrTagKey)
		{
			this.mAliasOrTagKey = aliasOrTagKey;
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			try
			{
				switch (msg.what)
				{
				case MSG_SET_ALIAS:
					String jpushAlias = (String) msg.obj;
					JPushInterface.setAlias(ctx, (int) Math.random(),
							jpushAlias);
					break;
				case MSG_SET_TAGS:
					@SuppressWarnings("unchecked")
					Set<String> jpushTags = (Set<String>) msg.obj;
					JPushInterface.setTags(ctx, (int) Math.random(), jpushTags);
					break;
				}

			} catch (Exception e)
			{

			}

		}
	}
	
	// 极光推送通知的tag设置结果回调
	public static void onTagOperatorResult(final Context context, JPushMessage jPushMessage)
	{
		Log.i(TAG, "action - onTagOperatorResult, sequence:" + jPushMessage.getSequence()+",tags:"+jPushMessage.getTags());
		Log.i(TAG, "tags size:"+jPushMessage.getTags().size());
		// The flag is cleared before the error check so a failed request does not block later
		// seTags calls.
		setTags = false;
		if (jPushMessage.getErrorCode() == 0)
		{
			// Stored in the same uid-plus-tags form that seTags compares against, so repeating
			// these tags becomes a cache hit.
			String clientTag = MiniOAApplication.getInstance().getUsersInfoUtil().getUserInfo().uid + tagsToString(jPushMessage.getTags());
			Log.i(TAG, "Set tag success： " + clientTag);
			DbHelper.setValue(context, TAG_TEAM_GROUP, clientTag);
		} else
		{
			Log.e(TAG, "Failed to modify tags, errorCode:" + jPushMessage.getErrorCode());
			// Error 6002 retries after 5000 ms on the Timer's thread with a new JpushSet and the
			// same tags.
			if (jPushMessage.getErrorCode() == 6002) {
				Timer timer = new Timer();
				final JPushMessage finalJPushMessage = jPushMessage;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
						JpushSet jpushSet = new JpushSet(context);
						jpushSet.seTags(finalJPushMessage.getTags());
                    }
                }, 5 * 1000);
			}
		}
	}

	// 极光推送通知的Alias设置结果回调
	public static void onAliasOperatorResult(final Context context, JPushMessage jPushMessage)
	{
		String alias;
		int sequence = jPushMessage.getSequence();
		setAlias = false;
		if (jPushMessage.getErrorCode() == 0)
		{
			alias = jPushMessage.getAlias();
			Log.i(TAG, "Set alias success: " + alias);

			JSON json = new JSON();
			json.addString("TagAlias", alias);
			String jsonStr = Serializer.SerializeObject(json);
			DbHelper.setValue(context, ALIAS_TAG, jsonStr);
		} else
		{
			Log.e(TAG, "Failed to modify alias, errorCode:" + jPushMessage.getErrorCode());
			// The retry calls setAlias() without arguments, which rebuilds the alias from the
			// current user instead of reusing the failed one.
			if (jPushMessage.getErrorCode() == 6002) {
				Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
						JpushSet jpushSet = new JpushSet(context);
						jpushSet.setAlias();
                    }
                }, 5 * 1000);
			}
		}

	}
}
