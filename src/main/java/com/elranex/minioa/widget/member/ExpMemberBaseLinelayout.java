/*
 * Builds a vertical, searchable member list whose groups and children come from an
 * ExpMemberBaseModel that a subclass creates in one of the iniModel hooks. Each constructor
 * prepares image loading and then calls iniModel, iniView and loadData in that order. iniView
 * inflates the search bar, date chooser, progress bar and ExpandableListView and wires the adapter
 * to mModel. Load, search and refresh results come back through OnOAHttpTaskListener callbacks,
 * which hide the progress bar, notify the adapter and call the protected hooks. While the list
 * scrolls, a FrameLayout overlay pins a copy of the top group's header and is pushed up as the
 * next group arrives.
 */
package com.elranex.minioa.widget.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.interfaces.OnLoadMemberCompleteListener;
import com.elranex.minioa.mvc.model.ExpMemberBaseModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.ChooseDateActivity;
import com.elranex.minioa.ui.MeActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.Pop.MemberMenuPop;
import com.elranex.minioa.widget.SearchPopWindow;

import java.util.Date;

public class ExpMemberBaseLinelayout extends LinearLayout {
    /**
     * Created by getAdapter in iniView; every count, group and child it reports is read live from
     * mModel, so notifyDataSetChanged is all a data change needs.
     */
    protected ListAdapter mAdapter;
    protected ExpandableListView mListView;

    protected OnLoadMemberCompleteListener mOnLoadMemberCompleteListener;
    private GraspAlertDialog mGraspAlertDialog;
    protected DisplayImageOptions optionsAvastar;
    protected DisplayImageOptions optionsLogo;
    protected ImageLoader imageLoader;
    protected LinearLayout mStatusLayout;
    protected TextView mCurrentStatusTv;
    protected View mHeaderView;
    protected View mSearchView;
    protected TextView mSearchText;
    protected TextView mUnfdoldBtn;
    protected boolean isLogoViewInVisible = false;
    protected TextView mTip;
    protected ProgressBar mProgressBar;
    /**
     * Overlay pinned above the list; its single child is a group row that onScroll rebinds in
     * place to show the group at the top.
     */
    private FrameLayout indicatorGroup;
    /**
     * Height of the group row last seen at the top of the list; it stays 0 until one has been
     * measured, and onScroll stops positioning the overlay until then.
     */
    private int indicatorGroupHeight;
    /**
     * Group currently drawn in the overlay; -1 means none has been bound yet.
     */
    private int indicatorGroupId = -1;
    protected LinearLayout mChooseDateLayout;
    protected TextView mCurrentDateTv;
    protected Context mCtx;
    /**
     * Must be assigned by an iniModel override, because iniView and loadData both dereference it
     * right after iniModel returns.
     */
    protected ExpMemberBaseModel mModel;

    public ExpMemberBaseLinelayout(Context ctx) {
        super(ctx);
        mCtx = ctx;
        imageLoader = UIHelper.getImageLoader(mCtx);
        optionsAvastar = UIHelper.getUserLogoOption();
        optionsLogo = UIHelper.getImageOption();
        // The model must exist before iniView, which reads its date status for the label; loadData
        // runs last because its callbacks touch views that iniView creates.
        iniModel();
        iniView();
        loadData();
    }

    public ExpMemberBaseLinelayout(Context ctx, Object object) {
        super(ctx);
        mCtx = ctx;
        imageLoader = UIHelper.getImageLoader(mCtx);
        optionsAvastar = UIHelper.getUserLogoOption();
        optionsLogo = UIHelper.getImageOption();
        // Same order as the plain constructor, but the object is passed on to the matching
        // iniModel hook.
        iniModel(object);
        iniView();
        loadData();
    }

    public ExpMemberBaseLinelayout(Context ctx, Object object, JSON json) {
        super(ctx);
        mCtx = ctx;
        imageLoader = UIHelper.getImageLoader(mCtx);
        optionsAvastar = UIHelper.getUserLogoOption();
        optionsLogo = UIHelper.getImageOption();
        // Same order again, with both the object and the JSON handed to iniModel.
        iniModel(object, json);
        iniView();
        loadData();
    }

