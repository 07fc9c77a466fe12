/*
 * Scans the device image store newest first and collects up to nine existing, non-empty photos
 * whose added date matches today once a leading prefix is dropped, and whose EXIF date falls in an
 * earlier year. The scan runs in the constructor, so picList is already filled when the object is
 * created, and picDate holds the last EXIF date parsed. Any exception stops the scan and keeps
 * whatever was collected so far.
 */
package com.elranex.minioa.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 查找相册中添加日期与今天同月同日的照片，
 * 再按 EXIF 拍摄年份筛选，最多返回 9 个
 */
public class LastToday {
  private SimpleDateFormat sdf = new SimpleDateFormat(
      "yyyy:MM:dd hh:mm:ss", Locale.ENGLISH);
  SimpleDateFormat sdfYear = new SimpleDateFormat(
      "yyyy", Locale.ENGLISH);
  public Date picDate;
  public List<String> picList = new ArrayList<String>();
  private Context ctx;

  public LastToday(Context ctx) {
    this.ctx = ctx;
    getTodayPic();
  }

  // 获取今日拍照
  @SuppressLint("InlinedApi")
  private void getTodayPic() {
    try {
      Cursor cursor = null;
      picList.clear();
      cursor = ctx.getContentResolver().query(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          new String[]{MediaStore.Images.Media.DATA,
              MediaStore.Images.Media.DATE_ADDED}, null, null,
          MediaStore.Images.Media.DATE_ADDED + " desc");
      if (cursor == null)
        return;
      cursor.moveToFirst();

      // The same four-character prefix is dropped from today's short date and from each added
      // date, and only the remainders are compared.
      String today = DateUtil.toShortDateString(new Date()).substring(4);
      while (!cursor.isAfterLast() && picList.size() < 9) {

        // 文件路径
        String pic_path = cursor.getString(0);
        if (StringUtils.IsNullOrEmpty(pic_path)) {
          cursor.moveToNext();
          continue;
        }
        File f = new File(pic_path);
        boolean isExist = f.exists();// 返回 boolean 型，判断文件是否存在
        if (!isExist) {
          cursor.moveToNext();
          continue;
        }
        FileInputStream fis = new FileInputStream(f);
        //得到文件大小
        long lenght_file = fis.available();
        fis.close();
        if (lenght_file <= 0) {
          cursor.moveToNext();
          continue;
        }
        // 文件添加日期
        String adding = cursor.getString(1);
        Date addDate = new Date();
        // DATE_ADDED is stored in seconds, hence the multiplication to get milliseconds.
        addDate.setTime(Long.parseLong(adding) * 1000);
        if (!DateUtil.toShortDateString(addDate).substring(4).equals(today)) {
          cursor.moveToNext();
          continue;
        }
        ExifInterface ei = new ExifInterface(pic_path);

        // Photos without an EXIF date are skipped; a date that fails to parse throws and ends the
        // whole scan through the outer catch.
        if (ei.getAttribute(ExifInterface.TAG_DATETIME) != null) {
          picDate = sdf.parse(ei.getAttribute(ExifInterface.TAG_DATETIME));
          int dateY = Integer.parseInt(sdfYear.format(picDate));
          int y = Integer.parseInt(sdfYear.format(new Date()));
          // Kept only when the EXIF year is earlier than the current year.
          if (dateY < y)
            picList.add(pic_path);
        }
        cursor.moveToNext();
      }
      if (!cursor.isClosed()) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
          cursor.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
