/*
 * Collects static Android UI helpers shared across screens: toasts that move to the main thread, a
 * lazily built shared user-info object, a global image loader initialized once, with its
 * display-option presets, and small view builders. The central path is buildSpan. It strips [gray]
 * tags, then layers image, comment-mark, emoji, link, @name, #topic# and search-highlight spans
 * over one SpannableString. It records the ranges it has claimed, so that links and names skip
 * characters already covered by images. The addTextSpan variants feed buildSpan, and setSpanText
 * installs the result, turning on link clicks only when a clickable span was added.
 */
package com.elranex.minioa.dao.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.minioa.Event.LinkMovementClickMethod;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.decode.WGImageDecoder;
import com.elranex.minioa.entity.HandleTextSpanReturn;
import com.elranex.minioa.entity.ImageClickSpanInfo;
import com.elranex.minioa.entity.ImageClickSpanItem;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.Expression;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StartActUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.LinkView;
import com.elranex.minioa.widget.Pop.MessageDialogPop;
import com.elranex.minioa.widget.StringSpan.CenterAlignImageSpan;
import com.elranex.minioa.widget.StringSpan.MyDynamicDrawableSpan;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 界面公用方法：提示、当前用户信息、图片加载、文字样式（链接、@、#话题#、表情、图片）、
 * 进度弹窗、菜单项等
 */
public class UIHelper {

	/** 正文里图片标签不显示图片时的替代文字 */
	private static final String IMAGE_TEXT = "[图片]";
	/** 评论带图片的标记，显示为图片图标 */
	private static final String IMAGE_MARK = "[sext1]";
	private static final int LINK_COLOR = Color.parseColor("#3D6AA2");
	private static final int HIGHLIGHT_COLOR = Color.parseColor("#FF7426");

	/**
	 * Matches one whole tag up to its first '>', in any letter case.
	 */
	private static final Pattern IMG_TAG = Pattern.compile("<img[^>]*>", Pattern.CASE_INSENSITIVE);
	/**
	 * The lazy group with DOTALL pairs each opening tag with the nearest closing tag, even across
	 * line breaks; group 1 is the inner text.
	 */
	private static final Pattern GRAY_TAG = Pattern.compile("\\[gray\\](.*?)\\[/gray\\]", Pattern.DOTALL);
	/**
	 * Group 1 is a name of 1 to 6 characters with no brackets or whitespace; names missing from
	 * the emoji map are left as plain text.
	 */
	private static final Pattern EMOJI = Pattern.compile("\\[([^\\[\\]\\s]{1,6})\\]");
	private static final Pattern LINK = Pattern.compile("(https?|ftp)://[A-Za-z0-9\\-._~:/?#@!$&'()*+,;=%]+", Pattern.CASE_INSENSITIVE);
	/**
	 * The lookbehind skips an @ that directly follows a letter, digit, '_' or '.', so in "me@host"
	 * nothing is matched; a name runs up to 20 characters and stops at whitespace or the listed
	 * punctuation.
	 */
	private static final Pattern AT_NAME = Pattern.compile("(?<![A-Za-z0-9_.])@[^\\s@#:：,，。;；!！?？、\\[\\]()（）<>\"]{1,20}");
	/**
	 * A topic is 1 to 30 non-space characters between two '#' signs.
	 */
	private static final Pattern TOPIC = Pattern.compile("#[^#\\s]{1,30}#");

	/**
	 * Created on first use by the synchronized getUsersInfoUtil and shared by every caller
	 * afterwards.
	 */
	private static UsersInfoUtil mUsersInfoUtil;
	/**
	 * Built once by getEmojiMap, then only read.
	 */
	private static Map<String, Integer> mEmojiMap;

	// ---------------------------------------------------------------- 提示

	public static void ToastMessage(Context context, String msg) {
		ToastMessage(context, msg, Toast.LENGTH_SHORT);
	}

	public static void ToastMessage(Context context, int msgResId) {
		ToastMessage(context, msgResId, Toast.LENGTH_SHORT);
	}

	/**
	 * A null context returns here, before getString would be called on it.
	 */
	public static void ToastMessage(Context context, int msgResId, int duration) {
		if (context == null)
			return;
		ToastMessage(context, context.getString(msgResId), duration);
	}

