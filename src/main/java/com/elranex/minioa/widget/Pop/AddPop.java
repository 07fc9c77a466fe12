/*
 * A popup menu of right-aligned rows inside a RelativeLayout, each with an icon and a label,
 * stacked upward from one bottom row. Callers add the bottom row first and then rows placed above
 * a given view id. A click only records the row and hides the popup; the row's listener runs from
 * the dismiss listener once the hide animation has ended. Showing spins in the bottom icon, scales
 * the other icons and slides their labels up, and hiding plays the reverse. The state field blocks
 * a second hide while one is running.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.view.Gravity;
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
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.List;

public class AddPop extends BasePop{
	
	/**
	 * Rows added above the bottom row; only these get the scale and slide animations.
	 */
	private List<ItemViewHolder> mItermViewList = new ArrayList<AddPop.ItemViewHolder>();
	/**
	 * Set by addBottomItem; while null, addItem does nothing and both bottom-row animations are
	 * skipped.
	 */
	private ItemViewHolder mBottomView;
	/**
	 * 当前点击的itemview
	 */
	private ItemViewHolder mCurrentOnClickItem;
	/**
	 * Uses a default bottom margin of 30 dp.
	 */
	public void addBottomItem(View.OnClickListener listener,int itemViewId,String text,int backgroundId,int iconId){
		addBottomItem(listener, itemViewId, text, backgroundId, iconId,30);
	}
	public void addBottomItem(View.OnClickListener listener,int itemViewId,String text,int backgroundId,int iconId,int marginBottom){
		mBottomView = new ItemViewHolder(listener,itemViewId,text,backgroundId,iconId);
		// The bottom icon starts hidden and becomes visible when showBottomItemAni runs.
		mBottomView.iconIV.setVisibility(View.GONE);
		mBottomView.itemView.setGravity(Gravity.RIGHT);
		
		RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
        // Margins are given in dp and converted to px: 10 dp on the right and marginBottom below,
        // e.g. 30 for the short overload.
        params.setMargins(0, 0, DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, marginBottom));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout)mContent).addView(mBottomView.itemView,params);
	}
	/**
	 * Uses a default bottom margin of 10 dp.
	 */
	public void addItem(View.OnClickListener listener,int itemViewId,String text,int backgroundId,int iconId,int bottomAlignViewId){
		addItem(listener, itemViewId, text, backgroundId, iconId, bottomAlignViewId,10);
	}
	public void addItem(View.OnClickListener listener,int itemViewId,String text,int backgroundId,int iconId,int bottomAlignViewId,int marginBottom){
		// Rows are positioned relative to other views, so a bottom row must exist first; otherwise
		// the call is silently ignored.
		if(mBottomView == null)
			return;
		
		ItemViewHolder itemViewHolder = new ItemViewHolder(listener,itemViewId,text,backgroundId,iconId);
		itemViewHolder.itemView.setGravity(Gravity.RIGHT);
		
		RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
        params.setMargins(0, 0, DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, marginBottom));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Stacks the row above the view whose id is bottomAlignViewId, such as the bottom row's id
        // or the id of a row added earlier. mContent must be a RelativeLayout for the cast that
        // follows.
        params.addRule(RelativeLayout.ABOVE,bottomAlignViewId);
        ((RelativeLayout)mContent).addView(itemViewHolder.itemView,params);
        
        mItermViewList.add(itemViewHolder);
	}
	public AddPop(Context context) {
		super(context);
	}

	@Override
	protected View getContentView() {
		return View.inflate(mContext, R.layout.view_add_base_pop, null);
	}
	
	@Override
	protected void create() {
		super.create();
		// The chosen action runs here, after the window is gone, rather than in the row's click
		// handler.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// mCurrentOnClickItem is cleared here, so a later dismiss without a new click
				// runs no action.
				ItemViewHolder clicked = mCurrentOnClickItem;
				mCurrentOnClickItem = null;
				if(clicked != null && clicked.onClickListener != null)
					clicked.onClickListener.onClick(clicked.itemView);
			}
		});
	}
	
	@Override
	protected void setPopAnimationStyle() {
		mPopupWindow.setAnimationStyle(R.style.popupwindow_fade_1);
	}
	protected void showBottomItemAni(){
		if(mBottomView == null)
			return;
		
		// Spins the bottom icon from 240 to 360 degrees about its centre over 300 ms.
		RotateAnimation outAnimation1 = new RotateAnimation(240, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		outAnimation1.setDuration(300);
		AnimationSet outAnim = new AnimationSet(true);
		outAnim.addAnimation(outAnimation1);
		mBottomView.iconIV.startAnimation(outAnim);
		mBottomView.iconIV.setVisibility(View.VISIBLE);
	}
	@Override
	protected void showOthorAnimation() {
		
		showBottomItemAni();
		
        // Scales each icon from 0 to full size about its bottom centre (0.5, 1.0), so the icons
        // grow up from their base.
        ScaleAnimation outAnimation = new ScaleAnimation(0,1,0,1,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,1f);
        outAnimation.setDuration(300);
        
        // One Animation instance is shared by all icons.
        for(ItemViewHolder vh : mItermViewList){
        	vh.iconLayout.startAnimation(outAnimation);
        }
        
        // Each label slides up from one of its own heights below into place.
        TranslateAnimation outAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, +0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +1.0f,Animation.RELATIVE_TO_SELF,0f);
        outAnimation2.setDuration(300);
        for(ItemViewHolder vh : mItermViewList){
        	vh.nameTV.startAnimation(outAnimation2);
        }
	}
	
	protected void hideBottomItemAni(){
		if(mBottomView == null)
			return;
		// Reverse spin from 360 to 220 degrees together with a fade, both 150 ms, which is half
		// the show duration.
		RotateAnimation outAnimation1 = new RotateAnimation(360, 220, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
		long duration = 150;
		outAnimation1.setDuration(duration);
		
		AlphaAnimation outAnimation2 = new AlphaAnimation(1,0);
		outAnimation2.setDuration(duration);
		
		AnimationSet outAnim = new AnimationSet(true);
		outAnim.addAnimation(outAnimation1);
		outAnim.addAnimation(outAnimation2);
		mBottomView.iconIV.startAnimation(outAnim);
		// The label only fades; it shares the alpha animation with the icon's set.
		mBottomView.nameTV.startAnimation(outAnimation2);
	}
	
	@Override
	public void hide(int anime) {
		// A state of 1 marks a hide in progress; repeated calls return at once until
		// onAnimationEnd sets it back to 0.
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
   	             // Dismissal fires the OnDismissListener set in create, which runs the clicked
   	             // row's action.
   	             mPopupWindow.dismiss();
             }
        };
        
        hideBottomItemAni();
        
        ScaleAnimation outAnimation = new ScaleAnimation(1,0,1,0,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,1f);
        long duration = 150;
        outAnimation.setDuration(duration);
        for(ItemViewHolder vh : mItermViewList){
        	vh.iconLayout.startAnimation(outAnimation);
        }
        
        // Labels slide down by 1.7 of their own height while the icons shrink toward their base.
        TranslateAnimation outAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, +0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, +0f,Animation.RELATIVE_TO_SELF,1.7f);
        outAnimation2.setDuration(duration);
        // Only the label animation carries the listener, so dismissal waits for the label slide to
        // end.
        outAnimation2.setAnimationListener(listener);
        
        
        // With no items added, no label carries this listener, so it is called directly.
        for(ItemViewHolder vh : mItermViewList){
        	vh.nameTV.startAnimation(outAnimation2);
        }
        if(mItermViewList.isEmpty())
        	listener.onAnimationEnd(outAnimation2);
	}
	
	/**
	 * Inflates one row and wires its click to store itself as mCurrentOnClickItem before hiding
	 * the popup.
	 */
	class ItemViewHolder{
		public LinearLayout itemView;
		public RelativeLayout iconLayout;
		public TextView nameTV;
		public ImageView iconIV;
		public View.OnClickListener onClickListener;
		public int itemViewId;
		public ItemViewHolder(View.OnClickListener listener,int itemViewId,String text,int backgroundId,int iconId){
			itemView = (LinearLayout)View.inflate(mContext, R.layout.item_add_base_pop, null);
			onClickListener = listener;
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentOnClickItem = ItemViewHolder.this;
					AddPop.this.hide();
				}
			});
			nameTV = (TextView) FuncUtil.findView(itemView, R.id.add_tip_text);
			iconLayout = (RelativeLayout) FuncUtil.findView(itemView, R.id.add_icon_layout);
			iconIV = (ImageView) FuncUtil.findView(itemView, R.id.add_icon);
			this.itemViewId = itemViewId;
			// Later addItem calls pass this id as bottomAlignViewId to stack a row above this one.
			itemView.setId(this.itemViewId);
			nameTV.setText(text);
			iconLayout.setBackgroundResource(backgroundId);
			iconIV.setImageResource(iconId);
		}
	}
}
