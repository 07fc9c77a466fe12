/*
 * Builds and toggles a PopupWindow menu anchored to a control view, in one of four modes fixed in
 * the constructor by orientation and up/down direction. initData creates the item list, layout
 * manager and WGPopAdapter. initView then builds either a bare RecyclerView or, for horizontal-up,
 * an inflated full-screen layout holding one, then sizes it and wraps it in a PopupWindow. Each
 * show call dims the activity, then opens the menu or closes it if open; the dismiss listener
 * restores brightness and plays the close animation.
 */
package com.elranex.minioa.widget.wgpopmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.SimpleWGPopAdapterItem;
import com.elranex.minioa.interfaces.WGPopAdapterItem;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 微管理弹出菜单控件说明：
 * 目前支持上下拉的垂直和平行两种模式的弹出菜单，使用RecyclerView展示多个item
 * 
 * 1、本控件支持的方向有向上与向下，具体是参考控制View(弹出框依赖的那个控制View，根据它定位显示位置)的位置，
 * UP表示弹出框在控件的上面，DOWN表示弹出框在控制View的下面，控制View是可以在外部设置。
 * 使用方式有WGPopMenu.POP_AT_UP和WGPopMenu.POP_AT_DOWN两种，也可以使用直接书写1和2的参数
 * 
 * 2、本控件支持的方向有水平和垂直，它们默认的样式是不一致的，与添加的Item的多少和Item的显示方式就很大的关系
 * 水平排列的Item，显示其默认名称和图标，而垂直排列的Item，显示图标和名称的样式就比较灵活。
 * 使用方式有水平(0，默认)和垂直(1)两种方式
 * 
 * 3、本控件使用微管理应用的项目，弹出框的内容区域基本是不会变化的，正常会根据adapter使用Item来显示不同背景
 * 如果需要制定不一样的背景，可以使用setPopMenuBackgroundColor()或者setPopMenuBackgroundResource()来设置背景，作用整个内容区域
 * 
 * 4、本控件支持多个Item单独指定点击事件，由WGPopAdapterItem的getOnClickListener()提供
 * 
 * 5、本控件使用微管理应用的项目，做了部分细节区分处理，没有考虑全面使用于其他应用
 * 因此在有不适应情况下，通过改动WGPopMenu与WGPopAdapter会做调整
 */
public class WGPopMenu
{
    private LinearLayoutManager mLayoutManager;
    private List<WGPopAdapterItem> mDataList;
    /**
     * Normally the WGPopAdapter made in initData; setAdapter can replace it, and the
     * click-listener setters cast it back to WGPopAdapter, so they throw if a different adapter
     * was set.
     */
    private RecyclerView.Adapter mAdapter;
    /**
     * The list used in every mode except horizontal-up, where it stays null and
     * mHorizontalRecyclerView inside mMenuLayout is used instead.
     */
    public RecyclerView mRecyclerView;
    
    //水平向上模式使用的布局
    private RecyclerView mHorizontalRecyclerView;
    /**
     * Root of the inflated layout, used only in horizontal-up mode; it fills the screen and closes
     * the menu when touched.
     */
    private LinearLayout mMenuLayout;
    private LinearLayout mContentLayout;
    
    private Context mContext;
    
    /**
     * Optional view animated on open and close, set through setControlViewAnim; the animation ids
     * are used only when mIsShowAnim is true.
     */
    private View mControlView = null;
    private int mOpenAnimId;
    private int mCloseAnimId;
    private boolean mIsShowAnim;
    
    public static final int POP_AT_UP = 1;
    public static final int POP_AT_DOWN = 2;

    /**
     * Values other than POP_AT_UP or POP_AT_DOWN passed to the constructor leave this default.
     */
    private int mUpOrDown = POP_AT_UP;
    
    //默认垂直模式的宽度
    private int mPopMenuWidth = 150;
    /**
     * Height in dp of a horizontal menu, converted to pixels whenever the window is sized.
     */
    private int mHorizontalHeight = 50;
   
    private int mOrientation = LinearLayoutManager.HORIZONTAL;
    private PopupWindow mPopupWindow;
    
