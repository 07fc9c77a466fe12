/*
 * A pop-up that shows the read-book layout. Its constructor turns off closing by touch, and the
 * button found in the inflated content hides it when pressed.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;

public class AboutReadBookDialog extends BasePop{

	public AboutReadBookDialog(Context context) {
		super(context);
		mTouchClosePop = false;
	}

	@Override
	protected View getContentView() {
		return View.inflate(mContext,R.layout.view_readbook, null);
	}

	@Override
	protected void iniView() {
		View btn = FuncUtil.findView(mContent, R.id.btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

}
