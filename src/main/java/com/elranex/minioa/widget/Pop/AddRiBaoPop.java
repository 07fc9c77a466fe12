/*
 * A popup with three fixed actions read from its layout: sign-in, plan and a day entry. A click
 * stores the chosen action in mCallIndex and hides the popup. The dismiss listener then calls the
 * matching OnAddListener method and resets the choice to -1. Showing spins in the day icon and
 * scales and slides the plan and sign-in parts; hiding reverses this and dismisses once the label
 * slide ends, with state blocking a second hide.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elranex.minioa.R;

public class AddRiBaoPop extends BasePop{
	private LinearLayout addSign;
	private TextView addTipSign;
	private RelativeLayout addSignChild;
	private ImageView addIconSign;
	private LinearLayout addPlan;
	private TextView addTipPlan;
	private RelativeLayout addPlanChild;
	private ImageView addIconPlan;
	private LinearLayout addDay;
	private TextView addTipDay;
	private RelativeLayout addPlanDay;
	private ImageView addIconDay;
	/**
	 * A value of -1 means no action was chosen; 0 to 2 match the CALLINDEX constants.
	 */
	private int mCallIndex = -1;
	
	/**
	 * Receives the chosen action only after the popup has been dismissed.
	 */
	public interface OnAddListener{
		void addRiZhi();
		void addPlan();
		void addSignin();
	}
	private OnAddListener mOnAddListener;
	public void setOnAddListener(OnAddListener listener){
		mOnAddListener = listener;
	}
	
	/**
	 * These values are stored in mCallIndex by the click handlers and compared in the dismiss
	 * listener.
	 */
	private final int CALLINDEX_RIZHI = 0;
	private final int CALLINDEX_PLAN = 1;
	private final int CALLINDEX_SIGNIN = 2;
	
	public AddRiBaoPop(Context context) {
		super(context);
		// The value is reset on each dismiss, so a later dismiss only passes a new choice.
		mCallIndex = -1;
	}

	@Override
	protected View getContentView() {
		return View.inflate(mContext, R.layout.view_addribao_pop, null);
	}

	@Override
	protected void iniView() {
		assignViews();
		// Each click only records the choice; the listener is called later from the dismiss
		// listener.
		addSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallIndex = CALLINDEX_SIGNIN;
				hide();
			}
		});
		addPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallIndex = CALLINDEX_PLAN;
				hide();
			}
		});
		addDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallIndex = CALLINDEX_RIZHI;
				hide();
			}
		});
	}
	
	@Override
	protected void create() {
		super.create();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The choice is copied and then cleared before the null check, so it is cleared
				// even when no listener is set.
				int callIndex = mCallIndex;
				mCallIndex = -1;
				if(mOnAddListener==null)
					return;
				
				// At most one branch matches because callIndex holds a single value; -1 matches
				// none.
				if(callIndex == CALLINDEX_RIZHI){
					mOnAddListener.addRiZhi();
				}
				
				if(callIndex == CALLINDEX_PLAN){
					mOnAddListener.addPlan();
				}
				
				if(callIndex == CALLINDEX_SIGNIN){
					mOnAddListener.addSignin();
				}
			}
		});
	}
	
	private void assignViews() {
		addSign = (LinearLayout) mContent.findViewById(R.id.add_sign);
		addTipSign = (TextView) mContent.findViewById(R.id.add_tip_sign);
		addSignChild = (RelativeLayout) mContent.findViewById(R.id.add_sign_child);
		addIconSign = (ImageView) mContent.findViewById(R.id.add_icon_sign);
		addPlan = (LinearLayout) mContent.findViewById(R.id.add_plan);
		addTipPlan = (TextView) mContent.findViewById(R.id.add_tip_plan);
		addPlanChild = (RelativeLayout) mContent.findViewById(R.id.add_plan_child);
		addIconPlan = (ImageView) mContent.findViewById(R.id.add_icon_plan);
		addDay = (LinearLayout) mContent.findViewById(R.id.add_day);
		addTipDay = (TextView) mContent.findViewById(R.id.add_tip_day);
		addPlanDay = (RelativeLayout) mContent.findViewById(R.id.add_plan_day);
		addIconDay = (ImageView) mContent.findViewById(R.id.add_icon_day);
		// The day icon starts hidden and is made visible when the open animation starts.
		addIconDay.setVisibility(View.GONE);
	}
	@Override
	protected void setPopAnimationStyle() {
		mPopupWindow.setAnimationStyle(R.style.popupwindow_fade_1);
	}
	@Override
	protected void showOthorAnimation() {
        // Spins the day icon from 240 to 360 degrees about its centre over 300 ms.
        RotateAnimation outAnimation1 = new RotateAnimation(240, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        outAnimation1.setDuration(300);
        AnimationSet outAnim = new AnimationSet(true);
        outAnim.addAnimation(outAnimation1);
        addIconDay.startAnimation(outAnim);
        addIconDay.setVisibility(View.VISIBLE);
        
        // The pivot is at the bottom centre so the icon parts grow up from their base; one
        // instance drives both parts.
        ScaleAnimation outAnimation = new ScaleAnimation(0,1,0,1,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,1f);
        outAnimation.setDuration(300);
        addPlanChild.startAnimation(outAnimation);
        addSignChild.startAnimation(outAnimation);
        
        // The plan and sign-in labels slide up from one of their own heights below; the day label
        // is not animated on show.
        TranslateAnimation outAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, +0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +1.0f,Animation.RELATIVE_TO_SELF,0f);
        outAnimation2.setDuration(300);
        addTipPlan.startAnimation(outAnimation2);
        addTipSign.startAnimation(outAnimation2);
	}
	
	@Override
	public void hide(int anime) {
		// A state of 1 means a hide is running; onAnimationEnd sets it back to 0.
		if(state == 1)
			return;
		state=1;
    	Animation.AnimationListener listener = new Animation.AnimationListener() {
    		public void onAnimationStart(Animation animation) {
            }
    		
            public void onAnimationRepeat(Animation animation) {
            }
            
             public void onAnimationEnd(Animation animation) {
            	 state=0;
   	             mPopupWindow.dismiss();
             }
        };
        // Closing spin from 360 to 220 degrees with a fade, both 150 ms, half the show duration.
        RotateAnimation outAnimation1 = new RotateAnimation(360, 220, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        
        long duration = 150;
        outAnimation1.setDuration(duration);
        AlphaAnimation outAnimation2 = new AlphaAnimation(1,0);
        outAnimation2.setDuration(duration);
        AnimationSet outAnim = new AnimationSet(true);
        outAnim.addAnimation(outAnimation1);
        outAnim.addAnimation(outAnimation2);
        addIconDay.startAnimation(outAnim);
        addIconDay.setVisibility(View.VISIBLE);
        
        ScaleAnimation outAnimation = new ScaleAnimation(1,0,1,0,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,1f);
        outAnimation.setDuration(duration);
        addPlanChild.startAnimation(outAnimation);
        addSignChild.startAnimation(outAnimation);
        
        // Only this slide carries the end listener, so the window is dismissed when the plan and
        // sign-in labels finish sliding 1.7 heights down.
        TranslateAnimation outAnimation3 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, +0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +0f,Animation.RELATIVE_TO_SELF,1.7f);
        outAnimation3.setDuration(duration);
        outAnimation3.setAnimationListener(listener);
        addTipPlan.startAnimation(outAnimation3);
        addTipSign.startAnimation(outAnimation3);
        // The day label fades with the same alpha animation that is used inside the icon set.
        addTipDay.startAnimation(outAnimation2);
	}
	

}
