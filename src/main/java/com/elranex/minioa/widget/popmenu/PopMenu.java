/*
 * A vertical container that fills its parent and holds an inflated menu layout, 300dp wide, with
 * delete and reply buttons. Callers attach click handlers through the two setters. A shared touch
 * listener gives the buttons pressed-state feedback.
 */
package com.elranex.minioa.widget.popmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DensityUtil;

public class PopMenu extends LinearLayout {

	class OnTouchListenerImp implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// DOWN sets the btbg background, and UP or CANCEL clear it with resource 0.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundResource(R.drawable.btbg);
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundResource(0);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundResource(0);
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the button's own click handling
			// still runs.
			return false;
		}

	}

	private LayoutInflater mInflater;
	private LinearLayout linearLayout;
	private Button deleteButton, replyButton;
	public int selectSid;

	public PopMenu(Context context) {
		super(context);

		mInflater = LayoutInflater.from(context);
		linearLayout = (LinearLayout) mInflater.inflate(R.layout.item_pop_menu,
				null, false);
		deleteButton = (Button) linearLayout.findViewById(R.id.deleteButton);
		replyButton = (Button) linearLayout.findViewById(R.id.replyButton);

		deleteButton.setOnTouchListener(new OnTouchListenerImp());
		replyButton.setOnTouchListener(new OnTouchListenerImp());

		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// The 300dp width is converted to pixels by DensityUtil, and the height wraps the content.
		this.addView(linearLayout, new LayoutParams(DensityUtil.dip2px(
				context, 300), LayoutParams.WRAP_CONTENT));
	}

	public void setOnClickListenerDelete(OnClickListener onClickListener) {
		deleteButton.setOnClickListener(onClickListener);
	}

	public void setOnClickListenerTop(OnClickListener onClickListener) {
		replyButton.setOnClickListener(onClickListener);
	}

}
