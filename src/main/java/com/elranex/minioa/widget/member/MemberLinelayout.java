/*
 * Shows a team's members as a searchable, letter-indexed list in which rows can be tapped to
 * select or unselect members, up to an optional cap. The constructor with a type inflates the
 * layout and wires the search box, side bar and letter column. It then loads members twice through
 * OAHttpTask, first with the cache and then without, and each load rebuilds membersShow from
 * members and refreshes AtAdapter. Search text is debounced by AsyncTaskActoin, then search
 * filters a fresh copy of members by name, initials or pinyin. When isForceShowUsed is set,
 * recently used members read from the database are copied, tagged with mLateMemberIcon and placed
 * ahead of the others. Selection lives in atMemberList and atUserList, counted by mNumCount, and
 * each change is reported to OnAtMemberChangeListener.
 */
package com.elranex.minioa.widget.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.entity.Litter;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.interfaces.OnLoadMemberCompleteListener;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.ZoneActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.Pinyin;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.SearchPopWindow;
import com.elranex.minioa.widget.SearchView;
import com.elranex.minioa.widget.SortListView.PinyinComparator;
import com.elranex.minioa.widget.SortListView.SideBar;
import com.elranex.minioa.widget.StatusList.BbsSearchListLinerlayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Only the two-argument constructor builds the views and starts loading; the one-argument
 * constructor just calls super.
 */
public class MemberLinelayout extends LinearLayout {

    public static final String MEMBER_SORT_TYPE_BY_GROUP = "社群顺序"; //按社群顺序
    public static final String MEMBER_SORT_TYPE_BY_NAME = "名字顺序";  //按名字顺序
    public static final String MEMBER_SORT_TYPE_BY_BIRTHDAY = "生日顺序";//按生日顺序
    public static final String MEMBER_SORT_TYPE_BY_JOIN_COMPANY = "入职顺序"; //按入职顺序
    public static final String MEMBER_SORT_TYPE_BY_GROUPNAME = "组团顺序"; //按组团顺序
    public static final String MEMBER_SORT_TYPE_BY_BU_MEN = "部门顺序";//按部门名称顺序
    public static final String MEMBER_SORT_TYPE_BY_TRIAL_FINISH = "试用将到期";//试用将到期顺序

    public static final String MEMBER_SORT_B52_GRADE_1 = "一阶段群";
    public static final String MEMBER_SORT_B52_GRADE_2 = "二阶段群";
    public static final String MEMBER_SORT_B52_READ100 = "百日读";
    public static final String MEMBER_SORT_B52_READY = "预备群";
    public static final String MEMBER_TEAM_ADMIN = "群管理员";//群管理员
    public static final String MEMBER_TEAM_MEMBER = "在群成员";//在群成员
    public static final String MEMBER_TEAM_LATE_IN = "最近一年入职";//最近一年入职
    public static final String MEMBER_TEAM_LATE_OUT = "最近一年离职";//最近一年离职

    private BbsSearchListLinerlayout BbsListActivity;

    protected ImageLoader imageLoader;
    protected DisplayImageOptions optionsAvastar;

    protected LayoutInflater mInflater;

    protected LinearLayout linearLayout;
    public ListView atListView;
    protected ProgressBar atProgressBar;
    protected LinearLayout litterList;
    protected TextView notice;
    protected TextView litterText;
    protected AtAdapter atAdapter;

    protected OnLoadMemberCompleteListener mOnLoadMemberCompleteListener;

    public FrameLayout atLinearLayout;
    public List<Member> atMemberList;
    /**
     * Names of selected members, kept in step with atMemberList by addMember.
     */
    public List<String> atUserList;