	/**
	 * @param duration 0 为短提示，其他为长提示；非主线程调用时转到主线程显示
	 */
	public static void ToastMessage(final Context context, final String msg, int duration) {
		if (context == null || msg == null)
			return;
		// Any value other than LENGTH_SHORT becomes LENGTH_LONG; for example 5000 gives a long
		// toast.
		final int length = duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
		// Off the main thread the toast is posted to a main-looper Handler, which is why context
		// and msg are final.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, length).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, length).show();
				}
			});
		}
	}

	// ---------------------------------------------------------------- 当前用户

	/**
	 * 全局共用的用户、团队、成员信息
	 */
	public static synchronized UsersInfoUtil getUsersInfoUtil() {
		// Synchronization keeps two threads from each creating their own instance on first use.
		if (mUsersInfoUtil == null)
			mUsersInfoUtil = new UsersInfoUtil();
		return mUsersInfoUtil;
	}

	public static UsersInfoUtil getUsersInfoUtilObj() {
		return getUsersInfoUtil();
	}

	/**
	 * 当前团队是否客服团队（cfg_vipteam 为 4，成员是客户）
	 */
	public static boolean isKeHuGroup() {
		return FuncUtil.isKeFuTeamOfCurrentTeam();
	}

	/**
	 * 当前成员是否客服团队里的客户（非管理员）
	 */
	public static boolean isKeHu() {
		return isKeHuGroup() && getUsersInfoUtil().getMember().role < 3;
	}

	// ---------------------------------------------------------------- 图片加载

	public static ImageLoader getImageLoader() {
		return getImageLoader(MiniOAApplication.getAppContext());
	}

	/**
	 * 全局图片加载器；第一次使用时初始化：
	 * 磁盘缓存文件名与 FuncUtil.getImageCacheName 相同，超长图由 WGImageDecoder 缩小
	 */
	public static ImageLoader getImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The configuration applies only on the first call; on later calls the context argument is
		// not used.
		if (!imageLoader.isInited()) {
			// The application context is taken so that the shared loader does not hold on to an
			// Activity.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.threadPoolSize(3)
					.imageDecoder(new WGImageDecoder(false))
					.diskCacheFileNameGenerator(new FileNameGenerator() {
						@Override
						public String generate(String imageUri) {
							return FuncUtil.getImageCacheName(imageUri);
						}
					})
					.build();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	/**
	 * 加载中、地址为空、加载失败都显示 resId
	 */
	public static DisplayImageOptions getDisplayImageOptions(int resId) {
		// RGB_565 uses two bytes per pixel instead of four and drops transparency.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 用户头像 */
	public static DisplayImageOptions getUserLogoOption() {
		return getDisplayImageOptions(R.drawable.avatar_default);
	}

	/** 团队（群）头像 */
	public static DisplayImageOptions getTeamLogoOption() {
		return getDisplayImageOptions(R.drawable.user_setting_qun_head_img);
	}

	/** 成员分组头像 */
	public static DisplayImageOptions getMemberGroupLogoOption() {
		return getDisplayImageOptions(R.drawable.user_setting_qun_head_img);
	}

	/** 一般图片（列表中的缩略图等） */
	public static DisplayImageOptions getImageOption() {
		return getDisplayImageOptions(FuncUtil.getEmptyPic());
	}

	/** 轮播图 */
	public static DisplayImageOptions getViewPagerOption() {
		// Like getDisplayImageOptions, but it uses a large placeholder and EXACTLY scaling.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.large_empty_photo)
				.showImageForEmptyUri(R.drawable.large_empty_photo)
				.showImageOnFail(R.drawable.large_empty_photo)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** 看大图：加载时不显示占位图（显示进度），失败时显示失败图 */
	public static DisplayImageOptions getPhotoImageOption() {
		return photoOptionBuilder().showImageOnFail(R.drawable.img_loading_fail)
				.showImageForEmptyUri(R.drawable.img_loading_fail).build();
	}

	/** 看大图，失败时不换图（保留已显示的小图） */
	public static DisplayImageOptions getPhotoImageOptionNoneFailPic() {
		return photoOptionBuilder().build();
	}

	/** 看大图前先显示本地缓存的小图 */
	public static DisplayImageOptions getPhotoImageOptionLoadSmallPic() {
		// No placeholder or failure image is set, and the image is kept only in the memory cache.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Shared by both large-photo options; these images skip the memory cache and are kept only on
	 * disk.
	 */
	private static DisplayImageOptions.Builder photoOptionBuilder() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				// WGImageDecoder 对超长、超宽的图缩小解码
				.extraForDownloader(1);
	}

	// ---------------------------------------------------------------- 文字样式

	/**
	 * 设置带样式的文字：链接（可点击，用浏览器打开）、@名字、#话题#、表情 [名称]、
	 * [gray]灰色文字[/gray]、[sext1] 图片标记；图片标签显示为 [图片]
	 */
	public static void addTextSpan(TextView textView, Context context, String content) {
		// An empty search key turns off highlighting in buildSpan.
		addTextSpan(textView, context, content, Color.GRAY, "");
	}

	/**
	 * @param searchKey 要高亮的搜索词
	 */
	public static void addTextSpan(TextView textView, Context context, String content, String searchKey) {
		addTextSpan(textView, context, content, Color.GRAY, searchKey);
	}

	/**
	 * @param tagColor [gray]...[/gray] 部分的颜色
	 */
	public static void addTextSpan(TextView textView, Context context, String content, int tagColor) {
		addTextSpan(textView, context, content, tagColor, "");
	}

	private static void addTextSpan(TextView textView, Context context, String content, int tagColor, String searchKey) {
		// A null imgView makes buildSpan replace image tags with [图片]; emoji and icons take the
		// TextView's text size.
		HandleTextSpanReturn ret = buildSpan(context, content, tagColor, searchKey, (int) textView.getTextSize(), null, 0, null);
		setSpanText(textView, ret);
	}

	/**
	 * 同 addTextSpan，图片标签显示为图片（宽 width，加载前显示 defaultDrawable），点击看大图
	 */
	public static void addTextSpanImg(TextView textView, Context context, String content, int width, Drawable defaultDrawable) {
		// Passing the TextView as imgView keeps the image tags, and a width above zero selects
		// loaded, clickable images.
		HandleTextSpanReturn ret = buildSpan(context, content, Color.GRAY, "", (int) textView.getTextSize(), textView, width, defaultDrawable);
		setSpanText(textView, ret);
	}

	/**
	 * 同 addTextSpan，图片标签显示为图标 imgDrawable（不加载图片）
	 */
	public static void addTextSpanImg(TextView textView, Context context, String content, Drawable imgDrawable) {
		// A width of 0 selects the icon branch in buildSpan, so each image tag shows imgDrawable
		// at text size.
		HandleTextSpanReturn ret = buildSpan(context, content, Color.GRAY, "", (int) textView.getTextSize(), textView, 0, imgDrawable);
		setSpanText(textView, ret);
	}

	public static HandleTextSpanReturn handleSpan(Context context, String content) {
		return handleSpan(context, content, Color.GRAY, "");
	}

	/**
	 * 生成 addTextSpan 的带样式文字；content 为空时 span 为 null
	 */
	public static HandleTextSpanReturn handleSpan(Context context, String content, int tagColor, String searchKey) {
		// With no TextView to measure, 16sp is converted to pixels; at a scaled density of 3 this
		// gives 48.
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics());
		return buildSpan(context, content, tagColor, searchKey, textSize, null, 0, null);
	}

	/**
	 * 把 ret.span 中的 [名称] 表情换成表情图片（大小为 ret.textSize）
	 */
	public static HandleTextSpanReturn handleEmoji(Context context, HandleTextSpanReturn ret) {
		if (ret == null || ret.span == null)
			return ret;
		// A zero or negative textSize falls back to 16dp in pixels.
		int size = ret.textSize > 0 ? ret.textSize : DensityUtil.dip2px(context, 16);
		Map<String, Integer> emojiMap = getEmojiMap();
		SpannableString span = ret.span;
		// Image spans cover the bracketed text without changing it, so match offsets stay valid
		// while spans are added.
		Matcher m = EMOJI.matcher(span);
		while (m.find()) {
			Integer resId = emojiMap.get(m.group(1));
			if (resId == null)
				continue;
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			span.setSpan(new CenterAlignImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ret;
	}

	/**
	 * 把 ret.span 中的图片标签换成 replaceText
	 */
	public static HandleTextSpanReturn handleImage(HandleTextSpanReturn ret, String replaceText) {
		if (ret == null || ret.span == null)
			return ret;
		// All matches are collected first, because replacing text while the matcher is still
		// running would shift later offsets.
		SpannableStringBuilder builder = new SpannableStringBuilder(ret.span);
		Matcher m = IMG_TAG.matcher(ret.span);
		List<int[]> ranges = new ArrayList<int[]>();
		while (m.find())
			ranges.add(new int[]{m.start(), m.end()});
		// 从后往前替换，前面的位置不变
		for (int i = ranges.size() - 1; i >= 0; i--)
			builder.replace(ranges.get(i)[0], ranges.get(i)[1], replaceText);
		ret.span = new SpannableString(builder);
		return ret;
	}

	/**
	 * 把图片标签换成 replaceText；content 为 null 时为 ""
	 */
	public static String filterImageTag(String content, String replaceText) {
		if (content == null)
			return "";
		// quoteReplacement makes '$' and '\' in replaceText literal, so "$1" is inserted as typed
		// and is not read as a group reference.
		return IMG_TAG.matcher(content).replaceAll(Matcher.quoteReplacement(replaceText));
	}

	private static void setSpanText(TextView textView, HandleTextSpanReturn ret) {
		// buildSpan leaves span null for null or empty content, so the view is cleared.
		if (ret.span == null) {
			textView.setText("");
			return;
		}
		textView.setText(ret.span);
		// The click movement method is set only when a clickable span exists; EditText and
		// LinkView keep their own.
		if (ret.isAddedClickSpan && !(textView instanceof EditText) && !(textView instanceof LinkView)) {
			textView.setMovementMethod(LinkMovementClickMethod.getInstance());
			// 列表项仍可获得焦点
			textView.setFocusable(false);
		}
	}

	/**
	 * @param imgView 不为 null 时保留图片标签：imgWidth > 0 显示图片，否则显示图标 imgDrawable
	 */
	private static HandleTextSpanReturn buildSpan(final Context context, String content, int tagColor, String searchKey,
			int textSize, TextView imgView, int imgWidth, Drawable imgDrawable) {
		HandleTextSpanReturn ret = new HandleTextSpanReturn();
		ret.textSize = textSize;
		// For empty content, ret carries only the text size, with span still null.
		if (StringUtils.IsNullOrEmpty(content))
			return ret;

		// Image tags are replaced before any offsets are computed, so every later position refers
		// to the replaced text.
		String text = imgView == null ? filterImageTag(content, IMAGE_TEXT) : content;

		// 去掉 [gray] 标签，记下灰色部分的位置
		List<int[]> grayRanges = new ArrayList<int[]>();
		StringBuilder sb = new StringBuilder();
		Matcher m = GRAY_TAG.matcher(text);
		int last = 0;
		// For example, "a[gray]bc[/gray]d" becomes "abcd" with the gray range {1,3}.
		while (m.find()) {
			sb.append(text, last, m.start());
			int start = sb.length();
			sb.append(m.group(1));
			grayRanges.add(new int[]{start, sb.length()});
			last = m.end();
		}
		sb.append(text.substring(last));
		text = sb.toString();

		SpannableString span = new SpannableString(text);
		ret.span = span;
		// The ranges were recorded against the final text, so they apply directly.
		for (int[] r : grayRanges)
			span.setSpan(new ForegroundColorSpan(tagColor), r[0], r[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// 图片
		List<int[]> usedRanges = new ArrayList<int[]>();
		if (imgView != null) {
			// Image positions are read from the text after the gray tags were removed, matching
			// the span's offsets.
			final ImageClickSpanInfo imgInfo = FuncUtil.getImageUrlInfo(text);
			for (int i = 0; i < imgInfo.infos.size(); i++) {
				ImageClickSpanItem item = imgInfo.infos.get(i);
				if (imgWidth > 0) {
					// Each span gets its own copy, because setBounds on one shared Drawable would
					// resize every image that uses it.
					Drawable def = copyDrawable(context, imgDrawable);
					// The height follows the width/height ratio: width 300 with wh 1.5 gives 200,
					// and an unknown ratio gives half the width, 150.
					def.setBounds(0, 0, imgWidth, item.wh > 0 ? (int) (imgWidth / item.wh) : imgWidth / 2);
					span.setSpan(new MyDynamicDrawableSpan(imgView, item.url, imgWidth, item.wh, def),
							item.spanStart, item.spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The index is captured so that a click opens the viewer at this image within
					// imgInfo.urls.
					final int index = i;
					span.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							StartActUtils.toShowImage(index, imgInfo.urls, widget.getContext());
						}
					}, item.spanStart, item.spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ret.isAddedClickSpan = true;
				} else {
					Drawable icon = copyDrawable(context, imgDrawable);
					icon.setBounds(0, 0, textSize, textSize);
					span.setSpan(new CenterAlignImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE),
							item.spanStart, item.spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// Recording the range keeps later link, @ and topic spans off these characters.
				usedRanges.add(new int[]{item.spanStart, item.spanEnd});
			}
		}

		// 带图片的评论标记
		int markIndex = text.indexOf(IMAGE_MARK);
		while (markIndex >= 0) {
			Drawable icon = context.getResources().getDrawable(R.drawable.wimg);
			icon.setBounds(0, 0, textSize, textSize);
			span.setSpan(new CenterAlignImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE),
					markIndex, markIndex + IMAGE_MARK.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			usedRanges.add(new int[]{markIndex, markIndex + IMAGE_MARK.length()});
			markIndex = text.indexOf(IMAGE_MARK, markIndex + IMAGE_MARK.length());
		}

		// Emoji are handled after images; their ranges are not recorded in usedRanges.
		handleEmoji(context, ret);

		// 链接
		m = LINK.matcher(text);
		while (m.find()) {
			// Links that overlap images or marks are skipped; links that are kept are recorded, so
			// @names and topics inside a URL stay plain.
			if (overlaps(usedRanges, m.start(), m.end()))
				continue;
			span.setSpan(new LinkSpan(m.group()), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			usedRanges.add(new int[]{m.start(), m.end()});
			ret.isAddedClickSpan = true;
		}

		// @名字、#话题#
		Pattern[] patterns = {AT_NAME, TOPIC};
		for (Pattern pattern : patterns) {
			m = pattern.matcher(text);
			while (m.find()) {
				if (overlaps(usedRanges, m.start(), m.end()))
					continue;
				// @ and topic matches are not recorded, so a topic may be colored over an @name.
				span.setSpan(new ForegroundColorSpan(LINK_COLOR), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// 搜索词高亮
		if (!StringUtils.IsNullOrEmpty(searchKey)) {
			// Both strings are lowercased with Locale.ROOT to get case-insensitive matching; the
			// key "OA" in "MiniOA oa" is found at 4 and 7.
			String lower = text.toLowerCase(Locale.ROOT);
			String key = searchKey.toLowerCase(Locale.ROOT);
			int index = lower.indexOf(key);
			while (index >= 0) {
				span.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				index = lower.indexOf(key, index + key.length());
			}
		}
		return ret;
	}

	/**
	 * Ranges are half-open: [0,5) and [5,8) do not overlap, because 5 < 5 is false.
	 */
	private static boolean overlaps(List<int[]> ranges, int start, int end) {
		for (int[] r : ranges) {
			if (start < r[1] && end > r[0])
				return true;
		}
		return false;
	}

	private static Drawable copyDrawable(Context context, Drawable drawable) {
		Drawable.ConstantState state = drawable.getConstantState();
		// Without a constant state the original drawable itself is returned, so the copy is
		// shared.
		return state == null ? drawable : state.newDrawable(context.getResources()).mutate();
	}

	/**
	 * 表情名称 -> 图片资源
	 */
	private static synchronized Map<String, Integer> getEmojiMap() {
		// The map is built once under the lock; if two expressions share the same text, the later
		// id wins.
		if (mEmojiMap == null) {
			Map<String, Integer> map = new HashMap<String, Integer>();
			for (Expression.Express express : new Expression(false, null).expressions)
				map.put(express.text, express.id);
			mEmojiMap = map;
		}
		return mEmojiMap;
	}

	/**
	 * 用浏览器打开的链接
	 */
	private static class LinkSpan extends ClickableSpan {
		private final String mUrl;

		LinkSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			openBrowser(widget.getContext(), mUrl);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// The link color replaces the default link color, and the underline is removed.
			ds.setColor(LINK_COLOR);
			ds.setUnderlineText(false);
		}
	}

	// ---------------------------------------------------------------- 界面

	/**
	 * 显示居中的进度弹窗（转圈和文字），由调用者 dismiss
	 */
	public static PopupWindow ShowProssBarPop(Context context, final View parent, String text) {
		// Inflating with no root means the popup's own size settings decide the layout.
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_progressbar, null, false);
		view.setBackgroundResource(R.drawable.corners_menu_bg_white);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(text);

		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(R.style.popupwindow_fade);
		// Without a window token, showAtLocation would fail, so the popup is tried once more after
		// the parent is attached; if that still fails it never shows, yet it is still returned.
		if (parent.getWindowToken() != null) {
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} else {
			// 界面还没显示出来（如在 onCreate 中调用）时，等显示后再弹出
			parent.post(new Runnable() {
				@Override
				public void run() {
					if (parent.getWindowToken() != null)
						popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
				}
			});
		}
		return popupWindow;
	}

	/**
	 * 弹出菜单的一项：图标和文字（白色），点击事件由调用者设置
	 */
	public static LinearLayout getMenuItem(Context context, int iconResId, String text) {
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.HORIZONTAL);
		item.setGravity(Gravity.CENTER_VERTICAL);
		int padding = DensityUtil.dip2px(context, 12);
		item.setPadding(padding, padding, padding, padding);
		item.setBackgroundResource(R.drawable.item_transparent_selector);
		item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView icon = new ImageView(context);
		icon.setImageResource(iconResId);
		int iconSize = DensityUtil.dip2px(context, 20);
		item.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DensityUtil.dip2px(context, 10);
		item.addView(textView, lp);
		return item;
	}

	/**
	 * 测量控件（可以还没显示）需要的宽高：{宽, 高}
	 */
	public static int[] getViewWidthHeight(View view) {
		// UNSPECIFIED specs let the view report its natural size without a parent.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
	}

	/**
	 * 透明状态栏，内容延伸到状态栏下面
	 */
	public static void setStatusBar(Window window) {
		// On Lollipop and later the status bar is drawn transparent with layout flags; older
		// versions fall back to the translucent flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	/**
	 * 用浏览器打开网址
	 */
	public static void openBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastMessage(context, "无法打开浏览器");
		}
	}

	/**
	 * 功能引导提示（只有“知道了”按钮）
	 */
	public static void showGuideTipDialog(Context context, String tip) {
		MessageDialogPop pop = new MessageDialogPop(context);
		pop.setSingleBtnModel();
		pop.setTitleText("提示");
		pop.setTipText(tip);
		pop.setConfirmText("知道了");
		pop.show();
	}

	/**
	 * 清除本应用的所有通知
	 */
	public static void clearNotifyAll(Activity activity) {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
			nm.cancelAll();
	}

	/**
	 * 在服务器上清除当前成员某个话题的未读标记（后台执行）
	 */
	public static void cleanTopicUnreadCount(final int topicId) {
		// The member id is read on the calling thread; the request runs on a new thread, and its
		// result is ignored.
		final int mid = getUsersInfoUtil().getMember().mid;
		new Thread(new Runnable() {
			@Override
			public void run() {
				MiniOAAPI.ResetTopicUnreadCount(mid, topicId);
			}
		}).start();
	}

	/**
	 * 在服务器上清除当前成员的未读计数（如 "reply"、"at"），后台执行
	 */
	public static void cleanUnreadCount(final String key, final int subcategory) {
		// As in cleanTopicUnreadCount, the id is read here and the server call runs on a
		// background thread.
		final int mid = getUsersInfoUtil().getMember().mid;
		new Thread(new Runnable() {
			@Override
			public void run() {
				MiniOAAPI.Remind_ResetUnreadCount(mid, key, subcategory);
			}
		}).start();
	}
}
