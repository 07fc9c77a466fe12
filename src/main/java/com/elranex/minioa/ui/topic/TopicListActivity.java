/*
 * Shows a topic's message list inside an activity, picking a special-format or an ordinary list
 * view from intent extras and wiring the header, floating add button, search and refresh callbacks
 * around it. onCreate picks the layout from the onlyimportant extra. initData then reads the other
 * extras, which initView needs to build the list and start the first load. Posting goes through
 * PostActivity with REQUESTCODE_FOR_INFO. A successful return reloads the list and sets isChange,
 * which finish later reads through setThisResult to decide what result goes back to the caller.
 */
package com.elranex.minioa.ui.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.ui.BaseActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.SearchPopWindow;
import com.elranex.minioa.widget.StatusList.SpecialLinerlayout;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;
import com.elranex.minioa.widget.StatusList.TopicListLinerlayout;

public class TopicListActivity extends BaseActivity {

    /**
     * Created in initView as SpecialLinerlayout when style is 2, otherwise as
     * TopicListLinerlayout; every listener below works through it.
     */
    protected TopicListLinerlayout infoListActivity;
    protected ProgressBar mProgressBar;
    protected TextView mSwitchBtn;
    protected LinearLayout infoLinearLayout;
    protected LinearLayout headerLayout;
    protected View emptyView;
    // 是否可发信息
    protected boolean isCanWrite;
    protected int topicid = 0;
    protected String topicname = "";
    protected Category.TopStatus topstatus;
    /**
     * Value 1 makes finish play the push_up_out exit animation.
     */
    protected int isFromTop;
    protected int isbest;
    /**
     * Value 1 selects activity_important and adds emptyView, and it turns off header alpha, the
     * progress bar and search.
     */
    protected int onlyimportant;
    protected TextView view_head_title;
    /**
     * Value 2 selects the special-format list, the writeSpecial action on the add button and the
     * separate result handling in setThisResult; it also suppresses search.
     */
    protected int style;
    private View mAddBtn;
    private ImageView view_head_more;

