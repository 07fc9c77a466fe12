/*
 * Shows toast-like text in a PopupWindow placed at the bottom centre of an Activity's content
 * view, 60dp up. The static show methods keep the most recent instance in mMyToast: if one is
 * still up, it is hidden and the new one appears 500 ms later. Each instance hides itself after
 * its duration through a Handler. The Context must be an Activity; otherwise the cast fails, the
 * error is logged and the slot is cleared.
 */
package com.elranex.minioa.widget.Pop;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DensityUtil;

public class MyToast  {
    private Context context;
    private PopupWindow popupWindow;
    private int duration = 2000;
    /**
     * Holds the most recent toast. It is cleared on hide and on a failed show, so the next call
     * shows at once.
     */
    private static MyToast mMyToast;


    public MyToast(Context context, String text){
        this.context=context;
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.view_toast, null,false);
        TextView textV = (TextView) view;
        textV.setText(text);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Leaves the popup non-focusable, so it does not take key focus from the Activity
        // underneath.
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(R.style.popupwindow_fade_100);

    }

    private void showToast() {
         try {
             View view = ((Activity) context).findViewById(android.R.id.content);
             popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dip2px(context,60));

             // new Handler() uses the calling thread's Looper, so show must run on a thread that
             // has one, typically the main thread.
             new Handler().postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     hide();
                 }
             },duration);
         }catch (Exception e){
             mMyToast = null;
             Log.e("mytoast",e.getMessage());
         }
    }


    private void hide() {
        // Cleared before dismissing, so the slot is freed even if dismiss throws.
        mMyToast = null;
        if (popupWindow != null && popupWindow.isShowing())
        {
            try{
                popupWindow.dismiss();
            }catch (Exception e){
            }
        }
    }

    private void setDuration(int duration) {
        this.duration = duration;
    }

    public static void show(Context context,String text){
         show(context,text,2000);
    }

    public static void show(final Context context, final String msg, int duration)
    {
        // 0 and 1 act as short and long codes, giving 2000 ms and 3000 ms. Any other value is used
        // as milliseconds; for example, 5000 stays 5000.
        if (duration == 0)
        {
            duration = 2000;
        }
        else
            if (duration == 1)
            {
                duration = 3000;
            }

        if (mMyToast != null)
        {

            mMyToast.hide();
            // Copied to a final local so the delayed runnable can use it; the replacement is
            // created 500 ms after the old popup is hidden.
            final int time = duration;
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mMyToast = new MyToast(context, msg);
                    mMyToast.setDuration(time);
                    mMyToast.showToast();
                }
            }, 500);

        }
        else
        {
            mMyToast = new MyToast(context, msg);
            mMyToast.setDuration(duration);
            mMyToast.showToast();
        }
    }
}
