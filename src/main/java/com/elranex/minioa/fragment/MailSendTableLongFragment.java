/*
 * Shows mail receivers around a long table: the first eight take fixed seats and any further
 * members go into a list below. newInstance puts the member list in the arguments and keeps the
 * Context in a static field. onCreate uses that Context to get the image loader. onCreateView
 * first binds every seat view and the list view, because updateDataToLongTableView writes into
 * those arrays and into mListView. Seat taps and list-row taps reach the same host listener, using
 * one index range that covers the whole member list.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.MailMemberAdapter;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.NoScrollListView;

import java.io.Serializable;
import java.util.List;

public class MailSendTableLongFragment extends Fragment {
	/**
	 * Static and shared by every instance; the latest newInstance call decides which Context
	 * initData uses.
	 */
	private static Context mContext;

	private List<Member> mMemberList;

	private OnClickReceiverListener mClickReceiverListener;

	private OnClickAddMemberListener mAddMemberListener;

	private NoScrollListView mListView;

	private View mAddBtn;
	
	private TextView mTableTv;

	private TextView mAddMemberBtn;

	/**
	 * Parallel seat arrays: index 0 is the up seat, 1/2, 3/4 and 5/6 are the left/right pairs from
	 * top to bottom, and 7 is the down seat. Member i fills seat i.
	 */
	private View[] mLayouts = new View[8];
	
	private View[] mHeadLayouts = new View[8];

	private TextView[] mNameTvs = new TextView[8];
	
	private TextView mVerifyBtn;

	private CircleImageView[] mHeadIvs = new CircleImageView[8];

	private TextView[] mStatusTvs = new TextView[8];

	private int mRecevierCount = 0;

	/**
	 * Both the seat count and the offset that turns a list-row position into a member index.
	 */
	private final int LONG_TABLE_TOTAL_SIZE = 8;
	
	private boolean mIsShowAddMemberBtn = false;

	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	

	/**
	 * The list is cast to Serializable, so a non-serializable List implementation makes this throw
	 * ClassCastException.
	 */
	public static MailSendTableLongFragment newInstance(Context context, List<Member> memberList) {
		MailSendTableLongFragment fragment = new MailSendTableLongFragment();
		mContext = context;
		Bundle bundle = new Bundle();
		bundle.putSerializable("Members", (Serializable) memberList);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {
		mOptions = UIHelper.getUserLogoOption();
		mImageLoader = UIHelper.getImageLoader(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_mail_table_long2, container, false);

		mMemberList = (List) getArguments().getSerializable("Members");

		initLongTableView(root);

		// Must run after initLongTableView, since filling the seats and the list reads the bound
		// view arrays and mListView.
		updateDataToLongTableView(mMemberList);

		return root;
	}

	private void updateDataToLongTableView(List<Member> memberList) {
		// A null list leaves the seats as inflated and gives the overflow list no adapter.
		if (null == memberList) {
			return;
		}
		mRecevierCount = memberList.size(); // 收件人数
		for (int i = 0; i < LONG_TABLE_TOTAL_SIZE; i++) {
			// Status texts are hidden on all eight seats, including empty ones.
			mStatusTvs[i].setVisibility(View.GONE);
			if (i < mRecevierCount) {
				mLayouts[i].setVisibility(View.VISIBLE);
				// The listener holds the seat index, so a tap on the right seat of the second pair
				// reports member 4.
				mLayouts[i].setOnClickListener(new OnClickReceiverLis(i));
				
				setDataToView(i);
			} else {
				mLayouts[i].setVisibility(View.GONE);
			}
		}

		// Only when more than eight members exist; with exactly eight the list gets no adapter.
		// With 11 members, subList(8, 11) gives the list three rows for members 8, 9 and 10.
		if (mRecevierCount > LONG_TABLE_TOTAL_SIZE) {
			// 大于 LONG_TABLE_TOTAL_SIZE 人
			MailMemberAdapter memberAdapter = new MailMemberAdapter(getActivity());
			memberAdapter.setList(memberList.subList(LONG_TABLE_TOTAL_SIZE, mRecevierCount));
			mListView.setAdapter(memberAdapter);
			mListView.setOnItemClickListener(new OnItemClickReceiverListener());
		}
	}
	
	/**
	 * Hides the head-image frame and sets only the truename. It reads mMemberList, so i must be
	 * below the list size and the views must be bound first.
	 */
	public void setDataToView(final int i){
		Member mem = mMemberList.get(i);
		mHeadLayouts[i].setVisibility(View.GONE);
		
		mNameTvs[i].setText(mem.truename);
	}

	private void initLongTableView(View root) {
		mTableTv = (TextView) root.findViewById(R.id.long_table);
		mTableTv.setText(""); // 长桌文字
		
		mAddBtn = FuncUtil.findView(root, R.id.btn_add);
		// Read only here, so setIsShowAddMemberBtn has to be called before the view is created for
		// the button to appear and respond.
		if(mIsShowAddMemberBtn){
			mAddBtn.setVisibility(View.VISIBLE);
			mAddBtn.setOnClickListener(new OnClickAddMemberLis());
		}

		mLayouts[0] = root.findViewById(R.id.layout_user_up);
		mLayouts[1] = root.findViewById(R.id.layout_user_left1);
		mLayouts[2] = root.findViewById(R.id.layout_user_right1);
		mLayouts[3] = root.findViewById(R.id.layout_user_left2);
		mLayouts[4] = root.findViewById(R.id.layout_user_right2);
		mLayouts[5] = root.findViewById(R.id.layout_user_left3);
		mLayouts[6] = root.findViewById(R.id.layout_user_right3);
		mLayouts[7] = root.findViewById(R.id.layout_user_down);
		
		mHeadLayouts[0] = root.findViewById(R.id.fl_head1);
		mHeadLayouts[1] = root.findViewById(R.id.fl_head2);
		mHeadLayouts[2] = root.findViewById(R.id.fl_head3);
		mHeadLayouts[3] = root.findViewById(R.id.fl_head4);
		mHeadLayouts[4] = root.findViewById(R.id.fl_head5);
		mHeadLayouts[5] = root.findViewById(R.id.fl_head6);
		mHeadLayouts[6] = root.findViewById(R.id.fl_head7);
		mHeadLayouts[7] = root.findViewById(R.id.fl_head8);


		mNameTvs[0] = (TextView) root.findViewById(R.id.name_up_tv);
		mNameTvs[1] = (TextView) root.findViewById(R.id.name_left_tv1);
		mNameTvs[2] = (TextView) root.findViewById(R.id.name_right_tv1);
		mNameTvs[3] = (TextView) root.findViewById(R.id.name_left_tv2);
		mNameTvs[4] = (TextView) root.findViewById(R.id.name_right_tv2);
		mNameTvs[5] = (TextView) root.findViewById(R.id.name_left_tv3);
		mNameTvs[6] = (TextView) root.findViewById(R.id.name_right_tv3);
		mNameTvs[7] = (TextView) root.findViewById(R.id.name_down_tv);

		mHeadIvs[0] = (CircleImageView) root.findViewById(R.id.head_up_civ);
		mHeadIvs[1] = (CircleImageView) root.findViewById(R.id.head_left_civ1);
		mHeadIvs[2] = (CircleImageView) root.findViewById(R.id.head_right_civ1);
		mHeadIvs[3] = (CircleImageView) root.findViewById(R.id.head_left_civ2);
		mHeadIvs[4] = (CircleImageView) root.findViewById(R.id.head_right_civ2);
		mHeadIvs[5] = (CircleImageView) root.findViewById(R.id.head_left_civ3);
		mHeadIvs[6] = (CircleImageView) root.findViewById(R.id.head_right_civ3);
		mHeadIvs[7] = (CircleImageView) root.findViewById(R.id.head_down_civ);
		

		mStatusTvs[0] = (TextView) FuncUtil.findView(root, R.id.status_up_tv);
		mStatusTvs[1] = (TextView) FuncUtil.findView(root, R.id.status_left_tv1);
		mStatusTvs[2] = (TextView) FuncUtil.findView(root, R.id.status_right_tv1);
		mStatusTvs[3] = (TextView) FuncUtil.findView(root, R.id.status_left_tv2);
		mStatusTvs[4] = (TextView) FuncUtil.findView(root, R.id.status_right_tv2);
		mStatusTvs[5] = (TextView) FuncUtil.findView(root, R.id.status_left_tv3);
		mStatusTvs[6] = (TextView) FuncUtil.findView(root, R.id.status_right_tv3);
		mStatusTvs[7] = (TextView) FuncUtil.findView(root, R.id.status_down_tv);
		
		mVerifyBtn = (TextView) FuncUtil.findView(root, R.id.tv_verify_up);

		// Holds the members beyond the eighth; it is left empty when the seats are enough.
		mListView = (NoScrollListView) FuncUtil.findView(root, R.id.lv_receiver);
	}
	
	public void setIsShowAddMemberBtn(boolean isShow) {
		this.mIsShowAddMemberBtn = isShow;
	}

	public void setOnClickReceiverListener(OnClickReceiverListener l) {
		this.mClickReceiverListener = l;
	}

	public void setOnClickAddMemberListener(OnClickAddMemberListener l) {
		this.mAddMemberListener = l;
	}

	public interface OnClickReceiverListener {
		void onClickReceiver(int position);
	}

	public interface OnClickAddMemberListener {
		void onClickAddMember();
	}

	/**
	 * The seat index is fixed at creation, and the host listener is read at click time.
	 */
	private class OnClickReceiverLis implements View.OnClickListener {
		private int i;

		public OnClickReceiverLis(int i) {
			this.i = i;
		}

		@Override
		public void onClick(View v) {
			if (mClickReceiverListener != null) {
				mClickReceiverListener.onClickReceiver(i);
			}
		}
	}

	/**
	 * Turns a row position back into a member index by adding the seat count, so row 2 reports
	 * member 10.
	 */
	private class OnItemClickReceiverListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mClickReceiverListener != null) {
				mClickReceiverListener.onClickReceiver(position + LONG_TABLE_TOTAL_SIZE);
			}
		}
	}

	private class OnClickAddMemberLis implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Does nothing until a host listener is set.
			if (mAddMemberListener != null) {
				mAddMemberListener.onClickAddMember();
			}
		}
	}

}
