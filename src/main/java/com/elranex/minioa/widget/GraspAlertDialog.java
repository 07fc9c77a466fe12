/*
 * Wraps one SweetAlertDialog and reuses it for warning, tip, progress, success and error states,
 * switching between them with changeAlertType. Each show method first calls initSetDialog, which
 * builds a new dialog only after the previous one was dismissed. Repeated calls therefore restyle
 * the open dialog instead of stacking new ones. A main-looper Handler drives two timed behaviours:
 * a repeating message that cycles the progress bar colour, and a one-shot delayed hide after
 * success or error. The hiding flag keeps at most one hide request pending until hideDialog runs.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.util.StringUtils;

public class GraspAlertDialog {
	private Context mContext;
	private SweetAlertDialog mDialog;
    /**
     * Default texts, used when callers pass null or empty strings.
     */
    private String defaultConfirmText = "确定";
    
    private String defaultCancelText = "取消";
    
    private String defauleprogressText = "正在处理...";
    
    private String successText = "处理成功";
    
    private String errorText = "处理失败";
	
	private DialogHandler mDialogHandler;
	
	/**
	 * Message codes for DialogHandler; both messages share the one handler and are told apart by
	 * what.
	 */
	private int HIDE_DIALOG = 1;
	
	private int UPDATE_PROGRESS_COLOR = 2;
	/**
	 * Starts at -1 so the first colour tick increments it to 0.
	 */
	private int colorIndex = -1;
	/**
	 * Starts true so the constructor's initSetDialog builds the first dialog. The dismiss listener
	 * sets it back to true.
	 */
	private boolean mDismissed = true; 
	
	/**
	 * Delays in milliseconds: one colour tick every 800, auto-hide after 2000 for success and 3000
	 * for errors.
	 */
	private int updateProgressColorDelay = 800;
	private int hideDialogDelay = 2000 ;
	private int hideDialogDelayForError = 3000;
	
	public GraspAlertDialog(Context context){
		mContext = context;
		mDialogHandler = new DialogHandler(Looper.getMainLooper());
		initSetDialog();
	}
	
	private void initSetDialog(){
		// While a dialog is still undismissed it is kept and restyled. Once dismissed, a fresh
		// instance replaces it, so settings such as setCancelBg apply only to the instance current
		// at that moment.
		if(!mDismissed)
			return;
		mDismissed = false;
		mDialog = new SweetAlertDialog(mContext);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDismissed = true;
			}
		});
	}
	
	public void setCancelBg(int drawable){
        if(mDialog == null)
            return;
        mDialog.setCancelBg(drawable);
    }
	
	public void setConfirmbg(int drawable){
        if(mDialog == null)
            return;
        mDialog.setConfirmbg(drawable);
    }
	
	public void setCanceledOnTouchOutside(boolean cancel){
        if(mDialog == null)
            return;
        mDialog.setCanceledOnTouchOutside(cancel);
    }
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
	    mDialog.setOnDismissListener(listener);
	}
	
	public void setOnShowListener(DialogInterface.OnShowListener listener){
	    mDialog.setOnShowListener(listener);
	}
	
	/************************warning**************************************/
	public void showWaringDialog(String title, SweetAlertDialog.OnSweetClickListener listener){
		// Passes empty content, so only the title is set as body text.
		showWaringDialog(title, "", defaultConfirmText, defaultCancelText, listener);
	}
	
	public void showWaringDialog(String title, String content, SweetAlertDialog.OnSweetClickListener listener){
		showWaringDialog(title, content, defaultConfirmText, defaultCancelText, listener);
	}
	
	/**
	 *  @param confirmText 确定按钮的文字
	 *  @param cancelText 取消按钮的文字
	 * */
	public void showWaringDialog(String title, String content, String confirmText, String cancelText, SweetAlertDialog.OnSweetClickListener listener){
		showWaringDialog(title, content, confirmText, cancelText, listener, null);
	}
	
	/**
	 *  @param confirmText 确定按钮的文字
	 *  @param cancelText 取消按钮的文字
	 * */
	public void showWaringDialog(String title, String content, String confirmText, String cancelText, 
			SweetAlertDialog.OnSweetClickListener confirmListener, SweetAlertDialog.OnSweetClickListener cancelListener){
		initSetDialog();
		mDialog.changeAlertType(3);
		mDialog.showContentText(!StringUtils.IsNullOrEmpty(confirmText));
		// Null or empty button texts fall back to the defaults before they are applied.
		confirmText = StringUtils.IsNullOrEmpty(confirmText)? defaultConfirmText: confirmText;
		cancelText = StringUtils.IsNullOrEmpty(cancelText)? defaultCancelText: cancelText;
		mDialog.setTitleText(title).setContentText(content);
		mDialog.setConfirmText(confirmText).setCancelText(cancelText);
		mDialog.setConfirmClickListener(confirmListener);
		mDialog.setCancelClickListener(cancelListener);
		mDialog.setCanceled(true);
		// Showing only when hidden means a call made while the dialog is open just updates it in
		// place.
		if(!mDialog.isShowing())
			mDialog.show();
	}
	
	
	/************************tip**************************************/
	public void showTipDialog(String content){
	    showTipDialog("提示", content, "");
	}
	
	public void showTipDialog(String title, String content){
		showTipDialog(title, content, "");
	}
	
	public void showTipDialog(String title, String content, String confirmText){
		// Supplies a no-op listener because the four-argument version calls its listener
		// unconditionally on confirm.
		showTipDialog(title, content, StringUtils.IsNullOrEmpty(confirmText) ? "知道了" : confirmText, 
				new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						
					}
				});
	}
	
	/**
	 *  @param confirmText 确定按钮的文字
	 * */
	public void showTipDialog(String title, String content, String confirmText, 
							final SweetAlertDialog.OnSweetClickListener listener){
		initSetDialog();
		mDialog.changeAlertType(6);
		mDialog.showContentText(!StringUtils.IsNullOrEmpty(confirmText));
		confirmText = StringUtils.IsNullOrEmpty(confirmText)? "知道了": confirmText;
		mDialog.setConfirmText(confirmText);
		mDialog.setTitleText(title).setContentText(content);
		mDialog.setConfirmText(confirmText);
		// The wrapper hides the dialog and then calls the caller's listener, which therefore must
		// not be null.
		mDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {			
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// Dialog.hide does not dismiss, so mDismissed stays false and the next show call
				// restyles this same instance.
				mDialog.hide();
				listener.onClick(sweetAlertDialog);
			}
		});
		mDialog.setCanceled(true);
		if(!mDialog.isShowing())
			mDialog.show();
	}
	
	
	/************************progress**************************************/
	public void showProgressDialog() {
		showProgressDialog(defauleprogressText);
	}

	public void showProgressDialog(String title) {	
		initSetDialog();
		// Resets the cycle so each new progress display begins at the first colour.
		colorIndex = -1;
		title = StringUtils.IsNullOrEmpty(title) ? defauleprogressText: title;
		mDialog.changeAlertType(5);
		mDialog.setTitleText(title);
		mDialog.setContentText("");
		mDialog.setContentVisible(View.INVISIBLE);
		mDialog.setCancelVisible(View.INVISIBLE);
		mDialog.setConfirmVisible(View.INVISIBLE);
		mDialog.setCanceled(false);
		// Schedules the first colour change 800 ms from now; each tick then reschedules the next
		// one.
		handlerUpdateProgressColor();
		if(!mDialog.isShowing())
			mDialog.show();
	}
	
	/************************success**************************************/
	public void showSuccessDialog(){
	    showSuccessDialog(successText);
	}
	
	public void showSuccessDialog(String title) {	
		initSetDialog();
		title = StringUtils.IsNullOrEmpty(title) ? successText: title;
		// Stops the colour cycle so a leftover tick cannot recolour the success view.
		stopUpdateProgressColor();
		mDialog.changeAlertType(2);
		mDialog.setTitleText(title);
		mDialog.setContentText("");
		mDialog.setContentVisible(View.INVISIBLE);
		mDialog.setCancelVisible(View.INVISIBLE);
		mDialog.setConfirmVisible(View.INVISIBLE);
		mDialog.setCanceled(true);
		if(!mDialog.isShowing())
			mDialog.show();
		// Auto-hides after 2000 ms, unless a hide is already pending, in which case the earlier
		// timer wins.
		hide(hideDialogDelay);
	}
	
	private void handlerUpdateProgressColor(){
		mDialogHandler.sendMessageDelayed(mDialogHandler.obtainMessage(UPDATE_PROGRESS_COLOR), updateProgressColorDelay);
	}
	
	private void updateProgressColor(){
		// Ticks 0 to 5 set six colours. Tick 6 resets the index to -1 and sets the success colour,
		// so the next tick starts again at 0. The full cycle is seven ticks, 5.6 s at 800 ms each.
		colorIndex = ++colorIndex;
		switch (colorIndex) {
			case 0:
				mDialog.getProgressHelper().setBarColor(mContext.getResources().getColor(R.color.blue_btn_bg_color));
				break;
			case 1:
				mDialog.getProgressHelper().setBarColor(mContext.getResources().getColor(R.color.material_deep_teal_50));
				break;
			case 2:
				mDialog.getProgressHelper().setBarColor(mContext.getResources().getColor(R.color.success_stroke_color));
				break;
			case 3:
				mDialog.getProgressHelper().setBarColor(mContext.getResources().getColor(R.color.material_deep_teal_20));
				break;
			case 4:
				mDialog.getProgressHelper().setBarColor(mContext.getResources().getColor(R.color.material_blue_grey_80));
				break;
			case 5:
				mDialog.getProgressHelper().setBarColor(mContext.getResources().getColor(R.color.warning_stroke_color));
				break;
			case 6:
				colorIndex = -1;
				mDialog.getProgressHelper().setBarColor(mContext.getResources().getColor(R.color.success_stroke_color));
				break;
		}
		
	}
	
	/************************error**************************************/
	public void showErrorDialog(){
		showErrorDialog(errorText, "");
	}
	
	public void showErrorDialog(String content){
	    showErrorDialog(errorText, content);
	}
	
	public void showErrorDialog(String title, String content) {	
		initSetDialog();
		title = StringUtils.IsNullOrEmpty(title) ? errorText: title;
		stopUpdateProgressColor();
		mDialog.changeAlertType(1);
		mDialog.setContentText(content);
		// The content line is shown only when there is text to put in it.
		int contentVisible = StringUtils.IsNullOrEmpty(content) ? 
				View.INVISIBLE : View.VISIBLE ;
		mDialog.setContentVisible(contentVisible);
		mDialog.setCancelVisible(View.INVISIBLE);
		mDialog.setConfirmVisible(View.INVISIBLE);
		mDialog.setTitleText(title);
		mDialog.setCanceled(true);
		if(!mDialog.isShowing())
			mDialog.show();
		// Errors stay visible longer (3000 ms) than success messages before auto-hiding.
		hide(hideDialogDelayForError);
	}
	
	/**
	 * Unlike showErrorDialog, this variant schedules no hide and shows a confirm button, so it
	 * stays until the user acts.
	 */
	public void showErrorTipDialog(String title, String content) {	
		initSetDialog();
		title = StringUtils.IsNullOrEmpty(title) ? errorText: title;
		stopUpdateProgressColor();
		mDialog.changeAlertType(1);
		mDialog.setContentText(content);
		int contentVisible = StringUtils.IsNullOrEmpty(content) ? 
				View.INVISIBLE : View.VISIBLE ;
		mDialog.setContentVisible(contentVisible);
		mDialog.setConfirmText("知道了");
		mDialog.setTitleText(title);
		mDialog.setCanceled(true);
		if(!mDialog.isShowing())
			mDialog.show();
		// Button styling and visibility are applied after show(), on the dialog that is now
		// displayed.
		mDialog.setConfirmBg(R.drawable.red_button_background);
		mDialog.setCancelVisible(View.GONE);
		mDialog.setConfirmVisible(View.VISIBLE);
		mDialog.setContentTextViewGravity(Gravity.LEFT);
	}
	
	private void stopUpdateProgressColor(){
		// Removes only pending colour ticks; a pending hide message is left in place.
		mDialogHandler.removeMessages(UPDATE_PROGRESS_COLOR);
	}
	
	private boolean hiding = false;
	
	private void hide(int delay){
		// While one hide is pending, further requests are ignored. For example, a success shown
		// and followed by an error within 2 s still hides at the success timer.
		if(hiding)
			return ;
		hiding = true;
		mDialogHandler.sendMessageDelayed(mDialogHandler.obtainMessage(HIDE_DIALOG), delay);
	}
	
	
	private class DialogHandler extends Handler{

		public  DialogHandler(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if(what == HIDE_DIALOG){
				hideDialog();
			}
			if(what == UPDATE_PROGRESS_COLOR){
				// Clears any duplicate ticks before scheduling the next one, so only one colour
				// message is ever queued.
				mDialogHandler.removeMessages(UPDATE_PROGRESS_COLOR);
				updateProgressColor();
				handlerUpdateProgressColor();
				
			}
		}
		
	}
	
	public void hideDialog(){
		// Clearing the flag lets the next hide request schedule a new timer.
		hiding = false;
		stopUpdateProgressColor();
		if(mDialog != null && mDialog.isShowing()){
			mDialog.dismissWithAnimation();
		}
	}
	
	public void dismiss(){
		// Unlike hideDialog, this leaves the hiding flag and any pending hide message untouched.
		stopUpdateProgressColor();
		mDialog.dismiss();
	}
	
	public void hideDialogDelay(int millis){
		// Shares the single-pending-hide rule, so it has no effect while another hide is already
		// scheduled.
		hide(millis);
	}
}
