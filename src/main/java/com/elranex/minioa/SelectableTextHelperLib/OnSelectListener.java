/*
 * Callback that receives the highlighted text each time the range changes.
 */
package com.elranex.minioa.SelectableTextHelperLib;

/**
 * 选中的文字改变时回调
 */
public interface OnSelectListener {
	void onTextSelected(CharSequence content);
}
