/*
 * Shows a mail's receivers as a grid and reports taps to a host listener. newInstance packs the
 * receiver list, the item id, the verify type and the mail type into the fragment arguments.
 * onCreate unpacks them and binds the list to an adapter, which onCreateView attaches to the grid.
 * A tap forwards the grid position to whichever listener is registered.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.MailRoundHeadAdapter;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.util.FuncUtil;

import java.io.Serializable;
import java.util.List;

public class MailRoundHeadFragment extends Fragment {
    private GridView mHeadGv;
    private static final String MAIL_TYPE = "MailType";
    private static final String LIST_FLAG = "ReceiverList";
    private static final String ITEM_ID = "item_id";
    private static final String VERIFY_FLAG = "VerifyType";
    private MailRoundHeadAdapter mAdapter;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private int mId;
    private int mVerifyType = 1;
    private int mMailType = 1;
    private List<MailReceiverInfo> mReceiverList;
    private OnClickReceiverListener mClickReceiverListener;
    private int mRecevierCount = 0;

    /**
     * The list is cast to Serializable, so a list type that does not implement it throws
     * ClassCastException here.
     */
    public static MailRoundHeadFragment newInstance(Context context, List<MailReceiverInfo> list, int id, int verifyType, int mailType) {
        MailRoundHeadFragment fragment = new MailRoundHeadFragment();
        Bundle args = new Bundle();
        args.putSerializable(LIST_FLAG, (Serializable)list);
        args.putInt(ITEM_ID,id);
        args.putInt(VERIFY_FLAG, verifyType);
        args.putInt(MAIL_TYPE, mailType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments no adapter is built, so onCreateView gives the grid a null adapter,
        // and the verify and mail types keep their default of 1; with arguments, any missing int
        // key reads as 0.
        if (getArguments() != null) {
            Bundle args = getArguments();
            mId = args.getInt(ITEM_ID);
            mVerifyType = args.getInt(VERIFY_FLAG);
            mMailType = args.getInt(MAIL_TYPE);
            mReceiverList = (List<MailReceiverInfo> )args.getSerializable(LIST_FLAG);
            mAdapter = new MailRoundHeadAdapter(getActivity());
            mAdapter.setList(mReceiverList);
        }
        mOptions = UIHelper.getUserLogoOption();
        mImageLoader = UIHelper.getImageLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mail_round_head, container, false);
        mHeadGv = (GridView) FuncUtil.findView(view, R.id.gv_head);
        mHeadGv.setAdapter(mAdapter);
        mHeadGv.setOnItemClickListener(new OnItemClickReceiverListener());
        return view;
    }

    /**
     * The listener must be set before a tap to receive it; with no listener, taps are ignored.
     */
    public void setOnClickReceiverListener(OnClickReceiverListener clickReceiverListener) {
        mClickReceiverListener = clickReceiverListener;
    }

    private class OnItemClickReceiverListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the grid position is passed on, so the host has to map it back to its own
            // receiver list.
            if (mClickReceiverListener != null) mClickReceiverListener.onClickReceiver(position);
        }
    }

    public interface OnClickReceiverListener{
        void onClickReceiver(int position);
    }
}