    private PopupWindow.OnDismissListener mOnDismissListener;
    
    /**
     * Width and height in pixels, or a LayoutParams MATCH_PARENT/WRAP_CONTENT constant, applied to
     * the list and the PopupWindow.
     */
    private int mPopWidth = 0;
    private int mPopHeight = 0;
    
    /**
     * Cleared by setView when a custom view replaces the list in horizontal-up mode.
     */
    private boolean mIsShowRecyclerView = true;
    private boolean mIsAddBgMask = true;
    
    private boolean mAddAnimationStyle = true;
    
    /**
     * Extra pixel offsets added to every show position, set through setPopXYOffset.
     */
    private int mXoffset = 0;
    private int mYoffset = 0;
    
    public WGPopMenu(Context context, int orientation, int upOrDown)
    {
        this(context, orientation, upOrDown, true);
    }
    
    public WGPopMenu(Context context, int orientation, int upOrDown, boolean addAnimationStyle)
    {
        this(context, orientation, upOrDown, addAnimationStyle, 150);
    }
    
    /**
     * withPx is stored as mPopMenuWidth, which initWidthAndHeight converts with dip2px, so the
     * value acts as a width in dp. initData must run before initView, because the view setup
     * attaches its layout manager and adapter.
     */
    public WGPopMenu(Context context, int orientation, int upOrDown, boolean addAnimationStyle, int withPx)
    {
        this.mContext = context;
        this.mAddAnimationStyle = addAnimationStyle;
        
        if (
                orientation == LinearLayoutManager.HORIZONTAL ||
                orientation == LinearLayoutManager.VERTICAL
               )
        {
            this.mOrientation = orientation;
        }
        
        if (upOrDown == POP_AT_UP || upOrDown == POP_AT_DOWN)
        {
            this.mUpOrDown = upOrDown;
        }
        
        mPopMenuWidth = withPx; 
        
        initData();
        initView();
    }
    
    public static WGPopMenu instantiateVU(Context context, List<String> data)
    {
        // Vertical menu that opens through the up path without the fade animation style, filled
        // with plain string items.
        WGPopMenu menu = new WGPopMenu(context, LinearLayoutManager.VERTICAL, WGPopMenu.POP_AT_UP, false);
        menu.setResource(data);
        return menu;
    }
    
    public void setIsAddBgMask(boolean isAdd)
    {
        mIsAddBgMask = isAdd;
    }
    
    private void initData()
    {
        // The same list instance is handed to the adapter, though setResource, setSpanResource and
        // setData later swap in new lists and pass those on.
        mDataList = new ArrayList<WGPopAdapterItem>();
        mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(mOrientation);
        
        mAdapter = new WGPopAdapter(mContext, mDataList, mOrientation);
    }
    
    public void setItemViewRes(int res)
    {
        if (mAdapter != null && mAdapter instanceof WGPopAdapter)
        {
            ((WGPopAdapter)mAdapter).setItemRes(res);
        }
    }
    
    /**
     * Pads the list itself in the RecyclerView modes, but the outer full-screen layout in
     * horizontal-up mode.
     */
    public void setPadding(int left, int top, int right, int bottom)
    {
        if (!isUpAndHorizonatal())
        {
            mRecyclerView.setPadding(left, top, right, bottom);
        }
        else
        {
            mMenuLayout.setPadding(left, top, right, bottom);
        }
    }
    
    private void initView()
    {
        // In horizontal-up mode the list is nested in an inflated layout, so the window can cover
        // the screen and catch outside touches; the other modes show the RecyclerView alone with a
        // bordered background.
        if (!isUpAndHorizonatal())
        {
            mRecyclerView = new RecyclerView(mContext);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLayoutManager);
            setPopMenuBackgroundResource(R.drawable.wg_pop_menu_border_bg_shap);
        }
        else
        {
            mMenuLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.pop_menu_layout, null);
            mMenuLayout.setOnTouchListener(new OnMenuLayoutTouchListener());
            
            
            mContentLayout = (LinearLayout) mMenuLayout.findViewById(R.id.layout_content);
            
