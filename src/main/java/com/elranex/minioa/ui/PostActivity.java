package com.elranex.minioa.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52GroupItem;
import com.elranex.minioa.entity.Topic;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.RecordAccountModel;
import com.elranex.minioa.ui.b52.B52TaskPoolActivity;
import com.elranex.minioa.util.AndroidBug5497Workaround;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.KeyBoardUtils;
import com.elranex.minioa.util.PropertiesUtil;
import com.elranex.minioa.util.ScreenUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListViewExpandAll;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.Pop.NumberSetPop;
import com.elranex.minioa.widget.StatusList.CheckTodoShareStatusLayout;
import com.elranex.minioa.widget.StatusList.MoveUpStatusLayout;
import com.elranex.minioa.widget.StatusList.ReadBookStatusLayout;
import com.elranex.minioa.widget.TabTagView;
import com.elranex.minioa.widget.WGEditText;
import com.elranex.minioa.widget.calendarnew.CalendarLinearLayout;
import com.elranex.minioa.widget.choosephotos.LoadedImage;
import com.elranex.minioa.widget.resizeLayout.ResizeLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PostActivity extends BaseActivity2 implements WGEditText.OnPasteListener {

    public interface MyScrollViewOnlongClickLister {
        public void OnClickLister();

        public void OnlongClickLister();
    }

    public interface OnKeyBordShowListener {
        public void onKeyBordHide();

        public void onKeyBordShow();

    }

    class textWatcherEditText implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            Log.i("saveDraft", "111");
            // While mCanSaveDraft is false, text edits still update the counter in onTextChanged
            // but write no draft.
            if (!mCanSaveDraft) {
                return;
            }
            saveDraft();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter shows the full content length against maxLength, for example "120/3000",
            // not the size of this single edit.
            textViewPost.setText(getContentStr().length() + "/" + maxLength);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

    class VoteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // 预览最多显示3个选项
            int size = mVoteList.size();
            // The preview caps the list at three rows. Further options stay in mVoteList but are
            // not shown here.
            return size > 3 ? 3 : size;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VoteHolder holder;
            if (convertView == null) {
                convertView = View.inflate(PostActivity.this, R.layout.item_vote_preview, null);
                holder = new VoteHolder();
                holder.icon = (ImageView) findView(convertView, R.id.icon);
                holder.content = (TextView) findView(convertView, R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (VoteHolder) convertView.getTag();
            }
            // Reused rows keep their holder in the view tag, so the text must be reset on every
            // bind.
            holder.content.setText(mVoteList.get(position));
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // getItem always returns null. Callers must read mVoteList by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public static int DEPART_CHOOSE = 62;
    private static int IMG_SEE = 10;
    public static int POST_2_AT = 60;
    public static int POST_2_IMG = 61;
    public static int POST_2_Video = 63;
    public static String SAVE_DRAFT_KEY = "savedraftkey";
    public static final int SELECT_PIC_BY_PICK_PHOTO = 3; // 本地相册
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_WEIGUAN_PHOTO = 2;
    public static final int SELECT_PIC_ROKH = 0;
    private static int VIDEO_SEE = 11;

    protected View accountButton;
    Button allExpress;
    protected String appUrl;
    private View atImageButton;
    protected LinearLayout backBtn;
    private List<Bitmap> bitmapList;
    private LinearLayout buttomWidget;
    private CalendarLinearLayout calendarLinearLayout;
    protected CheckBox checkBoxPost;
    protected ImageView closeTitleTextIV;
    private ImageView departIcon;
    private TextView departTV;
    protected FrameLayout expressionImageButton;
    private List<ImageButton> expressions;
    int h;
    ImageLoader imageLoader;
    protected FrameLayout imgSelectButton;
    protected GridLayout imgSelectLinearLayout;
    protected LinearLayout imgSelectLinearLayoutOut;
    protected boolean isNoNetwork;
    protected int isPrivate;
    FrameLayout keyboard;
    FrameLayout keyboard_del;
    protected LinearLayout linearLayoutExpression;
    private View mAddTopicBtn;
    private View mAddTopicLayout;
    private View mBottomLayout;
    private ScrollView mChildScrollView;
    protected Context mContext;
    private Dialog mDialog;
    private Date mEventDate;
    private int mFromPos;
    private InputHandler mHandler;
    private LayoutInflater mInflater;
    private View mKeyBoardPlaceView;
    private TabTagView mLearnTaskTabView;
    private LifeWheelAdadpter mLifeWheelAdadpter;
    private GridView mLifeWheelGridView;
    private TabTagView mMonthTabView;
    protected View mMoreBtn;
    private GridLayout mMoreLayout;
    private OnKeyBordShowListener mOnKeyBordShowListener;
    DisplayImageOptions mOptions; // img 参数配置
    protected WGEditText mPostEditText;
    protected View mProductLayout;
    protected TextView mProductNameTV;
    protected EditText mProductVerET;
    private List<RecordAccountModel> mRecordAccountList;
    protected ProgressDialog mSaveDialog;
    private List<Topic> mTopicList;
    /**
     * 上传的网络图片地址
     */
    private List<String> mUpLoadNetImgUrls;
    private ViewPagerAdapterExt mViewPagerAdapterExt;
    private VoteAdapter mVoteAdapter;
    private ImageView mVoteIcon;
    private CustomListViewExpandAll mVoteListView;
    private LinearLayout mVoteView;
    protected String parm;
    protected JSON parmJson;
    private List<String> picNameList;
    protected ArrayList<String> picPathList;
    protected ResizeLayout postLinearLayout;
    LinearLayout progressbox;
    protected FrameLayout quickRelpayButton;
    protected ImageView recommendImageView;
    protected LinearLayout recommendLinearLayout;
    protected TextView recommendTextView;
    protected JSON rsJson;
    protected TextView saveButton;
    protected ScrollView scrollViewPost;
    protected FrameLayout spaceFrameLayout;
    protected TextView textViewPost;
    protected TextView textViewTitle;
    protected View titleBtn;
    protected View titleEditButton;
    protected EditText titleEditText;
    protected FrameLayout titleFrameLayout;
    protected TextView titleTextTV;
    protected FrameLayout topicButton;
    Button uesdExpress;
    protected View videoButton;
    ViewPager viewPagerExpression;
    private ImageView view_head_img;
    protected View voteButton;
    int w;
    private int topicid = 0;
    private String topicname = "";
    /**
     * The cache folder is built from the storage root when the activity is constructed, before
     * onCreate runs.
     */
    private String file_str = FileUtil.GetStorageDir();
    protected File mars_file = new File(file_str + "/weiguan/cache/");
    protected List<File> fileList = new ArrayList<>();
    private String editFlag = "edit";
    private int SCREEN_BIG = 1;
    private int SCREEN_SMALL = 2;
    protected int maxLength = 3000;
    private int duration = 30000;
    private int imgListViewCount = 4;
    protected int imgCount = 9;
    protected int category = 0;
    int count = 3;
    /**
     * Formats dates for display with Chinese year, month and day markers, for example 2023年05月01日.
     * sdf_from parses the "yyyy-MM-dd" input form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5", Locale.CHINESE);
    private SimpleDateFormat sdf_from = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
    private boolean loadOver = false;
    protected boolean isShowOfKeyBord = true;
    private boolean mIsShowExpression = false;
    private boolean mIsShowMoreLayout = false;
    private boolean mIsFirst = true;
    private ArrayList<String> mVoteList = new ArrayList<>();
    private int mVoteOpenResult = 1;
    private Long mVoteStopTime = 0L;
    protected String titleStr = "";
    private int mScreenHeight = 0;
    protected boolean isEdit = false; // 是否修改旧帖子
    protected int parentCategory = -1;
    protected int parentTopicId = -1;
    private B52GroupItem mTaskPoolID = null;
    private int mFnType = 0;
    protected boolean mCanSaveDraft = true;
    protected ArrayList<LoadedImage> videoInfos = null;
    private int mLifeWheelType = 0;
    private CalenderItemBaseInfo mLifeData = null;

    // 点击标题选择事件年份
    private View.OnClickListener mLifeTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FuncUtil.hideSoftInput(mPostEditText);
            CalenderItemBaseInfo info = getLifeData();
            int maxYear;
            if (info.offset == 0.0F) {
                // Offset 0 means the range starts at duration_sd and spans ceil(duration) years.
                // Example: duration_sd "2000", duration 3.2 gives 2000 + 4 - 1 = 2003.
                maxYear = Integer.parseInt(info.duration_sd) + (int) Math.ceil(info.duration) - 1;
            } else if (info.offset != 0.5F) {
                // Any offset other than 0 or 0.5 sets the upper bound to 0, which falls below the
                // minimum year passed to the picker.
                maxYear = 0;
            } else {
                // Offset 0.5 adds half a year before rounding up. Example: duration_sd "2000",
                // duration 3.2 gives ceil(3.7) = 4, so the last year is 2003; duration 3.6 gives
                // ceil(4.1) = 5, so 2004.
                maxYear = Integer.parseInt(info.duration_sd) + (int) Math.ceil(info.duration + 0.5) - 1;
            }
            NumberSetPop pop = new NumberSetPop(PostActivity.this);
            // duration_sd must hold a plain integer year; parseInt throws NumberFormatException on
            // null, empty or non-numeric text.
            pop.setMinValue(Integer.parseInt(info.duration_sd));
            pop.setMaxValue(maxYear);
            pop.setTitle("选择事件年份");
            pop.setUnit("年");
            Calendar calendar = Calendar.getInstance();
            // mEventDate must be set before this click, because Calendar.setTime(null) throws.
            calendar.setTime(mEventDate);
            pop.setValue(calendar.get(Calendar.YEAR));
            pop.setOnSaveListener(new NumberSetPop.OnSaveListener() {
                @Override
                public void onSave(int year) {
                    Calendar calendar = Calendar.getInstance();
                    // The chosen year is stored as January 1 of that year. Month and day of the
                    // earlier date are dropped, and the hour and minute still come from the
                    // current time.
                    calendar.set(year, Calendar.JANUARY, 1);
                    mEventDate = calendar.getTime();
                    setTitleText(String.valueOf(year) + "年");
                }
            });
            pop.show();
        }
    };

    protected View.OnClickListener OnTitleEditOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnTitleClickListener();
        }
    };

    private View.OnClickListener OnQuickReplayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // School teams choose from the B52 task pool instead of the quick-reply list. Each
            // path uses its own request code so the two results can be told apart.
            if (FuncUtil.isSchoolTeamOfCurrentTeam()) {
                Intent intent = new Intent(PostActivity.this, B52TaskPoolActivity.class);
                intent.putExtra("action", B52TaskPoolActivity.ActionType_CHOOSE);
                startActivityForResult(intent, Constants.REQUESTCODE_FOR_B52GROUPTASKPOOL);
                return;
            }
            Intent intent = new Intent(PostActivity.this, SetQuickReplyActivity.class);
            intent.putExtra("action", B52TaskPoolActivity.ActionType_CHOOSE);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_QUICK_REPLY);
        }
    };

    private View.OnClickListener onCloseTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears both the shown title and the edit field so they stay in step.
            titleTextTV.setText("");
            titleEditText.setText("");
        }
    };

    private View.OnClickListener onAddTopicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MultifunDialog dialog = MultifunDialog.getInstance(PostActivity.this);
            dialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
                @Override
                public void OnComfirm(MultifunDialog dialog, String name, String extra) {
                    dialog.dismiss();
                    // The dialog closes before validation, so an empty name only shows a toast and
                    // the user has to reopen the dialog.
                    if (StringUtils.IsNullOrEmpty(name)) {
                        UIHelper.ToastMessage(PostActivity.this, "分类名不能为空");
                        return;
                    }
                    onSaveTopic(name);
                }
            });
            // Category 10 is labelled as a diary category, and every other category as a post
            // category. Names are limited to 6 characters on a single line.
            dialog.showTextDialog(category == 10 ? "添加日记分类" : "添加发帖分类", "", "输入分类名");
            dialog.setMaxLength(6);
            dialog.setSingleLineModel();
        }
    };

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

    protected String mSavDraftKey = null;
    private boolean mConfirmSend = false;
    private int currentDepart = 0;

    /**
     * Reads the same "parm" extra that initData uses, because the layout has to be chosen before
     * setContentView and therefore before initData runs.
     */
    protected int getContentViewRes() {
        String parm = this.getIntent().getStringExtra("parm");
        if (StringUtils.IsNullOrEmpty(parm)) {
            return R.layout.activity_post;
        } else {
            JSON json = Serializer.DeserializeObject(parm);
            // Category 19 switches to the harvest layout. A missing, empty or unparseable parm
            // falls back to the default post layout.
            if (json != null && json.getInt("category") == 19) {
                return R.layout.activity_post_harvest;
            }

            return R.layout.activity_post;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentViewRes());
        // Must follow setContentView, since it works on the content view that was just set.
        AndroidBug5497Workaround.assistActivity(this);

        // initData must run before initView and the scene setup, which read topicid, category,
        // isEdit and parentTopicId. If initData finishes the activity, the steps after it still
        // run in this method.
        initData();
        initView();

        iniEventBus();
        setKeyBoardListener();
        initViewPager();
        iniViewByScene();
        // The draft is loaded before the text watcher is attached. Filling the editor with draft
        // text therefore does not save the draft again.
        loadDraft();
        loadToicData();
        mPostEditText.addTextChangedListener(new textWatcherEditText());
    }

    /**
     * setMoreBtnVisible must come last, because it counts buttons whose visibility the earlier
     * init steps set.
     */
    protected void iniViewByScene() {
        initAtButton();
        initReply();
        initDaily();
        initWeibo();
        initTodo();
        iniLife();
        iniHarvest();
        iniViewForTimeMemory();
        initPostEditTextHint();
        iniQuickRelpayView();
        iniVideo();
        setMoreBtnVisible();
    }

    private void iniVideo() {
        videoButton = findView(R.id.btn_video);
        videoButton.setOnClickListener(v -> chooseVideo());
        boolean postVideo = getIntent().getBooleanExtra("postvideo", false);
        // The video button is shown only when the caller passes "postvideo" as true.
        videoButton.setVisibility(postVideo ? View.VISIBLE : View.GONE);
    }

    protected void chooseVideo() {
        int maxvideo = getUsersInfoUtil().getMember().maxvideo;
        // A member quota of zero or less blocks the picker entirely.
        if (maxvideo <= 0) {
            UIHelper.ToastMessage(this, "不能选取更多视频");
            return;
        }

        KeyBoardUtils.closeKeybord(mPostEditText, mContext);

        Intent intent = new Intent(this, PhotosWallActivity.class);
        intent.putExtra("maxCount", maxvideo);
        // Sends the videos already chosen so the picker can show them as selected. Type 1 asks the
        // picker for videos rather than photos.
        intent.putStringArrayListExtra("picPathList", getChooseVideoPath());
        intent.putExtra("type", 1);
        startActivityForResult(intent, POST_2_Video);
    }

    protected ArrayList<String> getChooseVideoPath() {
        ArrayList<String> imgPaths = new ArrayList<>();
        // getVideoCount must not exceed videoInfos.size(), or get(i) throws.
        for (int i = 0; i < getVideoCount(); i++) {
            imgPaths.add(videoInfos.get(i).getPicPath());
        }

        return imgPaths;
    }

    protected void setMoreBtnVisible() {
        int visibleCount = 0;
        if (accountButton.getVisibility() == View.VISIBLE) {
            visibleCount++;
        }
        if (voteButton.getVisibility() == View.VISIBLE) {
            visibleCount++;
        }
        if (atImageButton.getVisibility() == View.VISIBLE) {
            visibleCount++;
        }
        if (titleEditButton.getVisibility() == View.VISIBLE) {
            visibleCount++;
        }

        int moveUpNotifyTopic = MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC;
        int moveUpShareTopic = MoveUpStatusLayout.MOVEUP_SHARE_TOPIC;

        if (topicid == CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC || parentTopicId == CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC) {
            visibleCount = 0;
        }

        if (topicid == ReadBookStatusLayout.READ_BOOK_TOPIC || parentTopicId == ReadBookStatusLayout.READ_BOOK_TOPIC) {
            visibleCount = 0;
        }

        // The More button is hidden when none of the four optional buttons is visible.
        mMoreBtn.setVisibility(visibleCount == 0 ? View.GONE : View.VISIBLE);
    }

    protected void initData() {
        mContext = this;

        imageLoader = UIHelper.getImageLoader();
        mOptions = UIHelper.getImageOption();

        // Display.getWidth and getHeight are deprecated, but they still return the default display
        // size in pixels.
        w = this.getWindowManager().getDefaultDisplay().getWidth();
        h = this.getWindowManager().getDefaultDisplay().getHeight();

        mFromPos = this.getIntent().getIntExtra("mFromPos", 0);

        // -1 marks that no parent category or topic was passed.
        this.parentCategory = this.getIntent().getIntExtra("parentcategory", -1);
        this.parentTopicId = this.getIntent().getIntExtra("parenttopicid", -1);

        mFnType = this.getIntent().getIntExtra("fntype", 0);

        topicid = this.getIntent().getIntExtra("topicid", 0);
        // topicname can be null when the extra is absent, replacing the "" default.
        topicname = this.getIntent().getStringExtra("topicname");

        appUrl = PropertiesUtil.getValue("host");

        bitmapList = new ArrayList<Bitmap>();
        picNameList = new ArrayList<String>();

        mInflater = LayoutInflater.from(PostActivity.this);
        isPrivate = 0;

        mHandler = new InputHandler();

        // If the intent data is invalid, the activity closes. The fields below are then left at
        // their defaults.
        boolean iniDataIsOK = getIniData();
        if (iniDataIsOK == false) {
            this.finish();
            return;
        }

        // Without parm JSON, isEdit stays false, category stays 0, and mScreenHeight is never
        // read.
        if (parmJson == null) {
            return;
        }
        // getString must return non-null here. Otherwise equals throws.
        String action = parmJson.getString("goActivity");

        // Only the two edit actions count as editing an existing post. Every other action is
        // treated as a new post.
        isEdit = action.equals("PostActivityEdit") || action.equals("DailyActivityEdit");

        category = parmJson.getInt("category");
        mScreenHeight = ScreenUtils.getScreemHeight();
    }

    /**
     * The product fields are always looked up, but they are made visible only when every check
     * below passes.
     */
    protected void iniProductView() {
        mProductLayout = findView(R.id.productnamelayout);
        mProductNameTV = (TextView) findView(R.id.productname);
        mProductVerET = (EditText) findView(R.id.productver);

        // 只有定制版应用才有这些属性
        if (!FuncUtil.isZSKHAPP()) {
            return;
        }
        // 编辑已有日志, 不能编辑产品
        if (isEdit) {
            return;
        }
        // 其它分类内不显示
        if (category != 4) {
            return;
        }
        // 单位启用产品
        if (getUsersInfoUtil().getTeam().postproduct == 0) {
            return;
        }
        // Members with role 3 or above do not get the product fields.
        if (getUsersInfoUtil().getMember().role >= 3) {
            return;
        }

        mProductLayout.setVisibility(View.VISIBLE);
        mProductVerET.setVisibility(View.VISIBLE);

        // 点击选择
        mProductLayout.setOnClickListener((v) -> {
            // Only users with gjpusertype 800 can open the product chooser. For others the tap
            // does nothing.
            if (getUsersInfoUtil().getUserInfo().gjpusertype != 800) {
                return;
            }
            Intent intent = new Intent(PostActivity.this, ChooseProductActivity.class);
            intent.putExtra("extra", "postactivity");
            startActivity(intent);
        });

        // 初始化产品名称
        String productName = getUsersInfoUtil().getTeamSetting().product;
        mProductNameTV.setText(productName);
        // 初始化产品版本
        mProductVerET.setText(getUsersInfoUtil().getTeamSetting().productver);
        StringUtils.IsNullOrEmpty(productName);
        // 光标输入到版本号输入框
        if (StringUtils.IsNullOrEmpty(getUsersInfoUtil().getTeamSetting().productver)) {
            mProductVerET.requestFocus();
        }
    }
}
