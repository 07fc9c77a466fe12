/*
 * A book-recommendation popup variant with its own style and layout. It maps a radio group to a
 * book type: the follow button means frame, and any other checked button means mix.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.Category;

public class B52CoachPop extends RecommendBookPop{

	public static B52CoachPop getInstance(Context mContext){
		return new B52CoachPop(mContext, R.style.dialog2, R.layout.view_b52coach);
	}
	
	public B52CoachPop(Context context) {
		super(context);
	}
	
	public B52CoachPop(Context context, int style ,int layout) {
		super(context, style, layout);
	}
	
	@Override
	public int getFilterType() {
		int checkedRadioButtonId = mRadioGroup.getCheckedRadioButtonId();
		if(checkedRadioButtonId ==R.id.follow){
			return Category.BOOK_TYPE_FRAME;
		}else{
			return Category.BOOK_TYPE_MIX;
		}
	};

	@Override
	public void setFileterType(int state) {
		if(state==Category.BOOK_TYPE_FRAME){
			mRadioGroup.check(R.id.follow);
		}else{
			mRadioGroup.check(R.id.free);
		}
	}
}
