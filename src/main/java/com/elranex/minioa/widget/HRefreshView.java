/*
 * Draws an endless loading animation on a transparent SurfaceView drawn on top of the window. The
 * animation is three full-height filled rectangles centred on the view. The middle and inner ones
 * widen by 20 px per frame, and both reset once the inner one reaches nine tenths of the width.
 * The view registers itself as its own surface callback. surfaceCreated sets the run flag and
 * starts a drawing thread, and surfaceDestroyed or stop clears the flag so the loop ends after its
 * current frame.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class HRefreshView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    /**
     * Written on the UI thread by start, stop and surfaceDestroyed, and read by the drawing thread
     * before each frame and each draw call.
     */
    private boolean run = false;
    
    // 进度渐变颜色
    int colorIn = Color.parseColor("#51a6dd");
    int colorMiddle = Color.parseColor("#85bce5");
    int colorOut= Color.parseColor("#a0c8eb");
    
	public HRefreshView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniView();
	}

	public HRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}

	public HRefreshView(Context context) {
		super(context);
		iniView();
	}
	
	private void iniView() {
		
		// 设置ZOrderOnTop
		setZOrderOnTop(true);
		
		// getHolder: Back the surface's holder.
		// setFormat: Control the format of the surface's backing store. 设置surfaceview的背景为透明
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		// 创建一个SurfaceHolder用来操作画布
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
	}
	
	@Override
	public void run() {
		
		// Size is read once when the thread starts, and surfaceChanged does nothing, so a resize
		// during the animation is not picked up.
		int height = getHeight();
		int width = getWidth();
		int widthIn = 2;
		// The middle band starts at one third of the width and the inner band at 2 px.
		int widthOut = width / 3;
		while (run) {
			synchronized (surfaceHolder) {
				try {
					canvas = surfaceHolder.lockCanvas();
					
					// 最外层背景
					Paint pt = new Paint();
					pt.setColor(colorOut);
					pt.setStyle(Paint.Style.FILL);
					// Each draw is skipped if stop came in mid-frame.
					if(run)
						canvas.drawRect(0, 0, width, height, pt);
					
					if(widthOut > width)
						widthOut = width;
					pt.setColor(colorMiddle);
					int startX = (width - widthOut) / 2;
					int endX = startX + widthOut;
					if(run)
						canvas.drawRect(startX, 0, endX, height, pt);
					
					widthOut += 20;
					
					if(widthIn > width)
						widthIn = width;
					pt.setColor(colorIn);
					int startX1 = (width - widthIn) / 2;
					int endX1 = startX1 + widthIn;
					if(run)
						canvas.drawRect(startX1, 0, endX1, height, pt);
					
					widthIn += 20;
					
					// Example with width 300: the limit is 300*9/10 = 270 in integer math, and
					// widthIn goes 2, 22, … 282. So the bands reset after 14 frames, and widthOut
					// (380 by then) has been clamped to 300 while drawing.
					if(widthIn >= width * 9/10 ) {
						widthOut = width / 3;
						widthIn = 2;
					}
					
					if(run) {
						// The 20 ms pause is taken while still holding the holder lock and before
						// posting, so frames come at most about 50 per second.
						try {
							// 线程休眠20毫秒
							Thread.sleep(20);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Any exception in a frame, for example drawing on a null canvas once the
					// surface is gone, is swallowed and the loop just tests run again.
					surfaceHolder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {
					
				}
			}
		}
		
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		run = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		start();
	}
	
	private void start() {
		run = true;
		new Thread(this).start();
	}
	
	public void stop() {
		run = false;
	}

}
