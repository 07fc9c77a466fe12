/*
 * Reads photo paths from MediaStore, reads each photo's EXIF data on worker threads, and fills a
 * local photo index behind NSeeContentProvider. checkImage scans only images added after the time
 * stored under Prefer.LAST_CHECK_TIME. It cuts the paths into chunks for ReadExifTask, applies one
 * insert per accepted photo as a single batch, and advances the stored time only when that batch
 * succeeds. The other methods read the index, grouping existing files by day or filtering by year,
 * month or sync mark, while syncImage and delImageById change one row by id.
 */
package com.elranex.minioa.widget.choosephotos;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ExifInterface;
import android.provider.MediaStore.Images.Media;

import com.elranex.minioa.R;
import com.elranex.minioa.widget.choosephotos.Constants.Col;
import com.elranex.minioa.widget.choosephotos.Constants.Prefer;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * @功能 本地照片相关
 */
public class ImageBiz {
	private Context ctx;
	/**
	 * Assigned only in checkImage and used by saveSearchResult, so saveSearchResult depends on
	 * checkImage having run first.
	 */
	private ContentResolver resolver;

	private SharedPreferences prefer;

	public ImageBiz(Context ctx) {
		this.ctx = ctx;

		prefer = ctx.getSharedPreferences(Constants.PREFER, Context.MODE_PRIVATE);
	}

