/*
 * Shows the receivers of one mail in a non-scrolling list, with the list, item id, verify type and
 * mail type read from the arguments Bundle that newInstance fills. When the mail type is 2,
 * tapping a row goes straight to that person's ZoneActivity. For any other mail type, a tap opens
 * a PopStyleDialog that offers either entering the zone or deleting the receiver; deletion is only
 * reported, by position, to the OnClickDeleteReceiverListener the host registered. The list itself
 * is never changed here.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.MailReceiverAdapter;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.ui.ZoneActivity;
import com.elranex.minioa.widget.NoScrollListView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.io.Serializable;
import java.util.List;

public class MailListReceiverFragment extends Fragment {
    private static final String ITEM_ID = "item_id";
    private static final String VERIFY_FLAG = "VerifyType";
    private static final String MAIL_TYPE = "MailType";
    private static final String LIST_FLAG = "ReceiverList";

    /**
     * Set in onCreateView, so the dialog and goToZone can run only after the view has been
     * created.
     */
    private Context mContext;

    /**
     * The same list object is given to the adapter and used for taps, so positions from the list
     * view index straight into it.
     */
    private List<MailReceiverInfo> mReceiverList;//收件人集合
    private int mMailType;

    /**
     * May be null; the delete option then does nothing.
     */
    private OnClickDeleteReceiverListener mClickDeleteReceiverListener;//删除收件人接口

    public static MailListReceiverFragment newInstance(Context context,  List<MailReceiverInfo> receiverList,int itemId, int verifyType, int mailType) {
        MailListReceiverFragment mailListReceiverFragment = new MailListReceiverFragment();
        Bundle args = new Bundle();
        // The list is stored as a Serializable in the arguments, so its element type must be
        // serializable for the Bundle to keep it.
        args.putSerializable(LIST_FLAG, (Serializable) receiverList);
        args.putInt(ITEM_ID, itemId);
        args.putInt(VERIFY_FLAG, verifyType);
        args.putInt(MAIL_TYPE, mailType);
        mailListReceiverFragment.setArguments(args);
        return mailListReceiverFragment;
    }

    public MailListReceiverFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_mail_list_receiver, container, false);

        NoScrollListView listView = (NoScrollListView)rootView.findViewById(R.id.lv_receiver);
        int itemId,verifyType;
        Bundle bundle = getArguments();
        itemId = bundle.getInt(ITEM_ID);
        verifyType = bundle.getInt(VERIFY_FLAG);
        mMailType = bundle.getInt(MAIL_TYPE); //2:收件箱
        mReceiverList = (List<MailReceiverInfo>) bundle.getSerializable(LIST_FLAG);

        // The adapter gets the verify type, item id and mail type from the arguments together with
        // the receiver list.
        MailReceiverAdapter adapter = new MailReceiverAdapter(mContext, verifyType, itemId, mMailType);
        adapter.setList(mReceiverList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickReceiverListener());
        return rootView;
    }

    private class OnItemClickReceiverListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Mail type 2 skips the dialog, so that view never offers deletion.
            if (mMailType == 2) { //2:收件箱，直接进入空间
                goToZone(position);
                return;
            }

            PopStyleDialog dialog = new PopStyleDialog(mContext);
            dialog.setTipTitle(mReceiverList.get(position).trueName);
            dialog.addItemView("进入空间", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goToZone(position);
                }
            });
            dialog.addHighlightItemView("删除收件人", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The fragment never removes the row itself; the host must update the list and
                    // view after the callback.
                    if (mClickDeleteReceiverListener != null) {
                        mClickDeleteReceiverListener.onClickDeleteReceiver(position); //删除收件人
                    }
                }
            });
            dialog.show();
        }
    }

    private void goToZone(int position) {
        Intent intent = new Intent(mContext, ZoneActivity.class);
        // Only the receiver's mId is passed to ZoneActivity.
        intent.putExtra("mid", mReceiverList.get(position).mId);
        mContext.startActivity(intent);
    }

    /**
     * 删除收件人接口
     */
    public interface OnClickDeleteReceiverListener {
        void onClickDeleteReceiver(int position);
    }

    /**
     * Can be set at any time before a delete is tapped, because the listener is read when the
     * option is chosen.
     */
    public void setOnClickDeleteReceiverListener(OnClickDeleteReceiverListener listener){
        this.mClickDeleteReceiverListener = listener;
    }

}
