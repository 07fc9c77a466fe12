/*
 * Loads the team's members from the local member table, filters them by a search text, groups them
 * by a key (the member's role unless a subclass overrides getMemberKey) and serves those groups to
 * an expandable list. loadMember and searchMember each run on an OAHttpTask: iniGroupData, then
 * searchEx, which builds the SQL filter with getSearhQ, reads the rows and hands them to
 * generateMembers. generateMembers rebuilds mShowIndexKey and mShowList, which are swapped in on
 * the main thread, while the getGroup and getChild accessors read them by position. Subclasses
 * steer the grouping through isAddMember, isAddKey, getIniAllList, sort and isAddEmpty.
 */
package com.elranex.minioa.mvc.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

/**
 * 面板成员
 */
public class ExpMemberBaseModel extends BaseModel {

    public static String LATE_DATE_TYPE_0 = "今年";
    public static String LATE_DATE_TYPE_1 = "最近一年";
    public static String LATE_DATE_TYPE_2 = "自定义开始日期";
    /**
     * Static, so setCurrentDate changes this value for every instance of the model, not just the
     * one it is called on.
     */
    protected static Date mCurrentDate = new Date();

    /**
     * Values passed to getFilterSubsidiary; SUB_ALL and SUB_JT both give no subsidiary filter.
     */
    public static int SUB_ALL = -1;
    public static int SUB_ZGS = 0;
    public static int SUB_CGS = 1;
    public static int SUB_JT = 2;


    /**
     * -11 means "not set": getTid and getMid then fall back to the logged-in team's tid and
     * member's mid.
     */
    private int mTid = -11;
    private int mMid = -11;

    protected String mCurrentDateStatus = LATE_DATE_TYPE_0;


    protected ArrayList<Member> mAllMembers = new ArrayList<Member>();
    protected ArrayList<Entry<String, ArrayList<Member>>> mShowList = new ArrayList<Entry<String,ArrayList<Member>>>();
    protected ArrayList<String> mShowIndexKey = new ArrayList<String>();
    protected String mCurrentQ = "";
    /**
     * ORDER BY clause handed to MemberDbHelper.selectMember: department id compared as an integer,
     * descending, then departmentrole and role descending, then pinyin name.
     */
    protected String ORDER_DEP = " CAST(did AS integer) desc, departmentrole desc ,role desc , truenamePingying";

    /**
     * Key of the group that setNoneBottom always moves to the end of the shown list.
     */
    protected String NONE_KEY = " ";

    /**
     * Display objects per group key; getGroupData returns the entry for a key when there is one,
     * otherwise the key string itself.
     */
    protected HashMap<String, Object> mGroupData = new HashMap<String, Object>();
    
    /**最多的一组人数*/
    protected float mMaxCount = 0;

    //总公司team0  分公司:team1   集团team2
    protected int mSubsidiary = -1;
    
    protected ArrayList<String> mAllIndexKey = new ArrayList<String>();

	public void setSubsidiary(int subsidiary) {
		this.mSubsidiary = subsidiary;
	}

	public int getSubsidiary() {
		return mSubsidiary;
	}

	public int getMid() {
		return mMid == -11 ? getUsersInfoUtil().getMember().mid : mMid;
	}

	public void setMid(int mMid) {
		this.mMid = mMid;
	}

	public int getTid() {
		return mTid == -11 ? getUsersInfoUtil().getTeam().tid : mTid;
	}

	public void setTid(int mTid) {
		this.mTid = mTid;
	}

	public ExpMemberBaseModel(Context context) {
        super(context);
    }

    /**
     * 所有成员是否可以添加
     * @param obj
     * @return
     */
    protected boolean isAddMember(Member obj){
        return true;
    }

    /**
     * 分组键是否可以添加
     * @param key
     * @return
     */
    protected boolean isAddKey(String key){
        return true;
    }


    /**
     * Before the network call, the rows already stored are read and, if there are any, a shallow
     * clone of the list goes out as progress so the screen fills at once. The search text is reset
     * to empty, so any earlier search is dropped.
     */
    public void loadMember(OnOAHttpTaskListener listener){
        new OAHttpTask(){
            private OAHttpTaskParam getData(){
                int mid = getMid();
                int tid = getTid();

                iniGroupData();
                mCurrentQ = "";
                searchEx(mCurrentQ);
                
				if (mAllMembers.size() > 0) {
					publishOAProgress(mAllMembers.clone());
				}

                MiniOAAPI.getMembers(ctx, tid, mid, 0);

                // Reads the table again after MiniOAAPI.getMembers has run, so rows that call
                // stores are in the final result.
                searchEx(mCurrentQ);
                return  new OAHttpTaskParam();
            }

            @Override
            public OAHttpTaskParam run() {
                return  getData();
            }
        }
        .setOnOAHttpTaskListener(listener).exec();
    }

