/*
 * Base activity that places each screen's content below a TitleBarView inside a vertical white
 * LinearLayout, and offers helpers for the title bar's text, size, visibility, loading indicator
 * and click callbacks. setContentView(int) inflates the layout and passes it to
 * setContentView(View), which is where mTitleBarView is created, so every title bar helper works
 * only after one of them has run. onCreate and every onResume ask the user helper to re-login, and
 * onResume/onPause report to MobclickAgent while mobclickEnable() returns true. Once
 * addGestureExit() has created the detector, a fast rightward fling closes the screen, and
 * finish() plays the slide transition from finishAnim().
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.TitleBarView;

/**
 * Acts as the title bar's back-click listener, which closes the screen, and as the gesture
 * listener, of which only onFling does anything.
 */
public class BaseActivity2 extends FragmentActivity implements TitleBarView.OnTitleBarBackClickListener,GestureDetector.OnGestureListener{
	private OnClickAddBtnListener mAddBtnListener;
	private OnClickMenuBtnListener mMenuBtnListener;
	private OnClickSerachBtnListener mSerachBtnListener;
	private OnClickTitleViewListener mTitleViewListener;
	private OnClickRightTextListener mRightTextListener;
	private OnClickRightText2Listener mRightText2Listener;
	protected Context mContext;
	protected TitleBarView mTitleBarView;
	/**
	 * Only read through isAllowFullScreen(), and reset to true in every onCreate.
	 */
	private boolean allowFullScreen = true;
	/**
	 * Used with view: when false and a view is registered, onKeyDown returns before the default
	 * back handling, so the screen stays open.
	 */
	private boolean allowDestroy = true;
	private View view;
	private GestureDetector detector = null;
	protected boolean isNeedReLogin = true;
	/**
	 * Key under which the support FragmentActivity saves fragment state; onSaveInstanceState
	 * writes null under it.
	 */
	private String FRAGMENTS_TAG = "android:support:fragments";//Activity 中保存 Fragment 的 tag
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allowFullScreen = true;
		mContext = this;
		// The same re-login call is repeated in onResume, so it runs on first start and on every
		// return to the screen.
		getUsersInfoUtil().reLogin(this);
		// Hook that defaults to true; a subclass returns false to skip the translucent status bar.
		if(transStatusBar())
			UIHelper.setStatusBar(getWindow()); //透明化状态栏
	}
	/**
	 * 显示加载
	 * */
	protected void showLoading(){
		// Needs setContentView to have created mTitleBarView first.
		getTitleBar().getLoading().setVisibility(View.VISIBLE);
	}
	/**
	 * 隐藏加载
	 * */
	protected void hideLoading(){
		getTitleBar().getLoading().setVisibility(View.GONE);
	}
	@Override
	public void setContentView(int layoutResID) {
		// Inflated with no parent, so the layout's own root params are dropped and the wrapper
		// below sets the size.
		View v = getLayoutInflater().inflate(layoutResID, null);
        setContentView(v);
	}
	@Override
	public void setContentView(View view) {
		// Wrapper that holds the title bar above the content; the id lets the wrapper be found
		// with findViewById.
		LinearLayout mLayout = new LinearLayout(this);
		mLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		mLayout.setId(R.id.mainLinearLayout);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		// A new title bar is made on each call, so calling setContentView again replaces it, and
		// click listeners set on the old one no longer apply.
		mTitleBarView = new TitleBarView(mContext);
		mLayout.addView(mTitleBarView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Because the title bar is wrap_content, a match_parent child in this vertical layout
		// takes the remaining height.
		mLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		super.setContentView(mLayout);
		// Back clicks on the title bar come to onLeftBackClick, which finishes the activity.
		mTitleBarView.setTitleBarBackClickListener(this);
		// Applies the status bar colour and top padding to the new title bar.
		initSystemBar(mTitleBarView);
	}

	/**
	 * 初始化systemBar
	 * @param titlebar_layout
	 */
	protected void initSystemBar(View titlebar_layout) {
		// Returning on null lets callers pass a header that may not exist.
		if(titlebar_layout == null) return;
		// The colour comes from getStatusBarBg(), which subclasses can override.
		FuncUtil.iniSystemBar(this,getStatusBarBg());
		FuncUtil.setTitlebarPadding(this,titlebar_layout);
	}

	@Override
	public void onLeftBackClick() {
		finish();
	
	}
	/**
	 * 获取View Title
	 */
	public TextView getTitleView(){
		return mTitleBarView.getTitleView();
	}
	
	/**
	 * 设置View Title文本
	 * @param sText
	 */
	public void setTitleText(String sText){
		mTitleBarView.getTitleView().setText(sText);
	}
	
	/**
	 * 设置View Title文本
	 * @param resid
	 */
	@Override
	public void setTitle(int resid){
		// Overrides the platform setTitle so a resource title goes to the custom title view
		// instead of the window title.
		mTitleBarView.getTitleView().setText(getResources().getText(resid));
	}
	
	/**
	 * 设置Title字体大小
	 * @param size
	 */
	public void setTitleTextSize(float size){
		mTitleBarView.getTitleView().setTextSize(size);
	}
	
	/**
	 * 设置右边的按钮字体
	 * @param sText
	 */
	public void setRightText(String sText){
		mTitleBarView.getRightTextView().setText(sText);
	}
	
	/**
	 * 设置右边的按钮字体
	 * @param resid
	 */
	public void setRightText(int resid){
		mTitleBarView.getRightTextView().setText(getResources().getText(resid));
	}
	
	/**
	 * 设置右边的按钮字体大小
	 * @param size
	 */
	public void setRightTextSize(float size){
		mTitleBarView.getRightTextView().setTextSize(size);
	}
	
	/**
	 * 设置右边的按钮字体
	 * @param sText
	 */
	public void setRightText2(String sText){
		mTitleBarView.getRightText2View().setText(sText);
	}
	
	/**
	 * 设置右边的按钮字体
	 * @param resid
	 */
	public void setRightText2(int resid){
		mTitleBarView.getRightText2View().setText(getResources().getText(resid));
	}
	
	/**
	 * 设置右边的按钮字体大小
	 * @param size
	 */
	public void setRightText2Size(float size){
		mTitleBarView.getRightText2View().setTextSize(size);
	}
	
	/**
	 * 自定义Title是否可见
	 * @param visiable
	 */
	public void setTitleBarVisiable(int visiable){
		mTitleBarView.setVisibility(visiable);
	}
	
	/**
	 * 自定义TitleView是否可见
	 * @param visiable
	 */
	public void setTitleVisiable(int visiable){
		mTitleBarView.getTitleView().setVisibility(visiable);
	}
	
	/**
	 * 自定义BackBtn是否可见
	 * @param visiable
	 */
	public void setBackBtnVisiable(int visiable){
		mTitleBarView.getBackBtn().setVisibility(visiable);
	}
	
	/**
	 * 自定义MenuBtn是否可见
	 * @param visiable
	 */
	public void setMenuBtnVisiable(int visiable){
		mTitleBarView.getMenuBtn().setVisibility(visiable);
	}
	
	/**
	 * 自定义AddBtn是否可见
	 * @param visiable
	 */
	public void setAddBtnVisiable(int visiable){
		// The "add" button is the title bar's right button; setOnClickAddBtnListener binds the
		// same view.
		mTitleBarView.getRightBtn().setVisibility(visiable);
	}
	
	/**
	 * 自定义SearchBtn是否可见
	 * @param visiable
	 */
	public void setSearchBtnVisiable(int visiable){
		mTitleBarView.getSearchBtn().setVisibility(visiable);
	}
	
	/**
	 * 自定义RightTextView是否可见
	 * @param visiable
	 */
	public void setRightTextViewVisiable(int visiable){
		mTitleBarView.getRightTextView().setVisibility(visiable);
	}
	
	/**
	 * 自定义RightText2View是否可见
	 * @param visiable
	 */
	public void setRightText2ViewVisiable(int visiable){
		mTitleBarView.getRightText2View().setVisibility(visiable);
	}
	
	/**
	 * 设置左边按钮是否可见
	 * @param visibility
	 */
	public void setTitleLeftBtnVisiable(int visibility){
		mTitleBarView.getTitleLeftBtn().setVisibility(visibility);
	}
	
	/**
	 * 设置左边按钮图标
	 * @param resId
	 */
	public void setTilteLeftBtnImageResource(int resId){
		mTitleBarView.getTitleLeftBtn().setImageResource(resId);
	}
	
	/**
	 * 点击标题接口
	 */
	public interface OnClickTitleViewListener{
		void onClickTitleView();
	}
	
	/**
	 * 设置点击标题监听器
	 * @param mTitleViewListener
	 */
	public void setOnClickTitleViewListener(OnClickTitleViewListener mTitleViewListener) {
		this.mTitleViewListener = mTitleViewListener;
		// Each setter stores the callback and then binds an anonymous listener; that listener
		// reads the field when clicked, so setting a new callback later takes effect.
		TitleViewListener(null);
	}
	
	/**
	 * 点击标题
	 * @param listener
	 */
	private void TitleViewListener(View.OnClickListener listener){
		if(null == listener) 
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mTitleViewListener.onClickTitleView();
				}
			};
		mTitleBarView.getTitleView().setOnClickListener(listener);
	}
	
	/**
	 * 点击菜单接口
	 */
	public interface OnClickMenuBtnListener{
		void onClickMenuBtn();
	}
	
	/**
	 * 设置点击菜单监听器
	 * @param mMenuBtnListener
	 */
	public void setOnClickMenuBtnListener(OnClickMenuBtnListener mMenuBtnListener) {
		this.mMenuBtnListener = mMenuBtnListener;
		MenuBtnListener(null);
	}
	
	/**
	 * 点击菜单
	 * @param listener
	 */
	private void MenuBtnListener(View.OnClickListener listener){
		if(null == listener) 
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMenuBtnListener.onClickMenuBtn();
				}
			};
		mTitleBarView.getMenuBtn().setOnClickListener(listener);
	}
	
	/**
	 * 添加
	 */
	public interface OnClickAddBtnListener{
		void onClickAddBtn(View addBtn);
	}
	
	/**
	 * 设置添加监听器
	 * @param mAddBtnListener
	 */
	public void setOnClickAddBtnListener(OnClickAddBtnListener mAddBtnListener) {
		this.mAddBtnListener = mAddBtnListener;
		addBtnListener(null);
	}
	
	private void addBtnListener(View.OnClickListener listener){
		if(null == listener) 
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the right button itself, so the callback gets the view that was
					// clicked.
					mAddBtnListener.onClickAddBtn(mTitleBarView.getRightBtn());
				}
			};
		mTitleBarView.getRightBtn().setOnClickListener(listener);
	}
	
	/**
	 * 搜索参数接口
	 */
	public interface OnClickSerachBtnListener{
		void onClickSearchBtn();
	}
	
	/**
	 * 设置搜索监听器
	 * @param mSerachBtnListener
	 */
	public void setOnClickSearchBtnListener(OnClickSerachBtnListener mSerachBtnListener) {
		this.mSerachBtnListener = mSerachBtnListener;
		searchBtnListener(null);
	}
	
	/**
	 * 点击搜索
	 * @param listener
	 */
	private void searchBtnListener(View.OnClickListener listener){
		if(null == listener) 
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSerachBtnListener.onClickSearchBtn();
				}
			};
		mTitleBarView.getSearchBtn().setOnClickListener(listener);
	}
	
	/**
	 * 点击右边文字
	 */
	public interface OnClickRightTextListener{
		void onClickRightText();
	}
	
	/**
	 * 设置点击右边文字监听器
	 * @param mRightTextListener
	 */
	public void setOnClickRightTextListener(OnClickRightTextListener mRightTextListener) {
		this.mRightTextListener = mRightTextListener;
		rightTextListener(null);
	}
	
	private void rightTextListener(View.OnClickListener listener){
		if(null == listener) 
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRightTextListener.onClickRightText();
				}
			};
		mTitleBarView.getRightTextView().setOnClickListener(listener);
	}
	
	/**
	 * 点击右边第二个文字
	 */
	public interface OnClickRightText2Listener{
		void onClickRightText2();
	}
	
	/**
	 * 设置点击右边第二个文字监听器
	 * @param mRightText2Listener
	 */
	public void setOnClickRightText2Listener(OnClickRightText2Listener mRightText2Listener) {
		this.mRightText2Listener = mRightText2Listener;
		rightText2Listener(null);
	}
	
	private void rightText2Listener(View.OnClickListener listener){
		if(null == listener) 
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRightText2Listener.onClickRightText2();
				}
			};
		mTitleBarView.getRightText2View().setOnClickListener(listener);
	}
	
	/**
	 * 获取用户工具类
	 * @return 用户工具类
	 */
	public UsersInfoUtil getUsersInfoUtil(){
		return UIHelper.getUsersInfoUtil();
	}

	/**
	 * 判断是否是自己
	 * @param userid
	 * @return
	 */
	public boolean isMySelf(int userid){
		// Compares with the UserID of the login user held by the user helper.
		return getUsersInfoUtil().getLoginUser().UserID == userid;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 是否允许全屏
	 * @return
	 */
	public boolean isAllowFullScreen(){
		return allowFullScreen;
	}
	
	/**
	 * 获取当前Activity的实例
	 * @return 当前Activity
	 */
	protected Context getContext()
	{
		return this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-login is retried on each resume, before the analytics call.
		getUsersInfoUtil().reLogin(this);
		if(mobclickEnable())
			MobclickAgent.onResume(this);
		
	}
	@Override
	protected void onPause() {
		// Analytics are told of the pause before super.onPause, matching onResume, where they are
		// told after super.onResume.
		if(mobclickEnable())
			MobclickAgent.onPause(this);
		super.onPause();
		
	}

	/**
	 * 设置为否是全屏
	 * */
	public void setAllowFullScreen(boolean allowFullScreen){
		this.allowFullScreen=allowFullScreen;
	}
	/**
	 * 设置是否允许退出
	 * */
	public void setAllowDestroy(boolean allowDestroy){
		this.allowDestroy=allowDestroy;
	}

	/**
	 * 设置是否允许退出
	 * */
	public void setAllowDestroy(boolean allowDestroy,View v){
		// The view given here receives back key presses before the activity handles them.
		this.allowDestroy=allowDestroy;
		view=v;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(view!=null){
				// The view's return value is ignored; only allowDestroy decides whether the
				// activity goes on to handle the key.
				view.onKeyDown(keyCode, event);
				// Returning without calling super skips the default back handling, so the activity
				// does not finish.
				if(!allowDestroy)
					return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void addGestureExit(){
		if(detector==null){
			// Created once, whatever the number of calls; with the detector in place,
			// dispatchTouchEvent feeds it every event.
			detector=new GestureDetector(this,this);//dispatchTouchEvent（）方法中加上手势识别 
		}
	}
	@Override 
	public boolean dispatchTouchEvent(MotionEvent ev) { 
		if(detector!=null){
		// The detector only watches events; its result is ignored, so child views still get every
		// touch through super.
		detector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev); 
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) { 
		return false; 
	} 
	@Override 
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { 
		return false; 
	} 
	@Override 
	public void onLongPress(MotionEvent e) {

	}
	@Override 
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
			// Any exception while reading the two events is swallowed, and the fling then just
			// does nothing.
			try{
				float beginPosX = e1.getX();
				float endPosX = e2.getX();
				float beginPosY = e1.getY();
				float endPosY = e2.getY();
				float distanceX = endPosX - beginPosX;//手势从左到右滑的距离 

				// All three conditions must hold, in pixels and pixels per second: from x=100 to
				// x=350 gives 250 > 200, velocityX 2500 > 2000, and y from 400 to 430 differs by
				// 30 < 50, so the screen goes back; a leftward fling makes distanceX negative and
				// never qualifies.
				if (distanceX - 200 > 0 && //手势从左开始滑动 
						velocityX > 2000 && //滑动的速度 
						Math.abs(beginPosY-endPosY)<50 //上下跳动 
						) { 
					onLeftBackClick();
				} 

			}catch(Exception e){}

				// Returns false even after going back, so the fling is not reported as consumed.
				return false; 
	}
	/**
	 * Subclasses return a different colour resource to change the status bar background set in
	 * initSystemBar.
	 */
	protected int getStatusBarBg(){
		return R.color.status_color;
	}
	/**
	 * 子类的Activity通过这个方法来返回
	 * @param v
	 */
	public void OnBack(View v){
		finish();
	}
	protected boolean transStatusBar(){
		return true;
	}

	@Override
	public void finish(){
		// overridePendingTransition has to run right after finish() to replace the default exit
		// animation, hence the order.
		super.finish();
		finishAnim();
	}

	protected void finishAnim(){
		// The previous screen slides in from the left while this one slides out to the right.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);// 滑动退出效果
	}
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int resId) {
		// The cast is unchecked, so asking for the wrong view type throws ClassCastException where
		// the result is assigned.
		return (T) findViewById(resId);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(View parent, int resId) {
		// A null parent gives null instead of throwing.
		return parent == null ? null : (T) parent.findViewById(resId);
	}

	/**
	 * 禁止Fragment保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Runs after super has written fragment state and overwrites it with null, so a recreated
		// activity does not restore its old fragments.
		outState.putParcelable(FRAGMENTS_TAG, null);
	}

	/**
	 * Hook that turns the analytics calls in onResume and onPause on or off; defaults to true.
	 */
	protected boolean mobclickEnable(){
		return true;
	}

	public void setProhibitEmoji(EditText et){
		FuncUtil.setProhibitEmoji(et);
	}

	/**
	 * 获取 mTitleBarView
	 * */
	protected TitleBarView getTitleBar(){
		return mTitleBarView;
	}
}
