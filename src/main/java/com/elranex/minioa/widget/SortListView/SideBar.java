/*
 * Draws a vertical index bar of sort keys, each in an equal slice of the view's height, and maps
 * touches to keys. When the finger reaches a new key it notifies the listener, shows the key in an
 * optional TextView and highlights it. Lifting the finger hides that TextView. Callers can replace
 * the keys, remove one, or move the highlight to a given key.
 */
package com.elranex.minioa.widget.SortListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.util.StringUtils;

public class SideBar extends View 
{
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private String[] sortKeys={"@","A", "B", "C", "D", "E", "F", "G", "H",
		        "I", "J", "K", "L", "M", "N", "O", "P",
		        "Q", "R", "S", "T", "U", "V", "W", "X",
		        "Y", "Z","#"};
	/**
	 * Index of the highlighted key, or -1 for none; it survives ACTION_UP, so the last key stays
	 * marked.
	 */
	private int mChoose = -1;
	private Paint paint = new Paint();
	private Paint mChoosePaint = new Paint();
	private TextView mTextDialog;
	/**
	 * Paint.setTextSize takes pixels, so this does not scale with screen density.
	 */
	private int mTextSize = 26;
	
	public interface OnTouchingLetterChangedListener
	{
		void onTouchingLetterChanged(String s);
	}

	public void setTextView(TextView mTextDialog) 
	{
		this.mTextDialog = mTextDialog;
	}
	
	public SideBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public SideBar(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		float height = getHeight();
		float width = getWidth();
		float singleHeight = height / sortKeys.length;
		for(int i=0;i<sortKeys.length;i++)
		{
			paint.setColor(Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(mTextSize);
			if(i == mChoose)
			{
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			float textheight = paint.getTextSize();
			float xPos = width/2-paint.measureText(sortKeys[i])/2;
			// Centers the text in its slice. Example: height 560 with 28 keys gives 20-pixel
			// slices, so key 2 at size 26 gets yPos 40 + (20-26)/2 + 26 = 63.
			float yPos = i * singleHeight + (singleHeight - textheight)/2 + textheight;
			if(i == mChoose){
				mChoosePaint.setColor(Color.parseColor("#DDDDDD"));
				canvas.drawCircle(width/2, i * singleHeight + singleHeight/2 + 3, paint.getTextSize()/2+5, mChoosePaint);
			}
			canvas.drawText(sortKeys[i], xPos, yPos, paint);
			// Reset clears the highlight color and fake bold, so every key starts from defaults
			// and the settings above are applied again.
			paint.reset();
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = mChoose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
		// Scales y to a slot: height 560, 28 keys and y=100 give 100/560*28 = 5, which is "E" in
		// the default keys. Touches below the view give indexes past the last key, and the range
		// check skips them.
		final int c = (int) (y/getHeight()*sortKeys.length);
		switch (action) 
		{
			case MotionEvent.ACTION_UP:
				invalidate();
				if (mTextDialog!=null) {
					mTextDialog.setVisibility(View.INVISIBLE);
				}
				break;
				
			default:
				// Only a change of key notifies, so moving within one slice fires once.
				if (oldChoose != c) 
				{
					if (c >= 0 && c < sortKeys.length) 
					{
						if (listener != null) 
						{
							listener.onTouchingLetterChanged(sortKeys[c]);
						}
						if (mTextDialog != null) 
						{
							mTextDialog.setText(sortKeys[c]);
							mTextDialog.setVisibility(View.VISIBLE);
						}
						mChoose = c;
						invalidate();
					}
				}
				break;
		}
		// Every event is consumed, so the bar receives the whole gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) 
	{
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}
	
	public void removeSideBarLetterType(String str){
		if(StringUtils.isEmpty(str))
			return;
		// The length drops by one only if str matches a key; the copy then skips the match.
		int len = sortKeys.length;
		for(int i=0;i<sortKeys.length;i++){
			if(str.equals(sortKeys[i])){
				len -= 1;
				break;
			}
		}
		String[] tmp = new String[len];
		int index = 0;
		for(int i=0;i<sortKeys.length;i++){
			if(!str.equals(sortKeys[i]))	{
				tmp[index] = sortKeys[i];
				index = index + 1;
			}
		}
		sortKeys = tmp;
	}
	
	public void updateSideBarPosition(String str){
		for(int i=0;i<sortKeys.length;i++){
			// Leaves the highlight unchanged when no key matches.
			if(str.equals(sortKeys[i])){
				mChoose = i;
				invalidate();
				break;
			}
		}
	}
	
	/**
	 * @Description:将索引栏按自定义的显示
	 */
	public void setSortKeys(String[] sortKeys) {
		// Null or empty arrays are ignored, so the bar always has keys to divide its height.
		if (sortKeys!=null && sortKeys.length!=0) {
			this.sortKeys = sortKeys;
			invalidate();
		}
	}
	
	/**
	 * @Description:获取当前侧边栏索引
	 */
	public String[] getSortKeys() {
		// Returns the array in use, so changes to it show on the next draw.
		return sortKeys;
	}

}
