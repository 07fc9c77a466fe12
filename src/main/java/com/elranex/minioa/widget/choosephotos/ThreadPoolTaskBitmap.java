/*
 * Loads one thumbnail on a pool thread and posts it to a PhotosWallActivity handler. run first
 * reads the EXIF rotation when rotate is -1. readImage then either decodes a cached copy from the
 * storage directory, or decodes the source and saves the result there. Last, a message goes to the
 * handler carrying the bitmap, position, path, rotation and whether the rotation came from EXIF.
 * Cache files are named by the MD5 hex of the source path, so the same path always maps to the
 * same file.
 */
package com.elranex.minioa.widget.choosephotos;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Message;

import com.elranex.minioa.ui.PhotosWallActivity;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ThreadPoolTaskBitmap extends ThreadPoolTask {
	private PhotosWallActivity.InternalHandler imageHandler;
	private int position;
	private int scaleWidth;
	private int rotate;
	
    /*
     * 构造函数
     */
	public ThreadPoolTaskBitmap(String src,int rotate, int scaleWidth, int p,
    		PhotosWallActivity.InternalHandler imageHandler) {
		super(src);
        this.position = p;
        this.rotate = rotate;
        this.scaleWidth = scaleWidth;
        this.imageHandler = imageHandler;
    }

	@Override
	public void run() {
        // 设置线程的优先级
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

        // 读取旋转角
        boolean updateRotate = false;
        // A value of -1 asks for the rotation to be read from EXIF; the update flag tells the
        // handler that a new rotate value comes with the result.
        if(rotate == -1){
            readExif();
            updateRotate = true;
        }
        // 读取bitmap
        Bitmap bp = readImage();

        // 向Handler填充数据
        Bundle bundle = new Bundle();
        // The bitmap may be null, and the bundle is sent anyway.
        bundle.putParcelable("image", bp);
        bundle.putInt("pos",position);
        bundle.putString("path",getSrc());
        bundle.putBoolean("update",updateRotate);
        bundle.putInt("rotate",rotate);
        // Message code 1000 is delivered on the handler's thread, where the bundle is read back by
        // these keys.
        Message msg = imageHandler.obtainMessage(1000);
        msg.setData(bundle);
        msg.sendToTarget();
	}
    /**
     * 读取图片，首先从缓存中加载，如果缓存没有就从源文件载入
     * @return 返回bitmap
     */
    public Bitmap readImage(){
        String readPath = src;
        String cachePath = stringToMD5(src);
        String sdPath = getSDPath();
        int readRotate = rotate;
        boolean needCache = false;
        if(sdPath != ""){
            sdPath += "/weiguan/Cache";
            File dirFile = new File(sdPath);
            if(!dirFile.exists()){
                dirFile.mkdirs();
            }
            // The cache file is <storage>/weiguan/Cache/<md5 of src>.wg; the directory is created
            // first so that saving can succeed.
            sdPath = sdPath + "/" + cachePath + ".wg";
            if(new File(sdPath).exists()) {
                readPath = sdPath;
                // 缓存的图片已经旋转过
                readRotate = 0;
            }
            else
                needCache = true;
        }
        // Source files are decoded with their rotation applied, and cached files with 0.
        Bitmap bp =  ReadImageThumbnail.readImageThumbnail(readPath,scaleWidth,readRotate);
        // Only a non-null bitmap decoded from the source is written, so a cache hit is never
        // rewritten.
        if(bp!= null && needCache)
            saveBitmap(sdPath,bp);
        return bp;
    }
    /**
     * 获取读取文件路径
     * @param readPath 原文件路径
     * @return 返回读取路径，如果存在缓存就返回缓存路径，否则返回原文件路径
     */
    public String getReadPath(String readPath){
        // Builds the same cache path as readImage, but through the StringUtils helpers and without
        // creating the directory; on a cache miss it returns readPath unchanged.
        String cachePath = StringUtils.stringToMD5(readPath);
        String sdPath = StringUtils.getSDPath();
        if(sdPath != ""){
            sdPath += "/weiguan/Cache";
            sdPath = sdPath + "/" + cachePath + ".wg";
            if(new File(sdPath).exists())
                readPath = sdPath;
        }
        return  readPath;
    }
    /**
     * 计算字符串的MD5值
     * @param val 字符串
     * @return 返回MD5后的字符串
     */
    public String stringToMD5(String val){
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(val.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns null when MD5 or UTF-8 is unavailable.
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // Each byte becomes two lowercase hex digits, with a leading 0 for values under 0x10 (e.g.
        // 0x0a gives 0a), so a digest always yields 32 characters.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return  hex.toString();
    }
    /**
     * 返回存储缓存文件的根目录
     * @return 返回存储目录
     */
    public String getSDPath(){
        return FileUtil.GetStorageDir();
    }
    /**
     * 将bitmap存入相应的路径
     * @param path 保存路径
     * @param bp 要保存的bitmap
     */
    public void saveBitmap(String path, Bitmap bp) {
        // Saves as JPEG at quality 100; an existing file is left as is, and write errors are only
        // printed.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        File file = new File(path);
        if(file.exists())
            return ;
        try {
            FileOutputStream out = new FileOutputStream(file);
            bp.compress(format,100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 读取exif获得图片的旋转角
     */
    private void readExif() {
        ExifInterface exif = null;
        // If EXIF cannot be read, rotate stays -1.
        try {
            exif = new ExifInterface(src);
        } catch (IOException e) {e.printStackTrace(); return;}
        int orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED);

        // The value stored here becomes the rotation passed to the decoder and sent to the
        // handler.
        rotate = ReadImageThumbnail.getDigree(orientation);
    }

}
