/*
 * Draws one day's bookings for a meeting room as coloured segments on a horizontal bar covering
 * 08:30 to 18:00. Times are in minutes since midnight, scaled to pixels. setData supplies the
 * meetings and triggers a redraw. draw walks them in list order, colours each segment by whether
 * the current user created it, and writes a truncated title inside it and the booker's name
 * beneath it. When a meeting runs past or starts after 18:00, drawing stops there and an arrow in
 * a 30dp right margin marks the overflow.
 */
package com.elranex.minioa.widget.Custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.rwx.Meeting;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MeetingRoomBookTimeBar extends View
	{
		private int mWidth;
		private int mHeight;
		private float ALL_VALUE;
		/**
		 * The window runs from 510 (08:30) to 1080 (18:00) minutes since midnight, 570 minutes
		 * wide.
		 */
		private float MAX_VALUE=18*60;//显示的时间
		private float MIN_VALUE=8.5f*60;
		
		private Paint mPaint;
		private List<Meeting> mBookList=new ArrayList<Meeting>();
		public MeetingRoomBookTimeBar(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			ini();
		}
		
		public MeetingRoomBookTimeBar(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			ini();
		}
		
		public MeetingRoomBookTimeBar(Context context)
		{
			super(context);
			ini();
		}
		
		public boolean onTouchEvent(MotionEvent event)
		{
			return super.onTouchEvent(event);
		}
		
		public boolean dispatchTouchEvent(MotionEvent event)
		{
			return super.dispatchTouchEvent(event);
		}
		
		/**
		 * A null list becomes an empty bar. The list is kept by reference, not copied.
		 */
		public void setData(List<Meeting> list)
		{
			if(list==null)
				list=new ArrayList<Meeting>();
			mBookList=list;
			this.invalidate();
		}	
		
		private void ini()
		{
			mPaint=new Paint();
			mPaint.setAntiAlias(true);// 设置抗锯齿   
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(20);
			
			
			ALL_VALUE =MAX_VALUE -MIN_VALUE;
		}
		
		
		/**
		 * This uses only the hour and minute of sdate in the default time zone, so the date part
		 * is ignored; for example 09:15 gives 555.
		 */
		private float getStartValue(Meeting poi)
		{
			Calendar calendar= Calendar.getInstance();
			calendar.setTime(poi.sdate);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			return hour*60+minute;
		}
		
		private float getEndValue(Meeting poi)
		{
			Calendar calendar= Calendar.getInstance();
			calendar.setTime(poi.edate);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			return hour*60+minute;
		}
		@Override
		public void draw(Canvas canvas)
		{
			super.draw(canvas);
			
			// The right 30dp is kept free for the overflow arrow, so the time scale uses only the
			// rest of the width.
			int sWidth=DensityUtil.dip2px(this.getContext(), 30);//右边空出来的区域
			
			mWidth=this.getWidth()-sWidth;
			
			int bWidth=DensityUtil.dip2px(this.getContext(), 12);//条的高度
		
			
			
			
			//画背景条
			mPaint.setColor(Color.parseColor("#E8E5E5"));
			int line1Top=DensityUtil.dip2px(this.getContext(), 3);
			int arrowPadding=DensityUtil.dip2px(this.getContext(), 3);
			float addWidth=mWidth;
				canvas.drawRect(0, line1Top, addWidth, line1Top+bWidth,mPaint);
			// Pixels per minute. For example, mWidth 570 px gives 1 px per minute.
			float xG=mWidth/(MAX_VALUE - MIN_VALUE);//每分钟 大约占 多少X
			
			int currentUid=UIHelper.getUsersInfoUtil().getUserInfo().uid;
			
			Meeting overMeet=null;
			// List order matters: the loop stops at the first meeting that starts at or after
			// 18:00, or that ends after it, and later entries are not drawn.
			for (Meeting meeting : mBookList)
			{
				float startV=getStartValue(meeting);
				float endV=getEndValue(meeting);
				if(startV>=MAX_VALUE)
				{
					overMeet=meeting;
					break;
				}
				else if(endV<=MIN_VALUE)
				{
					continue;
				}
				// Zero-length meetings are skipped because they would draw nothing.
				if(startV==endV)
				{
					continue;
				}
				if(startV<MIN_VALUE)
				{
					startV=MIN_VALUE;
				}
				if(endV>MAX_VALUE)
				{
					overMeet=meeting;
					endV=MAX_VALUE;
				}
				// Worked example with 1 px per minute: 09:00–10:00 gives 540–600, shifted to
				// 30–90, then scaled to x = 30..90.
				startV=startV-MIN_VALUE;
				endV=endV-MIN_VALUE;
				startV=startV*xG;
				endV=endV*xG;
				int top=line1Top;
				float left=startV;
				float right=endV;
				
				float bottom=top+bWidth;
				
				// Meetings created by the logged-in user are blue, and all others are orange. The
				// same rule colours the overflow arrow.
				if(currentUid==meeting.creatorid)
				{
					int bluecolor=Color.parseColor("#48BAD3");//浅蓝
					mPaint.setColor(bluecolor);
				}
				else
				{
					int orangeColor=Color.parseColor("#F6992A");//橙色
					mPaint.setColor(orangeColor);
				}
				canvas.drawRect(left, top, right, bottom,mPaint);
				
				String text=meeting.name;
				// The title falls back from name to comment to an empty string.
				if(StringUtils.IsNullOrEmpty(text))
				{
					text=meeting.comment;
				}
				if(StringUtils.IsNullOrEmpty(text))
				{
					text="";
				}
				
				/**
				 * 水平测量
				 */
				Rect ruleRect=new Rect();
				// The bounds are measured with the paint's current text size: 20 from ini for the
				// first meeting, and the 9dp set just below for later ones.
				mPaint.getTextBounds(text, 0, text.length(), ruleRect);//得到 位数，和文字宽高
				
				mPaint.setColor(Color.parseColor("#ffffff"));//
				mPaint.setTextSize(DensityUtil.dip2px(this.getContext(), 9));
				int padding=DensityUtil.dip2px(this.getContext(), 1);
				float startX=left+padding;
				float smallBtmetContent=line1Top+line1Top+(bWidth-ruleRect.height())/2+1+ruleRect.height()/2;
				
				// The title is trimmed by adding the rounded-up width of each character. Hitting
				// the segment width exactly keeps that character, and going past it drops it.
				// Example: widths 5,5,5 and segment 12 give 10 then 15 > 12, so the first two
				// characters are kept.
				if(ruleRect.width()>(right-left))
				{
					String textSub=text;
					//文字太宽，按宽度截断
					float btmWidth=(right-left);
					int textLen=text.length();//文本长度
					float[] widths=new float[textLen];//所有字符的宽
					mPaint.getTextWidths(text, widths);//得到各个字符的宽度
					int countStep=0;
					for(int i=0;i<textLen;i++)
					{
						countStep+=Math.ceil(widths[i]);
						if(countStep==btmWidth)//宽度达到上限
						{
							try
							{
								textSub=text.substring(0, i+1);
							}
							catch(Exception e)
							{
							}
							break;//宽度达到上限
						}
						else if(countStep>btmWidth)
						{
							try
							{
								textSub=text.substring(0, i);
							}
							catch(Exception e)
							{
							}
							break;//宽度达到上限
						}
					}
					
					text=textSub;
				}
				
				canvas.drawText(text, startX, smallBtmetContent, mPaint);
				
				
				
				
				// The text under the bar falls back from idname to creatorname to an empty string.
				String textunit=meeting.idname;
				if(StringUtils.IsNullOrEmpty(textunit))
				{
					textunit=meeting.creatorname;
				}
				if(StringUtils.IsNullOrEmpty(textunit))
				{
					textunit="";
				}
				
				
				
				Rect ruleRectunit=new Rect();
				mPaint.getTextBounds(textunit, 0, textunit.length(), ruleRectunit);//得到 位数，和文字宽高
				mPaint.setColor(Color.parseColor("#666666"));//
				mPaint.setTextSize(DensityUtil.dip2px(this.getContext(), 9));
				// The baseline is at bottom + 2*top + half the text height, just below the bar.
				canvas.drawText(textunit, left, bottom+top+ruleRectunit.height()/2+top, mPaint);
				//会议超出显示范围，后面的不再绘制
				if(overMeet!=null)
					break;
			}
			int grayColor=Color.parseColor("#EEEEEE");//灰色
				//如果存在超出显示范围的会议-画三角形
			if(overMeet!=null)
			{
				
				int triangleColor=0;
				if(currentUid==overMeet.creatorid)
				{
					triangleColor=Color.parseColor("#48BAD3");//浅蓝
				}
				else
				{
					triangleColor=Color.parseColor("#F6992A");//橙色
				}
				
				mPaint.setColor(triangleColor);
				float superLeft=mWidth+DensityUtil.dip2px(this.getContext(), 18);

				int superTop=0;
				float superright=mWidth+DensityUtil.dip2px(this.getContext(), 18);
				int superBottom=line1Top+bWidth+arrowPadding;
				canvas.drawRect(addWidth, line1Top, superright, line1Top+bWidth,mPaint);
				int triangleOffset=	DensityUtil.dip2px(this.getContext(), 2);
				Path p = new Path();
				p.moveTo(superLeft, superTop);
				p.lineTo(mWidth+sWidth-triangleOffset, superBottom/2);
				p.lineTo(superLeft, superBottom);
				p.close();
				canvas.drawPath(p, mPaint);

				
				//画文字位置-
				float superStart=getStartValue(overMeet);
				// Only a meeting that starts at or after 18:00 gets its name drawn here. One that
				// merely ends late already got its name inside the loop.
				if(superStart>=MAX_VALUE)
				{
				String textunit=overMeet.idname;
				if(StringUtils.IsNullOrEmpty(textunit))
				{
					textunit=overMeet.creatorname;
				}
				if(StringUtils.IsNullOrEmpty(textunit))
				{
					textunit="";
				}
				Rect ruleRectunit=new Rect();
				mPaint.getTextBounds(textunit, 0, textunit.length(), ruleRectunit);//得到 位数，和文字宽高
				mPaint.setColor(Color.parseColor("#666666"));//
				mPaint.setTextSize(DensityUtil.dip2px(this.getContext(), 9));
				canvas.drawText(textunit, addWidth, 2*line1Top+bWidth+arrowPadding+ruleRectunit.height()/2, mPaint);
				}
			}
		}
	}
