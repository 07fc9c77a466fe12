/*
 * Edits and submits one piece of text content (a post, reply, diary or note entry, to-do and
 * others), chosen by the "category" and "goActivity" values in the JSON "parm" intent extra.
 * onCreate runs initData, then initView, then the expression pager, then every scene method in
 * iniViewByScene. Each scene method returns early unless its category matches, and the one that
 * matches sets the title, hint, length limit and buttons. Typed text is saved as a draft through
 * DbHelper under a key from getSaveDraftKey. Images and videos picked in other activities come
 * back through onActivityResult and live as cells of GridLayouts whose view tags hold paths.
 * onClickSaveBtn checks the input, may ask for confirmation, and then AsyncTaskPost uploads the
 * files, calls the MiniOAAPI method for the category and returns the server JSON through
 * setResult.
 */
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

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.entity.ProductItem;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.util.DateUtil;
import java.text.ParseException;
import java.util.Map;
import java.util.TreeMap;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.view.Gravity;
import com.elranex.minioa.ui.life.AllLifeListActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.widget.Pop.BaseDialog;
import com.elranex.minioa.widget.Pop.MonthPickerPop;
import com.elranex.minioa.widget.StatusList.RWXHighClassLayout;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.TopicList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.Expression;
import com.elranex.minioa.widget.Pop.WeiboStatusPop;
import com.elranex.minioa.widget.StringSpan.CenterAlignImageSpan;
import com.elranex.minioa.widget.calendarnew.CalendarLayoutNew;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.entity.Draft;
import com.elranex.minioa.model.QuickReplay;
import com.elranex.minioa.util.ImageUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import android.content.ClipboardManager;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import com.elranex.minioa.model.CopyContentModel;
import com.elranex.minioa.util.DensityUtil;
import android.app.DatePickerDialog;
import android.text.Spannable;
import android.util.SparseIntArray;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import com.elranex.minioa.mvc.model.FilterMemberModel;
import com.elranex.minioa.util.GroupUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.widget.Custom.CDatePickerDialog;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.io.Serializable;
/**
 * Implements WGEditText.OnPasteListener so pastes in the editor reach onWGPaste. Many members are
 * protected, so subclasses can replace scene setup, getIniData, onSave and the image helpers.
 */
public class PostActivity extends BaseActivity2 implements WGEditText.OnPasteListener {

    /**
     * Splits a touch on the outer scroll view into a tap and a long press. The runnables in
     * MyScrollViewTouchListener call it, and the field myScrollViewOnlongClickLister supplies the
     * behaviour.
     */
    public interface MyScrollViewOnlongClickLister {
        public void OnClickLister();

        public void OnlongClickLister();
    }

    /**
     * InputHandler calls this when the root layout grows (onKeyBordHide) or shrinks
     * (onKeyBordShow). It is set through setOnKeyBordShowListener, and a null listener just skips
     * the callback.
     */
    public interface OnKeyBordShowListener {
        public void onKeyBordHide();

        public void onKeyBordShow();

    }

