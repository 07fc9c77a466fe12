/*
 * Shows a list of members passed in as arguments and lets the user act on one by tapping it.
 * onCreateView reads the members from the arguments Bundle, binds them to MailMemberAdapter and
 * limits the list to a quarter of the screen height. A tap opens a dialog titled with the member's
 * name, from which the user can open that member's zone or report the tapped position to the
 * registered delete listener, which owns any removal.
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
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.MailMemberAdapter;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.ui.ZoneActivity;
import com.elranex.minioa.util.ScreenUtils;
import com.elranex.minioa.widget.PopStyleDialog;

import java.io.Serializable;
import java.util.List;

public class MailSendListReceiverFragment extends Fragment {
    private OnClickDeleteReceiverListener mClickDeleteReceiverListener;
    /**
     * Static, so every instance shares it: newInstance sets it from the caller and onCreate then
     * replaces it with the attached activity.
     */
    private static Context mContext;
    private List<Member> mMemberList;
    /**
     * 载入图片的工具类:默认参数的option
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    public MailSendListReceiverFragment() {
    }

    public static MailSendListReceiverFragment newInstance(Context context, List<Member> memberList) {
        MailSendListReceiverFragment fragment = new MailSendListReceiverFragment();
        mContext = context;
        Bundle args = new Bundle();
        // The cast throws ClassCastException unless the list's implementation class is
        // Serializable.
        args.putSerializable("Members", (Serializable) memberList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mOptions = UIHelper.getUserLogoOption();
        mImageLoader = UIHelper.getImageLoader(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_list_member, container, false);
        //收件人列表
        ListView lvReceiver = (ListView) view.findViewById(R.id.lv_receiver);
        // Read here rather than in onCreate; the adapter and both dialog actions index into this
        // same list.
        mMemberList = (List<Member>) getArguments().getSerializable("Members");
        MailMemberAdapter adapter = new MailMemberAdapter(mContext);
        adapter.setList(mMemberList);
        lvReceiver.setAdapter(adapter);
        lvReceiver.setOnItemClickListener(new OnItemClickReceiverListener());

        // Fixes the list height to one quarter of the screen height, for example 480 pixels on a
        // 1920-pixel screen, whatever the number of members.
        ViewGroup.LayoutParams params = lvReceiver.getLayoutParams();
        int height = ScreenUtils.getScreemHeight() / 4;
        params.height = height;
        lvReceiver.setLayoutParams(params);
        return view;
    }

    /**
     * 进入成员空间
     */
    private void goToZone(int which) {
        // which is an index into mMemberList, and the member's mid is the only extra the zone
        // screen receives.
        Intent intent = new Intent(mContext, ZoneActivity.class);
        intent.putExtra("mid", mMemberList.get(which).mid);
        mContext.startActivity(intent);
    }

    private class OnItemClickReceiverListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Adapter positions equal list indices here because the plain ListView has no header
            // rows.
            PopStyleDialog popStyleDialog = new PopStyleDialog(mContext);
            popStyleDialog.setTipTitle(mMemberList.get(position).truename);
            popStyleDialog.addItemView("进入空间", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToZone(position);
                }
            });

            popStyleDialog.addHighlightItemView("删除收件人", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a registered listener the delete item does nothing, and this
                    // fragment never changes mMemberList itself.
                    if (mClickDeleteReceiverListener != null) {
                        mClickDeleteReceiverListener.onClickDeleteReceiver(position);
                    }
                }
            });
            popStyleDialog.show();

        }

    }

    public void setOnClickDeleteReceiverListener(OnClickDeleteReceiverListener clickDeleteReceiverListener) {
        this.mClickDeleteReceiverListener = clickDeleteReceiverListener;
    }

    /**
     * Receives the index, in the member list, of the receiver chosen for deletion.
     */
    public interface OnClickDeleteReceiverListener {
        /**
         * 点击删除收件人时的回调
         */
        public void onClickDeleteReceiver(int position);

    }
}
