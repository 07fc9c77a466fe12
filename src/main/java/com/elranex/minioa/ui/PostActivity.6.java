package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Topic;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.model.CopyContentModel;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.WGEditText;
import com.elranex.minioa.widget.calendarnew.CalendarLinearLayout;
import com.elranex.minioa.widget.resizeLayout.ResizeLayout;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PostActivity extends BaseActivity2 implements WGEditText.OnPasteListener {
    protected Context mContext;
    protected WGEditText mPostEditText;
    protected GridLayout imgSelectLinearLayout;
    protected List<File> fileList = new ArrayList<>();
    private TextView departTV;
    private ImageView departIcon;
    private int SCREEN_BIG = 1;
    private int SCREEN_SMALL = 2;
    protected int maxLength = 3000;
    protected int imgCount = 9;
    protected int category = 0;
    protected ArrayList<String> picPathList;
    protected JSON parmJson;

    protected TextView textViewTitle;
    protected TextView textViewPost;
    protected LinearLayout linearLayoutExpression;
    ViewPager viewPagerExpression;
    LinearLayout progressbox;
    private List<ImageButton> expressions;
    protected JSON rsJson;
    private List<String> picNameList;
    private InputHandler mHandler;
    private OnKeyBordShowListener mOnKeyBordShowListener;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
    private boolean mIsShowExpression = false;
    private boolean mIsShowMoreLayout = false;

    private GridLayout mMoreLayout;

    protected boolean isEdit = false;
    protected boolean mCanSaveDraft = true;
    private int mLifeWheelType = 0;

    private int getWeiBoStyle() {
        return parmJson.getInt("style", 0);
    }

    private MyScrollViewOnlongClickLister myScrollViewOnlongClickLister = new MyScrollViewOnlongClickLister() {
        @Override
        public void OnlongClickLister() {
            sendLongTouchEvent();
        }

        @Override
        public void OnClickLister() {
            mPostEditText.requestFocus();
        }
    };
    private int currentDepart = 0;

    @Override
    protected void initSystemBar(View view) {
    }

    protected int getMid(boolean isComment) {
        // A mid above zero in the parameters wins; zero or less falls back to the current user's
        // mid for this tid.
        int mid = Integer.parseInt(parmJson.getString("mid", "0").toString());
        if (mid > 0) {
            return mid;
        }
        return FuncUtil.getCurrentUserMidByTid(getTid(), isComment);
    }

    private int topicid = 0;
    private List<Topic> mTopicList;

    class LifeWheelAdadpter extends BaseAdapter {

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public PersonWheelTypeEnum getItem(int position) {
            switch (position) {
                case 0:
                    return PersonWheelTypeEnum.Health;
                case 1:
                    return PersonWheelTypeEnum.Culture;
                case 2:
                    return PersonWheelTypeEnum.Education;
                case 3:
                    return PersonWheelTypeEnum.Spirit;
                case 4:
                    return PersonWheelTypeEnum.Career;
                case 5:
                    return PersonWheelTypeEnum.Family;
            }
            // Positions outside 0 to 5 fall back to Health, matching the fixed count of six.
            return PersonWheelTypeEnum.Health;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(PostActivity.this, R.layout.item_edit_todo_wheel, null);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }

            PersonWheelTypeEnum item = getItem(position);
            holder.check.setText(item.getName());
            // A single type is checked at a time, the one whose value equals mLifeWheelType.
            holder.check.setChecked(mLifeWheelType == item.GetValue());

            return convertView;
        }
    }

    class Holder {
        public CheckBox check;

        public Holder(View view) {
            check = (CheckBox) FuncUtil.findView(view, R.id.check);
            view.setTag(this);
        }
    }

    private void iniParmJson() {
    }

    private void initAccountView() {
    }

    private boolean isEdit2Reply() {
        // Only holds when editing in category 4 within the support team of the current team, by a
        // member whose role is below 3.
        return FuncUtil.isKeFuTeamOfCurrentTeam() && category == 4 && isEdit && getUsersInfoUtil().getMember().role < 3;
    }

    class InputHandler extends Handler {
        boolean mesure = false;

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == SCREEN_BIG) {
                if (mOnKeyBordShowListener != null) {
                    mOnKeyBordShowListener.onKeyBordHide();
                }
                // On keyboard hide a panel stays visible only when its flag was set, which lets a
                // panel opened in place of the keyboard stay on screen.
                if (!mIsShowExpression) {
                    linearLayoutExpression.setVisibility(View.GONE);
                }
                if (!mIsShowMoreLayout) {
                    mMoreLayout.setVisibility(View.GONE);
                }
                mPostEditText.setCursorVisible(false);
                setScrollViewPostHeight(false);
            }
            if (msg.what == SCREEN_SMALL) {
                // Opening the keyboard always closes both the expression panel and the more panel
                // and clears their flags, so the two never show together with the keyboard.
                mIsShowExpression = false;
                // The draft-save guard is lowered for the whole paste, so the text and images
                // inserted here do not each trigger a save; it is raised again after 1000 ms with
                // one save covering the finished paste.
                linearLayoutExpression.setVisibility(View.GONE);

                mIsShowMoreLayout = false;
                mMoreLayout.setVisibility(View.GONE);

                if (mOnKeyBordShowListener != null) {
                    mOnKeyBordShowListener.onKeyBordShow();
                }
                // Only the first keyboard-open message sets the panel heights, because mesure
                // stays true for the life of this handler.
                if (!mesure) {
                    int keyboardHeight = msg.arg1;
                    // panel heights are fixed once, not taken from the keyboard height
                    linearLayoutExpression.getLayoutParams().height = DensityUtil.dip2px(PostActivity.this, 200.0f);
                    mMoreLayout.getLayoutParams().height = DensityUtil.dip2px(PostActivity.this, 200.0f);
                    mesure = true;
                }
                mPostEditText.setCursorVisible(true);
                setScrollViewPostHeight(true);

            }
        }
    }

    private LayoutInflater mInflater;

    @Override
    protected boolean transStatusBar() {
        return false;
    }

    public interface MyScrollViewOnlongClickLister {
        void OnlongClickLister();

        void OnClickLister();
    }

    public class MyScrollViewTouchListener implements View.OnTouchListener {
        private Handler mBaseHandler;
        private LongPressedThread mLongPressedThread;
        private ClickThread mClickThread;
        private static final long LONG_PRESS_TIME = 300;
        private long mCurrentClickTime;
        private int mCurrentInScreenX;
        private int mCurrentInScreenY;
        private int mDownInScreenX;
        private int mDownInScreenY;
        boolean start = false;

        public MyScrollViewTouchListener() {
            mBaseHandler = new Handler();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches on the outer view let the parent intercept again, undoing what the inner
            // scroll view's listener asks for.
            mChildScrollView.getParent().requestDisallowInterceptTouchEvent(false);
            mCurrentInScreenX = (int) event.getRawX();
            mCurrentInScreenY = (int) event.getRawY();

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    mDownInScreenX = (int) event.getRawX();
                    mDownInScreenY = (int) event.getRawY();
                    mCurrentClickTime = Calendar.getInstance().getTimeInMillis();
                    mLongPressedThread = new LongPressedThread();
                    mClickThread = new ClickThread();
                    mBaseHandler.postDelayed(mLongPressedThread, LONG_PRESS_TIME);
                    start = true;
                    showKeybord();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!isMoved() && start) {
                        long clickTime = Calendar.getInstance().getTimeInMillis();
                        // A release with no movement counts as a click only when it comes within
                        // LONG_PRESS_TIME of the press; a later release leaves the long-press
                        // callback, which has already run, to stand alone.
                        if ((clickTime - mCurrentClickTime) <= LONG_PRESS_TIME) {
                            mBaseHandler.post(mClickThread);
                            mBaseHandler.removeCallbacks(mLongPressedThread);
                        }

                    } else {
                        mBaseHandler.post(mClickThread);
                        mBaseHandler.removeCallbacks(mLongPressedThread);
                    }
                    start = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isMoved()) {
                        start = false;
                        mBaseHandler.removeCallbacks(mLongPressedThread);
                    }
                    break;
            }
            // Returning false leaves the event to the view, so its own scrolling and clicks still
            // happen.
            return false;
        }

        private boolean isMoved() {
            int offsetX = Math.abs(mDownInScreenX - mCurrentInScreenX);
            int offsetY = Math.abs(mDownInScreenY - mCurrentInScreenY);
            Log.i("http", "offsetX: " + offsetX + " offsetY: " + offsetY);
            // Movement of more than 3 px on either axis since the press counts as a drag.
            return offsetX > 3 || offsetY > 3;
        }

        public class LongPressedThread implements Runnable {

            @Override
            public void run() {
                if (myScrollViewOnlongClickLister != null) {
                    myScrollViewOnlongClickLister.OnlongClickLister();
                }
            }

        }

        public class ClickThread implements Runnable {

            @Override
            public void run() {
                if (myScrollViewOnlongClickLister != null) {
                    myScrollViewOnlongClickLister.OnClickLister();
                }
            }

        }
    }

    private class ChildScrollViewTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the inner scroll view is touched its parent may not take over the gesture, so
            // the inner view scrolls by itself.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    }

    protected void setOnKeyBordShowListener(OnKeyBordShowListener onKeyBordShowListener) {
        this.mOnKeyBordShowListener = onKeyBordShowListener;
    }

    public interface OnKeyBordShowListener {
        void onKeyBordShow();

        void onKeyBordHide();
    }

    class ViewPagerAdapterExt extends PagerAdapter {

        public int VIEW_TYPE_EXPRESSION = 0;
        public int VIEW_TYPE_TOPIC = 1;

        /**
         * 0:expression
         * 1:topic
         */
        private int viewType = 0;

        public void setViewType(int type) {
            viewType = type;
        }

        public int getViewType() {
            return viewType;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            LinearLayout ll = (LinearLayout) object;

            // Each row is emptied before the page is removed, so that the shared expression
            // buttons are detached and can be added to a new page; a view that still has a parent
            // cannot be added again.
            for (int i = 0; i < ll.getChildCount(); i++) {
                LinearLayout layout = (LinearLayout) ll.getChildAt(i);
                layout.removeAllViews();
            }

            container.removeView(ll);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.item_express, null, false);

            if (viewType == VIEW_TYPE_EXPRESSION) {//expression

                addExpressionView(ll, position);
            } else if (viewType == VIEW_TYPE_TOPIC) {

                addTopicView(ll, position);

            }

            container.addView(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return ll;
        }

        private void addExpressionView(LinearLayout ll, int page) {
            // Each page holds child rows times items per row, so for expressions with 3 rows of 7,
            // page 2 starts at index 42.
            int startIndex = page * (ll.getChildCount() * getRowItemCount());

            LinearLayout.LayoutParams child = new LinearLayout.LayoutParams
                    (0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            child.gravity = Gravity.CENTER;

            for (int i = 0; i < ll.getChildCount(); i++) {
                LinearLayout layout = (LinearLayout) ll.getChildAt(i);

                for (int j = 0; j < getRowItemCount(); j++) {

                    // Cells past the last item are filled with empty ImageViews so that every row
                    // keeps the same number of equal-weight cells and the items stay aligned.
                    if (startIndex > (getAllItemCount() - 1)) {
                        ImageView imageView = new ImageView(PostActivity.this);
                        layout.addView(imageView, child);
                    } else {
                        layout.addView(expressions.get(startIndex), child);
                    }
                    startIndex++;
                }
            }
        }

        private void addTopicView(LinearLayout ll, int page) {
            int startIndex = page * (ll.getChildCount() * getRowItemCount());

            LinearLayout.LayoutParams child = new LinearLayout.LayoutParams
                    (0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            child.gravity = Gravity.CENTER;

            for (int i = 0; i < ll.getChildCount(); i++) {
                LinearLayout layout = (LinearLayout) ll.getChildAt(i);

                for (int j = 0; j < getRowItemCount(); j++) {

                    if (startIndex > (getAllItemCount() - 1)) {
                        ImageView imageView = new ImageView(PostActivity.this);
                        layout.addView(imageView, child);
                    } else {
                        final Topic data = mTopicList.get(startIndex);
                        View view = View.inflate(mContext, R.layout.item_select_radio_jishitopic, null);
                        TextView tv = (TextView) view.findViewById(R.id.content);
                        ImageView iv = (ImageView) view.findViewById(R.id.img);
                        tv.setText(data.name);
                        boolean isCheck = topicid == data.id;
                        tv.setBackgroundResource(isCheck ? R.drawable.boder_jishi_check : R.drawable.boder_jishi_uncheck);
                        tv.setTextColor(Color.parseColor(isCheck ? "#F74949" : "#353535"));
                        iv.setVisibility(isCheck ? View.VISIBLE : View.GONE);
                        view.setOnClickListener(new onTopicClickListener(data));
                        layout.addView(view, child);
                    }
                    startIndex++;
                }
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // The indicator dots are matched to pages by index, so progressbox is expected to hold
            // one ImageView for each page.
            for (int i = 0; i < progressbox.getChildCount(); i++) {
                if (i == viewPagerExpression.getCurrentItem()) {
                    ((ImageView) progressbox.getChildAt(i)).setImageResource(R.drawable.point2);
                } else {
                    ((ImageView) progressbox.getChildAt(i)).setImageResource(R.drawable.point1);
                }
            }
            super.finishUpdate(container);
        }

        @Override
        public int getCount() {
            // Page count rounds up, e.g. 45 expressions over 21 per page gives 2.14, shown as 3
            // pages; with no topics the count is 0.
            double count = getAllItemCount();
            double denominator = getRowCount() * getRowItemCount();
            double pageCount = count / denominator;
            return (int) Math.ceil(pageCount);
        }

        public int getAllItemCount() {
            int total = 0;

            if (viewType == VIEW_TYPE_EXPRESSION) {
                total = expressions.size();
            } else if (viewType == VIEW_TYPE_TOPIC) {

                total = mTopicList == null ? 0 : mTopicList.size();
            }

            return total;
        }

        public int getRowCount() {

            // Any view type other than expression or topic gives 0 rows and 0 items per row, which
            // makes the page count divide by zero.
            if (viewType == VIEW_TYPE_EXPRESSION || viewType == VIEW_TYPE_TOPIC) {
                return 3;
            } else {
                return 0;
            }
        }

        public int getRowItemCount() {

            if (viewType == VIEW_TYPE_EXPRESSION) {
                return 7;
            } else if (viewType == VIEW_TYPE_TOPIC) {
                return 3;
            } else {
                return 0;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page rebuild on notifyDataSetChanged, so a change of view
            // type or of the selected topic is redrawn.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }


    class textWatcherEditText implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            Log.i("saveDraft", "111");
            // Saves are skipped while a paste is in progress; see onWGPaste.
            if (!mCanSaveDraft) return;
            saveDraft();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter shows the current content length against maxLength, e.g. "120/3000".
            textViewPost.setText(getContentStr().length() + "/" + maxLength);

        }

    }

    class OnResizeListenerPost implements ResizeLayout.OnResizeListener {

        @Override
        public void OnResize(int w, int h, int ow, int oh) {
            // A taller layout means the soft keyboard closed; a shorter one means it opened, and
            // the height lost (oh - h) is passed as arg1, e.g. 1800 - 1100 = 700 px.
            if (h > oh) {
                Message msg = new Message();
                msg.what = SCREEN_BIG;
                mHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = SCREEN_SMALL;
                msg.arg1 = oh - h;
                mHandler.sendMessage(msg);
            }

        }

    }

    class OnClickListenerImgSelectButton implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            chooseImageAction();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++) {
            if (imgSelectLinearLayout.getChildAt(i) instanceof RelativeLayout) {

            }
        }
        // When a save prompt is due, the back key is consumed and the dialog decides: Yes keeps
        // the draft and No deletes it; in both cases the screen then closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSaveTipEnable()) {
                new AlertDialog.Builder(PostActivity.this)
                        .setTitle("确认")
                        .setMessage("是否保存为草稿？")
                        .setPositiveButton("是", new OnClickListenerYes())
                        .setNegativeButton("否", new OnClickListenerNo())
                        .show();
                return true;
            }
            finish();
        }

        // The key is passed on to onKeyUp, not onKeyDown.
        return super.onKeyUp(keyCode, event);
    }

    class OnClickListenerYes implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            HideKeyboard();
            finish();
        }
    }

    class OnClickListenerNo implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            delDraft();
            HideKeyboard();
            finish();
        }
    }

    private void setDepart(String txt, int departID, String ispublic) {
        int img = ispublic.equals("1") ? R.drawable.compose_public : R.drawable.compose_private;

        currentDepart = departID;
        departTV.setText(txt);
        departIcon.setImageResource(img);
    }

    private void buildReturn(JSON j) {
        rsJson.addString("modifydate", j.getString("modifydate"));
        rsJson.addString("adddate", j.getString("adddate"));
        rsJson.addString("eventdate", j.getString("eventdate"));
        rsJson.addString("sid", j.getString("sid"));
        rsJson.addString("content", j.getString("content"));
        rsJson.addString("pid", j.getString("pid"));
        rsJson.addString("commentid", j.getString("commentid"));
        rsJson.addInt("category", j.getInt("category"));
        rsJson.addString("title", j.getString("title"));
        // Picture fields are copied for up to imgCount images: the first has no number suffix and
        // later ones use the suffixes 1 to imgCount-1, and the fields are copied only when that
        // image's bmiddle_pic is present.
        for (int i = 0; i < imgCount; i++) {
            if (i == 0) {
                if (j.getString("bmiddle_pic") != null) {
                    rsJson.addString("bmiddle_pic", j.getString("bmiddle_pic"));
                    rsJson.addString("thumbnail_pic", j.getString("thumbnail_pic"));
                    rsJson.addString("original_pic", j.getString("original_pic"));
                }
            } else {
                if (j.getString("bmiddle_pic" + (i)) != null) {
                    rsJson.addString("bmiddle_pic" + (i), j.getString("bmiddle_pic" + (i)));
                    rsJson.addString("thumbnail_pic" + (i), j.getString("thumbnail_pic" + (i)));
                    rsJson.addString("original_pic" + (i), j.getString("original_pic" + (i)));
                }
            }
        }
        rsJson.addInt("istop", j.getInt("istop"));
        rsJson.addInt("isprivate", j.getInt("isprivate"));
        rsJson.addString("address", j.getString("address"));
        // Member fields are copied only when the result holds a member object.
        if (j.getJSON("member") != null) {
            rsJson.addString("truename", j.getJSON("member").getString("truename"));
            rsJson.addString("uid", j.getJSON("member").getString("uid"));
            rsJson.addString("avatar", j.getJSON("member").getString("avatar"));
            rsJson.addString("mid", j.getJSON("member").getString("mid"));

        }
    }

    /**
     * Returns the trimmed names from picNameList that are not in the given list, comma-separated
     * with no trailing comma, e.g. "a.jpg,c.jpg"; if nothing is removed the result is empty.
     */
    private String getDeleteImg(List<String> list) {
        String deleteImg = "";
        for (int i = 0; i < picNameList.size(); i++) {
            // a name missing from the list (or an empty list) is to be deleted
            boolean isRemove = true;
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).trim().equals(picNameList.get(i).trim())) {
                    isRemove = false;
                    break;
                } else {
                    isRemove = true;
                }
            }
            if (isRemove) {
                deleteImg += picNameList.get(i).trim() + ",";
            }
        }
        return deleteImg.length() > 0 ? deleteImg.substring(0, deleteImg.length() - 1) : deleteImg;
    }

    private ScrollView mChildScrollView;

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Files tracked in fileList are deleted when the screen is destroyed, so anything in it
        // should be a temporary copy that nothing else still needs.
        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i) != null && fileList.get(i).exists()) {
                fileList.get(i).delete();
            }
        }
        super.onDestroy();
    }

    private CalendarLinearLayout calendarLinearLayout;

    class OnDismissListenerImp implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Syncs the calendar to the title date; the title must match the yyyy年MM月dd日 pattern,
            // and any other title only logs the parse error.
            if (calendarLinearLayout != null && textViewTitle != null) {
                try {
                    calendarLinearLayout.setSelectDate(sdf.parse(textViewTitle.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onTextPaste(Object obj, boolean isCopyStatuses) {
        onWGPaste(obj, isCopyStatuses);
    }

    protected void onWGPaste(Object obj, boolean isCopyStatuses) {
        if (obj == null) return;
        mCanSaveDraft = false;
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (isCopyStatuses) {
            CopyContentModel model = (CopyContentModel) obj;
            // The clipboard is cleared before the copied status is re-inserted, and the same model
            // is written back 1200 ms later, after the draft save at 1000 ms has run.
            cmb.setText("");
            changExpressionString(mPostEditText, model.copyContent.toString());

            String mCopyImages = model.copyImages;
            ArrayList<String> mPasteImageList = StringUtils.parseStringBySignToList(mCopyImages, ",");
            if (picPathList == null) {
                picPathList = new ArrayList<>();
            }
            // Pasted image paths are appended to the existing list, so a second paste adds to the
            // images rather than replacing them; the list is created here when no image was chosen
            // yet.
            picPathList.addAll(mPasteImageList);
            fillImage(mPasteImageList);
            mPostEditText.postDelayed(
                    () -> FuncUtil.copyStatuses2Clipboard(getContext(), model)
                    , 1200);
        } else {
            cmb.setText(obj.toString());
        }
        // Runs on both branches, so even a plain-text paste ends with a draft save once the guard
        // is lowered again.
        mPostEditText.postDelayed(() -> {
            mCanSaveDraft = true;
            saveDraft();
        }, 1000);
    }
}
