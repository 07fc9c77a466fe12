/*
 * Callback that receives the text copied to the clipboard.
 */
package com.elranex.minioa.SelectableTextHelperLib;

/**
 * 复制文字时回调
 */
public interface OnCopyListener {
	void onTextCopy(CharSequence content);
}
