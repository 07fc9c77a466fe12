/*
 * Shows one user's time work entries for a chosen date and room, and lets the user edit or delete
 * them. The fragment is built through newInstance, reads its arguments in onCreate, and fetches
 * the day's entries from "timeworkleave/day" each time its view is created. Tapping a row the
 * current user owns, or any row when the user is room admin, opens a menu. Edit starts
 * TimeWorkCreateActivity for a result, and Delete asks for confirmation before calling
 * "timeworkleave/del". mCurrentPosition ties the two steps together: the menu records the row, and
 * onActivityResult uses it later to patch that same row in the list.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.TimeWorkListAdapter;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.hrentity.HRRoom;
import com.elranex.minioa.model.TimeWorkItemInfo;
import com.elranex.minioa.model.TimeWorkListModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.hr.TimeWorkCreateActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeWorkListFragment extends Fragment {

    private Context mContext;
    /**
     * Sent as the "uid" request parameter, so it picks whose entries the day query returns.
     */
    private int mUid;                         //checkID
    private Date mDate;                       //选中日期
    /**
     * Handed to the adapter in onCreate; every change to this list is followed by
     * notifyDataSetChanged and, where the size may change, setEmptyView.
     */
    private List<TimeWorkItemInfo> mTimeWorkItemInfoList = new ArrayList<>();
    private TimeWorkListAdapter mAdapter;
    private View mEmptyView;
    private ProgressBar mProgressBar;
    private CustomListView mListView;
    /**
     * Stays 0 until onCreate copies the room's id from the arguments; it is sent as "roomid".
     */
    private int mRoomId = 0;
    private HRRoom mHRRRoom = new HRRoom();

    private static final int REQUEST_CODE_EDIT = 11;
    /**
     * Holds the "IsNeedRefresh" flag from the last edit result; when it is false, the result is
     * ignored.
     */
    public boolean isRefresh = false;

    private GraspAlertDialog mDelDialog;

    /**
     * Index of the row whose menu was last opened; kept across recreation so an edit result
     * arriving afterwards still targets the right row.
     */
    private int mCurrentPosition = 0;

    /**
     * Date and room travel as Serializable arguments and are read back in onCreate, so they
     * survive the fragment being recreated.
     */
    public static TimeWorkListFragment newInstance(int checkId, Date chooseDate, HRRoom hrRoom) {
        TimeWorkListFragment fragment = new TimeWorkListFragment();
        Bundle args = new Bundle();
        args.putInt("uid", checkId);
        args.putSerializable("date", chooseDate);
        args.putSerializable("room", hrRoom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mAdapter = new TimeWorkListAdapter(mContext);
        mAdapter.setList(mTimeWorkItemInfoList);
        // Restores the row index saved in onSaveInstanceState, for a pending edit result.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt("currentPosition", 0);
        }
        if (getArguments() != null) {
            mUid = getArguments().getInt("uid");
            mDate = (Date) getArguments().getSerializable("date");
            mHRRRoom = (HRRoom) getArguments().getSerializable("room");
            // The room id feeds the day query, and the whole room is kept for the admin check.
            mRoomId = mHRRRoom.roomid;
            mAdapter.setChooseDate(mDate);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPosition", mCurrentPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_work_list, container, false);
        mEmptyView = FuncUtil.findView(view, R.id.layout_empty);
        mProgressBar = FuncUtil.findView(view, R.id.pb_loading);
        mListView = FuncUtil.findView(view, R.id.lv_time_work);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickLis());
        // Runs on every view creation, so returning to this fragment reloads the day from the
        // server.
        getDataFromNet();

        return view;
    }

    private void showProgressBar(boolean state) {
        if (state) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void setEmptyView() {
        if (ListUtils.getSize(mTimeWorkItemInfoList) > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private class OnItemClickLis implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Click positions count list headers, so they are shifted to data indices; with one
            // header, a click at position 3 maps to entry 2.
            position = position - mListView.getHeaderViewsCount();

            // Only the entry's owner or the room admin gets the edit/delete menu; other taps do
            // nothing.
            if (mTimeWorkItemInfoList.get(position).getUid() == UIHelper.getUsersInfoUtil().getUserInfo().uid
                    || isRoomAdmin()) {
                showPopWindow(position);
            }

        }

    }

    public void getDataFromNet() {
        RequestParams params = new RequestParams();
        params.add("tid", UIHelper.getUsersInfoUtil().getTeam().tid);
        params.add("uid", mUid);
        params.add("date", DateUtil.toShortDateString(mDate));
        params.add("roomid", mRoomId);
        // The request carries team id, user id, short date string and room id; onLoading shows the
        // progress bar until a callback hides it.
        NetRequest.startRequest("timeworkleave/day", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String response) {
                showProgressBar(false);
                try {
                    TimeWorkListModel model = JSON.parseObject(response, TimeWorkListModel.class);
                    // Clearing before adding makes each fetch replace the list instead of
                    // appending to it; a parse failure is only printed, and the empty view is
                    // still updated below.
                    mTimeWorkItemInfoList.clear();
                    mTimeWorkItemInfoList.addAll(model.timeWorkItemInfoList);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                setEmptyView();
            }

            @Override
            public void onLoading() {
                showProgressBar(true);
            }

            @Override
            public void onError(NetError error) {
                showProgressBar(false);
                // On error the earlier list stays in place, and the empty view reflects whatever
                // it still holds.
                setEmptyView();
                ToastUtils.showMessage(mContext, error.message);
            }
        });
    }

    /**
     * True only when the room's limittype is 0 and its creator is the current user; a creator of a
     * room with limittype 1 gets false.
     */
    public boolean isRoomAdmin() {
        boolean ret = false;
        if (mHRRRoom.limittype == 0
                && mHRRRoom.creatorid == UIHelper.getUsersInfoUtil().getUserInfo().uid) {
            ret = true;
        }
        return ret;
    }

    private void showPopWindow(final int position) {
        mCurrentPosition = position;

        // True when the entry was added today (date difference 0), so only same-day entries can be
        // changed unless the user is room admin.
        boolean everyDay = DateUtil.differenceDates(DateUtil.formatShortDate(mTimeWorkItemInfoList.get(position).getAdddate()), new Date()) == 0;

        if (everyDay || isRoomAdmin()) {
            PopStyleDialog popStyleDialog = new PopStyleDialog(mContext);
            popStyleDialog.addItemView("编辑", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, TimeWorkCreateActivity.class);
                    intent.putExtra("ChooseDate", mDate);
                    // The edit screen gets the selected date and the entry itself, and may return
                    // an updated entry.
                    intent.putExtra("TimeWorkItemInfo", (Serializable) mTimeWorkItemInfoList.get(position) );
                    startActivityForResult(intent, REQUEST_CODE_EDIT);
                }
            });

            popStyleDialog.addHighlightItemView("删除", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDelDialog = new GraspAlertDialog(mContext);
                    // Deletion runs only after the user confirms, and the same dialog then shows
                    // the request's progress and outcome.
                    mDelDialog.showWaringDialog("", "确定要删除？", "确定", "取消", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            deleteLeave(position);
                        }
                    });
                }
            });

            popStyleDialog.show();
        }
    }

    /**
     * Deletes by entry id within the team; on success the row is removed locally at the given
     * index, with no refetch.
     */
    private void deleteLeave(final int position) {
        RequestParams params = new RequestParams();
        params.add("id", mTimeWorkItemInfoList.get(position).getId());
        params.add("tid", UIHelper.getUsersInfoUtil().getTeam().tid);
        NetRequest.startRequest("timeworkleave/del", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String response) {
                mDelDialog.showSuccessDialog("删除成功");
                mTimeWorkItemInfoList.remove(position);
                mAdapter.notifyDataSetChanged();
                setEmptyView();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_EDIT) {
            isRefresh = intent.getBooleanExtra("IsNeedRefresh", false);
            if (!isRefresh) return;

            TimeWorkItemInfo timeWorkItemInfo = (TimeWorkItemInfo) intent.getSerializableExtra("TimeWorkItemInfo");
            // Patches the edited row in place when an updated entry came back and the saved index
            // still fits the list; otherwise the whole day is refetched.
            if (timeWorkItemInfo != null && mCurrentPosition < mTimeWorkItemInfoList.size()) {
                mTimeWorkItemInfoList.set(mCurrentPosition, timeWorkItemInfo);
                mAdapter.notifyDataSetChanged();
            } else {
                getDataFromNet();
            }


        }

    }
}
