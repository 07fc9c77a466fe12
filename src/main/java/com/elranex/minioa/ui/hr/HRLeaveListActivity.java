/*
 * Shows the current team's leave records as an expandable list whose groups and rows all come from
 * HRLeaveListModel, loaded page by page. Pull-to-refresh resets the model to page 1 and load-more
 * advances the page, and each result expands only the groups it added. Tapping a row opens an
 * edit/delete popup, which is allowed for records added today or for room admins. Create and edit
 * both open TimeWorkCreateActivity for a result. When that result returns, the edited row is
 * patched in place or the list reloads from page 1. Delete posts to "timeworkleave/del" and then
 * drops the row from the model locally.
 */
package com.elranex.minioa.ui.hr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.hrentity.HRLeave;
import com.elranex.minioa.model.TimeWorkItemInfo;
import com.elranex.minioa.mvc.model.hrleavemodel.HRLeaveListModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CustomListView.CustomGroupListView;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.Calendar;
import java.util.Date;

public class HRLeaveListActivity extends BaseActivity2 {
    private HRLeaveListModel mModel;
    private CustomGroupListView mListView;
    private ListAdapter mListAdapter;
    private ProgressBar mProgressBar;
    private TextView mTipTV;

    /**
     * Tracks the state of the title-bar collapse/expand toggle. It starts true, so the first tap
     * collapses every group. getData expands newly loaded groups without updating this flag, so
     * after a collapse and a load-more the flag and the real group states can differ.
     */
    private boolean mCurrentExpand = true;

    private GraspAlertDialog mDelDialog;

