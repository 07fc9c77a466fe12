/*
 * A reusable input dialog that collects content text and an optional title, or shows a warning
 * panel in place of the input. Every constructor calls iniView, so all view fields are bound right
 * after construction; getViewResouceID chooses between a layout given by the caller and the
 * default one. The show* methods fill the fields, switch between the input panel and the warning
 * panel, and then show the dialog. Confirm passes the typed text to OnComfirmListener. Cancel asks
 * for confirmation when content is present, then notifies OnMyCancelListener and dismisses. The
 * set*Model methods reshape the content field for password, numeric or single-line entry.
 */
package com.elranex.minioa.widget.Pop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prd.sweetalertdialog.OptAnimationLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.model.CopyContentModel;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.WGEditText;

public class MultifunDialog extends Dialog
{
    protected Context mContext;
    protected WGEditText mTitleTV;
    protected WGEditText mContentTV;
    protected Button mCancel;
    protected Button mComfirm;
    protected View mLine2;
    protected TextView mTip;
    protected View mloading;
    private OnComfirmListener mOnComfirmListener;
    private OnMyCancelListener mOnMyCancelListener;
    /**
     * When true, onComfirm reads the title field, focus and the keyboard go to the title, and
     * showTextDialog keeps the title visible even when it is empty.
     */
    protected boolean mTitleEnabled = false;
    protected View mMainView;
    /**
     * Layout resource to inflate; 0 selects view_edittext_dialog.
     */
    private int mViewRes = 0;
    protected TextView actiontipTV;
    protected  TextView actiontipcTV;

    /**
     * Both factories use the dialog2 theme; the second one also supplies the layout to inflate.
     */
    public static MultifunDialog getInstance(Context context){
        return new MultifunDialog(context,R.style.dialog2);
    }

    public static MultifunDialog getInstance(Context context,int res){
        return new MultifunDialog(context,R.style.dialog2,res);
    }

    public MultifunDialog(Context context) {
        super(context);
        mContext = context;
        // iniView runs inside the constructor, so a subclass override of iniView or
        // getViewResouceID runs before that subclass's own field initialisers.
        iniView();
    }

    /**
     * This is the only constructor that sets mViewRes, and it does so before iniView so that the
     * custom layout is the one inflated.
     */
    public MultifunDialog(Context context, int themeResId,int res) {
        super(context, themeResId);
        mContext = context;
        mViewRes = res;
        iniView();
    }

