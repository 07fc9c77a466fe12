/*
 * Shows a mail item's receivers as a row of name tags, marks each tag by its approval state, and
 * offers an action per tag. newInstance packs the receiver list, item id, verify type and mail
 * type into the arguments. onCreate restores the list, and onCreateView reads the three ints and
 * then builds the tags, so the list must already be restored when the view is created. Tag i
 * matches receiver i because names are copied in list order. Deleting is not done here: the tap
 * handler only reports the position to the listener the host registered.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elranex.minioa.R;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.ui.ZoneActivity;
import com.elranex.minioa.ui.mail.MailDetailActivity;
import com.elranex.minioa.widget.Pop.MemberMenuPop;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.TagGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MailTagReceiverFragment extends Fragment {

    private static final String LIST_FLAG = "ReceiverList";
    private static final String ITEM_ID = "item_id";
    private final int AUDIT_STATUS_YES = 1;
    private final int AUDIT_STATUS_NO = -1;
    private final int TASK_UNFINISHED = 0;
    private final int TASK_FINISHED = 1;
    private static final String VERIFY_FLAG = "VerifyType";
    private static final String MAIL_TYPE = "MailType";
    /**
     * Chooses the marking rules in updateMemberStatus and the role word in getReceiverTypeStr; 0,
     * 1 and 2 are the values handled. onCreateView overwrites it from the arguments, so the
     * initial 1 applies only before then.
     */
    private int mVerifyType = 1;
    /**
     * A value of 2 makes a tag tap open the member menu popup instead of the zone/delete dialog.
     */
    private int mMailType = 1;

    /**
     * Parallel to mReceiverList: the tap handler maps a tag's text back to a receiver through its
     * index in this list.
     */
    private List<String> mMemberNames;
    private List<MailReceiverInfo> mReceiverList;
    private int mId;
    private TagGroup mTagGroup;
    /**
     * Holds the host context while the fragment is attached. The click handlers and
     * myIsThisReceiver all use it.
     */
    private Context mContext;

    public static MailTagReceiverFragment newInstance(Context context, List<MailReceiverInfo> receiverList, int itemId, int verifyType, int mailType) {
        MailTagReceiverFragment fragment = new MailTagReceiverFragment();
        Bundle args = new Bundle();
        // The cast requires the passed list to implement Serializable, as ArrayList does;
        // otherwise it throws ClassCastException.
        args.putSerializable(LIST_FLAG, (Serializable) receiverList);
        args.putInt(ITEM_ID, itemId);
        args.putInt(VERIFY_FLAG, verifyType);
        args.putInt(MAIL_TYPE, mailType);
        fragment.setArguments(args);
        return fragment;
    }

    public MailTagReceiverFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mReceiverList = (List<MailReceiverInfo>) args.getSerializable(LIST_FLAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tag_receiver, container, false);
        mTagGroup = (TagGroup) view.findViewById(R.id.tag_group);
        Bundle bundle = getArguments();
        // These must be set before updateMemberNames runs, because the status marking and later
        // taps read them.
        mId = bundle.getInt(ITEM_ID);
        mVerifyType = bundle.getInt(VERIFY_FLAG);
        mMailType = bundle.getInt(MAIL_TYPE);

        updateMemberNames(mReceiverList);

        return view;
    }

    private void updateMemberNames(List<MailReceiverInfo> list) {
        // With a null or empty list no tags are set and no click listener is attached, so the
        // group stays empty.
        if (list == null || list.size() == 0) {
            return;
        }

        mMemberNames = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            mMemberNames.add(list.get(i).trueName);
        }
        mTagGroup.setTags(mMemberNames);
        mTagGroup.setOnTagClickListener(mTagClickListener);
        // Runs after setTags so that getTagAt(i) exists for each receiver index.
        for (int i = 0; i < mReceiverList.size(); i++) {
            updateMemberStatus(i);
        }
    }

    /**
     * Marks the tag at the given position according to the receiver's approve status.
     */
    private void updateMemberStatus(int position) {
        // Example: with mVerifyType 1, approveStatus -1 turns the text red, 1 checks the tag and 0
        // unchecks it, while status 100 skips all marking; with mVerifyType 0, only approveStatus
        // 1 together with approveType 1 marks the tag as chosen.
        MailReceiverInfo info = mReceiverList.get(position);
        int approveStatus = info.approveStatus;
        int uId = info.uId;
        if (mVerifyType == 0) {
            if (info.approveStatus == 1 && info.approveType == 1) {
                mTagGroup.getTagAt(position).setChoosed(true);
            }

        }
        if (mVerifyType == 1 && info.approveStatus != 100) {
            if (approveStatus == 0) {
                mTagGroup.getTagAt(position).setChecked(false);
                myIsThisReceiver(uId);
            } else if (approveStatus == 1) {
                mTagGroup.getTagAt(position).setChecked(true);
            } else if (approveStatus == -1) {
                mTagGroup.getTagAt(position).setTextColor(Color.RED);
            }
        } else if (mVerifyType == 2) {
            if (approveStatus == 0) {
                mTagGroup.getTagAt(position).setChecked(false);
                myIsThisReceiver(uId);
            } else if (approveStatus == 1) {
                mTagGroup.getTagAt(position).setChecked(true);
            }
        }

    }

    private TagGroup.OnTagClickListener mTagClickListener = new TagGroup.OnTagClickListener() {

        @Override
        public void onTagClick(String tag) {
            // indexOf returns the first match, so when two receivers share a display name, a tap
            // on either resolves to the earlier position.
            final int i = mMemberNames.indexOf(tag);

            if (mMailType == 2) {
                // Mail type 2 skips the dialog, so neither the zone entry nor the delete entry is
                // offered.
                MemberMenuPop.showPop(mContext, mReceiverList.get(i));
                return;
            }

            PopStyleDialog dialog = new PopStyleDialog(mContext);
            dialog.setTipTitle(mReceiverList.get(i).trueName);
            View.OnClickListener goToZone = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToZone(i);
                }
            };
            dialog.addItemView("进入空间", goToZone);
            View.OnClickListener onClickDeleteReceiver = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickDeleteReceiverListener != null) {
                        // Only the position is reported; removing the receiver and refreshing the
                        // tags is up to the listener, and with no listener the item does nothing.
                        mClickDeleteReceiverListener.onClickDeleteReceiver(i);
                    }
                }
            };
            // The label's suffix follows mVerifyType; for any value other than 0, 1 or 2 only the
            // prefix is shown.
            dialog.addHighlightItemView("删除" + getReceiverTypeStr(), onClickDeleteReceiver);
            dialog.show();
        }
    };

    private void goToZone(int position) {
        Intent intent = new Intent(mContext, ZoneActivity.class);
        intent.putExtra("mid", mReceiverList.get(position).mId);
        mContext.startActivity(intent);
    }

    private String getReceiverTypeStr() {
        if (mVerifyType == 0) {
            return "收件人";
        }
        if (mVerifyType == 1) {
            return "审批人";
        }
        if (mVerifyType == 2) {
            return "被指派人";
        }

        return "";
    }

    private boolean myIsThisReceiver(int uId) {
        // Requires the host to be MailDetailActivity, since mContext is cast to it, and requires
        // the fragment to be attached, since mContext is null after onDetach.
        int myUid = ((MailDetailActivity) mContext).getUsersInfoUtil().getLoginUser().UserID;
        return myUid == uId;

    }

    private OnClickDeleteReceiverListener mClickDeleteReceiverListener;

    public void setOnClickDeleteReceiverListener(OnClickDeleteReceiverListener l) {
        mClickDeleteReceiverListener = l;
    }

    public interface OnClickDeleteReceiverListener {
        void onClickDeleteReceiver(int position);
    }

}
