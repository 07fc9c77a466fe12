/*
 * Shows a popup with two sections: a grid of items the user can check and uncheck, and below it a
 * grid of action buttons. setData copies the items into mList and sizes the GridView through
 * addListView. Tapping a cell toggles that item in mCheck, matching by getID(), then refreshes the
 * adapter, may hide the popup, and passes mCheck to the listener. addMenu sizes each button from
 * COLUMN_COUNT at the moment it is called, so setMaxMenuColNum has to come before addMenu. show
 * dims the background and places the window below an anchor; hide fades the content out and then
 * dismisses.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.interfaces.GridBlockStyleMenuPopItemInterface;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.List;

public class GridBlockStyleMenuPop<T extends GridBlockStyleMenuPopItemInterface> extends PopStyleDialog {

    /**
     * Sets the column count of the button GridLayout and the width of each button in addMenu; the
     * item GridView is fixed at 3 columns.
     */
    private int COLUMN_COUNT=3;

    //选中某项后是否收起pop，默认收起
    private boolean isCheckChangedHide=true;

    private LinearLayout mListViewContainer;
    private GridView mListView;
    private GridLayout myGridLayout;

    //加载框
    private View mLoadingView;

    protected List<T> mList = new ArrayList<T>();
    /**
     * Stays null until the first tap or a setCheck call, so getCheck can return null.
     */
    protected List<T> mCheck = null;
    private OnChangedListener mOnChangedListener;
    /**
     * addListView caps the GridView's visible rows at this value: 25 items need ceil(25/3)=9 rows,
     * but the height stays at 7*50dp.
     */
    private int MAX = 7;//最大有效个数。。超过就显示转动

    public interface OnChangedListener {
        void OnChange(List<? extends GridBlockStyleMenuPopItemInterface> check);

    }

    /**
     * Uses mContent, mContainer and mCancleBtn right after super returns, so the base constructor
     * must have set them up.
     */
    public GridBlockStyleMenuPop(Context context) {
        super(context);
        mLoadingView=mContent.findViewById(R.id.view_head_progressbar);

        mCancleBtn.setVisibility(View.VISIBLE);
        mContainer.setBackgroundResource(R.drawable.jishipop_container_bg);


        // The adapter has to exist before setAdapter and before any addListView, which reads its
        // count.
        mListAdapter = new ListAdapter();
        mListViewContainer = new LinearLayout(mContext);
        mListViewContainer.setOrientation(LinearLayout.VERTICAL);
        mListView = new GridView(mContext);
        mListView.setNumColumns(3);
        mListViewContainer.setBackgroundResource(R.drawable.dialog_item_bg_white_top);
        mListView.setBackgroundResource(R.drawable.dialog_item_bg_white_top);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Items are matched by getID(), not by object identity, so a different object with
                // the same ID as a checked item counts as checked and is removed on tap.
                T task = mListAdapter.getItem(position);

                int idx = indexOf(task);
                if (idx == -1) {//不存在，就加入
                    if (mCheck == null) {
                        mCheck = new ArrayList<T>();
                    }
                    mCheck.add(task);
                } else {//存在就移除
                    mCheck.remove(idx);
                }
                // Redraws the cells so the highlight matches the new mCheck before the popup
                // fades.
                mListAdapter.notifyDataSetChanged();

                if(isCheckChangedHide){
                    hide();
                }

                // The listener gets the live mCheck list, not a copy, and is called after hide()
                // has started.
                if (mOnChangedListener != null) {
                    mOnChangedListener.OnChange(mCheck);
                }

            }
        });

        mListView.setAdapter(mListAdapter);


        myGridLayout = new GridLayout(mContext);
        myGridLayout.setColumnCount(COLUMN_COUNT);
        myGridLayout.setBackgroundResource(R.drawable.jishipop_menu_bg);



        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The item list is added first and the button grid second, so the items appear above the
        // buttons.
        mContainer.addView(mListViewContainer, linearParams);

        LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams2.setMargins(0, DensityUtil.dip2px(mContext, 0), 0, DensityUtil.dip2px(mContext, 0));
        mContainer.addView(myGridLayout, linearParams2);
    }

    public void setCheckChangedHide(boolean checkChangedHide) {
        isCheckChangedHide = checkChangedHide;
    }

    /**
     * Returns the internal list itself, which may be null.
     */
    public List<T> getCheck() {
        return mCheck;
    }

    /**
     * Buttons already added keep the width they were given, because addMenu computes the width
     * only once per button.
     */
    public void setMaxMenuColNum(int colnum){
        COLUMN_COUNT=colnum;
        if(myGridLayout!=null) {
            myGridLayout.setColumnCount(colnum);
        }
    }

    @Override
    protected void preView() {

    }

    @Override
    protected void create() {

        // Full width and wrap-content height; focusable so the content view receives key events.
        mPopupWindow = new PopupWindow(mContent,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the 0.7 dimming that show applies.
                backgroundAlpha(1.0F);
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
        mPopupWindow.setFocusable(true);
        mContent.setFocusable(true);
        mContent.setFocusableInTouchMode(true);

        // A touch that reaches mContent itself, not one a child already consumed, hides the popup;
        // returning true consumes it.
        mContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    hide();
                }
                return true;
            }
        });

        mContent.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is always consumed, whether or not the popup is showing, so it
                // never reaches the host screen through this view.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        hide();
                    }
                    return true;
                }
                return false;
            }
        });
    }





    @Override
    protected int getLayoutRes() {
        return R.layout.view_blockstylemenu;
    }

    public void showLoading(){
        mLoadingView.setVisibility(View.VISIBLE);
    }
    public void hideLoading(){
        mLoadingView.setVisibility(View.GONE);
    }

    public void addMenu(String name,int imgres,final View.OnClickListener clickListener){
        addMenu(name,0,imgres,clickListener);
    }
    /**
     * bgres 0 keeps the layout's own background, and imgres 0 hides the icon. Width example: a
     * 1080px screen where 20dp is 60px, with 3 columns, gives (1080-60)/3=340px per button.
     */
    public void addMenu(String name,int bgres,int imgres,final View.OnClickListener clickListener){
        int width= (FuncUtil.getScreentWidth(mContext)- DensityUtil.dip2px(mContext,20))/COLUMN_COUNT;

        View v=View.inflate(mContext,R.layout.item_jishipop_menu,null);
        if(bgres!=0){
            v.setBackgroundResource(bgres);
        }
        TextView tv_name= (TextView) FuncUtil.findView(v,R.id.name);
        tv_name.setTextColor(Color.parseColor("#007dfd"));
        ImageView icon= (ImageView) FuncUtil.findView(v,R.id.icon);
        tv_name.setText(name);
        icon.setImageResource(imgres);
        icon.setVisibility(imgres==0?View.GONE:View.VISIBLE);


        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup starts hiding before the caller's click handler runs.
                hide();
                if(clickListener!=null){
                    clickListener.onClick(v);
                }

            }
        });

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, DensityUtil.dip2px(mContext,40));
        LinearLayout linearLayout=new LinearLayout(mContext);
        linearLayout.addView(v,params);


        GridLayout.LayoutParams glparameter = new GridLayout.LayoutParams();
        // UNDEFINED start indices make GridLayout put each button in the next free cell, filling
        // rows of COLUMN_COUNT from left to right.
        GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
        GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);

        glparameter.columnSpec = columnSpec;
        glparameter.rowSpec = rowSpec;
        glparameter.setGravity(Gravity.FILL);
        myGridLayout.addView(linearLayout, glparameter);
    }


    public void setOnChangedListener(OnChangedListener listener) {
        mOnChangedListener = listener;
    }

    /**
     * Binds mList cells and takes each cell's checked state from mCheck through indexOf.
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public T getItem(int position) {
            // Does no bounds check; positions come from the GridView, which uses getCount.
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new cell is inflated only when there is no recycled view; the Holder goes into the
            // view tag so its children are found only once.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.item_select_radio_jishitopic, null);

                holder.name = (TextView) convertView.findViewById(R.id.content);
                holder.check = (ImageView) convertView.findViewById(R.id.img);
                holder.name.setTextSize(14);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            T task = getItem(position);
            holder.name.setText(task.getContent());
            // The checked state is recomputed on every bind, so a recycled view never shows the
            // state of its previous item.
            boolean contains = indexOf(task) > -1;

            holder.name.setBackgroundResource(contains?R.drawable.boder_jishi_check:R.drawable.boder_jishi_uncheck);
            holder.name.setTextColor(Color.parseColor(contains?"#F74949":"#353535"));
            holder.check.setVisibility(contains ? View.VISIBLE : View.GONE);


            return convertView;
        }
    }

    /**
     * Does a linear search comparing getID() with equals; returns -1 for a null mCheck, a null
     * task or no match. Each checked item needs a non-null ID.
     */
    private int indexOf(GridBlockStyleMenuPopItemInterface task) {
        if (mCheck == null) {
            return -1;
        }
        if (task == null) {
            return -1;
        }
        for (int i = 0; i < mCheck.size(); i++) {
            if (mCheck.get(i).getID().equals(task.getID())) {
                return i;
            }
        }
        return -1;
    }



    protected GridBlockStyleMenuPop<T>.ListAdapter mListAdapter;

    /**
     * Copies the caller's list, so later changes to it do not reach the adapter. list must not be
     * null, and mCheck is left unchanged.
     */
    public void setData(List<T> list) {
        mList = new ArrayList<T>();
        mList.addAll(list);
        addListView();
    }

    /**
     * A null argument clears the selection; otherwise the list is copied.
     */
    public void setCheck(List<T> list) {

        if (list == null) {
            list = new ArrayList<T>();
        }
        mCheck = new ArrayList<T>();
        mCheck.addAll(list);
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the GridView's slot each time the data changes. The 3 matches setNumColumns(3): 8
     * items need ceil(8/3)=3 rows, giving 150dp. With no items the GridView is removed and not
     * added again.
     */
    protected void addListView() {
        if (mListViewContainer.getChildCount() > 0) {
            mListViewContainer.removeAllViews();
        }
        int count = mListAdapter.getCount();
        if (count == 0) {
            return;
        }
        int c = (int) Math.ceil(count / 3f);
        int height = DensityUtil.dip2px(mContext, 50 * (c > MAX ? MAX : c));

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        linearParams.setMargins(0, DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5));
        mListViewContainer.addView(mListView, linearParams);
    }

    public void show(View anchor, int x, int y) {
        backgroundAlpha(0.7f);
        // Resetting state lets hide run again even if an earlier fade never finished.
        state = 0;
        if (mPopupWindow == null) {
            iniPop();
        }
        mPopupWindow.setAnimationStyle(R.style.popupwindow_ani_style_1);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int parentY = location[1];

        // Places the window at the left screen edge, with its top y pixels below the anchor's
        // bottom edge on screen.
        mPopupWindow.showAtLocation(anchor, 0, 0, parentY + anchor.getHeight() + y);

        TranslateAnimation hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        hideAnimation.setDuration(300L);
    }

    @Override
    public void hide(int delay) {
        // state 1 means a fade is already running, so repeated hide calls are ignored until it
        // ends.
        if (state == 1) {
            return;
        }
        state = 1;

        AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        // delay is the length of the fade in milliseconds; the window is dismissed only when the
        // fade ends, which also restores the background alpha.
        hideAnimation.setDuration(delay);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                state = 0;
                mPopupWindow.dismiss();
            }
        });

        mAniView.startAnimation(hideAnimation);

    }

    private class Holder {
        public TextView name;

        public ImageView check;
    }
}