    public MultifunDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        iniView();
    }

    protected MultifunDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        iniView();
    }

    public void setOnComfirmInputListener(OnComfirmListener listener) {
        mOnComfirmListener = listener;
    }

    /**
     * Affects only the content field; the title field keeps its own input type.
     */
    public void setInputType(int type){
        mContentTV.setInputType(type);
    }

    public void setHint(String hint){
        mContentTV.setHint(hint);
    }


    public void setMyCanCelListener(OnMyCancelListener l){
        mOnMyCancelListener = l;
    }

    protected int getViewResouceID(){
        return mViewRes==0?R.layout.view_edittext_dialog:mViewRes;
    }
    private View mContentLayout;
    protected void iniView() {
        // The code below expects these IDs in the inflated layout. Only mWarningLayout is later
        // checked for null, so a layout may omit the warning panel but not the other views.
        mMainView = View.inflate(getContext(),getViewResouceID(), null);
        mContentLayout = FuncUtil.findView(mMainView,R.id.contentlayout);
        actiontipTV = (TextView) FuncUtil.findView(mMainView,R.id.actiontip);
        actiontipcTV = (TextView) FuncUtil.findView(mMainView,R.id.actiontipc);
        mTitleTV = (WGEditText) FuncUtil.findView(mMainView,R.id.title);
        mContentTV = (WGEditText) FuncUtil.findView(mMainView,R.id.content);
        // Writes pasted data back to the system clipboard as plain text. HTML pastes arrive as a
        // CopyContentModel and contribute its copyContent; any other data contributes its
        // toString. Null data is ignored.
        mContentTV.setOnPasteListener(new WGEditText.OnPasteListener() {
            @Override
            public void onTextPaste(Object data, boolean isHtml) {
                if(data ==null)
                    return;
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if(isHtml)
                {
                    clipboard.setText(((CopyContentModel)data).copyContent.toString());
                }
                else
                {
                    clipboard.setText(data.toString());
                }

            }
        });

        mCancel = (Button) FuncUtil.findView(mMainView,R.id.cancel_button);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If content has been typed, cancelling first asks "确定取消吗？". Only "是" continues;
                // "否" leaves the dialog open. With empty content the dialog cancels at once.
                if (!mContentTV.getText().toString().isEmpty()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("确定取消吗？").setNegativeButton("否", null).setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doCancel();
                        }
                    }).create().show();
                }else{
                    doCancel();
                }
            }
            // Hides the keyboard first, and runs the cancel listener while the dialog is still
            // showing, before it is dismissed.
            private void doCancel(){
                FuncUtil.hideSoftInput(mContentTV);
                if (mOnMyCancelListener != null)
                    mOnMyCancelListener.OnCancel(MultifunDialog.this);
                MultifunDialog.this.dismiss();
            }
        });
        mComfirm = (Button) FuncUtil.findView(mMainView,R.id.confirm_button);
        mComfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComfirm();
            }
        });

        mWarningLayout = FuncUtil.findView(mMainView,R.id.warninglayout);
        mWarningTitle = (TextView) FuncUtil.findView(mMainView,R.id.warningtitle);
        mWarningContent = (TextView) FuncUtil.findView(mMainView,R.id.warningcontent);
        mLine2 = FuncUtil.findView(mMainView,R.id.line2);
        mloading = FuncUtil.findView(mMainView,R.id.pb_loading);
        mTip = (TextView) FuncUtil.findView(mMainView,R.id.tip);
        setContentView(mMainView);
        // Applied after setContentView so the dialog spans the full window width and wraps its
        // content height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reads the content, and reads the title only when mTitleEnabled is set; otherwise the title
     * is "". The dialog is not dismissed here, so it stays open unless the listener closes it.
     */
    protected void onComfirm(){
        FuncUtil.hideSoftInput(mContentTV);
        String topic = mContentTV.getText().toString();
        String title = "";
        if(mTitleEnabled)
        {
           title = mTitleTV.getText().toString();
        }
        title = title==null?"":title;
        if(mOnComfirmListener!=null)
            mOnComfirmListener.OnComfirm(this, topic, title);
    }

    @Override
    public void show(){
        // A repeated show while the dialog is visible does nothing, so the show* methods can
        // refill the fields of an open dialog.
        if(isShowing())
            return;
        super.show();
    }

    /**
     * Hides the second divider, aligns text to the left and vertically centred, and fixes the
     * field at 40dp.
     */
    public void setPasswordModel() {
        mLine2.setVisibility(View.GONE);
        mContentTV.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        ViewGroup.LayoutParams lp = mContentTV.getLayoutParams();
        lp.height = DensityUtil.dip2px(getContext(),40);
        mContentTV.setLayoutParams(lp);
        // The password variation of the text class masks the input.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    /**
     * Uses the same layout as the password model but with a number keyboard. Plain
     * TYPE_CLASS_NUMBER accepts digits only, with no sign or decimal point.
     */
    public void setNumberModel() {
        mLine2.setVisibility(View.GONE);
        mContentTV.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        ViewGroup.LayoutParams lp = mContentTV.getLayoutParams();
        lp.height = DensityUtil.dip2px(getContext(),40);
        mContentTV.setLayoutParams(lp);
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public void setSingleLineModel() {
        setSingleLineModel(false);
    }



    public void setActionTip(String tip,String tipc){
        actiontipTV.setText(tip);
        actiontipcTV.setText(tipc);
        actiontipTV.setVisibility(View.VISIBLE);
        actiontipcTV.setVisibility(View.VISIBLE);
    }

    /**
     * hasLine controls the second divider. The field becomes one 30dp line of plain text; the
     * no-argument overload hides the divider.
     */
    public void setSingleLineModel(boolean hasLine) {
        mLine2.setVisibility(hasLine?View.VISIBLE:View.GONE);
        mContentTV.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        ViewGroup.LayoutParams lp = mContentTV.getLayoutParams();
        lp.height = DensityUtil.dip2px(getContext(),30);
        mContentTV.setLayoutParams(lp);
        mContentTV.setMaxLines(1);
        setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Two-field form. The title is enabled before showTextDialog so it is shown and receives
     * focus; the content is then reshaped into one 30dp line with a 10dp top margin. The cast
     * requires the content field's parent to be a FrameLayout. titleHint is applied only when it
     * is non-empty.
     */
    public void showDoubleSingleLineDialog(String title,String titleHint,String content,String contentHint) {
        mTitleEnabled = true;
        mTitleTV.setEnabled(true);
        showTextDialog(title,content,contentHint);
        mLine2.setVisibility(View.GONE);
        mContentTV.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContentTV.getLayoutParams();
        lp.height = DensityUtil.dip2px(getContext(),30);
        lp.setMargins(0,DensityUtil.dip2px(getContext(),10),0,0);
        mContentTV.setLayoutParams(lp);
        mContentTV.setMaxLines(1);
        mContentTV.setTextColor(Color.parseColor("#575757"));
        setInputType(InputType.TYPE_CLASS_TEXT);
        if (!StringUtils.IsNullOrEmpty(titleHint)){
            mTitleTV.setHint(titleHint);
        }
    }


    /**
     * Null or empty arguments leave the existing text and hint unchanged. This enables editing of
     * the title but does not set mTitleEnabled, so confirm still reports "" as the title unless
     * setTitleEnabled(true) is also called.
     */
    public void setTitleModel(String content,String hint) {
        if(!StringUtils.IsNullOrEmpty(content)){
            mTitleTV.setText(content);
        }
        if(!StringUtils.IsNullOrEmpty(hint)){
            mTitleTV.setHint(hint);
        }
        mTitleTV.setEnabled(true);
    }
    public void setTitleModel(String hint) {
        setTitleModel("",hint);
    }

    public void setTitleEnabled(boolean titleEnabled){
        mTitleEnabled = titleEnabled;
    }

    public void showTextDialog(final String title,final String content,final String hint) {
        // title must not be null because replaceAll is called on it; newlines become spaces so the
        // title stays on one line.
        mTitleTV.setText(title.replaceAll("\n"," "));
        mContentTV.setHint(hint);
        mContentTV.setText(content);
        // Resets the dialog to input mode in case showWarngingDialog was used on it earlier.
        if(mWarningLayout!=null)
            mWarningLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);
        mTitleTV.setVisibility(mTitleEnabled || !StringUtils.IsNullOrEmpty(title)?View.VISIBLE:View.GONE);
        show();
        // Focus and the keyboard request are deferred by 100 ms until after show. The cursor moves
        // to the end of any prefilled text; for example, content "abc" puts the selection at 3.
        mComfirm.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(mTitleEnabled){
                    mTitleTV.requestFocus();
                    if(title!=null && title.length()>0)
                        mTitleTV.setSelection(title.length());
                }else{
                    mContentTV.requestFocus();
                    if(content!=null && content.length()>0)
                        mContentTV.setSelection(content.length());
                }

                InputMethodManager imm = (InputMethodManager)mComfirm.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mTitleEnabled?mTitleTV:mContentTV, 0);
            }
        }, 100);
    }

    public void showTextDialog(String title, String content) {
        showTextDialog(title,content,"");
    }
    public void showTextDialog() {
        showTextDialog("","","");
    }
    public void showTextDialog(String title) {
        showTextDialog(title,"","");
    }
    private TextView mWarningTitle;
    private TextView mWarningContent;
    private View mWarningLayout;
    /**
     * Reuses the same dialog in warning mode by hiding the input panel and showing the warning
     * panel. It does nothing if the layout has no warning panel. A null title or content keeps the
     * previous text, and confirm still calls onComfirm.
     */
    public void showWarngingDialog(String title,String content) {
        if (mWarningLayout==null)
            return;
        mContentLayout.setVisibility(View.GONE);
        mWarningLayout.setVisibility(View.VISIBLE);
        mLine2.setVisibility(View.GONE);

        if(title!=null)
            mWarningTitle.setText(title);
        if(content!=null)
            mWarningContent.setText(content);
        show();
    }

    public void showWarngingDialog(String title) {
        showWarngingDialog(title,null);
    }

    /**
     * Uses "删除" as the default warning title.
     */
    public void showWarngingDialog() {
        showWarngingDialog("删除",null);
    }

    public void setComfirmBtnText(String text){
        mComfirm.setText(text);
    }
    public void setCancelBtnText(String text){
        mCancel.setText(text);
    }
    public void showTip(String tip){
        // The default runnable hides the tip after 2000 ms. A runnable supplied through the other
        // overloads replaces this, so the tip stays visible unless that runnable hides it.
        showTip(tip, new Runnable() {
            @Override
            public void run() {
                hideTip();
            }
        },2000);
    }
    public void showTip(String tip,Runnable runnable){
        showTip(tip,runnable,2000);
    }
    public void showTip(String tip,Runnable runnable,int delay){
        mTip.setText(tip);
        // The fade-in starts at the same moment the tip becomes visible; the runnable is posted on
        // the tip view and runs after delay ms.
        Animation anim = OptAnimationLoader.loadAnimation(getContext(), R.anim.fade_in_100);
        mTip.startAnimation(anim);
        mTip.setVisibility(View.VISIBLE);
        mTip.postDelayed(runnable, delay);
    }

    protected void hideTip() {
        Animation anim = OptAnimationLoader.loadAnimation(getContext(), R.anim.fade_out_100);
        mTip.startAnimation(anim);
        mTip.setVisibility(View.GONE);
    }

    /**
     * Only toggles the pb_loading view; the buttons stay enabled.
     */
    public void showLoading(){
        mloading.setVisibility(View.VISIBLE);
    }

    public void hideLoading(){
        mloading.setVisibility(View.GONE);
    }
    /**
     * 监听输入
     */
    public static interface OnComfirmListener
    {
        public void OnComfirm(MultifunDialog v, String input, String title);
    }

    public static interface OnMyCancelListener
    {
        public void OnCancel(MultifunDialog v);
    }

    public void setMaxLength(int length) {
        // setFilters replaces any earlier filters on the content field with this length cap and
        // the FuncUtil emoji filter.
        InputFilter[] filters = {new InputFilter.LengthFilter(length),FuncUtil.getInputFilterProhibitEmoji()};
        mContentTV.setFilters(filters);
    }
}
