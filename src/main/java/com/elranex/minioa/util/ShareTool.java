/*
 * Shows a full-screen share popup built from one layout, offering targets backed by WXPlatform,
 * QQPlatform and, in one form, GroupUtil. Each constructor takes a different payload: a file path,
 * an image path, or a pair of text strings. Each one wires the buttons for that payload, and the
 * caller then shows the popup with showPop. Every share button dismisses the popup through close.
 * In the image form, showProgressbar clears mTouchClosePop while a thumbnail is built, so neither
 * the back key nor a touch can dismiss the popup during that work.
 */
package com.elranex.minioa.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.util.platformlogin.QQPlatform;
import com.elranex.minioa.util.platformlogin.WXPlatform;
import com.elranex.minioa.widget.choosephotos.ReadImageThumbnail;

import java.io.File;

public class ShareTool {
    private Context ctx;
    private View parentView;
    private PopupWindow popupWindow;
    private TextView mTitleView;
    private String message;
    /**
     * Starts true and is only cleared by showProgressbar. While it is false, the back-key
     * listeners return false instead of consuming the key, and the image popup ignores touches
     * rather than closing.
     */
    private boolean mTouchClosePop = true;
    private String tip;
    /**
     * mainLayout, progressbar and tipView are only assigned by the image constructor, and
     * showProgressbar depends on all three.
     */
    private View mainLayout;
    private View progressbar;
    private View tipView;
    /**
     * File form: the WX and QQ buttons share the file path, the title gets fixed text, and "more"
     * is made INVISIBLE so it still takes up its space. Touches are swallowed without closing, so
     * only the back key or a share button removes this popup.
     */
    public ShareTool(Context ctx, View parentView, final String file){
        this.parentView = parentView;
        this.ctx = ctx;
        this.message = file;
        LinearLayout layout = (LinearLayout) View.inflate(ctx, R.layout.share_team_toapp_pop, null);
        // Passing focusable=true lets the popup window receive key events, which the back-key
        // listener below needs.
        popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);