    /**
     * 写专项
     */
    private View.OnClickListener onAddClicListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only style 2 posts through writeSpecial; other styles get OnClickListenerBtn in
            // iniAddBtn instead, so for them this listener does nothing.
            if (style == 2) {
                writeSpecial();
            }
        }
    };
    /**
     * Registered only after iniAddBtn passes its early returns, so mAddBtn is non-null whenever
     * these callbacks run.
     */
    private CustomListView.OnListViewSlidingDirectionListener mOnListViewSlidingDirectionListener = new CustomListView.OnListViewSlidingDirectionListener() {

        @Override
        public void onListViewSlidingUp() {
            hideAddBtn();
        }

        @Override
        public void onListViewSlidingDown() {
            // The slide-in lasts 200 ms, the same as the hide animation.
            showAddBtn(200);
        }
    };
    private View.OnClickListener OnsearchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showSearchWindow();
        }
    };
    /**
     * Last submitted keyword, handed to the next search popup so it opens with the previous query;
     * it starts empty.
     */
    private String mSearchCurrentVlaue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView because it picks which layout is inflated, and initView looks
        // up ids in that layout.
        onlyimportant = getIntent().getIntExtra("onlyimportant", 0);

        if (onlyimportant == 1) {
            setContentView(R.layout.activity_important);
        } else {
            setContentView(R.layout.activity_info);
        }

        // initData must run first, because initView reads style, topicid, topicname, isbest,
        // onlyimportant and topstatus to build the list.
        initData();
        initView();
    }

    private void initData() {
        topstatus = (Category.TopStatus) getIntent().getSerializableExtra("topstatus");
        // A missing extra falls back to TopStatus.all, so the list constructors never receive a
        // null status.
        if (topstatus == null) {
            topstatus = Category.TopStatus.all;

        }
        isFromTop = getIntent().getIntExtra("isFromTop", 0);
        isbest = getIntent().getIntExtra("isbest", 0);
        topicid = getIntent().getIntExtra("topicid", 0);
        topicname = getIntent().getStringExtra("topicname");
        isCanWrite = getIntent().getBooleanExtra("isCanWrite", false);
        style = getIntent().getIntExtra("style", 0);// 专项消息标签
    }

    private void initView() {
        // 系统栏
        headerLayout = (LinearLayout) findViewById(R.id.view_header_mainlayout);
        initSystemBar(headerLayout);

        mSwitchBtn = (TextView) findView(R.id.view_head_btn);
        mProgressBar = (ProgressBar) findViewById(R.id.view_head_progressbar);
        infoLinearLayout = (LinearLayout) findViewById(R.id.infoLinearLayout);
        view_head_title = (TextView) findViewById(R.id.view_head_title);

        // 标题栏信息
        String titlestring = getUsersInfoUtil().getTeam().teamname + " - " + topicname;

        view_head_title.setText(titlestring);

        // 点击标题重新加载数据
        view_head_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                infoListActivity.loadData();
            }
        });

        view_head_more = (ImageView) findViewById(R.id.view_head_more);
        view_head_more.setBackgroundResource(R.drawable.add);
        view_head_more.setOnClickListener(new OnClickListenerBtn());
        // getAddBtnVisible returns false, so this header add icon stays hidden even though its
        // click handler is set.
        view_head_more.setVisibility(getAddBtnVisible() ? View.VISIBLE : View.GONE);

        // The returned view is ignored; the call only sets up the expand/collapse toggle.
        getSwitchShowView();

        // Both list types get the same arguments, including the fixed category 4 and an empty
        // string; only the class differs.
        if (style == 2) {
            // 以专项格式显示
            infoListActivity = new SpecialLinerlayout(this, 4, "", topicid, topicname, isbest,
                    onlyimportant, topstatus);

        } else {
            infoListActivity = new TopicListLinerlayout(this, 4, "", topicid, topicname, isbest,
                    onlyimportant, topstatus);

        }

        infoLinearLayout.addView(infoListActivity);

        // 重要信息列表显示空内容提示
        if (onlyimportant == 1) {
            // The tip text here is the empty string from getEmptyContentTipText. onRefreshComplete
            // shows or hides the extra empty view by item count.
            infoListActivity.setEmptyContentTipText(getEmptyContentTipText());
            emptyView = View.inflate(this, R.layout.view_recommend_empty, null);
            emptyView.setVisibility(View.GONE);
            infoListActivity.weiboFrameLayout.addView(emptyView);
        }

        // 浮动按钮
        iniAddBtn();

        // 搜索按钮
        iniSearchView();

        // 滑动时调整标题栏透明度
        infoListActivity.setOnthrowOutFirstVisibleItem(myonthrowOutFirstVisibleItem);

        // 手势退出
        addGestureExit();
        // 刷新数据类接口
        infoListActivity.setOnRefreshCompleteListener(myonRefreshCompleteListener);
        // 加载数据
        infoListActivity.loadData();

    }

    private void writeSpecial() {
        // Concatenates category 4, style 2 and the member's mid and tid into the "parm" extra. The
        // result comes back through onActivityResult under REQUESTCODE_FOR_INFO.
        String parm = "{goActivity:'PostActivity',category:'" + 4 + "',mid:'" + getUsersInfoUtil().getMember().mid
                + "',tid:'" + getUsersInfoUtil().getMember().tid + "',style:" + 2 + "}";
        Intent intent = new Intent(TopicListActivity.this, PostActivity.class);
        intent.putExtra("parm", parm);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_INFO);
    }

    private void iniAddBtn() {

        mAddBtn = findView(R.id.add_new_style);
        // Returning here also skips registering the sliding listener, so hideAddBtn and showAddBtn
        // never touch a null button.
        if (mAddBtn == null) {
            return;
        }

        // VIP团队中角色低于3的成员不显示
        if (getUsersInfoUtil().getTeam().cfg_vipteam == 4 && getUsersInfoUtil().getMember().role < 3) {
            return;
        }

        // Registered even when neither branch below shows the button.
        infoListActivity.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);

        // Style 2 shows the button whatever isCanWrite is. Other styles show it only when the
        // "isCanWrite" extra was true, and then OnClickListenerBtn opens an ordinary post.
        if (style == 2) {
            mAddBtn.setVisibility(View.VISIBLE);
            mAddBtn.setOnClickListener(onAddClicListener);
        } else if (isCanWrite) {
            mAddBtn.setVisibility(View.VISIBLE);
            mAddBtn.setOnClickListener(new OnClickListenerBtn());
        }

    }

    private void hideAddBtn() {

        // Starting from the current alpha and translation lets a hide interrupt a running show
        // without a jump.
        float startAlpha = mAddBtn.getAlpha();
        // Moves the button 20 dp down (converted to pixels) and fades it to 0.1 alpha over 200 ms,
        // so it stays faintly visible.
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(),
                DensityUtil.dip2px(this, 20));
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("alpha", startAlpha, 0.1f);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, p1, p2).setDuration(200).start();

    }

    private void showAddBtn(int time) {

        float startAlpha = mAddBtn.getAlpha();
        // Returns to zero translation and full opacity over the given duration.
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), 0);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("alpha", startAlpha, 1);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, p1, p2).setDuration(time).start();
    }

    private boolean getAddBtnVisible() {

        return false;
    }

    private void iniSearchView() {

        // 非VIP团队不显示搜索
        if (getUsersInfoUtil().getTeam().cfg_vipteam != 4) {
            return;
        }

        // 重要信息/专项消息不显示搜索
        if (onlyimportant == 1 || style == 2) {
            return;
        }
        ImageButton searchbtn = (ImageButton) findView(R.id.searchbtn);
        searchbtn.setVisibility(View.VISIBLE);
        searchbtn.setOnClickListener(OnsearchClickListener);
    }

    private void showSearchWindow() {

        // A new popup is built on each click, seeded with the previous keyword.
        SearchPopWindow popWindow = new SearchPopWindow(this);
        popWindow.setSearchHint("请输入查询关键字");
        popWindow.setCurrentSearchValue(mSearchCurrentVlaue);
        popWindow.setOnSearch(new SearchPopWindow.OnSearch() {

            @Override
            public void search(String value) {
                mSearchCurrentVlaue = value;
                // An empty keyword gets a pull-to-refresh tip and a non-empty one gets a
                // change-the-keyword tip. The tip is set before searching so it is in place if the
                // result is empty.
                String contentTipText = value.isEmpty() ? "没有内容，请下拉刷新试一试" : "没有符合要求的内容\n请修改查询关键字再试";
                infoListActivity.setEmptyContentTipText(contentTipText);
                infoListActivity.search(value);
            }
        });
        popWindow.show();

    }

    private StatusListLinerlayout.onthrowOutFirstVisibleItem myonthrowOutFirstVisibleItem = new StatusListLinerlayout.onthrowOutFirstVisibleItem() {
        // 响应滑动导航的接口
        @Override
        public void throwOutFirstVisibleItem(CustomListView view, int firstvisibleItem) {
            // Header alpha follows scrolling only on the normal list; the important-only header
            // stays as it is.
            if (onlyimportant == 0) {
                FuncUtil.setListViewHeaderAlpha(view, firstvisibleItem, 0, headerLayout);
            }
        }

    };

    private StatusListLinerlayout.onRefreshCompleteListener myonRefreshCompleteListener = new StatusListLinerlayout.onRefreshCompleteListener() {
        // 刷新数据结束
        @Override
        public void onRefreshComplete() {
            mProgressBar.setVisibility(View.GONE);
            infoListActivity.contentListView.setCanRefresh(true);
            if (emptyView != null) {
                // The adapter count minus 2 is taken as the item count: an adapter count of 2
                // gives 0 and shows the empty view, while 3 gives 1 and hides it. The placeholder
                // image is hidden either way, leaving emptyView as the only empty marker.
                final int listsize = infoListActivity.contentListView.getAdapter().getCount() - 2;
                infoListActivity.placeImage.setVisibility(View.GONE);
                emptyView.setVisibility(listsize <= 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onStartRefresh() {

            // The important-only list refreshes without showing the header progress bar.
            if (onlyimportant == 0) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onNoNet() {

        }

    };

    private View.OnClickListener onClickListenerSwitchBtn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // 切换展开/收起状态
            boolean mIsShow = (Boolean) v.getTag();
            if (mIsShow) {
                mIsShow = false;
            } else {
                mIsShow = true;
            }
            v.setTag(mIsShow);
            ((TextView) v).setText(mIsShow ? "收起" : "展开");

            infoListActivity.switchShowSummary();

        }
    };

    private String getEmptyContentTipText() {

        return "";
    }

    private View getSwitchShowView() {
        mSwitchBtn.setVisibility(View.VISIBLE);
        // A starting tag of false matches the collapsed label set next.
        mSwitchBtn.setTag(false);
        mSwitchBtn.setText("展开");
        mSwitchBtn.setOnClickListener(onClickListenerSwitchBtn);

        return mSwitchBtn;
    }

    // 回传结果给上一个activity
    private void setThisResult() {
        // Style 2 sets a result with "refresh" true only when the list reports changed data or a
        // post returned OK; otherwise no result is set. Other styles always report RESULT_OK with
        // an empty intent.
        if (style == 2) {// 专项消息的回传单独处理
            if (infoListActivity.getChangeData() || isChange) {
                Intent intent = new Intent();
                intent.putExtra("refresh", true);
                setResult(RESULT_OK, intent);
            }
        } else {
            setResult(RESULT_OK, new Intent());
        }
    }

    class OnClickListenerBtn implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Unlike writeSpecial, this string carries the user's name and password fields and no
            // style. topicid and topicname go as separate extras.
            String parm = "{goActivity:'PostActivity',category:'" + 4 + "',mid:'" + getUsersInfoUtil().getMember().mid
                    + "',tid:'" + getUsersInfoUtil().getMember().tid + "',username:'"
                    + getUsersInfoUtil().getUserInfo().username + "',password:'"
                    + getUsersInfoUtil().getUserInfo().password + "'}";

            Intent intent;

            intent = new Intent(TopicListActivity.this, PostActivity.class);

            intent.putExtra("parm", parm);
            intent.putExtra("topicid", topicid);
            intent.putExtra("topicname", topicname);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_INFO);
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes through the overridden finish, so the result gets set. Returning true consumes
        // every key-up, not only back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
        }

        return true;
    }

    /**
     * Set when a post returns OK; setThisResult reads it in style 2 to ask the caller to refresh.
     */
    private boolean isChange = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            if (requestCode == Constants.REQUESTCODE_FOR_INFO) {// 发布信息页面返回
                infoListActivity.loadData();
                isChange = true;
            }

            // Item-refresh and special-detail results are forwarded for the list to handle itself.
            if (requestCode == MainActivity.ITEM_REFRESH
                    || requestCode == Constants.REQUEST_CODE_SPECIALDETAIL) {
                infoListActivity.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void finish() {
        // The result must be recorded before super.finish closes the activity.
        setThisResult();
        super.finish();
        // Called right after super.finish, so enter animation 0 and the push_up_out exit apply to
        // this closing transition.
        if (isFromTop == 1) {
            overridePendingTransition(0, R.anim.push_up_out);// 设置退出动画
        }

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

}