            mHorizontalRecyclerView = (RecyclerView) mMenuLayout.findViewById(R.id.rv_menu);
            mHorizontalRecyclerView.setHasFixedSize(true);
            mHorizontalRecyclerView.setLayoutManager(mLayoutManager);
        }
        
        // Sizing and window setup come after the views exist, and padding after that, so it lands
        // on whichever view this mode uses.
        initWidthAndHeight();
        initPopupWindow();
        
        int padding = DensityUtil.dip2px(mContext, 5);
        setPadding(padding, 0, padding, 0);
    }
    
    //水平模式固定高度，垂直模式高度为wrap_content
    private void initWidthAndHeight()
    {
        // A vertical menu takes its width from mPopMenuWidth in dp; for example, the default 150
        // dp becomes 450 px if dip2px scales by a factor of 3.
        if (mOrientation == LinearLayoutManager.HORIZONTAL)
        {
            mPopWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            mPopHeight = DensityUtil.dip2px(mContext, mHorizontalHeight);
        }
        else if (mOrientation == LinearLayoutManager.VERTICAL)
        {
            mPopWidth = DensityUtil.dip2px(mContext, mPopMenuWidth);
            mPopHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
    
    
    //水平且向上弹出时使用整个布局显示
    private boolean isUpAndHorizonatal()
    {
        return mOrientation == LinearLayoutManager.HORIZONTAL && mUpOrDown == POP_AT_UP;
    }
    
    private void initPopupWindow()
    {
        // Horizontal-up sizes the list inside the inflated layout and the content wrapper to
        // match. mIsShowRecyclerView is always true here, because initPopupWindow runs only from
        // the constructor.
        if (isUpAndHorizonatal())
        {
            if (mIsShowRecyclerView)
            {
                ViewGroup.LayoutParams layParams = mHorizontalRecyclerView.getLayoutParams();
                layParams.width = mPopWidth;
                layParams.height = mPopHeight;
                mHorizontalRecyclerView.setLayoutParams(layParams);
                
                mHorizontalRecyclerView.setAdapter(mAdapter);
                
                setContentLayout(mPopWidth, mPopHeight);
            }
        }
        else
        {
            // A fresh RecyclerView.LayoutParams is made because the bare list has no parent yet;
            // the width setters later cast it back to this type.
            RecyclerView.LayoutParams layParams = new RecyclerView.LayoutParams(mPopWidth, mPopHeight);
            mRecyclerView.setLayoutParams(layParams);
            
            mRecyclerView.setAdapter(mAdapter);
        }
        
        updatePopupWindow();
    }
    
    private void setContentLayout(int with, int height)
    {
        ViewGroup.LayoutParams layParams = mContentLayout.getLayoutParams();
        layParams.width = with;
        layParams.height = height;
        mContentLayout.setLayoutParams(layParams);
    }
    
    public void setOnDismissListener(android.widget.PopupWindow.OnDismissListener listener)
    {
        mOnDismissListener = listener;
    }
    
    /**
     * Creates a new PopupWindow on every call, replacing the old one, so the width setters and
     * vertical shows call it to pick up a new size.
     */
    private void updatePopupWindow()
    {
        if (isUpAndHorizonatal())
        {
            // Horizontal-up uses a full-screen window whose empty area belongs to mMenuLayout, so
            // touches there dismiss through OnMenuLayoutTouchListener.
            mPopupWindow = new PopupWindow(mMenuLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        else
        {
            if (mIsShowRecyclerView)
            {
                mPopupWindow = new PopupWindow(mRecyclerView, mPopWidth, mPopHeight);
            }
            else
            {
                mPopupWindow = new PopupWindow(mMenuLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        
        if (mAddAnimationStyle)
        {
            mPopupWindow.setAnimationStyle(R.style.popupwindow_fade);
        }
        
        // Routing dismissal through OnMenuDismissListener means every close, whether by outside
        // touch, back press or toggle, restores brightness and runs the close animation.
        mPopupWindow.setOnDismissListener(new OnMenuDismissListener());
        
        //设置为true，点击弹出框以外关闭PopupWindow
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        
        // A non-null background drawable is what lets a PopupWindow respond to outside touches and
        // back presses on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }
    
    /**
     * Sizes a vertical list to exactly item count times row height, capped by the room below the
     * control view. Only vertical menus with a WGPopAdapter pass the guard, and those always have
     * mRecyclerView.
     */
    private void updateRecyclerViewHeight(View contrlView)
    {
        if (mAdapter == null || mOrientation == LinearLayoutManager.HORIZONTAL || !(mAdapter instanceof WGPopAdapter))
        {
            return;
        }
        
        WGPopAdapter adapter = (WGPopAdapter)mAdapter;
        
        int dataSize = mAdapter.getItemCount();
        
        int viewHeight = dataSize * adapter.getItemViewHeight();
        
        //获取控制View在屏幕上的纵向位置
        int[] pos = new int[2];
        contrlView.getLocationOnScreen(pos);
        // pos[1] is the control view's top edge on screen; its height is subtracted separately
        // below.
        int viewBottom = pos[1];
        
        //确定和取消按钮高度 + Dialog下边界pading + Dialogpading
        int dialogBottomHeight = 106 + 10 + 10;
        dialogBottomHeight = DensityUtil.dip2px(mContext, dialogBottomHeight);
        
        //极限位置判定，若view距离屏幕总高度足够则继续使用max高度
        //否则使用view到屏幕最下方的距离作为最高高度，但是不要遮盖到dialog的底部
        int max = ScreenUtils.getScreemHeight() - ScreenUtils.getStatusBarHeight(mContext) - ScreenUtils.getTitleBarHeight(mContext)
                - contrlView.getHeight()
            
                - viewBottom - dialogBottomHeight
                ;
        
        // The cap applies only when positive: with 5 rows of 150 px (750 px) and max 600 px, the
        // list gets 600 px, while a max of 0 or less leaves it at 750 px.
        if (max > 0 && viewHeight > max)
        {
            viewHeight = max;
        }
        
        ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
        
        // The exact pixel height replaces WRAP_CONTENT, and the window is rebuilt so its size
        // matches.
        mPopHeight = viewHeight;
        lp.height = mPopHeight;
        mRecyclerView.setLayoutParams(lp);
        
        updatePopupWindow();
    }
    
    /**
     * Applies to whichever list this mode shows; setPopMenuBackground below does the same.
     */
    public void setPopMenuBackgroundResource(int resour)
    {
        if (isUpAndHorizonatal())
        {
            mHorizontalRecyclerView.setBackgroundResource(resour);
        }
        else
        {
            mRecyclerView.setBackgroundResource(resour);
        }
    }
    
    public void setPopMenuBackgroundColor(int colour)
    {
        if (isUpAndHorizonatal())
        {
            mHorizontalRecyclerView.setBackgroundColor(colour);
        }
        else
        {
            mRecyclerView.setBackgroundColor(colour);
        }
    }
    
    public void setPopMenuBackground(int resour)
    {
        if (isUpAndHorizonatal())
        {
            mHorizontalRecyclerView.setBackgroundResource(resour);
        }
        else
        {
            mRecyclerView.setBackgroundResource(resour);
        }
    }
    
    
    /**
     * Replaces the adapter on the visible list. With a non-WGPopAdapter, the data setters no
     * longer reach it, the height calculation is skipped and the click-listener setters throw.
     */
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        this.mAdapter = adapter;
        
        if (isUpAndHorizonatal())
        {
            mHorizontalRecyclerView.setAdapter(adapter);
        }
        else
        {
            mRecyclerView.setAdapter(adapter);
        }
    }
    
    /**
     * Wraps each string in a SimpleWGPopAdapterItem inside a new list. A null argument leaves the
     * current items unchanged, and the adapter receives the list without a change notification.
     */
    public void setResource(List<String> items)
    {
        if (items == null)
        {
            return;
        }
        
        mDataList = new ArrayList<WGPopAdapterItem>();
        
        for (int i = 0; i < items.size(); i++)
        {
            WGPopAdapterItem item = new SimpleWGPopAdapterItem(items.get(i));
            mDataList.add(item);
        }
        
        //更新适配器的数据列表
        if (mAdapter != null && mAdapter instanceof WGPopAdapter)
        {
            WGPopAdapter adapter = (WGPopAdapter)mAdapter;
            adapter.setDataList(mDataList);
        }
    }
    
    public void setSpanResource(List<SpannableString> items)
    {
        if (items == null)
        {
            return;
        }
        
        mDataList = new ArrayList<WGPopAdapterItem>();
        
        for (int i = 0; i < items.size(); i++)
        {
            WGPopAdapterItem item = new SimpleWGPopAdapterItem(items.get(i));
            mDataList.add(item);
        }
        
        //更新适配器的数据列表
        if (mAdapter != null && mAdapter instanceof WGPopAdapter)
        {
            WGPopAdapter adapter = (WGPopAdapter)mAdapter;
            adapter.setDataList(mDataList);
        }
    }
    
    /**
     * 设置数据类型为对象
     * @param items
     */
    public void setData(List<? extends WGPopAdapterItem> items)
    {
        // items must not be null; its entries are copied into a new list, so later changes to the
        // caller's list do not reach the menu.
        mDataList = new ArrayList<WGPopAdapterItem>();
        mDataList.addAll(items);
        
        //更新适配器的数据列表
        if (mAdapter != null && mAdapter instanceof WGPopAdapter)
        {
            WGPopAdapter adapter = (WGPopAdapter)mAdapter;
            adapter.setDataList(mDataList);
        }
    }
    
    /**
     * 水平向上模式下用自定义View替换菜单内容
     * @param view
     */
    public void setView(View view)
    {
        // Only horizontal-up mode honours a custom view. It replaces every child of mMenuLayout,
        // including the list and the content wrapper, and is sized to full width and the
        // horizontal height.
        if (isUpAndHorizonatal())
        {
            //设置了View,不需要Adapter了
            mIsShowRecyclerView = false;
            mMenuLayout.removeAllViews();
            mMenuLayout.addView(view, mPopWidth, mPopHeight);
        }
    }
    
    /**
     * Works only while the adapter is a WGPopAdapter; otherwise the cast throws.
     */
    public void setOnItemClickListener(WGPopAdapter.RecyclerViewOnItemClickListener listener)
    {
        WGPopAdapter adapter = (WGPopAdapter)mAdapter;
        adapter.setOnItemClickListener(listener);
    }
    
    public void setOnItemLongClickListener(WGPopAdapter.RecyclerViewOnItemLongClickListener listener)
    {
        WGPopAdapter adapter = (WGPopAdapter)mAdapter;
        adapter.setOnItemLongClickListener(listener);
    }
    
    /**
     * Reads a dimension resource already in pixels. Horizontal-down resets the height to the fixed
     * horizontal value, vertical keeps the current height, and the window is rebuilt.
     * Horizontal-up returns early because it has no standalone list.
     */
    public void setPopMenuWidthById(int withRes)
    {
        if (isUpAndHorizonatal())
        {
            return;
        }
        
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) mRecyclerView.getLayoutParams();
        
        mPopWidth = mContext.getResources().getDimensionPixelSize(withRes);
        lp.width = mPopWidth;
        
        if (mOrientation == LinearLayoutManager.HORIZONTAL)
        {
            mPopHeight = DensityUtil.dip2px(mContext, mHorizontalHeight);
            lp.height = mPopHeight;
        }
        else
        {
            lp.height = mPopHeight;
            
        }
        mRecyclerView.setLayoutParams(lp);
        updatePopupWindow();
    }
    
    /**
     * Takes dp, converts it, and stores the pixel result in both mPopMenuWidth and mPopWidth;
     * operationDownHorizonatal later centres with mPopMenuWidth.
     */
    public void setPopMenuWidth(int width)
    {
        if (isUpAndHorizonatal())
        {
            return;
        }
        
        mPopMenuWidth = DensityUtil.dip2px(mContext, width);
        
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) mRecyclerView.getLayoutParams();
        mPopWidth = mPopMenuWidth;
        lp.width = mPopWidth;
        
        if (mOrientation == LinearLayoutManager.HORIZONTAL)
        {
            mPopHeight = DensityUtil.dip2px(mContext, mHorizontalHeight);
            lp.height = mPopHeight;
        }
        else
        {
            lp.height = mPopHeight;
            
        }
        mRecyclerView.setLayoutParams(lp);
        updatePopupWindow();
    }
    
    /**
     * Only stores the view and animation ids; nothing plays until the menu opens or is dismissed.
     */
    public void setControlViewAnim(View controlView, int openAnim, int closeAnim, boolean isShowAnim)
    {
        mControlView = controlView;
        mOpenAnimId = openAnim;
        mCloseAnimId = closeAnim;
        mIsShowAnim = isShowAnim;
    }
    
    private void controlViewCloseAnim()
    {
        if (mControlView != null && mIsShowAnim)
        {
            Animation onDismissAnim = AnimationUtils.loadAnimation(mContext, mCloseAnimId);
            // Fill-after keeps the control view in the animation's end state, so the open pose
            // stays until the close animation runs.
            onDismissAnim.setFillAfter(true);
            mControlView.startAnimation(onDismissAnim);
        }
    }
    
    private void controlViewOpenAnim()
    {
        if (mControlView != null && mIsShowAnim)
        {
            Animation onDismissAnim = AnimationUtils.loadAnimation(mContext, mOpenAnimId);
            onDismissAnim.setFillAfter(true);
            mControlView.startAnimation(onDismissAnim);
        }
    }
    
    /**
     * Returns true only when it actually closed the window, which lets the touch listener consume
     * that touch.
     */
    private boolean hidePopupWindow()
    {
        if (mPopupWindow != null && mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
            return true;
        }
        return false;
    }
    
    /**
     * 设置屏幕透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha)
    {
        if (!mIsAddBgMask)
        {
            return;
        }
        
        // Requires mContext to be an Activity, since the cast throws otherwise; the alpha applies
        // to the whole activity window.
        WindowManager.LayoutParams lp = ((Activity)mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        
        //添加FLAG_DIM_BEHIND后透明度生效
        ((Activity)mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)mContext).getWindow().setAttributes(lp);
    }
    
    /**
     * Dims to 0.7 first, then each mode method toggles: if the menu is already open it closes
     * instead, and the dismiss listener sets alpha back to 1.0.
     */
    public void show(View contrlView)
    {
        backgroundAlpha(0.7f);
        if (mOrientation == LinearLayoutManager.HORIZONTAL)
        {
            //水平方向
            if (mUpOrDown == POP_AT_UP)
            {
                operationUpHorizonatal(contrlView);
            }
            else if (mUpOrDown == POP_AT_DOWN)
            {
                operationDownHorizonatal(contrlView);
            }
        }
        else if (mOrientation == LinearLayoutManager.VERTICAL)
        {
            if (mUpOrDown == POP_AT_UP)
            {
                operationUpVertical(contrlView);
            }
            else if (mUpOrDown == POP_AT_DOWN)
            {
                operationDownVertical(contrlView);
            }
        }
    }
    
    private void operationUpHorizonatal(View contrlView)
    {
        // The full-screen window is placed below the control view, and only the content area is
        // animated.
        if (mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
            
            Animation hide = AnimationUtils.loadAnimation(mContext, R.anim.downtoup);
            mContentLayout.startAnimation(hide);
        }
        else
        {
            controlViewOpenAnim();
            
            mPopupWindow.showAsDropDown(contrlView, mXoffset, mYoffset);
            
            Animation show = AnimationUtils.loadAnimation(mContext, R.anim.uptodown);
            mContentLayout.startAnimation(show);
        }
    }
    
    private void operationDownHorizonatal(View contrlView)
    {
        if (mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
            
            Animation hide = AnimationUtils.loadAnimation(mContext, R.anim.uptodown);
            mRecyclerView.startAnimation(hide);
        }
        else
        {
            controlViewOpenAnim();
            
            int[] location = new int[2];
            
            // Centring trace: width 200, left 100 and mPopMenuWidth 150 give xPos (200 + 100 -
            // 150) / 2 = 75. The y value puts the window's bottom 5 px below the control view's
            // top, using the height fixed in the constructor.
            int width = contrlView.getWidth();
            
            contrlView.getLocationOnScreen(location);
            
            //水平居中
            int xPos = (width + location[0] - mPopMenuWidth) / 2;
            int yPos = location[1] + 5;
            
            mPopupWindow.showAtLocation(contrlView, Gravity.NO_GRAVITY, xPos + mXoffset, yPos - mPopupWindow.getHeight() + mYoffset);
            
            Animation show = AnimationUtils.loadAnimation(mContext, R.anim.downtoup);
            mRecyclerView.startAnimation(show);
        }
    }
    
    private void operationUpVertical(View contrlView)
    {
        if (mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
            
            Animation hide = AnimationUtils.loadAnimation(mContext, R.anim.downtoup);
            mRecyclerView.startAnimation(hide);
        }
        else
        {
            controlViewOpenAnim();
            
            // Height is recomputed from the current items and position, which also replaces
            // mPopupWindow, so this must come before showAsDropDown.
            updateRecyclerViewHeight(contrlView);
            
            // showAsDropDown places the list just below the control view's bottom-left corner,
            // shifted by the offsets.
            mPopupWindow.showAsDropDown(contrlView, 0 + mXoffset, 0 + mYoffset);
            
            Animation show = AnimationUtils.loadAnimation(mContext, R.anim.uptodown);
        }
    }
    
    private void operationDownVertical(View contrlView)
    {
        if (mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
            
            Animation hide = AnimationUtils.loadAnimation(mContext, R.anim.uptodown);
            mRecyclerView.startAnimation(hide);
        }
        else
        {
            controlViewOpenAnim();
            
            // As in the up case, the window is rebuilt with the measured height first, so
            // getHeight below returns the list height and the list ends 5 px below the control
            // view's top.
            updateRecyclerViewHeight(contrlView);
            
            int[] location = new int[2];
            contrlView.getLocationOnScreen(location);
            int xPos = location[0];
            int yPos = location[1] + 5;
            mPopupWindow.showAtLocation(contrlView, Gravity.NO_GRAVITY, xPos + mXoffset, yPos - mPopupWindow.getHeight() + mYoffset);
        }
    }
    
    /**
     * Does nothing when the menu is closed; a real close triggers OnMenuDismissListener as usual.
     */
    public void dismiss()
    {
        if (mPopupWindow != null && mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
        }
    }
    
    public boolean isShowing()
    {
        if (mPopupWindow != null)
        {
            return mPopupWindow.isShowing();
        }
        return false;
    }
    
    /**
     * Restores state in a fixed order: the control view's close animation, then full brightness,
     * then the caller's listener.
     */
    private class OnMenuDismissListener implements PopupWindow.OnDismissListener
    {
        @Override
        public void onDismiss()
        {
            controlViewCloseAnim();
            backgroundAlpha(1.0f);
            
            if (mOnDismissListener != null)
            {
                mOnDismissListener.onDismiss();
            }
        }
    }
    
    private class OnMenuLayoutTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Any touch that reaches the full-screen layout closes the menu.
            return hidePopupWindow();
        }
    }
    
    public void setPopXYOffset(int x, int y)
    {
        mXoffset = x;
        mYoffset = y;
    }
    
    /**
     * Vertical, up-opening menu without the fade style, with background dimming on and 5 dp side
     * padding.
     */
    public static WGPopMenu newVStylePop(Context context)
    {
        WGPopMenu menu = new WGPopMenu(context, LinearLayoutManager.VERTICAL, WGPopMenu.POP_AT_UP, false);
        menu.setIsAddBgMask(true);
        int padding = DensityUtil.dip2px(context, 5);
        menu.setPadding(padding, 0, padding, 0);
        return menu;
    }
}
