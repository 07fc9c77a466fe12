/*
 * Shows a five-star rating dialog. Tapping star n colours stars 1 to n and sets a tip text and an
 * emoticon image for that level. The confirm button hands the current rank to the optional
 * listener and then hides the dialog. setOnlyScan turns the dialog view-only: star taps are
 * ignored, cancel is hidden and the title shows the stored rank. Both setters update whichever
 * views exist, and iniView reapplies the stored rank and mode once the views are found.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.List;

public class EvaluatePop extends BasePop {

	/**
	 * Current rank, 0 to 5. 0 means no star is chosen, which colours no star, gives an empty tip
	 * text and passes resource id 0 for the emoticon.
	 */
	private int mStarRank=0;
	private boolean onlyScan = false;
	private OnSaveListener mOnSaveListener;
	private List<TextView> mStarViewList;
	
	private Button mSaveBtn,mCancelBtn;
	private TextView mStarTip,mTitle;
	private ImageView mStarEmo;
	
	public void setOnSaveListener(OnSaveListener onSaveListener) {
		mOnSaveListener = onSaveListener;
	}

	public EvaluatePop(Context context) {
		super(context);
		mTouchClosePop =false;
	}

	@Override
	protected View getContentView() {	
		return View.inflate(mContext, R.layout.view_pop_evaluate, null);
	}

	@Override
	protected void iniView() {
		mStarViewList=new ArrayList<TextView>();
		mAniView = FuncUtil.findView(mContent,R.id.container);
		mCancelBtn = (Button) FuncUtil.findView(mContent,R.id.cancel_button);
		mStarTip = (TextView) FuncUtil.findView(mContent,R.id.startip);
		mStarEmo = (ImageView) FuncUtil.findView(mContent,R.id.staremo);
		mTitle = (TextView) FuncUtil.findView(mContent,R.id.title);
		mCancelBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		mSaveBtn = (Button) FuncUtil.findView(mContent,R.id.confirm_button);
		mSaveBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The listener is optional; the dialog hides whether or not one is set.
				if(mOnSaveListener!=null)
					mOnSaveListener.OnSave(mStarRank);
				hide();
			}
		});

		// Registration order fixes list order: star1 sits at index 0, so setStarRank colours index
		// i when i+1 is at most the rank.
		iniStarView(R.id.star1);
		iniStarView(R.id.star2);
		iniStarView(R.id.star3);
		iniStarView(R.id.star4);
		iniStarView(R.id.star5);
		// Apply the stored rank and mode to the views that were just found.
		setStarRank(mStarRank);
		setOnlyScan(onlyScan);
	}
	
	private void iniStarView(int id){
		
		TextView stv=(TextView) FuncUtil.findView(mContent,id);
		stv.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// In view-only mode a tap changes nothing.
				if(onlyScan)
					return;
				int rank=0;
				// Maps the tapped view id to 1 to 5; an id outside the five leaves rank 0, which
				// clears every star.
				switch (v.getId())
				{
				case R.id.star1:
					rank=1;
					break;
				case R.id.star2:
					rank=2;
					break;
				case R.id.star3:
					rank=3;
					break;
				case R.id.star4:
					rank=4;
					break;
				case R.id.star5:
					rank=5;
					break;
				}
				int oldRank=mStarRank;
				setStarRank(rank);
			}
		});
		mStarViewList.add(stv);
	}
	
	/**
	 * Example: rank 3 gives indices 0, 1 and 2 the first colour and indices 3 and 4 the second,
	 * then sets the tip and emoticon for level 3.
	 */
	public void setStarRank(int rank){
		mStarRank=rank;
		int size=mStarViewList.size();
		for (int i = 0; i < size; i++) 
		{
			int index=i+1;
			mStarViewList.get(i).setTextColor(Color.parseColor(index<=rank?"#FEA103":"#E7E8E8"));
		}
		if(mStarTip!=null)
			mStarTip.setText(getLevelText(mStarRank));
		if(mStarEmo!=null)
			mStarEmo.setImageResource(getLevelEmotion(mStarRank));
	}
	
	public void setOnlyScan(boolean onlyRead){
		onlyScan=onlyRead;
		if(mCancelBtn!=null)
		mCancelBtn.setVisibility(onlyScan?View.GONE:View.VISIBLE);
		if(mSaveBtn!=null)
		mSaveBtn.setText(onlyScan?"关闭":"确定");
		if(mTitle!=null)
			mTitle.setText(onlyScan?"服务满意度("+String.valueOf(mStarRank)+"星)":"为我的服务打分");
	}
	
	/**
	 * Returns 0 for any level outside 1 to 5.
	 */
	private int getLevelEmotion(int level){
		int res=0;
		switch (level) {
		case 1:
			res=R.drawable.ex8;
			break;
		case 2:
			res=R.drawable.ex34;
			break;
		case 3:
			res=R.drawable.ex32;			
			break;
		case 4:
			res=R.drawable.xx;
			break;
		case 5:
			res=R.drawable.ex38;
			break;
		}	
		return res;
	}
	
	/**
	 * Returns an empty string for any level outside 1 to 5.
	 */
	private String getLevelText(int level){
		String res="";
		switch (level) {
		case 1:
			res="很不满意";
			break;
		case 2:
			res="不满意";
			break;
		case 3:
			res="一般";			
			break;
		case 4:
			res="满意";
			break;
		case 5:
			res="很满意";
			break;
		}	
		return res;
	}
 	
	/**
	 * Receives the rank, 0 to 5, when the confirm button is pressed.
	 */
	public interface OnSaveListener{
		 void OnSave(int starRank);
	}
}
