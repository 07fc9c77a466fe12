/*
 * Reuses the shared-record detail screen unchanged and only adds an early exit when the intent
 * carries no note.
 */
package com.elranex.minioa.ui.b52;

import com.elranex.minioa.ui.todo.TodoShareCommentActivity;

/**
 * 别人分享给我的读书记录（推送 b52sharereadbook）。
 * The notice carries only the "id" of the shared reading note, so the record is fetched by that
 * id (fmitodo/getb52record) and shown with its comments by the shared-record screen this extends;
 * edit, delete and book linking stay limited to the note's author there.
 */
public class FavoriteTodoDetailActivity extends TodoShareCommentActivity {

	@Override
	protected void iniData() {
		super.iniData();
		// Without a note id there is nothing to load: the shared screen shows its "打开失败"
		// toast, and this one closes instead of staying empty.
		if (getIntent().getIntExtra("id", 0) == 0 && getIntent().getSerializableExtra("item") == null) {
			finish();
		}
	}
}