    /**
     * The listener gets mModel.getAllMembers() from setTitle after every load progress update,
     * load success and refresh success.
     */
    public void setOnLoadMemberCompleteListener(OnLoadMemberCompleteListener onLoadMemberCompleteListener) {
        mOnLoadMemberCompleteListener = onLoadMemberCompleteListener;
    }

    /**
     * Empty hooks; a subclass overrides the one that matches the constructor it calls and assigns
     * mModel there.
     */
    protected void iniModel() {

    }
    protected void iniModel(Object object) {

    }
    protected void iniModel(Object object, JSON json) {

    }

    protected void iniView() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflated without a parent; the root is attached to this layout further down with
        // MATCH_PARENT in both directions.
        FrameLayout searchmainlayout = (FrameLayout) View.inflate(mCtx, R.layout.view_depmemberlinelayout, null);
        View serarchView = FuncUtil.findView(searchmainlayout, R.id.searchmainlayout);
        // The search area is kept as mHeaderView so showSearchPop can hide it while the search
        // popup is open.
        mHeaderView = serarchView;
        mStatusLayout = FuncUtil.findView(serarchView, R.id.statuslayout);
        mSearchView = FuncUtil.findView(searchmainlayout, R.id.searview);
        mSearchText = FuncUtil.findView(mSearchView, R.id.searchtext);
        mCurrentStatusTv = FuncUtil.findView(searchmainlayout, R.id.status);
        mUnfdoldBtn = FuncUtil.findView(searchmainlayout, R.id.unfold);

