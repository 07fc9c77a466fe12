/*
 * Shows the current team's members grouped by their b52floor value in an expandable list, with the
 * highest floor first. loadData's run step fetches the member list and rebuilds mData (floor to
 * members), mHeaderInfos (sorted floors) and MAX_COUNT; onPostExecute then refreshes the adapter
 * and expands the top group. The adapter reads mData and mHeaderInfos directly, so the two must
 * stay consistent: every floor in the list needs a member list in the map. Each group row draws a
 * bar sized by that floor's member count relative to MAX_COUNT. Tapping a member opens a member
 * menu, and tapping a group row's arrow or header toggles the group.
 */
package com.elranex.minioa.ui.b52;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.Pop.MemberMenuPop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class B52LifeLevelActivity extends BaseActivity2 {
    /**
     * Maps a floor value to the members on that floor, in response order; each key is also listed
     * exactly once in mHeaderInfos.
     */
    private HashMap<Integer, List<Member>> mData;
    /**
     * Floors that have at least one member, sorted descending; a group position indexes this list.
     * While it is null, getGroupCount reports 0, so no other adapter method runs.
     */
    private List<Integer> mHeaderInfos;
    private View mLoadView;
    private ExpandableListView mListView;
    private ListAdapter mAdapter;
    /**
     * Largest member count on any single floor, used as the divisor for bar widths; it stays 0
     * only when there are no groups, and then no group view is drawn.
     */
    private int MAX_COUNT = 0;
    /**
     * Cached pixel width of a full-length bar; 0 means it has not been computed yet.
     */
    private int MAX_WIDTH = 0;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions optionsAvastar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_life_level);
        // iniView must run before loadData, because the task's callbacks use mLoadView and
        // mAdapter.
        iniView();
        loadData();
    }

    private void iniView() {
        setTitleText("人生六层楼");
        imageLoader = UIHelper.getImageLoader(getContext());
        optionsAvastar = UIHelper.getUserLogoOption();
        mLoadView = findView(R.id.pb_loading);
        mListView = (ExpandableListView) findView(R.id.list);
        // Removes the built-in group indicator; the arrow in the group layout shows the expanded
        // state instead.
        mListView.setGroupIndicator(null);
        mAdapter = new B52LifeLevelActivity.ListAdapter();
        mListView.setAdapter(mAdapter);
        // Passes on showPopMenu's return value, which is always false.
        mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            return showPopMenu(groupPosition, childPosition);
        });
    }

    private void loadData() {
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                // Both collections are created anew on every load, so a reload replaces earlier
                // data instead of appending to it.
                mData = new HashMap<>();
                mHeaderInfos = new ArrayList();
                RequestParams params = new RequestParams();
                params.add("tid", getUsersInfoUtil().getTeam().tid);
                JSON json = MiniOAAPI.startRequest("b52/getb52floors", params);
                OAHttpTaskParam result = OAHttpTaskParam.get(json);
                // A failed result is returned unchanged so that onPostExecute can show its error.
                if (!result.isSuc()) {
                    return result;
                }
                List<JSON> list = json.getList("list");
                // A response with no "list" field is reported as a network error.
                if (list == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                for (JSON jsonObj : list) {
                    Member member = new Member(jsonObj);
                    int floor = member.b52floor;
                    // The first member seen on a floor creates that floor's list and registers the
                    // floor once. For example, floors 2, 5, 2 give {2:[a,c], 5:[b]} and headers
                    // [2,5], which are sorted to [5,2].
                    if (mData.containsKey(floor)) {
                        mData.get(floor).add(member);
                    } else {
                        List<Member> members = new ArrayList<>();
                        members.add(member);
                        mData.put(floor, members);
                        mHeaderInfos.add(floor);
                    }
                }
                // 楼层高的先显示
                Collections.sort(mHeaderInfos, (o1, o2) -> o2 - o1); // 降序
                /** 统计层级最大人数 **/
                MAX_COUNT = 0;
                // Finds the largest group size. For example, floors with 3, 1 and 4 members give
                // MAX_COUNT 4.
                Iterator<Map.Entry<Integer, List<Member>>> iterator = mData.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, List<Member>> entry = iterator.next();
                    List<Member> thislevel = entry.getValue();
                    int tmpcount = thislevel.size();
                    if (tmpcount > MAX_COUNT) MAX_COUNT = tmpcount;
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                mLoadView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object o) {
                // The loading indicator is hidden whether the request succeeded or failed.
                mLoadView.setVisibility(View.GONE);
                OAHttpTaskParam taskParam = (OAHttpTaskParam) o;
                if (taskParam.isSuc()) {
                    mAdapter.notifyDataSetChanged();
                    // Guards against an empty result; otherwise group 0, the highest floor after
                    // the descending sort, starts expanded.
                    if (mAdapter.getGroupCount() > 0) {
                        mListView.expandGroup(0);
                    }
                } else {
                    UIHelper.ToastMessage(getContext(), taskParam.error);
                }
            }
        }.execPool();
    }

    /**
     * 创建子项视图
     */
    protected View iniChildView(HolderChild holder, View convertView) {
        // A recycled view was already inflated and tagged; the caller has taken its holder from
        // that tag.
        if (convertView != null)
            return convertView;
        LinearLayout item = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_at, null);
        iniChildHolder(holder, item);
        // The tag lets getChildView recover this holder when the row is recycled.
        item.setTag(holder);
        return item;
    }

    /**
     * 初始化子项控件
     */
    protected void iniChildHolder(HolderChild holder, LinearLayout linearLayout) {
        holder.convertView = linearLayout;
        holder.memberHeadImg = (CircleImageView) FuncUtil.findView(linearLayout, R.id.at_image);
        holder.memberName = (TextView) FuncUtil.findView(linearLayout, R.id.at_text);
        holder.more = (TextView) FuncUtil.findView(linearLayout, R.id.at_text_more);
        holder.dateTV = (TextView) FuncUtil.findView(linearLayout, R.id.dateText);
        holder.other = (TextView) FuncUtil.findView(linearLayout, R.id.other);
        holder.info = (TextView) FuncUtil.findView(linearLayout, R.id.info);
        holder.memberHeadImg.setBorderColor(Color.parseColor("#FAFFFFFF"));
    }

    /** 创建组视图 **/
    protected View getGroupListViewGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Gets the holder first (new or from the tag), then inflates and fills it only if there is
        // no view to recycle, and binds data last.
        HolderGroup holder = getGroupHolder(groupPosition, convertView);
        View view = iniGroupView(holder, convertView);
        bindGroupData(holder, groupPosition, isExpanded);
        return view;
    }

    /**
     * Looks up the floor value for the position, not the position itself; values 0 to 5 get a
     * label and any other value gets an empty label.
     */
    private String getFloorStr(int groupPosition) {
        int f = mAdapter.getGroup(groupPosition);
        switch (f) {
            case 0:
                return "地下室";
            case 1:
                return "一楼";
            case 2:
                return "二楼";
            case 3:
                return "三楼";
            case 4:
                return "四楼";
            case 5:
                return "五楼";
        }
        return "";
    }

    /**
     * Bar width is count / MAX_COUNT * full width, using float division. For example, 3 members
     * against a maximum of 4 with a 300 px full width gives 225 px, and the largest floor gets the
     * full width.
     */
    public int getChildCountRatioWidth(int groupPosition) {
        int totalwidth = getChildCountRatioMaxWidth();
        return (int) ((float) mAdapter.getChildrenCount(groupPosition) / MAX_COUNT * totalwidth);
    }

    /** 返回成员平衡的体现条的宽度 **/
    protected int getChildCountRatioMaxWidth() {
        // Computed once from the display metrics and then cached.
        if (MAX_WIDTH > 0) return MAX_WIDTH;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half of (screen width minus 25dp), minus 35dp. For example, a 1080 px screen where 25dp
        // is 75 px and 35dp is 105 px gives 1005 / 2 = 502, and 502 - 105 = 397 px.
        MAX_WIDTH = (dm.widthPixels - DensityUtil.dip2px(getContext(), 25)) / 2 - DensityUtil.dip2px(getContext(), 35);
        return MAX_WIDTH;
    }

    /**
     * 绑定组视图数据
     */
    protected void bindGroupData(HolderGroup holder, int groupPosition, boolean isExpanded) {
        holder.dep.setText(getFloorStr(groupPosition));
        int childrenCount = mAdapter.getChildrenCount(groupPosition);
        // The count is hidden only for an empty group, which loadData never creates.
        holder.count.setVisibility(childrenCount > 0 ? View.VISIBLE : View.GONE);
        holder.count.setText(String.valueOf(childrenCount));
        holder.count.setTextColor(Color.parseColor("#AAAAAA"));
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) holder.ratio.getLayoutParams();
        lp2.width = getChildCountRatioWidth(groupPosition);
        holder.ratio.setLayoutParams(lp2);
        holder.ratio.setVisibility(View.VISIBLE);
        holder.arrow.setImageResource(isExpanded ? R.drawable.hmq1_1 : R.drawable.hmq1);
        // New listeners are set on every bind because a recycled row may now show a different
        // group position.
        holder.arrow.setOnClickListener(new ArrorOnClickListener(groupPosition));
        holder.clickLayout.setOnClickListener(new ArrorOnClickListener(groupPosition));
    }

    protected HolderGroup getGroupHolder(int groupPosition, View convertView) {
        // Without a view to recycle, an empty holder is made and iniGroupView fills it; a recycled
        // view's tag already holds filled views.
        if (convertView == null) {
            return new HolderGroup();
        } else {
            return (HolderGroup) convertView.getTag();
        }
    }

    /**
     * 创建组视图
     */
    protected View iniGroupView(HolderGroup holder, View convertView) {
        if (convertView != null)
            return convertView;
        View item = LayoutInflater.from(getContext()).inflate(R.layout.item_classifymember_group, null);
        holder.clickLayout = (LinearLayout) FuncUtil.findView(item, R.id.clickview);
        holder.dep = (TextView) item.findViewById(R.id.name);
        holder.arrow = (ImageButton) item.findViewById(R.id.icon);
        holder.rightlayout = (RelativeLayout) FuncUtil.findView(item, R.id.rightlayout);
        holder.ratio = (TextView) FuncUtil.findView(item, R.id.ratio);
        holder.count = (TextView) item.findViewById(R.id.count);
        holder.logo = (ImageView) FuncUtil.findView(item, R.id.logo);
        item.setTag(holder);
        return item;
    }

    protected boolean showPopMenu(int groupPosition, int childPosition) {
        Member member = mAdapter.getChild(groupPosition, childPosition);
        MemberMenuPop.showPop(getContext(), member, true);
        // Returning false reports the child click as not consumed.
        return false;
    }

    /**
     * Group positions map to floors through mHeaderInfos, and child positions index that floor's
     * list in mData.
     */
    class ListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mHeaderInfos == null ? 0 : mHeaderInfos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Relies on every header floor having an entry in mData, which loadData guarantees by
            // adding both together.
            return mData.get(mHeaderInfos.get(groupPosition)).size();
        }

        @Override
        public Integer getGroup(int groupPosition) {
            return mHeaderInfos.get(groupPosition);
        }

        @Override
        public Member getChild(int groupPosition, int childPosition) {
            return mData.get(mHeaderInfos.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return getGroupListViewGroupView(groupPosition, isExpanded, convertView, parent);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // A recycled row supplies its tagged holder; otherwise a new holder is filled by
            // iniChildView.
            HolderChild holder = convertView == null ? new HolderChild() : (HolderChild) convertView.getTag();
            convertView = iniChildView(holder, convertView);
            bindChildData(holder, getChild(groupPosition, childPosition), groupPosition, childPosition);
            return convertView;
        }

        /**
         * Only the avatar and name are bound; the holder's other text views are left as inflated.
         */
        protected void bindChildData(HolderChild holder, Member child, int groupposition, int childposition) {
            imageLoader.displayImage(child.avatar, holder.memberHeadImg, optionsAvastar);
            holder.memberName.setText(child.truename);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    protected class HolderGroup {
        LinearLayout clickLayout;   //可点击层
        TextView dep;
        ImageButton arrow;  //箭头
        RelativeLayout rightlayout;
        TextView ratio;
        TextView count;     //数量
        ImageView logo;
    }

    protected class HolderChild {
        View convertView;
        CircleImageView memberHeadImg;
        TextView memberName;
        TextView more;
        TextView dateTV;
        TextView other;
        TextView info;
    }

    /**
     * Toggles the group at pos; the no-argument constructor leaves pos at 0.
     */
    protected class ArrorOnClickListener implements View.OnClickListener {
        int pos = 0;

        public ArrorOnClickListener() {

        }

        public ArrorOnClickListener(int p) {
            pos = p;
        }

        public void onClick(View arg0) {
            if (mListView.isGroupExpanded(pos)) {
                mListView.collapseGroup(pos);
            } else {
                // The second argument animates the expansion.
                mListView.expandGroup(pos, true);
            }
        }
    }
}
