/*
 * Decodes images for Universal Image Loader and shrinks only very long, thin images, and only when
 * the request's downloader extra is the Integer 1. Such an image gets a sample size when a side
 * exceeds four times the target height and the sides differ by more than MAX_W_H_RATIO. Every
 * other image uses the base class options unchanged.
 */
package com.elranex.minioa.decode;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

public class WGImageDecoder extends BaseImageDecoder {
	
	/**
	 * Static and not final, so a change here affects every decoder instance.
	 */
	static public int MAX_W_H_RATIO=3;

    public WGImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    // Downsamples very long/tall images when the extra for the downloader is 1
    @Override
    protected BitmapFactory.Options prepareDecodingOptions(ImageSize imageSize, ImageDecodingInfo decodingInfo) {
        Object ext=decodingInfo.getExtraForDownloader();
        // A missing extra, a non-Integer extra or any value but 1 falls straight back to default
        // decoding.
        if(ext==null||!(ext instanceof Integer)||!((Integer)ext==1)){
        	return super.prepareDecodingOptions(imageSize,decodingInfo);
        }
    	// The limit is four times the target height, for both sides; a target height of 500 gives
    	// 2000.
    	float maxLenth=decodingInfo.getTargetSize().getHeight()*4;
    	
        int w=imageSize.getWidth();
        int h=imageSize.getHeight();
        
        
        if(w<=maxLenth && h<=maxLenth){
        	return super.prepareDecodingOptions(imageSize,decodingInfo);
        }
        // Images within a 3:1 ratio either way are left to default handling, however large they
        // are.
        if(h<=w * MAX_W_H_RATIO && w<=h * MAX_W_H_RATIO){
        	return super.prepareDecodingOptions(imageSize,decodingInfo);
        }
        
        // Example: w=1000, h=9000, limit 2000 gives scaleW=1 and scaleH=ceil(4.5)=5, so scal=5.
        int scaleW=(int) Math.ceil((float)w / maxLenth);
        int scaleH=(int) Math.ceil((float)h / maxLenth);
        
        
        int scal=Math.max(scaleW, scaleH);
        // A factor of 1 would not reduce the image, so default options are used.
        if(scal==1){
        	return super.prepareDecodingOptions(imageSize,decodingInfo);
        }
        Log.i("scalhhj","scal:"+scal);
        // Writes the sample size into the options object held by decodingInfo and returns that
        // same object.
        BitmapFactory.Options opt=decodingInfo.getDecodingOptions();
        opt.inSampleSize=scal;
        return opt;
    }

   
    

	
}