        // Focusable in touch mode keeps the layout able to receive the back key after the user has
        // touched the screen.
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming the key by returning true stops the back press from reaching the
                // activity beneath. When mTouchClosePop is false, the key passes on.
                if (keyCode == KeyEvent.KEYCODE_BACK && mTouchClosePop) {
                   if(popupWindow != null && popupWindow.isShowing()) {
                       popupWindow.dismiss();
                   }
                    return true;
                }
                return false;
            }
        });


        mTitleView = ((TextView) layout.findViewById(R.id.title));
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setText("发送文件到");

        TextView sendtoWX = ((TextView) layout.findViewById(R.id.wx));
        sendtoWX.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The popup is dismissed before the share call, so it is already gone when the
                // other app's screen opens.
                close();
                WXPlatform.shareFileToWX(ctx, file);
            }
        });
        TextView sendtoQQ = ((TextView) layout.findViewById(R.id.qq));
        sendtoQQ.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                close();
                QQPlatform.shareFileToQQ(ctx,file);
            }
        });
        TextView sendtoMore = ((TextView) layout.findViewById(R.id.more));
        sendtoMore.setVisibility(View.INVISIBLE);
        layout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so nothing behind the popup reacts and this
                // form never closes on touch.
                return true;
            }
        });
        popupWindow.setAnimationStyle(R.style.popupwindow_fade);
        popupWindow.setFocusable(true);
    }

    /**
     * Image form: message is the path of an image. The view references kept here let
     * showProgressbar swap the buttons for a progress indicator.
     */
    public ShareTool(final Context ctx, final String message,View parentView) {
        this.parentView = parentView;
        this.ctx = ctx;
        this.message = message;
        final LinearLayout mainView = (LinearLayout) View.inflate(ctx, R.layout.share_team_toapp_pop, null);
        mainLayout = mainView.findViewById(R.id.mainlayout);
        progressbar = mainView.findViewById(R.id.progressbar);
        tipView = mainView.findViewById(R.id.tip);
        popupWindow = new PopupWindow(mainView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);

        mainView.setFocusable(true);
        mainView.setFocusableInTouchMode(true);
        mainView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mTouchClosePop) {
                    if(popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });


        mTitleView = ((TextView) mainView.findViewById(R.id.title));
        mTitleView.setVisibility(View.VISIBLE);
        TextView sendtoWX = ((TextView) mainView.findViewById(R.id.wx));
        sendtoWX.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The progress view goes up first, which also blocks dismissal until the task's
                // onPostExecute calls close.
                showProgressbar(mainView);
                new OAHttpTask() {

                    // Carries the result from run into onPostExecute; it stays null until run has
                    // finished.
                    Bitmap thumbBmp = null;

                    @Override
                    public OAHttpTaskParam run() {
                        // The full-size thumbnail is recycled once the compressed copy exists,
                        // because only thumbBmp is needed afterwards.
                        Bitmap temp = ReadImageThumbnail.readImageThumbnail(message, 1000);
                        thumbBmp = ReadImageThumbnail.inputPicCompress(temp, 32);
                        temp.recycle();
                        return new OAHttpTaskParam();
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        WXPlatform.sendImgToWX(ctx, thumbBmp);
                        close();
                    }

                }.exec();

            }
        });

        TextView sendtoQQ = ((TextView) mainView.findViewById(R.id.qq));
        sendtoQQ.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The popup closes before the Uri is built, so on failure only the toast remains
                // visible.
                close();
                File imageFile = new File(message);
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {//兼容android7.0 使用共享文件的形式
                        imageUri = FileProvider.getUriForFile(arg0.getContext(), "com.elranex.minioa.fpd", imageFile);
                    }catch (Exception e){
                        Log.e("in",e.getMessage());
                        UIHelper.ToastMessage(ctx,"分享失败",4000);
                        return;
                    }
                } else {
                    imageUri = Uri.fromFile(imageFile);
                }

                QQPlatform.shareToQQ(ctx,imageUri);
            }
        });
        TextView sendtoMore = ((TextView) mainView.findViewById(R.id.more));
        // GONE removes "more" from the layout entirely, unlike the INVISIBLE used in the file
        // form.
        sendtoMore.setVisibility(View.GONE);
        mainView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch anywhere closes the popup, except while the progress view is showing.
                if(mTouchClosePop) {
                    close();
                }
                return true;
            }
        });
        popupWindow.setAnimationStyle(R.style.popupwindow_fade);
        popupWindow.setFocusable(true);
    }

    /**
     * Text form: title is what WX and QQ receive, while "more" passes both title and content to
     * GroupUtil.shareTeamIntent2All. The title view keeps its inflated state, so callers set it
     * with setTitleText. Touches always close the popup because this form never clears
     * mTouchClosePop.
     */
    public ShareTool(Context ctx,final String title, final String content,View parentView) {
        this.parentView = parentView;
        this.ctx = ctx;
        this.message = title;
        this.tip = content;
        LinearLayout layout = (LinearLayout) View.inflate(ctx, R.layout.share_team_toapp_pop, null);
        popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);

        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mTouchClosePop) {
                    if(popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });


        mTitleView = ((TextView) layout.findViewById(R.id.title));

        TextView sendtoWX = ((TextView) layout.findViewById(R.id.wx));
        sendtoWX.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                close();
                WXPlatform.sendTextToWX(ctx, title);
            }
        });
        TextView sendtoQQ = ((TextView) layout.findViewById(R.id.qq));
        sendtoQQ.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                close();
                QQPlatform.shareToQQ(ctx, title);
            }
        });
        TextView sendtoMore = ((TextView) layout.findViewById(R.id.more));
        sendtoMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                close();
                GroupUtil.shareTeamIntent2All(ctx, title, content);
            }
        });
        layout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                close();
                return true;
            }
        });
        popupWindow.setAnimationStyle(R.style.popupwindow_fade);
        popupWindow.setFocusable(true);
    }

    /**
     * Only usable after the image constructor, since it dereferences the views that constructor
     * stores.
     */
    private void showProgressbar(View mainView) {
        mTouchClosePop = false;
        mainLayout.setVisibility(View.GONE);
        progressbar.setVisibility(View.VISIBLE);
        tipView.findViewById(R.id.tip).setVisibility(View.VISIBLE);
    }

    /**
     * Also makes the title visible, which the text form needs because it never does so itself.
     */
    public void setTitleText(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Must be called after construction. It centres the popup with no offset in the window that
     * holds parentView.
     */
    public void showPop() {
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0); // 层级在Activity之上
    }

    /**
     * The isShowing check makes repeated calls, for example from a button and then onPostExecute,
     * do nothing once the popup is dismissed.
     */
    private void close() {
        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
