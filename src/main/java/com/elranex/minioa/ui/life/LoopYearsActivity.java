/*
 * Shows a duration list with a half-year entry and one to eight years, plus a first-half or
 * second-half choice, and returns both to the caller. iniData builds the labels and reads the
 * preset index and offset; iniView adds the confirm button and sets the half-year boxes.
 */
package com.elranex.minioa.ui.life;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.LoopDaysActivity;

public class LoopYearsActivity extends LoopDaysActivity {

	private float mOffset = 0;

	private CheckBox mHalf1;
	private CheckBox mHalf2;
	private View msb;
	private ImageView msbIV;
	private View mxb;
	private ImageView mxbIV;

	@Override
	protected void iniData()
	{
		for (int i = 0; i < 9; i++)
		{
			if (i == 0)
			{
				mListString.add("半年");
			} else
			{
				mListString.add(i + "年");
			}
		}
		mCheckIndex = getIntent().getIntExtra("value", 0);
		mOffset = getIntent().getFloatExtra("offset", 0);
	}

	@Override
	protected void iniView()
	{
		super.iniView();
		setRightText2("确定");
		setRightText2ViewVisiable(View.VISIBLE);
		setOnClickRightText2Listener(new BaseActivity2.OnClickRightText2Listener() {

			@Override
			public void onClickRightText2()
			{
				Intent intent = new Intent();
				// Index 0 is returned as 0.5 and index i as i, so index 4 gives 4.0; offset is 0
				// when the first half is checked, otherwise 0.5.
				intent.putExtra("value", mCheckIndex == 0 ? 0.5f : mCheckIndex);
				intent.putExtra("offset", mHalf1.isChecked()?0f:0.5f);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		mHalf1 = (CheckBox) findView(R.id.half1);
		mHalf2 = (CheckBox) findView(R.id.half2);
		// Checking one box clears the other, but clearing a box leaves the other as it is, so both
		// may end up clear, which confirms as offset 0.5.
		mHalf1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mHalf2.setChecked(false);
				}
			}
		});
		mHalf2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mHalf1.setChecked(false);
				}
			}
		});
		setOffsetCheck();
	}
	
	private void setOffsetCheck(){
		// offset 0 selects the first half and any other value the second.
		mHalf1.setChecked(mOffset==0);
		mHalf2.setChecked(mOffset!=0);
	}

	@Override
	protected void onItemClick(int position)
	{
		mCheckIndex = position;
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected int getLayoutRes()
	{
		return R.layout.activity_loop_years;
	}

}