    /**
     * Full list from the last load; search and loads copy it into membersShow and never filter it
     * in place.
     */
    protected List<Member> members = new ArrayList<Member>();
    /**
     * Rows the adapter shows, rebuilt from members on every search and load and then sorted.
     */
    public List<Member> membersShow = new ArrayList<Member>();
    /**
     * Copies of recently used members, put at the top when isForceShowUsed is set.
     */
    protected List<Member> membersUsed = new ArrayList<Member>();
    private PinyinComparator mPinyinComparator;
    protected SideBar mSideBar;
    /**
     * Last letter sent to the side bar, so it is only told when the letter changes.
     */
    private String mPreLetter = "";
    public List<String> nameList;
    /**
     * Cap on selected members; 0 or less means no cap, as addMember only rejects when mMaxNum is
     * above 0.
     */
    private int mMaxNum = 0;
    /**
     * Number of selected members, set by setSelectedMembers and moved up or down by addMember.
     */
    private int mNumCount = 0;
    private SearchView mSearchView;
    private List<BuMenInfoDbModel> mBuMenInfoDbModelList;
    private OnAtMemberChangeListener mOnAtMemberChangeListener;
    /**
     * Letter currently tinted in the letter column by OnScrollListenerImp.
     */
    protected char nowLitter;
    protected Context context;

    private final int SHOW_STYLE_BUMEN = 1;
    private int mShowStyle = 0;

    /**
     * -111 means not set; getTid and getMid then fall back to the logged-in user's team and
     * member.
     */
    protected int mTid = -111;
    protected int mMid = -111;
    protected String type;
    public MemberLinelayout(Context context) {
        super(context);
    }

    public int getMid() {
        if (mMid == -111) {
            return getUsersInfoUtil().getMember().mid;
        }
        return mMid;
    }

    public void setMid(int mid) {
        mMid = mid;
    }

    public int getTid() {
        if (mTid == -111) {
            return getUsersInfoUtil().getTeam().tid;
        }
        return mTid;
    }

    public void setTid(int tid) {
        mTid = tid;
    }


    public MemberLinelayout(Context context,String type) {
        super(context);
        this.type=type;
        this.context = context;
        // Order matters: initView needs mInflater and the other helpers from initData, and the
        // load callbacks in getData need the list, progress bar and adapter views from initView.
        initData();
        initView();
        getData();
    }

    private void initData() {
        mInflater = LayoutInflater.from(context);
        imageLoader = UIHelper.getImageLoader(context);
        optionsAvastar = UIHelper.getUserLogoOption();
        atUserList = new ArrayList<String>();
        atMemberList = new ArrayList<Member>();
        mPinyinComparator = new PinyinComparator();
    }

    public void setOnAtMemberChangeListener(OnAtMemberChangeListener listener) {
        mOnAtMemberChangeListener = listener;
    }
    public void setOnLoadMemberCompleteListener(OnLoadMemberCompleteListener listener) {
        mOnLoadMemberCompleteListener = listener;
    }


