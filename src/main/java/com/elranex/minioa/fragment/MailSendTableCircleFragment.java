/*
 * Shows up to four mail receivers as seats around a circular table and passes seat taps to a host.
 * newInstance puts the member list in the fragment arguments and keeps the given Context in a
 * static field that every instance shares. onCreate uses that Context to get the image loader.
 * onCreateView inflates the layout, binds the four seat slots, then fills them from the arguments.
 * The listeners and the add-button flag are plain fields the host sets, and the flag is read only
 * while the view is being built.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

import java.io.Serializable;
import java.util.List;

public class MailSendTableCircleFragment extends Fragment {
	/**
	 * Static, so each newInstance call replaces the Context for every instance; initData reads it
	 * during onCreate.
	 */
	private static Context mContext;

	private List<Member> mMemberList;

	private OnClickReceiverListener mClickReceiverListener;

	private OnClickAddMemberListener mAddMemberListener;

	private View mAddBtn;
	
	private TextView mTableTv;

	private TextView mAddMemberBtn;

	/**
	 * The five seat arrays are parallel: indexes 0 to 3 are the up, left, right and down positions
	 * bound in initCircleTableView, and the same index selects the member in mMemberList.
	 */
	private View[] mLayouts = new View[4];
	
	private View[] mHeadLayouts = new View[4];

	private TextView[] mNameTvs = new TextView[4];
	
	private TextView mVerifyBtn;

	private CircleImageView[] mHeadIvs = new CircleImageView[4];

	private TextView[] mStatusTvs = new TextView[4];

	/**
	 * Number of seats; members beyond it get no view. With 6 members, members 0-3 are seated and
	 * members 4 and 5 are not shown anywhere.
	 */
	private final int CIRCLE_TABLE_TOTAL_SIZE = 4;
	
	/**
	 * Set from the list size on each update; stays 0 when the list is null.
	 */
	private int mRecevierCount = 0;
	
	private int dataToView;
	
	private boolean mIsShowAddMemberBtn = false;

	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;

	/**
	 * The list is cast to Serializable, so the caller must pass a serializable List implementation
	 * such as ArrayList, or the cast throws ClassCastException.
	 */
	public static MailSendTableCircleFragment newInstance(Context context, List<Member> memberList) {
		MailSendTableCircleFragment fragment = new MailSendTableCircleFragment();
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
		View root = inflater.inflate(R.layout.fragment_mail_table_circle2, container, false);

		// Read here so that mMemberList is set before the seats are filled, since setDataToView
		// reads this field rather than the parameter.
		mMemberList = (List) getArguments().getSerializable("Members");

		initCircleTableView(root);
		updateDataToCircleTableView(mMemberList);

		return root;
	}

	private void initCircleTableView(View root) {
		mTableTv = (TextView) root.findViewById(R.id.circle_table);
		mTableTv.setText(""); // 圆桌文字

		mAddBtn = FuncUtil.findView(root, R.id.btn_add);
		// The flag must be set before onCreateView runs; otherwise the button keeps the visibility
		// the layout gives it and has no click listener.
		if(mIsShowAddMemberBtn){
			mAddBtn.setVisibility(View.VISIBLE);
			mAddBtn.setOnClickListener(new OnClickAddMemberLis());
		}

		mLayouts[0] = root.findViewById(R.id.layout_user_up);
		mLayouts[1] = root.findViewById(R.id.layout_user_left);
		mLayouts[2] = root.findViewById(R.id.layout_user_right);
		mLayouts[3] = root.findViewById(R.id.layout_user_down);
		
		mHeadLayouts[0] = root.findViewById(R.id.fl_head1);
		mHeadLayouts[1] = root.findViewById(R.id.fl_head2);
		mHeadLayouts[2] = root.findViewById(R.id.fl_head3);
		mHeadLayouts[3] = root.findViewById(R.id.fl_head4);


		mNameTvs[0] = (TextView) root.findViewById(R.id.name_up_tv);
		mNameTvs[1] = (TextView) root.findViewById(R.id.name_left_tv);
		mNameTvs[2] = (TextView) root.findViewById(R.id.name_right_tv);
		mNameTvs[3] = (TextView) root.findViewById(R.id.name_down_tv);

		mHeadIvs[0] = (CircleImageView) root.findViewById(R.id.head_up_civ);
		mHeadIvs[1] = (CircleImageView) root.findViewById(R.id.head_left_civ);
		mHeadIvs[2] = (CircleImageView) root.findViewById(R.id.head_right_civ);
		mHeadIvs[3] = (CircleImageView) root.findViewById(R.id.head_down_civ);

		mStatusTvs[0] = (TextView) root.findViewById(R.id.status_up_tv);
		mStatusTvs[1] = (TextView) root.findViewById(R.id.status_left_tv);
		mStatusTvs[2] = (TextView) root.findViewById(R.id.status_right_tv);
		mStatusTvs[3] = (TextView) root.findViewById(R.id.status_down_tv);
		
		mVerifyBtn = (TextView) root.findViewById(R.id.tv_verify_up);

	}

	public void setIsShowAddMemberBtn(boolean isShow) {
		this.mIsShowAddMemberBtn = isShow;
	}

	private void updateDataToCircleTableView(List<Member> memberList) {
		// A null list leaves every seat as inflated, with no click listeners and the status texts
		// untouched.
		if (null == memberList) {
			return;
		}
		mRecevierCount = memberList.size(); // 收件人数
		for (int i = 0; i < CIRCLE_TABLE_TOTAL_SIZE; i++) {
			mStatusTvs[i].setVisibility(View.GONE);
			if (i < mRecevierCount) {
				mLayouts[i].setVisibility(View.VISIBLE);
				// Each seat gets its own listener holding its index, so a tap on the left seat
				// reports position 1.
				mLayouts[i].setOnClickListener(new OnClickReceiverLis(i));
				
				setDataToView(i);
			} else {
				mLayouts[i].setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hides the head-image frame and shows only the member's truename. i must be a valid index
	 * into mMemberList, and the views must already be bound, so it works only after onCreateView.
	 */
	public void setDataToView(final int i){
		Member mem = mMemberList.get(i);
		mHeadLayouts[i].setVisibility(View.GONE);
		
		mNameTvs[i].setText(mem.truename);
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
	 * The index is fixed when the listener is created, but the host listener is looked up at click
	 * time, so a host that registers after the view is built still gets the taps.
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
	
	private class OnClickAddMemberLis implements View.OnClickListener {

	
		@Override
		public void onClick(View v) {
			// Taps are dropped when no host listener has been set.
			if (mAddMemberListener != null) {
				mAddMemberListener.onClickAddMember();
			}
		}
	}

}
