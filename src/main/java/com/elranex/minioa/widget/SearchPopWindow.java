/*
 * Shows a full-screen search popup over an activity's content view, with an input field, clear,
 * search, cancel and back controls, and a row of past search keywords. show() builds the
 * PopupWindow once and rebuilds the history items from storage. It then posts the popup to display
 * and, after short delays, animates the items in and opens the keyboard. The keyboard search
 * action, the search icon and the search button all go through search(), which records the
 * keyword, passes the trimmed text to the OnSearch callback and dismisses the popup. History lives
 * both in mSearchHistory and in DbHelper, stored as one joined string under a key built from
 * mSaveHistoryKey and the current user id.
 */
package com.elranex.minioa.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.flowlayout.FlowLayout;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

/**
 * 搜索弹框
 *
 */
public class SearchPopWindow {
    private Context mContext;
    private EditText mEditText;
    private TextView mCancleBtn; // 取消控件
    private TextView mSearchBtn; // 搜索控件
    private LinearLayout mBackBtn; // 搜索框返回键
    private LinearLayout mSearchBar; // 搜索框
    private PopupWindow mPopupWindow;
    private FlowLayout mFlowLayout;// 搜索历史
    private LinearLayout mContainer;// 搜索历史container
    private View mContent; // 搜索弹框
    private LinearLayout mSearchLayout; // 搜索框layout
    private ImageView mClearText;
    private ImageView mSearchIcon;

    private View mParent;
    /**
     * Collects each history item view created by addHistoryView; showAnimation animates and
     * reveals every view in this list.
     */
    private ArrayList<View> mListItem = new ArrayList<View>();
    private OnSearch myOnSearch;
    private TextWatcher mTextWatcherListener;
    private AlphaAnimation animAlpha2Opaque;
    private ScaleAnimation animScaleNormal;
    private int mSearchLayoutTopPadding = 0;
    private int mSearchLayoutLeftPadding = 0;
    private PopupWindow.OnDismissListener myOnDismissListener;

    /**
     * When false, saveHistory stores nothing and getHistory returns mSearchHistory as given to
     * setHistoryList instead of reading storage.
     */
    private boolean mHandleHistory = true;
    /**
     * In-memory history, newest first; getHistory replaces it with the stored list on each read
     * while history handling is on.
     */
    private ArrayList<String> mSearchHistory = new ArrayList<>();
    private String mSaveHistoryKey;// 历史保存key
    private LinearLayout.OnClickListener mCancelOnClickListener;
    private View.OnClickListener mBackBtnClickListener;