    /**
     * onCreate attaches this watcher as its last step, after loadDraft and the scene setup. Text
     * written while the screen is being filled therefore never triggers a draft save.
     */
    class textWatcherEditText implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            Log.i("saveDraft", "111");
            // onWGPaste clears mCanSaveDraft while it appends pasted text piece by piece, so each
            // append does not write the draft. The flag comes back one second later, together with
            // a single saveDraft.
            if (!mCanSaveDraft) {
                return;
            }
            saveDraft();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The counter uses the full editor length, so an expression span counts as the
            // characters of its "[tag]" text. For example, an expression tagged "ab" adds 4 to the
            // count.
            textViewPost.setText(getContentStr().length() + "/" + maxLength);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }

    /**
     * Previews the vote options in mVoteList inside mVoteView. getItem returns null, so any code
     * that needs an option reads mVoteList directly.
     */
    class VoteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // 预览最多显示3个选项
            int size = mVoteList.size();
            return size > 3 ? 3 : size;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VoteHolder holder;
            // Standard view recycling: a new row stores its VoteHolder as the view tag, and a
            // recycled row gets the holder back from that tag.
            if (convertView == null) {
                convertView = View.inflate(PostActivity.this, R.layout.item_vote_preview, null);
                holder = new VoteHolder();
                holder.icon = (ImageView) findView(convertView, R.id.icon);
                holder.content = (TextView) findView(convertView, R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (VoteHolder) convertView.getTag();
            }
            holder.content.setText(mVoteList.get(position));
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Request code for the department picker. onActivityResult matches it and passes the result to
     * setDepart.
     */
    public static int DEPART_CHOOSE = 62;
    /**
     * Request code for the image viewer opened from an image cell. Its result lists the cells to
     * delete.
     */
    private static int IMG_SEE = 10;
    /**
     * Request code for AtActivity. The returned "str" is inserted at the cursor.
     */
    public static int POST_2_AT = 60;
    /**
     * Request code for the image picker. onActivityResultForImage ignores every other code.
     */
    public static int POST_2_IMG = 61;
    /**
     * Request code for the video picker. onActivityResultForVideo ignores every other code.
     */
    public static int POST_2_Video = 63;
    /**
     * Name of the intent extra that, when non-empty, replaces the category-based draft key in
     * getSaveDraftKey.
     */
    public static String SAVE_DRAFT_KEY = "savedraftkey";
    /**
     * Values of the picker's "type" extra. onActivityResultForImage reads a list of paths for the
     * two photo values and a single path string for SELECT_PIC_BY_WEIGUAN_PHOTO. A missing extra
     * counts as SELECT_PIC_BY_PICK_PHOTO.
     */
    public static final int SELECT_PIC_BY_PICK_PHOTO = 3; // 本地相册
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_WEIGUAN_PHOTO = 2;
    public static final int SELECT_PIC_ROKH = 0;
    /**
     * Request code for the video viewer opened from a video cell. Its result lists the video paths
     * to remove.
     */
    private static int VIDEO_SEE = 11;

    protected View accountButton;
    Button allExpress;
    protected String appUrl;
    private View atImageButton;
    protected LinearLayout backBtn;
    /**
     * Holds thumbnails decoded in the background. AsyncTaskPosteRcommend puts the quoted image at
     * index 0 for replies, and AsyncTaskPostEdit appends the post's images in key order. Both
     * lists are read in onProgressUpdate on the UI thread.
     */
    private List<Bitmap> bitmapList;
    private LinearLayout buttomWidget;
    private CalendarLinearLayout calendarLinearLayout;
    protected CheckBox checkBoxPost;
    protected ImageView closeTitleTextIV;
    private ImageView departIcon;
    private TextView departTV;
    // 选择表情
	protected FrameLayout expressionImageButton;
    private List<ImageButton> expressions;
    /**
     * Screen height, read once in initData. w below is the screen width, and (w - 40) /
     * imgListViewCount gives the side of every image and video cell.
     */
    int h;
    ImageLoader imageLoader;
    // 选择图片
	protected FrameLayout imgSelectButton;
    protected GridLayout imgSelectLinearLayout;
    //附件及按钮布局
	protected LinearLayout imgSelectLinearLayoutOut;
    /**
     * Set by AsyncTaskPost when any step throws, or when a note API returns a non-zero "error".
     * The final progress update reads it, shows a toast and resets it, so a later save starts
     * clean.
     */
    protected boolean isNoNetwork;// 是否网络不通畅
    /**
     * Sent as "isprivate": 1 while checkBoxPost is checked, otherwise 0.
     */
    protected int isPrivate;
    FrameLayout keyboard;
    FrameLayout keyboard_del;
    protected LinearLayout linearLayoutExpression;
    private View mAddTopicBtn;
    private View mAddTopicLayout;			//发话题布局控件区
    private View mBottomLayout;
    private ScrollView mChildScrollView;
    protected Context mContext;
    private Dialog mDialog;
    /**
     * The date the entry is for. Date-based scenes fill it from parm or a picker, and notes and
     * harvest entries send it as a short date string.
     */
    private Date mEventDate;// 活动日期
    /**
     * Read from the intent and passed back unchanged as "mFromPos" in the result intent.
     */
    private int mFromPos;//标记原列表的position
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
    // 正文内容
	protected WGEditText mPostEditText;
    //产品
	protected View mProductLayout;
    protected TextView mProductNameTV;
    protected EditText mProductVerET;
    /**
     * Rows returned by the account screen. getJsonDataStr turns them into the "account" part of
     * jsondata.
     */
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
    //投票
	private LinearLayout mVoteView;
    protected String parm;
    /**
     * The parsed "parm" extra. Almost every scene method and the save task read it, so it must be
     * non-null once initData has returned.
     */
    protected JSON parmJson;// 传过来的json包
    /**
     * File names of the images an edited post already has. AsyncTaskPostEdit fills it through
     * getUUIDname and copies each name into the image cell's content description.
     */
    private List<String> picNameList;
    /**
     * Paths returned by the last image pick. onWGPaste appends pasted image URLs to it.
     */
    protected ArrayList<String> picPathList;
    protected ResizeLayout postLinearLayout;
    LinearLayout progressbox;
    protected FrameLayout quickRelpayButton;
    protected ImageView recommendImageView;
    protected LinearLayout recommendLinearLayout;
    protected TextView recommendTextView;
    /**
     * The JSON passed back to the caller. AsyncTaskPost replaces it on each save, and the final
     * progress update serialises it into the "return" extra.
     */
    protected JSON rsJson;// 回传过去的json包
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
    /**
     * Selected topic, 0 when none. Set from the "topicid" extra, the topic page, the school tabs
     * or a newly created topic. Sent as "topicid" and also used as a note argument.
     */
    private int topicid = 0;		//话题id
    private String topicname = "";
    private String file_str = FileUtil.GetStorageDir();
    /**
     * Cache folder where getChoosePic writes re-encoded JPEG copies of local images before upload.
     * onDestroy deletes the copies listed in fileList.
     */
    protected File mars_file = new File(file_str + "/weiguan/cache/");
    /**
     * Files to upload in the current save. getChoosePic rebuilds it, and the upload-count checks
     * compare against its size.
     */
    protected List<File> fileList = new ArrayList<>();
    /**
     * Inner ImageView tag that marks a cell holding a server image instead of a local file. The
     * image URL or name is kept in the content description. getChoosePicPath tests for the same
     * text, "edit", directly.
     */
    private String editFlag = "edit";
    /**
     * Message.what codes sent by OnResizeListenerPost to InputHandler: SCREEN_BIG when the layout
     * grew, SCREEN_SMALL when it shrank.
     */
    private int SCREEN_BIG = 1;
    private int SCREEN_SMALL = 2;
    /**
     * Character limit for the editor. Each scene method sets it before installing the LengthFilter
     * and the "0/max" counter, so the filter always uses the scene's value.
     */
    protected int maxLength = 3000;
    /**
     * Default duration sent by Schedule_Post. initTodo compares the incoming "duration" with the
     * same number to decide whether an edited to-do can still be ended, and a checked end box
     * replaces it with a day count.
     */
    private int duration = 30000;
    // 图片网格的列数
        private int imgListViewCount = 4;
    /**
     * Largest number of image cells. fillImage never grows the grid past it, and edit mode reads
     * it from "imagecount".
     */
    protected int imgCount = 9;
    protected int category = 0;// 区分发表分享/日记
    int count = 3;
    /**
     * Format of the title for date scenes. iniCalendarDialog, OnDismissListenerImp and the
     * category 2 save parse the title text back with it, so those scenes must keep their title in
     * exactly this form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5", Locale.CHINESE);
    /**
     * Format of the incoming "date" and "sdate" parameters. A value that does not parse falls back
     * to the current date.
     */
    private SimpleDateFormat sdf_from = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
    private boolean loadOver = false;
    /**
     * 是否显示键盘
     */
    protected boolean isShowOfKeyBord = true;
    /**
     * 是否显示表情
     */
    private boolean mIsShowExpression = false;
    /**
     * 是否显示其他
     */
    private boolean mIsShowMoreLayout = false;
    private boolean mIsFirst = true;
    private ArrayList<String> mVoteList = new ArrayList<String>();		//投票
    private int mVoteOpenResult = 1;
    private Long mVoteStopTime = 0L;
    protected String titleStr = "";
    private int mScreenHeight = 0;
    /**
     * True when goActivity is "PostActivityEdit" or "DailyActivityEdit". It turns off drafts, the
     * topic button and the vote and account buttons, and selects the update API calls.
     */
    protected boolean isEdit = false; // 是否修改旧帖子
    protected int parentCategory = -1;  //上级分类Category
    protected int parentTopicId = -1;
    /**
     * Task chosen in B52TaskPoolActivity. Its content and images fill the form, and its id goes
     * into jsondata as "b52workid" only when topicid is Constants.TOPIC_LEARNTASK.
     */
    private B52GroupItem mTaskPoolID = null;
    /**
     * From the "fntype" extra. The value 1 changes the title and hint of category 4, and the value
     * is sent as "fn_type".
     */
    private int mFnType = 0;
    protected boolean mCanSaveDraft = true;
    /**
     * Videos chosen in the picker, with thumbnails attached. null and an empty list both give
     * getVideoCount() == 0.
     */
    protected ArrayList<LoadedImage> videoInfos = null;// 拍摄或者选择好的视频
    /**
     * Selected life-wheel value, 0 for none. Tapping the selected grid item sets it back to 0.
     * Harvest entries send it, and edited notes send it to updatenote.
     */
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
                maxYear = Integer.parseInt(info.duration_sd) + (int) Math.ceil(info.duration) - 1;
            } else if (info.offset != 0.5F) {
                maxYear = 0;
            } else {
                maxYear = Integer.parseInt(info.duration_sd) + (int) Math.ceil(info.duration + 0.5) - 1;
            }
            NumberSetPop pop = new NumberSetPop(PostActivity.this);
            pop.setMinValue(Integer.parseInt(info.duration_sd));
            pop.setMaxValue(maxYear);
            pop.setTitle("选择事件年份");
            pop.setUnit("年");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mEventDate);
            pop.setValue(calendar.get(Calendar.YEAR));
            pop.setOnSaveListener(new NumberSetPop.OnSaveListener() {
                @Override
                public void onSave(int year) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, Calendar.JANUARY, 1);
                    mEventDate = calendar.getTime();
                    setTitleText(String.valueOf(year) + "年");
                }
            });
            pop.show();
        }
    };

    /**
     * Forwards to the overridable OnTitleClickListener, so subclasses can change what the title
     * button and title text do.
     */
    protected View.OnClickListener OnTitleEditOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnTitleClickListener();
        }
    };

    /**
     * In a school team the button opens the task pool for a choice, and the result fills the text
     * and images. Otherwise it opens the quick reply list. The two flows come back under different
     * request codes.
     */
    private View.OnClickListener OnQuickReplayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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

    /**
     * Clears both title views. titleStr is left as it is, so getTitleStr still returns it while
     * titleFrameLayout is hidden.
     */
    private View.OnClickListener onCloseTitleClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                        titleTextTV.setText("");
                        titleEditText.setText("");
                }
        };

    /**
     * Asks for a topic name of at most 6 characters on a single line. The dialog closes before the
     * check, and an empty name only shows a toast. Category 10 uses the diary heading, every other
     * category the post heading.
     */
    private View.OnClickListener onAddTopicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MultifunDialog dialog = MultifunDialog.getInstance(PostActivity.this);
            dialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
                @Override
                public void OnComfirm(MultifunDialog dialog, String name, String extra) {
                    dialog.dismiss();
                    if (StringUtils.IsNullOrEmpty(name)) {
                        UIHelper.ToastMessage(PostActivity.this, "分类名不能为空");
                        return;
                    }
                    onSaveTopic(name);
                }
            });
            dialog.showTextDialog(category == 10 ? "添加日记分类" : "添加发帖分类", "", "输入分类名");
            dialog.setMaxLength(6);
            dialog.setSingleLineModel();
        }
    };

    /**
     * A long press sends a synthetic ACTION_DOWN to the editor through sendLongTouchEvent. A short
     * tap only gives the editor focus.
     */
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

    /**
     * Cache for getSaveDraftKey, filled on its first non-edit call.
     */
    protected String mSavDraftKey = null;
    /**
     * Set only by the confirm button of showSaveTipPop. The dialog's dismiss listener checks it,
     * so onSave runs after the dialog closes and only if the user confirmed.
     */
    private boolean mConfirmSend = false;
    /**
     * Last department id from the picker. It is sent as "did" for category 2 and is the default
     * when the result carries no "id".
     */
    private int currentDepart = 0;

    /**
     * Runs before initData, so it parses "parm" itself. Category 19 uses the other layout; a
     * missing, empty or unparseable "parm" gives the default layout.
     */
    protected int getContentViewRes() {
        String parm = this.getIntent().getStringExtra("parm");
        if (StringUtils.IsNullOrEmpty(parm)) {
            return R.layout.activity_post;
        } else {
            JSON json = Serializer.DeserializeObject(parm);
            if (json != null && json.getInt("category") == 19) {
                return R.layout.activity_post_harvest;
            }

            return R.layout.activity_post;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before AndroidBug5497Workaround attaches to the content view and
        // before initView looks up any view.
        setContentView(getContentViewRes());
        AndroidBug5497Workaround.assistActivity(this);

        // initData must run before initView and the scene setup, which read topicid, category,
        // isEdit and parentTopicId. If initData finishes the activity, this method stops there.
        initData();
        if (isFinishing()) {
            return;
        }
        initView();

        // Registers this screen on EventBus; onDestroy unregisters it.
        iniEventBus();
        setKeyBoardListener();
        // Must run before iniViewByScene and loadDraft, because changExpressionString finds
        // expressions through the buttons that buildExpression creates here.
        initViewPager();
        iniViewByScene();
        // Runs after the scene has set maxLength and the filters, so a restored draft is trimmed
        // and counted against the right limit.
        loadDraft();
        // Needs topicButton from initView and category from initData, because it decides whether
        // topics are loaded and shown at all.
        loadToicData();
        mPostEditText.addTextChangedListener(new textWatcherEditText());
    }

    /**
     * Calls the scene methods one after another, and each returns early unless its category
     * matches. setMoreBtnVisible comes last because it counts the buttons that the earlier calls
     * showed or hid.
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

    /**
     * The video button is shown only when the "postvideo" extra is true.
     */
    private void iniVideo() {
        videoButton = findView(R.id.btn_video);
        videoButton.setOnClickListener(v -> chooseVideo());
        boolean postVideo = getIntent().getBooleanExtra("postvideo", false);
        videoButton.setVisibility(postVideo ? View.VISIBLE : View.GONE);
    }

    /**
     * The member's maxvideo limits the picker. Zero or less stops with a toast before the keyboard
     * closes. The current video paths go to the picker, and the picker's result replaces
     * videoInfos as a whole.
     */
    protected void chooseVideo() {
        int maxvideo = getUsersInfoUtil().getMember().maxvideo;
        if (maxvideo <= 0) {
            UIHelper.ToastMessage(this, "不能选取更多视频");
            return;
        }

        KeyBoardUtils.closeKeybord(mPostEditText, mContext);

        Intent intent = new Intent(this, PhotosWallActivity.class);
        intent.putExtra("maxCount", maxvideo);
        intent.putStringArrayListExtra("picPathList", getChooseVideoPath());
        intent.putExtra("type", 1);
        startActivityForResult(intent, POST_2_Video);
    }

    /**
     * Returns the path of each chosen video in order, or an empty list when videoInfos is null.
     */
    protected ArrayList<String> getChooseVideoPath() {
        ArrayList<String> imgPaths = new ArrayList<>();
        for (int i = 0; i < getVideoCount(); i++) {
            imgPaths.add(videoInfos.get(i).getPicPath());
        }

        return imgPaths;
    }

    /**
     * Counts how many of the four option buttons are visible and hides the more button when none
     * is. Two special topics, matched on topicid or parentTopicId, force the count to 0 whatever
     * the buttons show.
     */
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

        mMoreBtn.setVisibility(visibleCount == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the intent and fills the fields the views need. It must run before initView. When
     * getIniData fails it finishes the activity and returns, and onCreate stops on isFinishing.
     */
    protected void initData() {
        mContext = this;

        imageLoader = UIHelper.getImageLoader();
        mOptions = UIHelper.getImageOption();

        w = this.getWindowManager().getDefaultDisplay().getWidth();
        h = this.getWindowManager().getDefaultDisplay().getHeight();

        // Intent extras with their defaults: no parent category or topic is -1, no topic or fntype
        // is 0.
        mFromPos = this.getIntent().getIntExtra("mFromPos", 0);

        this.parentCategory = this.getIntent().getIntExtra("parentcategory", -1);
        this.parentTopicId = this.getIntent().getIntExtra("parenttopicid", -1);

        mFnType = this.getIntent().getIntExtra("fntype", 0);

        topicid = this.getIntent().getIntExtra("topicid", 0);
        topicname = this.getIntent().getStringExtra("topicname");

        appUrl = PropertiesUtil.getValue("host");

        bitmapList = new ArrayList<Bitmap>();
        picNameList = new ArrayList<String>();

        mInflater = LayoutInflater.from(PostActivity.this);
        isPrivate = 0;

        mHandler = new InputHandler();

        // getIniData is the hook that fills parm and parmJson, and a false result ends the screen.
        // A subclass that returns true with a null parmJson skips the category setup below.
        boolean iniDataIsOK = getIniData();
        if (!iniDataIsOK) {
            this.finish();
            return;
        }

        if (parmJson == null) {
            return;
        }
        String action = parmJson.getString("goActivity");

        isEdit = action.equals("PostActivityEdit") || action.equals("DailyActivityEdit");

        category = parmJson.getInt("category");
        mScreenHeight = ScreenUtils.getScreemHeight();
    }

    /**
     * Shows the product name and version row only when every guard passes: the app check, a new
     * entry, category 4, a team with postproduct switched on and a member role below 3. The chosen
     * product comes back through EventBus in onMainBusMessageEvent, not through onActivityResult.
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
        if (getUsersInfoUtil().getMember().role >= 3) {
            return;
        }

        mProductLayout.setVisibility(View.VISIBLE);
        mProductVerET.setVisibility(View.VISIBLE);

        // 点击选择
        mProductLayout.setOnClickListener((v) -> {
            // Only a user whose gjpusertype equals 800 can open the product picker. Other users
            // see the team's default product.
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

        /**
         * Looks up the views and attaches the listeners. It relies on category and isEdit from
         * initData, because showTitleBtn and initMoreLayout already decide which buttons to show.
         */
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
                // Outer scroll view touches go to MyScrollViewTouchListener, which turns taps and
                // long presses into editor actions.
                scrollViewPost.setOnTouchListener(new MyScrollViewTouchListener());

                mChildScrollView = (ScrollView) findViewById(R.id.child_scroll);
                // The inner scroll view claims its own touches; the outer listener allows its
                // parent to intercept again on each touch.
                mChildScrollView.setOnTouchListener(new ChildScrollViewTouchListener());

                departTV = (TextView) findViewById(R.id.departtv);
                departIcon = (ImageView) findViewById(R.id.departimage);
                // One reusable calendar dialog. Date scenes fill its content in iniCalendarDialog,
                // and when it is dismissed its selection is reset from the title.
                mDialog = new Dialog(this, R.style.dialog);
                mDialog.setCancelable(true);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setOnDismissListener(new OnDismissListenerImp());

                textViewTitle = (TextView) findViewById(R.id.view_head_title);

                postLinearLayout = (ResizeLayout) findViewById(R.id.postLinearLayout);
                // Height changes of the root layout are how the screen detects the soft keyboard
                // appearing or disappearing.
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
                backBtn.setOnClickListener(dl -> onLeftBackClick());

                saveButton = (TextView) findViewById(R.id.view_head_btn);
                saveButton.setText("保存");
                saveButton.setVisibility(View.VISIBLE);
                saveButton.setOnClickListener(new OnClickListenerSaveButton());

                // The base title bar's right text is a second save entry point that leads to the
                // same onClickSaveBtn as saveButton.
                setRightTextViewVisiable(View.VISIBLE);
                setRightText("保存");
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

                // These three panels consume every touch, so a tap on their background does
                // nothing.
                buttomWidget.setOnTouchListener(new OnTouchDoNothingListener());
                linearLayoutExpression.setOnTouchListener(new OnTouchDoNothingListener());
                mMoreLayout.setOnTouchListener(new OnTouchDoNothingListener());

                // Sizes the option buttons and applies the team and edit rules to them.
                initMoreLayout();

                mPostEditText.requestFocus();

                iniProductView();
        }

        /**
         * Each option button gets a quarter of the screen width, for example 270 px on a 1080 px
         * screen, so four fit in one row.
         */
        private void initMoreLayout() {
                int screemWidth = ScreenUtils.getScreemWidth();
                int btnWidth = screemWidth / 4;
                titleEditButton.getLayoutParams().width = btnWidth;

                voteButton.getLayoutParams().width = btnWidth;

                atImageButton.getLayoutParams().width = btnWidth;

                accountButton.getLayoutParams().width = btnWidth;

                initAtButton();
                iniVoteView();
                initAccountView();

                // In this team type the @ button is always hidden, and the vote button is shown
                // only when FuncUtil.isAdministratorOfCurrentUser is true.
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

                // Editing never offers vote or account data, and replies (category 0) also lose
                // the title button.
                if (isEdit) {
                        setHideVoteButton();
                        accountButton.setVisibility(View.GONE);
                }

                if (this.category == 0) {
                        titleEditButton.setVisibility(View.GONE);
                        setHideVoteButton();
                        accountButton.setVisibility(View.GONE);
                }

                // Hides @ when there is no valid team, or when the target tid differs from the
                // user's team and FuncUtil.IsServiceTeam(tid) is true.
                int tid = getTid();
                // 未加入有效团队，或在别的客服团队里发帖时，不显示@按钮
                if (!FuncUtil.isVaildTeam()
                        || (tid != getUsersInfoUtil().getTeam().tid && FuncUtil.IsServiceTeam(tid))) {
                        setHideAtButton();
                }

        }

        /**
         * True only inside a valid team that is none of the two fixed team ids and not a team for
         * which FuncUtil.isKeFuTeamOfCurrentTeam is true.
         */
        private boolean isCanShowAccountBtn() {
                boolean canShowAccountBtn = false;
                if (!FuncUtil.isVaildTeam()) {
                        return false;
                }
                boolean isQuFangTeam = getUsersInfoUtil().getTeam().tid == Constants.HOU_QIN_FU_WU_TEAM_ID;
                boolean isGetuiTeam = getUsersInfoUtil().getTeam().tid == Constants.ZHAO_PIN_SHEN_QIN_TEAM_ID;
                boolean isKeFuTeam = FuncUtil.isKeFuTeamOfCurrentTeam();
                if (!isQuFangTeam && !isGetuiTeam && !isKeFuTeam) {
                        canShowAccountBtn = true;
                }
                return canShowAccountBtn;
        }

        /**
         * The preview list ignores touches, so a tap anywhere on mVoteView reopens the vote editor
         * with the current options.
         */
        private void iniVoteView() {
                mVoteView = (LinearLayout) findView(R.id.voteview);
                mVoteIcon = (ImageView) findView(R.id.voteicon);
                mVoteListView = (CustomListViewExpandAll) findView(R.id.votelistview);
                mVoteListView.setIsIgnoreTouvhEvent(true);
                mVoteView.setOnClickListener(new OnClickListenerVoteButton());
                mVoteAdapter = new VoteAdapter();
                mVoteListView.setAdapter(mVoteAdapter);
        }

        /**
         * Removes the listener together with hiding, so a hidden button cannot start the vote
         * editor.
         */
        protected void setHideVoteButton() {
                voteButton.setVisibility(View.GONE);
                voteButton.setOnClickListener(null);
        }

        protected void setShowVoteButton() {
                voteButton.setVisibility(View.VISIBLE);
                voteButton.setOnClickListener(new OnClickListenerVoteButton());
        }

        protected void setHideAtButton() {
                atImageButton.setVisibility(View.GONE);
                atImageButton.setOnClickListener(null);
        }

        private void setShowAtButton() {
                atImageButton.setVisibility(View.VISIBLE);
                atImageButton.setOnClickListener(new OnClickListenerAtImageButton());
        }

        /**
         * Shows or hides @ from getMoreAtBtnVisible. initMoreLayout and iniViewByScene both call
         * it, and later team rules can still hide the button.
         */
        protected void initAtButton() {
                if (getMoreAtBtnVisible()) {
                        setShowAtButton();
                } else {
                        setHideAtButton();
                }

        }

        /**
         * @ needs a non-personal category, a positive "mid" in parm and FuncUtil.getATVisible.
         */
        protected boolean getMoreAtBtnVisible() {
                return !FuncUtil.isPersonModule(category) && isAllowAction()
                        && FuncUtil.getATVisible();
        }

        /**
         * A title is allowed only outside categories 10, 15, 19, 3 and 0, with a positive "mid",
         * in a valid team that is an enterprise team or has cfg_vipteam 2, and for an
         * administrator.
         */
        private boolean isCanUseTitle() {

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

                boolean isKeFuTeam = FuncUtil.isEnterpriseTeamOfCurrentTeam()
                        || UIHelper.getUsersInfoUtil().getTeam().cfg_vipteam == 2;
                return isKeFuTeam && FuncUtil.isAdministratorOfCurrentUser();
        }

        private void showTitleBtn() {
                boolean isCanUseTitle = isCanUseTitle();
                if (isCanUseTitle) {
                        titleEditButton.setVisibility(View.VISIBLE);
                } else {
                        titleEditButton.setVisibility(View.GONE);
                }
        }

        /**
         * Runs after initWeibo in iniViewByScene, so in this team type the team watermark, or the
         * built-in sentence when the watermark is empty, replaces the category 4 hint set there.
         */
        private void initPostEditTextHint() {
                if (!FuncUtil.isVaildTeam()) {
                        return;
                }
                boolean isKeFuTeam = FuncUtil.isKeFuTeamOfCurrentTeam();
                if (isKeFuTeam) {
                        if (category == 4) {
                                String hint = UIHelper.getUsersInfoUtil().getTeam().watermark;
                                if (hint.isEmpty()) {
                                        hint = "请一次性完整描述问题，不用聊天片语";
                                }
                                mPostEditText.setHint(hint);
                        }
                }
        }

        /**
         * Creates the pager adapter before buildExpression, because buildExpression configures and
         * refreshes that adapter.
         */
        private void initViewPager() {
                expressions = new ArrayList<ImageButton>();
                mTopicList = new ArrayList<>();
                mViewPagerAdapterExt = new ViewPagerAdapterExt();
                viewPagerExpression = (ViewPager) findViewById(R.id.viewPagerExpression);
                progressbox = (LinearLayout) findViewById(R.id.progressbox);
                viewPagerExpression.setAdapter(mViewPagerAdapterExt);
                buildExpression(false);
        }

        /**
         * Switches the panel to the used-expression set: this tab is disabled while active, the
         * other is enabled, and buildExpression(true) rebuilds the buttons.
         */
        private android.view.View.OnClickListener uesdExpressClickListener() {
                android.view.View.OnClickListener OnishowusedexpressClickListener = new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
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

        /**
         * On dismiss, points the calendar back at the date in the title. If the title is not in
         * sdf form, the ParseException is logged and the calendar keeps its selection.
         */
        class OnDismissListenerImp implements DialogInterface.OnDismissListener {

                @Override
                public void onDismiss(DialogInterface arg0) {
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

        /**
         * A taller layout means the keyboard closed (SCREEN_BIG). A shorter one means it opened
         * (SCREEN_SMALL), with arg1 holding the shrink. For example, 1800 to 1000 px sends arg1 =
         * 800.
         */
        class OnResizeListenerPost implements ResizeLayout.OnResizeListener {

                @Override
                public void OnResize(int w, int h, int oldw, int oldh) {
                        if (h > oldh) {
                                Message msg = new Message();
                                msg.what = SCREEN_BIG;
                                mHandler.sendMessage(msg);
                        } else {
                                Message msg = new Message();
                                msg.what = SCREEN_SMALL;
                                msg.arg1 = oldh - h;
                                mHandler.sendMessage(msg);
                        }
                }
        }

        /**
         * Asks the parent not to intercept, so drags inside the inner scroll view scroll it
         * instead of the outer one.
         */
        private class ChildScrollViewTouchListener implements View.OnTouchListener {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
                        Intent intent = new Intent(PostActivity.this, VoteActivity.class);
                        intent.putStringArrayListExtra("list", mVoteList);
                        intent.putExtra("open", mVoteOpenResult);
                        intent.putExtra("date", mVoteStopTime);
                        startActivityForResult(intent, Constants.REQUESTCODE_FOR_EDIT_VOTE);
                }
        }

        /**
         * Deletes by sending a KEYCODE_DEL down and up straight to the editor, so the editor's own
         * key handling removes the text before the cursor.
         */
        private android.view.View.OnClickListener DeleteClickListener() {

                android.view.View.OnClickListener OnDeleteClickListener = new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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

        /**
         * Keeps isPrivate in step with the checkbox as 1 or 0.
         */
        class OnCheckedChangeListenerPost implements android.widget.CompoundButton.OnCheckedChangeListener {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                                isPrivate = 1;
                        } else {
                                isPrivate = 0;
                        }
                }
        }

        /**
         * Returning true marks the touch as handled by this view.
         */
        private class OnTouchDoNothingListener implements View.OnTouchListener {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                }
        }

        protected void iniEventBus() {
                EventBus.getDefault().register(this);
        }

        /**
         * Reacts only to the product-chosen action, and only when its "extra" equals
         * "postactivity", the marker this screen puts on its own picker request.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMainBusMessageEvent(BusMessage message) {
                if (message.action.equals("ACTIOIN_ChooseProduct")) {
                        Intent intent = (Intent) message.data;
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

        /**
         * Adds the life-wheel grid at index 2 of content_layout and then the month tabs at index
         * 1. The second insert shifts the grid, so the order becomes first child, tabs, old second
         * child, grid.
         */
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
                                // Tapping the selected type clears the choice to 0; tapping
                                // another type selects it. The grid redraws the checked state from
                                // mLifeWheelType.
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

                // TreeMap sorts the single-digit keys, so the tabs appear as 1, 2, 3, and each
                // tab's id is its parsed key.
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
                                // Tab 1 picks the first day of the current month. Tab 2 sets the
                                // day to 1 before going back one month, so the date is always
                                // valid. Tab 3 opens the month picker.
                                if (item.getId() == 1) {
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(new Date());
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

                // Marks the tab that matches mEventDate before the tab view is added.
                setCheckMonthTabView();
                View titleLayout = mMonthTabView.getView();
                contentLayout.addView(titleLayout, 1, titleParam);

        }

	/**
	 * Opens a month picker at mEventDate, then updates the title and the matching tab with the
	 * chosen month.
	 */
	private class OnHarvestDateChanger implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			MonthPickerPop pop = new MonthPickerPop(PostActivity.this);
			pop.setCheckDate(mEventDate);
			pop.setmOnConfirmListener(new BaseDialog.OnConfirmListener() {
				@Override
				public void onConfirm(Object object) {

					Date date = (Date) object;
					mEventDate = date;
					setTitleText(DateUtil.formatDate("yyyy年MM月", mEventDate));
					setCheckMonthTabView();
				}
			});
			pop.show();
		}
	}

	/**
	 * Category 19 only. The incoming "date", or today, is moved to the first of its month, so
	 * titles and tab matching compare whole months.
	 */
	private void iniHarvest() {

		if (category != 19) {
			return;
		}

		mPostEditText.setHintTextColor(Color.parseColor("#999999"));
		String date = this.parmJson.getString("date");
		mEventDate = new Date();
		if (date != null) {
			mEventDate = DateUtil.formatShortDate(date);
		}

		Calendar c = Calendar.getInstance();
		c.setTime(mEventDate);
		c.set(Calendar.DAY_OF_MONTH, 1);
		mEventDate = c.getTime();

		iniHarvestOtherView();

		setHideAtButton();
		setHideVoteButton();

		setTitleText(DateUtil.formatDate("yyyy年MM月", mEventDate));
		mPostEditText.setHint("写下你的成果~~~");

		view_head_img.setVisibility(View.VISIBLE);
		view_head_img.setOnClickListener(new OnHarvestDateChanger());
		textViewTitle.setOnClickListener(new OnHarvestDateChanger());
	}

	/**
	 * Compares month strings: the current month checks tab 1, the previous month checks tab 2,
	 * anything else checks tab 3.
	 */
	private void setCheckMonthTabView() {

		String selectDate = DateUtil.formatDate("yyyy年MM月", mEventDate);

		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		c.set(Calendar.DAY_OF_MONTH, 1);

		String currentMonth = DateUtil.formatDate("yyyy年MM月", c.getTime());
		if (selectDate.equals(currentMonth)) {
			mMonthTabView.setChecked(1);
			return;
		}

		c.add(Calendar.MONTH, -1);

		String laseMonth = DateUtil.formatDate("yyyy年MM月", c.getTime());
		if (selectDate.equals(laseMonth)) {
			mMonthTabView.setChecked(2);
			return;
		}

		mMonthTabView.setChecked(3);
	}

	/**
	 * Category 15 only. An edit shows the stored "lifecontent". A new entry takes the "life"
	 * extra, and without it asks for an item through AllLifeListActivity; a cancel there closes
	 * this screen in onActivityResult.
	 */
	private void iniLife() {
		if (this.category != 15) {
			return;
		}
		mPostEditText.setHintTextColor(Color.parseColor("#999999"));
		if (isEdit) {
			String date = this.parmJson.getString("date");
			Date calDate = new Date();
			if (date != null) {
				calDate = DateUtil.formatShortDate(date);
			}

			Calendar c = Calendar.getInstance();
			c.setTime(calDate);
			c.get(Calendar.YEAR);

			String lifecontent = this.parmJson.getString("lifecontent");
			setTitleText(lifecontent);
			mPostEditText.setHint("记录关于[" + lifecontent + "]的事");

		}else
		{
			CalenderItemBaseInfo calenderItemBaseInfo = (CalenderItemBaseInfo)getIntent().getSerializableExtra("life");
			setLifeData(calenderItemBaseInfo);

			if(calenderItemBaseInfo==null)
			{
				Intent intent = new Intent(this,AllLifeListActivity.class);
				startActivityForResult(intent, Constants.REQUEST_CODE_LIFEALL);
			}
		}
	}
	
	/**
	 * Remembers the life item and derives mEventDate as January 1 of a year offset from
	 * duration_sd. An ordinal of 0 counts as 0.5 when duration is 0.5 or offset is non-zero,
	 * otherwise as 1. With offset 0 the year is start + ceil(ordinal) - 1, for example ordinal 3
	 * gives start + 2. With offset 0.5 it is start + ceil(ordinal + 0.5) - 1, for example ordinal
	 * 2 gives start + 2. Other offsets keep the start year.
	 */
	private void setLifeData(CalenderItemBaseInfo data)
	{
		if(data==null)
		{
			return;
		}
		mLifeData = data;
		String lifecontent = "记录关于[" + mLifeData.content + "]的事";
		mPostEditText.setHint(lifecontent);

		//设置日期
		int year = Integer.parseInt(mLifeData.duration_sd);
		float month = mLifeData.ordinal;
		if(month==0)
		{
			if(mLifeData.duration==0.5||(mLifeData.offset!=0))
			{
				month = 0.5f;
			}
			else
			{
				month = 1;
			}
		}
		
		if(mLifeData.offset==0)
		{
			year += (int)Math.ceil(month)-1;
		}
		else if(mLifeData.offset==0.5f)
		{
			year += (int)Math.ceil(month+0.5)-1;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, 0, 1);
		mEventDate = calendar.getTime();
		setTitleText(mLifeData.content);
		
		if(mLifeData.duration>1||mLifeData.offset!=0)
		{
			float d = mLifeData.duration;
		}
	}
	
	private CalenderItemBaseInfo getLifeData()
	{
		return mLifeData;
	}

	/**
	 * Category 5 only. Limits the text to 1000 characters, puts the date from "sdate" in the
	 * title, and removes images, @, expressions, the title button and the more button.
	 */
	private void initTodo() {

		if (category != 5) {
			return;
		}
		maxLength = 1000;

		mPostEditText.setHint("最近计划，待办事项");

		String date = this.parmJson.getString("sdate");
		if (date != null) {
			try {
				mEventDate = sdf_from.parse(date);
			} catch (Exception ex) {
				mEventDate = new Date();
			}
		} else {
			mEventDate = new Date();
		}

		setTitleText(sdf.format(mEventDate));

		iniCalendarDialog();

		view_head_img.setVisibility(View.VISIBLE);
		view_head_img.setOnClickListener(new OnClickListenerTitile());
		textViewTitle.setOnClickListener(new OnClickListenerTitile());
		// The base title bar title also opens the calendar dialog.
		this.setOnClickTitleViewListener(new BaseActivity2.OnClickTitleViewListener() {
			@Override
			public void onClickTitleView() {
				mDialog.show();
			}
		});

		checkBoxPost.setVisibility(View.GONE);
		textViewPost.setText("0/" + maxLength);
		mPostEditText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(maxLength),
				FuncUtil.getInputFilterProhibitEmoji() });

		imgSelectButton.setVisibility(View.GONE);

		this.setHideAtButton();

		expressionImageButton.setVisibility(View.GONE);
		titleEditButton.setVisibility(View.GONE);

		linearLayoutExpression.removeAllViews();

		this.setMoreBtnVisable(false);

		// In an edit whose stored "duration" equals 30000, the end box can be ticked. Any other
		// value shows the finished label and disables the box, the editor and the save button.
		if (parmJson.getString("goActivity").equals("TodoActivityEdit")) {
			if (Integer.parseInt(parmJson.getString("duration")) == 30000) {
				checkBoxPost.setText("结束");
				checkBoxPost.setVisibility(View.VISIBLE);
			} else {
				checkBoxPost.setText("已结束");
				checkBoxPost.setVisibility(View.VISIBLE);
				// 设置checkbox不能点击
				checkBoxPost.setEnabled(false);
				mPostEditText.setEnabled(false);
				saveButton.setVisibility(View.GONE);
			}

			changExpressionString(mPostEditText, parmJson.getString("content"));
		}
	}

	// 返回--->当前提示语
	private String getCustomHint() {
		if (getWeiBoStyle() == 2) {
			return "专题正文";
		} else {
			String customHint = "正文";
			if (isAllowAction()) {
				if (FuncUtil.isVaildTeam()) {
					String onlineTeamService = getUsersInfoUtil().getTeam().watermark;
					int tid = getUsersInfoUtil().getTeam().tid;
					if (!StringUtils.IsNullOrEmpty(onlineTeamService)) {
						return onlineTeamService;
					}
					if (tid == Constants.WGNT_TEAM_ID) {
						customHint = "管家婆产品相关问题，请进入对应产品客服群提问，客服群选择与登录详见置顶帖";
					}
				}
			}
			return customHint;
		}
	}

	// 不允许提投票
	private boolean thisTopicHideVote() {
		if (topicid == ReadBookStatusLayout.READ_BOOK_TOPIC) {
			return true;
		} else if (topicid == CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC) {
			return true;
		} else if (topicid == MoveUpStatusLayout.MOVEUP_SHARE_TOPIC) {
			return true;
		} else if (topicid == MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC) {
			return true;
		} else if (topicid == RWXHighClassLayout.HIGHCLASS_TOPIC) {
			return true;
		}
		return false;
	}

	// 是学校版右上角发表 切换 任务
	private void iniSchoolTeamView() {
		if (!FuncUtil.isSchoolTeamOfCurrentTeam()) {
			return;
		}

		boolean isAdmin = getUsersInfoUtil().getMember().role > 2;
		if (!isAdmin) {
			return;
		}
		LinearLayout content_layout = (LinearLayout) findView(R.id.content_layout);

		final LinearLayout homeTitle = content_layout;
		Map<String, String> map = new TreeMap<String, String>();
		map.put("1", "发帖");
		map.put("2", "作业");
		List<TabTagView.TabTagItem> items = new ArrayList<TabTagView.TabTagItem>();
		mLearnTaskTabView = new TabTagView(this);
		mLearnTaskTabView.setItemUncheckRes(R.drawable.item_tabtag_bg_uncheck_1);
		mLearnTaskTabView
				.setOnCheckChangeListener(new TabTagView.OnCheckChangeListener() {

					@Override
					public void check(TabTagView.TabTagItem item, boolean isCheck) {
						if (item.getId() == 1) {
							topicid = 0;
							topicname = "";
							setTitleText("发帖");
						} else if (item.getId() == 2) {
							topicid = Constants.TOPIC_LEARNTASK;
							topicname = "作业";
							setTitleText(item.getName());
						}
						mViewPagerAdapterExt.notifyDataSetChanged();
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

			items.add(item);
			mLearnTaskTabView.addItem(item);
		}

		LinearLayout.LayoutParams lpTask = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (topicid == Constants.TOPIC_LEARNTASK) {
			mLearnTaskTabView.setChecked(2);
		} else {
			mLearnTaskTabView.setChecked(1);
		}
		homeTitle.addView(mLearnTaskTabView.getView(), 2, lpTask);
	}

	/**
	 * Uses the title field when its frame is visible, otherwise titleStr from the title dialog. It
	 * removes one leading "\n" and then one leading "\r": "\n\rabc" becomes "abc", but "\r\nabc"
	 * becomes "\nabc", because the "\n" check runs first.
	 */
	private String getTitleStr() {
		String title = this.titleStr;
		if (titleFrameLayout.getVisibility() == View.VISIBLE) {
			title = titleEditText.getText().toString();
		}
		// 去掉开头的换行符
		if (title.indexOf("\n") == 0) {
			title = title.replaceFirst("\n", "");
		}
		return title.indexOf("\r") == 0 ? title.replaceFirst("\r", "") : title;
	}

	private String getContentStr() {
		return mPostEditText.getText().toString();
	}

	private void setTitleEditLayoutVisible() {
		titleEditText.setVisibility(View.VISIBLE);
		titleFrameLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles categories 4, 3, 10, 15 and 19, starting from a 1000-character limit. Categories 4,
	 * 3, 10 and 15 raise it to 3000, and 19 lowers it to 140.
	 */
	protected void initWeibo() {
		if (category != 4
				&& category != 3
				&& category != 10
				&& category != 15
				&& category != 19) {
			return;
		}
		maxLength = 1000;

		this.checkBoxPost.setVisibility(View.GONE);

		if (category == 4) {
			maxLength = 3000;
			showTitleBtn();

			// New category 4 posts offer a vote unless the topic excludes votes or
			// FuncUtil.isKeFuTeamOfCurrentTeam is true.
			if (!isEdit) {
				// 提投票
				if (!thisTopicHideVote() && !FuncUtil.isKeFuTeamOfCurrentTeam()) {
					setShowVoteButton();
				}
			}

			String customHint = getCustomHint();

			String title;
			// Later rules override earlier ones: style 2 beats the team title, an edit with a pid
			// beats both, and mFnType 1 beats everything.
			if (FuncUtil.isKeFuTeamOfCurrentTeam() && isAllowAction()) {
				title = "提问";
			} else {
				title = "发帖";
			}

			if (getWeiBoStyle() == 2) {
				title = "发专题";
			}

			if (this.isEdit) {
				if (getPid() > 0) {
					title = "编辑" + "留言";
					customHint = "留言" + "内容";
				}
			}

			if(mFnType==1)
			{
				title = "庄稼帖";
				customHint = "庄稼帖描述";
			}
			setTitleText(title);

			mPostEditText.setHint(customHint);

			// Only top-level posts (pid 0) can get the school post/task tabs.
			if (getPid() == 0) {
				iniSchoolTeamView();
			}
		}
		if (this.category == 3) {
			setTitleText("资料");
			maxLength = 3000;
			mPostEditText.setHint("资料正文");
			String title = parmJson.getString("title");
			titleEditText.setText(title);
		}
		if (category == 10) {
			maxLength = 3000;
			String date = this.parmJson.getString("date");
			if (date != null) {
				try {
					mEventDate = sdf_from.parse(date);
				} catch (Exception ex) {
					mEventDate = new Date();
				}
			} else {
				mEventDate = new Date();
			}

			setTitleText(sdf.format(mEventDate));
			iniCalendarDialog();
			mPostEditText.setHint("日记正文");
			this.setHideAtButton();
			view_head_img.setVisibility(View.VISIBLE);
			view_head_img.setOnClickListener(new OnClickListenerTitile());
			textViewTitle.setOnClickListener(new OnClickListenerTitile());
		}
		if (category == 15) {
			maxLength = 3000;
			
			setTitleText("年历记事");
			setHideAtButton();
		}
		if (category == 19) {
			maxLength = 140;
		}

		textViewPost.setText("0/" + maxLength);
		// Installed after maxLength is final, together with the emoji filter. Content added later
		// is trimmed to this limit.
		mPostEditText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(maxLength),
				FuncUtil.getInputFilterProhibitEmoji() });

		// Edits read the image limit from "imagecount" (9 when absent). For category 4 a stored
		// title becomes titleStr and is shown cut by StringUtils.BothSides to 10.
		if (this.isEdit) {
			imgCount = this.parmJson.getInt("imagecount", 9);

			String title = parmJson.getString("title");
			if (category == 4
					&& !StringUtils.IsNullOrEmpty(title)) {
				titleStr = title;
				if (StringUtils.IsNullOrEmpty(titleStr)) {
					titleStr = "";
				} else {
					setTitleText(StringUtils.BothSides(titleStr, 10));
				}
			}

			// 显示图片
			if (!this.isPicNull("thumbnail_pic")) {
				imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);
				imgSelectLinearLayout.removeAllViews();
				TextView tv = new TextView(this);
				tv.setText("载入中...");
				tv.setGravity(Gravity.CENTER);
				imgSelectLinearLayout.addView(tv);

				new AsyncTaskPostEdit().execute();
			} else {
				loadOver = true;
			}
			changExpressionString(mPostEditText, parmJson.getString("content"));
		}

		// A preset topic's name replaces the title from above, and the special topics also get
		// their own hints.
		if (topicid > 0) {
			setTitleText(topicname);
		}
		if (topicid == MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC) {
			mPostEditText.setHint("请输入TED正文...");
		}
		if (topicid == MoveUpStatusLayout.MOVEUP_SHARE_TOPIC) {
			mPostEditText.setHint("分享TED感受...");
		}
		if (topicid == CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC) {
			mPostEditText.setHint("分享个人习惯...");
		}
		if (topicid == ReadBookStatusLayout.READ_BOOK_TOPIC) {
			mPostEditText.setHint("分享阅读点滴...");
		}
		if (topicid == RWXHighClassLayout.HIGHCLASS_TOPIC) {
			mPostEditText.setHint("正文...");
		}
	}

	protected class OnClickListenerTitile implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mDialog.show();
		}
	}

	/**
	 * Sets both the base title and textViewTitle. Date scenes parse textViewTitle back, so its
	 * text must stay in the format those parsers expect.
	 */
	@Override
	public void setTitleText(String title) {
		super.setTitleText(title);

		textViewTitle.setText(title);
	}

	/**
	 * Without a draft key (edits, or category 0 without the extra) nothing is restored. Otherwise
	 * the stored draft fills the editor and the image grid.
	 */
	protected void loadDraft() {
		if (getSaveDraftKey().isEmpty()) {
			loadOver = true;
			return;
		}
		fillCotent(DbHelper.selectDraft(this, getSaveDraftKey()));
		loadOver = true;
	}

	/**
	 * Category 0 only. The image limit is "imagecount", or 5 when absent (-1). The quoted text is
	 * shown above the editor, and its first thumbnail is loaded in the background.
	 */
	private void initReply() {
		if (category != 0) {
			return;
		}
		this.maxLength = 3000;

		int imgCountTemp = this.parmJson.getInt("imagecount", -1);
		if (imgCountTemp == -1) {
			this.imgCount = 5;
		} else {
			this.imgCount = imgCountTemp;
		}

		String title = "发表留言";
		String hint = "留言内容";
		if (getWeiBoStyle() == 3) {
			title = "发帖";
			hint = "发帖内容";
		}
		imgSelectButton.setVisibility(View.VISIBLE);

		setTitleText(title);

		mPostEditText.setHint(hint);
		textViewPost.setText("0/" + maxLength);
		mPostEditText.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(maxLength),
				FuncUtil.getInputFilterProhibitEmoji() });

		UIHelper.addTextSpan(this.recommendTextView, this,
				this.parmJson.getString("content"));
		recommendLinearLayout.setVisibility(View.VISIBLE);

		if (!this.isPicNull("thumbnail_pic")) {
			new AsyncTaskPosteRcommend().execute();
		}
	}

	/**
	 * Shows the quick reply button only for replies in this team type, for members with role above
	 * 2, and when the target tid is the user's own team.
	 */
	private void iniQuickRelpayView() {
		int role = getUsersInfoUtil().getMember().role;
		boolean isadmin = (role > 2);
		if (category == 0
				&& FuncUtil.isKeFuTeamOfCurrentTeam() && isadmin
				&& getTid() == getUsersInfoUtil().getTeam().tid) {
			quickRelpayButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Downloads the quoted thumbnail off the UI thread and shows it from onProgressUpdate, which
	 * runs on the UI thread. Category 0 never starts AsyncTaskPostEdit, so the bitmap is at index
	 * 0.
	 */
	class AsyncTaskPosteRcommend extends AsyncTask<Integer, Integer, String> {
		public AsyncTaskPosteRcommend() {
		}

		@Override
		protected String doInBackground(Integer... params) {

			String ImageUrls = parmJson.getString("thumbnail_pic");

			Bitmap bp = ImgUtil.urlToBitMapCache(ImageUrls, false,
					PostActivity.this);
			bitmapList.add(bp);

			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			recommendImageView.setImageBitmap(bitmapList.get(0));
			recommendImageView.setVisibility(View.VISIBLE);

		}
	}

    /**
     * The button's content description holds the drawable id and its tag holds the expression
     * name. The inserted "[name]" text is covered by an image span sized to the editor text, so
     * the stored content stays plain text.
     */
    class OnClickListenerExpressions implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int imgid = Integer.parseInt(v.getContentDescription().toString());
            Drawable drawable = getResources().getDrawable(imgid);
            int size = (int) mPostEditText.getTextSize();
            drawable.setBounds(0, 0, size, size);
            CenterAlignImageSpan span = new CenterAlignImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            SpannableString spannableString = new SpannableString("[" + v.getTag().toString() + "]");
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            insertImgToEditText(spannableString);
        }
    }

    /**
     * Keeps the draft, which saveDraft has already written on each change, and closes.
     */
    class OnClickListenerYes implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            HideKeyboard();
            finish();
        }
    }

    /**
     * Deletes the stored draft before closing.
     */
    class OnClickListenerNo implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            delDraft();
            HideKeyboard();
            finish();
        }
    }

    /**
     * The calendar reports the picked day in the title format; it becomes both the title and
     * mEventDate.
     */
    class CalendarlayoutClickImp implements CalendarLayoutNew.CalendarlayoutClickListener {
        @Override
        public void onClickEvent(String s) {
            setTitleText(s);
            mEventDate = DateUtil.parse("yyyy年MM月dd日", s);
            mDialog.dismiss();
        }
    }

    /**
     * Category 2 only. The title shows the "date" parameter, or today, in sdf form, which the save
     * task parses back. Edits load the existing images in the background.
     */
    private void initDaily() {
        if (category != 2) return;
        String date_str = parmJson.getString("date");
        if (date_str != null) {
            try {
                mEventDate = sdf_from.parse(date_str);
            } catch (Exception e) {
                mEventDate = new Date();
            }
        } else {
            mEventDate = new Date();
        }
        setTitleText(sdf.format(mEventDate));
        iniCalendarDialog();

        maxLength = 3000;

        view_head_img.setVisibility(View.VISIBLE);
        view_head_img.setOnClickListener(new OnClickListenerTitile());
        mPostEditText.setHint("日志正文");
        textViewTitle.setOnClickListener(new OnClickListenerTitile());
        checkBoxPost.setVisibility(View.GONE);
        textViewPost.setText("0/" + maxLength);
        mPostEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), FuncUtil.getInputFilterProhibitEmoji()});

        if (isEdit) {
            loadOver = true;
            if (!isPicNull("thumbnail_pic")) {
                imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);
                imgSelectLinearLayout.removeAllViews();

                TextView textView = new TextView(PostActivity.this);
                textView.setText("载入中...");
                textView.setGravity(Gravity.CENTER);
                imgSelectLinearLayout.addView(textView);

                new AsyncTaskPostEdit().execute();
            }
            changExpressionString((EditText) mPostEditText, parmJson.getString("content"));
        }
    }

    /**
     * 初始化化一下时记的界面
     */
    private void iniViewForTimeMemory() {
        if (category != 11) return;

        imgSelectButton.setVisibility(View.GONE);
        titleEditButton.setVisibility(View.GONE);

        String date_str = parmJson.getString("date");
        Date date = new Date();
        if (date_str != null) {
            date = DateUtil.formatShortDate(date_str);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        setTitleText(year + "年");
        textViewTitle.setTag(year);
        view_head_img.setVisibility(View.VISIBLE);
        view_head_img.setTag(date);
        view_head_img.setOnClickListener(new TimeMemoryEventClickListener());
        mPostEditText.setHint("时光点正文");
        textViewTitle.setOnClickListener(new TimeMemoryEventClickListener());
        maxLength = 100;
        textViewPost.setText("0/" + maxLength);
        mPostEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), FuncUtil.getInputFilterProhibitEmoji()});

        if (isEdit) {
            changExpressionString((EditText) mPostEditText, parmJson.getString("content"));
        }
    }

    /**
     * On every layout pass, treats the keyboard as hidden when the placeholder at the bottom sits
     * at or below the screen height. Only then does it show a panel the user asked for while the
     * keyboard was still open.
     */
    private void setKeyBoardListener() {
        postLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 获取软键盘占的位置，当显示软键盘时，y值为与父控件的顶部坐标
                int location[] = new int[2];
                mKeyBoardPlaceView.getLocationOnScreen(location);
                if (location[1] >= mScreenHeight) {
                    isShowOfKeyBord = false;
                    if (mIsShowExpression) {
                        linearLayoutExpression.setVisibility(View.VISIBLE);
                    }
                    if (mIsShowMoreLayout) {
                        mMoreLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    isShowOfKeyBord = true;

                }
            }
        });

    }

    /**
     * Asks for a title of up to 30 characters, with the current titleStr filled in, and routes the
     * answer through onActivityResultForTitle as if another activity had returned it.
     */
    protected void OnTitleClickListener() {
        MultifunDialog multifunDialog = MultifunDialog.getInstance(this);
        multifunDialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
            @Override
            public void OnComfirm(MultifunDialog dialog, String input, String tag) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("value", input);
                onActivityResultForTitle(Constants.REQUESTCODE_FOR_MESSAGE_DIALOG, Activity.RESULT_OK, intent);
            }
        });
        multifunDialog.showTextDialog("添加标题", titleStr);
        multifunDialog.setMaxLength(30);
    }

    /*模拟点击*/
    private void setSimulateClick() {
        long downTime = SystemClock.uptimeMillis();
        MotionEvent motionEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, mPostEditText.getLeft() + 5, mPostEditText.getTop() + 5, 0);
        downTime += 1000;

        MotionEvent motionEvent1 = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, mPostEditText.getLeft() + 5, mPostEditText.getTop() + 5, 0);
        mPostEditText.onTouchEvent(motionEvent);
        mPostEditText.onTouchEvent(motionEvent1);
        motionEvent.recycle();
        motionEvent1.recycle();
    }

    /**
     * Dispatches only an ACTION_DOWN, with an event time 100 ms after its down time, at 5 px
     * inside the editor's corner.
     */
    private void sendLongTouchEvent() {
        long downTime = SystemClock.uptimeMillis();
        mPostEditText.requestFocus();
        mPostEditText.dispatchTouchEvent(
                MotionEvent.obtain(
                        downTime,
                        downTime + 100,
                        MotionEvent.ACTION_DOWN,
                        mPostEditText.getLeft() + 5,
                        mPostEditText.getTop() + 5,
                        0));
    }

    /**
     * 建立表情
     */
    private void buildExpression(boolean b) {
        Expression expression = new Expression(b, this);
        List<ImageButton> imgs = new ArrayList<>();
        for (int i = 0; i < expression.expressions.size(); i++) {
            ImageButton imageButton = new ImageButton(this);
            imageButton.setBackgroundResource(R.drawable.btn_linearlayoutbg);
            imageButton.setImageResource(expression.expressions.get(i).id);
            imageButton.setTag(expression.expressions.get(i).text);
            imageButton.setContentDescription(expression.expressions.get(i).id + "");
            imageButton.setOnClickListener(new OnClickListenerExpressions());


            imgs.add(imageButton);
        }
        expressions = imgs;

        mViewPagerAdapterExt.setViewType(mViewPagerAdapterExt.VIEW_TYPE_EXPRESSION);
        mViewPagerAdapterExt.notifyDataSetChanged();
        updateViewPagerProgressbox();
    }

    /**
     * Rebuilds the page dots as 20 px images with 10 px side margins, with the first one
     * highlighted. One page or none gets no dots. finishUpdate moves the highlight.
     */
    private void updateViewPagerProgressbox() {
        LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(20, 20);
        img_params.leftMargin = 10;
        img_params.rightMargin = 10;
        progressbox.removeAllViews();

        int pagecount = mViewPagerAdapterExt.getCount();
        if (pagecount <= 1) {
            return;
        }
        for (int i = 0; i < pagecount; i++) {
            ImageView imageView = new ImageView(this);
            if (i == 0) {
                imageView.setImageResource(R.drawable.point1);
            } else {
                imageView.setImageResource(R.drawable.point2);
            }
            progressbox.addView(imageView, img_params);
        }
    }

    /**
     * Parses "parm". A missing or unparseable value gives false, and initData then ends the
     * screen.
     */
    protected boolean getIniData() {
        parm = this.getIntent().getStringExtra("parm");
        parmJson = Serializer.DeserializeObject(parm);
        return (parmJson != null);
    }

    /**
     * Topics are offered for new diary entries (category 10), and for new category 4 posts with a
     * positive "mid", role above 2 and no preset topic.
     */
    protected boolean getTopicBtnVisible() {
        if (isEdit) {
            return false;
        }
        if (category == 10) {
            return true;
        }

        return (category == 4
                && isAllowAction()
                && getUsersInfoUtil().getMember().role > 2
                && topicid == 0);
    }

    /**
     * Shows cached topics at once, then fetches fresh ones. The response is cached only on
     * success, and the list and button are updated in onPostExecute. The list field is filled in
     * run, which runs before onPostExecute.
     */
    protected void loadToicData() {
        if (!getTopicBtnVisible()) {
            return;
        }
        loadLocalData();
        new OAHttpTask() {

            TopicList list;

            @Override
            public OAHttpTaskParam run() {

                // Category 4 uses the team endpoint and cache key. Every other category uses the
                // personal endpoint and a key built from the user's uid.
                String localUrl = category == 4 ? WeiboStatusPop.getSaveKey() : UIHelper.getUsersInfoUtil().getUserInfo().uid + "_jishitopiclist";
                String action = category == 4 ? "statuses/gettopic" : "person/gettopic";

                RequestParams params = new RequestParams();
                if (category == 4) {
                    params.add("teamid", UIHelper.getUsersInfoUtil().getTeam().tid);
                }

                String json = MiniOAAPI.startRequestString(action, params);
                if (StringUtils.IsNullOrEmpty(json)) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                list = com.alibaba.fastjson.JSON.parseObject(json, TopicList.class);
                OAHttpTaskParam oaHttpTaskParam = OAHttpTaskParam.get(list);
                if (oaHttpTaskParam.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    DbHelper.setValue(mContext, localUrl, json);
                }
                return oaHttpTaskParam;
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam oaHttpTaskParam = (OAHttpTaskParam) result;
                if (oaHttpTaskParam.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    mTopicList = list.list;
                    topicButton.setVisibility(mTopicList.size() == 0 ? View.GONE : View.VISIBLE);
                }
            }
        }.exec();
    }

    /**
     * Reads the same cache key as loadToicData. An empty cache leaves the list and the button
     * unchanged.
     */
    protected void loadLocalData() {
        String localUrl = category == 4 ? WeiboStatusPop.getSaveKey() : UIHelper.getUsersInfoUtil().getUserInfo().uid + "_jishitopiclist";
        String local = DbHelper.getValue(this, localUrl, "");
        if (StringUtils.IsNullOrEmpty(local)) {
            return;
        }
        TopicList localList = com.alibaba.fastjson.JSON.parseObject(local, TopicList.class);
        mTopicList = localList.list;
        topicButton.setVisibility(mTopicList.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void OnBack(View v) {
        onLeftBackClick();
    }

    /**
     * Asks whether to keep a draft only when getSaveTipEnable is true; otherwise it closes
     * straight away.
     */
    @Override
    public void onLeftBackClick() {
        if (getSaveTipEnable()) {
            new AlertDialog.Builder(this).setTitle("确认").setMessage("是否保存为草稿？")
                    .setPositiveButton("是", new OnClickListenerYes()).setNegativeButton("否", new OnClickListenerNo()).show();
        } else {
            HideKeyboard();
            finish();
        }
    }

    public void HideKeyboard() {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPostEditText.getWindowToken(), 0);
    }

    /**
     * Shows the keyboard for the editor through showSoftInput and toggleSoftInput, both with
     * SHOW_FORCED.
     */
    public void showKeybord() {

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(mPostEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Rebuilds editable text from stored content: runs of "[name]" whose name matches a loaded
     * expression tag become a centred image span, anything else is appended as plain text.
     * Requires buildExpression to have filled expressions first, or getImageButtonByString fails
     * on a null list. A '[' with no closing ']' is appended as plain text, e.g. "ab[cd" appends
     * "ab[cd".
     * Always returns null; callers rely on the side effect on editText.
     */
    protected CharSequence changExpressionString(EditText editText, String str) {

        // Trace for "a[b[c]": "a" is appended, the second "[" appends "[b[" and leaves bracket
        // mode, then "c" and "]" are appended as plain text. So "[c]" stays text even when "c" is
        // an expression tag.
        char[] chars = str.toCharArray();
        boolean start = false;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            if (!start) {
                if (chars[i] == '[') {
                    start = true;
                } else {
                    editText.append(String.valueOf(chars[i]));
                }
            } else {
                if (chars[i] != ']' && chars[i] != '[') {
                    sb.append(chars[i]);
                } else {
                    //处理错误dd[dd[dd]
                    if (chars[i] == '[') {
                        editText.append("[" + sb + "[");
                        sb = new StringBuffer();
                    } else {
                        ImageButton imageButton = getImageButtonByString(sb.toString());
                        if (imageButton != null) {
                            int imgid = Integer.parseInt(imageButton.getContentDescription().toString());
                            Drawable drawable = getResources().getDrawable(imgid);
                            int size = (int) mPostEditText.getTextSize();
                            drawable.setBounds(0, 0, size, size);
                            CenterAlignImageSpan span = new CenterAlignImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                            SpannableString spannableString = new SpannableString("[" + imageButton.getTag().toString() + "]");
                            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editText.append(spannableString);
                        } else {
                            editText.append("[" + sb + "]");
                        }
                        sb = new StringBuffer();
                    }
                    start = false;
                }
            }
        }
        if (start)
            editText.append("[" + sb);

        // Updates the counter directly, because this runs during setup before the text watcher is
        // attached.
        textViewPost.setText(getContentStr().length() + "/" + maxLength);
        return null;
    }

    /**
     * Linear search over the current expression buttons, returning the first whose tag equals the
     * name, or null.
     */
    private ImageButton getImageButtonByString(String str) {
        for (int i = 0; i < expressions.size(); i++) {
            if (expressions.get(i).getTag().equals(str)) {
                return expressions.get(i);
            }
        }
        return null;
    }

    /**
     * Treats a missing value, "", "undefined" and "null" all as no picture.
     */
    protected boolean isPicNull(String name) {
        return !(parmJson.getString(name) != null && !parmJson.getString(name).equals("") && !parmJson.getString(name).equals("undefined") && !parmJson.getString(name).equals("null"));
    }

    /**
     * Takes the last path segment and drops the size suffixes "!600" and "!140", so
     * ".../abc.jpg!140" becomes "abc.jpg".
     */
    private String getUUIDname(String fileName) {
        String[] split = fileName.split("/");
        return split[split.length - 1].replace("!600", "").replace("!140", "");
    }

    /**
     * Builds the calendar at the date in the title, so callers set the title before calling it.
     * The window is then sized to wrap its content.
     */
    private void iniCalendarDialog() {

        try {

            calendarLinearLayout = new CalendarLinearLayout(this, new CalendarlayoutClickImp(), sdf.parse(textViewTitle.getText().toString()));
        } catch (ParseException e) {
            Log.e("onProgressViewUpdate", Log.getStackTraceString(e));
        }
        mDialog.setContentView(calendarLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        Window w = mDialog.getWindow();
        w.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Returns the cached copy, the MD5 of the URL with ".wg" under the cache folder, when it
     * exists. Otherwise it returns the URL itself.
     */
    public String getReadPath(String url) {
        String path = url;
        String filename = StringUtils.stringToMD5(url);
        String dicPath = StringUtils.getSDPath();

        if (dicPath != "") {
            String filePath = dicPath + "/weiguan/Cache";
            String pathNew = filePath + "/" + filename + ".wg";
            File file = new File(pathNew);
            if (file.exists()) {
                path = pathNew;
            }
        }

        return path;
    }

    /**
     * 标题框效用
     */
    protected void onActivityResultForTitle(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case Constants.REQUESTCODE_FOR_MESSAGE_DIALOG:
                String value = intent.getStringExtra("value");
                if (StringUtils.IsNullOrEmpty(value)) {
                    titleStr = "";
                    setTitleText(FuncUtil.isKeFuTeamOfCurrentTeam() ? "提问" : "发帖");
                } else {
                    titleStr = value;
                    setTitleText(StringUtils.BothSides(value, 10));
                }
                break;
        }
    }

    /**
     * Replaces the whole video selection with the picker's result and loads a full-screen
     * thumbnail for each item through its MediaStore id. A result without extras clears the
     * selection.
     */
    protected void onActivityResultForVideo(int requestCode, int resultCode, Intent intent) {
        if (requestCode != POST_2_Video)
            return;

        ArrayList<LoadedImage> view_video = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            view_video = extras.getParcelableArrayList("img");
            if (view_video != null) {
                ContentResolver cr = this.getContentResolver();
                for (LoadedImage video_item : view_video) {
                    //视频
                    Bitmap videoBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, video_item.getID(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND, null);
                    video_item.setBitmap(videoBitmap);
                }
            }
            videoInfos = view_video;
        } else {
            videoInfos = null;
        }

        fillVideo();
    }

    protected int getVideoCount() {
        return videoInfos == null ? 0 : videoInfos.size();
    }

    /**
     * Appends each video path followed by a comma, for the viewer's "pic" extra.
     */
    private String getVideosStr() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < getVideoCount(); i++) {

            sb.append(videoInfos.get(i).getPicPath());
            if (i != getVideoCount()) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    /**
     * Rebuilds the video grid from videoInfos and hides its outer frame when there are no videos.
     * Each cell shows the thumbnail and tip and opens the viewer with its index.
     */
    protected void fillVideo() {
        findViewById(R.id.videoSelectLinearLayoutOut).setVisibility(
                getVideoCount() > 0 ? View.VISIBLE : View.GONE);
        GridLayout viewById = (GridLayout) findViewById(R.id.videoSelectLinearLayout);
        viewById.removeAllViews();
        for (int i = 0; i < getVideoCount(); i++) {

            RelativeLayout layout = (RelativeLayout) this.mInflater.inflate(R.layout.item_imgselect_bt, null, false);
            ImageView v_img = (ImageView) layout.findViewById(R.id.img);
            v_img.setImageBitmap(videoInfos.get(i).getBitmap());

            final int pos = i;
            v_img.setOnClickListener(view -> {
                Intent intent = new Intent(PostActivity.this, ImageSelectActivity.class);
                intent.putExtra("select", pos);
                intent.putExtra("pic", getVideosStr());
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("img", videoInfos);
                intent.putExtras(bundle);
                HideKeyboard();
                startActivityForResult(intent, VIDEO_SEE);
            });


            v_img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            v_img.setTag(i);

            GridLayout.LayoutParams imgparam = new GridLayout.LayoutParams();
            imgparam.width = (w - 40) / imgListViewCount;
            imgparam.height = (w - 40) / imgListViewCount;
            TextView tip = (TextView) layout.findViewById(R.id.tip);
            tip.setVisibility(View.VISIBLE);
            tip.setText(videoInfos.get(i).getTip());

            viewById.addView(layout, imgparam);
        }
    }

	/**
	 * The picker returns the whole local selection, so cells are reconciled with it. Local cells
	 * missing from the result are removed, and paths already shown are taken out of the list, so
	 * only new ones are added. Server cells (editFlag) are never touched. For example, cells [a,
	 * b] with a result [b, c] remove a, keep b and add c.
	 */
	protected void onActivityResultForImage(int requestCode, int resultCode, Intent data) {
		if (requestCode != POST_2_IMG)
			return;

		picPathList = new ArrayList<String>();
		String viewPath = null;
		int photoType = data.getIntExtra("type", SELECT_PIC_BY_PICK_PHOTO);
		switch (photoType) {
			case SELECT_PIC_BY_TACK_PHOTO:
				picPathList = data.getStringArrayListExtra("path");
				break;
			case SELECT_PIC_BY_PICK_PHOTO:
				picPathList = data.getStringArrayListExtra("path");
				break;
			case SELECT_PIC_BY_WEIGUAN_PHOTO:
				viewPath = data.getStringExtra("path");
				break;
		}
		// The single-path photo type inserts the path into the text instead of adding a cell.
		if (viewPath != null) {
			mPostEditText.append(viewPath);
		} else {
			if (picPathList.size() > 0) {
				imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);

				//循环看有没有被删除的图片
				for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++) {
					boolean flag = false;
					final String path = ((ViewGroup) imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getTag().toString();
					//不是网络图片
					if (!path.equals(editFlag)) {
						for (int j = 0; j < picPathList.size(); j++) {
							if (path.equals(picPathList.get(j))) {
								picPathList.remove(j);
								j--;
								flag = true;
							}
						}
						if (!flag) {
							//删除ImageLayout
							imgSelectLinearLayout.removeViewAt(i);
							i--;
						}
					}
				}
				fillImage(picPathList);
				//保存到草稿
				saveDraft();
			} else {
				// An empty result only makes the grid's visibility match the remaining cell count.
				int count = getImageTotalCount();
				imgSelectLinearLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the keyboard again on every return, cancelled ones included, unless a panel is open.
	 * The @ result is inserted at the cursor, and image and video results are checked by their own
	 * handlers.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!mIsShowExpression && !mIsShowMoreLayout) {
			showKeybord();
		}
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == POST_2_AT) {
			String atnames = data.getStringExtra("str");
			int position = mPostEditText.getSelectionStart();
			mPostEditText.getText().insert(position, atnames);
			return;
		}
		//选择图片
		onActivityResultForImage(requestCode, resultCode, data);
		//选择视频
		onActivityResultForVideo(requestCode, resultCode, data);

		//图片浏览
		//删除图片
		if (requestCode == IMG_SEE) {
			String deletePosition = data.getStringExtra("deletePosition");
			String[] positions = deletePosition.split(",");
			for (int i = 0; i < positions.length; i++) {
				for (int j = 0; j < imgSelectLinearLayout.getChildCount(); j++) {
					if (imgSelectLinearLayout.getChildAt(j).getTag().toString().equals(positions[i])) {
						imgSelectLinearLayout.removeViewAt(j);
						break;
					}
				}
			}

			if (imgSelectLinearLayout.getChildCount() == 0) {
				imgSelectLinearLayoutOut.setVisibility(View.GONE);
			}
			return;
		}
		// Removes the first video whose path matches each listed entry, then redraws the video
		// grid.
		if (requestCode == VIDEO_SEE) {
			String deletePosition = data.getStringExtra("deletePosition");
			String[] positions = deletePosition.split(",");
			for (int i = 0; i < positions.length; i++) {
				for (int j = 0; j < getVideoCount(); j++) {
					if (videoInfos.get(j).getPicPath().equals(positions[i])) {
						videoInfos.remove(j);
						break;
					}
				}
			}
			//填充视频
			fillVideo();
			return;
		}
		if (requestCode == DEPART_CHOOSE) {
			String name = data.getStringExtra("name");
			int id = data.getIntExtra("id", currentDepart);
			String configParam = data.getStringExtra("config");
			setDepart(name, id, configParam);
			return;
		}

		//标题和分类
		onActivityResultForTitle(requestCode, resultCode, data);

		// Joins all chosen replies, each followed by a newline, below the current text. Images
		// come from the first reply that has any, and only if the post had no images: with a first
		// reply without images and a second with two, the second's two are used.
		if (requestCode == Constants.REQUESTCODE_FOR_QUICK_REPLY) {
			ArrayList<QuickReplay> quicks = (ArrayList<QuickReplay>) data.getSerializableExtra("value");
			List<String> imgpaths = new ArrayList<String>();
			String content = "";

			int nowImgCount = getImageTotalCount();
			for (QuickReplay qr : quicks) {
				content += qr.content;
				content += "\n";

				//如果原来是没图时 才用快捷回复的图片（同时第1条有效 第2条无效）
				if (nowImgCount == 0 && imgpaths.size() == 0) {
					imgpaths = qr.getImagePath();
				}
			}
			if (!content.isEmpty()) {
				String oldcontent = getContentStr();
				oldcontent = oldcontent + (StringUtils.IsNullOrEmpty(oldcontent) ? "" : "\n") + content;
				mPostEditText.setText(oldcontent);
				mPostEditText.setSelection(oldcontent.length());
			}
			if (imgpaths.size() > 0) {
				fillImage(imgpaths);
			}

			saveDraft();
		} else if (requestCode == Constants.REQUESTCODE_FOR_EDIT_VOTE) {
			handleVoteResult(data);
		} else if (requestCode == Constants.REQUESTCODE_FOR_ACCOUNT) {

			// Replaces the account rows with the returned list, creating the list on first use.
			if (this.mRecordAccountList != null)
				this.mRecordAccountList.clear();
			else
				this.mRecordAccountList = new ArrayList<RecordAccountModel>();

			this.mRecordAccountList.addAll((List<RecordAccountModel>) data.getSerializableExtra("RecordAccountModelList"));
		} else if (requestCode == Constants.REQUEST_CODE_LIFEALL) {
			// A missing "cancel" counts as cancelled, so a result without that extra closes the
			// screen. A null item closes it as well.
			if (data.getBooleanExtra("cancel", true)) {
				FuncUtil.hideSoftInput(mPostEditText);
				finish();
				return;
			}
			CalenderItemBaseInfo mLifeData = (CalenderItemBaseInfo) data.getSerializableExtra("value");
			if (mLifeData == null) {
				FuncUtil.hideSoftInput(mPostEditText);
				finish();
			} else {
				setLifeData(mLifeData);
			}
		} else if (requestCode == Constants.REQUEST_CODE_ADD_TOPIC) {
			String name = data.getStringExtra("value");
			onSaveTopic(name);
		} else if (requestCode == Constants.REQUESTCODE_FOR_B52GROUPTASKPOOL) {
			mTaskPoolID = (B52GroupItem) data.getSerializableExtra("item");
			String content = mTaskPoolID.content;
			mPostEditText.setText(content);
			mPostEditText.setSelection(content.length());
			if (mTaskPoolID.getOrgImages().size() > 0) {
				fillImage(mTaskPoolID.getOrgImages());
			}
			saveDraft();
		}
	}

	/**
	 * Creates a topic: category 10 calls the personal endpoint, other categories call AddTopic for
	 * the team and member. On success the new topic is appended, selected and shown as the title.
	 */
	private void onSaveTopic(final String name) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				JSON rqd = null;
				if (category == 10) {
					RequestParams params = new RequestParams();
					params.add("name", name);
					rqd = MiniOAAPI.startRequest("person/addtopic", params);
				} else {
					rqd = MiniOAAPI.AddTopic(getUsersInfoUtil().getTeam().tid, getUsersInfoUtil().getMember().mid, name, 0);
				}
				return OAHttpTaskParam.get(rqd);
			}

		}.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
			@Override
			public void OnStart() {
				UIHelper.ToastMessage(PostActivity.this, "正在保存...");
			}

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(PostActivity.this, param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				UIHelper.ToastMessage(PostActivity.this, "保存成功");
				Topic item = new Topic();
				item.id = param.data.getInt("id");
				item.name = name;
				mTopicList.add(item);
				topicid = item.id;
				topicname = item.name;
				setTitleText(topicname);
				mViewPagerAdapterExt.notifyDataSetChanged();
			}
		}).exec();
	}

	/**
	 * Stores the open flag, the stop time and the options. An empty option list hides the preview.
	 */
	private void handleVoteResult(Intent data) {
		mVoteOpenResult = data.getIntExtra("open", 1);
		mVoteStopTime = data.getLongExtra("date", 0);
		mVoteList = data.getStringArrayListExtra("list");
		mVoteAdapter.notifyDataSetChanged();
		if (mVoteList.size() == 0) {
			mVoteView.setVisibility(View.GONE);
		} else {
			mVoteView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Drops draft images whose thumbnail can no longer be loaded before filling the grid; the i--
	 * keeps the loop index right after a removal, so [a, b, c] with b gone becomes [a, c].
	 */
	protected void fillCotent(Draft draft) {
		changExpressionString(mPostEditText, draft.text);
		//画面显示之前预处理
		if (draft.picList.size() > 0) {
			for (int i = 0; i < draft.picList.size(); i++) {
				if (ImageUtils.loadImgThumbnail(draft.picList.get(i), 100, 100) == null) {
					draft.picList.remove(i);
					i--;
				}
			}
			if (draft.picList.size() > 0) {
				imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);
				//填充图片
				fillImage(draft.picList);
			}
		}
	}

	protected void fillImage(List<String> imgs) {
		if (imgs.size() > 0) {
			imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);
		}
		int width = w;
		int childCount = imgSelectLinearLayout.getChildCount();
		int j = 0;
		for (int i = 0; i < (imgCount - childCount); i++, j++) {
			RelativeLayout ll = (RelativeLayout) mInflater.inflate(R.layout.item_imgselect_bt, null, false);
			if (j < imgs.size()) {
				ImageView img = (ImageView) ll.findViewById(R.id.img);
				img.setOnClickListener(new OnClickListenerImgSee());
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (imgs.get(j).contains("http://") || imgs.get(j).contains("https://")) {
					img.setTag(editFlag);
					img.setContentDescription(imgs.get(j));
					imageLoader.displayImage(imgs.get(j), img, mOptions);
				} else {
					img.setTag(imgs.get(j));
					imageLoader.displayImage("file://" + imgs.get(j), img, mOptions);
				}
				ll.setTag(imgs.get(j));
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				params.width = (width - 40) / imgListViewCount;
				params.height = (width - 40) / imgListViewCount;

				imgSelectLinearLayout.addView(ll, params);
			}
		}
	}

	protected int getImageTotalCount() {
		return imgSelectLinearLayout.getChildCount();
	}

	/**
	 * Counts the cells that hold server images. chooseImageAction subtracts it, so 3 server images
	 * with a limit of 9 let the picker select 6.
	 */
	protected int getEditCount() {
		int count = 0;
		for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++) {
			View view = imgSelectLinearLayout.getChildAt(i);
			if (view instanceof RelativeLayout) {
				if (((RelativeLayout) view).getChildAt(0).getTag().equals(editFlag))
					count++;
			}
		}
		return count;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * While the keyboard is hidden, the bottom bar gets padding equal to the status bar height;
	 * while it is shown, the padding is removed.
	 */
	private void setScrollViewPostHeight(boolean isShow) {
		if (isShow) {
			mBottomLayout.setPadding(0, 0, 0, 0);
		} else {
			int status_height = ScreenUtils.getStatusBarHeight(mContext);
			mBottomLayout.setPadding(0, 0, 0, status_height);
		}
	}

	/**
	 * Inserts at the cursor, or appends when the cursor is outside the text, then resets the text
	 * and puts the cursor after the inserted span.
	 */
	private void insertImgToEditText(SpannableString ss) {
		int index = mPostEditText.getSelectionStart();
		Editable et = mPostEditText.getText();
		if (index >= 0 && index < et.length()) {
			et.insert(index, ss);
		} else {
			et.append(ss);
		}
		mPostEditText.setText(et);
		mPostEditText.setSelection(index + ss.length());
	}

	/**
	 * Refuses when the grid is full. Otherwise it closes the keyboard and opens the picker with
	 * the remaining allowance and the current local paths.
	 */
	protected void chooseImageAction() {
		if (imgSelectLinearLayout.getChildCount() >= imgCount) {
			UIHelper.ToastMessage(this, "不能选取更多图片");
			return;
		}
		KeyBoardUtils.closeKeybord(mPostEditText, mContext);
		Intent intent = new Intent(this, PhotosWallActivity.class);
		intent.putExtra("addCustomGallery", true);
		intent.putExtra("maxCount", imgCount - getEditCount());
		intent.putStringArrayListExtra("picPathList", getChoosePicPath());

		startActivityForResult(intent, POST_2_IMG);
	}

	/**
	 * Returns the inner tags of local image cells only, skipping null tags and the "edit" marker
	 * used for server images.
	 */
	protected ArrayList<String> getChoosePicPath() {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++) {
			if (imgSelectLinearLayout.getChildAt(i) instanceof RelativeLayout) {
				if (((RelativeLayout) imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getTag() == null)
					continue;
				paths.add((String) ((RelativeLayout) imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getTag());
			}
		}
		ArrayList<String> ret = new ArrayList<String>();
		for (int i = 0; i < paths.size(); i++) {
			System.out.println(paths.get(i));
			if (!paths.get(i).equals("edit"))
				ret.add(paths.get(i));
		}
		return ret;
	}

	/**
	 * Edits have no draft. An explicit SAVE_DRAFT_KEY extra wins; otherwise a positive category is
	 * used as its own key, so category 10 saves under "10", and category 0 gets "" and no draft.
	 */
	protected String getSaveDraftKey() {
		if (isEdit)
			return "";
		if (mSavDraftKey != null)
			return mSavDraftKey;
		String key = getIntent().getStringExtra(SAVE_DRAFT_KEY);
		if (!StringUtils.IsNullOrEmpty(key)) {
			mSavDraftKey = key;
			return key;
		}
		if (category > 0) {
			mSavDraftKey = String.valueOf(category);
		} else {
			mSavDraftKey = "";
		}
		return mSavDraftKey;
	}

	/**
	 * Stores the text and each cell's inner tag, which is a local path or, for server images, the
	 * editFlag marker.
	 */
	protected void saveDraft() {
		String draftKey = getSaveDraftKey();
		if (StringUtils.IsNullOrEmpty(draftKey))
			return;
		List<String> objs = new ArrayList<>();
		for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++) {
			String path = ((RelativeLayout) imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getTag().toString();
			objs.add(path);
		}
		DbHelper.insertOrUpdateDraft(this, draftKey, getContentStr(), objs);
	}

	/**
	 * A prompt is worth showing only for a non-edit with a draft key and some text or at least one
	 * image cell.
	 */
	protected boolean getSaveTipEnable() {
		String content = getContentStr();
		int count = imgSelectLinearLayout.getChildCount();
		String key = getSaveDraftKey();
		return !(isEdit || StringUtils.IsNullOrEmpty(key) || (content.isEmpty() && count == 0));
	}

	protected void delDraft() {
		String key = getSaveDraftKey();
		if (key.isEmpty())
			return;
		DbHelper.deleteDraft(this, getSaveDraftKey());
	}

	protected String getProductVer() {
		if (mProductVerET.getVisibility() != View.VISIBLE)
			return "";
		return mProductVerET.getText().toString();
	}

	protected String getProductName() {
		if (mProductNameTV.getVisibility() != View.VISIBLE)
			return "";
		return mProductNameTV.getText().toString();
	}

	/**
	 * Checks in this order: product chosen, version entered, text not empty. An edit that will be
	 * posted as a reply asks for confirmation. Teams with cfg_disablemodifybbs 1 confirm new posts
	 * and replies to category 4; a role of 2 or below changes the wording. Anything else saves at
	 * once.
	 */
	protected void onClickSaveBtn() {
		if (mProductLayout.getVisibility() == View.VISIBLE && StringUtils.IsNullOrEmpty(getProductName())) {
			UIHelper.ToastMessage(this, "请选择使用产品");
			return;
		}
		if (mProductVerET.getVisibility() == View.VISIBLE && StringUtils.IsNullOrEmpty(getProductVer())) {
			UIHelper.ToastMessage(this, "请输入正确的版本号");
			return;
		}
		if (getContentStr().equals("")) {
			UIHelper.ToastMessage(this, "内容不能为空");
			return;
		}
		if (isEdit2Reply()) {
			showSaveTipPop("确定保存", "编辑后的帖子将以新评论的方式显示");
			return;
		}
		boolean isTip = isAllowAction() && !isEdit &&
				getUsersInfoUtil().getTeam().cfg_disablemodifybbs == 1 &&
				((category == 0 && parentCategory == 4) || category == 4);
		if (isTip) {
			boolean isOwer = getUsersInfoUtil().getMember().role <= 2;

			String message = !isOwer ? "此群发帖后不可修改，确定继续" : "此群发帖后不可删改，确定继续";
			String title = "确定发帖";
			if (category == 0) {
				title = "确定回复";
				message = !isOwer ? "此群回复后不可修改，确定继续" : "此群回复后不可删改，确定继续";
			}
			showSaveTipPop(title, message);
		} else {
			onSave();
		}
	}

	/**
	 * Resets mConfirmSend before each dialog. The dismiss listener starts onSave only after a
	 * confirm, so closing the dialog any other way does nothing.
	 */
	private void showSaveTipPop(String title, String message) {
		mConfirmSend = false;
		final GraspAlertDialog dialog = new GraspAlertDialog(this);
		dialog.setOnDismissListener(di -> {
			if (mConfirmSend)
				onSave();
		});
		dialog.showWaringDialog(title, message, new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				mConfirmSend = true;
				dialog.hideDialog();
			}
		});
	}

	/**
	 * The progress dialog cannot be cancelled, so the screen stays blocked until AsyncTaskPost's
	 * final update dismisses it or finishes the screen.
	 */
	protected void onSave() {
		mSaveDialog = new ProgressDialog(this);
		mSaveDialog.setTitle("请稍候");
		mSaveDialog.setMessage("正在提交,请稍后...");
		mSaveDialog.setCancelable(false);
		if (getContentStr().equals("")) {
			UIHelper.ToastMessage(this, "内容不能为空");
			return;
		}
		mSaveDialog.show();
		new AsyncTaskPost().execute();
	}

	/**
	 * True only when parm holds a positive "mid", with "0" as the default. A value that is not a
	 * number makes parseInt throw.
	 */
	private boolean isAllowAction() {
		if (this.parmJson == null)
			return false;
		else {
			int mid = Integer.parseInt(this.parmJson.getString("mid", "0").toString());
			return mid > 0;
		}
	}

	private int getTid() {
		return parmJson == null ? 0 : Integer.parseInt(parmJson.getString("tid", "0"));
	}

	private int getPid() {
		return parmJson == null ? 0 : Integer.parseInt(parmJson.getString("pid", "0"));
	}

    private int getWeiBoStyle() {
        return parmJson.getInt("style", 0);
    }

    @Override
    protected void initSystemBar(View view) {
    }

    /**
     * Uses the "mid" from parm when positive, otherwise the current user's mid for the target tid
     * from FuncUtil.
     */
    protected int getMid(boolean isComment) {
        int mid = Integer.parseInt(parmJson.getString("mid", "0").toString());
        if (mid > 0) {
            return mid;
        }
        return FuncUtil.getCurrentUserMidByTid(getTid(), isComment);
    }

    /**
     * A fixed list of six wheel types in position order. Unknown positions fall back to Health.
     */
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

    /**
     * True when editing a category 4 post in this team type as a member with role below 3. Such an
     * edit is sent as a new reply instead of an update.
     */
    private boolean isEdit2Reply() {
        return FuncUtil.isKeFuTeamOfCurrentTeam() && category == 4 && isEdit && getUsersInfoUtil().getMember().role < 3;
    }

    /**
     * SCREEN_BIG (keyboard hidden) keeps only the panels the user asked for, hides the cursor and
     * adds bottom padding. SCREEN_SMALL (keyboard shown) closes both panels and removes the
     * padding. The first SCREEN_SMALL sets both panel heights once.
     */
    class InputHandler extends Handler {
        boolean mesure = false;

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == SCREEN_BIG) {
                if (mOnKeyBordShowListener != null) {
                    mOnKeyBordShowListener.onKeyBordHide();
                }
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
                mIsShowExpression = false;
                linearLayoutExpression.setVisibility(View.GONE);

                mIsShowMoreLayout = false;
                mMoreLayout.setVisibility(View.GONE);

                if (mOnKeyBordShowListener != null) {
                    mOnKeyBordShowListener.onKeyBordShow();
                }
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

    @Override
    protected boolean transStatusBar() {
        return false;
    }

    /**
     * On down, a long-press runnable is posted for 300 ms later and the keyboard is shown. An up
     * that did not move and came within 300 ms posts a click and cancels the long press. Moving
     * more than 3 px cancels the long press. It returns false, so the scroll view still scrolls.
     */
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
                    // An up after movement, or after a long press cleared start, posts a click too
                    // and cancels any pending long press.
                    if (!isMoved() && start) {
                        long clickTime = Calendar.getInstance().getTimeInMillis();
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
            return false;
        }

        /**
         * Compares raw screen positions with the down point. Down at (100, 200) and now at (102,
         * 205) gives offsets 2 and 5, and 5 > 3 means moved.
         */
        private boolean isMoved() {
            int offsetX = Math.abs(mDownInScreenX - mCurrentInScreenX);
            int offsetY = Math.abs(mDownInScreenY - mCurrentInScreenY);
            Log.i("http", "offsetX: " + offsetX + " offsetY: " + offsetY);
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

    protected void setOnKeyBordShowListener(OnKeyBordShowListener onKeyBordShowListener) {
        this.mOnKeyBordShowListener = onKeyBordShowListener;
    }

    /**
     * Shows expressions (7 per row) or topics (3 per row) in pages of 3 rows. getCount is
     * ceil(items / (3 × per row)): 50 expressions give ceil(50 / 21) = 3 pages, and the last
     * starts at index 42 with 8 buttons and 13 blank cells. The row count in item_express must be
     * 3, or instantiateItem and getCount disagree.
     */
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

        /**
         * Empties each row before removing the page, because the expression buttons are shared. A
         * view that still has a parent cannot be added to the next page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            LinearLayout ll = (LinearLayout) object;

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

        /**
         * Highlights the dot of the current page each time the pager finishes an update.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            for (int i = 0; i < progressbox.getChildCount(); i++) {
                if (i != viewPagerExpression.getCurrentItem()) {
                    ((ImageView) progressbox.getChildAt(i)).setImageResource(R.drawable.point2);
                } else {
                    ((ImageView) progressbox.getChildAt(i)).setImageResource(R.drawable.point1);
                }
            }
            super.finishUpdate(container);
        }

        @Override
        public int getCount() {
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

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page, which a switch between
         * expressions and topics requires.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Back with something worth saving opens the draft prompt and consumes the key. Otherwise the
     * screen is finished and the event is passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        for (int i = 0; i < imgSelectLinearLayout.getChildCount(); i++) {
            if (imgSelectLinearLayout.getChildAt(i) instanceof RelativeLayout) {

            }
        }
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

        return super.onKeyUp(keyCode, event);
    }

    /**
     * A config of "1" shows the public icon and any other value the private one. The id is
     * remembered for category 2 posts.
     */
    private void setDepart(String txt, int departID, String ispublic) {
        int img = ispublic.equals("1") ? R.drawable.compose_public : R.drawable.compose_private;

        currentDepart = departID;
        departTV.setText(txt);
        departIcon.setImageResource(img);
    }

    /**
     * Copies the fields the caller reads from the server's "list" object. The first image keys
     * have no suffix and later ones end in their index, so a limit of 9 covers bmiddle_pic,
     * bmiddle_pic1 up to bmiddle_pic8. An image set is copied only when its bmiddle key is
     * present.
     */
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
        if (j.getJSON("member") != null) {
            rsJson.addString("truename", j.getJSON("member").getString("truename"));
            rsJson.addString("uid", j.getJSON("member").getString("uid"));
            rsJson.addString("avatar", j.getJSON("member").getString("avatar"));
            rsJson.addString("mid", j.getJSON("member").getString("mid"));

        }
    }

    /**
     * Returns the loaded names missing from the given list, joined by commas without a trailing
     * comma: picNameList [a, b, c] with list [b] gives "a,c".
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

    /**
     * Unregisters from EventBus and deletes the re-encoded upload copies left in the cache folder.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i) != null && fileList.get(i).exists()) {
                fileList.get(i).delete();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onTextPaste(Object obj, boolean isCopyStatuses) {
        onWGPaste(obj, isCopyStatuses);
    }

    /**
     * A copied post clears the clipboard, inserts its text and images, and puts it back on the
     * clipboard 1.2 s later. Any other object is only written to the clipboard as text. Draft
     * saving is paused and resumes after one second with a single save.
     */
    protected void onWGPaste(Object obj, boolean isCopyStatuses) {
        if (obj == null) return;
        mCanSaveDraft = false;
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (isCopyStatuses) {
            CopyContentModel model = (CopyContentModel) obj;
            cmb.setText("");
            changExpressionString(mPostEditText, model.copyContent.toString());

            String mCopyImages = model.copyImages;
            ArrayList<String> mPasteImageList = StringUtils.parseStringBySignToList(mCopyImages, ",");
            if (picPathList == null) {
                picPathList = new ArrayList<>();
            }
            picPathList.addAll(mPasteImageList);
            fillImage(mPasteImageList);
            mPostEditText.postDelayed(
                    () -> FuncUtil.copyStatuses2Clipboard(getContext(), model)
                    , 1200);
        } else {
            cmb.setText(obj.toString());
        }
        mPostEditText.postDelayed(() -> {
            mCanSaveDraft = true;
            saveDraft();
        }, 1000);
    }
	
	/**
	 * Shows the keyboard. In category 15 an empty editor is filled with its hint text, with the
	 * cursor at the end.
	 */
	public class OnClickPostEditTextLis implements OnClickListener{

		@Override
		public void onClick(View v) {
			showKeybord();
			if(category==15){
				if(getContentStr().length() ==0){
					 String str=mPostEditText.getHint().toString();
					mPostEditText.setText(str);
					mPostEditText.setSelection(str.length());
				}
			}
		}
	}
	
	/**
	 * Type 0 shows expressions and type 1 topics, and the add-topic row appears only for topics
	 * when FuncUtil.customTopicEnable is true. A closed panel opens with the keyboard hidden and
	 * is redrawn only when the type changed. An open panel closes when the same type is tapped, or
	 * switches to the other type.
	 */
	class OnClickListenerExpressionImageButton implements OnClickListener
	{
		int viewtype = 0;//表情类型
		public OnClickListenerExpressionImageButton(int viewtype){
			this.viewtype = viewtype;
		}
		@Override
		public void onClick(View v) 
		{
			int nowViewType = mViewPagerAdapterExt.getViewType();   //当前表情类型
			boolean isTopic = false;
			if(FuncUtil.customTopicEnable(getTid())){
				isTopic = true;
			}
			if(viewtype == mViewPagerAdapterExt.VIEW_TYPE_EXPRESSION || !isTopic){
				mAddTopicLayout.setVisibility(View.GONE);
			}else{
				mAddTopicLayout.setVisibility(View.VISIBLE);
			}
			boolean refreshFlag = false;//是否刷新表情列表
			if(linearLayoutExpression.getVisibility() == View.GONE)
			{
				mIsShowExpression = true;
				mIsShowMoreLayout = false;
				mMoreLayout.setVisibility(View.GONE);
				HideKeyboard();
				refreshFlag = true;
				if(!isShowOfKeyBord)
					linearLayoutExpression.setVisibility(View.VISIBLE);
				if(nowViewType == viewtype)
					refreshFlag = false;
			}
			else if(linearLayoutExpression.getVisibility() == View.VISIBLE)
			{
				if(nowViewType == viewtype)
				{
					mIsShowExpression = false;
					linearLayoutExpression.setVisibility(View.GONE);
				}
				else
				{
					refreshFlag = true;
				}
					
			}
			if(refreshFlag)
			{
				mViewPagerAdapterExt.setViewType(viewtype);
				mViewPagerAdapterExt.notifyDataSetChanged();
				
				updateViewPagerProgressbox();
			}
			
		}
	}
	
	/**
	 * Collects up to 9 quoted image URLs without the "!140" suffix. With only thumbnail_pic and
	 * thumbnail_pic2 present the list is "u0,u2". The list opens in the image viewer at the first
	 * image.
	 */
	class OnClickListenerReply implements OnClickListener{
		@Override
		public void onClick(View v) {
			String picurls ="";
			for(int i=0;i<9;i++){
				if(i==0){
					if(!isPicNull("thumbnail_pic"))
						picurls=parmJson.getString("thumbnail_pic").replace("!140", "");
				}else{
					if(!isPicNull("thumbnail_pic"+i))
						picurls=picurls+","+parmJson.getString("thumbnail_pic"+i).replace("!140", "");
				}
			}
			Intent intent = new Intent(PostActivity.this, ImageActivity.class); 
			intent.putExtra("select", 0);
			intent.putExtra("pic", picurls);
			startActivity(intent);
		}
	}
	
	/**
	 * Passes every cell's outer tag to the viewer, selecting the tapped one by matching its
	 * parent's tag, and waits for IMG_SEE with any deletions.
	 */
	class OnClickListenerImgSee implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			List<String> picUrls = new ArrayList<String>();
			int select = 0;
			for(int i=0;i<imgSelectLinearLayout.getChildCount();i++){
				picUrls.add(imgSelectLinearLayout.getChildAt(i).getTag().toString());
				if(imgSelectLinearLayout.getChildAt(i).getTag().toString().equals(((RelativeLayout)v.getParent()).getTag().toString()))
					select = i;
			}
			String picurls ="";
			for(int i=0;i<picUrls.size();i++)
			{
				if(i!=picUrls.size()-1)
					picurls+=picUrls.get(i)+",";
				else
					picurls+=picUrls.get(i);
			}
			HideKeyboard();
			Intent intent = new Intent(PostActivity.this, ImageSelectActivity.class); 
			intent.putExtra("select", select);
			intent.putExtra("pic", picurls);
			startActivityForResult(intent, IMG_SEE);
		}
	}
	/**
	 * In the background, downloads each existing image under thumbnail_pic, thumbnail_pic1 and so
	 * on, and records its file name. On the UI thread, it rebuilds the grid with one server cell
	 * per image, tagged with the URL without "!140".
	 */
	public class AsyncTaskPostEdit extends AsyncTask<Integer, Integer, String>{
		    @Override
		    protected String doInBackground(Integer... params) {
		    	for(int i=0;i<imgCount;i++){
					String picname = "thumbnail_pic";
					if(i!=0)
						picname +=i;
					if(!isPicNull(picname)){
						picNameList.add(getUUIDname(parmJson.getString(picname)));
						bitmapList.add(ImgUtil.urlToBitMapCache(parmJson.getString(picname),false,PostActivity.this));
					}
			     }
		    	publishProgress();
		        return null;
		    }
		    @Override
			protected void onProgressUpdate(Integer... progresses) {
		        	imgSelectLinearLayout.removeAllViews();
					for(int i=0;i<imgCount;i++){
						RelativeLayout tempLinearLayout = (RelativeLayout) mInflater.inflate(R.layout.item_imgselect_bt, null,false);
						if(i<bitmapList.size()){
							ImageView img = (ImageView)tempLinearLayout.findViewById(R.id.img);
							img.setImageBitmap(bitmapList.get(i));
							img.setOnClickListener(new OnClickListenerImgSee());
							img.setTag(editFlag);
							img.setContentDescription(picNameList.get(i));
							img.setScaleType(ImageView.ScaleType.CENTER_CROP);
							GridLayout.LayoutParams params = new GridLayout.LayoutParams();
							params.width = (w-40)/imgListViewCount;
							params.height = (w-40)/imgListViewCount;
							if(parmJson!=null){
								if(i==0)
									tempLinearLayout.setTag(parmJson.getString("thumbnail_pic").replace("!140", ""));
								else
									tempLinearLayout.setTag(parmJson.getString("thumbnail_pic"+i).replace("!140", ""));
							}
							imgSelectLinearLayout.addView(tempLinearLayout,params);
						}
						
					}
					loadOver = true;
		    }
	}
	
	/**
	 * Runs the whole save off the UI thread. Progress code 0 reports an image upload, 2 an image
	 * re-encode, 3 a video upload (with total and index), and 1 the final result. upNow and upAll
	 * hold the image counters.
	 */
	public class AsyncTaskPost extends AsyncTask<Integer, Integer, String> {
		int upAll, upNow;
		protected int mid = 0;
		protected JSON returnJson = null;
		protected List<String> editPicName;

		@Override
		protected String doInBackground(Integer... params) {
			mid = getMid(true);

			SimpleDateFormat sf1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINESE);
			SimpleDateFormat sf2 = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);

			// Re-encodes local images into fileList and collects the names of kept server images
			// before anything is uploaded.
			getChoosePic();
			try {
				// 上传视频
				String videos = uploadVideo();

				JSON json = new JSON();
				// 视频
				json.setValue("videos", videos);
				// Editing an existing reply is sent through the reply branch below, so the
				// category is forced to 0 here before any branch is chosen, in a local for this
				// save only: the field keeps its value, so saving again after a failure is still
				// an edit sent as a reply.
				boolean isEditReply = isEdit2Reply();
				int category = PostActivity.this.category;
				if (isEditReply) {
					category = 0;
				}

				// A reply takes "statusid" as its parent. An edit sent as a reply uses "pid", or
				// "statusid" when pid is 0, and drops the comment id.
				if (category == 0) {
					// 回复
					int pid = parmJson.getInt("statusid");
					int commentid = getIntent()
							.getIntExtra("commentid", 0);
					if (isEditReply) {
						if ((pid = parmJson
								.getInt("pid")) == 0) {
							pid = parmJson
									.getInt("statusid");
						}
						commentid = 0;
					}

					json.setValue("pid", pid);
					json.setValue("category", category);
					json.setValue("content", getContentStr());
					json.setValue("ip", "");
					json.setValue("address", "");
					json.setValue("title", "");
					json.setValue("eventdate", new Date());
					json.setValue("isprivate", isPrivate);
					json.setValue("isreplycomment", 0);
					json.setValue("commentid", commentid);
					json.setValue("commentcategory", 0);

					String rs = upLoadFile(fileList);

					// The upload result must name at least one file per local image: 3 files and
					// the result "a,b" give 2 < 3, which throws.
					if (fileList.size() > 0 && (rs.equals("") || rs.split(",").length < fileList.size()))
						throw new Exception("上传图片失败，请稍后再试！");

					json.setValue("filename", rs);

					returnJson = MiniOAAPI.CreateStatus(mid, json);
				}

				// Categories 4 and 11 share this block. goActivity "PostActivity" creates the post
				// together with jsondata (votes, accounts, task id); otherwise an edit updates it
				// with the kept server names.
				if (category == 4
						|| category == 11) {
					// 新发帖
					json.setValue("pid", 0);
					json.setValue("category", category);
					json.setValue("content", getContentStr());
					json.setValue("ip", "");
					json.setValue("address", "");
					json.setValue("topicid", topicid);

					if(category == 4)
					{
						json.setValue("fn_type", mFnType);
						json.setValue("title", getTitleStr());
						json.setValue("style", getWeiBoStyle());						
						// 产品签名信息
						json.setValue("product", getProductName());
						json.setValue("productver", getProductVer());
					}

					if (category == 11) {
						json.setValue("eventdate", (Date) view_head_img.getTag());
					} else {
						json.setValue("eventdate", new Date());
					}

					json.setValue("isprivate", isPrivate);
					json.setValue("isreplycomment", 0);
					json.setValue("commentid", 0);
					json.setValue("commentcategory", 0);

					if (parmJson.getString("goActivity").equals("PostActivity")) {

						String rs = upLoadFile(fileList);

						if (fileList.size() > 0 && (rs.equals("") || rs.split(",").length < fileList.size()))
							throw new Exception("上传图片失败，请稍后再试！");

						json.setValue("filename", rs);
						json.setValue("jsondata", getJsonDataStr());
						returnJson = MiniOAAPI.CreateStatus(mid, json);
					} else if (isEdit) {

						String rs = upLoadFile(fileList, editPicName);

						// In edit mode rs also carries the names of images already on the server,
						// so the count is checked against the local files plus the kept ones. For
						// example, 2 local files and 1 kept name produce "a,b,c", and 3 is at
						// least 3.
						if (fileList.size() > 0
								&& (rs.equals("") || rs.split(",").length < (fileList.size() + editPicName.size())))
							throw new Exception("上传图片失败，请稍后再试！");

						json.setValue("filename", rs);

						int id = Integer.parseInt(parmJson.getString("statusid"));
						returnJson = MiniOAAPI.UpdateStatus(mid, id, json, 1);
						returnJson.setValue("topicname", topicname);
						returnJson.setValue("fn_type", mFnType);
					}
				}

				// The note categories. A create chooses insertHarvestNote (3, 19) or insertnote
				// (10, 15), using the life item's id for category 15. An edit calls updatenote
				// with the stored date, or mEventDate for 10 and 19.
				if (category == 10
						|| category == 15
						|| category == 19
						|| category == 3) {
					if (parmJson.getString("goActivity").equals("PostActivity")) {

						String rs = upLoadFile(fileList);
						if (fileList.size() > 0 && (rs.equals("") || rs.split(",").length < fileList.size()))
							throw new Exception("上传图片失败，请稍后再试！");

						int lifewheeldata = 0;
						if (category == 15)
						{
							CalenderItemBaseInfo item = getLifeData();
							lifewheeldata = item.id;
						}
						Date date = mEventDate;
						
						String title = getTitleStr();
						if(category == 3)
						{
							StringUtils.IsNullOrEmpty(title);
						}
						
						if (category == 3 || category == 19) {
							returnJson = MiniOAAPI.insertHarvestNote(getUsersInfoUtil().getUserInfo().uid,
									getContentStr(), DateUtil.toShortDateString(date),
									rs, category, mLifeWheelType, title);

						} else {
							returnJson = MiniOAAPI.insertnote(getUsersInfoUtil().getUserInfo().uid,
									getContentStr(), DateUtil.toShortDateString(date),
									rs, lifewheeldata, topicid, title);
						}

					} else if (isEdit) {
						String rs = upLoadFile(fileList, editPicName);
						if (fileList.size() > 0
								&& (rs.equals("") || rs.split(",").length < (fileList.size() + editPicName.size())))
							throw new Exception("上传图片失败，请稍后再试！");

						String date = parmJson.getString("date");

						if (category == 10
								|| category == 19) {
							date = DateUtil.toShortDateString(mEventDate);
						}

						int notID = Integer.valueOf(parmJson.getString("statusid"));
						String title = getTitleStr();

						if(category == 3)
						{
							StringUtils.IsNullOrEmpty(title);
						}

						returnJson = MiniOAAPI.updatenote(notID, 1,
								getContentStr(), date, rs, mLifeWheelType, title);

						System.out.println("编辑记事:" + returnJson.getJsonObject());
					}
				}

				// The event time is the title's day plus the current time of day, parsed with sf1.
				// The title must therefore still be in sdf form.
				if (category == 2) {
					json.setValue("pid", 0);
					json.setValue("category", category);
					json.setValue("content", getContentStr());
					json.setValue("ip", "");
					json.setValue("address", "");
					json.setValue("title", "");
					json.setValue("eventdate", sf1.parse(textViewTitle.getText()
							.toString()
							+ " "
							+ sf2.format(new Date())));

					json.setValue("isprivate", isPrivate);
					json.setValue("isreplycomment", 0);
					json.setValue("commentid", 0);
					json.setValue("commentcategory", 0);

					if (parmJson.getString("goActivity").equals(
							"DailyActivity")) {
						String rs = upLoadFile(fileList);
						if (fileList.size() > 0 && (rs.equals("") || rs.split(",").length < fileList.size()))
							throw new Exception("上传图片失败，请稍后再试！");

						json.setValue("filename", rs);
						json.setValue("did", currentDepart);
						returnJson = MiniOAAPI.CreateStatus(mid, json);
					} else if (parmJson.getString("goActivity").equals(
							"DailyActivityEdit")) {

						String rs = upLoadFile(fileList, editPicName);
						if (fileList.size() > 0
								&& (rs.equals("") || rs.split(",").length < (fileList.size() + editPicName.size())))
							throw new Exception("上传图片失败，请稍后再试！");

						json.setValue("filename", rs);

						int id = Integer.parseInt(parmJson.getString("statusid")
								.toString());
						returnJson = MiniOAAPI.UpdateStatus(mid, id, json, 1);
					}
				}

				// A new to-do posts the title date with the default duration. An edit with the end
				// box ticked sends the whole days since the title date plus one: a title date 50
				// hours back gives 50 / 24 = 2, then 3.
				if (category == 5) {
					if (parmJson.getString("goActivity").equals("TodoActivity")) {
						returnJson = MiniOAAPI.Schedule_Post(getTid(),
								getContentStr(), textViewTitle.getText()
								.toString(), duration, 1);
					} else if (parmJson.getString("goActivity").equals(
							"TodoActivityEdit")) {
						if (checkBoxPost.isChecked()) {
							Date nowDate = new Date();
							Date postDate = sf1.parse(textViewTitle.getText()
									.toString()
									+ " "
									+ sf2.format(new Date()));
							long diff = nowDate.getTime() - postDate.getTime();
							duration = (int) (diff / (1000 * 60 * 60 * 24)) + 1;
						}
						returnJson = MiniOAAPI.Schedule_Update(
								Integer.parseInt(parmJson.getString("sid")),
								getContentStr(), textViewTitle.getText()
								.toString(), duration, 1);
					}
				}

				// Note categories flag a non-zero "error" as failure. Edits rebuild rsJson from
				// "list", a new category 15 entry returns the API JSON, and other new notes keep
				// the empty JSON. To-dos add "index" and "ordinal" from parm, and every other
				// category returns the API JSON as it is.
				rsJson = new JSON();
				if (category == 10
						|| category == 3
						|| category == 15
						|| category == 19) {
					if (returnJson.getInt("error") != 0)
						isNoNetwork = true;

					if (isEdit) {
						System.out.println(returnJson.getJSON("list")
								.getJsonObject());
						buildReturn(returnJson.getJSON("list"));
					}

					if (category == 15
							&& !isEdit) {
						rsJson = returnJson;
					}
				} else if (category == 5) {
					rsJson = returnJson;
					rsJson.addString("index", parmJson.getString("index"));
					rsJson.addString("ordinal", parmJson.getString("ordinal"));
				} else {
					rsJson = returnJson;
				}

			} catch (Exception e) {
                Log.i("提交API", "Exception: " + Log.getStackTraceString(e));
                isNoNetwork = true;
			}

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPostEditText.getWindowToken(), 0);

			// Code 1 hands the outcome to onProgressUpdate on the UI thread; onPostExecute only
			// hides the keyboard.
			this.publishProgress(1);

			return null;
		}

		/**
		 * On the final update: failure flags and a null result show toasts and keep the screen
		 * open. A non-empty "error" is shown for 5 seconds. Success deletes the draft, returns the
		 * JSON, position and text, stores the typed version for users whose gjpusertype is not
		 * 800, and finishes.
		 */
		@Override
		protected void onProgressUpdate(Integer... a) {
			if (a[0] == 0) {
				mSaveDialog.setTitle("正在准备图片");
				mSaveDialog.setMessage("正在上传第" + upNow + "/" + upAll + "张图片");
			} else if (a[0] == 2) {
				mSaveDialog.setTitle("正在准备图片");
				mSaveDialog.setMessage("正在压缩第" + upNow + "/" + upAll + "张图片");
			} else if (a[0] == 3) {
				mSaveDialog.setTitle("正在上传视频");
				mSaveDialog.setMessage("正在上传第" + a[2] + "/" + a[1] + "个视频");
			} else {
				if (isNoNetwork) {
					mSaveDialog.dismiss();
					UIHelper.ToastMessage(PostActivity.this, R.string.network_submit_fail);
					isNoNetwork = false;
				} else if (rsJson == null) {
					mSaveDialog.dismiss();
					UIHelper.ToastMessage(PostActivity.this, R.string.network_submit_fail, 5000);
				} else {
					String error = rsJson.getString("error");
					if (!StringUtils.IsNullOrEmpty(error)) {
						mSaveDialog.dismiss();
						UIHelper.ToastMessage(PostActivity.this, error, 5000);
					} else {
						String rsJsonString = "{}";
						if (rsJson != null) {
							rsJsonString = rsJson.getJsonObject().toString();
						}

						delDraft();

						Intent intent = new Intent();
						intent.putExtra("return", rsJsonString);
						intent.putExtra("mFromPos", mFromPos);
						intent.putExtra("postEdit", getContentStr());
						if (getUsersInfoUtil().getUserInfo().gjpusertype != 800
								&& !StringUtils.IsNullOrEmpty(getProductVer())) {
							getUsersInfoUtil().getTeamSetting().productver = getProductVer();
						}
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		}

		/**
		 * Each file is tried up to 3 times. A file that still fails makes the whole upload fail, and
		 * "" is returned. After the local files, the names of images already on the server are
		 * appended.
		 */
		protected String upLoadFile(List<File> files) {
			String rs = "";
			for (int i = 0; i < files.size(); i++) {
				upNow = i + 1;
				upAll = files.size();
				publishProgress(0);

				String postImage = "";
				// 提交图片，重试3次
				for (int j = 0; j < 3; j++) {
					try {
						postImage = FileUtil.uploadToServer(files.get(i).getPath(),
								appUrl + PropertiesUtil.getValue("imgUpFunction"));
						if (!(postImage == null || postImage.equals("")))
							break;
					} catch (Exception e) {
						Log.i("upLoadFile", Log.getStackTraceString(e));
					}
				}
				// 3次均失败，整个上传失败
				if (StringUtils.IsNullOrEmpty(postImage))
					return "";

				if (i != files.size() - 1) {
					rs += postImage + ",";
				} else {
					rs += postImage;
				}
			}

			// Appends the last path segment of each kept server image after the uploaded names, so
			// files "a" and "b" plus ".../c" give "a,b,c".
			if (mUpLoadNetImgUrls != null && mUpLoadNetImgUrls.size() > 0)
				for (int i = 0; i < mUpLoadNetImgUrls.size(); i++) {
					int size = mUpLoadNetImgUrls.size();
					String netPath = mUpLoadNetImgUrls.get(i);
					netPath = netPath.substring(netPath.lastIndexOf("/") + 1,
							netPath.length());

					if (!StringUtils.IsNullOrEmpty(rs) && i == 0)
						rs += ",";

					if (i != size - 1)
						rs += netPath + ",";
					else
						rs += netPath;
				}

			return rs;
		}

		/**
		 * Used by the edit branches: the kept names from getChoosePic replace the full URLs before
		 * the shared upload runs.
		 */
		private String upLoadFile(List<File> files, List<String> picName) {
			mUpLoadNetImgUrls = picName;
			return upLoadFile(files);
		}
		
		/**
		 * 上传视频
		 * 
		 * @throws Exception
		 */
		private String uploadVideo() throws Exception {
			String rs = "";
			String videoUrl = appUrl + PropertiesUtil.getValue("videoUpFunction");
			for (int i = 0; i < getVideoCount(); i++) {
				publishProgress(3, getVideoCount(), i + 1);
				String path = videoInfos.get(i).getPicPath();

				String postVideo = "";

				String msg = "";
				// 提交视频，重试三次
				for (int j = 0; j < 3; j++) {
					try {
						postVideo = FileUtil.uploadToServer(path, videoUrl);
						if (postVideo != null && !postVideo.equals("")) {
							break;
						}
					} catch (Exception e) {
						Log.i("upLoadFile", Log.getStackTraceString(e));
						msg = e.getMessage();
					}
				}

				// 3次均失败，抛出异常
				if (StringUtils.IsNullOrEmpty(postVideo)) {
					throw new Exception(msg);
				}
				if (i != getVideoCount() - 1) {
					rs += postVideo + ",";
				} else {
					rs += postVideo;
				}
			}

			return rs;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			HideKeyboard();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			HideKeyboard();
		}

	    /**
	     * Cuts the content at its first "\n" or "\r" when that break is not the first character,
	     * so "ab\ncd" gives "ab". Otherwise it removes every line break.
	     */
	    private String getDefaultTitle()
		{
			String strDefaultTitle = StringUtils.subString(getContentStr(),15);
			
    		
    		if(strDefaultTitle.indexOf("\n")>0){
    			return strDefaultTitle.substring(0, strDefaultTitle.indexOf("\n"));
    			
    		}
    		else if(strDefaultTitle.indexOf("\r")>0){
    			return strDefaultTitle.substring(0, strDefaultTitle.indexOf("\r"));
    		}
    		strDefaultTitle = strDefaultTitle.replace("\n", "");
			strDefaultTitle = strDefaultTitle.replace("\r", "");
			return strDefaultTitle;
		}
	    
	    //记账和投票数据
	    private String getJsonDataStr()
	    {
	    	JSONObject jsonData = new JSONObject();
	    	String result;
	    	try {
	    		if(ListUtils.getSize(mVoteList)>0){
	    			JSONArray items = new JSONArray();
	    			for(String voteItem : mVoteList){
	    				JSONObject item = new JSONObject();
	    				try {
	    					item.put("content", voteItem);
	    					items.put(item);
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    					break;
	    				}
	    			}
	    			try {
	    				JSONObject vote = new JSONObject();
	    				vote.put("publicresults", mVoteOpenResult);
	    				vote.put("enddate", DateUtil.formatDate(new Date(mVoteStopTime.longValue())));
	    				vote.put("item", items);
	    				jsonData.put("vote", vote);
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    		if(ListUtils.getSize(mRecordAccountList)>0){
	    			JSONArray items = new JSONArray();
	    			for(int i=0;i<ListUtils.getSize(mRecordAccountList);i++){
	    				JSONObject item = new JSONObject();
	    				item.put("comment", mRecordAccountList.get(i).comment);
	    				item.put("total", mRecordAccountList.get(i).total);
	    				items.put(item);
	    			}
	    			JSONObject account = new JSONObject();
	    			account.put("item", items);
	    			jsonData.put("account", account);
	    		}
	    		if(mTaskPoolID!=null && topicid==Constants.TOPIC_LEARNTASK){
	    			jsonData.put("b52workid", mTaskPoolID.id);
	    		}
	    		result = jsonData.toString();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		result = "";
	    	}
	    	LogUtils.i("HMY", "记账+投票数据 = "+result);
	    	return result;
	    }
	    
	    /**
	     * Goes through the image cells with i incremented before use, so upNow counts from 1.
	     * Server cells add their name, with the cloud path prefix removed, and the full name to
	     * the keep lists. Local cells are decoded, rotated by GroupUtil.getRotate, and saved as
	     * JPEG at quality 100 under a random UUID name in the cache folder. Cells with a null tag
	     * are skipped.
	     */
	    @SuppressWarnings("deprecation")
		protected void getChoosePic(){
	    	editPicName =new ArrayList<String>();
			mUpLoadNetImgUrls = new ArrayList<String>();
			fileList =new ArrayList<File>();
			for(int i=0;i<imgSelectLinearLayout.getChildCount();){
				upNow  = ++i;
			    upAll  = imgSelectLinearLayout.getChildCount();
				if(((RelativeLayout)imgSelectLinearLayout.getChildAt(i-1)).getChildAt(0).getTag()!=null){
					String flag =(String) ((RelativeLayout)imgSelectLinearLayout.getChildAt(i-1)).getChildAt(0).getTag();
					if(flag.equals(editFlag)){
						String picName = (String) ((RelativeLayout)imgSelectLinearLayout.getChildAt(i-1)).getChildAt(0).getContentDescription();
						editPicName.add(picName.replace(FuncUtil.getImageYunPath(), ""));
						mUpLoadNetImgUrls.add(picName);
						Log.i("HMY", "picName:"+picName);
						continue;
					}
					String path = (String) ((RelativeLayout)imgSelectLinearLayout.getChildAt(i-1)).getChildAt(0).getTag();
					SparseIntArray map = ImgUtil.countWH(path);
					Bitmap photo = ImgUtil.readBitMap(PostActivity.this, path,map.get(0),map.get(1));
					int degree = GroupUtil.getRotate(path);
					Bitmap newPhoto = GroupUtil.rotateBitmap(photo, degree);
					String uuidpath = UUID.randomUUID().toString();
					File file = new File(mars_file.getPath() + "/" + uuidpath + ".jpg");
					ImgUtil.saveBitmap2file(newPhoto, 100, file);
					this.publishProgress(2);
					fileList.add(file);
				}
			}
	    }
	}
	
	class VoteHolder 
	{
		ImageView icon;
		TextView content;
	}
	
	/**
	 * Opens a picker at the stored date with the month and day hidden. The chosen date goes into
	 * view_head_img's tag, and the year into the title and its tag.
	 */
	class TimeMemoryEventClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime((Date) view_head_img.getTag());
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// 日历事件选取,类似于DatePickerDialog
			CDatePickerDialog d = new CDatePickerDialog(PostActivity.this,
					new DatePickerDialog.OnDateSetListener() {
		        @Override
		        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
		        	Calendar calendar = Calendar.getInstance();
		        	calendar.set(year, monthOfYear, dayOfMonth);
		        	view_head_img.setTag(calendar.getTime());
		        	textViewTitle.setTag(year);
		            setTitleText(year+"年");
		        }
			}, year, month, day);
			d.setTitle("");
			d.set_MonthVisible(View.GONE);
			d.set_DayVisible(View.GONE);
			d.show();
		}
	}
	
	/**
	 * Opens the more panel only after the keyboard is hidden, unless the keyboard is already gone,
	 * and closes the expression panel. A second tap closes the panel.
	 */
	private class OnClickMoreBtnListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			if(mMoreLayout.getVisibility() == View.GONE)
			{
				mIsShowMoreLayout = true;
				mIsShowExpression = false;
				linearLayoutExpression.setVisibility(View.GONE);
				HideKeyboard();
				if(!isShowOfKeyBord)
					mMoreLayout.setVisibility(View.VISIBLE);
			}
			else if(mMoreLayout.getVisibility() == View.VISIBLE)
			{
				mIsShowMoreLayout = false;
				mMoreLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hides the keyboard and opens the member picker for the target tid and the mid from
	 * getMid(false). The chosen names are inserted at the cursor.
	 */
	class OnClickListenerAtImageButton implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			HideKeyboard();
			Intent intent = new Intent(PostActivity.this,AtActivity.class);
			intent.putExtra("type", FilterMemberModel.TYPE_AT);
			intent.putExtra("tid", getTid());          //话题ID
			intent.putExtra("mid", getMid(false));     //本组ID
			startActivityForResult(intent, POST_2_AT);
		}
	}

	/**
	 * Tapping the selected topic clears it and restores the default heading, which is the diary
	 * heading outside category 4. Tapping another topic selects it and shows its name. The page is
	 * rebuilt and the school tabs reset to the first tab.
	 */
	private class onTopicClickListener implements View.OnClickListener {
		
		Topic topic;

		public onTopicClickListener(Topic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			
			String text = null;
			
			if(topicid == topic.id) 
			{
				topicid = 0;
				
				if(FuncUtil.isKeFuTeamOfCurrentTeam() && isAllowAction()){
					text = "提问";
				}else{
					text = "发帖";
				}
				
				topicname = "";
				if(category != 4)
				{
					text = "日记";
				}
			}
			else
			{
				topicid = topic.id;
				topicname = topic.name;
				text = topicname;
			}
			
			setTitleText(text);
			mViewPagerAdapterExt.notifyDataSetChanged();
			
			if (mLearnTaskTabView != null) {
				mLearnTaskTabView.setChecked(1);
			}
		}
	}

	/**
	 * Opens the account editor with the current rows. The edited list comes back under
	 * REQUESTCODE_FOR_ACCOUNT.
	 */
	private class OnCLickListenerAccountButton implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, RecordAccountActivity.class);
			intent.putExtra("RecordAccountModelList",
					(Serializable) mRecordAccountList);
			startActivityForResult(intent,
					Constants.REQUESTCODE_FOR_ACCOUNT);
		}
	}
}
