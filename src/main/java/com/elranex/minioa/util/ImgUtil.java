/*
 * Loads, scales, saves and downloads Android bitmaps for the app. Local images are decoded as
 * RGB_565, optionally with a sample size from calculateInSampleSize after a bounds-only pass.
 * Remote images come from urlToBitMap, and urlToBitMapCache puts a database lookup in front of it:
 * each download goes into the shared mars_file cache folder and the URL-to-file mapping is
 * recorded. Saving helpers write JPEGs, and saveImageToSD also asks the media scanner to index the
 * result. The remaining helpers build picture URL lists, target sizes, timestamp names and
 * grayscale copies.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImgUtil {

//  缩略图（最大边是140）
  public static final int THUMBNAIL_PIC = 0;
//  中等图（最大边是300）
  public static final int BMIDDLE_PIC = 1;
//  原始图
  public static final int ORIGINAL_PIC = 2;
  /**
   * Default target box for countWH(String), 1024 wide by 768 high.
   */
  public static final int compressWidth = 1024;
  public static final int compressHeight = 768;

  /**
   * Base storage path, read once when the class loads; getStorageDir and saveSignImageBox build on
   * it.
   */
  private static String file_str = FileUtil.GetStorageDir();
  /**
   * Cache folder for downloaded images; urlToBitMapCache creates it on demand and names each entry
   * with a random UUID plus ".cah".
   */
  private static File mars_file = new File(file_str + "/weiguan/Cache/");
  public static String getStorageDir() {
    // From Android Q the base path is returned as is; older versions get an extra images
    // subfolder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return file_str;
    }
    return file_str + "/weiguan/Images/";
  }
  /**
   * 以最节省内存的方式读取本地图片（RGB_565）
   *
   * @param context
   * @param imageUri
   * @return 读取失败时为 null
   */
  public static Bitmap readBitMap(Context context, Uri imageUri) throws FileNotFoundException {
    // RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, halving memory at the
    // cost of alpha and color depth.
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inPreferredConfig = Bitmap.Config.RGB_565;
    opt.inPurgeable = true;
    opt.inInputShareable = true;
    InputStream is = context.getContentResolver().openInputStream(imageUri);
    try {
      return BitmapFactory.decodeStream(is, null, opt);
    } finally {
      closeQuietly(is);
    }
  }

  /**
   * 以最节省内存的方式读取本地图片（RGB_565）
   *
   * @param context
   * @param filePath
   * @return 读取失败时为 null
   */
  public static Bitmap readBitMap(Context context, String filePath) {
    // Any exception, from resolving the Uri to opening or decoding the stream, is collapsed into
    // null here.
    try {
      return readBitMap(context, FileUtil.getUri(filePath));
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * 以最节省内存的方式读取本地资源的图片,并且缩放成自己想要的尺寸
   *
   * @param context
   * @param imageUri
   * @param scaleW
   * @param scaleH
   * @return 注：
   * 压缩图片，主要用到的是BitmapFactory.Options 的 inSampleSize 参数，
   * 即表示缩放大小。如果值为2，则取出的缩略图的宽和高都是原始图片的1/2，图片大小就为原始大小的1/4。
   * 好处是:
   * 通过这个办法能够有效的减少图片所用内存。
   */
  public static Bitmap readBitMap(Context context, Uri imageUri, int scaleW, int scaleH) throws FileNotFoundException {
    BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
    // First pass fills only outWidth/outHeight without allocating pixels; it consumes the stream,
    // so a second stream is opened for the real decode.
    bitmapFactoryOptions.inJustDecodeBounds = true;
    InputStream is = context.getContentResolver().openInputStream(imageUri);
    try {
      BitmapFactory.decodeStream (is, null, bitmapFactoryOptions);
    } finally {
      closeQuietly(is);
    }
    float imgWidth  = bitmapFactoryOptions.outWidth;
    float imgHeight = bitmapFactoryOptions.outHeight;

    // A fresh Options object is used so inJustDecodeBounds from the first pass cannot carry over
    // and make the second decode return no bitmap.
    bitmapFactoryOptions = new BitmapFactory.Options();
    bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    bitmapFactoryOptions.inPurgeable = true;
    bitmapFactoryOptions.inInputShareable = true;

    //压缩之后有可能出现OOM的现象,这里需要分割
    int inSampleSize = calculateInSampleSize(imgWidth, imgHeight, scaleW, scaleH);
    bitmapFactoryOptions.inSampleSize = inSampleSize;

    is = context.getContentResolver().openInputStream(imageUri);
    try {
      return BitmapFactory.decodeStream(is, null, bitmapFactoryOptions);
    } finally {
      closeQuietly(is);
    }
  }

  /**
   * An out-of-memory error during decode is reported to the user with a toast; both failure paths
   * return null.
   */
  public static Bitmap readBitMap(Context context, String filePath, int scaleW, int scaleH) {
    try {
      return readBitMap(context, FileUtil.getUri(filePath), scaleW, scaleH);
    } catch (OutOfMemoryError oom) {
      ToastUtils.showMessage(context, "手机内存不足！");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Close errors are swallowed so they never replace the decode result or the exception from the
   * decode.
   */
  private static void closeQuietly(InputStream is) {
    if (is == null) {
      return;
    }
    try {
      is.close();
    } catch (IOException ignored) {
    }
  }

  //计算是原来的多少倍
  private static int calculateInSampleSize(
      float imgWidth, float imgHeight, int reqWidth, int reqHeight) {
    // The ratio is taken on the shorter side and rounded to nearest. Example: a 4000x3000 image
    // with a 1024x768 request has width > height, so round(3000/768) = round(3.9) = 4, decoding at
    // 1000x750. If neither side exceeds the request the value stays 1.
    int inSampleSize = 1;
    if (imgHeight > reqHeight || imgWidth > reqWidth) {
      // Calculate ratios of height and width to requested height and width
      if (imgWidth > imgHeight) {
        inSampleSize = Math.round(imgHeight / reqHeight);
      } else {
        inSampleSize = Math.round(imgWidth / reqWidth);
      }
    }
    System.out.println("inSampleSize=" + inSampleSize);
    return inSampleSize;
  }

  /**
   * 把bitmap写入文件（始终按质量 100 压缩为 JPEG）
   *
   * @return 是否写入成功
   */
  public static boolean saveBitmap2file(Bitmap bmp, int quality, File file) {
    // Missing parent folders are created first; any exception from creating, opening or writing is
    // logged and reported as false.
    try {
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      FileOutputStream stream = new FileOutputStream(file);
      bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      stream.flush();
      stream.close();
    } catch (Exception e) {
      Log.i("saveImg", "保存到文件： " + e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * 将签名保存为图片
   */
  public static File saveSignImageBox(Context ctx, Bitmap bmp) {

    File file;
    // The name is the current time in milliseconds, so two saves within the same millisecond
    // target the same file.
    String fileName = System.currentTimeMillis() + ".jpg";
    try {
      file = new File(FileUtil.GetStorageDir());
      file = new File(file + "/" + fileName);
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      FileOutputStream stream = new FileOutputStream(file);
      bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      stream.flush();
      stream.close();
    } catch (Exception e) {
      Log.i("saveImg", "沙盒： " + e.getMessage());
      return null;
    }
    return file;
  }

  /**
   * 根据地址获取bitmap对象，优先读取本地缓存
   *
   * @return 获取失败时为 null
   */
  public static Bitmap urlToBitMapCache(String url, boolean isThumbnail, Activity ctx) {

    if (url == null)
      return null;

    Bitmap bmp;
    //在sqlite中查询是否有字条
    String filePath = DbHelper.selectImgByUrl(ctx, url);
    //如果字典中存在图片地址
    if (filePath != null) {
      File file = new File(filePath);

      //如果本地存在，则从本地读取
      if (file.exists()) {
        // Cache hit; readBitMap returns null on decode failure, and that null is passed straight
        // to the caller.
        bmp = ImgUtil.readBitMap(ctx, filePath);
      }
      //如果本地不存在图片，则网络下载
      else {
        //下载网络图片
        if (!isThumbnail) {
          // The file recorded for this URL is gone, so the image is fetched again: the full image,
          // or a 100x100 thumbnail when isThumbnail is set.
          bmp = ImgUtil.urlToBitMap(url);
        }
        //下载缩略图
        else {
          bmp = ImageUtils.loadImgThumbnail(url, 100, 100);
        }

        if (bmp == null)
          return null;

        //将网络图片保存到本地
        if (!mars_file.exists()) {
          mars_file.mkdirs();
        }


        // A new UUID name is used instead of the old path, and the database record is updated to
        // point at it.
        String uuid = UUID.randomUUID().toString();
        ImgUtil.saveBitmap2file(bmp, 100, new File(mars_file.getPath() + "/" + uuid + ".cah"));

        //重新更新字典
        DbHelper.updateImg(ctx, url, mars_file.getPath() + "/" + uuid + ".cah");
      }
    }
    //没有就插入字典
    else {
      //下载网络图片
      bmp = ImgUtil.urlToBitMap(url);
      // With no record, the full image is downloaded even when isThumbnail is set; a failed
      // download returns null without touching the database.
      if (bmp == null)
        return null;

      //将网络图片保存到本地
      if (SDCard.isSDCardAvailable()) {
        if (!mars_file.exists()) {
          mars_file.mkdirs();
        }


        String uuid = UUID.randomUUID().toString();
        saveBitmap2file(bmp, 100, new File(mars_file.getPath() + "/" + uuid + ".cah"));

        //插入新图片到字典
        DbHelper.insertImg(ctx, url, mars_file.getPath() + "/" + uuid + ".cah");
      }
    }

    return bmp;
  }

  /**
   * The result of delete is ignored, so paths that do not exist are passed over silently.
   */
  public static void deleteImg(List<String> filePathList) {
    for (int i = 0; i < filePathList.size(); i++) {
      File f = new File(filePathList.get(i));
      f.delete();
    }
  }

  /**
   * 根据地址获取bitmap对象
   *
   * @return 获取失败时为 null
   */
  public static Bitmap urlToBitMap(String uri) {
    // This one relative path is treated as "no image" and is never requested.
    if (uri.equals("/images/phone/team/avatar_default.png"))
      return null;
    final int REPEAT_DOWLOAD_COUNT = 5;
    Bitmap bitmap = null;
    // 失败时重试，直到 i 达到 REPEAT_DOWLOAD_COUNT
    for (int i = 0; ; i++) {
      try {
        URL url = new URL(uri);  //获取路径对象
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Six-second connect and read timeouts bound each attempt.
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(6000);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        InputStream inputStream = conn.getInputStream(); //取得图片的数据流
        bitmap = BitmapFactory.decodeStream(inputStream); //获取到Bitmap对象
        inputStream.close();
        if (bitmap != null || i == REPEAT_DOWLOAD_COUNT) {
          return bitmap;
        }
      } catch (Exception e) {
        if (i == REPEAT_DOWLOAD_COUNT) {
          return bitmap;
        }
      }
    }
  }


  /**
   * 设置缩放参数
   *
   * @param filePath 图片文件路径
   * @return SparseIntArray对象，键0或1，宽或高，值宽或高的值
   */
  public static SparseIntArray countWH(String filePath) {
    return countWH(filePath, compressWidth, compressHeight);
  }

  /**
   * 设置缩放参数
   *
   * @param filePath 图片文件路径
   * @return SparseIntArray对象，键0或1，宽或高，值宽或高的值
   */
  public static SparseIntArray countWH(String filePath, int compressingWidth, int compressingHeight) {
    // 用于采样的参数
    BitmapFactory.Options options = new BitmapFactory.Options();

    // 设置为true, 在decodeFile()时不分配空间
    // 设置为true后, 在options里就可以读取一些文件的属性,比如outWidth,outHeight
    options.inJustDecodeBounds = true;

    BitmapFactory.decodeFile(filePath, options);

    double outWidth = options.outWidth;
    double outHeight = options.outHeight;

    double scale;
    // If either side already fits within its limit, the original size is returned unscaled.
    if (outWidth <= compressingWidth || outHeight <= compressingHeight) {
      SparseIntArray arr = new SparseIntArray();
      arr.put(0, (int) outWidth);
      arr.put(1, (int) outHeight);
      return arr;
    } else {
      // 必须按比例缩放，否则就会变形
      scale = Math.max(compressingWidth / outWidth, compressingHeight / outHeight);
      SparseIntArray arr = new SparseIntArray();
      arr.put(0, (int) (scale * outWidth));
      arr.put(1, (int) (scale * outHeight));
      return arr;
    }
  }

  /****
   * 保存图片到SD卡
   * @param bitmapSD 要保存的图片
   * @param filePath 包含文件名的全路径
   * @throws IOException
   */
  public static void saveImageToSD(Context ctx, String filePath, Bitmap bitmapSD, int quality) throws IOException {
    // A null bitmap makes this a no-op: no file is written and no scan is sent.
    if (bitmapSD != null) {
      //如果文件不存在，创建文件
      File file_sd = new File(filePath.substring(0, filePath.lastIndexOf(File.separator)));
      if (!file_sd.exists()) {
        file_sd.mkdirs();
      }

      FileOutputStream fos = new FileOutputStream(filePath);
      bitmapSD.compress(Bitmap.CompressFormat.JPEG, quality, fos);
      fos.flush();
      fos.close();

      //更新媒体数据库，通知系统图库更新
      if (ctx != null)
        scanPhoto(ctx, filePath);
    }
  }

  /**
   * 更新媒体数据库，通知系统图库更新
   */
  private static void scanPhoto(Context ctx, String imgFileName) {
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri contentUri = null;
    File file = new File(imgFileName);
    // From Android N a content Uri from the app's FileProvider authority is used instead of a file
    // Uri. If that lookup throws, no broadcast is sent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      try {
        contentUri = FileProvider.getUriForFile(ctx, "com.elranex.minioa.fpd", file);    //通过FileProvider创建一个content类型的Uri
      } catch (Exception e) {
        return;
      }
    } else {
      contentUri = Uri.fromFile(file);
    }
    mediaScanIntent.setData(contentUri);
    ctx.sendBroadcast(mediaScanIntent);
  }

  /**
   * 将当前时间转换为图片的名字
   */
  public static String getTempFileName() {
    // The pattern gives a year-month-day_hour-minute-second stamp followed by milliseconds, with
    // no file extension.
    SimpleDateFormat dateFormat = new SimpleDateFormat(
        "yyyy-MM-dd_HH-mm-ss_SS");
    Timestamp t = new Timestamp(System.currentTimeMillis());
    return dateFormat.format(t);
  }

  /**
   * 解析图片路径字符串(以","分割)
   * typeID:
   * 0：缩略图（最大边是140）
   * 1：中等图（最大边是300）
   * 2：原始图
   */
  public static ArrayList<String> getPicList(String pic_str, String path, int typeID) {
    ArrayList<String> picList = new ArrayList<String>();
    // Null or empty input yields an empty list, never null.
    if (StringUtils.IsNullOrEmpty(pic_str))
      return picList;
    ArrayList<String> temp = StringUtils.parseStringBySignToList(pic_str, ",");
    for (int index = 0; index < temp.size(); index++) {
      String pic = temp.get(index);
      if (!pic.contains("/"))//是否包含“/”，如果不包含就补全
      {
        // Example: pic "a.jpg", path "p/" and typeID 0 give "p/a.jpg!140". Entries containing "/"
        // are taken as complete, and an unknown typeID leaves a bare name unchanged.
        if (typeID == ImgUtil.THUMBNAIL_PIC) {
          pic = path + pic + "!140";
        } else if (typeID == ImgUtil.BMIDDLE_PIC) {
          pic = path + pic + "!300";
        } else if (typeID == ImgUtil.ORIGINAL_PIC) {
          pic = path + pic;
        }
      }
      picList.add(pic);
    }

    return picList;
  }


  /**
   * 生成灰度图
   *
   * @param bmpOriginal 原图
   * @return 灰度图
   */
  public static final Bitmap getImageViewGreyBitmap(Bitmap bmpOriginal) {
    int width, height;
    height = bmpOriginal.getHeight();
    width = bmpOriginal.getWidth();

    // The output is a new ARGB_8888 bitmap of the same size; the original is only read.
    Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bmpGrayscale);
    Paint paint = new Paint();
    ColorMatrix cm = new ColorMatrix();
    // Saturation 0 maps each pixel to its luminance, so drawing through this filter produces the
    // gray image.
    cm.setSaturation(0f);
    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
    paint.setColorFilter(f);
    c.drawBitmap(bmpOriginal, 0, 0, paint);

    return bmpGrayscale;
  }
}