	public List<String> getImageList() throws IOException, ParseException {
		ArrayList<String> imgList = new ArrayList<String>();
		// Zero with the DATE_ADDED > ? filter selects every image MediaStore has, since DATE_ADDED
		// counts seconds since the epoch.
		long lastCheckTime = 0;

		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media.DATA }, Media.DATE_ADDED + ">?", new String[] { String.valueOf(lastCheckTime) }, null);

		if (cursor == null) {
			return imgList;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			String path = cursor.getString(0);

			if (path != null && path != "") {
				imgList.add(path);
			}
			cursor.moveToNext();
		}

		// The cursor is closed once the rows are read.
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return imgList;
	}

	/**
	 * @功能 排序本地相册
	 * @return List<ImgTO>
	 */
	public List<ImgTO> getImageListOder() throws IOException, ParseException {
		ArrayList<ImgTO> imgList = new ArrayList<ImgTO>();
		// Zero selects every image, as in getImageList, so nothing from the preference limits this
		// listing.
		long lastCheckTime = 0;

		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media.DATA }, Media.DATE_ADDED + ">?", new String[] { String.valueOf(lastCheckTime) }, null);

		if (cursor == null) {
			return imgList;
		}

		cursor.moveToFirst();
		int count = cursor.getCount();
		// Example: with 8 processors this is 11; for 100 rows it stays 11 and each becomes
		// 100/11+1 = 10, giving 10 chunks of 10. Below 20 rows, including 0, one thread takes
		// everything.
		int THREAD_COUNT = Runtime.getRuntime().availableProcessors() + 3;

		THREAD_COUNT = count < THREAD_COUNT ? count : THREAD_COUNT;
		
		THREAD_COUNT = count < 20 ? 1 : THREAD_COUNT;

		int each = 0;

		ExecutorService threadPool = null;
		if (THREAD_COUNT > 0) {
			threadPool = Executors.newCachedThreadPool();
			each = count / THREAD_COUNT + 1;
		}

		List<Future<List<ImgTO>>> resultList = new ArrayList<Future<List<ImgTO>>>();
		int count1 = 0;
		List<String> tempList = new ArrayList<String>();
		List<List<String>> taskList = new ArrayList<List<String>>();

		while (!cursor.isAfterLast()) {
			String path = cursor.getString(0);
			tempList.add(path);
			// A chunk closes when it holds each paths or at the last row, so a short final chunk
			// is still submitted.
			if (++count1 >= each || cursor.isLast()) {
				taskList.add(tempList);

				tempList = new ArrayList<String>();
				tempList.clear();
				count1 = 0;
			}

			cursor.moveToNext();
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}

		for (List<String> otL : taskList) {
			Future<List<ImgTO>> f = threadPool.submit(new ReadExifTask(otL));
			resultList.add(f);
		}

		threadPool.shutdown();

		// Futures are read in submission order, so results keep the cursor's chunk order; a chunk
		// whose task fails is skipped, with only a printed stack trace.
		for (Future<List<ImgTO>> r : resultList) {
			try {
				ArrayList<ImgTO> it = (ArrayList<ImgTO>) r.get();
				imgList.addAll(it);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}

		return imgList;
	}

	/** 检查新照片 **/
	public void checkImage() throws IOException, ParseException {
		// Stored in seconds, matching DATE_ADDED, so only images added after the last successful
		// scan are read.
		long lastCheckTime = prefer.getLong(Prefer.LAST_CHECK_TIME, 0);
		resolver = ctx.getContentResolver();
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[] { Media.DATA }, Media.DATE_ADDED + ">?", new String[] { String.valueOf(lastCheckTime) }, null);

		if (cursor == null) {
			return;
		}

		cursor.moveToFirst();
		int count = cursor.getCount();
		int THREAD_COUNT = Runtime.getRuntime().availableProcessors() + 3;

		THREAD_COUNT = count < THREAD_COUNT ? count : THREAD_COUNT;

		THREAD_COUNT = count < 20 ? 1 : THREAD_COUNT;

		int each = 0;

		ExecutorService threadPool = null;
		if (THREAD_COUNT > 0) {
			threadPool = Executors.newCachedThreadPool();
			each = count / THREAD_COUNT + 1;
		}

		List<Future<List<ImgTO>>> resultList = new ArrayList<Future<List<ImgTO>>>();

		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		int count1 = 0;
		List<String> tempList = new ArrayList<String>();
		List<List<String>> taskList = new ArrayList<List<String>>();

		while (!cursor.isAfterLast()) {
			String path = cursor.getString(0);
			tempList.add(path);
			if (++count1 >= each || cursor.isLast()) {
				taskList.add(tempList);

				tempList = new ArrayList<String>();
				tempList.clear();
				count1 = 0;
			}

			cursor.moveToNext();
		}

		for (List<String> otL : taskList) {
			Future<List<ImgTO>> f = threadPool.submit(new ReadExifTask(otL));
			resultList.add(f);
		}

		threadPool.shutdown();

		for (Future<List<ImgTO>> r : resultList) {
			try {
				// Each ImgTO becomes one insert into the photo index.
				for (ImgTO img : r.get()) {
					operationList.add(ContentProviderOperation.newInsert(NSeeContentProvider.IMAGE_CONTENT_URI).withValue(Col.SRC, img.src).withValue(Col.ORI, img.ori)
							.withValue(Col.TIME, img.time).withValue(Col.YEAR, img.year).withValue(Col.MONTH, img.month).withValue(Col.DAY, img.day).build());
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}

		// The time is saved only when applyBatch succeeds, so a failed batch is retried in full on
		// the next call.
		if (saveSearchResult(operationList)) {
			SharedPreferences.Editor editor = prefer.edit();
			editor.putLong(Prefer.LAST_CHECK_TIME, System.currentTimeMillis() / 1000);
			editor.commit();
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}

	}

	/**
	 * Answers whether the batch was saved; on a failure the check time is left as it was.
	 */
	private boolean saveSearchResult(ArrayList<ContentProviderOperation> operationList) {
		try {
			resolver.applyBatch("com.rokh.choosephotos.provider", operationList);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @功能 查询挑选日期
	 * @return ArrayList<DateImgTO>
	 */
	public ArrayList<DateImgTO> getDateList() {
		// Walks the whole index newest first, keeps only rows whose file still exists, groups them
		// by the TIME column, and builds one DateImgTO per distinct day.
		ArrayList<DateImgTO> dateArray = new ArrayList<DateImgTO>();

		ContentResolver resolver = ctx.getContentResolver();

		Cursor cursor = resolver.query(NSeeContentProvider.IMAGE_CONTENT_URI, null, null, null, Col.TIME + " desc");

		if (cursor == null) {
			return dateArray;
		}

		cursor.moveToFirst();

		HashMap<Long, ArrayList<ImgTO>> dateMap = new HashMap<Long, ArrayList<ImgTO>>();

		String dateFormat = ctx.getString(R.string.date_format);
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
		java.text.DateFormat weekFormat = new SimpleDateFormat(ctx.getString(R.string.week_format), Locale.ENGLISH);

		ArrayList<Long> dateList = new ArrayList<Long>();

		while (!cursor.isAfterLast()) {
			String src = cursor.getString(cursor.getColumnIndex(Col.SRC));// 图片路径
			int ori = cursor.getInt(cursor.getColumnIndex(Col.ORI)); // 方位
			long time = cursor.getLong(cursor.getColumnIndex(Col.TIME));// 获取一天开始刹那的时间戳
			long imageId = cursor.getLong(cursor.getColumnIndex(Col.IMAGE_ID));// 照片Id

			int year = cursor.getInt(cursor.getColumnIndex(Col.YEAR));// 照片年

			int month = cursor.getInt(cursor.getColumnIndex(Col.MONTH));// 照片月

			int day = cursor.getInt(cursor.getColumnIndex(Col.DAY));// 照片日

			File file = new File(src);
			if (file.exists()) {
				ImgTO imgTO = new ImgTO();
				imgTO.ori = ori;// TODO：根据方位调整图片显示方式
				imgTO.src = src;
				imgTO.imageId = imageId;
				imgTO.year = year;
				imgTO.month = month;
				imgTO.day = day;
				// contains scans the list, but it keeps each day once so one DateImgTO is built
				// per day.
				if (!dateList.contains(time)) {
					dateList.add(time);
				}
				if (dateMap.containsKey(time)) {
					dateMap.get(time).add(imgTO);
				} else {
					ArrayList<ImgTO> imgArray = new ArrayList<ImgTO>();
					imgArray.add(imgTO);
					dateMap.put(time, imgArray);
				}
			}

			cursor.moveToNext();
		}

		// Sorting ascending and then reversing leaves the newest day first.
		Collections.sort(dateList);// 时间排序
		Collections.reverse(dateList);// 翻转

		Calendar cal = new GregorianCalendar();

		for (Long s : dateList) {
			DateImgTO date = new DateImgTO();

			cal.setTimeInMillis(s);
			Date d = cal.getTime();

			date.dateTime = s;

			// TIME is a local midnight, so moving to day 1 gives midnight of the first of that
			// month.
			cal.set(Calendar.DATE, 1);
			date.monthTime = cal.getTimeInMillis();

			// A time of 0 marks a photo with no EXIF date; its date and week text stay null.
			if (s != 0) { // 1970-01-01
				date.date = sdf.format(d);
				date.week = weekFormat.format(d);
			}

			date.imgList = dateMap.get(s);
			date.count = date.imgList.size();
			date.photoCount = Constants.EMPTY;
			dateArray.add(date);
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}

		return dateArray;
	}

	/**
	 * 获取未同步图片列表
	 * 
	 * @return
	 */

	public ArrayList<ImageVO> getNonSyncCount() {
		// Only rows marked MARK_NONE_SYNC whose file still exists on disk are returned.
		ArrayList<ImageVO> dateArray = new ArrayList<ImageVO>();

		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor = resolver.query(NSeeContentProvider.IMAGE_CONTENT_URI, new String[] { Col.IMAGE_ID, Col.MARK, Col.SRC }, Col.MARK + "=?", new String[] { String.valueOf(ImageVO.MARK_NONE_SYNC) }, null);

		if (cursor == null) {
			return dateArray;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			ImageVO itemTO = new ImageVO();
			itemTO.imageId = cursor.getLong(cursor.getColumnIndex(Col.IMAGE_ID));
			itemTO.mark = cursor.getInt(cursor.getColumnIndex(Col.MARK));
			itemTO.src = cursor.getString(cursor.getColumnIndex(Col.SRC));

			File f = new File(itemTO.src);
			if (f.exists()) {
				dateArray.add(itemTO);
			}

			cursor.moveToNext();
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}

		return dateArray;
	}

	/**
	 * 已同步照片
	 * 
	 * @param imageId
	 */
	public void syncImage(long imageId) {
		ContentValues values = new ContentValues();
		values.put(Col.MARK, ImageVO.MARK_SYNCED);

		ctx.getContentResolver().update(NSeeContentProvider.IMAGE_CONTENT_URI, values, Col.IMAGE_ID + "=?", new String[] { String.valueOf(imageId) });
	}

	/** 获取年度最大值 **/
	public int getMaxYear() {

		ContentResolver resolver = ctx.getContentResolver();
		// Asks the provider for max(COL_YEAR) as a single computed column read by index 0.
		Cursor cursor = resolver.query(NSeeContentProvider.IMAGE_CONTENT_URI, new String[] { "max(" + Col.YEAR + ")" }, null, null, null);

		int year = 0;

		if (cursor == null) {
			return year;
		}

		cursor.moveToFirst();// 无照片 不会抛异常
		year = cursor.getInt(0);

		if (!cursor.isClosed()) {
			cursor.close();
		}

		return year;
	}

	/** 获取年度最小值 **/
	public int getMinYear() {
		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor = resolver.query(NSeeContentProvider.IMAGE_CONTENT_URI, new String[] { "min(" + Col.YEAR + ")" }, null, null, null);

		int year = 0;

		if (cursor == null) {
			return year;
		}

		cursor.moveToFirst();// 无照片 不会抛异常
		year = cursor.getInt(0);

		if (!cursor.isClosed()) {
			cursor.close();
		}

		return year;
	}

	/**
	 * @param year
	 * @param month
	 * @功能根据月份获取照片
	 * @return ArrayList<ImgTO>
	 */
	public ArrayList<ImgTO> getImgByMonth(int year, int month) {
		ArrayList<ImgTO> imgArray = new ArrayList<ImgTO>();

		ContentResolver resolver = ctx.getContentResolver();
		// The month matches the stored value, which readExif takes from Calendar.MONTH, so January
		// is 0.
		Cursor cursor = resolver.query(NSeeContentProvider.IMAGE_CONTENT_URI, null, Col.YEAR + "=? and " + Col.MONTH + "=?", new String[] { String.valueOf(year), String.valueOf(month) }, null);

		if (cursor == null) {
			return imgArray;
		}

		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			ImgTO imgTO = new ImgTO();
			imgTO.ori = cursor.getInt(cursor.getColumnIndex(Col.ORI));
			imgTO.src = cursor.getString(cursor.getColumnIndex(Col.SRC));
			imgTO.imageId = cursor.getLong(cursor.getColumnIndex(Col.IMAGE_ID));
			imgTO.year = cursor.getInt(cursor.getColumnIndex(Col.YEAR));
			imgTO.month = cursor.getInt(cursor.getColumnIndex(Col.MONTH));
			imgTO.day = cursor.getInt(cursor.getColumnIndex(Col.DAY));

			File file = new File(imgTO.src);
			if (file.exists()) {
				imgArray.add(imgTO);
			}

			cursor.moveToNext();
		}

		if (!cursor.isClosed()) {
			cursor.close();
		}

		return imgArray;
	}

	/**
	 * @param year
	 * @return boolean
	 */
	public boolean hasImage(int year) {

		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor = resolver.query(NSeeContentProvider.IMAGE_CONTENT_URI, new String[] { Col.IMAGE_ID }, Col.YEAR + "=?", new String[] { String.valueOf(year) }, null);

		if (cursor == null) {
			return false;
		}

		// Only the row count is needed, so the cursor is never moved.
		boolean result = cursor.getCount() > 0;

		if (!cursor.isClosed()) {
			cursor.close();
		}

		return result;
	}

	/**
	 * @param imageId
	 * @功能 删除照片
	 * @return void
	 */
	public void delImageById(long imageId) {
		ctx.getContentResolver().delete(NSeeContentProvider.IMAGE_CONTENT_URI, Col.IMAGE_ID + "=?", new String[] { String.valueOf(imageId) });
	}

	/**
	 * @功能 多线程读取照片
	 */
	private class ReadExifTask implements Callable<List<ImgTO>> {
		/**
		 * Reads EXIF for one chunk of paths on a pool thread and returns the accepted photos; each
		 * task owns its list.
		 */
		private List<String> taskList;

		public ReadExifTask(List<String> taskList) {
			this.taskList = taskList;
		}

		final List<ImgTO> operationList = new ArrayList<ImgTO>();

		@Override
		public List<ImgTO> call() throws Exception {
			for (String src : taskList) {

				if (src != null && src != "") {
					ImgTO item = readExif(src);

					if (item == null) {
						continue;
					}
					operationList.add(item);
				}
			}

			return operationList;
		}

		/** 读取相片信息 **/
		private ImgTO readExif(String src) {
			// Builds one ImgTO from a file's EXIF, returning null when the file can't be opened or
			// either side is under 300 pixels.
			ImgTO img = new ImgTO();

			Calendar cal = new GregorianCalendar();

			// EXIF stores dates with colons, such as "2020:05:01 13:45:00", hence this pattern
			// instead of PATTERN_DATETIME.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.ENGLISH);
			ExifInterface exif;
			try {
				exif = new ExifInterface(src);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			// 过滤小于某个尺寸的图片
			int width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
			// A missing size tag reads as 0 and is filtered the same way as a small image.
			if (width < 300) {
				return null;
			}

			int height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
			if (height < 300) {
				return null;
			}

			String model = exif.getAttribute(ExifInterface.TAG_MODEL);

			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

			long dateTaken = 0;
			// Without a camera model dateTaken stays 0 while cal still holds the current time, so
			// year, month and day come from the day of the scan.
			if (model != null) { // 有标签信息的，需要读取拍摄时间
				String date = exif.getAttribute(ExifInterface.TAG_DATETIME);

				if (date != null) { // 读取拍摄时间
					try {
						// On a parse failure dateTaken stays 0, and the midnight step below then
						// uses the local day that contains the epoch.
						dateTaken = sdf.parse(date).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}

					cal.setTimeInMillis(dateTaken);
					cal.set(Calendar.HOUR_OF_DAY, 0); // 将时间设置为当天 零时零分零秒 0毫秒
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					dateTaken = cal.getTimeInMillis();// 获取一天开始刹那的时间戳
				}
			}

			img.ori = ori;
			img.src = src;
			img.time = dateTaken;
			img.year = cal.get(Calendar.YEAR);
			// Calendar.MONTH is zero based, so a photo from March is stored with month 2.
			img.month = cal.get(Calendar.MONTH);
			img.day = cal.get(Calendar.DAY_OF_MONTH);

			return img;
		}

	}

}
