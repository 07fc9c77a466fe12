/*
 * Extends TextView with programmatic text selection and a copy notification, using reflection to
 * reach TextView and android.widget.Editor members that the public API does not expose. selectAll
 * and select change the selection, and onTextContextMenuItem tells a registered OnCopyListener
 * when the copy menu item fires, then lets TextView handle the item as usual. ini installs a
 * selection action-mode callback that shows the editor's selection handles but refuses the action
 * mode itself. Every reflective step is wrapped in try/catch, so a missing member only prints a
 * stack trace.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.elranex.minioa.SelectableTextHelperLib.OnCopyListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CopyView extends TextView{


	public CopyView(Context context) {
		super(context);
	}

	public CopyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CopyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	private OnCopyListener mOnCopyListener;
	public void setOnCopyListener(OnCopyListener ml){
		this.mOnCopyListener=ml;
	}
	private int off=0;
	/**
	 * Calls TextView's non-public selectAllText through reflection and returns its Boolean result;
	 * any failure, such as the method not existing on the running platform, is caught and reported
	 * as false.
	 */
	public boolean selectAll(){
		try{
		Method method;

		method = TextView.class.getDeclaredMethod("selectAllText");
		method.setAccessible(true);
		return (Boolean) method.invoke(this);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	public void select(int start,int end){
		try{
		// The cast needs the current text to be Spannable; otherwise the ClassCastException is
		// caught and printed and the selection stays as it was.
		Selection.setSelection((Spannable) getText(), start, end);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public boolean onTextContextMenuItem(int id) {
		try{
		// ID_COPY is read by reflection at each call; getInt(this) also works when the field is
		// static, because the instance argument is then ignored.
		Field f=TextView.class.getDeclaredField("ID_COPY");
		f.setAccessible(true);
		if(id==f.getInt(this))
		{
			// The listener is notified before super runs, so it fires before TextView carries out
			// the copy.
			if(mOnCopyListener!=null)
			{
				mOnCopyListener.onTextCopy("");
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached whether or not the reflective lookup failed, so the menu item is always handled
		// by TextView.
		return super.onTextContextMenuItem(id);
	}
	private void ini(){
		this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				
			}
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				try{
					// Walks from the private mEditor field to the Editor's selection controller
					// and calls its show method, so the selection handles appear.
					Field field=TextView.class.getDeclaredField("mEditor");
					field.setAccessible(true);
					Object editor=field.get(CopyView.this);
					Class mClass=Class.forName("android.widget.Editor");
					
					Method method;
					method = mClass.getDeclaredMethod("getSelectionController");
					method.setAccessible(true);
					Object selectionController=method.invoke(editor);
					method = selectionController.getClass().getDeclaredMethod("show");
					method.invoke(selectionController);
					
					CopyView.this.setHasTransientState(true);
							
					// Setting mDiscardNextActionUp on the Editor is meant to keep the finger lift
					// that ends this gesture from clearing the new selection.
					Field mDiscardNextActionUp=mClass.getDeclaredField("mDiscardNextActionUp");
					mDiscardNextActionUp.setAccessible(true);
					mDiscardNextActionUp.set(editor, true);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// Returning false from onCreateActionMode cancels the action mode, so the handles
				// shown above stay but no action bar or menu appears.
				return false;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});
	}
}