    /**
     * Request codes that onActivityResult uses to tell a create result from an edit result.
     */
    private static final int REQUEST_CODE_CREATE_NEW = 1;
    private final int REQUEST_CODE_EDIT = 11;
    /**
     * Set by showPop only after its permission check passes, and read in onActivityResult to find
     * which child to patch once an edit returns.
     */
    private int mCurrentGroupPosition = 0, mCurrentChildPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrleave_list);

        // iniView must run first because it builds mModel and the views that getData's callbacks
        // touch.
        iniView();
        loadData();
    }

    private void iniView() {
        mModel = new HRLeaveListModel(this);

        mListView = (CustomGroupListView) findViewById(R.id.listview);
        mProgressBar = (ProgressBar) findViewById(R.id.placeImage);
        mTipTV = (TextView) findViewById(R.id.placeTextView);

        // The title is the current team's name followed by the leave-records label.
        setTitleText(getUsersInfoUtil().getTeam().teamname + "-请假记录");
        TextView rightTextView2 = mTitleBarView.getRightText2View();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightTextView2.getLayoutParams();
        // Sets a 40dp right margin, converted to pixels for this screen's density, on the second
        // right-hand title text.
        lp.setMargins(0, 0, DensityUtil.dip2px(this, 40), 0);
        rightTextView2.setLayoutParams(lp);
        rightTextView2.setText("收起");
        rightTextView2.setVisibility(View.VISIBLE);
        rightTextView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks every group index from 0 to the model's group count and applies the same
                // action to each. The label is then set to the opposite action, so it always names
                // what the next tap will do.
                if (mCurrentExpand) {
                    for (int i = 0; i < mModel.getGroupCount(); i++) {
                        mListView.collapseGroup(i);
                    }
                    mCurrentExpand = false;
                } else {
                    for (int i = 0; i < mModel.getGroupCount(); i++) {
                        mListView.expandGroup(i);
                    }
                    mCurrentExpand = true;
                }

                setRightText2(mCurrentExpand ? "收起" : "展开");
            }
        });

        ImageView addImageView = getTitleBar().getRightBtn();
        addImageView.setVisibility(View.VISIBLE);
        addImageView.setOnClickListener(mAddClickListener);

        // Removes the default group arrow; each group row instead toggles through its own
        // clickable layout and ArrorOnClickListener.
        mListView.setGroupIndicator(null);
        mListView.setSelector(R.drawable.item_transparent_selector);

        mListView.setOnGroupClickListener(myOnGroupClickListener);
        mListView.setOnChildClickListener(myOnChildClickListener);
        mListView.setOnRefreshListener(new CustomGroupListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and passes false, so the full-screen progress bar
                // stays hidden and only the list's own refresh indicator shows.
                mModel.setPageIndex(1);
                getData(false);
            }
        });
        mListView.setOnLoadListener(new CustomGroupListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page index is advanced before the request is sent. OnError in getData rolls
                // it back if the load fails.
                int pageIndex = mModel.getPageIndex();
                mModel.setPageIndex(pageIndex + 1);
                getData(false);
            }
        });

        mListAdapter = new ListAdapter();
        mListView.setAdapter(mListAdapter);
    }

    private void showPop(final int groupPosition, final int childPosition) {
        // Only records whose add date falls on today's date pass the check below for non-admins. A
        // false result returns silently, with no popup and no message.
        final HRLeave mHRLeave = mModel.getChildData(groupPosition, childPosition);

        // Only records added today can be edited, unless the user is a room admin
        Date date = DateUtil.formatShortDate(mHRLeave.adddate);
        if (DateUtil.differenceDates(date, new Date()) != 0) {
            if (!mModel.isRoomAdmin()) {
                return;
            }
        }

        // The positions are saved only after the check passes, so onActivityResult patches the row
        // the user actually opened for editing.
        mCurrentGroupPosition = groupPosition;
        mCurrentChildPosition = childPosition;

        PopStyleDialog dialog = new PopStyleDialog(mContext);
        dialog.addItemView("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the record up again when the edit item is tapped, rather than reusing the
                // one fetched when the popup was built.
                HRLeave mHRLeave = mModel.getChildData(groupPosition, childPosition);

                // Copies the record, plus the current team id and member id, into a
                // TimeWorkItemInfo. It travels as an intent extra, and onActivityResult later
                // reads it back with getSerializableExtra.
                TimeWorkItemInfo info = new TimeWorkItemInfo();
                info.setId(mHRLeave.id);
                info.setUid(mHRLeave.userid);
                info.setTruename(mHRLeave.truename);
                info.setSdate(mHRLeave.eventdate);

                info.days = mHRLeave.days;
                info.setHours(mHRLeave.hours);
                info.minutes = mHRLeave.minutes;

                info.setLeaveTypeName(mHRLeave.name);
                info.setLeaveTypeId(mHRLeave.leavetypeid);

                info.setTid(getUsersInfoUtil().getTeam().tid);
                info.setContent(mHRLeave.content);
                info.setMid(getUsersInfoUtil().getMember().mid);

                Intent intent = new Intent(mContext, TimeWorkCreateActivity.class);
                // The edit screen opens on the record's event date, while a new record opens on
                // the current time.
                Date date = DateUtil.formatShortDate(mHRLeave.eventdate);
                intent.putExtra("ChooseDate", date);
                intent.putExtra("TimeWorkItemInfo", info);
                startActivityForResult(intent, REQUEST_CODE_EDIT);
            }
        });
        dialog.addHighlightItemView("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDelDialog has to be assigned here before deleteLeave runs, because that
                // request's loading, success and error callbacks all draw into this same dialog.
                mDelDialog = new GraspAlertDialog(mContext);
                mDelDialog.showWaringDialog("", "确定要删除？", "确定", "取消", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        deleteLeave(groupPosition, childPosition);
                    }
                });
            }
        });
        dialog.show();
    }

    private ExpandableListView.OnGroupClickListener myOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning false leaves the click unhandled, so ExpandableListView still performs its
            // default expand or collapse on the group.
            return false;
        }
    };

    private ExpandableListView.OnChildClickListener myOnChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            showPop(groupPosition, childPosition);
            // The popup is shown for every child tap. showPop itself decides whether to show
            // anything.
            return false;
        }
    };

    private void deleteLeave(final int groupPosition, final int childPosition) {
        RequestParams params = new RequestParams();
        // The server identifies the record to delete by its id and the team tid.
        params.add("id", mModel.getChildData(groupPosition, childPosition).id);
        params.add("tid", UIHelper.getUsersInfoUtil().getTeam().tid);
        NetRequest.startRequest("timeworkleave/del", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                mDelDialog.showSuccessDialog("删除成功");

                // The model and the list are updated only after the server reports success. The
                // row is removed at the positions captured when the popup opened.
                mModel.remove(groupPosition, childPosition);
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLoading() {
                mDelDialog.showProgressDialog("删除中...");
            }

            @Override
            public void onError(NetError error) {
                mDelDialog.showErrorDialog(error.message);
            }
        });
    }

    private View.OnClickListener mAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, TimeWorkCreateActivity.class);
            // A new record defaults to the current date and the logged-in member.
            intent.putExtra("ChooseDate", Calendar.getInstance().getTime());
            intent.putExtra("Member", getUsersInfoUtil().getMember());
            startActivityForResult(intent, REQUEST_CODE_CREATE_NEW);
        }
    };

    private void loadData() {
        getData(true);
    }

    /**
     * Holds the group count as it was when the current load started, so onSuccess can expand only
     * the groups that load appended.
     */
    private int mCurrentGroupSize = 0;
    
    private void getData(final boolean proVisible) {
        mModel.getData(new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                // Snapshots the group count before any new data arrives. For example, 3 groups
                // here and 5 after a load-more means the loop below expands groups 3 and 4.
                mCurrentGroupSize = mModel.getGroupCount();

                if (proVisible) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(OAHttpTaskParam p) {
                super.onSuccess(p);

                mProgressBar.setVisibility(View.GONE);
                mListAdapter.notifyDataSetChanged();
                // The placeholder text appears only when the model has no groups at all.
                mTipTV.setVisibility(mModel.getGroupCount() > 0 ? View.GONE : View.VISIBLE);

                // Page 1 means the load came from a refresh, or from the initial or result-driven
                // reloads. Any higher page came from load-more, so the matching list indicator is
                // stopped.
                if (mModel.getPageIndex() == 1) {
                    mListView.onRefreshComplete();
                } else {
                    mListView.onLoadMoreComplete();
                }

                // If the count did not grow, nothing is expanded and any groups the user collapsed
                // stay collapsed.
                if (mModel.getGroupCount() > mCurrentGroupSize) {
                    for (int i = mCurrentGroupSize; i < mModel.getGroupCount(); i++) {
                        mListView.expandGroup(i);
                    }
                }
            }

            @Override
            public void OnError(OAHttpTaskParam p) {
                mProgressBar.setVisibility(View.GONE);
                UIHelper.ToastMessage(HRLeaveListActivity.this, p.error);

                // Undoes the increment made before the request. For example, a failed load of page
                // 3 leaves the index at 2, so the next load-more asks for page 3 again.
                int failedPageIndex = mModel.getPageIndex();
                mModel.setPageIndex(failedPageIndex - 1);

                // The page index before the rollback picks which spinner to stop, so a failed
                // load of page 2 calls onLoadMoreComplete and a failed refresh calls
                // onRefreshComplete.
                if (failedPageIndex == 1) {
                    mListView.onRefreshComplete();
                } else {
                    mListView.onLoadMoreComplete();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A created record can land anywhere in the list, so the whole list reloads from page 1
        // with the progress bar shown.
        if (requestCode == REQUEST_CODE_CREATE_NEW) {
            if (data != null && data.getBooleanExtra("IsNeedRefresh", false)) {
                mModel.setPageIndex(1);
                getData(true);
            }
        }

        if (requestCode == REQUEST_CODE_EDIT) {
            if (data != null && data.getBooleanExtra("IsNeedRefresh", false)) {
                // If the edit screen sends back the edited info, the stored row is patched field
                // by field with no network call. If it does not, the list falls back to a full
                // reload from page 1.
                TimeWorkItemInfo mInfo = (TimeWorkItemInfo) data.getSerializableExtra("TimeWorkItemInfo");
                if (mInfo != null) {
                    mModel.getChildData(mCurrentGroupPosition, mCurrentChildPosition).content = mInfo.getContent();
                    mModel.getChildData(mCurrentGroupPosition, mCurrentChildPosition).leavetypeid = mInfo.getLeaveTypeId();
                    mModel.getChildData(mCurrentGroupPosition, mCurrentChildPosition).name = mInfo.getLeaveTypeName();
                    mModel.getChildData(mCurrentGroupPosition, mCurrentChildPosition).duration = mInfo.getDuration();
                    mModel.getChildData(mCurrentGroupPosition, mCurrentChildPosition).minutes = mInfo.minutes;
                    mModel.getChildData(mCurrentGroupPosition, mCurrentChildPosition).hours = mInfo.getHours();
                    mModel.getChildData(mCurrentGroupPosition, mCurrentChildPosition).days = mInfo.days;
                    mModel.getChildData(mCurrentGroupPosition, mCurrentChildPosition).eventdate = mInfo.getSdate();
                    // Redraws the list so the patched fields show on screen.
                    mListAdapter.notifyDataSetChanged();
                } else {
                    mModel.setPageIndex(1);
                    getData(true);
                }
            }
        }
    }

    /**
     * Caches the views of one group row so a recycled row is not searched again with findViewById.
     */
    protected class HolderGroup {
        TextView date;
        TextView total;
        LinearLayout clickLayout;

        public HolderGroup(View view) {
            clickLayout = (LinearLayout) FuncUtil.findView(view, R.id.clickview);

            date = (TextView) view.findViewById(R.id.name);
            total = (TextView) view.findViewById(R.id.total);
        }
    }

    /**
     * Toggles a single group when its header layout is tapped, expanding with animation. The group
     * position is fixed when the row is bound.
     */
    protected class ArrorOnClickListener implements View.OnClickListener {
        int pos = 0;

        public ArrorOnClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            if (mListView.isGroupExpanded(pos)) {
                mListView.collapseGroup(pos);
            } else {
                mListView.expandGroup(pos, true);
            }
        }
    }

    /**
     * Reads every count, item and text straight from mModel, so notifyDataSetChanged is enough
     * after any model change. Ids are plain positions, which is why hasStableIds returns false.
     */
    protected class ListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mModel.getGroupCount();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mModel.getChildCount(groupPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mModel.getGroupData(groupPosition);
        }

        @Override
        public HRLeave getChild(int groupPosition, int childPosition) {
            return mModel.getChildData(groupPosition, childPosition);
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
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            HolderGroup holderGroup;
            if (convertView == null) {
                convertView = LayoutInflater.from(HRLeaveListActivity.this).inflate(R.layout.item_hrleave_group, null);
                holderGroup = new HolderGroup(convertView);
                convertView.setTag(holderGroup);
            } else {
                holderGroup = (HolderGroup) convertView.getTag();
            }
            holderGroup.date.setText(mModel.getGroupDataContent(groupPosition));
            // A fresh listener is attached on each bind because recycled header views would
            // otherwise keep toggling the group they were first bound to.
            holderGroup.clickLayout.setOnClickListener(new ArrorOnClickListener(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(HRLeaveListActivity.this, R.layout.item_leave_detail, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Each child row shows only the date and comment text that the model formats for that
            // position.
            holder.date.setText(mModel.getDate(groupPosition, childPosition));
            holder.comment.setText(mModel.getComment(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Must return true, or ExpandableListView never delivers child clicks to
            // myOnChildClickListener.
            return true;
        }
    }

    /**
     * Caches the date and comment views of one child row for reuse across recycled rows.
     */
    class Holder {
        public TextView type, date, comment;

        public Holder(View view) {
            date = (TextView) view.findViewById(R.id.date);
            comment = (TextView) view.findViewById(R.id.comment);
        }
    }

}
