package com.elranex.minioa.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Topic;
import com.elranex.minioa.entity.TopicList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.Expression;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.Pop.WeiboStatusPop;
import com.elranex.minioa.widget.StringSpan.CenterAlignImageSpan;
import com.elranex.minioa.widget.WGEditText;
import com.elranex.minioa.widget.calendarnew.CalendarLayoutNew;
import com.elranex.minioa.widget.calendarnew.CalendarLinearLayout;
import com.elranex.minioa.widget.choosephotos.LoadedImage;
import com.elranex.minioa.widget.resizeLayout.ResizeLayout;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PostActivity extends BaseActivity2 implements WGEditText.OnPasteListener {
    private CalendarLinearLayout calendarLinearLayout;
    private Dialog mDialog;
    private Date mEventDate;

    public static int POST_2_Video = 63;
    private static int VIDEO_SEE = 11;
    protected Context mContext;
    private View mKeyBoardPlaceView;
    private LayoutInflater mInflater;
    protected GridLayout imgSelectLinearLayout;
    private List<ImageButton> expressions;
    protected ResizeLayout postLinearLayout;
    private ImageView view_head_img;
    protected TextView textViewPost;
    protected String parm;
    protected FrameLayout imgSelectButton;
    protected FrameLayout topicButton;
    private List<Topic> mTopicList;
    private GridLayout mMoreLayout;

    protected LinearLayout linearLayoutExpression;
    private ViewPagerAdapterExt mViewPagerAdapterExt;
    LinearLayout progressbox;
    protected CheckBox checkBoxPost;
    protected TextView textViewTitle;
    protected View titleEditButton;
    protected JSON parmJson;
    protected WGEditText mPostEditText;
    int w;
    private int topicid = 0;
    protected int maxLength = 3000;
    protected LinearLayout imgSelectLinearLayoutOut;
    private int imgListViewCount = 4;
    protected int category = 0;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);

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

    protected String titleStr = "";

    private int mScreenHeight = 0;

    protected boolean isEdit = false;


    protected class OnClickListenerTitile implements View.OnClickListener {


        @Override
        public void onClick(View v) {

            mDialog.show();
        }
    }

    /**
     * The button's content description holds the drawable resource id as a decimal string and its
     * tag holds the expression text, both set in buildExpression; parseInt fails if either
     * convention changes.
     */
    class OnClickListenerExpressions implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int imgid = Integer.parseInt(v.getContentDescription().toString());
            Drawable drawable = getResources().getDrawable(imgid);
            int size = (int) mPostEditText.getTextSize();
            // Sizing the drawable to the text size keeps the inline image the height of one line
            // of text.
            drawable.setBounds(0, 0, size, size);
            CenterAlignImageSpan span = new CenterAlignImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // The span covers the literal "[name]" text, so the saved content keeps the bracketed
            // name that changExpressionString later turns back into an image.
            SpannableString spannableString = new SpannableString("[" + v.getTag().toString() + "]");
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            insertImgToEditText(spannableString);
        }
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

    class CalendarlayoutClickImp implements CalendarLayoutNew.CalendarlayoutClickListener {
        @Override
        public void onClickEvent(String s) {
            setTitleText(s);
            mEventDate = DateUtil.parse("yyyy年MM月dd日", s);
            mDialog.dismiss();
        }
    }

    /**
     * Only category 2 (daily) uses this setup. A missing or unparsable "date" falls back to today,
     * so mEventDate is never null afterwards.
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
        // The title must be set in sdf's format before iniCalendarDialog, which parses the title
        // text back into a date.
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

        // Editing an entry with a picture shows a "loading" placeholder in the picture grid while
        // AsyncTaskPostEdit runs.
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
        // Only category 11 (time memory) uses this setup; the content limit becomes 100 instead of
        // 3000.
        if (category != 11) return;

        imgSelectButton.setVisibility(View.GONE);
        titleEditButton.setVisibility(View.GONE);

        String date_str = parmJson.getString("date");
        Date date = new Date();
        if (date_str != null) {
            // An absent "date" keeps today's date as the default.
            date = DateUtil.formatShortDate(date_str);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        setTitleText(year + "年");
        // The year and the full date are stored as view tags for TimeMemoryEventClickListener.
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

    private void setKeyBoardListener() {
        postLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 获取软键盘占的位置，当显示软键盘时，y值为与父控件的顶部坐标
                int location[] = new int[2];
                mKeyBoardPlaceView.getLocationOnScreen(location);
                // When the keyboard is hidden the placeholder view sits at or below the screen
                // bottom; only then are the expression and more panels re-shown, so they never
                // open on top of the keyboard.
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
     * The title dialog result is routed through onActivityResultForTitle with a synthetic intent,
     * so the dialog and activity-result paths share one handler.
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
        // Title input is capped at 30 characters, while the header shows at most 10 via
        // StringUtils.BothSides.
        multifunDialog.setMaxLength(30);
    }

    /*模拟点击*/
    private void setSimulateClick() {
        long downTime = SystemClock.uptimeMillis();
        // A down and an up at the editor's top-left plus 5 pixels act as one tap; both events are
        // recycled after being dispatched.
        MotionEvent motionEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, mPostEditText.getLeft() + 5, mPostEditText.getTop() + 5, 0);
        downTime += 1000;

        MotionEvent motionEvent1 = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, mPostEditText.getLeft() + 5, mPostEditText.getTop() + 5, 0);
        mPostEditText.onTouchEvent(motionEvent);
        mPostEditText.onTouchEvent(motionEvent1);
        motionEvent.recycle();
        motionEvent1.recycle();
    }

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

        // Switching the pager to expressions changes its page count, so the indicator dots are
        // rebuilt afterwards.
        mViewPagerAdapterExt.setViewType(mViewPagerAdapterExt.VIEW_TYPE_EXPRESSION);
        mViewPagerAdapterExt.notifyDataSetChanged();
        updateViewPagerProgressbox();
    }

    private void updateViewPagerProgressbox() {
        LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(20, 20);
        img_params.leftMargin = 10;
        img_params.rightMargin = 10;
        progressbox.removeAllViews();

        int pagecount = mViewPagerAdapterExt.getCount();
        // Zero or one page shows no dots; otherwise the first dot starts out selected.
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
     * Returns false when the "parm" extra is missing or not valid JSON, leaving parmJson null.
     */
    protected boolean getIniData() {
        parm = this.getIntent().getStringExtra("parm");
        parmJson = Serializer.DeserializeObject(parm);
        return (parmJson != null);
    }

    /**
     * The topic button is never shown when editing; category 10 always shows it, and category 4
     * also requires permission, a role above 2 and no preset topic.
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

    protected void loadToicData() {
        if (!getTopicBtnVisible()) {
            return;
        }
        // Cached topics are shown first, then replaced by the network result; the cache is written
        // only when the request succeeds.
        loadLocalData();
        new OAHttpTask() {

            TopicList list;

            @Override
            public OAHttpTaskParam run() {

                // The cache key must match the one in loadLocalData, or cached topics are never
                // read back.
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
                    // list is set in run() on the worker thread before this runs; a successful
                    // result therefore always has a non-null list here.
                    mTopicList = list.list;
                    topicButton.setVisibility(mTopicList.size() == 0 ? View.GONE : View.VISIBLE);
                }
            }
        }.exec();
    }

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

    @Override
    public void onLeftBackClick() {
        // When save tips are enabled, "yes" keeps the draft and "no" deletes it; both then close
        // the screen.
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

    public void showKeybord() {

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        // Both calls are used so the keyboard still opens when the editor has no focus yet.
        imm.showSoftInput(mPostEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Rebuilds editable text from stored content: runs of "[name]" whose name matches a loaded
     * expression tag become a centred image span, anything else is appended as plain text.
     * Requires buildExpression to have filled expressions first, or getImageButtonByString fails
     * on a null list. Text after an unclosed '[' is dropped, e.g. "ab[cd" appends only "ab".
     * Always returns null; callers rely on the side effect on editText.
     */
    protected CharSequence changExpressionString(EditText editText, String str) {

        char[] chars = str.toCharArray();
        boolean start = false;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            if (start == false) {
                if (chars[i] == '[') {
                    start = true;
                } else {
                    editText.append(String.valueOf(chars[i]));
                }
            } else {
                if (chars[i] != ']') {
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

        // The counter reflects the rebuilt content, so it reads e.g. "12/3000" for a daily entry
        // or "12/100" for a time-memory entry.
        textViewPost.setText(getContentStr().length() + "/" + maxLength);
        return null;
    }

    private ImageButton getImageButtonByString(String str) {
        for (int i = 0; i < expressions.size(); i++) {
            if (expressions.get(i).getTag().equals(str)) {
                return expressions.get(i);
            }
        }
        return null;
    }

    protected boolean isPicNull(String name) {
        // True when the field is absent, empty, or the literal text "undefined" or "null".
        return !(parmJson.getString(name) != null && !parmJson.getString(name).equals("") && !parmJson.getString(name).equals("undefined") && !parmJson.getString(name).equals("null"));
    }

    private String getUUIDname(String fileName) {
        String[] split = fileName.split("/");
        // Keeps the last path segment minus size suffixes, e.g. "a/b/x.jpg!600" gives "x.jpg".
        return split[split.length - 1].replace("!600", "").replace("!140", "");
    }


    private void iniCalendarDialog() {

        try {

            // Parse failure leaves calendarLinearLayout unset; the title must already be in sdf's
            // format.
            calendarLinearLayout = new CalendarLinearLayout(this, new CalendarlayoutClickImp(), sdf.parse(textViewTitle.getText().toString()));
        } catch (ParseException e) {
            Log.e("onProgressViewUpdate", Log.getStackTraceString(e));
        }
        mDialog.setContentView(calendarLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        Window w = mDialog.getWindow();
        w.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Returns the cached file path when the MD5-named ".wg" cache file exists on external storage,
     * otherwise the URL unchanged.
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
                // An empty title reverts the header to the default label for the team type.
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


    protected void onActivityResultForVideo(int requestCode, int resultCode, Intent intent) {
        if (requestCode != POST_2_Video)
            return;

        // Missing extras clear the video list rather than keeping the previous selection.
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

    protected ArrayList<LoadedImage> videoInfos = null;

    protected int getVideoCount() {
        return videoInfos == null ? 0 : videoInfos.size();
    }

    private String getVideosStr() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < getVideoCount(); i++) {

            sb.append(videoInfos.get(i).getPicPath());
            // i never equals getVideoCount() inside this loop, so a comma follows every path,
            // including the last: two videos give "a,b,".
            if (i != getVideoCount()) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    protected void fillVideo() {
        findViewById(R.id.videoSelectLinearLayoutOut).setVisibility(
                getVideoCount() > 0 ? View.VISIBLE : View.GONE);
        GridLayout viewById = (GridLayout) findViewById(R.id.videoSelectLinearLayout);
        viewById.removeAllViews();
        for (int i = 0; i < getVideoCount(); i++) {

            RelativeLayout layout = (RelativeLayout) this.mInflater.inflate(R.layout.item_imgselect_bt, null, false);
            ImageView v_img = (ImageView) layout.findViewById(R.id.img);
            v_img.setImageBitmap(videoInfos.get(i).getBitmap());

            // pos is copied so each click listener opens the viewer at its own index.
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
            // Cells are square, sized to a quarter of w minus 40 pixels, e.g. w = 1080 gives 260.
            imgparam.width = (w - 40) / imgListViewCount;
            imgparam.height = (w - 40) / imgListViewCount;
            TextView tip = (TextView) layout.findViewById(R.id.tip);
            tip.setVisibility(View.VISIBLE);
            tip.setText(videoInfos.get(i).getTip());

            viewById.addView(layout, imgparam);
        }
    }
}