        mChooseDateLayout = FuncUtil.findView(searchmainlayout,R.id.choosedatelayout);
        // Opens the date chooser for a result. mCtx must be an Activity for the cast to work, and
        // that Activity must pass the result on to onActivityResult here.
        mChooseDateLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =  new Intent(mCtx, ChooseDateActivity.class);
                intent.putExtra("key",mModel.getCurrentDateStatus());
                intent.putExtra("value", DateUtil.toShortDateString(mModel.getCurrentDate()));
                ((Activity)mCtx).startActivityForResult(intent,Constants.REQUEST_CODE_CHOOSE_DATE);
            }
        });

        mCurrentDateTv = FuncUtil.findView(mChooseDateLayout,R.id.choosedate);
        mCurrentDateTv.setText(mModel.getCurrentDateStatus());

        mProgressBar = FuncUtil.findView(searchmainlayout, R.id.atProgressBar);
        mTip = FuncUtil.findView(searchmainlayout, R.id.notice);
        // Shown by the adapter's notifyDataSetChanged whenever there are no groups.
        mTip.setText("没有搜索到成员");
        mListView = FuncUtil.findView(searchmainlayout, R.id.listview);
        // The list's own group indicator is turned off, since each group row draws its own arrow
        // button.
        mListView.setGroupIndicator(null);
        indicatorGroup = FuncUtil.findView(searchmainlayout, R.id.topGroup);
        // A fresh holder with a null convertView makes iniGroupView inflate a new row for the
        // overlay; onScroll later rebinds this same row by passing it back as convertView.
        View groupView = iniGroupView(getGroupHolder(0,null),null);
        indicatorGroup.addView(groupView);

        // The button label starts out matching the initial expansion state that loadData applies
        // once data arrives.
        mExpandGroup = getIsIniExpand();
        mUnfdoldBtn.setText(mExpandGroup ? "收 起" : "展 开");
        addView(searchmainlayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Subclass list headers are added here, before setAdapter is called on the list.
        addHeaderView();
        mAdapter = getAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnGroupClickListener(myOnGroupClickListener);
        mListView.setOnChildClickListener(myOnChlidClickListener);
        mListView.setOnScrollListener(new OnMyScrollListener());
        mSearchView.setOnClickListener(OnSearchClickListener);
        mUnfdoldBtn.setOnClickListener(OnUnfoldClickLIstener);
    }

    protected ListAdapter getAdapter() {
        return new ListAdapter();
    }

    protected boolean getIsIniExpand() {
        return false;
    }

    protected void loadData() {
       // A new listener is made on each call, so its expand flag starts false again every time
       // loadData runs, including the reload after a date is chosen.
       mModel.loadMember(new OnOAHttpTaskListener(){

           private boolean expand = false;
           @Override
           public void OnStart() {
               mProgressBar.setVisibility(View.VISIBLE);
           }

           @Override
           public void OnError(OAHttpTaskParam param) {
               mProgressBar.setVisibility(View.GONE);
           }

           @Override
           public void onProgressUpdate(Object paramProgress) {
               // A progress update redraws the list the same way onSuccess does, except that the
               // progress bar stays visible.
               updateHeaderView();
               mAdapter.notifyDataSetChanged();
               onLoadDataFinish();
               setTitle();
               expand();
           }

           @Override
           public void onSuccess(OAHttpTaskParam param) {
               mProgressBar.setVisibility(View.GONE);
               updateHeaderView();
               mAdapter.notifyDataSetChanged();
               onLoadDataFinish();
               setTitle();
               expand();
           }

           // Only the first of onProgressUpdate or onSuccess applies getIsIniExpand; later
           // callbacks from the same load keep whatever the user has expanded or collapsed.
           private void expand()
           {
               if (expand) return;
               expand = true;
               expandGroup(getIsIniExpand());
           }
       });
    }

    protected void updateHeaderView() {

    }

    protected void onLoadDataFinish() {

    }

    /**
     * Reports the full member set to the listener when one is registered; nothing happens if none
     * is set.
     */
    protected void setTitle() {
        if(mOnLoadMemberCompleteListener != null)
            mOnLoadMemberCompleteListener.OnComplete(mModel.getAllMembers());
    }

    /**
     * Gets a holder, inflates or reuses the row, then binds it. getGroupView uses this for list
     * rows and onScroll uses it to rebind the overlay row.
     */
    protected View getGroupListViewGroupView(int groupPosition, boolean isExpanded, View convertView,
                                             ViewGroup parent) {
        HolderGroup holderGroup = getGroupHolder(groupPosition, convertView);
        View ret = iniGroupView(holderGroup,convertView);
        bindGroupData(holderGroup,groupPosition, isExpanded);
        return ret;
    }

    protected HolderGroup getGroupHolder(int groupPosition, View convertView) {
        // A recycled row carries the HolderGroup that iniGroupView stored as its tag, so any
        // subclass that inflates group rows must tag them the same way.
        return convertView == null ? new ExpMemberBaseLinelayout.HolderGroup() : (ExpMemberBaseLinelayout.HolderGroup) convertView.getTag();
    }

    protected View iniGroupView(HolderGroup holderGroup,View convertView) {
        // A recycled row is returned as it is, because its holder fields were filled when it was
        // first inflated.
        if (convertView != null) return convertView;
        convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_classifymember_group, null);
        holderGroup.clickLayout = FuncUtil.findView(convertView,R.id.clickview);
        holderGroup.dep = (TextView) convertView.findViewById(R.id.name);
        holderGroup.arrow = (ImageButton) convertView.findViewById(R.id.icon);
        holderGroup.rightlayout = FuncUtil.findView(convertView, R.id.rightlayout);
        holderGroup.ratio = FuncUtil.findView(convertView, R.id.ratio);
        holderGroup.count = (TextView) convertView.findViewById(R.id.count);
        holderGroup.logo = FuncUtil.findView(convertView, R.id.logo);
        // Subclasses look up their extra views here, before the holder is stored as the tag.
        iniChilObjGroupView(holderGroup, convertView);
        convertView.setTag(holderGroup);
        return convertView;
    }

    protected void iniChilObjGroupView(HolderGroup holderGroup,View convertView) {
    }

    /**
     * The label is set only when the group is a String, so other group types keep whatever text
     * the row already had. The count shows only when it is above 0 and the model's ratio flag is
     * on.
     */
    protected void bindGroupData(HolderGroup holderGroup, int groupPosition, boolean isExpanded) {
        Object group = mAdapter.getGroup(groupPosition);
        if (group instanceof String) {
            holderGroup.dep.setText((String) group);
        }
        boolean startRatio = mModel.getRatioVisible();
        int count = getChildMemberCount(groupPosition);
        holderGroup.count.setVisibility(count > 0 && startRatio ? View.VISIBLE : View.GONE);
        holderGroup.count.setText(String.valueOf(count));
        holderGroup.count.setTextColor(Color.parseColor("#AAAAAA"));

        // The cast requires the ratio view's parent in the group layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holderGroup.ratio.getLayoutParams();
        if (startRatio) {
            // The bar takes the width the model computes for this group; with the ratio off, the
            // width becomes 0 and the bar is GONE.
            layoutParams.width = mModel.getChildCountRatioWidth(groupPosition);
        } else {
            layoutParams.width = 0;
        }
        holderGroup.ratio.setLayoutParams(layoutParams);
        holderGroup.ratio.setVisibility(startRatio ? View.VISIBLE : View.GONE);
        holderGroup.arrow.setImageResource(isExpanded ? R.drawable.hmq1_1 : R.drawable.hmq1);
        // New listeners are attached on every bind, so a recycled row always toggles the group it
        // currently shows.
        holderGroup.arrow.setOnClickListener(new ArrorOnClickListener(groupPosition));
        holderGroup.clickLayout.setOnClickListener(new ArrorOnClickListener(groupPosition));
    }

    /**
     * The number shown in the group header; by default it is the adapter's child count for that
     * group.
     */
    protected int getChildMemberCount(int groupPosition) {
        return mAdapter.getChildrenCount(groupPosition);
    }

    protected View iniChildView(HolderChild holderChild, View convertView) {
        if (convertView != null) return convertView;
        LinearLayout convertView_ = (LinearLayout) LayoutInflater.from(mCtx).inflate(R.layout.item_at, null);
        iniChildHolder(holderChild, convertView_);
        convertView_.setTag(holderChild);
        return convertView_;
    }

    protected void iniChildHolder(HolderChild holderChild,LinearLayout convertView_) {
        // Child rows are indented by getChildLeftMargin, 15dp by default, converted to pixels for
        // the current screen density.
        convertView_.setPadding(getChildLeftMargin(),0,0,0);
        holderChild.convertView = convertView_;
        holderChild. memberHeadImg = FuncUtil.findView(convertView_, R.id.at_image);
        holderChild.memberName  =FuncUtil.findView(convertView_, R.id.at_text);
        holderChild.more =FuncUtil.findView(convertView_, R.id.at_text_more);
        holderChild.dateTV =  FuncUtil.findView(convertView_, R.id.dateText);
        holderChild.other = FuncUtil.findView(convertView_, R.id.other);
        holderChild.info = FuncUtil.findView(convertView_, R.id.info);
        // The avatar border is nearly opaque white (alpha FA).
        holderChild.memberHeadImg.setBorderColor(Color.parseColor("#FAFFFFFF"));
    }

    protected int getChildLeftMargin()
    {
        return DensityUtil.dip2px(mCtx, 15);
    }

    protected void bindChildData(HolderChild holderChild, final Member item, int groupPosition, int childPosition) {
        // The click listener is set before the null check, so it always matches the row's current
        // position.
        holderChild.memberHeadImg.setOnClickListener(new AvastarOnClickListener(groupPosition,childPosition));
        if (item == null) return;
        DisplayImageOptions options = getAvastarOptions(item);
        imageLoader.displayImage(item.avatar,holderChild.memberHeadImg,options);
    }

    /**
     * Hook for choosing image options per member; by default every member uses the avatar options.
     */
    protected DisplayImageOptions getAvastarOptions(Member member)
    {
        return optionsAvastar;
    }


    /**
     * Saved by setonAddBtnClickListenerCallBack so subclasses can call it with an object of their
     * choice.
     */
    protected OnAddBtnClickListenerCallBack mOnAddBtnClickListenerCallBack;

    public void onAddBtnClickListener() {
    }

    public interface OnAddBtnClickListenerCallBack {
        void callBack(Object object);
    }

    public void setonAddBtnClickListenerCallBack(OnAddBtnClickListenerCallBack onAddBtnClickListenerCallBack) {
        this.mOnAddBtnClickListenerCallBack = onAddBtnClickListenerCallBack;
    }

    protected class HolderGroup {
        LinearLayout clickLayout;
        TextView dep, count;
        ImageView logo;
        ImageButton arrow;
        TextView ratio;
        RelativeLayout rightlayout;
    }

    protected class HolderChild {
        View convertView;
        CircleImageView memberHeadImg;
        TextView memberName, more, dateTV, other, info;
    }

    /**
     * bindChildData uses the position constructor; onClick looks the member up again by those
     * positions through showPopMenu.
     */
    protected class AvastarOnClickListener implements OnClickListener {

        private Member member;

        private int groupPosition;
        private int childPosition;

        public AvastarOnClickListener(Member object) {
            this.member = object;
        }

        public AvastarOnClickListener(int _groupPosition,int _childPosition){
            groupPosition = _groupPosition;
            childPosition = _childPosition;
        }

        @Override
        public void onClick(View arg0) {
            showPopMenu(groupPosition,childPosition);
        }

    }
    protected void addHeaderView()
    {

    }

    /**
     * Toggles group pos, 0 by default, and animates the expansion.
     */
    protected class ArrorOnClickListener implements OnClickListener {
        int pos = 0;

        public ArrorOnClickListener() {
        }

        public ArrorOnClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            if (mListView.isGroupExpanded(pos)) {
                mListView.collapseGroup(pos);
            } else {
                mListView.expandGroup(pos, true);
            }

        }
    }

    /**
     * Group and child ids are plain positions, which is why hasStableIds returns false.
     */
    protected class ListAdapter extends BaseExpandableListAdapter {
        @Override
        public Member getChild(int groupPosition, int childPosition) {
            return mModel.getChildData(groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mModel.getGroupData(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            return getGroupListViewGroupView(groupPosition, isExpanded, convertView, parent);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mModel.getChildCount(groupPosition);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // A recycled row already carries a HolderChild from iniChildView; a new row gets an
            // empty one that iniChildView fills.
            HolderChild holderChild = convertView != null ? (HolderChild) convertView.getTag() : new HolderChild();
            View convertView_ = iniChildView(holderChild, convertView);
            Member model = getChild(groupPosition, childPosition);
            // Binding is skipped for a null child, so the row is returned as it was inflated or
            // recycled.
            if (model != null) {
                bindChildData(holderChild, model, groupPosition, childPosition);
            }
            return convertView_;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getGroupCount() {
            return mModel.getGroupCount();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // With 0 groups the "no members found" tip shows and the overlay is hidden; once
            // groups come back, onScroll decides whether the overlay is visible again.
            mTip.setVisibility(getGroupCount() == 0 ? View.VISIBLE : View.GONE);
            if(getGroupCount() == 0)
                indicatorGroup.setVisibility(View.GONE);
        }
    }

    private ExpandableListView.OnChildClickListener myOnChlidClickListener = new ExpandableListView.OnChildClickListener() {
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
            showPopMenu(groupPosition,childPosition);
            // Returning false means the click is reported as not handled, after the popup menu has
            // been shown.
            return false;
        }
    };

    private ExpandableListView.OnGroupClickListener myOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
            // Returning false lets the list handle the group click itself, so tapping a row still
            // expands or collapses it.
            return false;
        }
    };

    protected void showPopMenu(int groupPosition,int childPosition)
    {
        // Looks the member up by position in the current data, so the positions must still be
        // valid when the click happens.
        Member item = mAdapter.getChild(groupPosition,childPosition);
        MemberMenuPop.showPop(mCtx,item,true);
    }

    class OnClickListenerDelete implements OnClickListener {

        private int groupPos, childPos;

        public OnClickListenerDelete(int groupPos, int childPos) {
            this.groupPos = groupPos;
            this.childPos = childPos;
        }

        @Override
        public void onClick(View v) {
            // The dialog made here is also used by the callbacks in delMemberFromTeam, so a
            // removal has to start from this listener.
            mGraspAlertDialog = new GraspAlertDialog(mCtx);
            mGraspAlertDialog.showWaringDialog("移除成员", "确认将该成员从该群中移除？", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    delMemberFromTeam(groupPos, childPos);
                }
            });

        }
    }

    class OnClickListenerDetail implements OnClickListener {


        private int groupPos, childPos;

        public OnClickListenerDetail(int groupPos, int childPos) {
            this.groupPos = groupPos;
            this.childPos = childPos;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mCtx, MeActivity.class);
            // Opens the personal information screen for the member's mid and waits for its result
            // on the host Activity.
            intent.putExtra("mid", mAdapter.getChild(groupPos, childPos).mid);
            ((Activity) mCtx).startActivityForResult(intent, Constants.REQUESTCODE_FOR_PERSONAL_INFORMATION_ACTIVY);
        }
    }

    private void delMemberFromTeam(final int groupPos, final int childPos) {
        final Member member = mAdapter.getChild(groupPos, childPos);
        mModel.delMemberFromTeam(member.mid, new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                mGraspAlertDialog.showProgressDialog();
            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                mGraspAlertDialog.showErrorDialog(param.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mGraspAlertDialog.showSuccessDialog();
                // Once the server confirms, the local member record gets isdismiss set to 1, and
                // refresh reloads the list.
                MemberDbHelper.updateMemberInfo(mCtx, member.mid, "isdismiss", 1);
                refresh();
            }
        });
    }

    /*
 *
 *    展开 收缩 按钮
 */
    protected boolean mExpandGroup = false;
    //展开,收缩 按钮点击事件
    private OnClickListener OnUnfoldClickLIstener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Flips the whole list between all expanded and all collapsed, based on the last state
            // that expandGroup recorded.
            expandGroup(!mExpandGroup);
        }
    };

    /**
     * Loops over the current group count. For example, with 3 groups and ex true it expands groups
     * 0, 1 and 2, records true and sets the label to "收 起".
     */
    protected void expandGroup(boolean ex) {
        if (ex) {// 展开
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
        } else { // 全部收缩
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mListView.collapseGroup(i);
            }
        }
        mExpandGroup = ex;
        mUnfdoldBtn.setText(mExpandGroup ? "收 起" : "展 开");
    }


    protected class OnMyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The subclass hook runs first, on every scroll event, even when no row is found
            // below.
            myOnScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
            final ExpandableListView listView = (ExpandableListView) view;
            // Finds the flat list position at the top-left pixel; INVALID_POSITION means no row is
            // there, so the overlay is left as it is.
            int topPosition = view.pointToPosition(0, 0);
            if (topPosition == AbsListView.INVALID_POSITION)
                return;
            long topGroup = listView.getExpandableListPosition(topPosition);
            int groupPosition = ExpandableListView.getPackedPositionGroup(topGroup);
            int childPosition = ExpandableListView.getPackedPositionChild(topGroup);
            // Child -1 means a group header is at the top, and its height is recorded. The overlay
            // is hidden for group 0 or a collapsed group and shown for any other expanded one. It
            // is always shown when a child row is at the top.
            if (childPosition == -1) {
                View GroupView = listView.getChildAt(topPosition - listView.getFirstVisiblePosition());
                indicatorGroupHeight = GroupView.getHeight();
                indicatorGroup.setVisibility((groupPosition != 0 && !listView.isGroupExpanded(groupPosition))||groupPosition==0 ? View.GONE : View.VISIBLE);
            } else {
                indicatorGroup.setVisibility(View.VISIBLE);
            }
            if (indicatorGroupHeight == 0) return;

            // The overlay is rebound only when the top group changes. Passing its existing child
            // as convertView makes the adapter rebind that row in place, without inflating a new
            // one.
            if (groupPosition != indicatorGroupId && groupPosition != AbsListView.INVALID_POSITION) {
                mAdapter.getGroupView(groupPosition, listView.isGroupExpanded(groupPosition), indicatorGroup.getChildAt(0), null);
                indicatorGroupId = groupPosition;
                indicatorGroup.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // indicatorGroupId is read when the click happens, so the group collapsed
                        // is whichever one the overlay shows at that moment.
                        listView.collapseGroup(indicatorGroupId);
                    }
                });
            }
            if (indicatorGroupId == -1)
                return;

            int newTopPosition = indicatorGroupHeight;
            // Looks at the row just below the overlay's height to see whether the next group's
            // header is pushing into it.
            int nextPosition = listView.pointToPosition(0, indicatorGroupHeight);
            if (nextPosition == AbsListView.INVALID_POSITION) {
                return;
            }

            // Compute the top of the group view that is to be pushed
            int groupPosition1 = ExpandableListView
                    .getPackedPositionGroup(listView
                            .getExpandableListPosition(nextPosition));
            if (groupPosition1 != indicatorGroupId) {
                View nextGroupView = listView.getChildAt(nextPosition
                        - listView.getFirstVisiblePosition());
                // For example, with a header height of 60 and the next group's header at top 40,
                // the top margin becomes -20 and the overlay slides up 20 pixels. When the row
                // below belongs to the same group, the margin stays 0.
                newTopPosition = nextGroupView.getTop();
            }

            // Synchronize pushed group and header group layout
            MarginLayoutParams p = (MarginLayoutParams) indicatorGroup
                    .getLayoutParams();
            p.topMargin = -(indicatorGroupHeight - newTopPosition);
            indicatorGroup.setLayoutParams(p);
        }
    }

    /**
     * Empty hook that OnMyScrollListener calls before its own overlay handling.
     */
    protected void myOnScroll(AbsListView view, int firstVisibleItem,
                              int visibleItemCount, int totalItemCount) {

    }

    private OnClickListener OnSearchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showSearchPop();
        }
    };

    private String mHint = "搜索";
    /**
     * The last search key, put back into the popup the next time it opens.
     */
    private String mSearchCurrentVlaue = "";

    private void showSearchPop() {
        SearchPopWindow popWindow = new SearchPopWindow(mCtx);
        popWindow.setSearchHint(mHint);
        popWindow.setCurrentSearchValue(mSearchCurrentVlaue);
        popWindow.setOnSearch(new SearchPopWindow.OnSearch() {
            @Override
            public void search(final String key) {
                mSearchCurrentVlaue = key;
                setSearchText(key);
                searchMember(key);
            }
        });
        popWindow.setOnPopDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mHeaderView.setVisibility(View.VISIBLE);
            }
        });
        popWindow.show();
        // The header is hidden once the popup is shown and made visible again only by the popup's
        // dismiss listener.
        mHeaderView.setVisibility(View.GONE);
    }

    protected void setSearchText(String value) {
        // An empty key brings back the "搜索" placeholder in the search bar.
        if (value.isEmpty()) {
            mSearchText.setText("搜索");
        } else {
            mSearchText.setText(value);
        }
    }

    protected void searchMember(final String key) {
        mModel.search(key, new OnOAHttpTaskListener() {

            @Override
            public void OnStart() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mProgressBar.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                // A non-empty key expands every group so the matches can be seen; an empty key
                // leaves the current expansion as it is.
                if (!StringUtils.IsNullOrEmpty(key)) {
                    expandGroup(true);
                }
            }
        });
    }

    /**
     * Unlike loadData, a refresh does not apply the initial expansion again, so the user's
     * expanded groups stay as they are.
     */
    public void refresh() {
        mModel.refresh(new OnOAHttpTaskListener() {

            @Override
            public void OnStart() {
                mTip.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mProgressBar.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                onLoadDataFinish();
                setTitle();
            }
        });
    }

    /**
     * Has to be called from the host Activity's onActivityResult; only the date chooser's request
     * code is handled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == Constants.REQUEST_CODE_CHOOSE_DATE && data != null) {
                // A result without an Intent, such as leaving the chooser with back, is ignored.
                String key = data.getStringExtra("key");
                String value = data.getStringExtra("value");
                // The chosen date comes back as a short date string and is parsed again before it
                // is stored on the model.
                Date currentDate = DateUtil.formatShortDate(value);
                mModel.setCurrentDateStatus(key);
                mModel.setCurrentDate(currentDate);
                // When the key ends with LATE_DATE_TYPE_2 the label shows the chosen date itself;
                // otherwise it shows the key.
                mCurrentDateTv.setText (key.endsWith(ExpMemberBaseModel.LATE_DATE_TYPE_2) ? value : key );
                // Reloads using the new date through a fresh listener, so the initial expansion is
                // applied again.
                loadData();
            }
    }
}