    public String getCurrentDateStatus() {
        return mCurrentDateStatus;
    }

    public void setCurrentDateStatus(String currentDateStatus) {
        this.mCurrentDateStatus = currentDateStatus;
    }

    public Date getCurrentDate() {
        return mCurrentDate;
    }

    public void setCurrentDate(Date currentDate) {
        this.mCurrentDate = currentDate;
    }

    /**
     * Returns a new list on each call, in the order 0, 1, 2 of the LATE_DATE_TYPE constants.
     */
    public static ArrayList<String> getLateDateList(){
        ArrayList<String> dlist = new ArrayList<String>();
        dlist.add(LATE_DATE_TYPE_0);
        dlist.add(LATE_DATE_TYPE_1);
        dlist.add(LATE_DATE_TYPE_2);

        return dlist;
    }
    
    /**
     * ctx must be an Activity, and selectMember must return an ArrayList, or the casts here throw
     * ClassCastException. mAllMembers holds every row matched, even those the isAddMember or
     * isAddKey hooks later leave out of the groups.
     */
    protected void searchEx(String q) {
        int mid = getMid();
        int tid = getTid();
        
        String where = getSearhQ(q) ;
        List<Member> members = MemberDbHelper.selectMember((Activity) ctx, mid, tid, ORDER_DEP, where);
        mAllMembers = (ArrayList<Member>) members;
        
        generateMembers(members);
    }

    protected HashMap<String, ArrayList<Member>> getIniAllList(){
        return new HashMap<String, ArrayList<Member>>();
    }

    protected void iniGroupData(){

    }

    /**
     * 根据role分组
     */
    protected void generateMembers(List<Member> members) {
    	
    	HashMap<String, ArrayList<Member>> allList =  getIniAllList();
    	mAllIndexKey.clear();
        for (Member atd : members) {
        	if(!isAddMember(atd)){
        		continue;
        	}
        	String key = getMemberKey(atd);
        	if(!isAddKey(key)){
        		continue;
        	}
        	
        	
        	ArrayList<Member> menList = allList.get(key);

            if (menList == null) {
            	menList = new ArrayList<Member>();

            }

            menList.add(atd);

            allList.put(key, menList);
            

        }

        // A group is only created here when a member is added to it, so an empty NONE_KEY group
        // can only come from a map that getIniAllList pre-fills; it is dropped.
        if (allList.containsKey(NONE_KEY)) {
            if (allList.get(NONE_KEY).size() == 0) {
                allList.remove(NONE_KEY);
            }
        }
         ArrayList<Entry<String, ArrayList<Member>>> slist = new ArrayList<Entry<String,ArrayList<Member>>>(allList.entrySet());

        sort(slist);

        // Built aside and swapped in whole: this runs on the loading thread while the list shows the old groups.
        ArrayList<Entry<String, ArrayList<Member>>> showList = new ArrayList<Entry<String,ArrayList<Member>>>();
        ArrayList<String> showIndexKey = new ArrayList<String>();

        // Empty groups are kept only when there is no search text, so a pre-filled group still
        // shows with no members while browsing but is hidden during a search.
        boolean isEmpty = isAddEmpty();
        // Starts at 1, not 0, so mMaxCount is never zero and getChildCountRatioWidth never divides
        // by zero, even with no groups.
        int max = 1;
        for (int index = 0; index < slist.size(); index++) {
            Entry<String, ArrayList<Member>> s = slist.get(index);
            String key = s.getKey();
            int size = s.getValue().size();
            if (size > 0 || isEmpty) {
                showIndexKey.add(key);
                showList.add(s);
                if (max < size) {
                    max = size;
                }
            }
        }
        // the shown groups change on the main thread, ahead of the loading task's result that tells the list
        Runnable show = () -> {
            mShowIndexKey = showIndexKey;
            mShowList = showList;
        };
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            show.run();
        } else {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(show);
        }
        