    private View.OnClickListener myOnItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TextView txt = (TextView) v;
            String value = txt.getText().toString();
            mEditText.setText(value);
            mEditText.setSelection(value.length());
        }
    };

    /**
     * Upper bound on stored keywords: once saveHistory's list grows past it, the last (oldest)
     * entry is dropped, so a 21st keyword removes the entry at index 20.
     */
    private int MAX_COUNT = 20;
    private TextView.OnEditorActionListener myOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME search action submits, and returning false there leaves the editor's
            // default handling in place; any other action refocuses the field and is consumed by
            // returning true.
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEARCH:
                    search(mEditText.getText().toString());
                    return false;

                default:
                    mEditText.setFocusable(true);
                    mEditText.requestFocus();
                    break;
            }
            return true;
        }
    };

    private View.OnClickListener mOnSearchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            search(mEditText.getText().toString());
        }

    };
    private View.OnClickListener onClearTextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mEditText.setText("");

        }
    };

    /**
     * Forwards every callback to the optional outside watcher, then shows the clear icon only
     * while the field holds at least one character.
     */
    private TextWatcher myTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (mTextWatcherListener != null) {
                mTextWatcherListener.onTextChanged(s, start, before, count);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (mTextWatcherListener != null) {
                mTextWatcherListener.beforeTextChanged(s, start, count, after);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mTextWatcherListener != null) {
                mTextWatcherListener.afterTextChanged(s);
            }
            mClearText.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
        }
    };

    public void setHandleHistory(boolean handleHistory) {
        mHandleHistory = handleHistory;
    }

    public void setSaveHistoryKey(String saveHistoryKey) {
        mSaveHistoryKey = saveHistoryKey;
    }

    public void setOnSearch(OnSearch o) {
        myOnSearch = o;
    }

    public void setTextWatcherListener(TextWatcher textWatcherListener) {
        mTextWatcherListener = textWatcherListener;
    }

    public void setSearchHint(String hint) {
        mEditText.setHint(hint);
    }

    public LinearLayout getSearchBar() {
        return mSearchBar;
    }

    public TextView getSearchBtn() {
        return mSearchBtn;
    }

    /**
     * value must not be null, since its length is read to put the cursor after the last character.
     */
    public void setCurrentSearchValue(String value) {
        mEditText.setText(value);
        mEditText.setSelection(value.length());
    }

    public void setOnPopDismissListener(PopupWindow.OnDismissListener listener) {
        myOnDismissListener = listener;
    }

    /**
     * context must be an Activity: it is cast to find the content view used as the default anchor,
     * and its class name becomes the default history key.
     */
    public SearchPopWindow(Context context) {
        mContext = context;
        mParent = ((Activity) mContext).findViewById(android.R.id.content);
        mSaveHistoryKey = ((Activity) mContext).getClass().getName(); // 设置历史key为类名，实际中可以直接外部调用setSaveHistoryKey设置
        ini();
    }

    /**
     * Inflates the popup content and wires each control once. The search bar gets top padding
     * equal to the status bar height, so its controls sit below the status bar, plus a 5dp left
     * inset.
     */
    private void ini() {
        // These two animations are shared by every history item: a fade from fully transparent and
        // a scale from zero to full size.
        animAlpha2Opaque = new AlphaAnimation(0.0f, 1.0f);

        animScaleNormal = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);

        mContent = View.inflate(mContext, R.layout.view_search_layout, null);
        mSearchLayout = (LinearLayout) FuncUtil.findView(mContent, R.id.ll_search);
        SystemBarTintManager tintManager = new SystemBarTintManager((Activity) mContext);
        mSearchLayoutTopPadding = tintManager.getConfig().getStatusBarHeight();
        mSearchLayoutLeftPadding = DensityUtil.dip2px(mContext, 5.0f);
        mSearchLayout.setPadding(mSearchLayoutLeftPadding, mSearchLayoutTopPadding, 0, 0);

        mSearchIcon = (ImageView) FuncUtil.findView(mContent, R.id.searchicon);
        mSearchIcon.setOnClickListener(mOnSearchListener);

        mEditText = (EditText) FuncUtil.findView(mContent, R.id.searchEdit);
        mEditText.addTextChangedListener(myTextWatcher);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setOnEditorActionListener(myOnEditorActionListener);

        mClearText = (ImageView) FuncUtil.findView(mContent, R.id.clear);
        mClearText.setOnClickListener(onClearTextClickListener);
        mContainer = (LinearLayout) FuncUtil.findView(mContent, R.id.container);
        mFlowLayout = (FlowLayout) FuncUtil.findView(mContent, R.id.flowLayout);

        mCancleBtn = (TextView) FuncUtil.findView(mContent, R.id.cancle);
        mCancleBtn.setOnClickListener(myCancelOnClickListener);

        mSearchBtn = (TextView) FuncUtil.findView(mContent, R.id.search);
        mSearchBtn.setOnClickListener(mOnSearchListener);

        mBackBtn = (LinearLayout) FuncUtil.findView(mContent, R.id.iv_back);
        mBackBtn.setOnClickListener(new OnClickBackLis());

        mSearchBar = (LinearLayout) FuncUtil.findView(mContent, R.id.ll_search);
    }

    /**
     * 搜索框返回键显示和隐藏
     */
    public void setBackBtnVisibility(int visibility) {
        // The left inset is dropped while the back button is shown and restored when it is hidden;
        // the top status bar padding is kept either way.
        mSearchLayout.setPadding(visibility == View.VISIBLE ? 0 : mSearchLayoutLeftPadding, mSearchLayoutTopPadding, 0, 0);
        mBackBtn.setVisibility(visibility);
    }

    /**
     * 搜索按钮显示和隐藏
     */
    public void setSearchBtnVisibility(int visibility) {

        mSearchBtn.setVisibility(visibility);
    }

    /**
     * 取消按钮显示和隐藏
     */
    public void setCancelBtnVisibility(int visibility) {
        mCancleBtn.setVisibility(visibility);

    }

    /**
     * Rebuilds the keyword row from getHistory(). The new items start INVISIBLE and stay hidden
     * until showAnimation reveals them.
     */
    private void addHistoryView() {

        ArrayList<String> data = getHistory();

        mFlowLayout.removeAllViews();

        for (String text : data) {

            View item = createHistoryItem(text);

            mListItem.add(item);
            mFlowLayout.addView(item);
        }
    }

    public void setHistoryList(ArrayList<String> history) {
        this.mSearchHistory = history;
    }

    /**
     * The keyword is also stored as the view tag, so the click handler can copy it into the input
     * field and place the cursor at its end.
     */
    private View createHistoryItem(String text) {

        View item = View.inflate(mContext, R.layout.item_search_popwindow, null);
        TextView nameView = (TextView) FuncUtil.findView(item, R.id.history);
        nameView.setText(text);
        item.setTag(text);
        item.setVisibility(View.INVISIBLE);
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = (String) v.getTag();
                mEditText.setText(name);
                mEditText.setSelection(name.length());
            }
        });

        return item;
    }

    /**
     * Each item flies from the center of the flow layout to its own place while fading in and
     * growing over 500 ms. The start offset is center minus item position minus half the item
     * size: an item at x=300 with width 100, in a layout centered at x=200, starts at -300+200-50
     * = -150, that is 150 px to the left, and slides to 0.
     */
    private void showAnimation() {

        Interpolator interpolator = AnimationUtils.loadInterpolator(
                mContext, android.R.anim.decelerate_interpolator);

        int[] location = new int[2];
        mFlowLayout.getLocationInWindow(location);

        int centerX = location[0] + mFlowLayout.getWidth() / 2;
        int centerY = location[1] + mFlowLayout.getHeight() / 2;

        for (View item : mListItem) {

            {
                AnimationSet animationSet = new AnimationSet(true);

                animationSet.setDuration(500);
                // Keeps the end state of the fade and scale after the animation finishes.
                animationSet.setFillAfter(true);
                animationSet.setInterpolator(interpolator);
                animationSet.addAnimation(animAlpha2Opaque);
                animationSet.addAnimation(animScaleNormal);

                int[] do_location = new int[2];
                item.getLocationInWindow(do_location);

                animationSet.addAnimation(new TranslateAnimation(
                        -do_location[0] + centerX - item.getWidth() / 2, 0,
                        -do_location[1] + centerY - item.getHeight() / 2, 0));

                item.startAnimation(animationSet);
            }
            // Set visible in the same pass so the item is drawn while it animates.
            item.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Moves keyword to the front and drops any earlier copy, so each keyword appears once. It then
     * trims the list to MAX_COUNT and writes the whole list as one string joined by the separator
     * character that getHistory splits on.
     */
    private void saveHistory(String keyword) {

        if (!mHandleHistory) {
            return;
        }

        if (StringUtils.IsNullOrEmpty(this.mSaveHistoryKey)) {
            return;
        }

        if (StringUtils.IsNullOrEmpty(keyword)) {
            return;
        }

        String key = getKey();
        // Example: with history [a, b, c], searching b removes index 1 to give [a, c], and
        // inserting at 0 gives [b, a, c].
        int position = mSearchHistory.indexOf(keyword);
        if (position != -1) {
            mSearchHistory.remove(position);
        }

        mSearchHistory.add(0, keyword);

        if (mSearchHistory.size() > MAX_COUNT) {
            mSearchHistory.remove(mSearchHistory.size() - 1);
        }

        String data = StringUtils.join("━", mSearchHistory);
        DbHelper.setValue(mContext, key, data);
    }

    /**
     * Suffixes the base key with the member mid when FuncUtil.isVaildTeam() is true, otherwise
     * with the user's uid, so each account reads and writes its own history.
     */
    private String getKey() {
        String key = mSaveHistoryKey + "_" + (FuncUtil.isVaildTeam() ? UIHelper.getUsersInfoUtil().getMember().mid
                : UIHelper.getUsersInfoUtil().getUserInfo().uid);
        return key;
    }

    private ArrayList<String> getHistory() {

        // Reading from storage replaces mSearchHistory, so a later saveHistory works on the stored
        // list rather than on one passed to setHistoryList.
        if (mHandleHistory && !StringUtils.IsNullOrEmpty(this.mSaveHistoryKey)) {
            String key = getKey();
            String data = DbHelper.getValue((Activity) mContext, key);
            mSearchHistory = StringUtils.parseStringBySignToList(data, "━");
            return mSearchHistory;
        } else {

            return mSearchHistory;
        }

    }

    public void setBackBtnClickListener(View.OnClickListener backBtnClickListener) {
        this.mBackBtnClickListener = backBtnClickListener;
    }

    /**
     * With an outside back listener, the keyboard is hidden and the popup left open for that
     * listener to handle; without one, the popup is dismissed.
     */
    private class OnClickBackLis implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mBackBtnClickListener != null) {
                hideSoftInput();
                mBackBtnClickListener.onClick(v);
            } else {
                hide();
            }

        }
    }

    /**
     * History receives the text as entered, while the callback gets the trimmed text; the popup is
     * dismissed only after the callback returns.
     */
    private void search(String text) {
        saveHistory(text);
        text = text.trim();
        if (myOnSearch != null) {
            myOnSearch.search(text);
        }
        hide();
    }

    /**
     * Runs once, from the first show(). The touch listener dismisses the popup for any touch that
     * reaches the content root without being taken by a child view.
     */
    private void create() {
        mPopupWindow = new PopupWindow(mContent, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        //必须设置 FocusAble
        mPopupWindow.setFocusable(true);
        mContent.setFocusable(true);
        mContent.setFocusableInTouchMode(true);
        mContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hide();
                return true;
            }
        });
        // The back key pressed while the field has focus closes a showing popup, and it is
        // consumed either way.
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        hide();
                    }
                    return true;
                }
                return false;
            }
        });
        // The listener is read only here, so setOnPopDismissListener only takes effect if called
        // before the first show().
        mPopupWindow.setOnDismissListener(myOnDismissListener);
        mPopupWindow.setAnimationStyle(R.style.popupwindow_fade);


    }

    public interface OnSearch {
        void search(String value);
    }

    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) mEditText
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

    }

    private void showSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mEditText, 0);
    }

    public void show() {
        show(mParent);
    }

    /**
     * view is the anchor. showAtLocation is posted to the anchor's message queue, so it runs later
     * rather than during this call.
     */
    public void show(View view) {

        if (mPopupWindow == null) {
            create();
        }
        addHistoryView();
        final View finalView = view;
        finalView.post(new Runnable() {

            @Override
            public void run() {
                mPopupWindow.showAtLocation(finalView, Gravity.CENTER, 0, 0);
            }
        });
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        mEditText.findFocus();
        mEditText.postDelayed(new Runnable() {

            @Override
            public void run() {
                showAnimation();
            }
        }, mSearchHistory.size() > 0 ? 500 : 50); // 动画延时，如果有历史记录显示动画，否则用小延时显示
        // The keyboard opens after the item animation has started: at 1000 ms when there is
        // history, otherwise at 50 ms. mSearchHistory was refreshed by addHistoryView just above.
        mEditText.postDelayed(new Runnable() {

            @Override
            public void run() {
                showSoftInput();
            }
        }, mSearchHistory.size() > 0 ? 1000 : 50);

    }

    /**
     * Requires create() to have run, that is, show() called at least once; the keyboard is hidden
     * before dismissing.
     */
    public void hide() {

        this.hideSoftInput();
        mPopupWindow.dismiss();
    }


    /**
     * Dismisses first, then notifies the outside cancel listener if one was set.
     */
    private View.OnClickListener myCancelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hide();
            if (mCancelOnClickListener != null)
                mCancelOnClickListener.onClick(v);
        }
    };

    public void setCancelOnClickListener(View.OnClickListener cancelOnClickListener) {
        this.mCancelOnClickListener = cancelOnClickListener;
    }


}
