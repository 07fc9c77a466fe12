/*
 * Subclass of ListBaseActivity whose hooks all return empty values: null data and item views, zero
 * count, never empty, and no message handling.
 */
package com.elranex.minioa.ui;

import android.os.Message;
import android.view.View;

public class ClassifyMemberTypeList extends ListBaseActivity {

	@Override
	protected Object getData() {
		return null;
	}

	@Override
	protected View getItemView(int position, View convertView) {
		return null;
	}

	@Override
	protected void handleData(Message msg) {
		
	}

	@Override
	protected boolean isEmpty() {
		return false;
	}

	@Override
	protected int getDataCount() {
		return 0;
	}

}