        // Assigned at once on the calling thread, not inside the Runnable above.
        this.mMaxCount = max;

    }
    
    protected boolean isAddEmpty(){
    	return mCurrentQ.replaceAll(" ", "").isEmpty();
    }

    /**
     * Example: q = "Li Ming" becomes 'liming' wrapped as '%liming%' and matched against truename,
     * truenamePingying and shenmu. The result always begins with " and isdismiss = 0 ", so it is
     * appended to a WHERE clause that already exists. When the team's cfg_vipteam is 0 or 1, only
     * departmentlevel 0 or 1 is kept.
     */
    protected String getSearhQ(String q) {
        q = q.replaceAll(" ", "");

        String where = "";
        if (!q.isEmpty()) {
            // 转义单引号，避免拼接进SQL时破坏语句
            String s = "'%" + q.toLowerCase().replace("'", "''") + "%'";

            where = " and ( truename like " + s + " or truenamePingying like " + s + " or shenmu like " + s + " ) ";

        }

        boolean isVIP = false;
      
    	int vipteam =getUsersInfoUtil().getTeam().cfg_vipteam;
    	if(vipteam==1 || vipteam ==0){
            isVIP = true;
        }
        String s2=" and isdismiss = 0 ";
        where = s2+ (isVIP ? " and departmentlevel in(0,1) " : " ") + where;
        return where;
        
    }
    /**
     * 获取分公司
     * @param sub  此分公司表示总公司、分公司、集团，分别对应TEAM0-2属性
     * @return
     */
    public static String getFilterSubsidiary(int sub) {
		// Example: sub = 1 gives " and subsidiary  =  1"; sub = -1 or 2 gives "".
		return sub == SUB_ALL || sub == SUB_JT ? "" : " and subsidiary  =  " + sub;
	}
    
    protected boolean isSearchQEmpty(String q){
    	q = q.replaceAll(" ", "");
    	return q.isEmpty();
    }

    public void search(String q,OnOAHttpTaskListener listener) {
        searchMember(q, listener);
    }

    public void refresh(OnOAHttpTaskListener listener) {
        searchMember(mCurrentQ, listener);
    }

    /**
     * mCurrentQ is set on the caller's thread before the task starts, so refresh reruns the same
     * text even while this search is still loading.
     */
    protected void searchMember(final String q,OnOAHttpTaskListener listener){
        mCurrentQ = q;
        new OAHttpTask(){
            private OAHttpTaskParam getData(){
                iniGroupData();
                searchEx(q);

                return  new OAHttpTaskParam();
            }

            @Override
            public OAHttpTaskParam run() {
                return  getData();
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    public String getCurrentQ() {
        return mCurrentQ;
    }

    protected String getMemberKey(Member m) {
        return String.valueOf(m.role);

    }

    public ArrayList<Member> getAllMembers() {
        return mAllMembers;
    }

    public int getAllCount() {
        return mAllMembers == null ? 0 : mAllMembers.size();
    }

    /**
     * Example: name "张三" and namePY "(zhangsan)" leave characters 0 to 2 as they are and show the
     * rest at 10 dp in grey.
     */
    public static SpannableString getNameStringSpannable(String name, String namePY) {
        String s = name + namePY;
        SpannableString ss = new SpannableString(s);
        ss.setSpan(new AbsoluteSizeSpan(10, true), name.length(), s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#AAAAAA")), name.length(), s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public int getGroupCount() {
        return mShowIndexKey == null ? 0 : mShowIndexKey.size();
    }

    /**
     * Bar length in proportion to the largest group. Example: largest group 4, this group 2,
     * maxWidth 397 gives 198.
     */
    public int getChildCountRatioWidth(int groupPosition){
        int maxWidth = getChildCountRatioMaxWidth();
    	return (int)(getChildCount(groupPosition)/mMaxCount * (maxWidth));
    	
    }
    
    /**
     * Half the screen width less 25 dp, minus 35 dp more. Example: 1080 px wide at density 3 gives
     * (1080 - 75) / 2 - 105 = 397.
     */
    protected int getChildCountRatioMaxWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return (dm.widthPixels - DensityUtil.dip2px(ctx, 25)) / 2 - DensityUtil.dip2px(ctx, 35);
    }

    public int getChildCount(int groupPosition) {
        // Both lists are checked, since they are swapped in as a pair and are read by position.
        if (mShowIndexKey == null || groupPosition >= mShowIndexKey.size() || groupPosition >= mShowList.size()) {
            return 0;
        }
        return mShowList.get(groupPosition).getValue().size();
    }
    
    public int getChildCount(String groupKey) {
        if (mShowIndexKey == null) {
        	return 0;
        }
        
        // Linear scan of the shown groups; a key that is not shown, including one hidden by
        // isAddEmpty, gives 0.
        for(Entry<String, ArrayList<Member>> member : mShowList){
        	if(member.getKey().equals(groupKey)){
        		return ListUtils.getSize(member.getValue());
        	}
        }
        
        return 0;
    }

    /**
     * Returns null for a position past the end of either list.
     */
    public Object getGroupData(int groupPosition) {
    	if (groupPosition >= mShowList.size()) {
			return null;
		}
    	
    	if (groupPosition >= mShowIndexKey.size()) {
			return null;
		}
    	
        String key = mShowIndexKey.get(groupPosition);
        if (mGroupData.get(key) != null) {
            return mGroupData.get(key);
        }
        return key;
    }
    
    public String getGroupKey(int groupPosition) {
    	if (groupPosition >= mShowList.size()) {
			return null;
		}
    	
    	if (groupPosition >= mShowIndexKey.size()) {
			return null;
		}
        return  mShowIndexKey.get(groupPosition);
    }

    /**
     * -1 when the key is not among the shown groups.
     */
    public int getGroupPosByKey(String key){
        return mShowIndexKey.indexOf(key);
    }
    

    /**
     * Returns null when either position is past the end; negative positions are not checked.
     */
    public Member getChildData(int groupPosition, int childPosition) {
        if (groupPosition >= mShowList.size()) {
			return null;
		}
        
    	ArrayList<Member> list = mShowList.get(groupPosition).getValue();
    	if (childPosition >= list.size()) {
			return null;
		}
        return list.get(childPosition) ;
    }

    protected void sort(ArrayList<Entry<String, ArrayList<Member>>> slist) {
        setNoneBottom(slist);

    }

    public String getNoneKey() {
        return NONE_KEY;
    }

    /**
     * Keys come from a map and are unique, so at most one entry moves. It goes to the end and the
     * other entries keep their order.
     */
    protected void setNoneBottom(ArrayList<Entry<String, ArrayList<Member>>> slist) {
        int size = slist.size();
        int nonePos = -1;
        for (int index = 0; index < size; index++) {
            String key = slist.get(index).getKey();
            if (key.equals(NONE_KEY)) {
                nonePos = index;
                break;

            }

        }

        if (nonePos >= 0) {
            Entry<String, ArrayList<Member>> nl = slist.remove(nonePos);
            slist.add(slist.size(), nl);
        }
    }

    public void delMemberFromTeam(final int mid,  OnOAHttpTaskListener listener){
        new OAHttpTask(){
            @Override
            public OAHttpTaskParam run() {
                // Runs on the task thread; checkNetJSON turns the API reply into the result the
                // listener receives.
                return checkNetJSON(MiniOAAPI.DeleteTeamMember(mid, 1));
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    /**
     * Only for status 1 with a recruit date that is set and not the epoch; otherwise "". The text
     * is DateUtil's day difference from now, followed by "天".
     */
    public static String getRecruitDateCount(Member m) {
        if (m.status != 1) {
            return "";
        }
        if (m.recruitdate == null) {
            return "";
        }
        if (m.recruitdate.getTime() == 0) {
            return "";
        }
        int days = DateUtil.differenceDates(m.recruitdate, new Date());
        return String.valueOf(days) + "天";
    }

    /**
     * Same rule as getRecruitDateCount, but for status 3 and quitdate.
     */
    public static String getQuitDateCount(Member m) {
        if (m.status != 3) {
            return "";
        }
        if (m.quitdate == null) {
            return "";
        }
        if (m.quitdate.getTime() == 0) {
            return "";
        }
        int days = DateUtil.differenceDates(m.quitdate, new Date());
        return String.valueOf(days) + "天";
    }

    /**
     * Picks the recruit count for status 1 and the quit count for status 3; any other status gives
     * "".
     */
    public String getRecruitOrQuitDateCount(Member m) {
        if (m.status == 1) {
            return getRecruitDateCount(m);
        } else if (m.status == 3) {
            return getQuitDateCount(m);
        } else {
            return "";
        }
    }

    public int getRecruitOrQuitDateCountColor(Member m) {
        return Color.parseColor("#AAAAAA");
    }

    public String getMemberName(Member m) {
        // Falls back to username when truename is null or empty.
        return StringUtils.IsNullOrEmpty(m.truename) ? m.username : m.truename;
    }

    /**
     * 得到上级提醒成员
     * @param m
     * @return
     */
    protected String getUpperAttentionStr(Member m) {
        if (m.upperAttention == 0) {
            return "";
        }
        if (getUsersInfoUtil().getMember().role > 2) {//不是管理员
            return "";
        }
        if (getUsersInfoUtil().getMember().departmentrole > 0) {//是中层以上领导，看是否属于自己下属
            if (!m.did.equals(getUsersInfoUtil().getMember().did)) {//如果对方的部门跟自己的部门不一样，表示不需要显示“上级提醒我”
                return "";
            }
        }
        return "";
    }


    public boolean getRatioVisible(){
    	// Unlike isAddEmpty, spaces are not stripped here, so a search of only spaces hides the
    	// ratio bars while still showing empty groups.
    	return mCurrentQ.isEmpty();
    }
    
    /**
     * Defaults here give no group logo, a visible search view and no extra member info; subclasses
     * can override them.
     */
    public String getGroupLogoUrl(int groupPosition){
        return "";
    }

    public boolean getGroupLogoVisible(int groupPosition){
        return false;
    }

    public boolean getSearchViewVisible(){
        return true;
    }
    
    public String getMemberOtherInfo(Member m) {
        return "";
    }

}