    protected void initView() {
        linearLayout = (LinearLayout) mInflater.inflate(getLayoutId(), null, false);
        addView(linearLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        mSearchView = new SearchView(context);
        // Index 0 puts the search view above the inflated content.
        linearLayout.addView(mSearchView.getView(), 0);
        iniSearchView();
        atLinearLayout = (FrameLayout) linearLayout.findViewById(R.id.atLinearLayout);

        litterText = (TextView) linearLayout.findViewById(R.id.litterText);
        mSideBar = (SideBar) linearLayout.findViewById(R.id.sidebar);
        mSideBar.setTextView(litterText);
        notice = (TextView) linearLayout.findViewById(R.id.notice);
        atProgressBar = (ProgressBar) linearLayout.findViewById(R.id.atProgressBar);
        atListView = (ListView) linearLayout.findViewById(R.id.at_listview);
        litterList = (LinearLayout) linearLayout.findViewById(R.id.litterList);
        // Builds one tappable letter per Litter.LITTERS entry in the same order, so child i of
        // litterList matches LITTERS[i], which OnScrollListenerImp relies on when tinting.
        for (int i = 0; i < Litter.LITTERS.length; i++) {
            TextView litter = new TextView(context);
            litter.setText(String.valueOf(Litter.LITTERS[i]));
            litter.setGravity(Gravity.CENTER_HORIZONTAL);
            OnClickListenerImp listener = new OnClickListenerImp();
            litter.setOnClickListener(listener);
            litter.setTag(Character.valueOf(Litter.LITTERS[i]));
            // Height 0 with weight 1 gives every letter an equal share of the column's height; the
            // tag carries the letter for OnClickListenerImp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 0, 1);
            params.gravity = Gravity.CENTER;
            litterList.addView(litter, params);
        }
        setListener();
    }

    private void iniSearchView() {
        mSearchView.setVisivble(View.GONE);
        mSearchView.setHint("请输入名称或拼音");
        mSearchView.setOnSearch(new SearchPopWindow.OnSearch() {

            @Override
            public void search(String msg) {
                MemberLinelayout.this.search(msg);

            }
        });
        mSearchView.setTextWatcher(myTextWatcher);
    }

    public void setMaxNum(int maxNum) {
        this.mMaxNum = maxNum;
    }

    /**
     * Adopts the caller's list object itself as the selection, so later adds and removals change
     * it too; it must be an ArrayList because it is cast before reaching the listener. A null
     * argument changes nothing.
     */
    public void setSelectedMembers(List<Member> atMemberList) {
        if (atMemberList != null) {
            this.atMemberList = atMemberList;
            mNumCount = atMemberList.size();
            if (mOnAtMemberChangeListener != null) {
                mOnAtMemberChangeListener.OnChange((ArrayList) this.atMemberList);
            }
        }
    }

    public void setSearch(boolean visablilty) {
        mSearchView.setVisivble(visablilty ? View.VISIBLE : View.GONE);
    }

    private void setListener() {
        atListView.setOnItemClickListener(new OnClickListenerMember());
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (atAdapter != null) {
                    if(StringUtils.isEmpty(s))
                        return;
                    // Maps the first character of the touched side-bar entry to the first row of
                    // that section; -1 means no row has it, so the list stays put.
                    int position = atAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        atListView.setSelection(position);
                    }
                }
            }
        });

        // Replaced by OnScrollListenerImp once the uncached load finishes.
        atListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateSideBarPosition(firstVisibleItem, visibleItemCount);
            }
        });
    }

    /**
     * Tells the side bar which letter the top visible row belongs to, using the first character of
     * its sort letter.
     */
    private void updateSideBarPosition(int firstVisibleItem, int visibleItemCount) {
        if (membersShow == null || membersShow.size() == 0)
            return;
        String s = membersShow.get(firstVisibleItem).getSortLetters();
        if (StringUtils.isEmpty(s))
            return;
        s = s.substring(0, 1);
        if (!mPreLetter.equals(s)) {
            mPreLetter = s;
            mSideBar.updateSideBarPosition(mPreLetter);
        }
    }

    private TextWatcher myTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            delaySearch(s.toString());
        }
    };
    /**
     * Debounce state shared by every AsyncTaskActoin: isRun marks a running countdown, time holds
     * its remaining milliseconds and searchKey the latest text.
     */
    boolean isRun = false;
    int time = 1000;
    volatile String searchKey;

    /**
     * Each keystroke starts a new task on the thread pool. Example: keys at 0, 400 and 700 ms each
     * reset the countdown to 1000, so the search fires near 1700 ms with the text from the third
     * key.
     */
    public void delaySearch(String key) {
        searchKey = key;
        AsyncTaskActoin aa = new AsyncTaskActoin();
        aa.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Debounces search input: restarts the 1s countdown on each keystroke, searches when it runs out
    class AsyncTaskActoin extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {

            // A countdown is already running: restart it and leave the search to that task.
            if (isRun) {
                time = 1000;
                return null;
            } else {
                time = 1000;
                isRun = true;
            }

            // Ten 100 ms steps after the last reset bring time to 0.
            while (true) {
                System.out.println(time);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                time = time - 100;
                if (time <= 0) {

                    isRun = false;
                    // publishProgress moves the search onto the UI thread via onProgressUpdate. It
                    // uses the latest key typed.
                    publishProgress();
                    break;
                }
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(Integer... v) {
            search(searchKey);

        }
    }

    /**
     * Creates the adapter once; later refreshes go through notifyDataSetChanged.
     */
    protected void getAdapter() {
        atAdapter = new AtAdapter();
        atListView.setAdapter(atAdapter);

    }


    public void getData() {

        loadMember();
    }

    /**
     * Hides the large letter one second after it appears; each letter change posts another delayed
     * hide.
     */
    void hideLitterText() {
        litterText.postDelayed(new Runnable() {

            @Override
            public void run() {
                litterText.setVisibility(View.GONE);

            }
        }, 1000);
    }

    public void search(String msg) {
        // Starts every search from a fresh copy of members, so each search works on the full list
        // rather than narrowing the previous result.
        membersShow = CloneList(members);
        if (!msg.equals("")) {
            // A member stays when the text occurs in truename, matches the initials of truename or
            // matches truenamePingying; members without pinyin are never removed. The i-- makes
            // the loop check the element that moved into the removed slot.
            for (int i = 0; i < membersShow.size(); i++) {
                if (membersShow.get(i).truenamePingying != null && !membersShow.get(i).truenamePingying.isEmpty()) {
                    if (membersShow.get(i).truename.indexOf(msg) != -1
                            || Pinyin.hasShenmu(membersShow.get(i).truename, msg)
                            || Pinyin.hasPingying(membersShow.get(i).truenamePingying, msg)) {

                    } else {
                        membersShow.remove(i);
                        i--;
                    }
                }
            }
        }

        // Only an empty search brings back the recently used section.
        if (msg.equals("")) {
            initMemberShow(true);
        } else {
            initMemberShow(false);
        }

        if (membersShow.size() == 0) {
            notice.setVisibility(View.VISIBLE);
        } else {
            notice.setVisibility(View.GONE);
        }
        if (atAdapter == null) {
            getAdapter();
        } else {
            atAdapter.notifyDataSetChanged();
        }
        if (atAdapter.getCount() > 0) {
            atListView.setSelection(1);
        }
    }

    protected boolean isForceShowUsed = false;

    public void setForceShowUsed(boolean forceShowUsed) {
        isForceShowUsed = forceShowUsed;
    }

    /**
     * hasNull is true for an empty search or a load; used members go in front before sorting and
     * keep their mLateMemberIcon sort letter.
     */
    protected void initMemberShow(boolean hasNull) {
        if (hasNull && isForceShowUsed) {
            membersShow.addAll(0, membersUsed);
        }
        updateMembersShow();
    }

    protected void iniUsedMember(ArrayList<Member> usedMember) {
        // Does nothing unless isForceShowUsed is set; otherwise replaces membersUsed with fresh
        // copies of usedMember.
        if (!isForceShowUsed) return;
        membersUsed.clear();
        // Walking backwards while inserting at index 0 keeps usedMember's original order in
        // membersUsed. Copies of these Member objects are taken, and isUsed and the sort letter
        // are set on the copies.
        for (int i = usedMember.size() - 1; i >= 0; i--) {
            Member member = usedMember.get(i).Clone();
            member.isUsed = true;
            member.setSortLetters(mLateMemberIcon);
            membersUsed.add(0, member);
        }
    }

    /**
     * Gives every row a one-character sort letter, then sorts with PinyinComparator. An existing
     * sort letter wins over pinyin and is upper-cased. Examples: pinyin zhangsan gives Z, a used
     * member's @ stays @, and a pinyin or letter starting with a digit gives #.
     */
    protected void updateMembersShow() {
        for (int i = 0; i < membersShow.size(); i++) {
            Member member = membersShow.get(i);
            String sortLetter = member.getSortLetters();
            String sortStr = "";
            if (StringUtils.IsNullOrEmpty(sortLetter)) {
                String pinyin = getPinYinByStyle(member);
                sortStr = !StringUtils.IsNullOrEmpty(pinyin) ? pinyin.substring(0, 1).toUpperCase() : "";
            } else {
                sortStr = sortLetter.substring(0, 1).toUpperCase();
            }

            String finalSort = "#";
            if (sortStr.matches("[A-Z]")) {
                finalSort = sortStr.toUpperCase();
            } else if (sortStr.contains(mLateMemberIcon)) {
                finalSort = mLateMemberIcon;
            }
            membersShow.get(i).setSortLetters(finalSort);
        }
        Collections.sort(membersShow, mPinyinComparator);
    }

    private String getPinYinByStyle(Member member) {
            return member.truenamePingying;
    }

    /**
     * Section headers come from the sort letters set by updateMembersShow, so rows must be sorted
     * by letter for each header to appear once.
     */
    public class AtAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return membersShow.size();
        }

        @Override
        public Object getItem(int position) {
            return membersShow.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView more, other;
            TextView dateTV;
            CircleImageView memberHeadImg;
            TextView memberName;
           TextView letterTv;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LinearLayout linearLayout;
            // A recycled view without a ViewHolder tag is not reused; a new row is inflated
            // instead.
            if (convertView == null || convertView.getTag() == null) {
                linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_at, null);

                holder = new ViewHolder();
                holder.memberHeadImg = (CircleImageView) linearLayout.findViewById(R.id.at_image);
                holder.memberName = (TextView) linearLayout.findViewById(R.id.at_text);
                holder.letterTv = (TextView) linearLayout.findViewById(R.id.tv_letter_flag);
                linearLayout.setTag(holder);
            } else {
                linearLayout = (LinearLayout) convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            // Selected members get a 2 dp green ring around the avatar, the rest a zero-width
            // border.
            if (!getChecked(position)) {

                holder.memberHeadImg.setBorderWidth(DensityUtil.dip2px(context, 0));
                holder.memberHeadImg.setBorderColor(Color.parseColor("#dbdbdb"));


            } else {

                holder.memberHeadImg.setBorderWidth(DensityUtil.dip2px(context, 2));
                holder.memberHeadImg.setBorderColor(Color.parseColor("#30ba14"));


            }
            String text = membersShow.get(position).truename;
            holder.memberName.setText(text);
            String avatar = membersShow.get(position).avatar;
            imageLoader.displayImage(avatar, holder.memberHeadImg, optionsAvastar);
            // Rows flagged ishead show as grey headers without an avatar; the else branch resets
            // both settings because row views are recycled.
            if (membersShow.get(position).ishead) {
                holder.memberHeadImg.setVisibility(View.GONE);
                linearLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
            } else {
                holder.memberHeadImg.setVisibility(View.VISIBLE);
                linearLayout.setBackgroundColor(Color.TRANSPARENT);
            }
            int sectionF = getSectionForPosition(position);
            final boolean isFirst = getIsFirst(position);

            // A header shows above the first row of each letter group; the group of used members,
            // sorted under mLateMemberIcon, is labelled with mLateMemberTip instead.
            if (isFirst) {
                holder.letterTv.setVisibility(View.VISIBLE);
                String letter = membersShow.get(position).getSortLetters();
                if (letter.equals(mLateMemberIcon)) letter = mLateMemberTip;
                holder.letterTv.setText(letter);
            } else {
                holder.letterTv.setVisibility(View.GONE);
            }

            // Tapping the avatar opens ZoneActivity for that member, apart from tapping the row,
            // which toggles selection.
            holder.memberHeadImg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ZoneActivity.class);
                    intent.putExtra("mid", membersShow.get(position).mid);
                    context.startActivity(intent);
                }
            });
            return linearLayout;
        }

        /**
         * A row starts a group when its sort letter differs from the previous row's; row 0 always
         * does.
         */
        private boolean getIsFirst(int position) {
            if (position == 0) {
                return true;
            }
            String letter = membersShow.get(position).getSortLetters();
            String lastLetter = membersShow.get(position - 1)
                    .getSortLetters();
            return !lastLetter.equals(letter);
        }

        protected char getSectionForPosition(int position) {
            String sortStr = membersShow.get(position).getSortLetters();
            if (StringUtils.isEmpty(sortStr))
                return '-';
            return sortStr.charAt(0);
        }

        /**
         * Linear scan for the first row whose upper-cased first sort character equals section;
         * returns -1 when none does.
         */
        protected int getPositionForSection(char section) {
            if (membersShow == null)
                return -1;
            for (int i = 0; i < getCount(); i++) {
                String sortStr = membersShow.get(i).getSortLetters();
                if (!StringUtils.IsNullOrEmpty(sortStr)) {
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }
            }
            return -1;
        }

    }


    public UsersInfoUtil getUsersInfoUtil() {
        return UIHelper.getUsersInfoUtil();
    }

    /**
     * Turns names stored for the current team into members: each name takes the first member with
     * the same truename, in stored order. Names without a match are dropped, and a repeated name
     * adds the member again.
     */
    protected void getUsedMember() {
        if (!isForceShowUsed) return;
        nameList = DbHelper.selectAtMember((Activity) context, getTid());
        ArrayList<Member> usedMember = new ArrayList<Member>();
        for (int i = 0; i < nameList.size(); i++) {
            for (int j = 0; j < members.size(); j++) {
                if (members.get(j).truename.equals(nameList.get(i))) {
                    usedMember.add(members.get(j));
                    break;
                }
            }
        }
        iniUsedMember(usedMember);
    }

    protected void loadMember() {
        // Fetches members twice in order, first allowing the cache (progress 1) and then without
        // it (progress 2), so a cached list can show before the fresh one replaces it.
        new OAHttpTask() {

            @Override
            public OAHttpTaskParam run() {

                getMember(true);
                publishOAProgress(1);
                getMember(false);
                publishOAProgress(2);

                return null;
            }

            private void getMember(boolean isUseCache) {
                int mid = getMid();
                // A mid of 0 is resolved from the team id and stored, so later calls reuse it.
                if (mid == 0) {
                    mid = FuncUtil.getCurrentUserMidByTid(getTid(), true);
                    setMid(mid);
                }
                // members is replaced by the result, requested ordered by upper-cased pinyin;
                // getUsedMember must come after because it matches names against this list.
                members = MiniOAAPI.Team_GetMembers(mid, getTid(), isUseCache, (Activity) context, "UPPER(truenamePingying)", mGetcommo);

                Log.i("getMemeber", "5:" + new Date().getTime());
                getUsedMember();
            }

        }.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {

            @Override
            public void onProgressUpdate(Object progress) {
                // Each stage rebuilds the shown list, used section included, from the full
                // members, so any active search filter is replaced.
                membersShow.clear();
                membersShow = CloneList(members);
                initMemberShow(true);
                if (atAdapter == null) {
                    getAdapter();
                } else {
                    atAdapter.notifyDataSetChanged();
                }

                // Only the second stage hides the progress bar and installs the scroll listener
                // that tints the letter column.
                if ((Integer) progress != 1) {
                    atProgressBar.setVisibility(View.GONE);
                    atListView.setOnScrollListener(new OnScrollListenerImp());
                }
                // Called once per stage, so twice per load.
                if (mOnLoadMemberCompleteListener!=null){
                    mOnLoadMemberCompleteListener.OnComplete((ArrayList<Member>) members);
                }
            }
        }).exec();
    }


    /**
     * Builds a new list from each element's Clone(), so removing or reordering rows in the result
     * leaves the source list as it was.
     */
    protected List<Member> CloneList(List<Member> list) {

        List<Member> newList = new ArrayList<Member>();
        for (int i = 0; i < list.size(); i++) {
            Member member = list.get(i).Clone();
            newList.add(member);
        }

        return newList;
    }

    protected void addCheckMember(int position) {
        // Header rows cannot be selected.
        if (membersShow.get(position).ishead) {
            return;
        }
        addMember(position);

    }

    protected int addMember(int position) {
        Member m = membersShow.get(position);
        return addMember(m);
    }

    /**
     * Toggles m in the selection. Returns -1 when m is not in membersShow or the cap is hit, 0
     * after removing it and 1 after adding it. Example: with mMaxNum 3 and three chosen, a fourth
     * tap raises mNumCount to 4, puts it back to 3, shows a toast and returns -1.
     */
    protected int addMember(Member m) {
        int p = membersShow.indexOf(m);
        if (p == -1) return -1;
        String title = m.truename;
        if (getChecked(p)) {
            atUserList.remove(title);
            atMemberList.remove(atMemberList.indexOf(m));
            mNumCount--;
            p = 0;
        } else {
            mNumCount++;
            if (mNumCount > mMaxNum && mMaxNum > 0) {
                mNumCount--;
                ToastUtils.showMessage(context, "最多只能添加" + mMaxNum + "个人");
                return -1;
            }
            atUserList.add(title);
            atMemberList.add(m);
            p = 1;
        }
        if (mOnAtMemberChangeListener != null) {
            mOnAtMemberChangeListener.OnChange((ArrayList<Member>) atMemberList);
        }
        // Redraws rows so the toggled member's ring changes.
        atAdapter.notifyDataSetChanged();
        return p;
    }

    /**
     * Passed unchanged to Team_GetMembers on every load.
     */
    protected int mGetcommo = 0;

    public void setLateMemberTip(String tip) {
        mLateMemberTip = tip;
    }

    /**
     * Header text shown in place of mLateMemberIcon above the used section.
     */
    private String mLateMemberTip = "最近@";

    public void setLateMemberIcon(String latermembericon) {
        this.mLateMemberIcon = latermembericon;
    }

    /**
     * Sort letter given to the copies of recently used members so they group together.
     */
    private String mLateMemberIcon = "@";

    /**
     * Uses atMemberList.contains, so the result depends on how Member defines equals.
     */
    protected boolean getChecked(int position) {
        return atMemberList.contains(membersShow.get(position));
    }

    // Jumps to the first member of the tapped letter, falling back to earlier letters
    class OnClickListenerImp implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag holds the letter set in initView. Header rows, used members and rows without
            // pinyin are skipped. Example: tapping D when no name starts with D but some start
            // with C selects the first C row; falling below 'A' (65) stops without moving.
            char litter = ((Character) v.getTag()).charValue();
            Boolean found = false;
            while (!found) {
                if (litter < 65) {
                    return;
                }
                for (int i = 0; i < membersShow.size(); i++) {
                    if (membersShow.get(i).truenamePingying != null && !membersShow.get(i).truenamePingying.isEmpty() && !membersShow.get(i).ishead && !membersShow.get(i).isUsed) {
                        if (membersShow.get(i).truenamePingying.toUpperCase().toCharArray()[0] == litter) {
                            atListView.setSelection(i);
                            found = true;
                            break;
                        }
                    }
                }
                // Only the first match calls setSelection, so the list lands on the first matching
                // row of that letter.
                if (found) {
                    return;
                }
                --litter;
            }

        }
    }


    /**
     * Tints the letter of the top visible row in the letter column and briefly shows it in
     * litterText, then updates the side bar; header rows and rows without a sort letter are
     * skipped.
     */
    class OnScrollListenerImp implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem >= membersShow.size()) {
                return;
            }
            if (membersShow.get(firstVisibleItem).ishead) {
                return;
            }
            String text = membersShow.get(firstVisibleItem).getSortLetters();
            if (text.isEmpty()) {
                return;
            }
            if (text == null) {
                return;
            }
            // Runs only when the top row's letter differs from nowLitter; the loop clears every
            // other letter's background and tints the match. A letter with no entry in LITTERS
            // clears all tints and leaves nowLitter unchanged.
            if (text.toCharArray()[0] != nowLitter) {
                for (int i = 0; i < Litter.LITTERS.length; i++) {
                    if (text.toUpperCase().toCharArray()[0] != Litter.LITTERS[i]) {
                        litterList.getChildAt(i).setBackgroundColor(Color.parseColor("#00000000"));
                    } else {
                        nowLitter = Litter.LITTERS[i];
                        litterList.getChildAt(i).setBackgroundColor(Color.parseColor("#44000000"));
                        litterText.setText(String.valueOf(Litter.LITTERS[i]).toUpperCase());
                        litterText.setVisibility(View.VISIBLE);
                        hideLitterText();
                    }
                }
            }
            updateSideBarPosition(firstVisibleItem, visibleItemCount);
        }
    }

    class OnClickListenerMember implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            addCheckMember(position);
        }
    }


    /**
     * Receives the whole selected list after each change.
     */
    public interface OnAtMemberChangeListener {
        public void OnChange(ArrayList<Member> members);

    }


    /**
     * Subclasses can return another layout, which must still hold every view id looked up in
     * initView.
     */
    protected int getLayoutId() {
        return R.layout.item_member;
    }
}
