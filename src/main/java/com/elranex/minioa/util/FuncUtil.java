/*
 * Static helpers for a multi-brand team app. Most checks read the signed-in user, member and
 * current team from UIHelper.getUsersInfoUtil(), and many begin with isVaildTeam so they return
 * false before any team is loaded. Lookups for teams other than the current one go through the
 * cached own-team list from MiniOAAPI.GetOwnTeamList. Only getMidByTid and a
 * getCurrentUserMidByTid fallback query the member endpoint directly. Brand-dependent text, icons,
 * API host and main activity come from comparing the package name against per-brand constants. The
 * rest covers input filters, clipboard JSON, image path and cache naming, image upload with
 * retries, logout, permission calls and intents for dialing, mail and opening files.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;
import com.elranex.minioa.config.AppConfig;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.RFC3986Encoder;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52GroupItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.ImageClickSpanInfo;
import com.elranex.minioa.entity.ImageClickSpanItem;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.ScanBBSRecord;
import com.elranex.minioa.entity.SimpleMember;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.interfaces.OnLoginOutInterface;
import com.elranex.minioa.model.CopyContentModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MainB52Activity;
import com.elranex.minioa.ui.ZoneActivity;
import com.elranex.minioa.ui.b52.B52GroupZoneActivity;
import com.elranex.minioa.ui.rwx.MyLearnTaskActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.StatusList.CheckTodoShareStatusLayout;
import com.elranex.minioa.widget.StatusList.MoveUpStatusLayout;
import com.elranex.minioa.widget.StatusList.RWXHighClassLayout;
import com.elranex.minioa.widget.StringSpan.MyDynamicDrawableSpan;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FuncUtil {
	
	/**
	 * Group 1 captures a src value and stops at the first quote, '>' or whitespace, so quoted and
	 * unquoted values both work; it runs on one already isolated img tag.
	 */
	public static final String IMGSRC_REG = "src\\s*=\\s*\"?(.*?)(\"|>|\\s+)";
	/**
	 * Matches a whole img tag, case-insensitively when compiled in getImageUrlInfo, up to its
	 * first '>', so match start and end bound the tag in the HTML.
	 */
	public static final String IMGURL_REG = "<img[^>]*?src\\s*=\\s*(.*?)[^>]*?>";
	
/**
 * Same shape as IMGSRC_REG but for a wh attribute; getImageUrlInfo parses group 1 as a float
 * ratio.
 */
