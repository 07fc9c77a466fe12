/*
 * Wraps a plain Dialog around a calendar view that starts on the date the dialog was built. The
 * back key and outside touches close it, and date changes go to the listener passed to
 * setOnDateChengedListener.
 */
package com.elranex.minioa.widget.Pop;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.elranex.minioa.R;
import com.elranex.minioa.widget.calendarnew.CalendarLayoutNew;
import com.elranex.minioa.widget.calendarnew.CalendarLinearLayout;

import java.util.Date;

public class CalendarDialog {

    private Dialog mDialog;
    private CalendarLinearLayout calendarLinearLayout;
    private Context ctx;

    public CalendarDialog(Context ctx){
        this.ctx = ctx;
        mDialog = new Dialog(ctx, R.style.dialog);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        calendarLinearLayout = new CalendarLinearLayout(ctx,null,new Date());
        mDialog.setContentView(calendarLinearLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The window shrinks to the calendar's size even though the content view asks to match its
        // parent.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnDateChengedListener(CalendarLayoutNew.CalendarlayoutClickListener calendarOnDateCheangedListener) {
        calendarLinearLayout.setOnDateChengedListener(calendarOnDateCheangedListener);
    }

    public void show(){
        mDialog.show();
    }

    public void hide(){
        // Dialog.hide only makes the window invisible without dismissing it, so a later show
        // brings back the same calendar state.
        mDialog.hide();
    }
}
