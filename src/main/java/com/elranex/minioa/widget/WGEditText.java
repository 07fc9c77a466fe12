/*
 * Extends the platform EditText with two hooks: one on paste and one on long press over clickable
 * image spans. Before a context-menu paste is carried out, plain-text clipboard content is offered
 * to an optional OnPasteListener. The listener gets a CopyContentModel when the text parses as
 * JSON, or the raw string otherwise. Every touch event goes first through handleImageSpanClick.
 * When the finger lands on a ClickableImageSpan that has a long-click listener, it schedules an
 * OnLongRunnable on a Handler, and it cancels that runnable on movement, early release or cancel.
 * The default touch handling still runs afterwards.
 */
package com.elranex.minioa.widget;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.model.CopyContentModel;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.StringSpan.ClickableImageSpan;

public class WGEditText extends EditText{
	
	private OnPasteListener mOnPasteListener = null;
	private String mPasteStr;
	private boolean mIsWeiGuanCopy = false;
	private CopyContentModel mCopyContentModel;

	public WGEditText(Context context) {
		super(context);
		iniView();
	}
	
	public WGEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}
	
	public WGEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		iniView();
	}
	
	/**
	 * 是否可编辑
	 */
	@Override
	protected boolean getDefaultEditable() {
		return super.getDefaultEditable();
	}
	
	/**
	 * Creates the Handler used for the delayed long press; it binds to the looper of the thread
	 * that constructs the view, so the runnable later runs on that thread.
	 */
	private void iniView() {
		mBaseHandler = new Handler();
		FuncUtil.setProhibitEmoji(this);
	}

	public void setOnPasteListener(OnPasteListener listener){
		this.mOnPasteListener = listener;
	}
	
	
	/**
	 * Only the paste item gets extra work: handlerPaste runs first so the listener sees the
	 * clipboard content, and the default paste into the text follows in both branches.
	 */
	@Override
	public boolean onTextContextMenuItem(int id) {
        if(id == android.R.id.paste){
        	if(handlerPaste()){
        		return super.onTextContextMenuItem(id);
        	}
        }
        return super.onTextContextMenuItem(id);
    }
	
	/**
	 * Plain-text clips are forwarded to handlerPasteText; any other clip type, or an empty
	 * clipboard, goes straight to the default paste.
	 */
	private boolean handlerPaste() {
		ClipboardManager clipboardManager = (ClipboardManager)(getContext().getSystemService(Context.CLIPBOARD_SERVICE));
		ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
		boolean is_text_paste = false;
		// If the clipboard is empty, getPrimaryClipDescription can return null, which counts as
		// not a text paste.
		is_text_paste = clipDescription != null && clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
		
		if (is_text_paste){
			return handlerPasteText();
		}
		return true;
	}
	
	/**
	 * With no listener set, the clipboard is not read. Otherwise the first clip item's text is
	 * tried as JSON for a CopyContentModel. On success the listener gets the model with the flag
	 * true; on any parse exception it gets the raw string with the flag false. Both fields are
	 * overwritten on each paste.
	 */
	private boolean handlerPasteText() {
		
		if(mOnPasteListener == null){
			return true;
		} 
		ClipboardManager clipboardManager = (ClipboardManager)(getContext().getSystemService(Context.CLIPBOARD_SERVICE));
		ClipDescription clipDescription = clipboardManager.getPrimaryClipDescription();
		
		if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
			ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
			mPasteStr = item.getText().toString();
			if (mPasteStr == null) return true;
			
			try {
				mCopyContentModel = JSON.parseObject(mPasteStr, CopyContentModel.class);
				mIsWeiGuanCopy = true;
			} catch (Exception e) {
				mIsWeiGuanCopy = false;
			}
			
			if(mIsWeiGuanCopy)
				mOnPasteListener.onTextPaste(mCopyContentModel, mIsWeiGuanCopy);
			else
				mOnPasteListener.onTextPaste(mPasteStr, mIsWeiGuanCopy);
		}
		return true;
	}
	
	public interface OnPasteListener{
		public abstract void onTextPaste(Object data, boolean is_weiguan_copy);
	}
	 
	
	/**
	 * 处理imageSpan点击事件
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// handleImageSpanClick returns false on every path, so the || never short-circuits and
		// super.onTouchEvent still sees every event, keeping cursor placement and scrolling.
		return handleImageSpanClick(event) || super.onTouchEvent(event);
	}

	private OnLongRunnable mOnLongRunnable;
	private Handler mBaseHandler;
	/**
	 * Delay in milliseconds between touching an image span and its long-click callback; the
	 * ACTION_UP check repeats the same 500 as a literal.
	 */
	private final int LONG_PRESS_TIME = 500;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN and of the current event; isMoved compares
	 * the two pairs.
	 */
	private int mDownInScreenX;
	private int mDownInScreenY;
	private int mCurrentInScreenX;
	private int mCurrentInScreenY;
	private long mCurrentClickTime;
	/**
	 * True while a long press on an image span is pending; MOVE and UP only act on the event while
	 * it is set.
	 */
	private boolean mStartImgSpanOnLongClick = false;
	/**
	 * 是否按在了图片上面
	 */
	private boolean mEventDownImage = false;

	@SuppressWarnings("unused")
	private boolean handleImageSpanClick(MotionEvent event) {
		mCurrentInScreenX = (int)event.getRawX();
		mCurrentInScreenY = (int)event.getRawY();
	       Editable editable = this.getText();
	       int action = event.getAction();
	       if(action == MotionEvent.ACTION_DOWN){
	    	   mDownInScreenX  = (int)event.getRawX();
	    	   mDownInScreenY  = (int)event.getRawY();
	           // Converts the touch point to content coordinates by removing the total padding and
	           // adding the scroll offset, so the layout can map it to a line and a character
	           // offset.
	           int x = (int) event.getX();
	           int y = (int) event.getY();
	           x -= getTotalPaddingLeft();
	           y -= getTotalPaddingTop();
	           x += getScrollX();
	           y += getScrollY();
	           Layout layout = getLayout();
	           if(layout == null){
	        	   return false;
	           }
	           int line = layout.getLineForVertical(y);
	           int off = layout.getOffsetForHorizontal(line, x);
	           // Only the first span at that offset is considered, and only if it has a long-click
	           // listener.
	           ClickableImageSpan[] click_spans = editable.getSpans(off, off, ClickableImageSpan.class);
	           if(click_spans.length!=0){
	                if(click_spans[0].getOnLongClickListener() != null){
	         	        mEventDownImage = true;
	         	        mCurrentClickTime = System.currentTimeMillis();
	     		       	mStartImgSpanOnLongClick = true;
	     		       	// Disables the view's own long-click handling while the image-span long
	     		       	// press is pending; it is turned back on at UP or CANCEL, or at a DOWN
	     		       	// that misses any such span.
	     		       	this.setLongClickable(false);
	     			    // The runnable keeps the text offset and the raw down point, and looks the
	     			    // span up again when it runs.
	     			    mOnLongRunnable = new OnLongRunnable(off, new int[]{mDownInScreenX, mDownInScreenY});
	     		       	mBaseHandler.postDelayed(mOnLongRunnable,LONG_PRESS_TIME);
	    	           return false;
	                }
	            }
	            this.setLongClickable(true);
	            mEventDownImage = false;
	       } else if(action == MotionEvent.ACTION_MOVE) {
	    	   if(mStartImgSpanOnLongClick){
	        	   // A drift of more than 3 pixels on either axis cancels the pending long press;
	        	   // smaller jitter leaves it armed.
	        	   if(isMoved()){
		        		mStartImgSpanOnLongClick = false;
		        		mBaseHandler.removeCallbacks(mOnLongRunnable);
		        	}
		           return false;
		       }
	       } else if(action == MotionEvent.ACTION_UP) {
		           mEventDownImage = false;
		           this.setLongClickable(true);
		       if(mStartImgSpanOnLongClick){
		    	   mStartImgSpanOnLongClick = false;
		    	   // A still release under 500 ms removes the runnable before it fires; by then it
		    	   // is otherwise due or has run, so removal is skipped. A release after movement
		    	   // always removes it.
		    	   if(!isMoved()){
			        	if((System.currentTimeMillis() - mCurrentClickTime)<500){
			        		mBaseHandler.removeCallbacks(mOnLongRunnable);
			        	}
			       }else{
			        	mBaseHandler.removeCallbacks(mOnLongRunnable);
			       }
		           return false;
		       }
	       }else if(action == MotionEvent.ACTION_CANCEL){
	    	   mEventDownImage = false;
	           this.setLongClickable(true);
	           if(mStartImgSpanOnLongClick){
	        	   mStartImgSpanOnLongClick = false;
	        	   mBaseHandler.removeCallbacks(mOnLongRunnable);
	           }
	       }
		   return false;
	}
	
	
	
	/**
	 * 判断触屏幕的事件是否属于移动
	 */
	private boolean isMoved(){
		// Example: down at (100, 200) and current at (102, 205) give offsets 2 and 5; 5 exceeds 3,
		// so this counts as moved.
		int offsetX = Math.abs(mDownInScreenX - mCurrentInScreenX);
		int offsetY = Math.abs(mDownInScreenY - mCurrentInScreenY);
		Log.i("http", "offsetX: " + offsetX + " offsetY: " + offsetY);
		return offsetX > 3 || offsetY > 3;
	}
	
	class OnLongRunnable implements Runnable{

		int start;
		int[] point;
		OnLongRunnable(int start, int[] point){
			this.start = start;
			this.point = point;
		}
		@Override
		public void run() {
			Editable editable = WGEditText.this.getText();
	        // The span is looked up at run time because the text may have changed since
	        // ACTION_DOWN; if nothing is at the stored offset any more, the long press is dropped.
	        Spannable spannable = Spannable.Factory.getInstance().newSpannable(editable);
	        ClickableImageSpan[] spans = spannable.getSpans(start, start, ClickableImageSpan.class);
	        if(spans.length==0){
	        	return;
	        }
	        if(spans[0].getOnLongClickListener() != null){
	        	spans[0].getOnLongClickListener().onLongClick(WGEditText.this, point, spans[0], start);
	        }
		}
		
	}
}