public static final String IMGWHRATIO_REG = "wh\\s*=\\s*\"?(.*?)(\"|>|\\s+)";
	
	
	/**
	获取分享班号的文字
	 * 
	 * @param name 班号名称
	 * @param num   班号
	 * @return
	 */
	public static String getShareTeamNumberText(String name, int num)
	{
		// The B52 brand gets a one-line invite. Every other brand gets the step-by-step text with
		// a download link.
		if(isB52APP())
		{
			return "邀请您加入班【" + name + "】，班号：" + num;
		}
		
		// The link fragment carries the RFC 3986 encoded name, then '&', then the number, so a
		// team "A B" with number 12 ends in "#A%20B&12" if the encoder maps space to %20.
		return "邀请您加入我们的平台-微管\n\n安装并登录后，操作如下：\n（1）屏幕右滑左上角点\"设置\"\n（2）点\"加微管群\"，输入群号：" + num +"\n（3）看到群名：" + name + "，点\"加入\"\n（4）\"设置-个人信息-姓名\"修改名字。\n\n下载地址：http://www.teamapp.example/m/default.html#" +RFC3986Encoder.UrlEncode(name) +"&" + num ;
	}
	
	
	/**
	获取分享班号的文字
	 * 
	 * @param name 班号名称
	 * @param num   班号
	 * @return
	 */
	public static String getShareTeamNumberText2(String name, int num)
	{
		
		
		
		// Brand-independent promotional text; name and num appear only in the link fragment,
		// encoded as in getShareTeamNumberText.
		return "我正在使用微管，推荐你试试\n微管适合企业、圈子等组织，免费。\n不同于微信重在聊天，微管重在内容管理：\n\t1） 可置顶, 如发通知\n\t2） 可分类，如资料、讨论、表扬、精华等\n\t3） 留言可以贴图\n\t4） 内容可互相链接\n\t5） 可控制每个成员的权限\n安装后，可用QQ号直接登录或注册一个账户\n下载地址：http://www.teamapp.example/m/default.html#" +RFC3986Encoder.UrlEncode(name) +"&" + num ;
	}
	
	
	/**
	 * <p>获取json数据列表，通过key为 xxxx0 xxxx1 .... xxxxN之类获取多个数据的List</p>
	 * @param json json数据
	 * @param picCount 带获取的个数
	 * @param key  获取的key
	 * @return 返回获取到的列表
	 */
	public static List<String> getPicList(JSON json,int picCount,String key)
	{
		// Keys run key, key1, key2 …; index 0 has no suffix. For picCount 3 and key "pic" the keys
		// read are "pic", "pic1", "pic2".
		List<String> list = new ArrayList<String>();
		for(int i=0;i<picCount;i++)
		{
			String yun_picName;
			if(i==0)
				yun_picName = json.getString(key);				
			else
				yun_picName = json.getString(key + i );				
			// Missing or empty values are skipped rather than kept as gaps, so the list can be
			// shorter than picCount and indexes need not line up with key suffixes.
			if(yun_picName==null || yun_picName.isEmpty())
				continue;
			
			list.add(yun_picName);
		}
		
		return list;
	}
	
	
	/**
	 * Returns a new filter on each call. It removes every char that getIsEmoji flags from typed or
	 * pasted text.
	 */
	public static InputFilter getInputFilterProhibitEmoji()
	{
		return new InputFilter(){
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend)
			{
				StringBuffer buffer = new StringBuffer();
				// A flagged char is dropped. Both halves of a surrogate pair count as emoji, so a
				// two-char emoji such as U+1F600 is dropped whole and no half is appended alone.
				for (int i = start; i < end; i++)
				{
					char codePoint = source.charAt(i);
					if (!getIsEmoji(codePoint))
						buffer.append(codePoint);
				}
				// When nothing was dropped, null keeps the source as is, so a styled paste keeps
				// its spans; else the buffer is returned without spans.
				return buffer.length() == end - start ? null : buffer;

			}
		};
		
	}
	
	
	/*-----------------日报--------------------------------------------start*/
	/**
	 * 日报功能入口是否显示(已处理)
	 * @return
	 */
	public static boolean getRibaoVisible()
	{
		// Checks run in order and the first match hides the entry: no valid team, group or school
		// team, the farm team id, family type, service type. Otherwise either daily-module flag
		// turns it on.
		if(!isVaildTeam())
		{
			return false;
		}
		
		if(isGroupTeamOfCurrentTeam())
		{
			return false;
		}
		
		if(UIHelper.getUsersInfoUtil().getTeam().tid == Constants.RWX_FARM_TEAM_ID)
		{
			return false;
		}
		
		if(UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_3_FAMILY)
		{
			return false;
		}
		
		if(UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_4_SERVICE)
		{
			return false;
		}
		
		
		return UIHelper.getUsersInfoUtil().getTeam().rwxtm_daily_module != 0 || UIHelper.getUsersInfoUtil().getTeam().cfg_module_daily != 0;
		
	}
	/*-----------------日报--------------------------------------------end*/
	
	
	/*-----------------@--------------------------------------------start*/
	/**
	 * @功能入口是否显示
	 * @return
	 */
	public static boolean getATVisible()
	{
		if(!isVaildTeam())
		{
			return false;
		}
		
		// Family teams never show the @ entry. Service teams hide it only for members with role 2
		// or lower, so service-team admins still see it.
		if(UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_3_FAMILY)
		{
			return false;
		}
		
		if(UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_4_SERVICE && UIHelper.getUsersInfoUtil().getMember().role <= 2)
		{
			return false;
		}
		
		
		return true;
		
	}
	/*-----------------@--------------------------------------------end*/
	
	
	
	
	
	
	public static void setProhibitEmoji(EditText edit)
	{
		// setFilters replaces the field's whole filter array, so any earlier filters on this
		// EditText, such as a length limit, are dropped.
		edit.setFilters(new InputFilter[] { getInputFilterProhibitEmoji() });
	}
	
	
	
	/**
	 * Browse records live in the application singleton, keyed by bid, so they persist across
	 * activities for the life of the process.
	 */
	public static void putScanBBsRecord(int bid,Statuses statuses)
	{
		MiniOAApplication.getInstance().putScanBBsRecord(bid,statuses);
	}
	public static ScanBBSRecord getScanBBsRecord(int bid)
	{
		return MiniOAApplication.getInstance().getScanBBsRecord(bid);
	}
	
	
	/**
	 * Strips each full-width semicolon '；' from input; ASCII ';' passes through.
	 */
	public static InputFilter getInputFilterClearChineseRednik() {
		InputFilter filter = new InputFilter(){
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend)
			{				
				String str = "";
				for(int i=start;i<end;i++)
				{
					if(source.charAt(i)=='；')
					{
						continue;
					}
					else
					{
						str += String.valueOf(source.charAt(i));
					}
				}
				
				// A String is returned even when nothing was removed. The framework then replaces
				// the input with this plain text, and any spans on pasted text are lost.
				return str;
			}
		};
		return filter;
	}
	
	public static void iniSystemBar(Activity activty,int bg)
	{
		// Before KitKat nothing happens. From KitKat on the status bar is made translucent, and a
		// tint view painted with the resource bg sits behind it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			FuncUtil.setTranslucentStatus(activty, true);
			SystemBarTintManager tintManager = new SystemBarTintManager(
					activty);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(bg);
		}

	}
	
	
	
	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS on the window attributes; the attributes must be
	 * written back with setAttributes to take effect.
	 */
	public static void setTranslucentStatus(Activity activty,boolean on) {
		Window win = activty.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	/*
	 * titlebar加状态栏高度的padding
	 */
	public static void setTitlebarPadding(Activity activty,View titlebarView)
	{
		// Below KitKat the status bar is not translucent, so no padding is added.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return;
		
		SystemBarTintManager tintManager = new SystemBarTintManager(
				activty);
		SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
		if (titlebarView != null){
			// Top padding equals the status bar height so the title content sits below the bar.
			// Left, right and bottom padding are reset to 0, replacing any padding from the
			// layout.
			titlebarView.setPadding(0,config.getStatusBarHeight(),0,0);
		}
	}
	
	
	public static int getStatusBarHeight(Context context)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// The context is cast to Activity, so a non-Activity context makes this throw
			// ClassCastException on KitKat and later.
			SystemBarTintManager tintManager = new SystemBarTintManager(((Activity)context));			
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();			
			return  config.getStatusBarHeight();
		}
		else
		{
			return 0;
		}
	}
	
	
	/**
	 * Returns the alpha (0 means fully transparent) for a header over a list, based on how far the
	 * row at alphaPosition has scrolled. The last state is stored in the view tag R.id.tag_4, so
	 * the background is reset only when that state flips.
	 */
	public static int setListViewHeaderAlpha(ListView lv,int firstVisibleItem,int alphaPosition,View headerView)
	{
		int alpha = 255;
		// With no header the method returns 255 and touches nothing.
		if(headerView == null)
			return alpha;
		String bgTag = (String)headerView.getTag(R.id.tag_4);
		if(StringUtils.IsNullOrEmpty(bgTag))
			bgTag = "default";
			
		// Only while the tracked row is the first visible one does alpha vary with scroll; earlier
		// rows give 0 and later rows give 255.
		if (firstVisibleItem == alphaPosition) {          
			alpha = 0;
            View firstView = lv.getChildAt(0);
            if (null != firstView ) {
                float itemheight = firstView.getHeight();
                int scrolledY = -firstView.getTop();
                if (scrolledY <= itemheight && scrolledY >= 0) {
                	// Division is in float because itemheight is a float. With row height 200,
                	// scrolled 50 px and header height 50: (50+50)/200*255 = 127.5, truncated to
                	// 127.
                	alpha = (int) ((scrolledY + headerView.getHeight()) / itemheight * 255);
                }
            }
        } else if(firstVisibleItem > alphaPosition) {
		    alpha = 255;
		} else {
		    alpha = 0;
		}
		
		String newTag;
		// Any alpha below 255 counts as transparent. The tag string "nomal" is spelled as stored
		// and must match on later calls.
		if(alpha < 255)
			newTag = "transparent";
		else
			newTag = "nomal";
		
		// The background is swapped only when the state changes, so repeated scroll callbacks do
		// not reload the drawable each time.
		if(!newTag.equals(bgTag))
			headerView.setBackgroundResource(
					newTag.equals("nomal") ? R.drawable.title_bg : R.drawable.transparent);
		headerView.setTag(R.id.tag_4, newTag);
		return alpha;
	}
	
	
	
	/**
	 * 检验考生号是否正确
	 * @param stuKH 考生号
	 * @return 正确，或者不正确
	 */
	public static boolean isKF(String stuKH)
	{
		// Accepts only 6 or 7 ASCII digits. For example "123456" is true, while "12345" and
		// "12345a" are false.
		if(StringUtils.IsNullOrEmpty(stuKH))
			return false;
				
		int length = stuKH.length();
		if(length == 6 || length == 7)
		{
			Pattern pattern = Pattern.compile("^[0-9]+$");
			Matcher matcher = pattern.matcher(stuKH);
			if (matcher.matches())
				return true;
		}
		
		return false;
	}
	
	
	
	/**
	 * 是否企业版VIP
	 * @param member 成员信息
	 * @return
	 */
	public static boolean isVip(Member member)
	{
		// Delegates to isVip(int), so the result also depends on the current team, not only the
		// member's own flag.
		return isVip(member.vip);
	}
	
	/**
	 * 是否企业版VIP
	 * @param member 成员信息
	 * @return
	 */
	public static boolean isVip(SimpleMember member)
	{
		return isVip(member.vip);
	}
	
	public static boolean isVip(int vip) {
		
		// True only when vip is exactly 1 and the current team is a service team; the same member
		// is not VIP while another team type is current.
		return vip == 1 && UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_4_SERVICE;
		
	}
	
	/**
	 * 控件查找
	 * @param view 获取key控件的父view控件的View
	 * @param id 控件的id
	 * @return
	 */
	public static <T extends View> T findView(View view,int id) {
		if(view == null)
			return null;
		
		// The cast is unchecked. A view of another type fails with ClassCastException only where
		// the caller assigns the result.
		T t = null;
		t = (T) view.findViewById(id);
		return t;
	}
	
	/**
	 * 控件查找
	 * @param activity 获取key控件的父控件activity
	 * @param id 控件的id
	 * @return
	 */
	public static <T extends View> T findView(Activity activity,int id) {
		// Unlike the View overload, a null activity is not guarded and throws
		// NullPointerException.
		T t = null;
		t = (T) activity.findViewById(id);
		return t;
	}
	
	
	/**拷贝内容到剪切版
	 * @param sts 内容
	 */
	public static void copyStatuses2Clipboard(Context context,Statuses sts)
	{
		// Original picture names are joined with commas into one field, so the paste side must
		// split on ',' to get them back.
		String copyText =  StringUtils.join(",",sts.original_pics);
		
		CopyContentModel cmodel = new CopyContentModel();
		cmodel.copyContent = sts.content;
		cmodel.copyImages = copyText;
		cmodel.isWeiGuanCopy = true;
		// The clip holds the CopyContentModel as fastjson JSON with isWeiGuanCopy set to true,
		// under the label "bbs", so a paste handler can tell an in-app copy from plain text.
		String content = com.alibaba.fastjson.JSON.toJSONString(cmodel);
		ClipboardManager clip=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
		clip.setPrimaryClip(ClipData.newPlainText("bbs",content)); 
		ToastUtils.showMessage(context, "已经复制");
	}
	
	
	/**
	 * 向剪贴板设置
	 * @param context 上下文对象
	 * @param cmodel 带设置的文字和图片
	 */
	public static void copyStatuses2Clipboard(Context context,CopyContentModel cmodel)
	{
		// Same JSON encoding and "bbs" label as the Statuses overload, but no toast is shown.
		String content = com.alibaba.fastjson.JSON.toJSONString(cmodel);
		ClipboardManager clip=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
		clip.setPrimaryClip(ClipData.newPlainText("bbs",content)); 
	}
	
	/**拷贝内容到剪切版
	 * @param content 内容
	 */
	public static void copyStatuses2Clipboard(Context context,String content)
	{
		// Shows the "copied" toast by default.
		copyStatuses2Clipboard(context, content,true);
	}
	/**拷贝内容到剪切版
	 * @param content 内容
	 * @param showTips 是否提示
	 */
	public static void copyStatuses2Clipboard(Context context,String content,boolean showTips)
	{
		ClipboardManager clip=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
		clip.setPrimaryClip(ClipData.newPlainText("bbs",content)); 
		if(showTips)
			ToastUtils.showMessage(context, "已经复制");
	}
	
	/**
	 * 复制value值到剪切板中
	 * @param context
	 * @param value 复制的内容
	 * @param succ 是否提示
	 * @param message 提示的内容
	 */
	public static void copyValue2Clipboard(Context context, String value,boolean succ,String message) {
		ClipboardManager clip=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Uses the clip label "string" instead of "bbs", and the toast text comes from the caller.
		clip.setPrimaryClip(ClipData.newPlainText("string", value));
		if(succ)
			ToastUtils.showMessage(context, message);
	}
	
	
	/**获取产品名称和版本号
	 * @param productAndVersion 组合字符串（即数据库中存的版本字符串）
	 * @return 格式化后的产品和版本
	 */
	public static String getProductAndVersion(String productAndVersion)
	{
		// Null or empty input becomes " # ", which splits into two blank halves and returns "".
		// "App#2.1" gives "App v2.1". "App#" loses its trailing empty piece in split, leaving one
		// element, so it returns "App".
		if(StringUtils.IsNullOrEmpty(productAndVersion))
			productAndVersion = " # ";
		String[] versions = productAndVersion.split("#");
		if(versions.length < 2)
		{
			// A string with no '#' comes back whole, whether or not it is blank.
			return versions[0];
		}
		
		String product = versions[0];
		String version = versions[1];
		// Blank checks ignore spaces only; a product of spaces yields "" even if a version is
		// present.
		if(!StringUtils.IsNullOrEmpty(product.replace(" ", "")))
		{
			if(!StringUtils.IsNullOrEmpty(version.replace(" ", "")))
				return product + " v" + version;
			return product;
				
		}
		
		return "";
		
		
	}
	
	/**获取姓名：中文字符按两个宽度计算，超过最大长度8时，取两边信息+...
	 * @param name
	 * @return
	 */
	public static String getName(String name)
	{
		if(StringUtils.IsNullOrEmpty(name)) return "";
		// The alternation \s* matches the empty string and every whitespace run, so all whitespace
		// is removed, not only leading and trailing.
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(name);		
		name = m.replaceAll("").trim();
		int len=0;
		for(int idx=0;idx < name.length();idx++)
		{
			char c = name.charAt(idx);
			len++;
			// Chars in the CJK block 0x4E00–0x9FBB count as width 2, all others as 1.
			if(c >= 0x4e00 && c <= 0x9fbb)//不判断全角符号了
			{
				len++;
			}
		}
		
		int maxLength = 8;
		// len/2 is integer division. For "张三abc", len = 2*2+3 = 7 and 7/2 = 3, which is within 8,
		// so the name is returned as is. Nine CJK chars give 18/2 = 9 > 8, so
		// StringUtils.BothSides shortens it.
		if(maxLength >= len/2)
			return name;
		
		return StringUtils.BothSides(name, maxLength);
		
	}
	
	
	/**获取姓名：中文字符按两个宽度计算，超过最大长度时，取两边信息+...
	 * @param name
	 * @param maxLength 最大长度
	 * @return
	 */
	public static String getName(String name, int maxLength)
	{
		if(StringUtils.IsNullOrEmpty(name)) return "";
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(name);		
		name = m.replaceAll("").trim();
		int len=0;
		for(int idx=0;idx < name.length();idx++)
		{
			char c = name.charAt(idx);
			len++;
			if(c >= 0x4e00 && c <= 0x9fbb)//不判断全角符号了
			{
				len++;
			}
		}
		
		// Same width rule as getName(String), with the caller's limit in place of 8.
		int _maxLength = maxLength;
		if(_maxLength >= len/2)
			return name;
		
		return StringUtils.BothSides(name, maxLength);
		
	}
	
	
	
	public static  String getImageYunPath()
	{
		// Falls back to the AppConfig cloud prefix when no member is loaded or the member has no
		// own picyunpath.
		if (UIHelper.getUsersInfoUtil().getMember()== null)
			return AppConfig.PIC_YUN_PATH;
		
		String yunPicPath = UIHelper.getUsersInfoUtil().getMember().picyunpath;
		if (StringUtils.IsNullOrEmpty(yunPicPath))
			return AppConfig.PIC_YUN_PATH;
		
		return yunPicPath;
	}
	
	public static String getImageCacheName(String yunImagePath)
	{
		//去掉云路径前缀后再计算缓存名
		String imageYunPath = getImageYunPath();		
		// The cache name is the hash of the path with the current cloud prefix removed.
		// "prefix/a.jpg" and "a.jpg" therefore map to the same cache file.
		String imgPath = yunImagePath.startsWith(imageYunPath) ? yunImagePath.substring(imageYunPath.length()) : yunImagePath ;
		
		return StringUtils.stringToMD5(imgPath);
		
	}
	public static String getImageCacheFullPathName(String yunImagePath)
	{
		
		String cacheName = getImageCacheName(yunImagePath);
		// Builds a path inside the image loader's disk cache directory. It does not check that the
		// file exists.
		return ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/" + cacheName;
	}
	
	
	public static boolean isMySelfByUid(int uid) {
		// Needs a valid current team even though only the user uid is compared, so with no team it
		// is false even for the user's own uid.
		if(!isVaildTeam())
			return false;
		
		return UIHelper.getUsersInfoUtil().getUserInfo().uid == uid;
	}
	
	
	
	/**
	 * 当前成员是否自己
	 * @param mid 需要判断的mid
	 * @return true:是，false:不是
	 */
	public static boolean isMySelfByMid(int mid)
	{
		if(!isVaildTeam())
			return false;
		
		// Member ids are per team, so this compares against the member record of the current team
		// only.
		return UIHelper.getUsersInfoUtil().getMember().mid == mid;
	}
	
	
	
	public static boolean isDevelopTeamOfCurrentTeam()
	{
		if(!isVaildTeam())
			return false;
		
		return UIHelper.getUsersInfoUtil().getTeam().tid == Constants.TEST_TEAM_ID;//开发团队
	}
	
	public static boolean isKeFuTeamOfCurrentTeam()
	{
		if(!isVaildTeam())
			return false;
		
		return UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_4_SERVICE;//客服团队
	}
	
	
	/**
	 * 当前团队是否群团队
	 * <p>cfg_vipteam == 2</p>
	 * @return 是的话，true，否则false
	 */
	public static boolean isGroupTeamOfCurrentTeam()
	{
		if(!isVaildTeam())
			return false;
		
		// Group type counts directly. School teams, as judged by isSchoolTeamOfCurrentTeam, also
		// count as group teams.
		if(UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_2_GROUP)
			return true;
		
		if(isSchoolTeamOfCurrentTeam())//校园团队也算群团队
		{
			return true;
		}
		
		return false;
	}
	/**
	 * 当前团队是否学校团队
	 * <p>cfg_vipteam == 5、6 或者tid == 9400</p>
	 * @return 是的话，true，否则false
	 */
	public static boolean isSchoolTeamOfCurrentTeam()
	{
		if(!isVaildTeam())
			return false;
		
		// School means cfg_vipteam 5 or 6 via isSchoolTeamByCfg, or the fixed B52 team id whatever
		// its type.
		if(isSchoolTeamByCfg(UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam))
			return true;
		
		return UIHelper.getUsersInfoUtil().getTeam().tid == Constants.B52_TEAM_ID;
	}
	
	public static Class<?> getMainClass()
	{
		// Picks the home activity by brand so callers can start the right main screen without
		// branching themselves.
		if(isB52APP())
		{
			return MainB52Activity.class;
			
		}
		return MainActivity.class;
		
	}
	
	
	public static boolean isRWXSchoolTeamOfCurrentTeam()
	{
		if(!isVaildTeam())
			return false;
				
		// Unlike isSchoolTeamOfCurrentTeam, type 6 is not accepted here; only type 5 or the B52
		// team id.
		if(UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_5_SCHOOL)
			return true;
		
		return UIHelper.getUsersInfoUtil().getTeam().tid == Constants.B52_TEAM_ID;
	}
	/**
	 * 当前团队是否说会团队
	 * <p>templateid==2</p>
	 * @return 是的话，true，否则false
	 */
	public static boolean isTalkSchoolTeamOfCurrentTeam()
	{
		if(!isVaildTeam())
			return false;
				
		// Template checks compare templateid only; team type is not looked at.
		return UIHelper.getUsersInfoUtil().getTeam().templateid == Category.TEAM_TEMPLATE_TALK;
	}
	
	/**
	 * 当前团队是否书合团队
	 * <p>templateid==7</p>
	 * @return 是的话，true，否则false
	 */
	public static boolean isLuLakeTeamOfCurrentTeam()
	{
		if(!isVaildTeam())
			return false;
				
		return UIHelper.getUsersInfoUtil().getTeam().templateid == Category.TEAM_TEMPLATE_LUHULAKE;
	}
	
	
	/**
	 * 当前团队是否同时读团队
	 * <p>templateid==9</p>
	 * @return 是的话，true，否则false
	 */
	public static boolean isReadBookTeamOfCurrentTeam()
	{
		if(!isVaildTeam())
			return false;
				
		return UIHelper.getUsersInfoUtil().getTeam().templateid == Category.TEAM_TEMPLATE_READBOOK;
	}
	
	public static boolean isRWXOfCurrentTeam()
	{
		if(!isVaildTeam())
			return false;
		
		return UIHelper.getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID;
	}
	
	public static boolean isRWXRGGOfCurrentTeam()
	{
		if(!isVaildTeam())
			return false;
				
		return UIHelper.getUsersInfoUtil().getTeam().tid == Constants.RWXGG_TEAM_ID;
	}
	

	public static boolean isB52SuperAdmin()
	{
		// No isVaildTeam guard; only the user id is used, so this works before a team is selected
		// as long as user info is loaded.
		int uid = UIHelper.getUsersInfoUtil().getUserInfo().uid;
		return Constants.B52_SUPERADMIN.contains(uid);
	}
	
	public static boolean isSuperBoss()
	{
		
		return Constants.SUPER_USER_8101 == UIHelper.getUsersInfoUtil().getUserInfo().uid;
	}
	
	public static boolean isBossMember()
	{
		int uid = UIHelper.getUsersInfoUtil().getUserInfo().uid;
		// True for the super user constant or the second listed uid.
		return isSuperBoss() || uid == Constants.SUPER_USER_LQ;
	}
	
	
	/**根据tid从自己的团队列表中判断是否校园团队
	 * @param tid
	 * @return
	 */
	public static boolean isSchoolTeamByTid(int tid)
	{
		// Reads the cached own-team list; if it or its "teams" array is missing the answer is
		// false.
		JSON own_team_json = MiniOAAPI.GetOwnTeamList(MiniOAApplication.getAppContext(),true);		
		if(own_team_json==null)
			return false;
		List<JSON> teams = own_team_json.getList("teams");
		if(teams == null)
			return false;
		
		for(int i=0;i<teams.size();i++)
		{
			JSON team = teams.get(i);
			int ttid = team.getInt("tid");
			int cfg_vipteam = team.getInt("cfg_vipteam");
			if(ttid == tid && cfg_vipteam == Category.TEAM_TYPE_5_SCHOOL)
			{
				return true;
			}
			if(ttid == tid && cfg_vipteam == Category.TEAM_TYPE_6_SCHOOL)
			{
				return true;
			}
			// The team with tid 9400 always counts as school.
			if(ttid == tid && ttid == Constants.B52_TEAM_ID)
			{
				return true;
			}
			
		}
		
		return false;
	}
	
	public static boolean customTopicEnable(int tid)
	{
		// For the current team, the loaded team object is used instead of the list.
		if(isVaildTeam() && UIHelper.getUsersInfoUtil().getTeam().tid == tid)
		{
			return UIHelper.getUsersInfoUtil().getTeam().cfg_customtopic == 1;
		}
		
		
		JSON own_team_json = MiniOAAPI.GetOwnTeamList(MiniOAApplication.getAppContext(),true);		
		if(own_team_json==null)
			return false;
		List<JSON> teams = own_team_json.getList("teams");
		if(teams == null)
			return false;
		
		for(int i=0;i<teams.size();i++)
		{
			JSON team =teams.get(i);
			int ttid = team.getInt("tid");
			int cfg_customtopic = team.getInt("cfg_customtopic");
			// The first list entry with the tid decides. A tid missing from the list returns
			// false.
			if(ttid == tid)
			{
				return cfg_customtopic == 1;
			}
		}
		
		return false;
	}
	/**
	 * 当前登录用户是否是团队管理员（role>2）
	 * @return 是：true,否：false
	 */
	public static boolean isAdministratorOfCurrentUser()
	{
		if(!isVaildTeam())
			return false;
		// Roles above 2 are admins; the same threshold appears in getMemberVisible and
		// getTongJiVisible.
		return UIHelper.getUsersInfoUtil().getMember().role    > 2;
	}
	
	
	public static boolean isDepartmentManagerOfCurrentUser()
	{
		if(!isVaildTeam())
			return false;
		// Any departmentrole above 0 counts as a department manager.
		return UIHelper.getUsersInfoUtil().getMember().departmentrole    > 0;
	}
	
	/**获取当前团队的版本。企业版或者试用版
	 * @return true：企业版。false：试用版
	 */
	public static boolean isEnterpriseTeamOfCurrentTeam()
	{				
		if(!isVaildTeam())
			return false;
		
		// Enterprise and VIP types both count as the paid version.
		return UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_0_ENTERPRISE ||  UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_1_VIP;
	}
	
	/**调用电话控件
	 * @param context
	 * @param phone
	 */
	public static void callTel(Context context,String phone)
	{
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
		// call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
		context.startActivity(intent);
	}
	
	/**调用发短信
	 * @param context
	 * @param phone
	 */
	public static void sendSMS(Context context,String phone)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+phone));
		// An empty sms_body extra is set, so the composer opens with no text.
		intent.putExtra("sms_body", "");
		context.startActivity(intent);
	}
	
	/**调用发邮件
	 * @param context
	 * @param mail
	 */
	public static void sendMail(Context context,String mail)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO); 
		// ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
		intent.setData(Uri.parse("mailto:"+mail));   
		context.startActivity(intent);
	}
	
	
	/**拨打电话或者复制入口
	 * @param ctx
	 * @param tel
	 */
	public static void callTelDialog(final Context ctx,final String tel)
	{
		// The sheet lists Copy then Call, titled with the number; Copy shows the "copied" toast
		// through the showTips default.
		PopStyleDialog pDialog = new PopStyleDialog(ctx);
		pDialog.addItemView("复制", new OnClickListener(){

			@Override
			public void onClick(View v) {
				copyStatuses2Clipboard(ctx, tel);
			}
			
		});
		pDialog.addItemView("呼叫",new OnClickListener(){

			@Override
			public void onClick(View v) {
				callTel(ctx, tel);
				
			}
			
		});
		pDialog.setTitle(tel);
		pDialog.show();
	}
	
	/**发短信或者复制入口
	 * @param ctx
	 * @param tel
	 */
	public static void callTelAndSmsDialog(final Context ctx,final String tel)
	{
		PopStyleDialog pDialog = new PopStyleDialog(ctx);
		pDialog.addItemView("复制", new OnClickListener(){

			@Override
			public void onClick(View v) {
				copyStatuses2Clipboard(ctx, tel);
			}
			
		});
		pDialog.addItemView("呼叫",new OnClickListener(){

			@Override
			public void onClick(View v) {
				callTel(ctx, tel);
				
			}
			
		});
		
		// Adds an SMS item after the same Copy and Call items as callTelDialog.
		pDialog.addItemView("发短信",new OnClickListener(){

			@Override
			public void onClick(View v) {
				sendSMS(ctx, tel);
				
			}
			
		});
		pDialog.setTitle(tel);
		pDialog.show();
	}
	
	
	
	/**
	 * 发email或者复制入口
	 * @param ctx
	 * @param mail
	 */
	public static void sendMailDialog(final Context ctx, final String mail)
	{
		PopStyleDialog pDialog = new PopStyleDialog(ctx);
		// Same pattern as the phone sheets, with a mail intent in place of dialing.
		pDialog.addItemView("复制", new OnClickListener(){

			@Override
			public void onClick(View v) {
				copyStatuses2Clipboard(ctx, mail);
			}
			
		});
		pDialog.addItemView("发邮件",new OnClickListener(){

			@Override
			public void onClick(View v) {
				sendMail(ctx, mail);
				
			}
			
		});
		pDialog.setTitle(mail);
		pDialog.show();
	}
	
	/**成员列表是否显示
	 * @return
	 */
	public static boolean getMemberVisible()
	{
		if(!isVaildTeam())
			return false;
		
		// Order matters: admins always see the list, even in public teams; other members follow
		// the public flag and then cfg_weiboself.
		if(UIHelper.getUsersInfoUtil().getMember().role > 2)//管理员
			return true;
		
		if(UIHelper.getUsersInfoUtil().getTeam().ispublicteam == 1)//公开团队不显示成员列表
			return false;
		
		return UIHelper.getUsersInfoUtil().getTeam().cfg_weiboself == 0;//其他情况是配置决定的
	}
	
	
	/**获取未读“任务”消息（任务、审核、通知）
	 * @param json
	 * @return
	 */
	public static int getUnreadCountMine(JSON json)
	{
		// Sums nine counters. JSON.getInt is expected to yield 0 for absent keys, so fields the
		// server leaves out add nothing.
		if(json == null)
			return 0;
		int sum = 0;
		sum+=json.getInt("newverifycount");//待审查数
		sum+=json.getInt("newverifycopytomecount");//新抄送要审批的数量（新收到的需要审批的数目）
		sum+=json.getInt("verify_count");//需要我审核之内
		sum+=json.getInt("unread_verify_count");//未读并需要我审核数
		sum+=json.getInt("unread_mailreply");//未读任务回复数
		sum+=json.getInt("unread_verify_copytome_count");//未读抄送对象审核流程（null）
		sum+=json.getInt("verify_copytome_count");//抄送对象审核流程(null)
		sum+=json.getInt("testingwaters");//未读通知
		sum += json.getInt("joinapply_count");//未读入团同意消息
		
		return sum;
	}
	
	public static int getUnreadTopic(JSON json)
	{
		if(json == null)
			return 0;
		// unread_topic is a comma list of topic ids; the result is a 0/1 flag, not a count.
		String topicStr = json.getString("unread_topic");
		
		List<Integer> topicInts = new ArrayList<Integer>();
		topicInts.add(CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC);
		topicInts.add(MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC);
		topicInts.add(MoveUpStatusLayout.MOVEUP_SHARE_TOPIC);
		topicInts.add(RWXHighClassLayout.HIGHCLASS_TOPIC);
		
		List<Integer>  ints = StringUtils.parseStringBySignToIntList(topicStr, ",");
		if(ints.size() == 0)
			return 0;
		
		for(Integer topicInt : topicInts)
		{
			// Returns 1 as soon as any of the four tracked topic ids appears. For "5,7", where 7
			// is one of them, the result is 1.
			if(ints.contains(topicInt))
				return 1;
		}
		
		return 0;
	}
	
	public static int getUnreadTopic(JSON json,int topic)
	{
		if(json == null)
			return 0;
		String topicStr = json.getString("unread_topic");
		
		// Unlike the overload above, no early return on an empty list, since contains on an empty
		// list is already false.
		List<Integer>  ints = StringUtils.parseStringBySignToIntList(topicStr, ",");
		
		return ints.contains(topic)?1:0;
		
		
	}
	
	
	/**获取未读的邮件数（审核、抄送、通知）
	 * @param json
	 * @return
	 */
	public static int getUnreadCountMail(JSON json)
	{
		if(json == null)
			return 0;
		int sum = 0;
		// The first seven counters of getUnreadCountMine, without unread notices and join
		// approvals.
		sum+=json.getInt("newverifycount");//待审查数
		sum+=json.getInt("newverifycopytomecount");//新抄送要审批的数量（新收到的需要审批的数目）
		sum+=json.getInt("verify_count");//需要我审核之内
		sum+=json.getInt("unread_verify_count");//未读并需要我审核数
		sum+=json.getInt("unread_mailreply");//未读任务回复数
		sum+=json.getInt("unread_verify_copytome_count");//未读抄送对象审核流程（null）
		sum+=json.getInt("verify_copytome_count");//抄送对象审核流程(null)
		
		
		return sum;
	}
	
	
	/**获取消息中心的未读数
	 * @param json
	 * @return
	 */
	public static int getUnreadCountMesageCenter(JSON json)
	{
		if(json == null)
			return 0;
		int sum = 0;
		// Uses the "0"-suffixed counters, which are separate fields from those summed in
		// getUnreadCountMail.
		sum+=json.getInt("unread_verify_count0");
		sum+=json.getInt("unread_mailreply0");
		sum+=json.getInt("awaitevaluatecount");
		sum+=json.getInt("allnewatcount");
		sum+=json.getInt("allnewreplycount");
		
		return sum;
	}
	
	
	/**获取消息中心的未读邮件数
	 * @param json
	 * @return
	 */
	public static int getUnreadMailCountMesageCenter(JSON json)
	{
		if(json == null)
			return 0;
		int sum = 0;
		// The mail part of getUnreadCountMesageCenter: verify and mail-reply counts only.
		sum+=json.getInt("unread_verify_count0");
		sum+=json.getInt("unread_mailreply0");
		
		return sum;
	}
	
	
	
	/**获取未读消息（@和回复）
	 * @param json
	 * @return
	 */
	public static int getUnreadMessage(JSON json)
	{
		if(json == null)
			return 0;
		// At-mentions plus replies.
		int mCount = json.getInt("at_count");//@数量
		mCount+=json.getInt("reply_count");//回复数量
		
		return mCount;
	}
	
	public static boolean isPhoneNumber(String phoneNumber)
	{
		// Exactly 11 ASCII digits, nothing else is checked. Pattern.matcher throws
		// NullPointerException for a null string.
		Pattern p = Pattern.compile("^\\d{11}$");
		Matcher m = p.matcher(phoneNumber);
		return m.matches();
	}
	
	public static boolean isUseDepartment()
	{
		// Departments are offered exactly when the current team is an enterprise or VIP team.
		return isEnterpriseTeamOfCurrentTeam();
	}
	
	public static void gotoZone(Context context , int mid)
	{
		Intent mainIntent = new Intent(context, ZoneActivity.class);
	    mainIntent.putExtra("mid", mid);
	    context.startActivity(mainIntent);
	}
	
	
	public static void showSoftInput(EditText edit) {
		// Focus is requested first so the soft keyboard attaches to this field rather than the
		// previously focused one.
		edit.requestFocus();
		InputMethodManager inputMgr = (InputMethodManager) edit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.showSoftInput(edit, 0);
	}

	public static void hideSoftInput(EditText edit) {
		InputMethodManager inputMethodManager = (InputMethodManager) edit
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard through this field's window token; it works for whichever field on
		// that window has focus.
		inputMethodManager.hideSoftInputFromWindow(
				edit.getWindowToken(), 0);
	}
	
	
	public static int getScreentWidth(Context context)
	{
	DisplayMetrics dm = new DisplayMetrics();
	// Context must be an Activity; the size comes from the default display metrics in pixels.
	Activity activity = (Activity) context;
	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	return dm.widthPixels;  
	}
	
	public static int getScreentHeight(Context context)
	{
	DisplayMetrics dm = new DisplayMetrics();
	Activity activity = (Activity) context;
	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	return dm.heightPixels;  
	}
	
	
	/**获取当前用户在指定团队的mid。此方法同时可以用作检测当前用户是否为指定团队成员
	 * @param tid  班组id
	 * @param queryServer 缓存的团队列表中找不到时是否向服务器查询
	 * @return  此班组的mid，如果为0，则说明“当前用户为不为指定团队的成员”
	 */
	public static int getCurrentUserMidByTid(int tid,boolean queryServer)
	{
		// Looks up the cached own-team list first. The server is queried through getMidByTid only
		// when queryServer is true and the list is missing or has no entry with a positive mid.
		JSON own_team_json = MiniOAAPI.GetOwnTeamList(MiniOAApplication.getAppContext(),true);
		
		if(own_team_json==null)
		{
			return queryServer ? getMidByTid(tid) : 0;
		}
		List<JSON> teams = own_team_json.getList("teams");
		if(teams == null)
		{
			return queryServer ? getMidByTid(tid) : 0;
		}
		
		int new_mid = 0;
		for(int i=0;i<teams.size();i++)
		{
			JSON team = teams.get(i);
			int ttid = team.getInt("tid");
			int mid = team.getInt("mid");
			if(ttid == tid)
			{
				new_mid = mid;
				break;
			}
		}
		
		// An entry whose mid is 0 or negative is treated as not found, so it can still fall
		// through to the server query.
		if(new_mid > 0)
			return new_mid;
		
		return queryServer ? getMidByTid(tid) : 0;
	}
	
	
	
	
	public static int getMidByTid(int tid)
	{
		int mid = 0;
		// Synchronous request on the caller's thread; the mid is read only when the response has
		// no non-empty "error" field, otherwise 0.
		JSON json = MiniOAAPI.getMemberTeamInfo(tid, UIHelper.getUsersInfoUtil().getUserInfo().uid);
		if(json!=null && StringUtils.IsNullOrEmpty(json.getString("error")))
		{
			mid = json.getInt("mid");
		}
		return mid;
	}
	
	/**
	 * 是否客服团队(cfg_vipteam == 4)
	 * @param tid
	 * @return
	 */
	public static boolean IsServiceTeam(int tid)
	{
		// Reads getTeam().tid without a null check, so a current team object must be loaded before
		// calling.
		if(tid == UIHelper.getUsersInfoUtil().getTeam().tid)
		{
			return UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_4_SERVICE;
		}
		
		
		JSON own_team_json = MiniOAAPI.GetOwnTeamList(MiniOAApplication.getAppContext(),true);
		
		if(own_team_json==null)
			return false;
		List<JSON> teams = own_team_json.getList("teams");
		if(teams == null)
			return false;
		
		for(int i=0;i<teams.size();i++)
		{
			JSON team = teams.get(i);
			int ttid = team.getInt("tid");
			int cfg_vipteam = team.getInt("cfg_vipteam");
			if(ttid == tid)
			{
				return cfg_vipteam == Category.TEAM_TYPE_4_SERVICE;
			}
		}
		return false;
		
	}
	
	public static boolean isWgAPP()
	{
		// Each brand check compares this package name with its brand constant; at most one brand
		// is expected to match.
		return "com.elranex.minioa".equals(Constants.WGAPPID);
	}
	
	public static boolean isZSKHAPP()
	{
		return "com.elranex.minioa".equals(Constants.ZSKHAPPID);
	}
	
	/**
	 * Brand codes: 1 for WG, 2 for ZSKH, 0 for any other brand. WG is checked first if both
	 * matched.
	 */
	public static int AppID()
	{
		if(isWgAPP())
		{
			return 1;
		}
		if(isZSKHAPP())
		{
			return 2;
		}
		return 0;
	}
	
	public static boolean isXAJHAPP()
	{
		return "com.elranex.minioa".equals(Constants.XAJHAPPID);
	}
	
	public static boolean isB52APP()
	{
		return "com.elranex.minioa".equals(Constants.B52APPID);
	}
	
	
	public static String getAPPName()
	{
		
		// All three brand lookups check brands in the same order and fall back to "", 0 or "" when
		// none matches.
		if(isZSKHAPP())
		{
			return "微服四方";
		}
		
		if(isWgAPP())
		{
			return "微管";
		}
		
		if(isXAJHAPP())
		{
			return "微效";
		}
		if(isB52APP())
		{
			return "幸好B52";
		}
		
		return "";
	}
	
	
	
	public static int getAppIcon()
	{
		if(isZSKHAPP())
		{
			return R.drawable.zskh_log;
		}
		
		if(isWgAPP())
		{
			return R.drawable.ic_launcher;
		}
		
		if(isXAJHAPP())
		{
			return R.drawable.xajh_launcher;
		}
		if(isB52APP())
		{
			return R.drawable.b52_logo;
		}
		
		return 0;
	}
	
	
	
	public static String getAPPNameEn()
	{
		
		if(isZSKHAPP())
		{
			return "zskh";
		}
		
		if(isWgAPP())
		{
			return "wg";
		}
		
		if(isXAJHAPP())
		{
			return "wx";
		}
		
		if(isB52APP())
		{
			return "xhb52";		
		}
		
		return "";
	}
	
	public static String  getAPI()
	{
		// A non-empty "api" property overrides both defaults. Otherwise the ZSKH brand uses its
		// own service host and all others use the common one.
		String apiUrl = PropertiesUtil.getValue("api");
		if(!StringUtils.IsNullOrEmpty(apiUrl))
			return apiUrl;
		apiUrl = "https://api.teamapp.example/api/";
		if(isZSKHAPP())
		{
			return "https://serviceapi.teamapp.example/api/";
			
		}
		return apiUrl;
	}
	
	public static boolean isVaildTeam()
	{
		// A team counts as valid only when it is loaded and its tid is positive.
		if(UIHelper.getUsersInfoUtil().getTeam() == null)
			return false;
		
		return UIHelper.getUsersInfoUtil().getTeam().tid > 0;
	}
	
	public static double getGpsDistance(double latitude1,double longitude1,double latitude2,double longitude2)
	{
		float[] result = new float[1];
		// Location.distanceBetween writes the distance in metres into result[0]; the float is
		// widened to double on return.
		Location.distanceBetween(latitude1, longitude1,latitude2, longitude2, result);
	
		return result[0];
	}
	
	public static ImageClickSpanInfo getImageUrlInfo(String html) {

		ImageClickSpanInfo imageInfo = new ImageClickSpanInfo();

		if (html == null) {
			return imageInfo;
		}
		// Each img tag becomes one ImageClickSpanItem holding the tag's start and end offsets in
		// html, its raw text, full url, raw src and wh ratio. The URL is also added to the info's
		// URL list in tag order.
		Pattern pattern = Pattern.compile(IMGURL_REG, Pattern.CASE_INSENSITIVE);
		Matcher match = pattern.matcher(html);
		while (match.find()) {
			ImageClickSpanItem item = new ImageClickSpanItem();
			String img = match.group();
			int start, end;

			start = match.start();
			end = match.end();

			item.spanStart = start;
			item.spanEnd = end;
			item.img = img;
			Matcher matcher = Pattern.compile(IMGSRC_REG).matcher(img);
			String url = "";
			String originalUrl = "";
			// If a tag has several src attributes, the last one wins. Relative paths get the cloud
			// prefix, while file, http and https URLs are kept as they are; originalUrl keeps the
			// unprefixed value.
			while (matcher.find()) {
				url = matcher.group(1);
				originalUrl = matcher.group(1);

				if (!url.startsWith(MyDynamicDrawableSpan.FILE_TAG)
						&& !url.startsWith(MyDynamicDrawableSpan.NET_TAG)
						&& !url.startsWith("https://")) {
					url = FuncUtil.getImageYunPath() + url;
				}

			}
			item.url = url;
			item.originalUrl = originalUrl;
			
			float rate = 0f;
			// For <img src="a.jpg" wh="1.5">, url becomes the cloud prefix plus "a.jpg",
			// originalUrl "a.jpg" and wh 1.5. With no wh attribute the ratio stays 0; a
			// non-numeric value throws NumberFormatException from parseFloat.
			matcher = Pattern.compile(IMGWHRATIO_REG).matcher(img);
			while (matcher.find()) {
				String str = matcher.group(1);
				rate = Float.parseFloat(str)  ;
			}
			item.wh = rate;
			// A tag with no src still adds an empty URL and an item, so URL indexes stay in step
			// with span items.
			imageInfo.addUrl(url);
			imageInfo.addSpanInfo(item);
		}
		return imageInfo;
	}
	
	
	/**显示红点类
	 * @return
	 */
	public static boolean getLifeTankPointVisible()
	{
		// Each link in the chain is null-checked, so no FMI user or member gives false instead of
		// throwing.
		return (UIHelper.getUsersInfoUtil().getFmiUserInfo() != null && UIHelper.getUsersInfoUtil().getFmiUserInfo().mFmiMember != null &&UIHelper.getUsersInfoUtil().getFmiUserInfo().mFmiMember.unreadreply > 0);
	}
	
	
	public static boolean isTeamMember(int tid)
	{
		// Entries with a positive applyid are taken to be pending, so only a settled membership
		// for this tid counts.
		Context context = MiniOAApplication.getAppContext();
		JSON own_team_json = MiniOAAPI.GetOwnTeamList(context,true);
		
		if(own_team_json==null)
			return false;
		
		List<JSON> teams = own_team_json.getList("teams");
		
		if(teams == null)
			return false;//没班组，那肯定不是班组成员。
		
		
		for(int i=0; i<teams.size(); i++)
		{
			JSON team = teams.get(i);
			int applyid = team.getInt("applyid");
			int team_id = team.getInt("tid");
			// Only an entry with applyid of 0 or less for the asked tid counts.
			if(applyid <= 0 && team_id == tid)
				return true;
		}
		return false;
	}
	
	
	public static void showB52GroupUserPop(final Context ctx ,B52GroupItem item)
	{
		final Member memberInfo = new Member();
		memberInfo.tid = item.tid;
		memberInfo.role = item.role;
		memberInfo.mid = item.mid;
		memberInfo.uid = item.userid;
		memberInfo.truename = item.getName();
		memberInfo.avatar = item.avatar;
		
		boolean show;
		// The homework item appears only for members of the B52 team or with role below 3, and
		// only when a mid is known.
		if(memberInfo.tid == Constants.B52_TEAM_ID || memberInfo.role < 3)
		{
			
			show = true;
		}
		else
		{
			show = false;
		}
		
		PopStyleDialog pDialog = new PopStyleDialog(ctx);
		int size = 0;
		if(show && memberInfo.mid>0)
		{
			pDialog.addGridItem(R.drawable.menu_grid_img_selector_learnaction, "TA的作业",new OnClickListener(){
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(ctx, MyLearnTaskActivity.class);
					intent.putExtra("uid", memberInfo.uid);
					intent.putExtra("name", memberInfo.truename);
					ctx.startActivity(intent);
					
				}
				
			});
			
			size++;
			
		}
			
		// The reading and sharing items are always added, so the sheet always has at least these
		// two.
		pDialog.addGridItem(R.drawable.menu_grid_img_selector_readaction, "TA的读书",new OnClickListener(){
			@Override
			public void onClick(View v) {
				FmiToDoListItem todo = new FmiToDoListItem();
				todo.checkcount = -1;
				todo.userid = memberInfo.uid;
				Intent intent = new Intent(ctx, TodoCommentActivity.class);
				intent.putExtra("todo", todo);
				intent.putExtra("title", memberInfo.truename);
				ctx.startActivity(intent);
				
			}
			
		});
		
		size++;
		
		pDialog.addGridItem(R.drawable.menu_grid_img_selector_zone, "TA的分享",new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ctx, B52GroupZoneActivity.class);
				intent.putExtra("uid", memberInfo.uid);
				intent.putExtra("name", memberInfo.truename);
				intent.putExtra("ava", memberInfo.avatar);
				ctx.startActivity(intent);
				
			}
			
		});
		size++;
		
		if(size == 0)
			return;
		
		pDialog.show();
			
		
	}
	
	public static String uploadImage(Context context,String filePath){
		if(StringUtils.IsNullOrEmpty(filePath))
			return "";
		
		// Any http or https path is treated as uploaded: the cloud prefix is removed and the rest
		// returned without a network call.
		if(filePath.startsWith("http"))//在线图片不用再上传了
		{
			return filePath.replace(getImageYunPath(), "");
		}
		if(filePath.startsWith("file://")){//如果是file协议，将file协议去掉
			filePath = filePath.replace("file://", "");
		}
		
		// The image is decoded to fit within 1024x768 to reduce upload size; keys 0 and 1 of the
		// array hold the target width and height.
		SparseIntArray Screen = ImgUtil.countWH(filePath,1024,768);
		Bitmap bitmap = ImgUtil.readBitMap(context, filePath,Screen.get(0), Screen.get(1));
		// A file that cannot be decoded returns null, while an empty path returns "", so callers
		// must handle both.
		if(bitmap==null){
			
			return null;
		}
		// The bitmap is rotated by the angle from GroupUtil.getRotate before saving, so the
		// uploaded copy is upright.
		Bitmap bitmap2 = GroupUtil.rotateBitmap(bitmap,GroupUtil.getRotate(filePath));
				
		// A random UUID name keeps parallel uploads from writing over each other's temp file.
		String fileName = UUID.randomUUID().toString();                                        

		File file = new File(FileUtil.GetStorageDir() + "/weiguan/cache/");
		File file2 = new File(file.getPath() + "/" + fileName);
		// Re-encoded at quality 85 into the cache folder under the storage dir.
		ImgUtil.saveBitmap2file(bitmap2, 85, file2);
		String url = "";
		
		//最多尝试上传3次
		for (int i = 0; i < 3; i++) {
			try {
				// Exceptions are swallowed so a failed attempt moves on to the next; the loop
				// stops at the first non-empty URL.
				url = FileUtil.uploadToServer(file2.getPath(), PropertiesUtil.getValue("host") + PropertiesUtil.getValue("imgUpFunction"));						
				if(url!=null && !url.equals(""))
				{
					break;
				}
			} catch (Exception e) {
				
			}
		}
		// The temp file is deleted whether or not any attempt succeeded.
		file2.delete();
		// All failed attempts map null to "", so callers see "" for upload failure and null only
		// for a decode failure.
		if(url==null)
			return "";
		return url;
	}
	
	public static void loginOutApp(final Context ctx,final OnLoginOutInterface onSucceed)
	{
		final GraspAlertDialog mGraspAlertDialog = new GraspAlertDialog(ctx);
		ctx.getResources().getString(R.string.app_name);
		mGraspAlertDialog
				.showWaringDialog(

						"退出登录",
						"退出当前帐号，再次登录需重新输入用户名密码，确认退出吗？",
						"是", "否", new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {

								
								// Clearing runs inside an OAHttpTaskPool task after the user
								// confirms; the progress dialog stays up until the caller's
								// callback handles it.
								mGraspAlertDialog.showProgressDialog("正在退出...");
								new OAHttpTaskPool() {

									@Override
									public OAHttpTaskParam run() {
										
										// The local cache and user info are cleared before push is
										// stopped and the callback runs in onPostExecute.
										DbHelper.clearCache(ctx);
										UIHelper.getUsersInfoUtil().clear();
										
										
										return OAHttpTaskParam.get();
									}

									@Override
									protected void onPostExecute(Object res) {

										
										// Push delivery is stopped so the device gets no
										// notifications for the signed-out account.
										JPushInterface.stopPush(MiniOAApplication.getAppContext());
										
										if(onSucceed!=null)
											onSucceed.onSucceed();
										
									}
								}.execPool();
							}

						}, null);
	}
	
	public static String getTeamTypeString(Context context) {
		return context.getResources().getString(R.string.teamtype);
	}
	
	/**活动是否顶级
	 * @param cls
	 * @param context
	 * @return
	 */
	public static boolean isActivityTop(Class cls, Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first running task is read, and it is assumed to exist; its top activity's
		// class name is compared with cls.
		ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
		String activityTopName = cn.getClassName();
		String id = cls.getName();
		return activityTopName.equals(id);
	}
	
	/**
	 * 用已安装的WPS打开文档
	 * @param context
	 * @param filePath 文档路径
	 */
	public static boolean openWord(Context context ,String filePath){ 
		Intent intent = new Intent(); 
		Bundle bundle = new Bundle(); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//防止打不开应用  
		intent.setAction(Intent.ACTION_VIEW); 
		// Candidate office packages are tried in a fixed order; the first installed one is
		// targeted, and none installed returns false before any file check.
		if(checkPackage(context ,  "cn.wps.moffice_ent")){
			intent.setClassName("cn.wps.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2"); 
		}else if(checkPackage(context ,  "cn.wps.moffice")){
			intent.setClassName("cn.wps.moffice", "cn.wps.moffice.documentmanager.PreStartActivity2"); 
		}else if(checkPackage(context ,  "cn.wps.moffice_eng")){
			intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2"); 
		}else if(checkPackage(context ,  "com.kingsoft.moffice_ent")){
			intent.setClassName("com.kingsoft.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2"); 
		}else if(checkPackage(context ,  "com.kingsoft.moffice_pro")){
			intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2"); 
		}else if(checkPackage(context ,  "com.kingsoft.moffice_pro_hw")){
			intent.setClassName("com.kingsoft.moffice_pro_hw", "cn.wps.moffice.documentmanager.PreStartActivity2"); 
		}else{
			return false;
		} 
		// A missing file returns false without starting anything.
		File file = new File(filePath);
		if(file.exists()){
			intent.setData(Uri.fromFile(file));
		}else
			return false;
		
		intent.putExtras(bundle); 
		// An installed package without that entry activity throws ActivityNotFoundException, which
		// is caught and reported as false.
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	public static void openFile(Context context ,String filePath){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//防止打不开应用
        intent.setAction(Intent.ACTION_VIEW);
        // The MIME type comes from the extension alone, so the receiving app is chosen by
        // getMIMEType.
        String type = getMIMEType(new File(filePath));
        intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
        context.startActivity(intent);
	}
	
	
	private static String getMIMEType(File f){
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

		/* 依扩展名的类型决定MimeType */
		if (end.equals("mp3") || end.equals("aac") || 
				end.equals("aac") || end.equals("amr") ||
				end.equals("mpeg") || end.equals("mp4")) {
			type = "audio";
		} else if (end.equals("jpg") || end.equals("gif") ||
				end.equals("png") || end.equals("jpeg")) {
			type = "image";
		}else if(end.equals("pdf")){
			return "application/pdf";
		}else if(end.equals("txt")){
			return "text/plain";
		}else if(end.equals("doc") || end.equals("docx")){
			return "application/msword";
		} else {
			type = "*";
		}
		type += "/*";
		return type;
	}
	
	private static boolean checkPackage(Context context ,String packageName)
	{
	    if (packageName == null || "".equals(packageName))
	    return false;
	    try
	    {
	    	// GET_UNINSTALLED_PACKAGES also matches apps removed with their data kept; a
	    	// NameNotFoundException means the package is not present.
	    	context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
	        return true;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	        return false;
	    }
	}
	
	/**
	 * 显示H页面介绍
	 * @param context 上下文对象
	 * @param showTimes 已显示次数达到此值时不再显示
	 */
	public static void showHPageTipPOp(final Context context,int showTimes)
	{
		String className = context.getClass().getName();
		
		// The show count is stored per activity class name, defaulting to "0". The tip appears
		// until the stored count equals showTimes.
		String key = DbHelper.getValue(context, className, "0");
	    // With showTimes 1, the first call reads "0", shows the tip and stores "1"; the next call
	    // reads 1 and returns.
	    if(Integer.parseInt(key) == showTimes)
	    	return;
	    
	    Dialog dialog = new Dialog(context, R.style.TANCStyle);
		dialog.setCanceledOnTouchOutside(true);
		LayoutInflater inflater=LayoutInflater.from(context);
		
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.item_gard, null, false);
		// Tapping anywhere on the full-screen tip, or outside it, closes the dialog.
		layout.setOnClickListener(v->{
			dialog.dismiss();
		});
		dialog.setCancelable(true);		
		dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.getWindow().setLayout(  
			    WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);  
		// The count is raised before show, so it counts as seen even if the dialog is closed at
		// once.
		DbHelper.setValue(context, className, String.valueOf(Integer.parseInt(key) + 1));
		
		dialog.show();
	}
	
	
	
	
	public static boolean isB52_Read100_Grade(int tid)
	{
		// Any tid other than the grade-1, grade-2 and ready team constants counts as the Read100
		// grade.
		return !isB52_2_Grade(tid) &&  !isB52_1_Grade(tid) && !isB52_Ready_Grade(tid);
			
	}
	
	/**
	 * 仅校园团队后台设置过，此处才会判断。否则为false
	 * @return
	 */
	public static boolean isB52_Read100_Grade_OfCurrentTeam()
	{
		// Gated on the current team being a school team, so other teams give false even though
		// their tid is not a grade constant.
		return isSchoolTeamOfCurrentTeam() && isB52_Read100_Grade(UIHelper.getUsersInfoUtil().getTeam().tid);
	}
	
	
	public static List<String> getThumImages(String images)
	{
		List<String> imagePaths = new ArrayList<>();
		List<String> thumImages = StringUtils.parseStringBySignToList(images,",");
		final String imageYunPath = FuncUtil.getImageYunPath();
		for (String str : thumImages) {
			
			// For "a.jpg,http…/b.jpg" the result is cloud prefix + "a.jpg!140" and
			// "http…/b.jpg!140"; the "!140" suffix is appended to every entry.
			if(str.startsWith("http"))
				imagePaths.add(str+"!140");
			else
				imagePaths.add(imageYunPath + str+"!140");
		}
		
		return imagePaths;
	}
	
	public static List<String> getMidImages(String images)
	{
		List<String> imagePaths = new ArrayList<>();
		List<String> thumImages = StringUtils.parseStringBySignToList(images,",");
		final String imageYunPath = FuncUtil.getImageYunPath();
		for (String str : thumImages) {
			// Same as getThumImages with the "!300" suffix.
			if(str.startsWith("http"))
				imagePaths.add(str+"!300");
			else
				imagePaths.add(imageYunPath + str+"!300");
		}
		
		return imagePaths;
	}
	public static List<String> getOrgImages(String images)
	{
		List<String> imagePaths = new ArrayList<>();
		List<String> thumImages = StringUtils.parseStringBySignToList(images,",");
		final String imageYunPath = FuncUtil.getImageYunPath();
		for (String str : thumImages) {			
			// Same prefixing rule with no size suffix.
			if(str.startsWith("http"))
				imagePaths.add(str);
			else
				imagePaths.add(imageYunPath + str);
		}
		
		return imagePaths;
	}
	
	/**
	 * 获取统计功能入口是否显示(已处理)
	 * @return
	 */
	public static boolean getTongJiVisible()
	{
		// Reads getMember() without isVaildTeam, so a member must be loaded; admins see the entry
		// in any team type.
		if(UIHelper.getUsersInfoUtil().getMember().role > 2)//管理员
			return true;
		
		
		if(!FuncUtil.isEnterpriseTeamOfCurrentTeam() && !FuncUtil.isSchoolTeamOfCurrentTeam())//只有企业版、校园版才有此功能
			return false;
		
		return UIHelper.getUsersInfoUtil().getTeam().cfg_weiboself == 0;
	}
	
	public static boolean isSaveAllDissmissMember()
	{
		// Enterprise or VIP teams, or a Read100-grade school team, keep all dismissed members.
		return FuncUtil.isUseDepartment() || FuncUtil.isB52_Read100_Grade_OfCurrentTeam();
	}
	
	
	public static void postReadToRWXBBS(final Context ctx ,final String content , final String images)
	{
		new OAHttpTaskPool(){

			@Override
			public OAHttpTaskParam run() {
				// The member id for the RWX team comes from the cached own-team list; the last
				// matching entry wins, and 0 aborts with an error result.
				JSON own_team_json = MiniOAAPI.GetOwnTeamList(ctx,true);
				
				if (own_team_json == null)
					return OAHttpTaskParam.CreateErrorParam("发布失败");

				List<JSON> listJsons = own_team_json.getList("teams");

				if (listJsons == null)
					return OAHttpTaskParam.CreateErrorParam("发布失败");
				int mid = 0;
				for (JSON json : listJsons) {
					if (json.getInt("tid") == Constants.RWX_TEAM_ID) {
						mid = json.getInt("mid");
					}
				}
				
				if(mid == 0)
					return OAHttpTaskParam.CreateErrorParam("发布失败");
				
				JSON jData = new JSON();
				// Posted as category 4 with images in "filename"; a thrown error leaves jsonRet
				// null, which OAHttpTaskParam.get turns into the result.
				jData.setValue("category", 4);
				jData.setValue("content", content);
				jData.setValue("filename", images);
				JSON jsonRet = null;
				try {
					jsonRet = MiniOAAPI.CreateStatus(mid, jData);//发布
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				OAHttpTaskParam loginPar = OAHttpTaskParam.get(jsonRet);
				if(loginPar.isSuc())
				{
					// Only after a successful create is the new status marked with level 2 via
					// Statuses_SetBest.
					MiniOAAPI.Statuses_SetBest(mid, jsonRet.getInt("sid"), 2);
				}
				return loginPar;
			}
			@Override
	        protected void onPreExecute() {
				// Toasts run in onPreExecute and onPostExecute; the request itself is in run().
				UIHelper.ToastMessage(ctx, "正在发布...");
	        }	
			
			@Override
			protected void onPostExecute(Object res) {
				OAHttpTaskParam loginPar = (OAHttpTaskParam)res;		
				if(loginPar.isSuc())
				{
					UIHelper.ToastMessage(ctx, "发布成功");
				}
				else
				{
					UIHelper.ToastMessage(ctx, loginPar.error);
				}
			}
			
		}.execPool();

	}
	
	/**获取B52下，团队的使用模板
	 * @return 校园团队返回当前班组的模板，否则为1
	 */
	public static int getCurrentTeamTemplateInB52()
	{
		// Non-school teams return template 1.
		if(FuncUtil.isSchoolTeamOfCurrentTeam())//校园团队
		{
			return UIHelper.getUsersInfoUtil().getTeam().templateid;
			
		}
		return 1;
	}
	
	/**去除提取码
	 * 
	 * @param text
	 * @return
	 */
	public static String replaceTQM(String text) {
		if(StringUtils.IsNullOrEmpty(text))
			return text;
		// The separator may be ':', '|' or a full-width colon, with optional spaces. "提取码: ab12"
		// becomes "提取码：******", and each occurrence is replaced.
		Pattern pattern = Pattern.compile("(提取码)\\s*[:|：]\\s*[a-zA-Z0-9]+", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(text);
		return matcher.replaceAll("提取码：******");//仍旧用提取码原始文字替换 
	}
	
	
	
	/**获取格式数据
	 * @param address
	 * @return
	 */
	public static String parseAddress(String address)
	{
		// The address is nine parts joined by "#&%#"; any other count returns the input unchanged.
		List<String> list = StringUtils.parseStringBySignToList(address, "#&%#");
		if(list.size() != 9)
			return address;
		String province = list.get(0);
		// "省" is appended to the province unless it is empty, Hong Kong or Macau, or already
		// contains 省, 市 or 区.
		if(!province.equals("") && !province.equals("香港") && !province.equals("澳门") && province.indexOf("省")==-1 && province.indexOf("市")==-1 && province.indexOf("区")==-1)
			list.set(0, province+"省");
		
		String city = list.get(1);
		// "市" is appended unless the city contains 市, 区, 州 or 岛, or its first 蒙 is its last char.
		if(!city.equals("") && city.indexOf("市")==-1 && city.indexOf("区")==-1 && city.indexOf("州")==-1 && city.indexOf("岛")==-1 && city.indexOf("蒙") != city.length()-1)
			list.set(1, city+"市");
		
		String dongName = list.get(4);
		// Part 4 gets "号" unless it already ends with it.
		if(!dongName.equals("") && !(dongName.lastIndexOf("号") == dongName.length()-1))
			list.set(4, dongName+"号");
		
		// Parts 6, 7 and 8 get 栋, 单元 and 号 only when non-empty. Parts 广东, 广州, 天河区, 某路, 12, 花园, 3,
		// 2, 301 give 广东省广州市天河区某路12号花园3栋2单元301号.
		return list.get(0)+list.get(1)+list.get(2)+list.get(3)+list.get(4)+list.get(5)+list.get(6)+(list.get(6).length()>0?"栋":"")+list.get(7)+(list.get(7).length()>0?"单元":"")+list.get(8)+(list.get(8).length()>0?"号":"");
	}
	
	public static boolean checkPermission(Context ctx,String permission){

		// Checks one permission at runtime; true only for PERMISSION_GRANTED.
		return ActivityCompat.checkSelfPermission(ctx, permission)== PackageManager.PERMISSION_GRANTED;
	}
	
	public static void getPermission(Activity ctx,String permission,String[] permissions,int requestCode){
		// Requests the permissions array; the result comes back to the activity's permission
		// callback with requestCode.
		ActivityCompat.requestPermissions(ctx,permissions,requestCode);
	}
	
	/**
	 * 获取默认的图片
	 * @return 默认图片的民称
	 */
	public static int getEmptyPic(){
		return R.drawable.empty_image_1;
	}
	/**
	 * 是否表情字符
	 * @param codePoint
	 * @return
	 */
	public static boolean getIsEmoji(char codePoint) {
		// A char is flagged when it falls outside the allowed set: NUL, tab, LF, CR, 0x20–0xD7FF
		// and 0xE000–0xFFFD. 'A' (0x41) is allowed, while a surrogate half such as 0xD83D or the
		// bell char 0x07 is flagged.
		return !(
				(codePoint == 0x0) ||
				(codePoint == 0x9) ||                            //  horizontal tab
				(codePoint == 0xA) || 
				(codePoint == 0xD) ||                            //  carriage return
				((codePoint>= 0x20) && (codePoint<= 0xD7FF)) ||
				((codePoint>= 0xE000) && (codePoint<= 0xFFFD)) ||
				((codePoint>= 0x10000) && (codePoint<= 0x10FFFF)));
	}
	
	public static String getLifeTankActionTypeStr(int actionType) {
		// Type 2 maps to recommend and 3 to material; every other value, including unknown ones,
		// maps to reply.
		if(actionType == 2){
			return "推荐";
		}else if (actionType == 3) {
			return "资料";
		}else{
			return "回复";
		}
	}
	
	
	public static boolean isB52_1_Grade(int tid)
	{
		return tid == Constants.B52_TEAM_GRADE_1;
			
	}
	
	public static boolean isB52_2_Grade(int tid)
	{
		return tid == Constants.B52_TEAM_GRADE_2;
			
	}
	
	public static boolean isB52_Ready_Grade(int tid)
	{
		return tid == Constants.B52_TEAM_READY;
			
	}
	
	/**
	 * 是否个人模块
	 * @param module
	 * @return
	 */
	public static boolean isPersonModule(int module)
	{
		// Modules 3, 10, 15 and 19 are personal modules.
		return module == 10 || module == 15 || module == 19 || module == 3;
	}
	
	
	public static boolean isSchoolTeamByCfg(int cfg_vipteam)
	{
		// Both school types, 5 and 6, count; the fixed B52 team id is handled by callers, not
		// here.
		if(cfg_vipteam == Category.TEAM_TYPE_5_SCHOOL)
			return true;
		if(cfg_vipteam == Category.TEAM_TYPE_6_SCHOOL)
			return true;
		
		return false;
	}
	
	
	
}
