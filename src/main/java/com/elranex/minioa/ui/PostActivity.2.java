package com.elranex.minioa.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.ProductItem;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ScreenUtils;
import com.elranex.minioa.widget.CustomListView.CustomListViewExpandAll;
import com.elranex.minioa.widget.TabTagView;
import com.elranex.minioa.widget.WGEditText;
import com.elranex.minioa.widget.resizeLayout.ResizeLayout;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PostActivity extends BaseActivity2 implements WGEditText.OnPasteListener {

        protected LinearLayout imgSelectLinearLayoutOut = null;
        protected ScrollView scrollViewPost;
        private ScrollView mChildScrollView;
        protected TextView textViewPost = null;
        protected CheckBox checkBoxPost = null;
        protected WGEditText mPostEditText = null;
        protected GridLayout imgSelectLinearLayout = null;

        protected FrameLayout expressionImageButton = null;
        protected FrameLayout imgSelectButton = null;
        protected FrameLayout topicButton = null;

        protected View voteButton;

        protected View accountButton;

        protected View mMoreBtn;

        protected FrameLayout quickRelpayButton = null;
        private View mAddTopicBtn;

        private LinearLayout buttomWidget;
        FrameLayout keyboard_del;
        Button allExpress;
        Button uesdExpress;
        private View mBottomLayout;

        // 图片网格的列数
        private int imgListViewCount = 4;
        protected int category = 0;

        protected boolean isEdit = false;

        protected View titleBtn;
        protected TextView titleTextTV;

        protected TextView textViewTitle;

        protected LinearLayout linearLayoutExpression = null;

        protected ResizeLayout postLinearLayout;

        protected LinearLayout recommendLinearLayout = null;
        protected TextView recommendTextView = null;
        protected ImageView recommendImageView = null;

        protected FrameLayout titleFrameLayout = null;
        private View mAddTopicLayout = null;
        protected FrameLayout spaceFrameLayout = null;

        protected LinearLayout backBtn;
        protected TextView saveButton;

        protected EditText titleEditText;
        protected View titleEditButton;
        protected ImageView closeTitleTextIV;

        private ImageView view_head_img;

        private TextView departTV;
        private ImageView departIcon;

        private Dialog mDialog;

        private GridLayout mMoreLayout;

        private View atImageButton;

        private VoteAdapter mVoteAdapter;
        private ImageView mVoteIcon;

        protected TextView mProductNameTV;

        private View mKeyBoardPlaceView;

        protected void initView() {
                setTitleBarVisiable(View.GONE);

                mBottomLayout = findViewById(R.id.bottom_layout);

                titleFrameLayout = (FrameLayout) findViewById(R.id.titleFrameLayout);
                titleTextTV = FuncUtil.findView(this, R.id.titletext);
                titleTextTV.setOnClickListener(OnTitleEditOnClickListener);
                closeTitleTextIV = (ImageView) findViewById(R.id.closetitle);
                closeTitleTextIV.setOnClickListener(onCloseTitleClickListener);
                mAddTopicLayout = findView(R.id.btnlayout);
                mAddTopicBtn = findView(R.id.addbtn);
                mAddTopicBtn.setOnClickListener(onAddTopicClickListener);

                keyboard_del = (FrameLayout) findViewById(R.id.keyboard_del);
                keyboard_del.setOnClickListener(DeleteClickListener());
                allExpress = (Button) findViewById(R.id.allExpress);
                allExpress.setOnClickListener(ExpressClickListener());
                uesdExpress = (Button) findViewById(R.id.uesdExpress);
                uesdExpress.setOnClickListener(uesdExpressClickListener());

                scrollViewPost = (ScrollView) findViewById(R.id.scrollViewPost);
                scrollViewPost.setOnTouchListener(new MyScrollViewTouchListener());

                mChildScrollView = (ScrollView) findViewById(R.id.child_scroll);
                mChildScrollView.setOnTouchListener(new ChildScrollViewTouchListener());

                departTV = (TextView) findViewById(R.id.departtv);
                departIcon = (ImageView) findViewById(R.id.departimage);
                mDialog = new Dialog(this, R.style.dialog);
                mDialog.setCancelable(true);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setOnDismissListener(new OnDismissListenerImp());

                textViewTitle = (TextView) findViewById(R.id.view_head_title);

                postLinearLayout = (ResizeLayout) findViewById(R.id.postLinearLayout);
                postLinearLayout.setOnResizeListener(new OnResizeListenerPost());

                atImageButton = findViewById(R.id.atImageButton);

                imgSelectButton = (FrameLayout) findViewById(R.id.imgSelectButton);
                imgSelectButton.setOnClickListener(new OnClickListenerImgSelectButton());
                topicButton = FuncUtil.findView(this, R.id.topicImageButton);
                topicButton.setOnClickListener(new OnClickListenerExpressionImageButton(1));
                voteButton = findView(R.id.voteButton);
                voteButton.setOnClickListener(new OnClickListenerVoteButton());
                accountButton = findView(R.id.accountButton);
                backBtn = (LinearLayout) findViewById(R.id.view_header_back_layout);
                // Back goes through onLeftBackClick, the same path as the header's own back
                // handling.
                backBtn.setOnClickListener(dl -> onLeftBackClick());

                saveButton = (TextView) findViewById(R.id.view_head_btn);
                saveButton.setText("保存");
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setOnClickListener(new OnClickListenerSaveButton());

                setRightTextViewVisiable(View.VISIBLE);
                setRightText("保存");
                // Both the header button and the base class right text trigger onClickSaveBtn, so
                // there is one save path.
                setOnClickRightTextListener(new OnClickRightTextListener() {
                        @Override
                        public void onClickRightText() {
                                onClickSaveBtn();
                        }
                });

                // 表情按钮监听
                expressionImageButton = (FrameLayout) findViewById(R.id.expressionImageButton);
                expressionImageButton.setOnClickListener(new OnClickListenerExpressionImageButton(0));

                titleEditButton = findViewById(R.id.titleImageButton);
                titleEditButton.setOnClickListener(OnTitleEditOnClickListener);
                showTitleBtn();
                titleBtn = findViewById(R.id.btn_title);
                quickRelpayButton = (FrameLayout) findViewById(R.id.quickImageButton);
                quickRelpayButton.setOnClickListener(OnQuickReplayClickListener);
                textViewPost = (TextView) findViewById(R.id.textViewPost);
                checkBoxPost = (CheckBox) findViewById(R.id.checkBoxPost);
                checkBoxPost.setOnCheckedChangeListener(new OnCheckedChangeListenerPost());
                linearLayoutExpression = (LinearLayout) findViewById(R.id.linearLayoutExpression);
                mMoreLayout = (GridLayout) findView(R.id.layout_more);

                // 提交内容
                mPostEditText = (WGEditText) findViewById(R.id.postEditText);
                mPostEditText.setOnPasteListener(this);
                mPostEditText.setOnClickListener(new OnClickPostEditTextLis());

                // Emoji input is blocked in both the body and the title fields.
                setProhibitEmoji(mPostEditText);

                imgSelectLinearLayout = (GridLayout) findViewById(R.id.imgSelectLinearLayout);
                imgSelectLinearLayout.setColumnCount(imgListViewCount);
                imgSelectLinearLayoutOut = (LinearLayout) findViewById(R.id.imgSelectLinearLayoutOut);

                recommendLinearLayout = (LinearLayout) findViewById(R.id.recommendLinearLayout);
                recommendTextView = (TextView) findViewById(R.id.recommendTextView);
                recommendImageView = (ImageView) findViewById(R.id.recommendImageView);
                recommendImageView.setOnClickListener(new OnClickListenerReply());
                titleEditText = (EditText) findViewById(R.id.titleEditText);
                setProhibitEmoji(titleEditText);
                spaceFrameLayout = (FrameLayout) findViewById(R.id.spaceFrameLayout);

                buttomWidget = (LinearLayout) findViewById(R.id.buttomWidget);
                view_head_img = (ImageView) findViewById(R.id.view_head_img);

                mKeyBoardPlaceView = findView(R.id.keybord_place_view);

                mMoreBtn = findView(R.id.moreButton);
                mMoreBtn.setVisibility(View.VISIBLE);
                mMoreBtn.setOnClickListener(new OnClickMoreBtnListener());

                buttomWidget.setOnTouchListener(new OnTouchDoNothingListener());
                linearLayoutExpression.setOnTouchListener(new OnTouchDoNothingListener());
                mMoreLayout.setOnTouchListener(new OnTouchDoNothingListener());

                initMoreLayout();

                // The body editor takes focus last, after all views are set up.
                mPostEditText.requestFocus();

                iniProductView();
        }

        private void initMoreLayout() {
                int screemWidth = ScreenUtils.getScreemWidth();
                // Each of the four buttons in the "more" panel gets a quarter of the screen width,
                // so a 1080 px screen gives 270 px per button.
                int btnWidth = screemWidth / 4;
                titleEditButton.getLayoutParams().width = btnWidth;

                voteButton.getLayoutParams().width = btnWidth;

                atImageButton.getLayoutParams().width = btnWidth;

                accountButton.getLayoutParams().width = btnWidth;

                initAtButton();
                iniVoteView();
                initAccountView();

                // In a customer-service team the @ button is always hidden. Voting is shown only
                // to administrators there.
                if (FuncUtil.isKeFuTeamOfCurrentTeam()) {
                        boolean iskefu = FuncUtil.isAdministratorOfCurrentUser();
                        if (!iskefu) {
                                setHideAtButton();
                                setHideVoteButton();
                        } else {
                                setHideAtButton();
                                setShowVoteButton();
                        }
                }

                // The order of these rules matters. Edit mode and category 0 run after the team
                // check and override it, hiding vote and account again even for an administrator.
                if (isEdit) {
                        setHideVoteButton();
                        accountButton.setVisibility(View.GONE);
                }

                if (this.category == 0) {
                        titleEditButton.setVisibility(View.GONE);
                        setHideVoteButton();
                        accountButton.setVisibility(View.GONE);
                }

                int tid = getTid();
                // 未加入有效团队，或在别的客服团队里发帖时，不显示@按钮
                if (!FuncUtil.isVaildTeam()
                        || (tid != getUsersInfoUtil().getTeam().tid && FuncUtil.IsServiceTeam(tid))) {
                        setHideAtButton();
                }

        }

        private boolean isCanShowAccountBtn() {
                boolean canShowAccountBtn = false;
                if (!FuncUtil.isVaildTeam()) {
                        return false;
                }
                // Team ids 2711 and 4729, and customer-service teams, never get the account
                // button.
                boolean isQuFangTeam = getUsersInfoUtil().getTeam().tid == 2711;
                boolean isGetuiTeam = getUsersInfoUtil().getTeam().tid == 4729;
                boolean isKeFuTeam = FuncUtil.isKeFuTeamOfCurrentTeam();
                if (!isQuFangTeam && !isGetuiTeam && !isKeFuTeam) {
                        canShowAccountBtn = true;
                }
                return canShowAccountBtn;
        }

        private void iniVoteView() {
                mVoteView = (LinearLayout) findView(R.id.voteview);
                mVoteIcon = (ImageView) findView(R.id.voteicon);
                mVoteListView = (CustomListViewExpandAll) findView(R.id.votelistview);
                // The vote list shown in the post ignores touches. Taps fall through to mVoteView,
                // which reopens the vote editor.
                mVoteListView.setIsIgnoreTouvhEvent(true);
                mVoteView.setOnClickListener(new OnClickListenerVoteButton());
                mVoteAdapter = new VoteAdapter();
                mVoteListView.setAdapter(mVoteAdapter);
        }

        protected void setHideVoteButton() {
                voteButton.setVisibility(View.GONE);
                // Hiding also removes the listener, so a button made visible again elsewhere stays
                // inert until setShowVoteButton runs.
                voteButton.setOnClickListener(null);
        }

        protected void setShowVoteButton() {
                voteButton.setVisibility(View.VISIBLE);
                voteButton.setOnClickListener(new OnClickListenerVoteButton());
        }

        protected void setHideAtButton() {
                // Hiding also removes the listener, so the button stays inert until
                // setShowAtButton restores it.
                atImageButton.setVisibility(View.GONE);
                atImageButton.setOnClickListener(null);
        }

        private void setShowAtButton() {
                atImageButton.setVisibility(View.VISIBLE);
                atImageButton.setOnClickListener(new OnClickListenerAtImageButton());
        }

        protected void initAtButton() {
                if (getMoreAtBtnVisible()) {
                        setShowAtButton();
                } else {
                        setHideAtButton();
                }

        }

        protected boolean getMoreAtBtnVisible() {
                return !FuncUtil.isPersonModule(category) && isAllowAction()
                        && FuncUtil.getATVisible();
        }

        private boolean isCanUseTitle() {

                // These categories never offer a title, whatever the user's role.
                if (category == 10
                        || category == 15
                        || category == 19
                        || category == 3
                        || category == 0) {
                        return false;
                }
                if (!isAllowAction()) {
                        return false;
                }

                if (!FuncUtil.isVaildTeam()) {
                        return false;
                }

                // Beyond that, a title is only allowed for an administrator of an enterprise team
                // or of a team whose cfg_vipteam is 2.
                boolean isKeFuTeam = FuncUtil.isEnterpriseTeamOfCurrentTeam()
                        || UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == 2;
                if (isKeFuTeam && FuncUtil.isAdministratorOfCurrentUser()) {
                        return true;
                } else {
                        return false;
                }
        }

        private void showTitleBtn() {
                boolean isCanUseTitle = isCanUseTitle();
                if (isCanUseTitle) {
                        titleEditButton.setVisibility(View.VISIBLE);
                } else {
                        titleEditButton.setVisibility(View.GONE);
                }
        }

        private void initPostEditTextHint() {
                if (!FuncUtil.isVaildTeam()) {
                        return;
                }
                boolean isKeFuTeam = FuncUtil.isKeFuTeamOfCurrentTeam();
                if (isKeFuTeam) {
                        if (category == 4) {
                                String hint = UIHelper.getUsersInfoUtil().getTeam().watermark;
                                // A team's custom watermark replaces the default hint. Only an
                                // empty watermark falls back to the built-in text. A null
                                // watermark would throw here.
                                if (hint.isEmpty()) {
                                        hint = "请一次性完整描述问题，不用聊天片语";
                                }
                                mPostEditText.setHint(hint);
                        }
                }
        }

        private void initViewPager() {
                expressions = new ArrayList<String>();
                mTopicList = new ArrayList<>();
                mViewPagerAdapterExt = new ViewPagerAdapterExt();
                viewPagerExpression = (ViewPager) findViewById(R.id.viewPagerExpression);
                progressbox = (LinearLayout) findViewById(R.id.progressbox);
                viewPagerExpression.setAdapter(mViewPagerAdapterExt);
                buildExpression(false);
        }

        private android.view.View.OnClickListener uesdExpressClickListener() {
                android.view.View.OnClickListener OnishowusedexpressClickListener = new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // Switches the tabs to "used". The active tab is disabled so it
                                // cannot be re-selected, and the other tab is re-enabled.
                                allExpress.setBackgroundResource(R.drawable.bg1);
                                allExpress.setTextColor(Color.parseColor("#B2B2B2"));
                                allExpress.setEnabled(true);
                                uesdExpress.setBackgroundResource(R.drawable.bg4);
                                uesdExpress.setTextColor(Color.parseColor("#FFFFFF"));
                                uesdExpress.setEnabled(false);
                                buildExpression(true);
                        }
                };
                return OnishowusedexpressClickListener;
        }

        /**
         * 创建全部表情
         */
        private android.view.View.OnClickListener ExpressClickListener() {

                android.view.View.OnClickListener OnallexpressClickListener = new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // Switches the tabs to "all". This mirrors the "used" listener
                                // with the enabled states reversed.
                                allExpress.setBackgroundResource(R.drawable.bg2);
                                allExpress.setTextColor(Color.parseColor("#FFFFFF"));
                                allExpress.setEnabled(false);
                                uesdExpress.setBackgroundResource(R.drawable.bg3);
                                uesdExpress.setTextColor(Color.parseColor("#B2B2B2"));
                                uesdExpress.setEnabled(true);
                                buildExpression(false);
                        }
                };
                return OnallexpressClickListener;
        }

        class OnDismissListenerImp implements DialogInterface.OnDismissListener {

                @Override
                public void onDismiss(DialogInterface arg0) {
                        // Rules for the date dialog: when it closes, the calendar is synced back
                        // to the date shown in the title. If the title text does not match the sdf
                        // format, a ParseException is only printed and the calendar keeps its
                        // previous date.
                        if (calendarLinearLayout != null && textViewTitle != null) {
                                try {
                                        calendarLinearLayout.setSelectDate(sdf.parse(textViewTitle.getText()
                                                .toString()));
                                } catch (ParseException e) {
                                        e.printStackTrace();
                                }
                        }
                }

        }

        class OnResizeListenerPost implements ResizeLayout.OnResizeListener {

                @Override
                public void OnResize(int w, int h, int oldw, int oldh) {
                        // A taller layout means the soft keyboard closed and a shorter one means
                        // it opened. The difference oldh - h is roughly the keyboard height, for
                        // example 1920 - 1100 = 820 px, and is passed on in arg1.
                        if (h > oldh) {
                                Message msg = new Message();
                                msg.what = SCREEN_BIG;
                                mHandler.sendMessage(msg);
                        } else {
                                Message msg = new Message();
                                msg.what = SCREEN_SMALL;
                                // Only SCREEN_SMALL carries a height. SCREEN_BIG sends no arg1, so
                                // the handler must not rely on it for that case.
                                msg.arg1 = oldh - h;
                                mHandler.sendMessage(msg);
                        }
                }
        }

        private class ChildScrollViewTouchListener implements View.OnTouchListener {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        // Claims the touch gesture for the inner scroll view so the outer
                        // scrollViewPost does not intercept the drag. Returning false still lets
                        // the child ScrollView handle the event and scroll.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                }
        }

        // 选择图片点击事件监听
        class OnClickListenerImgSelectButton implements android.view.View.OnClickListener {

                @Override
                public void onClick(View v) {
                        chooseImageAction();
                }
        }

        // 投票按钮点击监听
        private class OnClickListenerVoteButton implements android.view.View.OnClickListener {

                @Override
                public void onClick(View v) {
                        // Passes the current options, the open-result flag and the stop time, so
                        // the editor starts from the existing vote. The result returns under
                        // REQUESTCODE_FOR_EDIT_VOTE.
                        Intent intent = new Intent(PostActivity.this, VoteActivity.class);
                        intent.putStringArrayListExtra("list", mVoteList);
                        intent.putExtra("open", mVoteOpenResult);
                        intent.putExtra("date", mVoteStopTime);
                        startActivityForResult(intent, Constants.REQUESTCODE_FOR_EDIT_VOTE);
                }
        }

        protected View.OnClickListener OnTitleEditOnClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                        OnTitleClickListener();
                }
        };

        private View.OnClickListener onCloseTitleClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                        // Clearing the title empties both the displayed text and the edit field so
                        // they stay in sync.
                        titleTextTV.setText("");
                        titleEditText.setText("");
                }
        };

        private android.view.View.OnClickListener DeleteClickListener() {

                android.view.View.OnClickListener OnDeleteClickListener = new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Simulates a hardware backspace on the post editor, so the normal
                                // delete path removes one character or a whole span at the cursor.
                                // The DOWN event is sent before the UP event, in the order a real
                                // key produces.
                                KeyEvent keyEvent = null;
                                KeyEvent keyEventUP = null;
                                keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                                keyEventUP = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                                mPostEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
                                mPostEditText.onKeyUp(KeyEvent.KEYCODE_DEL, keyEventUP);

                        }
                };
                return OnDeleteClickListener;
        }

        // 保存按钮的点击事件监听
        class OnClickListenerSaveButton implements android.view.View.OnClickListener {

                @Override
                public void onClick(View v) {
                        onClickSaveBtn();
                }
        }

        class OnCheckedChangeListenerPost implements android.widget.CompoundButton.OnCheckedChangeListener {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Maps the checkbox to isPrivate: 1 when checked, 0 otherwise.
                        if (isChecked) {
                                isPrivate = 1;
                        } else {
                                isPrivate = 0;
                        }
                }
        }

        private class OnTouchDoNothingListener implements View.OnTouchListener {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                        // Consumes every touch so taps on the bottom bar, emoji panel or "more"
                        // panel do not reach the views behind them. Clicks on child buttons still
                        // go to the children first.
                        return true;
                }
        }

        protected void iniEventBus() {
                // Registers for onMainBusMessageEvent. A register on EventBus must be paired with
                // an unregister, or the activity stays referenced after it is destroyed.
                EventBus.getDefault().register(this);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMainBusMessageEvent(BusMessage mData) {
                // Ignores product choices meant for other screens. Only intents whose "extra" is
                // "postactivity" update the product name. A missing "extra" makes getStringExtra
                // return null and equals then throws.
                if (mData.action.equals("ACTIOIN_ChooseProduct")) {
                        Intent intent = (Intent) mData.data;
                        String extra = intent.getStringExtra("extra");
                        if (!extra.equals("postactivity")) {
                                return;
                        }
                        ProductItem item = (ProductItem) intent.getSerializableExtra("product");
                        mProductNameTV.setText(item.name);
                }
        }

        protected void setMoreBtnVisable(boolean visible) {
                if (visible) {
                        mMoreBtn.setVisibility(View.VISIBLE);
                } else {
                        mMoreBtn.setVisibility(View.GONE);
                }
        }

        private void iniHarvestOtherView() {
                View other = View.inflate(this, R.layout.view_chooselifewheel, null);
                mLifeWheelType = getIntent().getIntExtra("lifewheeltype", 0);
                mLifeWheelGridView = (GridView) findView(other, R.id.gridview);
                mLifeWheelAdadpter = new LifeWheelAdadpter();
                mLifeWheelGridView.setAdapter(mLifeWheelAdadpter);
                mLifeWheelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                                PersonWheelTypeEnum item = mLifeWheelAdadpter.getItem(position);
                                // Tapping the selected life-wheel type again clears it to 0, and
                                // tapping another type selects that one. The grid is then redrawn
                                // so its highlight matches mLifeWheelType.
                                if (item.GetValue() == mLifeWheelType) {
                                        mLifeWheelType = 0;
                                } else {
                                        mLifeWheelType = item.GetValue();
                                }
                                mLifeWheelAdadpter.notifyDataSetChanged();
                        }
                });
                LinearLayout contentLayout = (LinearLayout) findView(R.id.content_layout);
                contentLayout.addView(other, 2);

                // TreeMap keeps the tabs in key order "1", "2", "3", so they appear as this month,
                // last month, other. Each key is parsed back to the int id used in check().
                Map<String, String> map = new TreeMap<>();
                map.put("1", "本月");
                map.put("2", "上月");
                map.put("3", "其他");
                List<TabTagView.TabTagItem> list = new ArrayList<>();
                mMonthTabView = new TabTagView(this);
                mMonthTabView.setItemUncheckRes(R.drawable.item_tabtag_bg_uncheck_1);
                mMonthTabView.setOnCheckChangeListener(new TabTagView.OnCheckChangeListener() {

                        @Override
                        public void check(TabTagView.TabTagItem item, boolean check) {
                                if (item.getId() == 1) {
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(new Date());
                                        // Pins the date to the first of the month before any month
                                        // arithmetic. Subtracting a month from a day like the 31st
                                        // could otherwise land on an unexpected day. The title
                                        // shows only the year and month.
                                        cal.set(Calendar.DAY_OF_MONTH, 1);
                                        mEventDate = cal.getTime();
                                        setTitleText(DateUtil.formatDate("yyyy年MM月", mEventDate));
                                } else if (item.getId() == 2) {
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(new Date());
                                        cal.set(Calendar.DAY_OF_MONTH, 1);
                                        cal.add(Calendar.MONTH, -1);
                                        mEventDate = cal.getTime();
                                        setTitleText(DateUtil.formatDate("yyyy年MM月", mEventDate));
                                } else if (item.getId() == 3) {
                                        // The "other" tab opens the date picker directly, passing
                                        // a null view.
                                        new OnHarvestDateChanger().onClick(null);
                                }
                        }
                });
                for (final String key : map.keySet()) {
                        TabTagView.TabTagItem item = new TabTagView.TabTagItem() {

                                @Override
                                public String getName() {
                                        return map.get(key);
                                }

                                @Override
                                public int getId() {
                                        return Integer.parseInt(key);
                                }
                        };
                        list.add(item);
                        mMonthTabView.addItem(item);
                }

                LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                setCheckMonthTabView();
                View titleLayout = mMonthTabView.getView();
                // Inserted at index 1 after the life-wheel view went in at index 2. content_layout
                // must already hold at least one child for index 1 and at least two for index 2.
                contentLayout.addView(titleLayout, 1, titleParam);

        }

}
